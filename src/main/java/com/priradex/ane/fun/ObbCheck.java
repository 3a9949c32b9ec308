/*
 * Streams the main expansion file through MD5 and compares the hex digest with a manifest value;
 * any failure counts as a mismatch.
 */
package com.priradex.ane.fun;

import android.app.Activity;
import android.util.Log;

import com.priradex.ane.NAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ObbCheck {
    /**
     * True when this version's main expansion file exists and its MD5 equals the manifest
     * meta-data obb_md5.
     */
    public static boolean checkMd5(Activity activity) {
        try {
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // The name has the form main.<versionCode>.<package>.obb inside the app's OBB
            // directory, so a file made for another version is not found.
            File obb = new File(activity.getObbDir(), "main." + versionCode + "." + activity.getPackageName() + ".obb");
            if (!obb.isFile()) {
                return false;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            try (InputStream in = new FileInputStream(obb)) {
                // Reading in 64 KB chunks keeps memory use at the buffer size, however large the
                // file is.
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    md.update(buffer, 0, n);
                }
            }
            // Lowercase hex, two digits a byte, as NAPI.encryptionMD5 writes it.
            String md5 = String.format("%032x", new BigInteger(1, md.digest()));
            // A missing meta-data value gives null, which equals no digest, so the check is false.
            return md5.equals(NAPI.getMetaDataValue("obb_md5"));
        } catch (Exception e) {
            Log.e("ObbCheck", e.toString());
            return false;
        }
    }
}
