/*
 * Forwards the app's and the activity's callbacks to plug-in modules. init reads the manifest
 * meta-data, builds each listed module by reflection, calls its init and stores the list. Every
 * other method loops over that list in order, so calls made before init reach nothing. One static
 * instance holds the list for the whole process.
 */
package com.priradex.ane.fun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hands the app's and the activity's callbacks on to the plug-in modules, the MessageEvent
 * subclasses that the manifest lists as meta-data whose value is "MessageEvent".
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus instance = new EventBus();
    /**
     * Replaced as a whole at the end of init, so calling init again rebuilds the list instead of
     * adding duplicates.
     */
    private List<MessageEvent> modules = new ArrayList<>();

    public static EventBus getInstance() {
        return instance;
    }

    /**
     * Creates each module named in the manifest by reflection and calls its init; a module that
     * can't be created is logged and left out.
     */
    public void init(Context context) {
        List<MessageEvent> found = new ArrayList<>();
        try {
            // GET_META_DATA is needed, or metaData comes back null and no module is found.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Keys are class names, and the loop follows the Bundle's key order, which the
                // code does not fix; that order becomes the order in which modules are called.
                for (String name : info.metaData.keySet()) {
                    // valueOf turns a null or non-string value into text, so only a value that
                    // reads exactly "MessageEvent" selects the key.
                    if (!"MessageEvent".equals(String.valueOf(info.metaData.get(name)))) {
                        continue;
                    }
                    try {
                        // The class needs a public no-argument constructor and must extend
                        // MessageEvent. A failure here, or an exception from its init, leaves out
                        // only this module.
                        MessageEvent module = (MessageEvent) Class.forName(name).newInstance();
                        module.init();
                        found.add(module);
                    } catch (Exception e) {
                        Log.e(TAG, "can't create module " + name + ": " + e);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        // When the package can't be found, found is still empty, so the module list is cleared.
        modules = found;
    }

    public void notifyObservers(String type, String event) {
        // Every module receives this same map object, so a change one module makes is seen by the
        // modules after it.
        HashMap<String, Object> message = new HashMap<>();
        message.put("event", event);
        // An exception from one module stops the loop, and the modules after it miss the call; the
        // same holds for each loop below.
        for (MessageEvent module : modules) {
            module.update(type, message);
        }
    }

    public void onAppCreate(Context app) {
        for (MessageEvent module : modules) {
            module.onAppCreate(app);
        }
    }

    public void onCreate() {
        for (MessageEvent module : modules) {
            module.onCreate();
        }
    }

    public void onStart() {
        for (MessageEvent module : modules) {
            module.onStart();
        }
    }

    public void onRestart() {
        for (MessageEvent module : modules) {
            module.onRestart();
        }
    }

    public void onResume() {
        for (MessageEvent module : modules) {
            module.onResume();
        }
    }

    public void onPause() {
        for (MessageEvent module : modules) {
            module.onPause();
        }
    }

    public void onStop() {
        for (MessageEvent module : modules) {
            module.onStop();
        }
    }

    public void onDestroy() {
        for (MessageEvent module : modules) {
            module.onDestroy();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (MessageEvent module : modules) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (MessageEvent module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (MessageEvent module : modules) {
            module.onNewIntent(intent);
        }
    }
}
