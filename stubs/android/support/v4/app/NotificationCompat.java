// Replacement for the Android support library's NotificationCompat, which Maven Central does not
// serve: only the Builder members this project calls, handed on to Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder mBuilder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setDefaults(int defaults) { mBuilder.setDefaults(defaults); return this; }
        public Builder setAutoCancel(boolean autoCancel) { mBuilder.setAutoCancel(autoCancel); return this; }
        public Builder setContentTitle(CharSequence title) { mBuilder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { mBuilder.setContentText(text); return this; }
        public Builder setTicker(CharSequence ticker) { mBuilder.setTicker(ticker); return this; }
        public Builder setSmallIcon(int icon) { mBuilder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { mBuilder.setLargeIcon(icon); return this; }
        /**
         * Notification.Builder has setGroup and setGroupSummary only from API 20, so this stub
         * needs API 20 or later, unlike the support library, which also accepts these calls on
         * older versions.
         */
        public Builder setGroup(String groupKey) { mBuilder.setGroup(groupKey); return this; }
        public Builder setGroupSummary(boolean isGroupSummary) { mBuilder.setGroupSummary(isGroupSummary); return this; }
        public Builder setContentIntent(PendingIntent intent) { mBuilder.setContentIntent(intent); return this; }

        public Notification build() {
            return mBuilder.build();
        }
    }
}
