/*
 * Shows a web page full-size with a close button in the top-right corner, tied to KGPrivacy's
 * window group. The constructor builds both views, appends a timestamp parameter to the URL, loads
 * it and installs a WebViewClient. The close button calls closeCurrentWindow. onDetached releases
 * the web view through KGTools.destroyWebView.
 */
package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

public class KGPrivacyWebView extends KGViewGroup {

    private KGWebView mWebView;

    public KGPrivacyWebView(Activity activity, String url) {
        super(activity);
        setWindowGroup(KGPrivacy.class.getName());

        mWebView = new KGWebView(activity);
        // -1 by -1 fills the parent. The web view is added first, so the close button is drawn
        // over it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        addView(mWebView, layoutParams);

        ImageView close = new ImageView(activity);
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(realSize(50f), realSize(50f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, realSize(30f), realSize(30f), 0);
        addView(close, layoutParams);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__close_web.png")
                .asDrawable().into(close);

        // The timestamp makes each load a distinct URL. "page?a=1" becomes "page?a=1&ts=<millis>"
        // and "page" becomes "page?ts=<millis>". An empty url gives "?ts=…" and a null url gives
        // "null?ts=…".
        final String fullUrl =
                !TextUtils.isEmpty(url) && url.contains("?")
                        ? url + "&ts=" + System.currentTimeMillis()
                        : url + "?ts=" + System.currentTimeMillis();

        KGLog.d("[sdk-log-privacy]", "KGPrivacyWebView url:" + fullUrl);
        mWebView.loadUrl(fullUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The field takes whatever destroyWebView returns.
        mWebView = KGTools.destroyWebView(this, mWebView);
    }

    /**
     * Scales design units through the shared ScaleUtil instance.
     */
    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    private float realSizeF(float size) {
        return ScaleUtil.INSTANCE().realSizeF(size);
    }
}
