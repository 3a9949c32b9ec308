/*
 * Runs as a started service that takes a batch of timed notifications from its start intent and
 * posts each one at its time. onCreate makes the channel, enters the foreground on API 26 and up,
 * and caches the notification manager. Each onStartCommand checks the intent, replaces the timer
 * and schedules one task per entry. Tasks run on the timer thread and post through getNotification
 * when they are still close to their time. Each task also compares its time with latestTime, the
 * largest time of the current batch, so the service stops after the last one.
 */
package com.priradex.ane.fun;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.priradex.ane.NPlayerActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service {

    private final static boolean DEBUG = true;

    private final static String TAG = "LocalNotificationService";

    /**
     * Holds the tasks of the most recent start only; it is cancelled on a new start and in
     * onDestroy.
     */
    private Timer notifyTaskTimer;

    /**
     * Largest fire time of the current batch, in epoch milliseconds; the timer thread reads it to
     * decide when the service stops itself.
     */
    private long latestTime = 0;

    private NotificationManager notificationManager;

    public static final String KEY_NOTIFICATION_CONTENTS = "NOTIFICATION_CONTENTS";

    public static final String KEY_NOTIFICATION_TIMES = "NOTIFICATION_TIMES";

    public static final String KEY_NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

    public static final String KEY_IS_LOCAL_PUSH_ON_FOREGROUND = "KEY_NOTIFICATION_SERVICE_ON_FOREGROUND";

    public static final String KEY_IS_LOCAL_PUSH_BUILD = "BUILD";

    public static final String KEY_IS_LOCAL_PUSH_COMBAT = "COMBAT";

    private static final String CHANNEL_ID = "my_channel_01";

    @Override
    public void onCreate() {
        if (DEBUG) {
            Log.d(TAG, "onCreate");
        }

        // On API 26 and up, startForegroundService requires the service to call startForeground
        // soon after it starts. The placeholder notification uses id 1, which stays apart from the
        // ids of 200 and up given to pushes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("");

            Notification notification = builder.build();

            startForeground(1, notification); //id为 通知 id
        }

        // Set before any onStartCommand runs, so the timer tasks can use it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        super.onCreate();
    }

    //服务启动的时候回调
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG) {
            Log.d(TAG, "onStartCommand");
        }

        //首先进行合法判断
        if (!canStartNotification(intent, flags)) {
            Log.d(TAG, "canStartNotification failed, stopSelf");
            stopSelf();
            return START_NOT_STICKY;
        }

        //在这里获取所有需要发动的推送
        String[] notifyContentStrings = intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS);
        long[] notifyTimes = intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES);
        String[] notifyTitleStrings = intent.getStringArrayExtra(KEY_NOTIFICATION_TITLE);

        // The timer thread is a daemon, so it never keeps the process alive on its own. Each start
        // carries every push still due, so it replaces the previous timer and its tasks.
        if (notifyTaskTimer != null) {
            notifyTaskTimer.cancel();
            latestTime = 0;
        }
        notifyTaskTimer = new Timer("LocalNotificationService Timer", true);

        for (int i = 0; i < notifyContentStrings.length; i++) {

            long time = notifyTimes[i];

            // The service stops when the task for the latest time of this start has run.
            if (latestTime < time) {
                latestTime = time;
            }

            // The Date is an absolute epoch time. If it has already passed, Timer runs the task at
            // once, and the one-minute window inside the task decides whether it still posts.
            Date date = new Date(time);
            notifyTaskTimer.schedule(getTimerTask(getId(i), notifyTitleStrings[i], notifyContentStrings[i], time), date);
            if (DEBUG) {
                Log.d(TAG, String.format("Scheduled Notification content: %s, will trigger at time: %s", notifyContentStrings[i], date.toLocaleString()));
            }

        }

        // If the process is killed, the system restarts the service and redelivers this intent
        // with START_FLAG_REDELIVERY, which canStartNotification checks.
        return START_REDELIVER_INTENT;
    }

    //检查当前是否可以登录推送Service，主要检查是否开启了战斗开关或者建造开关
    private boolean canStartNotification(Intent intent, int flags) {

        // The flags must equal START_FLAG_REDELIVERY exactly. On a redelivered start, scheduling
        // goes on only if the build or the combat switch is stored as true in preferences; both
        // default to false.
        if (flags == START_FLAG_REDELIVERY) {

            Log.d(TAG, "START_FLAG_REDELIVERY");

            SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREFERENCES_NAME", MODE_PRIVATE);

            boolean canLocalPush = sharedPreferences.getBoolean(KEY_IS_LOCAL_PUSH_BUILD, false) || sharedPreferences.getBoolean(KEY_IS_LOCAL_PUSH_COMBAT, false);

            if (!canLocalPush) {
                return false;
            }
        }

        // A null intent, or one missing contents or times, makes onStartCommand stop the service.
        if (intent == null) {
            return false;
        }

        String[] notifyContentStrings = intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS);
        long[] notifyTimes = intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES);

        if (notifyContentStrings == null || notifyTimes == null) {
            return false;
        }

        return true;
    }

    //获取每个通知的timerTask
    private TimerTask getTimerTask(final int id, final String title, final String content, final long notifyTime) {

        return new TimerTask() {
            @Override
            public void run() {

                Date date = new Date(System.currentTimeMillis());

                if (DEBUG) {
                    Log.d(TAG, String.format("------%d---------%d  : cost: %d", date.getTime(), notifyTime, Math.abs(date.getTime() - notifyTime)));
                }

                // Posts only within one minute either side of the planned time. Planned for
                // 10:00:00 and run at 10:00:30, the gap is 30,000 < 60,000 and the push is posted;
                // run at 10:02:00, the gap is 120,000 and the push is dropped.
                if (Math.abs(date.getTime() - notifyTime) < 60 * 1000) {

                    if (DEBUG) {
                        Log.w(TAG, String.format("Scheduled getTimerTask content: %s, will trigger at time: %d", content, notifyTime));
                    }

                    notificationManager.notify(id, getNotification(title, content, notifyTime));

                } else {
                    // cancel push
                    if (DEBUG) {
                        Log.w(TAG, String.format("Scheduled cancel getTimerTask content: %s, will trigger at time: %d", content, notifyTime));
                    }
                }

                // Checked whether or not the push was shown, so the service still stops when the
                // latest task runs late; if several times are equal, the first of them to run
                // stops it.
                if (notifyTime >= latestTime) {
                    if (DEBUG) {
                        Log.w(TAG, "The last notification triggered, stopSelf");
                    }
                    stopSelf();
                }
            }
        };

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds one push notification whose tap opens NPlayerActivity; it cancels itself when tapped,
     * plays the default sound and shows notifyTime as its timestamp.
     */
    private Notification getNotification(String title, String content, long notifyTime) {
        // From API 26 a notification without a channel is not shown; this is the one made in onCreate.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        Intent notificationIntent = new Intent(this, NPlayerActivity.class);

        builder.setAutoCancel(true);
        // The small icon is looked up by name, type and package through DevTools on every build.
        builder.setSmallIcon(DevTools.getResourceId(this, "icon_app_small", "drawable", getPackageName()));



        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setTicker(content);
        builder.setContentText(content);
        builder.setContentTitle(title);
        // The badge count is fixed at 12 for every push.
        builder.setNumber(12);
        builder.setWhen(notifyTime);


        // Request code 0 and the same intent are shared by every notification, so FLAG_UPDATE_CURRENT
        // keeps the earlier ones' PendingIntent valid; Android 12 requires a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingIntent);

        return builder.build();
    }


    @Override
    public void onDestroy() {

        if (DEBUG) {
            Log.d(TAG, "onDestroy");
        }

        //清理timer
        if (notifyTaskTimer != null) {
            notifyTaskTimer.cancel();
            notifyTaskTimer.purge();
            notifyTaskTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (DEBUG) {
            Log.d(TAG, "onStart");
        }
        super.onStart(intent, startId);
    }

    /**
     * Maps the batch index to a notification id: index 0 gives 200 and index 3 gives 203. A later
     * batch reuses the same ids, so it replaces any still-visible push at the same index.
     */
    private int getId(int index) {
        return index + 200;
    }

}
