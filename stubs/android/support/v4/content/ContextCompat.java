// Replacement for the Android support library's ContextCompat, which Maven Central does not
// serve: only the member this project calls, handed on to the framework.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // A null permission is not rejected here, unlike the library, which throws.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
