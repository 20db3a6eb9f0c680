/*
 * Builds and posts one local notification for the app. The constructor fills a NotificationCompat
 * builder with the app name, icons, auto-cancel, the default sound, vibration and lights, and a
 * tap action that opens the app's launch activity. Callers then set the text and id and call Send.
 * Send posts through the notification service and, on API 22 and above, adds a group summary so
 * notifications posted here stack under one entry.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.reflect.Method;

public class ISNotification {
    private String TAG = this.getClass().getName();
    private NotificationCompat.Builder mBuilder = null;
    private int mId = 0;
    private Context mContext = null;

    public ISNotification(Context context) {
        mContext = context;
        // Builder fields set here carry into every build() in Send, so SetText and SetId only need
        // to supply the per-notification parts.
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(AppName());
        mBuilder.setSmallIcon(AppActionBarIconId());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), AppIconId()));
        // Groups under the package name, the same key the summary in Send uses, so the two join
        // one stack.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setGroup(mContext.getPackageName());
        }
        mBuilder.setContentIntent(ReturnUnityPlayerActivityIntent());
    }

    private int AppActionBarIconId() {
        String packageName = mContext.getPackageName();
        int resId = mContext.getResources().getIdentifier("actionbar_icon", "drawable", packageName);
        // getIdentifier returns 0 when no drawable has that name, so a missing actionbar_icon, or
        // any API below 21, falls back to app_icon.
        if(resId == 0 || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return mContext.getResources().getIdentifier("app_icon", "drawable", packageName);
        }
        return resId;
    }

    private int AppIconId() {
        String packageName = mContext.getPackageName();
        return mContext.getResources().getIdentifier("app_icon", "drawable", packageName);
    }

    private String AppName() {
        return Define.AppName(mContext);
    }

    private Object NotificationManager()  throws Exception
    {
        Object obj = mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(obj == null) {
            throw new Exception("NotificationManager not found");
        }

        return obj;
    }

    /**
     * FLAG_UPDATE_CURRENT with request code 0 reuses the app's one launch pending intent, so a
     * notification still in the tray keeps opening the app after later ones are shown.
     */
    private PendingIntent ReturnUnityPlayerActivityIntent() {
        PackageManager manager = mContext.getPackageManager();
        Intent activityIntent = manager.getLaunchIntentForPackage(mContext.getPackageName());
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking a new copy
        // over the running game.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        return PendingIntent.getActivity(mContext, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void Send() throws Exception
    {
        Log.d(TAG, "Notification Fire Now");
        Object obj = NotificationManager();
        Class[] paramTypes = new Class[2];
        paramTypes[0] = Integer.TYPE; paramTypes[1] = Notification.class;
        // notify(int, Notification) is looked up by reflection on the service object; mId picks
        // the slot, so reposting an id replaces that notification rather than adding one.
        Method m = obj.getClass().getMethod("notify", paramTypes);
        m.invoke(obj, mId, mBuilder.build());

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Notification groupNotification = new NotificationCompat.Builder(mContext)
                    .setContentTitle(AppName())
                    .setSmallIcon(AppActionBarIconId())
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), AppIconId()))
                    .setGroup(mContext.getPackageName())
                    .setGroupSummary(true).build();
            // The summary always uses id -1, so each Send replaces the previous summary instead of
            // adding another.
            m.invoke(obj, -1, groupNotification);
        }
    }

    /**
     * Must be called before Send; otherwise the id stays 0.
     */
    public void SetId(int id)
    {
        mId = id;
    }

    public void SetText(String text){
        mBuilder.setContentText(text);
        mBuilder.setTicker(text);
    }

}
