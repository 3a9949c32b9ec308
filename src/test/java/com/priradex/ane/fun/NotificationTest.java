/*
 * Robolectric tests of the local-notification path and of a toast helper. Three tests queue pushes
 * through NotificationUtils, which hands them to LocalNotificationService in an Intent. They then
 * run that service under Robolectric themselves and read the posted notifications from the shadow
 * NotificationManager. Because the service posts from timers and then stops itself, each of these
 * tests polls for that stop before asserting. The last test checks that TToast only logs when it
 * has no context and no toast yet.
 */
package com.priradex.ane.fun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelroza.domina_ovs.android.R;
import com.priradex.ane.TestAndroid;
import com.priradex.thirdtools.TToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void localPushesArePostedAtTheirTimeByTheService() throws Exception {
        TestAndroid.startActivity();
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Every push time is taken from this one clock reading, so the pushes at +300 and +600 ms
        // keep their order and the past one is a minute behind.
        long now = System.currentTimeMillis();
        NotificationUtils.init();
        NotificationUtils.addLocalPush("Build", "Your wall is done", now + 300);
        // A time a minute in the past is expected to be dropped: the started Intent carries only
        // the two future contents, in the order they were added.
        NotificationUtils.addLocalPush("Past", "Gone", now - 60_000);
        NotificationUtils.addLocalPush("Combat", "Your army is back", now + 600);
        NotificationUtils.startLocalPushService();

        // getNextStartedService takes the Intent recorded by startService off the shadow's queue
        // without running the service, so the test builds the service from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertArrayEquals(new String[]{"Your wall is done", "Your army is back"}, started.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS));
        // startCommand(0, 1) delivers the recorded Intent to onStartCommand with flags 0 and start
        // id 1, as the system would.
        LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1).get();
        // Waiting for stopSelf covers the later timer at +600 ms, so both notifications should be
        // posted by then.
        awaitStopBySelf(service);
        // Ids are expected to follow the schedule from 200: the wall push gets 200 and the army
        // push gets 201.
        Notification second = notifications.getNotification(201);
        assertEquals("Combat", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your army is back", second.extras.getString(Notification.EXTRA_TEXT));
        // The small icon, the channel and an immutable content PendingIntent are checked on the
        // second notification only.
        assertEquals(R.drawable.icon_app_small, second.getSmallIcon().getResId());
        assertEquals("my_channel_01", second.getChannelId());
        assertTrue(shadowOf(second.contentIntent).isImmutable());
        assertEquals("Your wall is done", notifications.getNotification(200).extras.getString(Notification.EXTRA_TEXT));

        // Stopping is expected both to send stopService for the service class and to cancel every
        // posted notification, which leaves the manager empty.
        NotificationUtils.stopLocalPushService();
        assertEquals(LocalNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, notifications.size());

        // A push that is added and then cancelled leaves nothing to schedule, so the next start
        // must not call startService. The earlier started Intent was already taken off the queue
        // above, so assertNull sees only what this start did.
        NotificationUtils.addLocalPush("Build", "Later", now + 60_000);
        NotificationUtils.cancelAllLocalPush();
        NotificationUtils.startLocalPushService();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stoppingBeforeAnyPushStillStopsTheService() throws Exception {
        TestAndroid.startActivity();
        // Sets the three static lists to null by reflection, the state before any push was added,
        // and expects stopping to still reach stopService.
        for (String list : new String[]{"localPushList", "localPushTime", "localPushTitle"}) {
            Field field = NotificationUtils.class.getDeclaredField(list);
            field.setAccessible(true);
            field.set(null, null);
        }
        NotificationUtils.stopLocalPushService();
        assertEquals(LocalNotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aNewStartReplacesTheEarlierSchedule() throws Exception {
        TestAndroid.startActivity();
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        long now = System.currentTimeMillis();
        // Both Intents go to the same service: the first schedules pushes at +300 and +500 ms, the
        // second a single push at +400 ms.
        Intent first = new Intent(app, LocalNotificationService.class)
                .putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, new String[]{"Old", "Old too"})
                .putExtra(LocalNotificationService.KEY_NOTIFICATION_TITLE, new String[]{"Build", "Build"})
                .putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, new long[]{now + 300, now + 500});
        Intent second = new Intent(app, LocalNotificationService.class)
                .putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, new String[]{"New"})
                .putExtra(LocalNotificationService.KEY_NOTIFICATION_TITLE, new String[]{"Build"})
                .putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, new long[]{now + 400});
        ServiceController<LocalNotificationService> controller = Robolectric.buildService(LocalNotificationService.class, first).create().startCommand(0, 1);
        // withIntent swaps the controller's Intent, and start id 2 makes this a second delivery to
        // the same live service instance.
        controller.withIntent(second).startCommand(0, 2);
        LocalNotificationService service = controller.get();
        awaitStopBySelf(service);
        // Sleeps until +700 ms, past every time in either schedule, so any timer left from the
        // first Intent would have fired by now. Only the second Intent's single push, with id 200,
        // should be there.
        Thread.sleep(Math.max(0, now + 700 - System.currentTimeMillis()));
        assertEquals("New", notifications.getNotification(200).extras.getString(Notification.EXTRA_TEXT));
        assertNull(notifications.getNotification(201));
    }

    /** Waits up to 2 s for the service's last timer task to stop it. */
    private static void awaitStopBySelf(LocalNotificationService service) throws InterruptedException {
        // 100 polls of 20 ms each give the 2 s limit. The assert after the loop fails the test if
        // the service never stopped itself.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void toastsShowTheMessageOrOnlyLogIt() {
        // Reset first, because the test expects TToast to keep its last toast across calls.
        TToast.reset();
        // With a null context and no toast kept, nothing is shown and the text only goes to the
        // "TToast" log as "toast msg: lost".
        TToast.show(null, "lost");
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(TestAndroid.logs("TToast").contains("toast msg: lost"));

        TToast.show(RuntimeEnvironment.getApplication(), "Saved");
        Toast first = ShadowToast.getLatestToast();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Once a toast exists, a null context is expected to reuse that same Toast object with the
        // new text instead of only logging.
        TToast.show(null, "Saved again");
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("Saved again", ShadowToast.getTextOfLatestToast());
    }
}
