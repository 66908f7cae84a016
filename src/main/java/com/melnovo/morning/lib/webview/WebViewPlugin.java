/*
 * Shows a single web page over the Unity activity and removes it on request. Both entry points
 * move their work to the UI thread, because Android only allows view changes there. Both go
 * through removeWebView, so at most one WebView exists, held in mWebView. openWebView adds a
 * full-size view inset by the given pixel margins and loads the URL, and closeWebView detaches and
 * destroys that view.
 */
package com.melnovo.morning.lib.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * 在 Unity 画面上方显示一个 WebView，四边留出给定的边距
 */
public class WebViewPlugin {

    private static WebView mWebView;

    public static void openWebView(final String url, final int left, final int top, final int right, final int bottom) {
        // Uses whichever activity Unity reports as current; the WebView is added to that
        // activity's content.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 再次打开时替换之前的
                removeWebView();
                mWebView = new WebView(activity);
                mWebView.getSettings().setJavaScriptEnabled(true);
                // 链接在本 WebView 中打开
                mWebView.setWebViewClient(new WebViewClient());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Margins are in pixels. Example: left 0, top 100, right 0, bottom 0 covers
                // everything below a 100 px band at the top.
                params.setMargins(left, top, right, bottom);
                // addContentView places the WebView above the existing content rather than
                // replacing it.
                activity.addContentView(mWebView, params);
                mWebView.loadUrl(url);
            }
        });
    }

    public static void closeWebView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView();
            }
        });
    }

    private static void removeWebView() {
        if (mWebView != null) {
            // The view is detached from its parent before destroy releases it.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null)
                parent.removeView(mWebView);
            mWebView.destroy();
            // Cleared so that a repeated close, or the next open, finds nothing to remove.
            mWebView = null;
        }
    }
}
