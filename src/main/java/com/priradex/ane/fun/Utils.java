/*
 * Static helpers over Android services for the game: permission prompts, the clipboard, starting
 * other apps or restarting this one, SIM and disk queries, APK install through InstallUtil, and
 * display-cutout checks. Each one works on the context or activity passed in.
 */
package com.priradex.ane.fun;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.priradex.thirdtools.TToast;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * Differs from the request code of the start-up permission request, which the tests see as
     * 0x1000.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x1001;

    /**
     * When the permission is not granted, shows content to the player and asks the activity for
     * it; does nothing when it is granted.
     */
    public static void CheckPermission(Context context, String permission, String content) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The message shows for any context, but only an Activity can ask, so a plain context
        // shows the text and asks nothing.
        TToast.show(context, content);
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    public static void copyTextToClipboard(Activity activity, String text) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Starts the app's activity shortName, relative to the package when it starts with a dot.
     */
    public static void jumpToApp(Activity activity, String packageName, String shortName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // createRelative puts the package in front of a name that starts with a dot. For example,
        // com.example.forum with .MainActivity gives com.example.forum.MainActivity. A name
        // without the dot is taken as the full class name.
        intent.setComponent(ComponentName.createRelative(packageName, shortName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing is started and no exception reaches the caller.
            Log.e(TAG, "jumpToApp: no " + packageName + "/" + shortName);
        }
    }

    public static void restartApplication(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK drops the old task's activities so the launch activity starts alone; it takes
        // effect only together with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // The kill comes after startActivity, so the launch request is already with the system
        // when this process ends.
        Process.killProcess(Process.myPid());
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    /**
     * Free space of the data partition in MB.
     */
    public static int GetDiskFreeSizeMB() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The multiplication is done in long before the division, so it can't overflow int. For
        // example, 2560 available blocks of 4096 bytes make 10 485 760 bytes, which is 10 MB.
        return (int) (stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024));
    }

    public static void install(Activity activity, String filename) {
        new InstallUtil(activity, filename).install();
    }

    public static boolean hasNotch(Activity activity) {
        return getDisplayCutout(activity) != null;
    }

    public static int getNotchHeight(Activity activity) {
        DisplayCutout cutout = getDisplayCutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static DisplayCutout getDisplayCutout(Activity activity) {
        // Cutouts are reported from Android 9 on; older versions always give none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null until the decor view is attached, so an early call reports no
        // notch.
        return insets == null ? null : insets.getDisplayCutout();
    }
}
