/*
 * Collects the permissions the manifest requests and keeps those whose base protection level is
 * dangerous and that are not granted yet. It asks for all of them in one system request. The
 * answer comes back to the activity's onRequestPermissionsResult with the given request code.
 */
package com.priradex.ane.fun;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsCompat {
    /**
     * Asks in one request for every dangerous permission that the manifest requests and that is
     * not granted yet; asks nothing when all are granted.
     */
    public static void requestAllPermissions(Activity activity, int requestCode) {
        PackageManager pm = activity.getPackageManager();
        List<String> missing = new ArrayList<>();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (isDangerous(pm, permission)
                            && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The list stays empty here, so no request is made.
            Log.e("PermissionsCompat", e.toString());
        }
        if (!missing.isEmpty()) {
            Log.i("PermissionsCompat", "request " + missing);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // The mask strips the flag bits, so a dangerous permission that carries extra flags
            // still counts.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the device does not define is treated as not dangerous and is never
            // requested.
            return false;
        }
    }
}
