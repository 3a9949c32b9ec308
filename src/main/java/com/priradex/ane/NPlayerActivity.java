/*
 * Unity player activity that publishes itself in the static instance used by NAPI, asks for
 * permissions and plays a splash video on creation. Each lifecycle, permission, result and
 * new-intent callback is relayed to the EventBus singleton after calling super, except
 * onActivityResult, which notifies EventBus first. Gaining window focus re-applies full-screen and
 * immersive mode.
 */
package com.priradex.ane;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.priradex.ane.fun.EventBus;
import com.priradex.ane.fun.InputWindow;
import com.priradex.ane.fun.PermissionsCompat;
import com.priradex.ane.fun.VideoPlayer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import notchtools.geek.com.notchtools.NotchTools;

public class NPlayerActivity extends UnityPlayerActivity {
    static String TAG = "NPlayerActivity";
    public static NPlayerActivity instance;
    InputWindow iw;
    static Runnable finish;
    static Runnable onValueChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned right after super.onCreate so that NAPI calls made from here on find this
        // activity.
        instance = this;
        EventBus.getInstance().onCreate();

        // Results for request code 0x1000 come back through onRequestPermissionsResult and are
        // passed on to EventBus.
        PermissionsCompat.requestAllPermissions(this,0X1000);

        Log.i(TAG, "onCreate: Start Play Logo.mp4");



        playSplash();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(this);
        }
        //隐藏虚拟按键，并且全屏
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }


    /**
     * Exposes the inherited protected mUnityPlayer to other classes.
     */
    public UnityPlayer getUnityPlayer() {
        return super.mUnityPlayer;
    }

    private void playSplash() {
        // The splash has no skip option and no listener, so nothing is told when it ends.
        VideoPlayer.Play(this,"Logo.mp4",false,null,false);
    }

    @Override
    protected void onStop() {
        Log.d("ANE", "NativeExtension onStop");
        super.onStop();
        EventBus.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("ANE", "NativeExtension onDestroy");
        super.onDestroy();
        EventBus.getInstance().onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d("ANE", "NativeExtension  onResume");
        super.onResume();
        EventBus.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        Log.d("ANE", "NativeExtension onPause");

        super.onPause();
        EventBus.getInstance().onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().onStart();
    }
    @Override
    protected void onRestart()
    {
        super.onRestart();
        EventBus.getInstance().onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EventBus.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // EventBus sees the result before the superclass handles it, the reverse of the order used
        // in the other callbacks.
        EventBus.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        EventBus.getInstance().onNewIntent(intent);

    }

}
