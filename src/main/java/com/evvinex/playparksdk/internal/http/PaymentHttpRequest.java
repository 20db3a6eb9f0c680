/*
 * Requests payment data for a merchant transaction by posting a command, merchant fields and
 * device details, then hands the parsed response to a GetPaymentDataCallback. The endpoint and the
 * certificate flag both depend on the SDK's sandbox setting. Each call replaces the inherited
 * _httpRequest with a new request object. Transport errors pass through unchanged; a response that
 * cannot be read becomes a failure message built from the exception error code.
 */
package com.evvinex.playparksdk.internal.http;

import android.util.Log;

import com.google.gson.JsonObject;
import com.evvinex.playparksdk.internal.PPSCallback;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;
import com.evvinex.playparksdk.internal.utils.http.HttpRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("unused")
public class PaymentHttpRequest extends BaseHttpRequest {

    public static final int SUCCESS = 0;

    public void getPaymentData(String merchantCode,
                               String merchantKey,
                               String merchantTransactionId,
                               String merchantCustomerId,
                               final GetPaymentDataCallback callback) {

        String url = "https://sdk.refillportal.example/Refill/Agent/api/";
        // In sandbox mode the endpoint comes from a system property, falling back to the test
        // payment URL constant when that property is unset.
        if (PlayparkSDKInternal.INSTANCE.isSandbox()) {
            url = System.getProperty("playpark.sandboxPaymentUrl", PPSConstants.TEST_PAYMENT_URL);
        }

        String deviceOSVersion = PlayparkSDKInternal.INSTANCE.getDeviceOSVersion();
        String deviceName = PlayparkSDKInternal.INSTANCE.getDeviceName();
        String deviceId = PlayparkSDKInternal.INSTANCE.getDeviceId();

        List<NameValuePair> params = new ArrayList<>();
        // Parameters are sent in this order, and null merchant values are added as given.
        params.add(new BasicNameValuePair("command", "CMD-3001"));
        params.add(new BasicNameValuePair("merchant_code", merchantCode));
        params.add(new BasicNameValuePair("merchant_key", merchantKey));
        params.add(new BasicNameValuePair("merchant_transaction_id", merchantTransactionId));
        params.add(new BasicNameValuePair("merchant_customer_id", merchantCustomerId));
        params.add(new BasicNameValuePair("device_platform", "Android"));
        params.add(new BasicNameValuePair("device_platform_version", deviceOSVersion));
        params.add(new BasicNameValuePair("device_name", deviceName));
        params.add(new BasicNameValuePair("device_id", deviceId));

        // The certificate validation flag is true in production and false in sandbox.
        boolean validateServerCert = true;
        if (PlayparkSDKInternal.INSTANCE.isSandbox()) {
            validateServerCert = false;
        }
        this._httpRequest = new HttpRequest(validateServerCert);
        this._httpRequest.setTimeout(PPSConstants.REQUEST_TIME_OUT);
        this._httpRequest.sendRequest(url, params, new HttpRequest.HttpRequestCallback() {
            @Override
            public void onFailure(String error) {

                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JsonObject data) {

                // A null response body calls neither callback method.
                if (data != null) {

                    try {
                        // All four fields must be present with the expected types; Gson's get
                        // returns null for a missing key, so the chained call throws and control
                        // lands in the catch below.
                        int errorCode = data.get("error_code").getAsInt();
                        String errorDescription = data.get("error_description").getAsString();
                        String token = data.get("token").getAsString();
                        String pgwUrl = data.get("pgw_url").getAsString();
                        // The gateway URL arrives percent-encoded and is decoded as UTF-8, so for
                        // example %3A%2F%2F becomes ://.
                        pgwUrl = URLDecoder.decode(pgwUrl, "UTF-8");

                        // onSuccess fires for any parsed error code, including non-zero ones;
                        // callers compare it with SUCCESS.
                        if (callback != null) {
                            callback.onSuccess(errorCode, errorDescription, token, pgwUrl);
                        }
                    } catch (Exception e) {

                        Log.e(PPSConstants.LOG_TAG, "Exception error: ", e);

                        if (callback != null) {

                            String errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
                            callback.onFailure(errorMessage);
                        }
                    }
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public abstract static class GetPaymentDataCallback extends PPSCallback {

        public abstract void onSuccess(int errorCode, String message, String token, String pgwUrl);

    }

}
