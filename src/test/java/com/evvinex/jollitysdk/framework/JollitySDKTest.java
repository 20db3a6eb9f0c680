/*
 * Robolectric tests that drive JollitySDK against the process-wide PlayparkSDKInternal singleton,
 * with a UnityPlayerActivity as the calling game. Each test resets the singleton and then calls a
 * JollitySDK request. For the web flows, the test opens PPSWebViewActivity from the intent the
 * request started, checking its mode. It then calls the JavaScript interface methods the page
 * would call and idles the main looper. Last, it checks what reached the LoginResult callback and
 * the login status.
 */
package com.evvinex.jollitysdk.framework;

import static com.evvinex.jollitysdk.framework.SdkTestSupport.idle;
import static com.evvinex.jollitysdk.framework.SdkTestSupport.loadedUrl;
import static com.evvinex.jollitysdk.framework.SdkTestSupport.openWebView;
import static com.evvinex.jollitysdk.framework.SdkTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvinex.jollitysdk.PPSWebViewActivity;
import com.evvinex.playparksdk.R;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PPSConstants.LoginStatus;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;
import com.evvinex.playparksdk.internal.utils.NetworkManager;
import com.evvinex.playparksdk.internal.utils.SharedPreferencesManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class JollitySDKTest {
    /**
     * One instance is shared by every test in the process, which is why setUp clears it before
     * each one.
     */
    private static final PlayparkSDKInternal SDK = PlayparkSDKInternal.INSTANCE;
    private UnityPlayerActivity game;
    private SdkTestSupport.LoginResult login;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so no init, login or key state left by an earlier test changes this
        // one.
        SdkTestSupport.resetSdk();
        // The stub activity's onCreate makes itself UnityPlayer.currentActivity, so setup() must
        // run before any request.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        login = new SdkTestSupport.LoginResult();
    }

    @Test
    public void initAndStatus() {
        assertEquals(LoginStatus.UNINITIALIZED, JollitySDK.getLoginStatus());
        JollitySDK.requestLogin(game, login);
        // Both sides are built by getFailureMessage, so this checks the code (-101) and the text,
        // not the message format.
        assertEquals(SDK.getFailureMessage(-101, game.getString(R.string.pps_uninitialized_sdk_login)), login.failure);
        // A request that fails its checks starts no activity, so the started-activity queue stays
        // empty.
        assertNull(shadowOf(game).getNextStartedActivity());

        JollitySDK.useSandbox(true);
        assertTrue(JollitySDK.isSandbox());
        // Initializing login moves the status from UNINITIALIZED to LOGGED_OUT, not to LOGGED_IN.
        JollitySDK.initLogin(game, "P100");
        assertTrue(JollitySDK.isInitLogin());
        assertEquals(LoginStatus.LOGGED_OUT, JollitySDK.getLoginStatus());
        assertFalse(JollitySDK.isLoggedIn());

        JollitySDK.initPayment(game, "M1", "K1");
        assertTrue(JollitySDK.isInitPayment());
        // initPayment alone leaves wallet payment uninitialized; only the combined call below sets
        // the wallet merchant code.
        assertFalse(JollitySDK.isInitWalletPayment());
        JollitySDK.initPaymentAndWalletPayment(game, "M1", "K1", "W1", "WK1");
        assertEquals("W1", SDK.getWalletPaymentMerchantCode());
        assertTrue(JollitySDK.isInitWalletPayment());
    }

    @Test
    public void offlineRequestsFailWithoutOpeningAPage() {
        JollitySDK.initLogin(game, "P100");
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request must fail with -500 before any web page is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        JollitySDK.requestLogin(game, login);
        assertEquals(SDK.getFailureMessage(-500, game.getString(R.string.pps_no_internet_connection)), login.failure);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void wifiIsSeenOnADeviceWithoutAMobileRadio() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no TYPE_MOBILE entry, the type must still come from the connected Wi-Fi entry.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkManager.TYPE_WIFI, new NetworkManager(game).getNetworkType());
    }

    @Test
    public void loginPageLoadsItsUrlAndItsCallbackLogsIn() {
        JollitySDK.initLogin(game, "P100");
        JollitySDK.requestLogin(game, PPSConstants.DomainType.FACEBOOK, login);
        // Each flow opens the web page with its own mode: 101 login, 102 auto login, 103 switch
        // account, 104 bind account.
        PPSWebViewActivity web = openWebView(game, 101);
        assertEquals(SDK.getLoginUrl(), loadedUrl(web));
        assertTrue(loadedUrl(web).contains("?partner_code=P100&device_platform=Android"));
        // The domain type is appended in lower case, so FACEBOOK gives "&domain=facebook".
        assertTrue(loadedUrl(web).endsWith("&domain=facebook"));

        // The page's JSON field userid becomes the account name and token becomes the access
        // token.
        page(web).loginCallback("{\"userid\":\"player7\",\"token\":\"tok-42\"}");
        // The assertions below run only after the main looper is drained, so work the callback
        // posted there has finished.
        idle();
        assertEquals("player7", login.account);
        assertEquals("tok-42", login.token);
        assertEquals(LoginStatus.LOGGED_IN, JollitySDK.getLoginStatus());
        assertTrue(web.isFinishing());
    }

    @Test
    public void autoLoginAndBindAccountLoadTheirPages() {
        JollitySDK.initLogin(game, "P100");
        JollitySDK.requestAutoLogin(game, login);
        PPSWebViewActivity auto = openWebView(game, 102);
        assertEquals(SDK.getAutoLoginUrl(), loadedUrl(auto));
        assertTrue(loadedUrl(auto).endsWith("&command=AUTOLOGIN"));

        JollitySDK.requestBindAccount(game, login);
        // getNextStartedActivity consumes intents in order, so this call sees the bind-account
        // intent, not the auto-login one.
        assertTrue(loadedUrl(openWebView(game, 104)).endsWith("&command=BINDACCOUNT"));
    }

    @Test
    public void switchAccountLogsOutAndReachesOnSuccess() {
        JollitySDK.initLogin(game, "P100");
        // Marks the player as logged in, so the switch has a logged-in state to log out of.
        new SharedPreferencesManager(game).setIsLoggedIn(true);
        final boolean[] switched = {false};
        JollitySDK.requestSwitchAccount(game, new PlayparkSDKInternal.RequestSwitchAccountCallback() {
            @Override
            public void onSuccess() {
                switched[0] = true;
            }
        });
        PPSWebViewActivity web = openWebView(game, 103);
        // No domain is given for a switch, so the URL ends with an empty "domain=".
        assertTrue(loadedUrl(web).endsWith("&command=SWITCHACCOUNT&domain="));

        page(web).switchAccountCallback();
        idle();
        assertTrue(switched[0]);
        assertEquals(LoginStatus.LOGGED_OUT, JollitySDK.getLoginStatus());
        assertTrue(web.isFinishing());
    }

    @Test
    public void resetAppKeyStoresANewKeyAndHandsItToThePage() {
        JollitySDK.initLogin(game, "P100");
        SharedPreferencesManager prefs = new SharedPreferencesManager(game);
        String oldKey = prefs.getAppKey();
        JollitySDK.requestLogin(game, login);
        PPSWebViewActivity web = openWebView(game, 101);

        page(web).resetAppKey("{\"callback\":\"app.onKey\"}");
        idle();
        String newKey = prefs.getAppKey();
        assertNotEquals(oldKey, newKey);
        assertTrue(loadedUrl(web).startsWith("javascript:"));
        // The SDK answers by loading a javascript: URL that ends with the callback name and the
        // new key, e.g. ("app.onKey",'<new key>').
        assertTrue(loadedUrl(web).endsWith("(\"app.onKey\",'" + newKey + "')"));
    }

    @Test
    public void closingThePageReportsUserCancelled() {
        JollitySDK.initLogin(game, "P100");
        JollitySDK.requestLogin(game, login);
        PPSWebViewActivity web = openWebView(game, 101);
        page(web).closeWebView();
        idle();
        // Closing the page reports code -301 with "User cancelled" and finishes the web activity.
        assertEquals(SDK.getFailureMessage(-301, "User cancelled"), login.failure);
        assertTrue(web.isFinishing());
    }
}
