/*
 * Base callback whose default failure handler only logs the JSON error message.
 */
package com.evvinex.playparksdk.internal;

import android.util.Log;

public abstract class PPSCallback {
    public void onFailure(String jsonErrorMessage) {
        Log.e(PPSConstants.LOG_TAG, "onFailure: " + jsonErrorMessage);
    }
}
