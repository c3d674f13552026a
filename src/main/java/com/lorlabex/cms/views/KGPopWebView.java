/*
 * Shows a CMS popup page in a centred WebView sized from the screen, with a loading spinner and a
 * close button laid over it. The constructor wires the WebView clients and loads the popup's CMS
 * URL. Navigations the page starts are routed through overrideUrlLoading, which turns certain
 * paths into native actions and consumes them. A failed load records the failing URL and shows a
 * local error page, whose refresh link reloads that URL. Closing reports to analytics and, when
 * more popups are queued, schedules the next one.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.cms.OnCMSCallback;
import com.lorlabex.cms.PreloadViews;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.widget.KGLoading;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

/**
 * Popup window hosting one CMS page; getPopWebView picks this class or a transparent subclass.
 */
public class KGPopWebView extends KGViewGroup {

    /**
     * Kept so native windows opened from page links, and the next queued popup, attach to the same
     * Activity.
     */
    private Activity mActivity;
    public String mPopWindId;

    private RelativeLayout rl_web_container;
    private KGLoading kg_loading;
    protected KGWebView webView;

    /**
     * Written only by onReceivedError and read by the refresh link, so it is null until a load has
     * failed.
     */
    private String lastUrl;

    /**
     * Every step runs inside one try block, so a failure partway leaves the view half built, with
     * later fields still null, and is only logged.
     */
    public KGPopWebView(final Activity context, final String popWinId) {
        super(context);

        try {
            mActivity = context;
            mPopWindId = popWinId;

            setBackgroundColor(UIUtil.getColor(context, "kg_tools__translucent"));
            // Bounds passed to calculateViewSize: 90% of the screen width, and the screen height
            // minus 60dp; for a 1080px-wide screen the width bound is 972px.
            int minWidth = (int) (0.9F * (float) UIUtil.scWidth());
            int minHeight = UIUtil.scHeight() - UIUtil.dp2px(context, 60.0F);
            float minRatio = 1.8481481F;
            int[] sizes = UIUtil.calculateViewSize(minWidth, minHeight, minRatio);

            rl_web_container = new RelativeLayout(context);
            rl_web_container.setId(UIUtil.getId(context, "kg_tools__message_panel"));
            rl_web_container.setBackgroundDrawable(null);
            RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(sizes[0], sizes[1]);
            rl1.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(rl_web_container, rl1);

            // The WebView fills the container and starts black; onPageFinished makes it
            // transparent once the page has loaded.
            webView = new NotchWebView(context);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
            webView.setBackgroundColor(Color.BLACK);
            rl_web_container.addView(webView, new RelativeLayout.LayoutParams(-1, -1));

            kg_loading = new KGLoading(context);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(-2, -2);
            llp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_web_container.addView(kg_loading, llp);

            // The close button is a sibling of the container, pinned to its top-right corner by
            // the container id set above.
            View btn_close = new View(context);
            int closeSize = UIUtil.dp2px(context, 40.0F);
            RelativeLayout.LayoutParams lp2 =  new RelativeLayout.LayoutParams(closeSize,closeSize);
            lp2.addRule(RelativeLayout.ALIGN_RIGHT, rl_web_container.getId());
            lp2.addRule(RelativeLayout.ALIGN_TOP, rl_web_container.getId());
            addView(btn_close, lp2);
            btn_close.setBackgroundResource(UIUtil.getDrawableId(context, "kg_cms__btn_popup_close"));
            // Order on close: remove the window, tell the page through the JS "close" call, maybe
            // chain the next popup, then report the close.
            btn_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KGLog.d("[sdk-log-cms]", "[KGPopWebView | onClick | close] ==> close window");
                    closeCurrentWindow();
                    if (null != webView) {
                        webView.callJSApi("close", null);
                    }

                    // If more popups are waiting, the next one is shown 200ms later through KGCMS,
                    // on the same Activity.
                    PreloadViews preLoadViews = KGCMS.getInstance().getPreloadViews();
                    if (preLoadViews.hasPopWebView() || preLoadViews.hasPopViewIds()) {
                        KGPopWebView.this.postDelayed(new Runnable() {
                            public void run() {
                                KGCMS.getInstance().showPopWebView(KGPopWebView.this.mActivity);
                            }
                        }, 200L);
                    }
                    // Reports the close under the id this view was built with.
                    BiUtil.get().closePopupWindow(popWinId);
                }
            });

            ((NotchWebView) webView).setCloseView(btn_close);
            // Hides the spinner once progress reaches 90, before onPageFinished, so it does not
            // linger while the last resources load.
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    if (progress >= 90 && kg_loading.getVisibility() == 0) {
                        kg_loading.setVisibility(INVISIBLE);
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    KGLog.d("[sdk-log-cms]", "[KGPopWebView | onPageStarted] ==> url: " + url);
                }

                // Clears the black background so the page's own transparency shows, and hides the
                // spinner in case progress never reached 90.
                public void onPageFinished(WebView view, String url) {
                    KGLog.i("[sdk-log-cms]", "[KGPopWebView | onPageFinished]==> url: " + url);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    if (kg_loading.getVisibility() == 0) {
                        kg_loading.setVisibility(INVISIBLE);
                    }

                    // Turns automatic image loading back on if the settings had it off.
                    if (!view.getSettings().getLoadsImagesAutomatically()) {
                        view.getSettings().setLoadsImagesAutomatically(true);
                    }
                }

                // Saves the failing URL for the refresh link, blanks the view, then loads the
                // error page from the config, which is given the view's width.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    KGLog.w("[sdk-log-cms]", "[KGCmsView | initWebView | onReceivedError] ==> desc: " + description + "; failingUrl: " + failingUrl + "; errorCode: " + errorCode);
                    lastUrl = failingUrl;
                    try {
                        view.stopLoading();
                        view.clearView();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // about:blank replaces the failed content at once; the error page load is
                    // posted, so it runs after this callback has returned.
                    view.loadUrl("about:blank");
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            String htmlPath = KGCMS.getInstance().getConfig().getErrorHtmlPath(view.getWidth());
                            view.loadUrl(htmlPath);
                        }
                    });
                    BiUtil.get().webLoadFailed("Popup");
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    KGLog.w("[sdk-log-cms]", "[KGPopWebView|onRenderProcessGone]");
                    // Returning true tells the system this app handled the render crash, so the
                    // process is not killed; the window is closed and the dead WebView destroyed.
                    finish();
                    return true;
                }

                // Older callback with only a URL string; passing null as the Uri makes
                // overrideUrlLoading parse the string itself.
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    KGLog.d("[sdk-log-cms]", "[KGPopWebView | shouldOverrideUrlLoading-1] ==> url: " + url);
                    if (overrideUrlLoading(view, null,url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view,url);
                }

                // Newer callback; the request's Uri is passed on so it is not parsed a second
                // time.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    String url = uri.toString();
                    KGLog.d("[sdk-log-cms]", "[KGPopWebView | shouldOverrideUrlLoading-2] ==> url: " + url);
                    if (overrideUrlLoading(view, uri, url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view,request);
                }
            });

            // Initial load: the popup id is combined with the CMS base URL by the config.
            KGCMSConfig config = KGCMS.getInstance().getConfig();
            webView.loadUrl(config.buildUrl(config.cmsBaseUrl, popWinId));
        } catch (Throwable e) {
            // Catches Throwable, not just Exception, so even errors thrown while building the view
            // are logged at debug level instead of propagating.
            KGLog.d("[sdk-log-cms]", "[KGPopWebView|init error:] ==> " + e.getMessage());
        }
    }

    /**
     * Routes a navigation by URI path. It returns true when the link was handled natively, which
     * stops the WebView loading it. Every matched path returns true even if no action runs. False
     * lets the WebView load the URL normally.
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, String url){
        // Only the deprecated callback passes null here.
        if (null == uri) {
            uri = Uri.parse(url);
        }

        KGLog.d("[sdk-log-cms]", "[overrideUrlLoading| url] ==> " + uri.toString());
        String uriPath = uri.getPath();
        // query表示是服务器跳转前端的参数
        String query = uri.getQueryParameter("query");
        // Opens the native gift window unless one with id "cms_gift" is already open; in that case
        // the link is still consumed and nothing happens.
        if ("/toGiftList".equals(uriPath)) {
            if (null == KGWindowManager.getNativeWindow("cms_gift")) {
                PreloadViews preLoadViews = KGCMS.getInstance().getPreloadViews();
                // The gift view is created once and cached in PreloadViews, so later taps reuse
                // it; it is refreshed with IAP config and the gold count on every show.
                if (null == preLoadViews.mGiftView) {
                    preLoadViews.mGiftView = new KGGiftView(mActivity);
                    preLoadViews.mGiftView.setWindowIdentifier("cms_gift");
                }
                KGTools.showKGView(mActivity, preLoadViews.mGiftView);

                preLoadViews.mGiftView.refresh(KGCMS.getInstance().getConfig().getIapConfig());
                preLoadViews.mGiftView.updateGoldCount();
                String popupButton = uri.getQueryParameter("popup_button");
                BiUtil.get().clickPopWindowButton(popupButton, "GiftWindow");
                BiUtil.get().openGiftWindow("pop_window");
            }
            return true;
        }

        // The "type" parameter chooses a preloaded view: "anniversary" or "activity". The view's
        // refresh is given the URL's "query" parameter, read through KGHttp.
        if ("/openActivity".equals(uriPath)) {
            String type = uri.getQueryParameter("type");
            String query2 = KGHttp.getQueryParameter(url, "query");

            String popupButton = uri.getQueryParameter("popup_button");
            PreloadViews preLoadViews = KGCMS.getInstance().getPreloadViews();
            // If the matching preloaded view is null, or the type is any other value, nothing is
            // shown but the link is still consumed.
            if ("anniversary".equals(type) && null != preLoadViews.mAnniversaryView) {
                preLoadViews.mAnniversaryView.setEventFrom("SDK");
                preLoadViews.mAnniversaryView.refresh(query2);
                KGTools.showKGView(mActivity, preLoadViews.mAnniversaryView);
                BiUtil.get().clickPopWindowButton(popupButton, "Anniversary");
            } else if ("activity".equals(type) && null != preLoadViews.mActivityView) {
                preLoadViews.mActivityView.setEventFrom("SDK");
                preLoadViews.mActivityView.refresh(query2);
                KGTools.showKGView(mActivity, preLoadViews.mActivityView);
            }
            return true;
        }

        // Passes the "query" parameter to the game as {"type":"openGameUI","param":query}, wrapped
        // by KGCMSError.None, then closes the popup and destroys its WebView.
        if ("/paramsForFront".equals(uriPath)) {//跳转游戏内页面
            OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "type", "openGameUI");
            JsonUtil.put(result, "param", query);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(result));
            finish();
            return true;
        }

        // Matches the whole URL, not the path; this is the refresh link on the error page loaded
        // by onReceivedError.
        if ("http://cms.example/refresh".equals(url)) {
            view.stopLoading();
            // Reloads the page that failed, so the user returns to the original popup rather than
            // the error page.
            webView.loadUrl(lastUrl);
            BiUtil.get().clickWebErrorRefresh("Popup");
            return true;
        }

        // Sends {"type":"soundControl","soundStatus":n} to the game callback, if one is set; for
        // example soundStatus=0 sends 0.
        if ("/videoStatus".equals(uriPath)) {
            try {
                String soundStatusStr = uri.getQueryParameter("soundStatus");
                // A missing or non-numeric soundStatus throws here and is logged by the catch
                // below; the link is still consumed.
                int soundStatus = Integer.parseInt(soundStatusStr);

                OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
                if (null != callback) {
                    JSONObject res = new JSONObject();
                    JsonUtil.put(res,"type","soundControl");
                    JsonUtil.put(res,"soundStatus", soundStatus);
                    callback.onCMSCallback(KGCMSError.None.toJSONObj(res));
                }
            } catch (Exception e) {
                KGLog.e("[sdk-log-cms]", "[KGCmsView | videoStatus]==》", e);
            }
            return true;
        }
        // Any other URL falls through to the WebView's default handling.
        return false;
    }

    /**
     * When the window is detached, the WebView is destroyed and removed from its container before
     * KGTools resets state for the Activity.
     */
    @Override
    protected void onDetached() {
        webView = KGTools.destroyWebView(rl_web_container, webView);
        KGTools.resetAndRecycle(mActivity);
    }

    /**
     * Used on render-process loss and after the game-UI link: removes the window, then destroys
     * the WebView.
     */
    public void finish() {
        closeCurrentWindow();
        webView = KGTools.destroyWebView(rl_web_container, webView);
    }

    /**
     * Returns KGPopWebView's class name instead of getClass(), so a subclass reports the same
     * identifier unless it overrides this method.
     */
    @Override
    public String getWindowIdentifier() {
        return KGPopWebView.class.getName();
    }

    /**
     * Factory callers use instead of the constructor: for the two game names checked here it
     * returns the transparent subclass, and for any other game this class.
     */
    public static KGPopWebView getPopWebView(Activity mActivity, String popupId) {
        if ("gog".equals(KGCMS.GAME_NAME) || "koa".equals(KGCMS.GAME_NAME)) {
            return new KGTransparentPopWebView(mActivity, popupId);
        }
        return new KGPopWebView(mActivity, popupId);
    }
}
