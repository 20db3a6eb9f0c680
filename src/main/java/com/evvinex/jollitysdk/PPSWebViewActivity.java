/*
 * Chooses a flow from the mode extra. Account modes load their URL from the SDK singleton at once.
 * Payment, wallet and top-up modes first send an API request, and its callback loads the URL it
 * returns. Any failure goes through fail, which reports to the callback the SDK keeps for the
 * current mode and then closes the activity. The web view, the mode and the singleton are the
 * state these methods share.
 */
package com.evvinex.jollitysdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.evvinex.playparksdk.internal.PPSCallback;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PPSJavaScriptInterface;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;
import com.evvinex.playparksdk.internal.component.PPCustomWebView;
import com.evvinex.playparksdk.internal.http.PaymentHttpRequest;
import com.evvinex.playparksdk.internal.http.WalletPaymentHttpRequest;
import com.evvinex.playparksdk.internal.http.WebTopUpHttpRequest;
import com.evvinex.playparksdk.internal.payment.PPSRequestPaymentObject;
import com.evvinex.playparksdk.internal.payment.PPSRequestWalletPaymentObject;
import com.evvinex.playparksdk.internal.payment.PSSRequestWebTopUpObject;

/**
 * Shows the SDK's pages for the request named by the "mode" extra. Account modes load their page
 * at once; payment and top-up modes first ask their API for the page's URL. The page reports back
 * through PPSJavaScriptInterface, registered as PPSConstants.JS_INTERFACE_NAME.
 */
public class PPSWebViewActivity extends Activity {
    /**
     * The request objects read from here must be set before this activity starts, because the
     * request methods use them as soon as onCreate dispatches. The singleton also supplies the
     * URLs, the merchant and partner codes, and the per-mode callbacks.
     */
    private final PlayparkSDKInternal _sdk = PlayparkSDKInternal.INSTANCE;
    private PPCustomWebView _webView;
    /**
     * The mode is read once in onCreate. It is passed to the JavaScript interface and is used
     * again in fail to pick which callback to tell.
     */
    private int _mode;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as login mode, and any value the switch does not list also ends
        // in the default branch, which loads the login URL.
        _mode = getIntent().getIntExtra("mode", PPSConstants.ACTION_MODE_LOGIN);

        _webView = new PPCustomWebView(this);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setWebViewClient(new WebViewClient());
        // The interface is registered before any loadUrl, so even the first page that loads can
        // call it.
        _webView.addJavascriptInterface(new PPSJavaScriptInterface(this, _webView, _mode), PPSConstants.JS_INTERFACE_NAME);
        setContentView(_webView);

        switch (_mode) {
            case PPSConstants.ACTION_MODE_AUTO_LOGIN:
                _webView.loadUrl(_sdk.getAutoLoginUrl());
                break;
            case PPSConstants.ACTION_MODE_SWITCH_ACCOUNT:
                _webView.loadUrl(_sdk.getSwitchAccountUrl());
                break;
            case PPSConstants.ACTION_MODE_BIND_ACCOUNT:
                _webView.loadUrl(_sdk.getBindAccountUrl());
                break;
            // These three modes load nothing yet. The view stays blank until the API answers, and
            // then it either loads a URL or the activity closes.
            case PPSConstants.ACTION_MODE_WEB_TOP_UP:
                requestWebTopUp();
                break;
            case PPSConstants.ACTION_MODE_WALLET_PAYMENT:
                requestWalletPayment();
                break;
            case PPSConstants.ACTION_MODE_PAYMENT:
                requestPayment();
                break;
            default:
                _webView.loadUrl(_sdk.getLoginUrl());
                break;
        }
    }

    /**
     * Sends the merchant code and key with the request's transaction and customer ids. Only the
     * error code, the message and pgwUrl from the answer are used; the token is ignored here.
     */
    private void requestPayment() {
        PPSRequestPaymentObject request = _sdk.getRequestPaymentObject();
        new PaymentHttpRequest().getPaymentData(
                _sdk.getPaymentMerchantCode(),
                _sdk.getPaymentMerchantKey(),
                request.getTransactionId(),
                request.getCustomerId(),
                new PaymentHttpRequest.GetPaymentDataCallback() {
                    @Override
                    public void onSuccess(int errorCode, String message, String token, String pgwUrl) {
                        loadGateway(errorCode, message, pgwUrl);
                    }

                    @Override
                    public void onFailure(String jsonErrorMessage) {
                        fail(jsonErrorMessage);
                    }
                });
    }

    /**
     * Follows the same path as requestPayment but adds the item name, amount and currency. Its
     * answer also ends in loadGateway.
     */
    private void requestWalletPayment() {
        PPSRequestWalletPaymentObject request = _sdk.getRequestWalletPaymentObject();
        new WalletPaymentHttpRequest().getWalletPaymentData(
                _sdk.getWalletPaymentMerchantCode(),
                _sdk.getWalletPaymentMerchantKey(),
                request.getTransactionId(),
                request.getCustomerId(),
                request.getItemName(),
                request.getItemAmount(),
                request.getItemCurrency(),
                new WalletPaymentHttpRequest.GetWalletPaymentDataCallback() {
                    @Override
                    public void onSuccess(int errorCode, String message, String token, String pgwUrl) {
                        loadGateway(errorCode, message, pgwUrl);
                    }

                    @Override
                    public void onFailure(String jsonErrorMessage) {
                        fail(jsonErrorMessage);
                    }
                });
    }

    private void requestWebTopUp() {
        // Declared final because the anonymous callback below reads it to reach the caller's
        // top-up callback.
        final PSSRequestWebTopUpObject request = _sdk.getRequestWebTopUpObject();
        new WebTopUpHttpRequest(this).getWebTopUpData(
                _sdk.getPartnerCode(),
                request.getWebTopUpMode(),
                new WebTopUpHttpRequest.GetWebTopUpDataCallback() {
                    @Override
                    public void onSuccess(int errorCode, String message, String token, String url, PPSConstants.WebTopUpMode mode) {
                        // A non-success code closes the activity through fail. The failure message
                        // is built by the SDK from the code and the server's message.
                        if (errorCode != WebTopUpHttpRequest.SUCCESS) {
                            fail(_sdk.getFailureMessage(errorCode, message));
                            return;
                        }
                        // WEB_BROWSER hands the URL to an outside viewer and closes this activity.
                        // Any other mode loads the URL in this view and keeps the activity open.
                        if (mode == PPSConstants.WebTopUpMode.WEB_BROWSER) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            finish();
                        } else {
                            _webView.loadUrl(url);
                        }
                        // The caller's callback is optional and runs after either branch. It
                        // therefore means the top-up URL was opened, not that a top-up was
                        // completed.
                        if (request.getRequestWebTopUpCallback() != null) {
                            request.getRequestWebTopUpCallback().onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String jsonErrorMessage) {
                        fail(jsonErrorMessage);
                    }
                });
    }

    /**
     * The gateway page reports the payment's result through the JavaScript interface.
     */
    private void loadGateway(int errorCode, String message, String pgwUrl) {
        // The payment and wallet flows both compare the code against PaymentHttpRequest.SUCCESS.
        // For example, a wrong merchant key gives an error code, so nothing loads and fail closes
        // the activity.
        if (errorCode == PaymentHttpRequest.SUCCESS) {
            _webView.loadUrl(pgwUrl);
        } else {
            fail(_sdk.getFailureMessage(errorCode, message));
        }
    }

    /**
     * Looks up the callback registered for the current mode. If there is none, no one is told of
     * the failure.
     */
    private void fail(String jsonErrorMessage) {
        PPSCallback callback = _sdk.getCallback(_mode);
        if (callback != null) {
            callback.onFailure(jsonErrorMessage);
        }
        // The activity closes whether or not a callback was found, so a failed request never
        // leaves a blank web view on screen.
        finish();
    }
}
