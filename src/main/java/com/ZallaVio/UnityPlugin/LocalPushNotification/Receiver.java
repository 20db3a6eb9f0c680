/*
 * Turns the alarm broadcast scheduled by Sender into a visible notification, using the "Text" and
 * "Id" extras that Sender.Send packs into the intent.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Receiver extends BroadcastReceiver {
    private String TAG = this.getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if(intent.getAction().equals(Define.PushAction(context)))
        {
            Log.d(TAG, String.format("onReceive : PushAction(%s)", Define.PushAction(context)));

            ISNotification notification = new ISNotification(context);
            Bundle bn = intent.getExtras();
            notification.SetText(bn.getString("Text"));
            notification.SetId(bn.getInt("Id"));

            // Failures while posting are printed and swallowed, so onReceive returns normally.
            try {
                notification.Send();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
