/*
 * Collects local pushes in memory and hands the ones still due to LocalNotificationService. Three
 * static lists hold content, fire time and title in step by index: addLocalPush appends to all
 * three and cancelAllLocalPush clears them. getStartLocalPushIntent turns the entries not yet past
 * into parallel arrays for the service intent. startLocalPushService and stopLocalPushService both
 * go through NPlayerActivity.instance, which must be set before either is called.
 */
package com.priradex.ane.fun;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.priradex.ane.NPlayerActivity;

import java.util.ArrayList;
import java.util.Date;

public class NotificationUtils {

    private static final boolean DEBUG = true;

    private static final String TAG = "NotificationUtils";

    /**
     * Parallel lists: index k of each list describes the same push, so every change goes to all
     * three.
     */
    private static ArrayList<String> localPushList;

    private static ArrayList<Long> localPushTime;

    private static ArrayList<String> localPushTitle;

    public static void init() {
        localPushList = new ArrayList<>();
        localPushTitle = new ArrayList<>();
        localPushTime = new ArrayList<>();
    }


    public static void cancelAllLocalPush () {
        Log.d(TAG, "cancelAllLocalPush");
        // Creates the lists on demand so clear never meets null, even if init was never called.
        if (localPushTime == null || localPushList == null || localPushTitle == null) {
            init();
        }
        localPushList.clear();
        localPushTitle.clear();
        localPushTime.clear();
    }

    public static void addLocalPush(String title, String content, long fireTime) {
        if (DEBUG) {
            Log.d(TAG, String.format("addLocalPush, content: %s, currentTime: %s, fireTime: %s", content, new Date(System.currentTimeMillis()).toLocaleString(), new Date(fireTime).toLocaleString()));
        }

        if (localPushTime == null || localPushList == null || localPushTitle == null) {
            init();
        }

        localPushList.add(content);
        localPushTime.add(fireTime);
        localPushTitle.add(title);
    }

    /**
     * Only logs the key and value; no switch is stored here.
     */
    public static void setLocalPushSwitch(String key, boolean enable) {

        if (DEBUG) {
            Log.d(TAG, String.format("setLocalPushSwitch, type: %s, enabled: %s", key, enable));
        }

    }

    public static void startLocalPushService() {
        Intent intent = getStartLocalPushIntent();

        if (intent != null) {

            // On API 26 and up, a background start must go through startForegroundService, which
            // is matched by the startForeground call in the service's onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NPlayerActivity.instance.startForegroundService(intent);
            }
            else
            {
                NPlayerActivity.instance.startService(intent);
            }

            if (DEBUG) {
                Log.d(TAG, "startLocalPushService ok");
            }

        } else {

            if (DEBUG) {
                Log.d(TAG, "startLocalPushService fail");
            }

        }
    }


    /**
     * Returns null when the lists were never made or when no push is due. The lists are not
     * cleared here, so a later start resends every entry that is still in the future.
     */
    public static Intent getStartLocalPushIntent() {

        if (localPushTime == null || localPushList == null || localPushTitle == null) {
            return null;
        }

        long currentTime = System.currentTimeMillis();

        int i = 0;
        int count = 0;

        // A first pass counts the due entries to size the arrays, and the second pass fills them
        // in list order. With times now-1000, now+5000 and now+9000, the count is 2 and the arrays
        // hold the second and third entries. A time equal to now counts as due.
        for (long time : localPushTime) {
            if (time >= currentTime) {
                count++;
            }
        }

        if (count == 0) {
            return null;
        }

        String[] notificationContents = new String[count];
        String [] notificationTitle = new String[count];
        long[] notificationTimes = new long[count];

        for (int index = 0; index < localPushTime.size(); index++) {
            long time = localPushTime.get(index);
            if (time >= currentTime) {
                //将需要推送的内容加入到列表里
                notificationContents[i] = localPushList.get(index);
                notificationTitle[i] = localPushTitle.get(index);
                notificationTimes[i] = time;

                i++;
            }
        }

        if (DEBUG) {
            Log.d(TAG, "getStartLocalPushIntent count = " + count);
        }

        Intent intent = new Intent(NPlayerActivity.instance, LocalNotificationService.class);
        intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, notificationContents);
        intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_TITLE, notificationTitle);
        intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, notificationTimes);

        return intent;
    }


    public static void stopLocalPushService() {

        // Clears the lists and removes the notifications this app has posted, then stops the
        // service, whose onDestroy cancels the timer.
        cancelAllLocalPush();

        NotificationManager manager = (NotificationManager) NPlayerActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        Intent intent = new Intent(NPlayerActivity.instance, LocalNotificationService.class);

        NPlayerActivity.instance.stopService(intent);

        if (DEBUG) {
            Log.d(TAG, "stopLocalPushService");
        }

    }

}
