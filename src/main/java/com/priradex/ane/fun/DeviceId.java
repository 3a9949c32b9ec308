/*
 * Gives the game device ids. The main one is a random UUID kept in the app's private preferences,
 * so it stays the same across calls and restarts, and it can carry a prefix. The IMEI and the
 * Wi-Fi MAC address are read from system services.
 */
package com.priradex.ane.fun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceId {
    private static final String PREFS = "device_id";
    private static final String KEY_UDID = "udid";

    /**
     * An id made once and kept in the app's preferences, the same on every later call.
     */
    public static String getUDID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Null means no id is stored yet, so this call makes one: a 36-character UUID string with
        // four dashes.
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a following call in the same process reads this id.
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }

    public static String GetDeviceId(String pre, Context context) {
        return pre + getUDID(context);
    }

    /**
     * Throws a SecurityException without READ_PHONE_STATE.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String GetImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
    }

    @SuppressLint("HardwareIds")
    public static String GetMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }
}
