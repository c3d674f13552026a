/*
 * Embeds a KGWebView of the given width and height, offsets it by x and y through translation, and
 * loads url into it. Two signals route to callbackLoadFinished: the chrome client's progress
 * reaching 100 and the view client's page-finished event. That method reports one finishLoad event
 * to the KGCMS callback. When the view is detached, the web view is handed to KGTools for
 * teardown.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

public class KGWebBrowserView extends KGViewGroup {

    private KGWebView webView;
    /**
     * Set by the first finish signal, so later progress or page-finished events, including those
     * from later navigations, never report again.
     */
    private boolean loadFinished;

    public KGWebBrowserView(Activity context, String url, float x, float y, int width, int height) {
        super(context);
        webView = new KGWebView(context);
        addView(webView, new RelativeLayout.LayoutParams(width, height));

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    callbackLoadFinished();
                }

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                callbackLoadFinished();
                // If the settings had image loading off, it is switched on after the first page
                // finishes; the check avoids writing the setting on every page.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        webView.loadUrl(url);

        // Position is applied as translation, so the layout params only carry the size.
        setTranslationX(x);
        setTranslationY(y);

    }

    private void callbackLoadFinished() {
        if (loadFinished) return;
        loadFinished = true;

        if (KGCMS.getInstance().getKGCMSCallback() != null) {
            JSONObject params = JsonUtil.putType("webWindowCallback");
            JsonUtil.put(params, "event", "finishLoad");
            // Builds a params object of type webWindowCallback with event finishLoad and wraps it
            // through KGCMSError.None. With no callback registered nothing is sent, yet
            // loadFinished is still set.
            KGCMS.getInstance().getKGCMSCallback().onCMSCallback(KGCMSError.None.toJSONObj(params));
        }

    }

    @Override
    protected void onDetached() {
        webView = KGTools.destroyWebView(this, webView);
    }

}
