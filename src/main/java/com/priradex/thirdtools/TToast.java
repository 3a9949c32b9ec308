/*
 * Shows short or timed toasts through one shared Toast; each call with a context builds a fresh
 * one, a null context reuses the last, and with nothing cached the message is logged instead;
 * reset clears the cache.
 */
package com.priradex.thirdtools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Toast tools
 */
public final class TToast {
    private static Toast sToast = null;

    /**
     * show toast short
     */
    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * show toast, length like Toast.LENGTH_SHORT
     */
    public static void show(Context context, String msg, int length) {
        Toast toast = getToast(context);
        if (toast != null) {
            toast.setDuration(length);
            // String.valueOf turns a null msg into the text "null".
            toast.setText(String.valueOf(msg));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + msg);
        }
    }

    private static Toast getToast(Context context) {
        if (context == null) {
            return sToast;
        }
        // Built from the application context with empty text; the caller sets the real text and
        // duration.
        return sToast = Toast.makeText(context.getApplicationContext(), "",
                Toast.LENGTH_SHORT);
    }

    public static void reset() {
        sToast = null;
    }
}
