package com.priradex.ane;

import com.priradex.priradex_googleplay.GooglePlayAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android (here Robolectric) creates GameApplication, then takes NPlayerActivity
 * through its life. Run with -Drobolectric.logging=stdout to read the log; Unity's part is the
 * stand-in in stubs/, and Android's permission table is declared as the framework has it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // Must come before the activity is built, since start-up reads the protection level of
        // each requested permission.
        TestAndroid.declareFrameworkPermissions();
        // As the game's scripts do, so that the sign-in module logs its onCreate.
        GooglePlayAPI.SetDebugAble();
        ActivityController<NPlayerActivity> controller = Robolectric.buildActivity(NPlayerActivity.class)
                .create().start().resume().visible().windowFocusChanged(true);
        // Taking the activity down lets the modules see onPause, onStop and onDestroy too.
        controller.pause().stop().destroy();
    }
}
