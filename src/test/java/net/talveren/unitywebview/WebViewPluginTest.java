/*
 * Tests WebViewPlugin on a UnityPlayerActivity for the game object "Browser". It finds the layout
 * the plugin added as the last child of the content frame, which holds the WebView and then the
 * close button. It plays page events through the shadow's WebViewClient and clicks the button. It
 * reads back the messages the UnityPlayer stub logged, and then checks that Destroy removes the
 * layout.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
    /**
     * The UnityPlayer stub logs each UnitySendMessage as "object.method(message)" under tag
     * "Unity", so these log lines are the messages the game object received.
     */
    private static List<String> messages() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        return sent;
    }

    @Test
    public void reportsLoadsErrorsAndTheCloseButtonToTheGameObject() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WebViewPlugin plugin = new WebViewPlugin();
        plugin.Init("Browser");
        // Init's view work is run by draining the main looper; without it the layout is not yet in
        // the content frame.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView webView = (WebView) layout.getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Robolectric's web view loads nothing: it and these calls play the web engine's part.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        plugin.LoadURL("https://news.test/today");
        // The load happens on the main looper, so the last loaded URL is checked only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://news.test/today", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.test/more");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the message the plugin sends carries the failing
        // URL, not the description.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", "https://down.test/");
        Button close = (Button) layout.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();

        List<String> sent = messages();
        // Passing the list as the failure message shows every message sent when the check fails.
        assertTrue(sent.toString(), sent.contains("Browser.OnStartLoad(https://news.test/today)"));
        assertTrue(sent.contains("Browser.OnFinishLoad(https://news.test/today)"));
        assertTrue(sent.contains("Browser.OnLoadURL(https://news.test/more)"));
        assertTrue(sent.contains("Browser.OnFailLoadWithError(https://down.test/)"));
        assertTrue(sent.contains("Browser.OnCloseButtonClicked()"));

        int before = content.getChildCount();
        plugin.Destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroy removes exactly the one layout Init added, once the main looper has run.
        assertEquals(before - 1, content.getChildCount());
    }
}
