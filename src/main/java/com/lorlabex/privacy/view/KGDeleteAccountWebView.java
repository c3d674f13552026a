/*
 * Shows a web page full screen in the KGPrivacy window group, with a close button in the top-right
 * corner, and reports the result of an account deletion flow when the view detaches. Navigation
 * goes through overrideUrlLoading, which intercepts the deleteAccountCallback path and records a
 * zero code in deleteStatus. Keyboard callbacks shrink the web view from the bottom, and the back
 * key walks web history first. onDetached unregisters the keyboard listener, destroys the web view
 * and passes deleteStatus to the listener.
 */
package com.lorlabex.privacy.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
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
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

public class KGDeleteAccountWebView extends KGViewGroup implements KeyBoardListener.OnKeyBoardChangeListener {
    public interface WebCloseListener {
        void onResult(int state);
    }

    private KGWebView mWebView;
    private final KeyBoardListener keyBoardListener;
    /**
     * Stays -1 until a callback with code 0 arrives, then stays 0; this is the value passed to the
     * listener.
     */
    private int deleteStatus = -1;
    private final WebCloseListener webCloseResult;

    public KGDeleteAccountWebView(Activity activity, String url) {
        this(activity, url, null);
    }

    public KGDeleteAccountWebView(Activity activity, String url, WebCloseListener webCloseListener) {
        super(activity);
        setWindowGroup(KGPrivacy.class.getName());

        this.webCloseResult = webCloseListener;

        keyBoardListener = new KeyBoardListener(activity);
        keyBoardListener.registerKeyBoardChangeListener(this);

        // Any orientation other than portrait counts as landscape.
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation != Configuration.ORIENTATION_PORTRAIT);

        mWebView = new KGWebView(activity);

        RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // In landscape the notch width is reserved on both sides. The close button below takes the
        // same inset on its right in landscape, or on its top in portrait.
        if (isLandscape) {
            webViewLp.leftMargin = ScaleUtil.getMaxNotchWidth();
            webViewLp.rightMargin = ScaleUtil.getMaxNotchWidth();
        }
        addView(mWebView, webViewLp);

        ImageView ivClose = new ImageView(activity);
        ivClose.setScaleType(ImageView.ScaleType.FIT_XY);
        final int w = UIUtil.dp2px(getContext(), 56);
        final int h = UIUtil.dp2px(getContext(), 42);
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(w, h);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (isLandscape) {
            closeLp.rightMargin = ScaleUtil.getMaxNotchWidth();
        } else {
            closeLp.topMargin = ScaleUtil.getMaxNotchWidth();
        }
        addView(ivClose, closeLp);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__close.png")
                .asDrawable()
                .into(ivClose);

        // Appends the current time as ts so each opening requests a distinct URL: "/page?a=1"
        // becomes "/page?a=1&ts=<millis>", and "/page" becomes "/page?ts=<millis>".
        String tempUrl;
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            tempUrl = url + "&ts=" + System.currentTimeMillis();
        } else {
            tempUrl = url + "?ts=" + System.currentTimeMillis();
        }
        KGLog.d("[sdk-log-privacy]", "KGPrivacyWebView url:" + tempUrl);
        mWebView.loadUrl(tempUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            // Older WebView versions call the String overload and newer ones the
            // WebResourceRequest overload. Both go through overrideUrlLoading, and default
            // handling continues only when it returns false.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (overrideUrlLoading(view, null, url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String urlStr = url.toString();
                if (overrideUrlLoading(view, url, urlStr)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Returns true only for the deleteAccountCallback path, which stops the WebView from
     * navigating there. Any throw, such as a null path in the switch or a bad code, is logged and
     * returns false, so the URL loads normally.
     */
    private boolean overrideUrlLoading(WebView view, Uri url, String urlStr) {
        try {
            KGLog.i("[sdk-log-privacy]", "[KGH5View|overrideUrlLoading]==> url: ", urlStr);
            if (url == null) {
                url = Uri.parse(urlStr);
            }
            String path = url.getPath();
            switch (path) {
                case "/deleteAccountCallback":
                    deleteAccountCallback(url);
                    return true;
                default:
                    break;
            }
        } catch (Throwable e) {
            KGLog.d("[sdk-log-privacy]", "[overrideUrlLoading|onError]==> " + e.toString());
            return false;
        }
        return false;
    }

    private void deleteAccountCallback(Uri url) {
        // A missing or non-numeric code makes parseInt throw, and the caller catches it. Nonzero
        // codes leave deleteStatus unchanged.
        String code = url.getQueryParameter("code");
        int intValue = Integer.parseInt(code);
        if (intValue == 0) {
            deleteStatus = 0;
        }
    }

    /**
     * The bottom margin equals the keyboard height so the page stays above the keyboard;
     * keyBoardHide resets it to zero. The null checks are needed because onDetached replaces
     * mWebView.
     */
    @Override
    public void keyBoardShow(int height) {
        if (mWebView != null) {
            RelativeLayout.LayoutParams webLayLp = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            webLayLp.bottomMargin = height;
            mWebView.setLayoutParams(webLayLp);
        }
    }

    @Override
    public void keyBoardHide(int height) {
        if (mWebView != null) {
            RelativeLayout.LayoutParams webLayLp = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            webLayLp.bottomMargin = 0;
            mWebView.setLayoutParams(webLayLp);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history before the back key closes the view.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    private float realSizeF(float size) {
        return ScaleUtil.INSTANCE().realSizeF(size);
    }

    /**
     * When a listener was given, it gets one result per detach: 0 after a successful callback,
     * otherwise -1. The keyboard listener is unregistered before the web view is torn down.
     */
    @Override
    protected void onDetached() {
        super.onDetached();
        keyBoardListener.unRegisterKeyBoardChangeListener();
        mWebView = KGTools.destroyWebView(this, mWebView);
        if (webCloseResult != null) {
            webCloseResult.onResult(deleteStatus);
        }
    }
}
