/*
 * Bridges JavaScript calls from the SDK web page to native code. Each exposed method moves its
 * work to the activity's UI thread, looks up the pending request object or callback held by
 * PlayparkSDKInternal.INSTANCE, and reports the outcome. Login and payment results arrive as JSON
 * strings; Gson reads their fields before onSuccess is called and the activity is finished. A
 * parse error or any other exception goes to onFailure with ERROR_CODE_EXCEPTION instead and
 * leaves the activity open. Login, app key reset and account switch also update the stored login
 * flag and app key through SharedPreferencesManager, and resetAppKey answers the page by calling a
 * named JavaScript function with the new key.
 */
package com.evvinex.playparksdk.internal;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evvinex.playparksdk.internal.auth.PPSRequestLoginObject;
import com.evvinex.playparksdk.internal.auth.PPSRequestSwitchAccountObject;
import com.evvinex.playparksdk.internal.payment.PPSRequestPaymentObject;
import com.evvinex.playparksdk.internal.payment.PPSRequestWalletPaymentObject;
import com.evvinex.playparksdk.internal.utils.SharedPreferencesManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * JavaScript interface exposed to the SDK web view; results are delivered on the UI thread.
 */
public class PPSJavaScriptInterface {
    private WebView _webView;
    private Activity _activity;
    /**
     * Action mode code that closeWebView passes to getCallback to choose which pending callback
     * hears about the cancel.
     */
    private int _mode;

    /**
     * The activity and web view are kept for the object's lifetime; resetAppKey never finishes the
     * activity, unlike the other bridge methods.
     */
    public PPSJavaScriptInterface(Activity activity, WebView webView, int mode) {
        _activity = activity;
        _webView = webView;
        _mode = mode;
    }

    /**
     * Called when the page closes itself: reports ERROR_CODE_USER_CANCELLED with "User cancelled"
     * to the mode's callback, if there is one, then finishes the activity in every case.
     */
    @JavascriptInterface
    public void closeWebView() {
        // JavascriptInterface methods run on a WebView background thread, so the work is posted to
        // the UI thread before it touches callbacks or the activity.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PPSCallback callback = PlayparkSDKInternal.INSTANCE.getCallback(_mode);
                if (callback != null) {
                    callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_USER_CANCELLED, "User cancelled"));
                }
                _activity.finish();
            }
        });
    }

    /**
     * Expects a JSON object with string fields userid and token, e.g.
     * {"userid":"42","token":"abc"} leads to onSuccess("42", "abc").
     */
    @JavascriptInterface
    public void loginCallback(final String result) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PPSRequestLoginObject obj = PlayparkSDKInternal.INSTANCE.getRequestLoginObject();
                PlayparkSDKInternal.RequestLoginCallback callback = null;
                if (obj != null) {
                    callback = obj.getRequestLoginCallback();
                }
                String userId = "";
                String userToken = "";
                try {
                    JsonParser parser = new JsonParser();
                    // A missing field makes get return null, so getAsString throws
                    // NullPointerException and the generic catch handles it; a top level that is
                    // not an object makes getAsJsonObject throw IllegalStateException, which lands
                    // in the same catch.
                    JsonElement element = parser.parse(result);
                    if (element != null) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        if (jsonObject != null) {
                            userId = jsonObject.get("userid").getAsString();
                            userToken = jsonObject.get("token").getAsString();

                            // The logged-in flag is set only after both fields have been read, so
                            // a failed read leaves the flag unchanged.
                            SharedPreferencesManager spm = new SharedPreferencesManager(_activity);
                            spm.setIsLoggedIn(true);
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(userId, userToken);
                    }
                    // Finishing only on success keeps the web page open after any failure.
                    _activity.finish();
                } catch (JsonParseException e) {
                    // Malformed JSON is reported with the parser's message under
                    // ERROR_CODE_EXCEPTION; the generic catch below uses the same code, so a
                    // receiver can tell the two apart only by the message.
                    Log.e(PPSConstants.LOG_TAG, "Json parsing error: ", e);
                    if (callback != null) {
                        callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage()));
                    }
                } catch (Exception e) {
                    Log.e(PPSConstants.LOG_TAG, "Exception error: ", e);
                    if (callback != null) {
                        callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Reads only the token field, as the transaction token for the wallet payment callback; error
     * handling matches loginCallback, and stored login state is not touched.
     */
    @JavascriptInterface
    public void paymentCallback(final String result) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PPSRequestWalletPaymentObject obj = PlayparkSDKInternal.INSTANCE.getRequestWalletPaymentObject();
                PlayparkSDKInternal.RequestWalletPaymentCallback callback = null;
                if (obj != null) {
                    callback = obj.getRequestWalletPaymentCallback();
                }
                String transactionToken = "";
                try {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(result);
                    if (element != null) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        if (jsonObject != null) {
                            transactionToken = jsonObject.get("token").getAsString();
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(transactionToken);
                    }
                    _activity.finish();
                } catch (JsonParseException e) {
                    Log.e(PPSConstants.LOG_TAG, "Json parsing error: ", e);
                    if (callback != null) {
                        callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage()));
                    }
                } catch (Exception e) {
                    Log.e(PPSConstants.LOG_TAG, "Exception error: ", e);
                    if (callback != null) {
                        callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Same flow as paymentCallback, but the result goes to the pending PPSRequestPaymentObject's
     * callback instead of the wallet payment one.
     */
    @JavascriptInterface
    public void requestPaymentCallback(final String result) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PPSRequestPaymentObject obj = PlayparkSDKInternal.INSTANCE.getRequestPaymentObject();
                PlayparkSDKInternal.RequestPaymentCallback callback = null;
                if (obj != null) {
                    callback = obj.getRequestPaymentCallback();
                }
                String transactionToken = "";
                try {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(result);
                    if (element != null) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        if (jsonObject != null) {
                            transactionToken = jsonObject.get("token").getAsString();
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(transactionToken);
                    }
                    _activity.finish();
                } catch (JsonParseException e) {
                    Log.e(PPSConstants.LOG_TAG, "Json parsing error: ", e);
                    if (callback != null) {
                        callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage()));
                    }
                } catch (Exception e) {
                    Log.e(PPSConstants.LOG_TAG, "Exception error: ", e);
                    if (callback != null) {
                        callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Expects {"callback":"name.path"}. A parse error is only logged: the key is still reset and
     * the login flag cleared, but the page is answered only when a callback name was read.
     */
    @JavascriptInterface
    public void resetAppKey(final String result) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String callback = null;
                try {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(result);
                    if (element != null) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        if (jsonObject != null) {
                            callback = jsonObject.get("callback").getAsString();
                        }
                    }
                } catch (JsonParseException e) {
                    Log.e(PPSConstants.LOG_TAG, "Json parsing error: ", e);
                } catch (Exception e) {
                    Log.e(PPSConstants.LOG_TAG, "Exception error: ", e);
                }

                SharedPreferencesManager spm = new SharedPreferencesManager(_activity);
                // The returned value is the key passed to the page's callback below.
                String appKey = spm.resetAppKey();
                spm.clearIsLoggedIn();
                // Below KitKat (API 19) both the key and the callback name are percent-encoded
                // before being embedded in the javascript: URL; from KitKat on they are embedded
                // unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    try {
                        appKey = URLEncoder.encode(appKey, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(PPSConstants.LOG_TAG, "Url encode error: ", e);
                    }
                }
                if (_webView != null && callback != null) {
                    // Wrapping the name in a JsonPrimitive gives a quoted, escaped JavaScript
                    // string literal, e.g. a.b becomes "a.b", so the name arrives as a string
                    // argument.
                    String callbackName = new JsonPrimitive(callback).toString();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        try {
                            callbackName = URLEncoder.encode(callbackName, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Log.e(PPSConstants.LOG_TAG, "Url encode error: ", e);
                        }
                    }
                    // The inline function splits the name on dots and walks down from window,
                    // keeping each parent in o, then calls the last function with o as this and
                    // the key as its argument; for "app.onKey" it calls window.app.onKey with this
                    // set to window.app.
                    _webView.loadUrl("javascript:(function(n,k){var o=window,f=window,p=n.split('.');"
                            + "for(var i=0;i<p.length;i++){o=f;f=f[p[i]];}f.call(o,k);})("
                            + callbackName + ",'" + appKey + "')");
                }
            }
        });
    }

    /**
     * Clears the stored app key and login flag before notifying the switch-account callback, then
     * finishes the activity; this method takes no payload and has no failure path.
     */
    @JavascriptInterface
    public void switchAccountCallback() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferencesManager spm = new SharedPreferencesManager(_activity);
                spm.clearAppKey();
                spm.clearIsLoggedIn();

                PPSRequestSwitchAccountObject obj = PlayparkSDKInternal.INSTANCE.getRequestSwitchAccountObject();
                PlayparkSDKInternal.RequestSwitchAccountCallback callback = null;
                if (obj != null) {
                    callback = obj.getRequestSwitchAccountCallback();
                }

                if (callback != null) {
                    callback.onSuccess();
                }
                _activity.finish();
            }
        });
    }
}
