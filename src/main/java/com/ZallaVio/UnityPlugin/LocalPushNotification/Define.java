package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.content.Context;

/**
 * Names shared by Sender, Receiver and Service.
 */
public class Define {
    /**
     * The app's label from its manifest, shown as the notification title.
     */
    public static String AppName(Context context) {
        // loadLabel gives the package name when the manifest sets no label, so the title is never
        // empty.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The broadcast action of a scheduled push; it carries the package name so that no other
     * app's pushes reach this Receiver.
     */
    public static String PushAction(Context context) {
        return context.getPackageName() + ".LocalPushNotification.PUSH";
    }
}
