// Replacement for the Android support library's ActivityCompat, which Maven Central does not
// serve: only the members this project calls, handed on to the framework. Before API 23
// permissions are granted at install, so there is nothing to ask.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before API 23 no result callback follows, unlike the library.
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
