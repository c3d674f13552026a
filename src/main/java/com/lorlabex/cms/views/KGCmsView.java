/*
 * Builds a full-screen news window: a background image, a top bar with a back button, a centred
 * tab strip and a close button, a web view below the bar, and a loading spinner over it. The
 * constructor opens the first tab, or shows the given url after selecting its category tab. Tab
 * taps come back through onTabSelected to loadTab, and every page load goes through load, which
 * shows the spinner. The web view client hides the spinner again. On a load error it stores the
 * failing url in lastUrl and shows the config's error page, whose refresh link overrideUrlLoading
 * turns into a reload of lastUrl. Links with the path "/toArticle" become article detail loads.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.TabInfo;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.List;

/**
 * The CMS news window: a tab bar (news and recommend, from the config's tab list) between back and
 * close buttons, over one web view that shows the selected tab's page or an article. Opened with
 * a url it shows that article, with the tab named by categoryId selected.
 */
public class KGCmsView extends KGViewGroup implements CusTabLayout.OnTabSelectedListener {

    /**
     * A navigation to exactly this url counts as a retry: overrideUrlLoading reloads lastUrl
     * instead of opening it.
     */
    private static final String REFRESH_URL = "http://cms.example/refresh";

    private final Activity activity;
    private final CusTabLayout tabLayout;
    private final KGLoading2 loading;
    private NotchWebView webView;
    private FrameLayout flWebView;
    /**
     * Url of the last page that failed, set in onReceivedError; null until the first failure.
     */
    private String lastUrl;

    public KGCmsView(Activity activity, String url, String categoryId) {
        super(activity);
        this.activity = activity;

        ImageView background = new ImageView(activity);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(background, new LayoutParams(-1, -1));
        ImgLoader.load("android_asset://kg_cms__bg_cms.png").into(background);

        // The back and close buttons are squares of this size, and the tab strip has the same
        // height, so the bar's parts line up.
        int barHeight = UIUtil.dp2px(activity, 40);
        View btnBack = new View(activity);
        btnBack.setId(UIUtil.getId(activity, "kg_tools__back"));
        btnBack.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__btn_back"));
        addView(btnBack, new LayoutParams(barHeight, barHeight));

        View btnClose = new View(activity);
        btnClose.setId(UIUtil.getId(activity, "kg_tools__close"));
        btnClose.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__btn_close"));
        LayoutParams closeLp = new LayoutParams(barHeight, barHeight);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(btnClose, closeLp);

        tabLayout = new CusTabLayout(activity);
        tabLayout.setId(UIUtil.getId(activity, "kg_tools__title"));
        LayoutParams tabLp = new LayoutParams(-2, barHeight);
        tabLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(tabLayout, tabLp);
        List<TabInfo> tabInfos = KGCMS.getInstance().getConfig().getTabInfos();
        if (!tabInfos.isEmpty()) {
            // Each tab gets an equal share of half the screen width; for example, a 1920 px screen
            // with 2 tabs gives 480 px per tab. The empty check leaves the strip unsized when the
            // config lists no tabs.
            tabLayout.setData((int) (UIUtil.scWidth() * 0.5F / tabInfos.size()), barHeight);
        }
        tabLayout.setOnTabSelectedListener(this);

        flWebView = new FrameLayout(activity);
        LayoutParams webLp = new LayoutParams(-1, -1);
        // The web container sits below the tab strip by the strip's id, which is why the strip
        // needs an id.
        webLp.addRule(RelativeLayout.BELOW, tabLayout.getId());
        addView(flWebView, webLp);

        webView = new NotchWebView(activity);
        // The hardware layer and the transparent background let the background image show through
        // the page.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The web view holds the two bar buttons so that it can move them clear of a display
        // cutout once it is attached.
        webView.setBackView(btnBack);
        webView.setCloseView(btnClose);
        flWebView.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        loading = new KGLoading2(activity);
        LayoutParams loadingLp = new LayoutParams(-2, -2);
        loadingLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The spinner is added after the web container, so it is drawn on top of the page.
        addView(loading, loadingLp);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner is hidden at 90 percent so a page that is still fetching its last
                // resources is already visible; onPageFinished hides it too.
                if (newProgress >= 90) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-cms]", "[KGCmsView | onPageFinished]==> url: " + url);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w("[sdk-log-cms]", "[KGCmsView | onReceivedError] ==> desc: " + description + "; failingUrl: " + failingUrl);
                // The failing url is kept for the refresh link. The broken load is stopped, the
                // error page is built for the view's current width, and the failure is reported to
                // BiUtil.
                lastUrl = failingUrl;
                view.stopLoading();
                view.loadUrl(KGCMS.getInstance().getConfig().getErrorHtmlPath(view.getWidth()));
                BiUtil.get().webLoadFailed("Cms");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads funnel into overrideUrlLoading; if it does not handle the link,
                // the default result decides.
                return overrideUrlLoading(request.getUrl(), request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoading(Uri.parse(url), url) || super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Back steps through the web history first and closes the window only when there is
        // nothing to go back to; onBackPressed applies the same rule to the system back key.
        btnBack.setOnClickListener(v -> {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                closeCurrentWindow();
            }
        });
        btnClose.setOnClickListener(v -> closeCurrentWindow());

        // With no url the first tab opens; otherwise the article url is shown with its category
        // tab selected.
        if (TextUtils.isEmpty(url)) {
            loadTab(0);
        } else {
            setTabStatusAndReloadUrl(url, categoryId);
        }
    }

    /**
     * Shows url (an article) and selects the tab whose path is "/" + categoryId, if there is one.
     */
    public void setTabStatusAndReloadUrl(String url, String categoryId) {
        List<TabInfo> tabInfos = KGCMS.getInstance().getConfig().getTabInfos();
        // The loop does not stop at the first match, so when several tabs share the path the last
        // one ends up selected; with no match the selection is left as it was.
        for (int i = 0; i < tabInfos.size(); i++) {
            if (TextUtils.equals(tabInfos.get(i).getPath(), "/" + categoryId) && tabLayout.getTabView(i) != null) {
                tabLayout.selectedTabView(tabLayout.getTabView(i));
            }
        }
        // The url is loaded whether or not a tab matched.
        load(url);
    }

    @Override
    public void onTabSelected(CusTabView tabView, int position) {
        loadTab(position);
    }

    /**
     * Opening a tab clears its red dot; the first open of a tab with an article id shows the
     * article.
     */
    private void loadTab(int position) {
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        // An out-of-range position, such as 0 when the config has no tabs, returns without loading
        // anything.
        if (position >= config.getTabInfos().size()) {
            return;
        }
        TabInfo tabInfo = config.getTabInfos().get(position);
        // The url is taken before the article id is cleared below, so the id is still set while
        // the url is built.
        load(config.getTabUrl(position, true));
        tabInfo.setArticleId(null);
        // The red dot is cleared in both the tab data and the tab view so the two agree; the view
        // may be missing, hence the null check.
        tabInfo.setHasRedDot(false);
        CusTabView tabView = tabLayout.getTabView(position);
        if (tabView != null) {
            tabView.setHasRedDot(false);
        }
    }

    private void load(String url) {
        // After onDetached has replaced webView, a null value here makes loads do nothing.
        if (webView == null) {
            return;
        }
        loading.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private boolean overrideUrlLoading(Uri uri, String url) {
        KGLog.d("[sdk-log-cms]", "[KGCmsView | overrideUrlLoading] ==> url: " + url);
        if (REFRESH_URL.equals(url)) {
            load(lastUrl);
            BiUtil.get().clickWebErrorRefresh("Cms");
            return true;
        }
        // Only the path is compared. For example, "/toArticle?article_id=5&category_id=2" loads
        // cmsBaseUrl plus "/details/5", with category_id 2 passed to buildUrl.
        if ("/toArticle".equals(uri.getPath())) {
            KGCMSConfig config = KGCMS.getInstance().getConfig();
            load(config.buildUrl(config.cmsBaseUrl, "/details/" + uri.getQueryParameter("article_id"),
                    "category_id", uri.getQueryParameter("category_id")));
            return true;
        }
        // False lets the web view follow the link itself.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closing asks the server again for the red dots, which the game shows on its entry.
     */
    @Override
    protected void onDetached() {
        // The web view is torn down inside its container, and the field keeps whatever
        // destroyWebView returns.
        webView = (NotchWebView) KGTools.destroyWebView(flWebView, webView);
        KGCMS.getInstance().initCmsStatus(false);
    }
}
