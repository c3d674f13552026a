/*
 * Hosts one SmallGameWebView inside a caller-supplied FrameLayout and uses that layout's
 * visibility as the shown state. addWeb must come first, because setWebViewId, the load in
 * loadPage and setWebViewInfoInterface do nothing while no web view is attached. hide only sets
 * the host to GONE, while dismiss also destroys the web view and clears the reference.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GameWebViewInterface;

public class GameBoxH5Dialog {
    private static final String TAG = GameBoxH5Dialog.class.getSimpleName();
    private FrameLayout rootLayout;
    private SmallGameWebView webView;


    public SmallGameWebView getWebView() {
        return webView;
    }

    public GameBoxH5Dialog(FrameLayout rootView) {
        rootLayout = rootView;
    }

    /**
     * Replaces every child of the host, so only the latest web view is shown; call dismiss first
     * if a previous web view needs to be destroyed.
     */
    public void addWeb(SmallGameWebView webView) {
        this.webView = webView;
        webView.setBackgroundColor(Color.TRANSPARENT);
        rootLayout.removeAllViews();
        rootLayout.addView(this.webView);
    }

    public void setWebViewId(int viewId) {
        if (null != webView)
            webView.setId(viewId);
    }

    public void loadPage(String url) {
        // The host is made visible before loading, so loadPage always leaves it shown, even when
        // no web view is attached.
        if (!isShowing()) {
            show();
        }
        if (null != webView)
            webView.loadPage(url);
    }

    public void show() {
        if (null != rootLayout)
            rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A null host counts as not showing.
     */
    public boolean isShowing() {
        return null != rootLayout && rootLayout.getVisibility() == View.VISIBLE;

    }

    public void setWebViewInfoInterface(GameWebViewInterface webViewInfoInterface) {
        if (null != webView)
            webView.setWebViewInfoInterface(webViewInfoInterface);
    }


    /**
     * Destroys the inner WebView and drops the reference, so addWeb must be called before it can
     * be used again. hide only hides the host and keeps the web view.
     */
    public void dismiss() {
        // Destroys the inner WebView returned by getWebView before clearing the wrapper's own
        // children.
        if (null != webView) {
            if (webView.getWebView() != null) {
                webView.getWebView().removeAllViews();
                webView.getWebView().destroy();
            }
            webView.removeAllViews();
        }
        webView = null;
        if (null != rootLayout) {
            rootLayout.removeAllViews();
            rootLayout.setVisibility(View.GONE);
        }
    }

    public void hide() {
        if (null != rootLayout) {
            rootLayout.setVisibility(View.GONE);
        }
    }

}
