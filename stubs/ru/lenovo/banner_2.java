// Stand-in for an ad library's banner call: ad services are not rebuilt here, so it shows nothing.
package ru.lenovo;

import android.app.Activity;
import android.util.Log;

public class banner_2 {
    public static void lenovo(Activity activity) {
        Log.d("banner_2", "ad banner stand-in: nothing shown on " + activity.getClass().getName());
    }
}
