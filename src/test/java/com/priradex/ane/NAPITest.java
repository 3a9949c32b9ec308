/*
 * Robolectric tests of the NAPI methods the game calls, each run against an activity started
 * before the test. They cover the clipboard, permission prompts, starting other apps and system
 * pages, restart, device ids, system and screen queries, and the expansion-file check. They also
 * cover manifest meta-data, APK install through the file provider, image sharing and the
 * signing-certificate digest. The assertions fix what these methods return, including empty
 * strings or false when something fails.
 */
package com.priradex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NAPITest {
    /**
     * The app's package name; it appears in the settings URI, the expansion-file name and the
     * provider authority checked below.
     */
    private static final String PACKAGE = "com.pelroza.domina_ovs.android";
    private NPlayerActivity activity;
    private ShadowActivity shadowActivity;
    private Application app;

    @Before
    public void start() {
        // NAPI acts on the current activity, so it must be started before any call.
        activity = TestAndroid.startActivity();
        shadowActivity = shadowOf(activity);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void clipboardGivesBackTheTextCopied() {
        // An empty clipboard reads as an empty string, not null.
        assertEquals("", NAPI.getTextFromClipboard());
        NAPI.copyTextToClipboard("invite code 7F3K");
        assertEquals("invite code 7F3K", NAPI.getTextFromClipboard());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip that holds a URI and no text also reads as an empty string.
        clipboard.setPrimaryClip(ClipData.newRawUri("photo", Uri.parse("content://media/external/images/media/1")));
        assertEquals("", NAPI.getTextFromClipboard());
    }

    @Test
    public void checkPermissionAsksOnlyForAPermissionNotGranted() {
        NAPI.checkPermission(Manifest.permission.READ_PHONE_STATE, "The game needs the phone state");
        assertEquals("The game needs the phone state", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowActivity.getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the call shows no toast and makes no request. The toast
        // count stays 1, and the last request is still the first one.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NAPI.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "storage");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void otherAppsAndPagesAreStarted() {
        NAPI.jumpToApp("com.example.forum", ".MainActivity");
        Intent intent = shadowActivity.getNextStartedActivity();
        assertEquals("com.example.forum.MainActivity", intent.getComponent().getClassName());
        // The new-task flag that Utils.jumpToApp adds.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        NAPI.StartIntent("https://example.com/news");
        assertEquals(Uri.parse("https://example.com/news"), shadowActivity.getNextStartedActivity().getData());
        NAPI.ShowSettings();
        intent = shadowActivity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page opens on this app's details through a package: URI.
        assertEquals("package:" + PACKAGE, intent.getDataString());
        assertTrue(NAPI.joinQQGroup("abc"));
        // The argument goes into the URI encoded, so k=abc appears as k%3Dabc.
        assertTrue(shadowActivity.getNextStartedActivity().getDataString().endsWith("k%3Dabc"));

        // From here on, an intent that no activity resolves makes startActivity throw
        // ActivityNotFoundException. joinQQGroup then returns false, and jumpToApp starts nothing.
        shadowOf(app).checkActivities(true);
        assertFalse(NAPI.joinQQGroup("abc"));
        NAPI.jumpToApp("com.example.missing", ".MainActivity");
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void restartStartsTheLaunchActivityInANewTask() {
        NAPI.restartApplication();
        Intent intent = shadowActivity.getNextStartedActivity();
        assertEquals(NPlayerActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masked, since the launch intent may carry other flags too.
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void deviceIds() {
        String serial = NAPI.getSerial();
        // 36 characters is the length of a UUID string; the second call must return the same
        // stored value.
        assertEquals(36, serial.length());
        assertEquals(serial, NAPI.getSerial());
        assertEquals("gp_" + serial, NAPI.getDeviceId("gp_"));
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Without READ_PHONE_STATE the test expects an empty IMEI, not an exception.
        telephony.setReadPhoneStatePermission(false);
        assertEquals("", NAPI.getImei());
        telephony.setReadPhoneStatePermission(true);
        telephony.setImei("356938035643809");
        assertEquals("356938035643809", NAPI.getImei());
        assertEquals("02:00:00:00:00:00", NAPI.getMacAddress());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", NAPI.getAndroidId());
    }

    @Test
    public void systemInfo() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Orange");
        assertEquals("Orange", NAPI.getSimOperatorName());
        // Registers 10 000 blocks, 3 000 of them free and 2 560 available. With the shadow's
        // 4096-byte blocks, the available space is 2560 × 4096 = 10 485 760 bytes, exactly 10 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10_000, 3_000, 2_560);
        assertEquals(10, NAPI.getDiskFreeSizeMB());
        assertEquals(Build.VERSION.RELEASE, NAPI.getOSVersion());
        // Brand, model and product are joined with underscores.
        assertEquals(Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT, NAPI.getDeviceVersion());
        assertEquals(TimeZone.getDefault().getID(), NAPI.getTimeZone());
        assertTrue(NAPI.getTotalMemory() > 0);
        // This machine has no /system/bin/cat, which getCpuMaxFrequence runs.
        assertEquals(0, NAPI.getCpuMaxFrequence());
        assertEquals(Locale.getDefault().getCountry(), NAPI.getCountry());
        assertEquals(Locale.getDefault().getLanguage(), NAPI.getLanguage());
        assertEquals(activity.getCacheDir().getAbsolutePath(), NAPI.getCachePath());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void screen() {
        // The emulated display has no cutout, so there is no notch and the height is 0.
        assertFalse(NAPI.hasNotch());
        assertEquals(0, NAPI.getNotchHeight());
        // xxhdpi is density 3.0, so 10 dp become 30 px, and 31 px come back as 10 dp.
        assertEquals(30, NAPI.dip2px(10));
        assertEquals(10, NAPI.px2dip(31));
        NAPI.FullScreenRequest();
        // FullScreenRequest must set both the window's fullscreen flag and the layout-fullscreen
        // system UI bit.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
    }

    @Test
    public void obbMustMatchTheManifestMd5() throws Exception {
        // The name follows ObbCheck's pattern with this app's version code and package.
        File obb = new File(activity.getObbDir(), "main.178946." + PACKAGE + ".obb");
        assertFalse(NAPI.isExistObb());
        Files.write(obb.toPath(), "hello world".getBytes(StandardCharsets.UTF_8));
        // This content matches the manifest's obb_md5, the same value the meta-data test reads.
        assertTrue(NAPI.isExistObb());
        Files.write(obb.toPath(), "hello world!".getBytes(StandardCharsets.UTF_8));
        // One added byte changes the digest, so the check fails again.
        assertFalse(NAPI.isExistObb());
    }

    @Test
    public void metaDataDropsALeadingMark() {
        assertEquals("5eb63bbbe01eeed093cb22bb8f5acdc3", NAPI.getMetaDataValue("obb_md5"));
        assertEquals("MessageEvent", NAPI.getMetaDataValue("com.priradex.priradex_googleplay.GooglePlayAPI"));
        // An absent key gives null.
        assertNull(NAPI.getMetaDataValue("missing"));
    }

    @Test
    public void installOpensTheInstallerThroughTheProvider() {
        String apk = new File(activity.getCacheDir(), "update.apk").getPath();
        assertTrue(NAPI.installApp(apk));
        Intent intent = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The provider serves the cache directory under the cache path segment, so the URI is the
        // authority, that segment and the file name.
        assertEquals("content://" + PACKAGE + ".fileprovider/cache/update.apk", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // install takes the same InstallUtil route and must give the same URI.
        NAPI.install(apk);
        assertEquals(intent.getData(), shadowActivity.getNextStartedActivity().getData());

        // A path outside the provider's roots gives false instead of an exception.
        assertFalse(NAPI.installApp("/nowhere/update.apk"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareOpensTheChooserWithTheImage() throws Exception {
        File png = new File(activity.getCacheDir(), "invite.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // Native graphics mode lets compress write a real PNG file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Writing to the MediaStore image row with id 1 throws, as when storage is denied, so the
        // first share goes out with no stream.
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> {
            throw new SecurityException("storage denied");
        });
        NAPI.shareImageWithSystem(png.getPath(), "Join me");
        Intent share = shadowActivity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // This share is expected not to hit the failing row and must carry a content URI.
        NAPI.shareImageWithSystem(png.getPath(), "Join me");
        Intent chooser = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void signMd5IsTheMd5OfTheSigningCertificate() throws Exception {
        Signature signature = new Signature("3082012a3081d1a003020102");
        // Made the package's only signature, so the digest has a single input.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[]{signature};
        // The same lowercase 32-digit hex as ObbCheck: BigInteger drops leading zero bytes, and
        // %032x puts the zeros back.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signature.toByteArray())));
        assertEquals(md5, NAPI.getSignMd5Str());
    }
}
