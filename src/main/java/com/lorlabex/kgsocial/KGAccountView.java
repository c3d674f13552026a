/*
 * Shows a white panel holding a web view that loads the given URL, with a close button at the top
 * right and a centered loading spinner until the page is done. Links to the same host as the
 * opened URL are intercepted. A /loading link of type sdkLogin or sdkRegister with method confirm
 * closes the window and reports the user fields through the KGSocial callback, and cancel only
 * closes it. Type redirect hands its url parameter to an external activity. A keyboard listener
 * pads the web view's container while the soft keyboard is up; on detach the listener is
 * unregistered and the web view destroyed.
 */
package com.lorlabex.kgsocial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGLoading;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

class KGAccountView extends KGViewGroup implements KeyBoardListener.OnKeyBoardChangeListener {

    private KGWebView webView;
    private FrameLayout fl_webview;
    private KeyBoardListener mKeyBoardListener;
    private Activity mActivity;
    /**
     * Host of the first loaded URL, compared case-insensitively; when it is null no link is
     * intercepted.
     */
    private final String mOpenHost;

    KGAccountView(Activity activity, String openUrl) {
        super(activity);
        mActivity = activity;
        mOpenHost = Uri.parse(openUrl).getHost();
        setBackgroundColor(Color.WHITE);
        fl_webview = new FrameLayout(activity);
        fl_webview.setBackgroundDrawable(null);
        // -1 is MATCH_PARENT, so the container and the web view fill the whole panel.
        addView(fl_webview, new RelativeLayout.LayoutParams(-1, -1));
        fl_webview.addView(webView = new KGWebView(activity), new FrameLayout.LayoutParams(-1, -1));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());

        final ImageView iv_close = new ImageView(activity);
        iv_close.setBackgroundDrawable(null);
        iv_close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int imgSize = UIUtil.dp2px(activity, 30);
        int imgMargin = UIUtil.dp2px(activity, 5);
        iv_close.setPadding(imgMargin, imgMargin, imgMargin, imgMargin);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgSize, imgSize);
        lp.setMargins(imgMargin, imgMargin, imgMargin, imgMargin);
        // Added after the web container, so the close button is drawn on top of the page at the
        // top-right corner.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(iv_close, lp);
        iv_close.setImageResource(R.drawable.kg_social_lorlabex__close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        final KGLoading kg_loading = new KGLoading(activity);
        kg_loading.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(kg_loading, lpLoading);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 进度条，加载中。
                if (newProgress == 100 && kg_loading.getVisibility() == VISIBLE) {
                    kg_loading.setVisibility(INVISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.d(KGSocial._TAG, "[KGLorlabexView | onPageStarted] ==> url: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.d(KGSocial._TAG, "[KGLorlabexView | onPageFinished]...");
                if (kg_loading.getVisibility() == VISIBLE) {
                    kg_loading.setVisibility(INVISIBLE);
                }
                // If image loading was switched off in the web view's settings, it is switched
                // back on once a page finishes.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            // Older Android versions call this String overload and newer ones the request overload
            // below; both route to overrideUrlLoading and fall back to default loading when it
            // returns false.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (overrideUrlLoading(view, null, url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (overrideUrlLoading(view, uri, uri.toString())) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.loadUrl(openUrl);

        // Unregistered in onDetached.
        mKeyBoardListener = new KeyBoardListener(activity);
        mKeyBoardListener.registerKeyBoardChangeListener(this);
    }

    /**
     * Returns true when the link was handled here and the web view must not load it. uri is null
     * from the String overload and is then parsed from url. For example
     * /loading?type=sdkRegister&method=confirm&uid=7 on the opened host closes the window and
     * sends eventCode 1002 with uid "7".
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, String url) {
        KGLog.d(KGSocial._TAG, "[KGAccountView | overrideUrlLoading] ==> url: " + url);
        if (uri == null) uri = Uri.parse(url);
        if (mOpenHost == null || !mOpenHost.equalsIgnoreCase(uri.getHost())) return false;
        String pathSegment = uri.getPath();
        String type = uri.getQueryParameter("type"); //sdkLogin/sdkRegister
        String method = uri.getQueryParameter("method");
        // A /loading link of these types whose method is neither confirm nor cancel falls through
        // to return false and loads normally.
        if ("/loading".equals(pathSegment) && ("sdkLogin".equals(type) || "sdkRegister".equals(type))) {
            if ("confirm".equals(method)) {
                //按钮OK的点击事件
                closeCurrentWindow();
                if (KGSocial.getInstance().getCallback() != null) {
                    String nickname = uri.getQueryParameter("nickname");
                    String level = uri.getQueryParameter("level");
                    String uid = uri.getQueryParameter("uid");
                    String token = uri.getQueryParameter("token");
                    String avatar = uri.getQueryParameter("avatar");
                    // 1001 for sdkLogin, otherwise 1002; the query values go into a nested
                    // "parameters" object under the field names the game side reads.
                    JSONObject userData = JsonUtil.put("eventCode", "sdkLogin".equals(type) ? KGSocial.CALLBACK_LOGIN_SUCCEED : KGSocial.CALLBACK_REGISTER_SUCCEED);
                    JSONObject parameters = new JSONObject();
                    JsonUtil.put(parameters, "nickName", nickname);//nickName
                    JsonUtil.put(parameters, "level", level);//level
                    JsonUtil.put(parameters, "uid", uid);//kgAccountId
                    JsonUtil.put(parameters, "token", token);//token
                    JsonUtil.put(parameters, "pictureUrl", avatar);// 游戏头像ICON地址
                    JsonUtil.put(userData, "parameters", parameters);
                    KGSocial.getInstance().getCallback().onKGSocialCallback(userData);
                }
                return true;
            } else if ("cancel".equals(method)) {
                //按钮CANCEL的点击事件
                closeCurrentWindow();
                return true;
            }
        } else if ("/loading".equals(pathSegment) && "redirect".equals(type)) {
            Uri redirect = Uri.parse(uri.getQueryParameter("url"));
            // A failure to start the activity, such as no app handling the URI, is only logged;
            // the link is still consumed so the web view stays on its page.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(redirect);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                KGLog.e(KGSocial._TAG, "[KGAccountView | overrideUrlLoading] ==> open browser failed: "+redirect, e);
            }
            return true;
        }
        return false;
    }

    @Override
    public void keyBoardShow(final int height) {
        // Posted so the padding is set on the UI thread; bottom padding equal to the keyboard
        // height shrinks the web view to sit above the keyboard.
        fl_webview.post(new Runnable() {
            @Override
            public void run() {
                fl_webview.setPadding(0, 0, 0, height);
            }
        });
    }

    @Override
    public void keyBoardHide(int height) {
        fl_webview.post(new Runnable() {
            @Override
            public void run() {
                // Restores the full height once the keyboard is hidden.
                fl_webview.setPadding(0, 0, 0, 0);
            }
        });
    }

    @Override
    protected void onPause() {
        // When this hook fires, the window is closed.
        closeCurrentWindow();
    }

    @Override
    protected void onDetached() {
        // The web view field takes whatever KGTools.destroyWebView returns.
        webView = KGTools.destroyWebView(fl_webview, webView);
        mKeyBoardListener.unRegisterKeyBoardChangeListener();
    }

}
