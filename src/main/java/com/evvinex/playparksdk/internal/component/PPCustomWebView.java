/*
 * WebView subclass that hides the on-screen zoom buttons, pauses or resumes itself as its window
 * becomes gone or visible, and destroys itself when detached after being hidden. Visibility
 * changes set _isGone, which onDetachedFromWindow reads, so those two callbacks share that flag.
 */
package com.evvinex.playparksdk.internal.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class PPCustomWebView extends WebView {

    public static final String LOG_TAG = "CustomWebView";

    /**
     * Set to true after a GONE visibility change and false after VISIBLE; INVISIBLE leaves it as
     * it was.
     */
    private boolean _isGone = false;

    private ZoomButtonsController _zoomController = null;

    public PPCustomWebView(Context context) {
        super(context);
        disableControls();
    }

    public PPCustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableControls();
    }

    public PPCustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableControls();
    }

    @SuppressLint("NewApi")
    private void disableControls() {
        // From Honeycomb on, pinch zoom stays enabled while the zoom buttons are hidden through
        // settings; older releases fall back to the reflected controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setBuiltInZoomControls(true);
            getSettings().setDisplayZoomControls(false);
        } else {
            getControls();
        }
    }

    private void getControls() {
        try {
            Class webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController");
            // On any reflection failure the controller stays null, and onTouchEvent then skips
            // hiding it.
            _zoomController = (ZoomButtonsController) method.invoke(this);
        } catch (Exception e) {
            // Do Nothing...
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a view whose window last went GONE is cleared and destroyed; exceptions during
        // teardown are swallowed.
        if (_isGone) {
            try {
                setWebViewClient(null);
                setWebChromeClient(null);
                removeAllViews();
                destroy();
            } catch (Exception ex) {
                // Ignore...
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent evt) {
        super.onTouchEvent(evt);
        if (_zoomController != null) {
            _zoomController.setVisible(false);
        }
        // Returns true for every event, whatever the superclass returned, so this view consumes
        // all touches.
        return true;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == GONE) {
            try {
                // onPause and onResume are reached by reflection and their failures ignored, but
                // timers are still paused or resumed; WebView timers are shared by all WebViews in
                // the process.
                Method method = WebView.class.getMethod("onPause");
                method.invoke(this);
            } catch (Exception e) {
                // Do Nothing...
            }
            pauseTimers();
            _isGone = true;
        } else if (visibility == VISIBLE) {
            try {
                Method method = WebView.class.getMethod("onResume");
                method.invoke(this);
            } catch (Exception e) {
                // Do Nothing...
            }
            resumeTimers();
            _isGone = false;
        }
    }

}
