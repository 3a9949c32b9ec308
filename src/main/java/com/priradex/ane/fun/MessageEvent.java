/*
 * Receives app lifecycle and message callbacks and only logs each one under the EventBus tag; no
 * state is kept and no method returns a value.
 */
package com.priradex.ane.fun;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class MessageEvent {
    public void init() {
        Log.d("EventBus", "init");
    }

    /**
     * Logs the event name and the number of entries; a null message throws when its size is read.
     */
    public void update(String name, HashMap<String, Object> message) {
        Log.d("EventBus", "update ->" + name + "," + message.size());
    }


    public void onAppCreate(Context app) {
        Log.d("EventBus", "onAppCreate");
    }


    public void onCreate() {
        Log.d("EventBus", "onCreate");
    }


    public void onStart() {
        Log.d("EventBus", "onStart");
    }

    public void onRestart() {
        Log.d("EventBus", "onRestart");
    }


    public void onResume() {
        Log.d("EventBus", "onResume");
    }


    public void onPause() {
        Log.d("EventBus", "onPause");
    }

    public void onStop() {
        Log.d("EventBus", "onStop");
    }


    public void onDestroy() {
        Log.d("EventBus", "onDestroy");
    }

    /**
     * Permission and activity results are logged by name only, and their arguments go unused.
     */
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        Log.d("EventBus", "onRequestPermissionsResult");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("EventBus", "onActivityResult");
    }


    public void onNewIntent(Intent intent) {
        Log.d("EventBus", "onNewIntent");
    }
}
