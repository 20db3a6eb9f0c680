/*
 * Registers a Receiver for the push action in onCreate and unregisters it in onDestroy, so pushes
 * arrive only while this service runs; onBind returns null, so the service can be started but not
 * bound.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps Receiver registered for Define.PushAction while it runs, so alarms set by Sender are shown.
 */
public class Service extends android.app.Service {
    private String TAG = this.getClass().getName();
    private Receiver mReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new Receiver();
        registerReceiver(mReceiver, new IntentFilter(Define.PushAction(this)));
        Log.d(TAG, String.format("Receiver registered : PushAction(%s)", Define.PushAction(this)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed, and
        // that recreation runs onCreate, which registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
