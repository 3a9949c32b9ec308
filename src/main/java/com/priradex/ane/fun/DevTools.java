package com.priradex.ane.fun;

import android.content.Context;

public class DevTools {
    /**
     * The id of the resource with that name and type in that package, or 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type, String packageName) {
        // Look-up is by name at run time; callers must check for 0.
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
