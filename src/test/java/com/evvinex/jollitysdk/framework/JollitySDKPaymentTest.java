/*
 * Drives the JollitySDK flows into PPSWebViewActivity against a local PaymentApiServer, which
 * knows merchant M1 with key K1 and partner P100. System properties point the SDK at that server.
 * Each test makes a request, finds the web activity by its mode (203 payment, 202 wallet, 201
 * top-up), waits for the API answer, and for payments plays the page's part through the JavaScript
 * interface.
 */
package com.evvinex.jollitysdk.framework;

import static com.evvinex.jollitysdk.framework.SdkTestSupport.idle;
import static com.evvinex.jollitysdk.framework.SdkTestSupport.loadedUrl;
import static com.evvinex.jollitysdk.framework.SdkTestSupport.openWebView;
import static com.evvinex.jollitysdk.framework.SdkTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvinex.jollitysdk.PPSWebViewActivity;
import com.evvinex.playparksdk.R;
import com.evvinex.playparksdk.internal.PPSConstants.WebTopUpMode;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;
import com.evvinex.playparksdk.stub.PaymentApiServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JollitySDKPaymentTest {
    /**
     * The SDK is a process-wide singleton, which is why setUp resets it before every test.
     */
    private static final PlayparkSDKInternal SDK = PlayparkSDKInternal.INSTANCE;
    private PaymentApiServer server;
    private UnityPlayerActivity game;

    /**
     * Each result class keeps only the last success or failure, so await can poll for it and the
     * asserts can read it.
     */
    static class PaymentResult extends PlayparkSDKInternal.RequestPaymentCallback {
        String token, failure;

        @Override
        public void onSuccess(String transactionID) {
            token = transactionID;
        }

        @Override
        public void onFailure(String jsonErrorMessage) {
            failure = jsonErrorMessage;
        }
    }

    static class WalletResult extends PlayparkSDKInternal.RequestWalletPaymentCallback {
        String token, failure;

        @Override
        public void onSuccess(String transactionID) {
            token = transactionID;
        }

        @Override
        public void onFailure(String jsonErrorMessage) {
            failure = jsonErrorMessage;
        }
    }

    static class TopUpResult extends PlayparkSDKInternal.RequestWebTopUpCallback {
        boolean done;
        String failure;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFailure(String jsonErrorMessage) {
            failure = jsonErrorMessage;
        }
    }

    /** The API answers on a background thread; its result reaches the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20 seconds and checks every 5 ms. Each pass idles the main looper so that
        // posted callbacks run. If nothing arrives by the deadline, the final assertion fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(5);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private static String tokenOf(String url) {
        // Takes everything after the first token=, so .../pgw/?token=abc gives abc. If token= is
        // missing, indexOf gives -1 and the substring starts at index 5.
        return url.substring(url.indexOf("token=") + "token=".length());
    }

    @Before
    public void setUp() throws Exception {
        // Resetting clears the credentials and callbacks that the singleton keeps from earlier
        // tests.
        SdkTestSupport.resetSdk();
        server = new PaymentApiServer("M1", "K1", "P100");
        server.start();
        // The closed-port test overrides this property after setUp and it still takes effect,
        // which shows the URLs are read when a request is made.
        System.setProperty("playpark.sandboxPaymentUrl", server.paymentUrl());
        System.setProperty("playpark.webTopUpUrl", server.webTopUpUrl());
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        JollitySDK.useSandbox(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paymentLoadsTheGatewayAndThePageGivesTheToken() throws Exception {
        PaymentResult result = new PaymentResult();
        JollitySDK.requestPayment(game, "item-1", "customer-9", result);
        // Without initPayment the request fails at once with code -103 and the
        // uninitialized-payment message, and no web activity is needed.
        assertEquals(SDK.getFailureMessage(-103, game.getString(R.string.pps_uninitialized_sdk_payment)), result.failure);

        result.failure = null;
        JollitySDK.initPayment(game, "M1", "K1");
        JollitySDK.requestPayment(game, "item-1", "customer-9", result);
        final PPSWebViewActivity web = openWebView(game, 203);
        await(() -> loadedUrl(web) != null);
        String gateway = loadedUrl(web);
        // The gateway URL is the payment API URL with ewallet_agent_mobile/api/ replaced by
        // pgw/?token=.
        assertTrue(gateway, gateway.startsWith(server.paymentUrl().replace("ewallet_agent_mobile/api/", "pgw/?token=")));

        // Plays the gateway page reporting the token. The SDK passes it to onSuccess and closes
        // the activity.
        page(web).requestPaymentCallback("{\"token\":\"" + tokenOf(gateway) + "\"}");
        idle();
        assertEquals(tokenOf(gateway), result.token);
        assertNull(result.failure);
        assertTrue(web.isFinishing());
    }

    @Test
    public void walletPaymentLoadsTheGatewayAndThePageGivesTheToken() throws Exception {
        WalletResult result = new WalletResult();
        JollitySDK.requestWalletPayment(game, "gems-100", "THB", "35", "100 gems", "https://img.test/gems.png", result);
        // The wallet flow has its own uninitialized code, -102.
        assertEquals(SDK.getFailureMessage(-102, game.getString(R.string.pps_uninitialized_sdk_wallet_payment)), result.failure);

        result.failure = null;
        JollitySDK.initWalletPayment(game, "M1", "K1");
        JollitySDK.requestWalletPayment(game, "gems-100", "THB", "35", "100 gems", "https://img.test/gems.png", result);
        final PPSWebViewActivity web = openWebView(game, 202);
        await(() -> loadedUrl(web) != null);

        page(web).paymentCallback("{\"token\":\"" + tokenOf(loadedUrl(web)) + "\"}");
        idle();
        assertEquals(tokenOf(loadedUrl(web)), result.token);
        assertTrue(web.isFinishing());
    }

    @Test
    public void anErrorCodeFromTheApiReachesOnFailure() throws Exception {
        final PaymentResult result = new PaymentResult();
        // A wrong key makes the server answer ERROR_INVALID_MERCHANT, so loadGateway fails,
        // nothing loads, and the activity closes.
        JollitySDK.initPayment(game, "M1", "not-the-key");
        JollitySDK.requestPayment(game, "item-1", "customer-9", result);
        PPSWebViewActivity web = openWebView(game, 203);
        await(() -> result.failure != null);
        assertEquals(SDK.getFailureMessage(PaymentApiServer.ERROR_INVALID_MERCHANT, "Invalid merchant code or key"), result.failure);
        assertNull(loadedUrl(web));
        assertTrue(web.isFinishing());
    }

    @Test
    public void aServerThatIsNotRunningGivesOnFailure() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("playpark.sandboxPaymentUrl", "http://localhost:" + closedPort + "/ewallet_agent_mobile/api/");
        final PaymentResult result = new PaymentResult();
        JollitySDK.initPayment(game, "M1", "K1");
        JollitySDK.requestPayment(game, "item-1", "customer-9", result);
        PPSWebViewActivity web = openWebView(game, 203);
        await(() -> result.failure != null);
        // A failed connection is reported as a JSON-like string that starts with code -300.
        assertTrue(result.failure, result.failure.startsWith("{code:-300,"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void webTopUpInTheBrowserOpensTheReturnedUrl() throws Exception {
        final TopUpResult result = new TopUpResult();
        JollitySDK.initLogin(game, "P100");
        JollitySDK.requestWebTopUp(game, WebTopUpMode.WEB_BROWSER, result);
        PPSWebViewActivity web = openWebView(game, 201);
        await(() -> result.done || result.failure != null);
        assertNull(result.failure);

        // In WEB_BROWSER mode the returned topup URL goes out as an ACTION_VIEW intent, and the
        // web activity closes.
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(server.webTopUpUrl() + "topup/?token="));
        assertTrue(web.isFinishing());
    }

    @Test
    public void webTopUpInTheWebViewLoadsTheReturnedUrl() throws Exception {
        final TopUpResult result = new TopUpResult();
        JollitySDK.initLogin(game, "P100");
        JollitySDK.requestWebTopUp(game, WebTopUpMode.WEB_VIEW, result);
        PPSWebViewActivity web = openWebView(game, 201);
        await(() -> result.done || result.failure != null);
        assertNull(result.failure);

        // In WEB_VIEW mode the same URL loads inside the activity, nothing else is started, and
        // the activity stays open.
        assertTrue(loadedUrl(web).startsWith(server.webTopUpUrl() + "topup/?token="));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());
    }

    @Test
    public void webTopUpForAnUnknownPartnerReachesOnFailure() throws Exception {
        final TopUpResult result = new TopUpResult();
        JollitySDK.initLogin(game, "P999");
        JollitySDK.requestWebTopUp(game, WebTopUpMode.WEB_VIEW, result);
        PPSWebViewActivity web = openWebView(game, 201);
        await(() -> result.failure != null);
        // The unknown partner P999 gives ERROR_INVALID_PARTNER, so onSuccess never runs and the
        // activity closes.
        assertEquals(SDK.getFailureMessage(PaymentApiServer.ERROR_INVALID_PARTNER, "Invalid partner code"), result.failure);
        assertFalse(result.done);
        assertTrue(web.isFinishing());
    }
}
