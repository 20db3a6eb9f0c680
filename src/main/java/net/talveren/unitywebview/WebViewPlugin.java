/*
 * Init builds a full-screen layout with a web view and a close button and lays it over the
 * engine's activity. It also forwards page events and button clicks to WebViewUnityCallback for
 * the named game object. LoadURL and Destroy use the fields that Init sets, so Init has to be
 * called first. All three methods post their work to the UI thread of the same activity, which
 * runs the posted tasks in the order they were called.
 */
package net.talveren.unitywebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * Called by the engine: shows a web view with a close button over the engine's activity and
 * reports its events to a game object through WebViewUnityCallback.
 */
public class WebViewPlugin {
    /**
     * Written only on the UI thread inside Init. Destroy later removes it from whatever parent
     * addContentView gave it.
     */
    private FrameLayout mLayout;
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public void Init(final String gameObject) {
        final Activity activity = UnityPlayer.currentActivity;
        // The engine may call from a thread other than the UI thread. runOnUiThread runs the view
        // work on the UI thread, either at once or later as a posted task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WebViewUnityCallback callback = new WebViewUnityCallback(gameObject);
                mWebView = new WebView(activity);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        callback.OnLoadURL(url);
                        // Returning false lets the WebView load the URL itself, so the callback is
                        // only notified and does not stop navigation.
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        callback.OnStartLoad(url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        callback.OnFinishLoad(url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Only the failing URL reaches the game object. The error code and
                        // description are not passed on.
                        callback.OnFailLoadWithError(failingUrl);
                    }
                });

                Button close = new Button(activity);
                close.setText("Close");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.OnCloseButtonClicked();
                    }
                });

                mLayout = new FrameLayout(activity);
                mLayout.addView(mWebView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The button is added after the web view, so it is drawn on top of it in the top
                // end corner.
                mLayout.addView(close, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                // addContentView adds the layout on top of the engine's existing content instead
                // of replacing it.
                activity.addContentView(mLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void LoadURL(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    public void Destroy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            // The layout is taken out of its parent before the WebView is destroyed, so a
            // destroyed view is never left attached to the screen.
            @Override
            public void run() {
                ((ViewGroup) mLayout.getParent()).removeView(mLayout);
                mWebView.destroy();
            }
        });
    }
}
