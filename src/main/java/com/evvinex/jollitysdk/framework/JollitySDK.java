/*
 * Exposes a static entry point for login, account switching and binding, web top-up, payment and
 * wallet payment, with every call delegated to the shared PlayparkSDKInternal.INSTANCE. Callers
 * first run one of the init methods, which the request methods test through isInitLogin,
 * isInitPayment or isInitWalletPayment. Each request method checks network connectivity, then the
 * matching init flag, then hands its parameters and callback to the shared instance before
 * starting PPSWebViewActivity with a "mode" extra. If a check fails, no screen opens and the
 * callback, if one is given, gets a failure built from an error code and a localized string.
 */
package com.evvinex.jollitysdk.framework;

import android.content.Context;
import android.content.Intent;

import com.evvinex.jollitysdk.PPSWebViewActivity;
import com.evvinex.playparksdk.R;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;
import com.evvinex.playparksdk.internal.utils.NetworkManager;

public class JollitySDK {

    /**
     * Only forwards the flag to the shared instance; it has no effect on requests already started.
     */
    public static void useSandbox(boolean trueSandboxFalseReal) {
        PlayparkSDKInternal.INSTANCE.useSandbox(trueSandboxFalseReal);
    }

    public static boolean isSandbox() {
        return PlayparkSDKInternal.INSTANCE.isSandbox();
    }

    /**
     * Reads the current status from the shared instance, so the value can change after any request
     * started here completes.
     */
    public static PPSConstants.LoginStatus getLoginStatus() {
        return PlayparkSDKInternal.INSTANCE.getLoginStatus();
    }

    /**
     * Sets up login for the shared instance; requestLogin, requestAutoLogin, requestSwitchAccount,
     * requestBindAccount and requestWebTopUp all fail with the uninitialized-login error until
     * isInitLogin reports true.
     */
    public static void initLogin(Context context, String key) {
        PlayparkSDKInternal.INSTANCE.initLogin(context, key);
    }

    /**
     * requestPayment is gated on this initialization only, separate from login and wallet setup.
     */
    public static void initPayment(Context context, String paymentKey, String encryptionKey) {
        PlayparkSDKInternal.INSTANCE.initPayment(context, paymentKey, encryptionKey);
    }

    public static void initWalletPayment(Context context, String key, String encryptionKey) {
        PlayparkSDKInternal.INSTANCE.initWalletPayment(context, key, encryptionKey);
    }

    /**
     * Passes the payment key pair and the wallet key pair in a single call to the shared instance,
     * in that order.
     */
    public static void initPaymentAndWalletPayment(
            Context context,
            String paymentKey,
            String paymentEncryptionKey,
            String walletPaymentKey,
            String walletPaymentEncryptionKey
    ) {
        PlayparkSDKInternal.INSTANCE.initPaymentAndWalletPayment(
                context,
                paymentKey,
                paymentEncryptionKey,
                walletPaymentKey,
                walletPaymentEncryptionKey
        );
    }

    public static boolean isInitLogin() {
        return PlayparkSDKInternal.INSTANCE.isInitLogin();
    }

    public static boolean isInitPayment() {
        return PlayparkSDKInternal.INSTANCE.isInitPayment();
    }

    public static boolean isInitWalletPayment() {
        return PlayparkSDKInternal.INSTANCE.isInitWalletPayment();
    }

    public static boolean isLoggedIn() {
        return PlayparkSDKInternal.INSTANCE.isLoggedIn();
    }

    /**
     * Uses DomainType.NONE as the domain, the same default the two-argument requestLogin uses.
     */
    public static void requestSwitchAccount(Context context, PlayparkSDKInternal.RequestSwitchAccountCallback callback) {
        requestSwitchAccount(context, PPSConstants.DomainType.NONE, callback);
    }

    public static void requestSwitchAccount(Context context, PPSConstants.DomainType domainType, PlayparkSDKInternal.RequestSwitchAccountCallback callback) {
        // A new NetworkManager is built on every call, so connectivity is checked at the moment of
        // the request and never cached.
        NetworkManager networkManager = new NetworkManager(context);
        if (networkManager.isNetworkConnected()) {
            // The connectivity check comes first, so with no network the caller gets the
            // no-internet error even when login was never initialized.
            if (PlayparkSDKInternal.INSTANCE.isInitLogin()) {
                // The callback and domain type go to the shared instance before the activity
                // starts, so they are registered by the time the screen opens.
                PlayparkSDKInternal.INSTANCE.requestSwitchAccount(domainType, callback);
                Intent intent = new Intent(context, PPSWebViewActivity.class);
                // The "mode" extra picks which flow PPSWebViewActivity runs; each request method
                // sets a different ACTION_MODE constant. No new-task flag is added, so the context
                // must be able to start activities on its own, as an Activity can.
                intent.putExtra("mode", PPSConstants.ACTION_MODE_SWITCH_ACCOUNT);
                context.startActivity(intent);
            } else {
                // With a null callback the failure is dropped without any signal, and nothing is
                // launched.
                if (callback != null) {
                    callback.onFailure(
                            PlayparkSDKInternal.INSTANCE.getFailureMessage(
                                    PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_LOGIN,
                                    context.getString(R.string.pps_uninitialized_sdk_login)
                            )
                    );
                }
            }
        } else {
            // The message text comes from the app's string resources through the given context, so
            // it follows the device locale.
            if (callback != null) {
                callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(
                        PPSConstants.ERROR_CODE_NO_INTERNET_CONNECTION,
                        context.getString(R.string.pps_no_internet_connection)
                ));
            }
        }
    }

    /**
     * Differs from requestLogin only in the mode extra: it registers the callback through the
     * one-argument requestLogin, with no domain type, but opens the screen in bind-account mode.
     */
    public static void requestBindAccount(Context context, PlayparkSDKInternal.RequestLoginCallback callback) {
        NetworkManager networkManager = new NetworkManager(context);
        if (networkManager.isNetworkConnected()) {
            if (PlayparkSDKInternal.INSTANCE.isInitLogin()) {
                PlayparkSDKInternal.INSTANCE.requestLogin(callback);
                Intent intent = new Intent(context, PPSWebViewActivity.class);
                intent.putExtra("mode", PPSConstants.ACTION_MODE_BIND_ACCOUNT);
                context.startActivity(intent);
            } else {
                if (callback != null) {
                    callback.onFailure(
                            PlayparkSDKInternal.INSTANCE.getFailureMessage(
                                    PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_LOGIN,
                                    context.getString(R.string.pps_uninitialized_sdk_login)
                            )
                    );
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(
                        PPSConstants.ERROR_CODE_NO_INTERNET_CONNECTION,
                        context.getString(R.string.pps_no_internet_connection)
                ));
            }
        }
    }

    /**
     * Convenience overload that passes DomainType.NONE.
     */
    public static void requestLogin(Context context, PlayparkSDKInternal.RequestLoginCallback callback) {
        requestLogin(context, PPSConstants.DomainType.NONE, callback);
    }

    /**
     * Same flow as requestSwitchAccount, but it registers a login callback and opens the screen in
     * login mode.
     */
    public static void requestLogin(Context context, PPSConstants.DomainType domainType, PlayparkSDKInternal.RequestLoginCallback callback) {
        NetworkManager networkManager = new NetworkManager(context);
        if (networkManager.isNetworkConnected()) {
            if (PlayparkSDKInternal.INSTANCE.isInitLogin()) {
                PlayparkSDKInternal.INSTANCE.requestLogin(domainType, callback);
                Intent intent = new Intent(context, PPSWebViewActivity.class);
                intent.putExtra("mode", PPSConstants.ACTION_MODE_LOGIN);
                context.startActivity(intent);
            } else {
                if (callback != null) {
                    callback.onFailure(
                            PlayparkSDKInternal.INSTANCE.getFailureMessage(
                                    PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_LOGIN,
                                    context.getString(R.string.pps_uninitialized_sdk_login)
                            )
                    );
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(
                        PPSConstants.ERROR_CODE_NO_INTERNET_CONNECTION,
                        context.getString(R.string.pps_no_internet_connection)
                ));
            }
        }
    }

    /**
     * Gated on login initialization like requestLogin; it registers through requestAutoLogin and
     * opens the screen in auto-login mode, with no domain type.
     */
    public static void requestAutoLogin(Context context, PlayparkSDKInternal.RequestLoginCallback callback) {
        NetworkManager networkManager = new NetworkManager(context);
        if (networkManager.isNetworkConnected()) {
            if (PlayparkSDKInternal.INSTANCE.isInitLogin()) {
                PlayparkSDKInternal.INSTANCE.requestAutoLogin(callback);
                Intent intent = new Intent(context, PPSWebViewActivity.class);
                intent.putExtra("mode", PPSConstants.ACTION_MODE_AUTO_LOGIN);
                context.startActivity(intent);
            } else {
                if (callback != null) {
                    callback.onFailure(
                            PlayparkSDKInternal.INSTANCE.getFailureMessage(
                                    PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_LOGIN,
                                    context.getString(R.string.pps_uninitialized_sdk_login)
                            )
                    );
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(
                        PPSConstants.ERROR_CODE_NO_INTERNET_CONNECTION,
                        context.getString(R.string.pps_no_internet_connection)
                ));
            }
        }
    }

    /**
     * Requires login initialization, not payment initialization, so a top-up works after initLogin
     * alone.
     */
    public static void requestWebTopUp(Context context, PPSConstants.WebTopUpMode mode, PlayparkSDKInternal.RequestWebTopUpCallback callback) {
        NetworkManager networkManager = new NetworkManager(context);
        if (networkManager.isNetworkConnected()) {
            if (PlayparkSDKInternal.INSTANCE.isInitLogin()) {
                // The top-up mode is stored on the shared instance; the intent carries only
                // ACTION_MODE_WEB_TOP_UP, not the chosen WebTopUpMode.
                PlayparkSDKInternal.INSTANCE.requestWebTopUp(mode, callback);
                Intent intent = new Intent(context, PPSWebViewActivity.class);
                intent.putExtra("mode", PPSConstants.ACTION_MODE_WEB_TOP_UP);
                context.startActivity(intent);
            } else {
                if (callback != null) {
                    callback.onFailure(
                            PlayparkSDKInternal.INSTANCE.getFailureMessage(
                                    PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_LOGIN,
                                    context.getString(R.string.pps_uninitialized_sdk_login)
                            )
                    );
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(
                        PPSConstants.ERROR_CODE_NO_INTERNET_CONNECTION,
                        context.getString(R.string.pps_no_internet_connection)
                ));
            }
        }
    }

    /**
     * Item id and amount are passed through as strings with no checks here; any validation is left
     * to the shared instance and the screen it opens.
     */
    public static void requestPayment(
            Context context,
            String itemId,
            String amount,
            PlayparkSDKInternal.RequestPaymentCallback callback
    ) {
        NetworkManager networkManager = new NetworkManager(context);
        if (networkManager.isNetworkConnected()) {
            // Checks the payment flag, so a caller that only ran initLogin gets
            // ERROR_CODE_UNINITIALIZED_SDK_PAYMENT even with a working network.
            if (PlayparkSDKInternal.INSTANCE.isInitPayment()) {
                // Registers the item, amount and callback before the payment screen opens,
                // following the same order as the login flows.
                PlayparkSDKInternal.INSTANCE.requestPayment(itemId, amount, callback);
                Intent intent = new Intent(context, PPSWebViewActivity.class);
                intent.putExtra("mode", PPSConstants.ACTION_MODE_PAYMENT);
                context.startActivity(intent);
            } else {
                if (callback != null) {
                    callback.onFailure(
                            PlayparkSDKInternal.INSTANCE.getFailureMessage(
                                    PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_PAYMENT,
                                    context.getString(R.string.pps_uninitialized_sdk_payment)
                            )
                    );
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(
                        PPSConstants.ERROR_CODE_NO_INTERNET_CONNECTION,
                        context.getString(R.string.pps_no_internet_connection)
                ));
            }
        }
    }

    /**
     * All five item fields are strings passed unchanged to the shared instance; the intent carries
     * only the wallet-payment mode.
     */
    public static void requestWalletPayment(
            Context context,
            String virtualItemId,
            String realCurrency,
            String realItemAmount,
            String virtualItemName,
            String virtualItemImgUrl,
            PlayparkSDKInternal.RequestWalletPaymentCallback callback
    ) {
        NetworkManager networkManager = new NetworkManager(context);
        if (networkManager.isNetworkConnected()) {
            // Gated on wallet-payment initialization, which initWalletPayment or
            // initPaymentAndWalletPayment is expected to set; initPayment alone does not pass this
            // check here.
            if (PlayparkSDKInternal.INSTANCE.isInitWalletPayment()) {
                PlayparkSDKInternal.INSTANCE.requestWalletPayment(
                        virtualItemId,
                        realCurrency,
                        realItemAmount,
                        virtualItemName,
                        virtualItemImgUrl,
                        callback
                );
                Intent intent = new Intent(context, PPSWebViewActivity.class);
                intent.putExtra("mode", PPSConstants.ACTION_MODE_WALLET_PAYMENT);
                context.startActivity(intent);
            } else {
                // Uses the wallet-specific error code and string, so callers can tell this failure
                // apart from an uninitialized regular payment.
                if (callback != null) {
                    callback.onFailure(
                            PlayparkSDKInternal.INSTANCE.getFailureMessage(
                                    PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_WALLET_PAYMENT,
                                    context.getString(R.string.pps_uninitialized_sdk_wallet_payment)
                            )
                    );
                }
            }
        } else {
            // The no-internet failure is the same code and string used by every request method in
            // this class.
            if (callback != null) {
                callback.onFailure(PlayparkSDKInternal.INSTANCE.getFailureMessage(
                        PPSConstants.ERROR_CODE_NO_INTERNET_CONNECTION,
                        context.getString(R.string.pps_no_internet_connection)
                ));
            }
        }
    }
}
