/*
 * Asks a top-up service for a web page address and token, sending a partner code, the requested
 * display mode, device details and the stored app key as query parameters, then reports the result
 * through a GetWebTopUpDataCallback. The endpoint does not depend on sandbox mode and can be
 * overridden by a system property. The server's reply can choose a different display mode from the
 * one requested. Transport failures pass through unchanged, and unreadable replies become a
 * failure message built from the exception error code.
 */
package com.evvinex.playparksdk.internal.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.evvinex.playparksdk.internal.PPSCallback;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;
import com.evvinex.playparksdk.internal.utils.SharedPreferencesManager;
import com.evvinex.playparksdk.internal.utils.http.HttpRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("unused")
public class WebTopUpHttpRequest extends BaseHttpRequest {

    public static final int SUCCESS = 0;

    /**
     * Used only to open shared preferences so the app key can be read.
     */
    private Context _context;

    public WebTopUpHttpRequest(Context context) {
        _context = context;
    }

    public void getWebTopUpData(String partnerCode,
                                PPSConstants.WebTopUpMode mode,
                                final GetWebTopUpDataCallback callback) {

        // The same endpoint is used for sandbox and production
        String url = System.getProperty("playpark.webTopUpUrl", "https://sdk.topupzone.example/play/mobile/");

        // Only WEB_BROWSER sends YES; any other mode, including null, sends NO.
        String webTopUpMode = "NO";
        if (mode == PPSConstants.WebTopUpMode.WEB_BROWSER) {
            webTopUpMode = "YES";
        }

        String deviceOSVersion = PlayparkSDKInternal.INSTANCE.getDeviceOSVersion();
        String deviceName = PlayparkSDKInternal.INSTANCE.getDeviceName();
        String deviceId = PlayparkSDKInternal.INSTANCE.getDeviceId();
        // A new preferences manager is created on every call just to read the saved app key.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(_context);
        String appKey = sharedPreferencesManager.getAppKey();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("command", "REQUESTWEBTOPUP"));
        params.add(new BasicNameValuePair("action_type", "Mobile"));
        params.add(new BasicNameValuePair("partner_code", partnerCode));
        params.add(new BasicNameValuePair("web_topup_mode", webTopUpMode));
        params.add(new BasicNameValuePair("device_platform", "Android"));
        params.add(new BasicNameValuePair("device_platform_version", deviceOSVersion));
        params.add(new BasicNameValuePair("device_name", deviceName));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("app_key", appKey));

        // Unlike the payment requests, parameters go in the query string in form encoding, so
        // partner_code "AB C" becomes partner_code=AB+C, and an empty list is passed for the body
        // parameters.
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        url = url + "?" + paramString;

        // Certificate validation stays on here whether or not sandbox mode is active.
        boolean validateServerCert = true;
        this._httpRequest = new HttpRequest(validateServerCert);
        this._httpRequest.setTimeout(PPSConstants.REQUEST_TIME_OUT);
        this._httpRequest.sendRequest(url, new ArrayList<NameValuePair>(), new HttpRequest.HttpRequestCallback() {
            @Override
            public void onFailure(String error) {

                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JsonObject data) {

                // A null reply reaches neither callback method.
                if (data != null) {

                    try {
                        // Each key must be present with the expected type, or the chained getter
                        // throws into the catch below.
                        int errorCode = data.get("error_code").getAsInt();
                        String errorDescription = data.get("error_description").getAsString();
                        String token = data.get("token").getAsString();
                        // This local url shadows the request URL and holds the page address
                        // returned by the server, decoded as UTF-8.
                        String url = data.get("url").getAsString();
                        url = URLDecoder.decode(url, "UTF-8");
                        // Only the exact string YES gives WEB_BROWSER; any other value gives
                        // WEB_VIEW, and a missing key throws.
                        String resultWebTopUpMode = data.get("web_topup_mode").getAsString();
                        PPSConstants.WebTopUpMode resultWebTopUpModeEnum = PPSConstants.WebTopUpMode.WEB_VIEW;
                        if (resultWebTopUpMode.equals("YES")) {
                            resultWebTopUpModeEnum = PPSConstants.WebTopUpMode.WEB_BROWSER;
                        }

                        if (callback != null) {
                            // onSuccess is called for any error code the reply carries, so callers
                            // compare it with SUCCESS.
                            callback.onSuccess(errorCode, errorDescription, token, url, resultWebTopUpModeEnum);
                        }
                    } catch (Exception e) {

                        Log.e(PPSConstants.LOG_TAG, "Exception error: ", e);

                        if (callback != null) {

                            // The failure message combines the exception error code with the
                            // caught exception's message.
                            String errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
                            callback.onFailure(errorMessage);
                        }
                    }
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public abstract static class GetWebTopUpDataCallback extends PPSCallback {

        public abstract void onSuccess(int errorCode, String message, String token, String url, PPSConstants.WebTopUpMode mode);

    }
}
