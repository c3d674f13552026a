package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Color;

/**
 * Pop-up variant whose layer and page start fully transparent, so the game stays visible around
 * and behind the pop-up page.
 */
public class KGTransparentPopWebView extends KGPopWebView {

    public KGTransparentPopWebView(Activity context, String popWinId) {
        super(context, popWinId);
        setBackgroundColor(Color.TRANSPARENT);
        // Only the layer is cleared when the inherited web view is null.
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
