/*
 * Checks local push scheduling, both through FPLocalPush commands and through
 * NotificationServiceBridge directly. Scheduling registers alarms with AlarmManager, firing an
 * alarm's PendingIntent must post the notification, and cancelling must remove every alarm.
 * ShadowAlarmManager exposes the scheduled alarms, and ShadowNotificationManager exposes the
 * posted notifications. NotificationServiceBridge.REQUEST_CODE is a static field the tests read
 * and reset to 0, so they can check what scheduling and cancelling do after a process restart.
 */
package com.obterex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obterex.host.HostActivity;
import com.obterex.host.HostConsole;
import com.obterex.host.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushJobTest {

    /**
     * Prefix for console commands; a method name and its space-separated, optionally quoted
     * arguments are appended.
     */
    private static final String PUSH = "com.obterex.notification.FPLocalPush.";

    @Test
    public void scheduledAlarmShowsTheNotificationAndCancelAllRemovesTheAlarms() throws Exception {
        HostActivity activity = HostSupport.start();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The time is taken before scheduling, so a 60-second delay must trigger in [now + 60000,
        // now + 70000): the lower bound is exact and the upper bound allows for slow execution.
        long now = System.currentTimeMillis();
        HostSupport.run(PUSH + "sendDelayNotification castle 'Castle ready' 'Your castle is built' d1 '' 60 false");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= now + 60_000 && alarm.getTriggerAtMs() < now + 70_000);

        // Sending the operation delivers what AlarmManager would deliver at trigger time; the
        // settle lets the resulting notification post.
        alarm.operation.send();
        HostSupport.settle(200);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // The small icon must be the app's fp__gcm_icon drawable, and the channel id must be the
        // package name.
        assertEquals(activity.getResources().getIdentifier("fp__gcm_icon", "drawable", activity.getPackageName()),
                notification.getSmallIcon().getResId());
        assertEquals(activity.getPackageName(), notification.getChannelId());
        assertEquals("Castle ready", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your castle is built", shadowOf(notification).getContentText().toString());

        String out = HostSupport.run(PUSH + "sendTimedNotification daily Daily Body d2 '' 9 30 0 true");
        // Sending the first alarm's operation does not remove it from the shadow, so the count
        // includes it along with the new timed alarm.
        assertEquals(out, 2, shadowAlarms.getScheduledAlarms().size());
        // The timed notification's final true argument yields an alarm repeating every
        // INTERVAL_DAY.
        assertTrue(shadowAlarms.getScheduledAlarms().stream().anyMatch(a -> a.getIntervalMs() == AlarmManager.INTERVAL_DAY));
        HostSupport.run(PUSH + "cancelAllNotice");
        assertEquals(0, shadowAlarms.getScheduledAlarms().size());
        // After cancelAllNotice the static counter must also be back at 0.
        assertEquals(0, NotificationServiceBridge.REQUEST_CODE);
    }

    @Test
    public void aRestartedAppKeepsTheAlarmsStillPendingAndClearsThemAll() throws Exception {
        HostActivity activity = HostSupport.start();
        ShadowAlarmManager shadowAlarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        HostSupport.run(PUSH + "sendDelayNotification castle 'Castle ready' Built d1 '' 600 false");
        // Scheduling directly through the bridge adds to the same set of alarms that the command
        // path uses.
        new NotificationServiceBridge().sendNotification("troops", "Troops ready", "Trained", "d2", "", 600);
        // the app's process is killed and started again: the counter in memory is lost
        NotificationServiceBridge.REQUEST_CODE = 0;
        HostSupport.run(PUSH + "sendDelayNotification farm 'Farm ready' Harvest d3 '' 600 false");
        // All three alarms must remain, so the farm alarm scheduled after the reset must not
        // overwrite either earlier one.
        assertEquals(3, shadowAlarms.getScheduledAlarms().size());

        // Resetting again before cancelling checks that cancelAllNotice still finds every alarm
        // without relying on the counter in memory.
        NotificationServiceBridge.REQUEST_CODE = 0;
        HostSupport.run(PUSH + "cancelAllNotice");
        assertEquals(0, shadowAlarms.getScheduledAlarms().size());
    }

    @Test
    public void bridgeSchedulesAndClearsAndThePermissionQueriesAnswer() throws Exception {
        HostActivity activity = HostSupport.start();
        ShadowAlarmManager shadowAlarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationServiceBridge bridge = new NotificationServiceBridge();
        bridge.sendNotification("n", "Title", "Body", "d", "", 30);
        bridge.sendNotification("n2", "Title", "Body", "d", "", 90);
        assertEquals(2, shadowAlarms.getScheduledAlarms().size());
        // The next scheduled alarm is the earliest one, the 30-second notification, so exactly one
        // notification is expected.
        shadowAlarms.peekNextScheduledAlarm().operation.send();
        HostSupport.settle(200);
        assertEquals(1, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        bridge.clearAllNotificationAlarm();
        assertEquals(0, shadowAlarms.getScheduledAlarms().size());

        // In a fresh Robolectric app, notifications are not enabled and the permission is not
        // held, so all three checks report false.
        assertFalse(bridge.isNotificationEnable(activity));
        assertFalse(bridge.hasNotificationPermission(activity));
        assertFalse(FPLocalPush.hasNotificationPermission(activity));
        // a fresh install's notifications are off until the permission is granted: the job asks (again after a deny)
        for (String answer : new String[]{"deny", "allow"}) {
            // This prints "=> false" and starts the runtime permission request; the 300 ms idle
            // lets the request intent show in the output. The "deny" or "allow" command then
            // answers it, and after a deny the next call asks again.
            HostSupport.run(PUSH + "hasPostPermission activity true");
            HostConsole.idle(HostSupport.console(), 300);
            String out = HostSupport.since();
            assertTrue(out, out.contains("=> false") && out.contains("act=android.content.pm.action.REQUEST_PERMISSIONS"));
            HostSupport.run(answer);
        }
        // After the "allow" answer, both the static check and the command report the permission as
        // held.
        assertTrue(FPLocalPush.hasNotificationPermission(activity));
        assertTrue(HostSupport.run(PUSH + "hasPostPermission " + "activity true").contains("=> true"));
    }
}
