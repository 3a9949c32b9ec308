/*
 * Shared helpers for the Robolectric tests. startActivity brings the player activity fully on
 * screen, and the test classes call it before anything else. The other helpers read back what the
 * code under test left behind: messages to the game, which are recovered from log entries tagged
 * "Unity" whose text is the target, a space, then a JSON object; plain log lines by tag; and the
 * first VideoView in a view tree. declareFrameworkPermissions writes into the shadow package
 * manager, so its permissions exist only for the current test's application.
 */
package com.priradex.ane;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PermissionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests read and set of Android's part, which Robolectric plays, shared by the test
 * classes.
 */
public class TestAndroid {
    public static NPlayerActivity startActivity() {
        // setup() runs create, start, post-create, resume and visible in that order, so the
        // activity returned already has its views attached.
        return Robolectric.buildActivity(NPlayerActivity.class).setup().get();
    }

    /**
     * Android declares the manifest's permissions with these levels; Robolectric's package
     * manager knows none of the framework's.
     */
    public static void declareFrameworkPermissions() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // names and levels are parallel arrays, so names[i] gets levels[i]: READ_PHONE_STATE and
        // WRITE_EXTERNAL_STORAGE are dangerous, ACCESS_WIFI_STATE and FOREGROUND_SERVICE are
        // normal, and REQUEST_INSTALL_PACKAGES is signature with the appop flag.
        String[] names = {"READ_PHONE_STATE", "WRITE_EXTERNAL_STORAGE", "ACCESS_WIFI_STATE", "FOREGROUND_SERVICE", "REQUEST_INSTALL_PACKAGES"};
        int[] levels = {PermissionInfo.PROTECTION_DANGEROUS, PermissionInfo.PROTECTION_DANGEROUS, PermissionInfo.PROTECTION_NORMAL,
                PermissionInfo.PROTECTION_NORMAL, PermissionInfo.PROTECTION_SIGNATURE | PermissionInfo.PROTECTION_FLAG_APPOP};
        for (int i = 0; i < names.length; i++) {
            PermissionInfo info = new PermissionInfo();
            info.name = "android.permission." + names[i];
            // Registering them under package "android" makes them look defined by the platform
            // rather than by the app.
            info.packageName = "android";
            info.protectionLevel = levels[i];
            pm.addPermissionInfo(info);
        }
    }

    /**
     * The messages that the game got through UnitySendMessage for "gameObject.method", in order.
     */
    public static List<JSONObject> unityMessages(String target) throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        // For the target "Login.OnLogin", a line "Login.OnLogin {\"code\":0}" yields the object
        // parsed from {\"code\":0}. The space in the prefix keeps "Login.On" from matching it.
        // Text after the prefix that is not a JSON object throws JSONException.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(target + " ")) {
                messages.add(new JSONObject(item.msg.substring(target.length() + 1)));
            }
        }
        return messages;
    }

    public static JSONObject lastUnityMessage(String target) throws JSONException {
        List<JSONObject> messages = unityMessages(target);
        // Gives null, not an exception, when nothing was sent to target.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Raw message text under tag, in logging order, with no parsing.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The VideoView on screen under view, or null. */
    public static VideoView findVideoView(View view) {
        // Search is depth-first in child order and includes the view itself, so the first
        // VideoView met wins. A view that is neither a VideoView nor a group ends its branch.
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideoView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
