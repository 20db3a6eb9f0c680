/*
 * Passes web view page events on to a Unity game object: each method logs its name under the
 * "WebViewObject" tag and calls UnitySendMessage with the stored object name, a method name equal
 * to its own, and the URL as the argument.
 */
package net.talveren.unitywebview;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

class WebViewUnityCallback {
    /**
     * Set once in the constructor, it names the receiver of every message this class sends.
     */
    private String mGameObject;

    public WebViewUnityCallback(String gameObject) {
        mGameObject = gameObject;
    }

    public void OnLoadURL(String url) {
        Log.i("WebViewObject", "OnLoadURL");
        UnityPlayer.UnitySendMessage(mGameObject, "OnLoadURL", url);
    }

    public void OnStartLoad(String url) {
        Log.i("WebViewObject", "OnStartLoad");
        UnityPlayer.UnitySendMessage(mGameObject, "OnStartLoad", url);
    }

    public void OnFinishLoad(String url) {
        Log.i("WebViewObject", "OnFinishLoad");
        UnityPlayer.UnitySendMessage(mGameObject, "OnFinishLoad", url);
    }

    public void OnFailLoadWithError(String url) {
        Log.i("WebViewObject", "OnFailLoadWithError");
        UnityPlayer.UnitySendMessage(mGameObject, "OnFailLoadWithError", url);
    }

    public void OnCloseButtonClicked() {
        Log.i("WebViewObject", "OnCloseButtonClicked");
        // No URL applies to this event, so an empty string fills the message argument.
        UnityPlayer.UnitySendMessage(mGameObject, "OnCloseButtonClicked", "");
    }
}
