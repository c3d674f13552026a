/*
 * Shows a full-screen gift-shop window with a background image, a title strip, back and close
 * buttons, a gold counter and a WebView that loads the CMS "/gifts" page built from the shared
 * config. Navigations from the page go through overrideUrlLoading, which turns certain paths into
 * native actions: pay requests, title changes, opening an article window and reloading after a
 * load error. refresh calls the page's JS API only after the first page has finished loading.
 * Earlier calls are held in refreshTask, which onPageFinished posts. onDetached resets the CMS
 * status except on the first close of a preloaded window or while an article window is still open.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.cms.R;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class KGGiftView extends KGViewGroup {

    /**
     * Failing URL recorded by onReceivedError, and the target of the error page's refresh link; it
     * stays null until a load error has occurred.
     */
    private String lastUrl;
    private Activity activity;
    private TextView tv_gold, tv_title;
    private ImageView iv_bg;
    private KGWebView webView;
    private FrameLayout fl_webview;
    private KGLoading2 kg_loading;

    /**
     * Set on the first onPageFinished and never cleared. Any finished page counts, including
     * about:blank or the error page.
     */
    private boolean initLoadEnd;
    // refresh requested before the first page finished loading; run once it has
    private Runnable refreshTask;
    /**
     * Time of the last "/payForGift" navigation, used to drop repeats that arrive within 1000 ms
     * of it.
     */
    private long lastClickTime;
    /**
     * Taken from isPreloadCms; the first onDetached consumes it and skips the CMS status reset
     * that later detaches perform.
     */
    private boolean isIgnoreFirstClose;


    public KGGiftView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.initLoadEnd = false;
        this.isIgnoreFirstClose = KGCMS.getInstance().getConfig().isPreloadCms;

        iv_bg = new ImageView(activity);
        iv_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT, so the background fills the window; it is added first so every later
        // child draws above it.
        LayoutParams par_bg = new LayoutParams(-1, -1);
        addView(iv_bg, par_bg);

        tv_title = new TextView(activity);
        tv_title.setId(UIUtil.getId(activity, "kg_tools__title"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine();
        tv_title.setTextSize(18);
        tv_title.setIncludeFontPadding(false);
        tv_title.setTextColor(UIUtil.getColor(activity, "kg_cms__gift_window_title"));
        Drawable title_bg = UIUtil.getDrawable(activity, "kg_cms__gift_title_bg");
        int title_bg_h = UIUtil.dp2px(activity, 35);
        // The width follows the drawable's aspect ratio at a fixed 35 dp height, so the artwork is
        // not stretched.
        int title_bg_w = UIUtil.getRatioWidth(title_bg, title_bg_h);
        LayoutParams par_title = new LayoutParams(title_bg_w, title_bg_h);
        par_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
        par_title.bottomMargin = UIUtil.dp2px(activity, 2);
        addView(tv_title, par_title);
        tv_title.setBackgroundDrawable(title_bg);
        String windowTitle = UIUtil.getString(activity, R.string.kg_cms__gift_buy_page_default_title);
        // The text area is the strip width minus two strip heights, leaving one height of margin
        // on each side. For example, a 210 px wide, 35 px high strip leaves 140 px for the text.
        TvUtil.autoFitText(tv_title, windowTitle, title_bg_w - title_bg_h * 2, (float) title_bg_h);

        int btnBackSize = UIUtil.dp2px(activity, 35);
        View btnBack = new View(activity);
        btnBack.setId(UIUtil.getId(activity, "kg_tools__back"));
        Drawable btn_back = UIUtil.getDrawable(activity, "kg_cms__btn_back");
        int btn_back_w = UIUtil.getRatioWidth(btn_back, btnBackSize);
        LayoutParams par_btnBack = new LayoutParams(btn_back_w, btnBackSize);
        addView(btnBack, par_btnBack);
        btnBack.setBackgroundDrawable(btn_back);

        int btnCloseSize = UIUtil.dp2px(activity, 35);
        View btnClose = new View(activity);
        btnClose.setId(UIUtil.getId(activity, "kg_tools__close"));
        Drawable btn_close = UIUtil.getDrawable(activity, "kg_cms__btn_close");
        int btn_close_w = UIUtil.getRatioWidth(btn_close, btnCloseSize);
        LayoutParams par_btnClose = new LayoutParams(btn_close_w, btnCloseSize);
        par_btnClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(btnClose, par_btnClose);
        btnClose.setBackgroundDrawable(btn_close);

        RelativeLayout rl_goldBg = new RelativeLayout(activity);
        rl_goldBg.setBackgroundDrawable(null);
        // -2 is WRAP_CONTENT; the height matches the title strip, and the group sits just right of
        // the back button.
        LayoutParams par_coinBgView = new LayoutParams(-2, title_bg_h);
        par_coinBgView.addRule(RelativeLayout.RIGHT_OF, btnBack.getId());
        addView(rl_goldBg, par_coinBgView);

        tv_gold = new TextView(activity);
        tv_gold.setTextSize(14);
        tv_gold.setSingleLine();
        tv_gold.setTextColor(Color.WHITE);
        tv_gold.setText(KGCMS.getInstance().getConfig().getGoldCount());
        tv_gold.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // The coin icon edge is 80% of the strip height, e.g. 35 px gives 28 px.
        int goldIconEdge = (int) (title_bg_h * 0.8F);
        LayoutParams par_coinCountText = new LayoutParams(-2, goldIconEdge);
        // Half an icon of left margin makes the pill start under the icon's centre. The extra left
        // padding (margin + 5) keeps the count clear of the icon's right half.
        par_coinCountText.leftMargin = par_coinCountText.height / 2;
        par_coinCountText.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_goldBg.addView(tv_gold, par_coinCountText);
        // Minimum pill width is the screen width left after the title, back and close widths,
        // divided by 2.8. For example, 1080 − 300 − 35 − 35 = 710, and 710 / 2.8 truncates to 253.
        int maxGoldBgW = (int) ((UIUtil.scWidth() - par_title.width - par_btnBack.width - par_btnClose.width) / 2.8F);
        tv_gold.setMinWidth(maxGoldBgW);
        tv_gold.setPadding(par_coinCountText.leftMargin + 5, 0, par_coinCountText.leftMargin, 0);
        tv_gold.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__gold_count_bg"));

        View goldIconView = new View(activity);
        LayoutParams par_coinIconView = new LayoutParams(goldIconEdge, goldIconEdge);
        par_coinIconView.addRule(RelativeLayout.CENTER_VERTICAL);
        // Added after tv_gold, so the coin draws over the left end of the pill.
        rl_goldBg.addView(goldIconView, par_coinIconView);
        goldIconView.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__gold_coin"));

        fl_webview = new FrameLayout(activity);
        fl_webview.setBackgroundDrawable(null);
        LayoutParams par_webview = new LayoutParams(-1, -1);
        // The web area sits below the title strip and fills the rest of the window.
        par_webview.addRule(RelativeLayout.BELOW, this.tv_title.getId());
        addView(fl_webview, par_webview);

        kg_loading = new KGLoading2(activity);
        LayoutParams par_loading = new LayoutParams(-2, -2);
        par_loading.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The spinner is added after the web container, so it draws above the page while loading.
        addView(kg_loading, par_loading);

        webView = new NotchWebView(activity);
        // A transparent WebView background lets iv_bg show through wherever the page itself is
        // transparent.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
        webView.setBackgroundColor(Color.TRANSPARENT);
        fl_webview.addView(webView, new LayoutParams(-1, -1));
        ((NotchWebView) webView).setBackView(btnBack);
        ((NotchWebView) webView).setCloseView(btnClose);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner is hidden at 90% progress instead of waiting for onPageFinished, so
                // the page appears sooner.
                if (newProgress >= 90) {
                    if (kg_loading.getVisibility() == View.VISIBLE) {
                        kg_loading.setVisibility(View.GONE);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.d("[sdk-log-cms]", "[KGGiftView | onPageStarted] ==> url: " + url);
                // Runs for every load, including about:blank and the error page, so the spinner
                // reappears each time.
                kg_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-cms]", "[KGGiftView | onPageFinished]==> url: " + url);
                // Setting the flag first means the queued refresh, when it runs, takes the direct
                // JS path instead of queuing itself again.
                initLoadEnd = true;
                if (refreshTask != null) {
                    // Posted rather than run inline, so it runs after this callback returns.
                    // Clearing the field makes it run only once.
                    KGGiftView.this.post(refreshTask);
                    refreshTask = null;
                }
                if (kg_loading.getVisibility() == View.VISIBLE) {
                    kg_loading.setVisibility(View.GONE);
                }
                // Turns automatic image loading back on if the settings have it off, so images
                // load once the page is done.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w("[sdk-log-cms]", "[KGGiftView | onReceivedError] ==> desc: " + description + "; failingUrl: " + failingUrl + "; errorCode: " + errorCode);
                // Saved so the error page's refresh link can reload the page that failed.
                lastUrl = failingUrl;
                // Wrapped so an exception here does not skip loading the error page below.
                try {
                    view.stopLoading();
                    view.clearView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Blanks the view first. The error page load is posted so it runs after this
                // callback, and its path is picked from the view's current width.
                view.loadUrl("about:blank");
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(KGCMS.getInstance().getConfig().getErrorHtmlPath(view.getWidth()));
                    }
                });
                // Records a load-failure analytics event for this window type.
                BiUtil.get().webLoadFailed("Window");
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-cms]", "[KGGiftView|onRenderProcessGone]");
                // Returning true keeps the app process alive after the renderer dies. This view
                // does not recreate the WebView, so the window is closed and the dead one destroyed.
                finish();
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload and the legacy string overload both go to
                // overrideUrlLoading. This one passes the parsed Uri; the legacy one passes null
                // and lets the helper parse it.
                Uri uri = request.getUrl();
                String url = uri.toString();

                KGLog.d("[sdk-log-cms]", "[KGGiftView | shouldOverrideUrlLoading-2] ==> url: " + url);

                if (overrideUrlLoading(view, uri, url)) {
                    return true;
                }
                // Unhandled URLs go to the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KGLog.d("[sdk-log-cms]", "[KGGiftView | shouldOverrideUrlLoading-1] ==> url: " + url);

                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        KGCMSConfig config = KGCMS.getInstance().getConfig();
        // The IAP config is URL-encoded so it can be passed as a single query value; is_preload
        // tells the page whether this window was preloaded.
        String iapConfig = URLEncoder.encode(config.getIapConfig());
        String preload = config.isPreloadCms ? "1" : "0";

        String cmsUriPath = "/gifts";
        String openUrl = config.buildUrl(config.cmsBaseUrl, cmsUriPath, "iapConfig", iapConfig, "is_preload", preload);

        KGLog.i("[sdk-log-cms]", "[KGGiftView|KGGiftView]==> openUrl: " + openUrl);
        ((NotchWebView) webView).loadUrl(openUrl);

        // Back closes the whole window rather than stepping back in the page history; close does
        // the same.
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.v("[sdk-log-cms]", "[KGGiftView | onClick | back] ==> close window");
                closeCurrentWindow();
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.v("[sdk-log-cms]", "[KGGiftView | onClick | close] ==> close window");
                closeCurrentWindow();
            }
        });
    }

    /**
     * Returns true when the URL was handled natively and must not load. "/payForGift",
     * "/sendSlogan" and "/toArticle" are matched on the path only. The refresh link is matched on
     * the whole URL string. Everything else returns false and loads normally.
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, String url) {

        if (uri == null) {
            uri = Uri.parse(url);
        }
        String path = uri.getPath();

        if ("/payForGift".equals(path)) {
            // ignore repeated pay clicks within one second
            long t = System.currentTimeMillis();
            // The timestamp is updated even for dropped clicks, so steady tapping keeps being
            // dropped. For example, taps at 0, 800 and 1500 ms: the 800 ms tap is dropped (gap
            // 800), and the 1500 ms tap is dropped too (gap 700).
            if ((t - lastClickTime) < 1000) {
                lastClickTime = t;
                return true;
            }
            lastClickTime = t;
            String windowId = uri.getQueryParameter("window_id");
            String cmsProductId = uri.getQueryParameter("cms_product_id");
            String iapId = uri.getQueryParameter("iap_id");
            String payId = uri.getQueryParameter("product_id");
            String groupName = uri.getQueryParameter("groupname");
            String limitedQuantity = uri.getQueryParameter("limited_purchase_quantity");

            // With no pay channels configured, the callback fires at once and the channel is
            // reported as "default".
            if (KGCMS.getInstance().getConfig().supportPayChannel.isEmpty()) {
                showMaskAndCallback(windowId, cmsProductId, iapId, payId, groupName, null);
                BiUtil.get().clickPayForGift(getTitleText(), windowId, iapId, limitedQuantity);

            } else if (KGWindowManager.getNativeWindow(KGPayChannelView.class) == null) {
                KGTools.showKGView(activity,
                        new KGPayChannelView(activity)
                                .setOnKGViewClosedListener(new OnKGViewClosedListener() {
                                    @Override
                                    public void onClosed(Object obj) {
                                        // The picker passes the chosen channel name as the
                                        // closed-listener argument.
                                        showMaskAndCallback(windowId, cmsProductId, iapId, payId, groupName, (String) obj);
                                    }
                                }));
                BiUtil.get().clickPayForGift(getTitleText(), windowId, iapId, limitedQuantity);
            }

            // The pay path always consumes the navigation, even when the click was dropped.
            return true;

        } else if ("/sendSlogan".equals(path)) {
            String slogan = uri.getQueryParameter("slogan");
            // Width and height are read back from the strip's layout params, using the same
            // width-minus-two-heights text area as the constructor.
            ViewGroup.LayoutParams lp = this.tv_title.getLayoutParams();
            int w = lp.width - lp.height * 2;
            TvUtil.autoFitText(tv_title, slogan, w, lp.height);
            return true;

        } else if ("/toArticle".equals(path)) {
            String articleId = uri.getQueryParameter("article_id");
            String categoryId = uri.getQueryParameter("category_id");
            String giftId = uri.getQueryParameter("gift_id");
            String windowId = uri.getQueryParameter("window_id");

            KGCMSConfig config = KGCMS.getInstance().getConfig();
            // The article URL is "/details/<article_id>" under the CMS base URL, with category_id
            // as a query value.
            String openUrl = config.buildUrl(config.cmsBaseUrl, "/details/" + articleId, "category_id", categoryId);
            KGCmsView articleWindow = KGWindowManager.getNativeWindow(KGCmsView.class);
            // Only one article window is kept: an open one is reloaded with the new URL and tab
            // and brought to the front, and otherwise a new one is shown.
            if (articleWindow == null) {
                KGTools.showKGView(activity, new KGCmsView(activity, openUrl, categoryId));
            } else {
                articleWindow.setTabStatusAndReloadUrl(openUrl, categoryId);
                KGWindowManager.bringToFront(articleWindow);
            }
            BiUtil.get().clickStrategy(getTitleText(), windowId, giftId, articleId);
            return true;

        } else if ("http://cms.example/refresh".equals(url)) {
            view.stopLoading();
            // Reloads the URL saved by onReceivedError, replacing the error page.
            view.loadUrl(lastUrl);
            BiUtil.get().clickWebErrorRefresh("Window");
            return true;

        }

        return false;
    }

    /**
     * Nothing is shown or reported while a mask is already open, which also blocks duplicate pay
     * callbacks during that time. The mask cannot be cancelled by the user and closes after
     * maskCancelSeconds. The callback JSON has type "pay", the ids and the channel, with null
     * mapped to "default".
     */
    private void showMaskAndCallback(String windowId, String cmsProductId, String iapId,
                                     String payId, String groupName, String payChannel) {
        if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
            KGMaskView mv = new KGMaskView(activity);
            mv.setCancelable(false);
            mv.showAndAutoClose(KGCMS.getInstance().getConfig().maskCancelSeconds);

            if (KGCMS.getInstance().getKGCMSCallback() != null) {
                JSONObject result = JsonUtil.putType("pay");
                JsonUtil.put(result, "windowId", windowId);
                JsonUtil.put(result, "cmsProductId", cmsProductId);
                JsonUtil.put(result, "iapId", iapId);
                JsonUtil.put(result, "pay_id", payId);
                JsonUtil.put(result, "groupName", groupName);
                JsonUtil.put(result, "payChannel", payChannel == null ? "default" : payChannel);
                KGCMS.getInstance().getKGCMSCallback().onCMSCallback(KGCMSError.None.toJSONObj(result));
            }
        }
    }

    /**
     * Posts through tv_gold so the text is always set on the UI thread, whichever thread calls
     * this.
     */
    public void updateGoldCount() {
        tv_gold.post(new Runnable() {
            @Override
            public void run() {
                tv_gold.setText(KGCMS.getInstance().getConfig().getGoldCount());
            }
        });
    }

    /**
     * Returns the current title text, including any slogan set by the page. The analytics events
     * use it.
     */
    public String getTitleText() {
        return tv_title.getText().toString();
    }

    @Override
    protected void onAttached() {
        // With no windowBg configured, the bundled asset is used. Otherwise the remote image
        // loads, with the same asset as placeholder and on error.
        if (TextUtils.isEmpty(KGCMS.getInstance().getConfig().windowBg)) {
            ImgLoader.load("android_asset://kg_cms__gift_bg.png").into(iv_bg);

        } else {
            ImgLoader.load(KGCMS.getInstance().getConfig().windowBg)
                    .placeholder("android_asset://kg_cms__gift_bg.png")
                    .error("android_asset://kg_cms__gift_bg.png")
                    .into(iv_bg);
        }
    }

    @Override
    public void onDetached() {
        // Drops any queued refresh so it cannot run after the window is gone.
        refreshTask = null;
        KGTools.resetAndRecycle(activity);

        if (getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
        // The first close of a preloaded window only clears the flag. Later closes reset the CMS
        // status, but only if no article window is open.
        if (isIgnoreFirstClose) {
            isIgnoreFirstClose = false;
        } else if (KGWindowManager.getNativeWindow(KGCmsView.class) == null) {
            KGCMS.getInstance().initCmsStatus(false);
        }
    }

    /**
     * Calls the page's "refresh" JS API once a page has finished loading. Earlier calls keep only
     * the latest parameters in refreshTask, replacing any previously queued call.
     */
    public void refresh(final String jsonParams) {
        if (webView == null) {
            KGLog.w("[sdk-log-cms]", "[KGGiftView|refresh]==> webView is null");
            return;
        }
        if (initLoadEnd) {
            webView.callJSApi("refresh", jsonParams);
            kg_loading.setVisibility(View.GONE);
            return;
        }
        KGLog.w("[sdk-log-cms]", "[KGGiftView|refresh]==> initLoadEnd == false");
        kg_loading.setVisibility(View.VISIBLE);
        refreshTask = new Runnable() {
            @Override
            public void run() {
                KGLog.i("[sdk-log-cms]", "[KGGiftView|refresh|run]==> run delayed refresh task");
                kg_loading.setVisibility(View.GONE);
                // Calls refresh again; initLoadEnd is true by then, so this reaches the JS call.
                refresh(jsonParams);
            }
        };
    }

    public void finish() {
        closeCurrentWindow();
        // Stores whatever destroyWebView returns, and refresh checks webView for null before using
        // it.
        webView = KGTools.destroyWebView(fl_webview, webView);
        KGLog.i("[sdk-log-cms]", "[KGGiftView|finish]==> finish window: " + getWindowIdentifier());
    }

}
