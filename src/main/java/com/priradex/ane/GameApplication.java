/*
 * Application subclass that publishes itself in the static instance and, during onCreate,
 * initialises the EventBus singleton with it and then reports app creation to it, in that order.
 */
package com.priradex.ane;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.priradex.ane.fun.EventBus;

import java.util.LinkedHashMap;

public class GameApplication  extends MultiDexApplication {
    public static GameApplication instance;
    public static String oaid = "";
    /**
     * Insertion-ordered store filled by addBuglyExtra; putting an existing key replaces its value
     * but keeps its first position.
     */
    private static LinkedHashMap<String,String> buglyExtraData = new LinkedHashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        EventBus.getInstance().init(this);
        EventBus.getInstance().onAppCreate(this);

        Log.v("ANE","GameApplication on create");
    }

    public static void addBuglyExtra(String key, String value)
    {
        buglyExtraData.put(key,value);
    }

}
