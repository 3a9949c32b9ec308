/*
 * Robolectric tests of the app's start. They check that the activity hands its lifecycle to the
 * manifest-listed modules through EventBus, and that it plays the logo movie before showing the
 * Unity view. They also check that game events reach every module, and that start-up asks for the
 * dangerous permissions not yet granted.
 */
package com.priradex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.priradex.ane.fun.EventBus;
import com.priradex.ane.fun.MessageEvent;
import com.priradex.priradex_googleplay.GooglePlayAPI;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** A second module, as the manifest would list it, that keeps the last game event. */
    public static class RecordingModule extends MessageEvent {
        /**
         * Static, because EventBus builds its own instance by reflection and the test can only
         * read what was recorded through the class. The class is public, static and has the
         * default constructor so that Class.forName and newInstance can create it.
         */
        static String type;
        static HashMap<String, Object> message;

        @Override
        public void update(String name, HashMap<String, Object> message) {
            RecordingModule.type = name;
            RecordingModule.message = message;
        }
    }

    @Test
    public void startHandsTheLifecycleToTheModulesAndPlaysTheSplash() {
        // setup runs create, start, resume and visible, so the modules and the splash layer exist
        // before the checks.
        ActivityController<NPlayerActivity> controller = Robolectric.buildActivity(NPlayerActivity.class).setup();
        NPlayerActivity activity = controller.get();
        // GooglePlayAPI was created from the manifest and built its sign-in client in onCreate.
        GooglePlayAPI.Login();
        // Login starts the sign-in activity for a result, and its action shows that the sign-in
        // client is in place.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        ViewGroup content = activity.findViewById(android.R.id.content);
        VideoView splash = TestAndroid.findVideoView(content);
        assertTrue(shadowOf(splash).getVideoPath().endsWith("Logo.mp4"));
        // Firing completion by hand ends the movie; finish then removes the layer and leaves only
        // the UnityPlayer in the content group.
        shadowOf(splash).getOnCompletionListener().onCompletion(null);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);

        // Runs the rest of the lifecycle; the log check uses containsAll, so neither the order nor
        // repeats of the calls are tested.
        controller.pause().stop().restart().resume().newIntent(new Intent()).pause().stop().destroy();
        assertTrue(TestAndroid.logs("EventBus").containsAll(Arrays.asList("init", "onAppCreate", "onStart", "onResume",
                "onPause", "onStop", "onRestart", "onNewIntent", "onDestroy")));
    }

    @Test
    public void gameEventsReachEveryModule() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(RecordingModule.class.getName(), "MessageEvent");
        EventBus.getInstance().init(app);

        // The type and the event text must reach update, with the text under the key "event".
        NAPI.reportGEvent("level", "up 3");
        assertEquals("level", RecordingModule.type);
        assertEquals("up 3", RecordingModule.message.get("event"));
        assertTrue(TestAndroid.logs("EventBus").contains("update ->level,1"));
    }

    @Test
    public void startAsksForTheDangerousPermissionsNotGranted() {
        // Without declared permission infos getPermissionInfo fails, isDangerous counts nothing as
        // dangerous, and no request would be made.
        TestAndroid.declareFrameworkPermissions();
        NPlayerActivity activity = TestAndroid.startActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0x1000, request.requestCode);
        // Compared as sets, because the request follows the manifest's order, which is not
        // checked.
        assertEquals(new HashSet<>(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));

        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED; the result must be handed on to
        // the modules.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        assertTrue(TestAndroid.logs("EventBus").contains("onRequestPermissionsResult"));
    }

    @Test
    public void startAsksNothingWhenAllAreGranted() {
        TestAndroid.declareFrameworkPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Null means requestPermissions was never called.
        assertNull(shadowOf(TestAndroid.startActivity()).getLastRequestedPermission());
    }
}
