/*
 * Shared steps for the SDK tests. resetSdk clears the singleton's instance fields by reflection.
 * openWebView turns the intent the SDK started into a running PPSWebViewActivity. The other
 * helpers reach that activity's WebView through Robolectric shadows: the URL it last loaded and
 * the JavaScript interface the page would call. idle runs the work posted to the main looper.
 * LoginResult records what a login request reports back.
 */
package com.evvinex.jollitysdk.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvinex.jollitysdk.PPSWebViewActivity;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PPSJavaScriptInterface;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Shared steps of the SDK tests. */
class SdkTestSupport {
    /** The SDK's state lives as long as the process; each test starts the app anew. */
    static void resetSdk() throws Exception {
        // Static fields such as INSTANCE are skipped, so the same singleton object survives with
        // its instance state cleared.
        for (Field field : PlayparkSDKInternal.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                // Only boolean fields get false; any other field gets null, so a field of another
                // primitive type would make set throw IllegalArgumentException.
                field.set(PlayparkSDKInternal.INSTANCE, field.getType() == boolean.class ? false : null);
            }
        }
    }

    /** Opens the web view screen that the last JollitySDK request started from the caller. */
    static PPSWebViewActivity openWebView(Activity caller, int mode) {
        // Each call removes one intent from the queue, so call this once per page the SDK started.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PPSWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // A missing "mode" extra reads as 0 and fails this check for any real mode.
        assertEquals(mode, intent.getIntExtra("mode", 0));
        // setup() runs create, start and resume, so the activity has set its content and
        // registered its interface before it is returned.
        return Robolectric.buildActivity(PPSWebViewActivity.class, intent).setup().get();
    }

    static WebView webViewOf(Activity activity) {
        // Relies on the WebView being the first child of the activity's content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String loadedUrl(Activity activity) {
        return shadowOf(webViewOf(activity)).getLastLoadedUrl();
    }

    /** The page's calls go through the interface the activity registered. */
    static PPSJavaScriptInterface page(Activity activity) {
        return (PPSJavaScriptInterface) shadowOf(webViewOf(activity)).getJavascriptInterface(PPSConstants.JS_INTERFACE_NAME);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each field stays null until the matching callback fires and then holds the last value given.
     */
    static class LoginResult extends PlayparkSDKInternal.RequestLoginCallback {
        String account, token, failure;

        @Override
        public void onSuccess(String accountName, String accessToken) {
            account = accountName;
            token = accessToken;
        }

        @Override
        public void onFailure(String jsonErrorMessage) {
            failure = jsonErrorMessage;
        }
    }
}
