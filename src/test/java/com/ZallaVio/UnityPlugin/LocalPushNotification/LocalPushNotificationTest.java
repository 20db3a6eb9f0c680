/*
 * Follows a push through its whole path. Creating a Sender starts the Service, whose onCreate
 * registers the Receiver. Send sets an RTC_WAKEUP alarm for the push id. Firing that alarm
 * broadcasts the push action, and the Receiver turns it into a notification titled with the app
 * name that opens PermissionChecker. Cancel removes one id's alarm and CancelAll clears the
 * notifications.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ZallaVio.PermissionChecker;
import com.ZallaVio.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocalPushNotificationTest {
    private UnityPlayerActivity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Sender starts its Service once per process; each test is a fresh start of the app.
        Field initial = Sender.class.getDeclaredField("mIsInitial");
        // The flag is static, so it is set with a null instance. Without this reset only the first
        // test's Sender would start the Service, and getNextStartedService would return null in
        // the other tests.
        initial.setAccessible(true);
        initial.setBoolean(null, false);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aScheduledPushFiresAsANotificationThatOpensTheLauncher() throws Exception {
        Sender sender = new Sender();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
        // The Service is created by hand so that its onCreate registers the Receiver. Without it
        // the alarm's broadcast would reach no receiver.
        Robolectric.buildService(Service.class, started).create().startCommand(0, 1);

        sender.SetText("Your energy is full");
        sender.SetTimer(60);
        // SetTimer counts in seconds. A timer of 60 must put the trigger between before plus 60000
        // and the current time plus 60000 milliseconds.
        long before = System.currentTimeMillis();
        sender.Send(7);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

        // Sending the PendingIntent broadcasts the push, and idling the main looper delivers it to
        // the registered Receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The id given to Send, 7, becomes the notification's id.
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals(activity.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PermissionChecker.class.getName(), opens.getComponent().getClassName());

        sender.CancelAll();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelRemovesTheScheduledAlarm() throws Exception {
        Sender sender = new Sender();
        sender.SetTimer(30);
        sender.Send(3);
        sender.Send(4);
        sender.Cancel(3);
        // The alarms for ids 3 and 4 are kept apart, so cancelling 3 leaves exactly one alarm, and
        // it carries Id 4.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm left = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(4, shadowOf(left.operation).getSavedIntent().getIntExtra("Id", 0));
        sender.Cancel(4);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void anEarlierNotificationStillOpensTheLauncherAfterALaterOneIsShown() throws Exception {
        Receiver receiver = new Receiver();
        for (int id = 1; id <= 2; id++) {
            // The Receiver is called directly here, with no Service running, using the extras Text
            // and Id that it reads.
            receiver.onReceive(activity, new Intent(Define.PushAction(activity)).putExtra("Text", "push " + id).putExtra("Id", id));
        }
        PendingIntent first = shadowOf(notifications).getNotification(1).contentIntent;
        // Showing notification 2 must leave notification 1's content PendingIntent live, so the
        // first notification can still open the launcher.
        assertFalse(shadowOf(first).isCanceled());
        first.send();
        assertEquals(PermissionChecker.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
