/*
 * Shared SDK settings: test and live base URLs, a request timeout, the log tag, the JavaScript
 * bridge name, action mode codes, negative failure codes, and three enums. Each enum's fromInt
 * looks up a constant by ordinal and returns a default constant for indexes at or past the end.
 */
package com.evvinex.playparksdk.internal;

/**
 * PlayPark SDK Constants
 */
public class PPSConstants
{
    // SDK Mode
    public static final String TEST_PAYMENT_URL = "http://203.0.113.10/ewallet_agent_mobile/api/";
    public static final String LIVE_PAYMENT_URL = "https://sdk.payment-service.example/Refill/Agent/api/";

    public static final String TEST_LOGIN_URL = "https://sdk.login-service.example/play/mobile/";
    /**
     * Same value as TEST_LOGIN_URL, so both modes share one login base URL.
     */
    public static final String LIVE_LOGIN_URL = "https://sdk.login-service.example/play/mobile/";

    // Request timeout in milliseconds
    public static final int REQUEST_TIME_OUT = 30000;

    // Log Tag
    public static final String LOG_TAG = "PlayparkSDK";

    // JavaScript Interface Name
    public static final String JS_INTERFACE_NAME = "externalcall";

    // Action Modes
    public static final int ACTION_MODE_LOGIN = 101;
    /**
     * Account actions use codes in the 100s and payment actions use codes in the 200s;
     * PPSJavaScriptInterface passes its mode to getCallback to find the pending callback.
     */
    public static final int ACTION_MODE_AUTO_LOGIN = 102;
    public static final int ACTION_MODE_SWITCH_ACCOUNT = 103;
    public static final int ACTION_MODE_BIND_ACCOUNT = 104;
    public static final int ACTION_MODE_WEB_TOP_UP = 201;
    public static final int ACTION_MODE_WALLET_PAYMENT = 202;
    public static final int ACTION_MODE_PAYMENT = 203;

    // Enum
    public enum WebTopUpMode {
        WEB_BROWSER,
        WEB_VIEW;

        /**
         * Cached copy of values(), filled on the first fromInt call so later lookups skip the
         * array copy that values() makes on every call.
         */
        private static WebTopUpMode[] values = null;

        /**
         * Maps an ordinal to its constant, e.g. 1 gives WEB_VIEW, while 2 or higher gives
         * WEB_BROWSER.
         */
        public static WebTopUpMode fromInt(int i) {
            if (values == null) {
                values = WebTopUpMode.values();
            }
            if (i < values.length) {
                return values[i];
            } else {
                return WEB_BROWSER;
            }
        }
    }

    public enum DomainType {
        NONE,
        PLAY_ID,
        FACEBOOK,
        LINE,
        GOOGLE_PLUS,
        GUEST;

        private static DomainType[] values = null;

        /**
         * Same ordinal lookup: 3 gives LINE, and 6 or higher gives NONE.
         */
        public static DomainType fromInt(int i) {
            if (values == null) {
                values = DomainType.values();
            }
            if (i < values.length) {
                return values[i];
            } else {
                return NONE;
            }
        }
    }

    public enum LoginStatus {
        UNINITIALIZED,
        LOGGED_IN,
        LOGGED_OUT;

        private static LoginStatus[] values = null;

        /**
         * 1 gives LOGGED_IN; 3 or higher falls back to UNINITIALIZED, the same constant that 0
         * gives.
         */
        public static LoginStatus fromInt(int i) {
            if (values == null) {
                values = LoginStatus.values();
            }
            if (i < values.length) {
                return values[i];
            } else {
                return UNINITIALIZED;
            }
        }
    }

    // Failure Error Codes from SDK exception
    public static final int ERROR_CODE_EXCEPTION = -300;

    // Failure Error Codes from initializing SDK functions
    public static final int ERROR_CODE_UNINITIALIZED_SDK_LOGIN = -101;
    /**
     * Failure codes are grouped by source: -100s for calls made before initialization, -300s for
     * exceptions and the user flow, and -500s for HTTP problems.
     */
    public static final int ERROR_CODE_UNINITIALIZED_SDK_WALLET_PAYMENT = -102;
    public static final int ERROR_CODE_UNINITIALIZED_SDK_PAYMENT = -103;

    // Failure Error Codes from SDK flow
    public static final int ERROR_CODE_USER_CANCELLED = -301;

    // Failure Error Codes from HTTP Requests
    public static final int ERROR_CODE_NO_INTERNET_CONNECTION = -500;
    public static final int ERROR_CODE_HTTP_TIME_OUT = -501;
    public static final int ERROR_CODE_HTTP_ABORT = -502;
}
