/*
 * Schedules and cancels the app's local notifications from Unity. SetText and SetTimer set what
 * the next Send uses. Send(id) arms an RTC_WAKEUP alarm that fires a broadcast carrying the text
 * and id, which Receiver turns into a notification. Each id owns one PendingIntent, keyed by the
 * id as request code and tracked in a static map shared by all instances. The first Sender created
 * in a process also starts the package's Service class once.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Calendar;

public class Sender {
    private String TAG = this.getClass().getName();
    private String mText = "undefined";
    private int mTimerSecond = 0;
    /**
     * Static, so the service start in the constructor happens only for the first instance in the
     * process.
     */
    private static boolean mIsInitial = false;
    static SparseArray<PendingIntent> mPendingIntents = new SparseArray<PendingIntent>();

    public Sender()
    {
        if(mIsInitial == false) {
            Log.d(TAG, String.format("StartService : PushAction(%s)", Define.PushAction(UnityPlayerActivity())));
            UnityPlayerActivity().startService(new Intent(UnityPlayerActivity(), Service.class));
            mIsInitial = true;
        }
    }

    public void SetText(String text)
    {
        mText = text;
    }

    public void SetTimer(int timer)
    {
        mTimerSecond = timer;
    }

    private Object AlarmManager()  throws Exception
    {
        Object obj = UnityPlayerActivity().getSystemService(Context.ALARM_SERVICE);
        if(obj == null) {
            throw new Exception("AlarmManager not found");
        }

        return obj;
    }

    /**
     * Adds the timer to the current time; e.g. a timer of 90 seconds at time T returns T + 90000
     * ms, and 0 returns the current time.
     */
    private long FireTimeMilliSecond()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, mTimerSecond);
        return calendar.getTimeInMillis();
    }

    private Activity UnityPlayerActivity() {
        return UnityPlayer.currentActivity;
    }

    public void Cancel(int id) throws Exception
    {
        Log.d(TAG, String.format("Cancel : id(%d)", id));
        // Mirrors the intent built in Send, with the same action and the id as request code, so it
        // matches what Send scheduled for this id.
        Intent intent = new Intent();
        intent.setAction(Define.PushAction(UnityPlayerActivity()));
        intent.putExtra("Text", mText);
        intent.putExtra("Id", id);

        // FLAG_CANCEL_CURRENT discards any existing PendingIntent for this id before making a new
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayerActivity(), id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        Object obj = AlarmManager();
        Class[] paramTypes = new Class[1];
        paramTypes[0] = PendingIntent.class;
        Method m = obj.getClass().getMethod("cancel", paramTypes);
        m.invoke(obj, pendingIntent);

        mPendingIntents.remove(id);
    }

    public void CancelAll() throws Exception {
        // Only clears notifications already in the tray; alarms still scheduled by Send stay
        // armed.
        NotificationManager notificationManager = (NotificationManager)UnityPlayerActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public void Send(int id) throws Exception
    {
        Log.d(TAG, String.format("Send : id(%d), text(%s), second(%d)", id, mText, mTimerSecond));

        Intent intent = new Intent();
        intent.setAction(Define.PushAction(UnityPlayerActivity()));
        intent.putExtra("Text", mText);
        intent.putExtra("Id", id);

        // With the id as request code, sending the same id again replaces the earlier pending
        // intent, so only the latest text and time for that id stay scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayerActivity(), id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        Object obj = AlarmManager();
        Class[] paramTypes = new Class[3];
        paramTypes[0] = Integer.TYPE;
        paramTypes[1] = Long.TYPE;
        paramTypes[2] = PendingIntent.class;
        // set(int, long, PendingIntent) is found by reflection; RTC_WAKEUP counts the time in
        // wall-clock milliseconds and wakes the device when it fires.
        Method m = obj.getClass().getMethod("set", paramTypes);
        m.invoke(obj, AlarmManager.RTC_WAKEUP, FireTimeMilliSecond(), pendingIntent);

        mPendingIntents.put(id, pendingIntent);
    }

}
