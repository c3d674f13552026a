/*
 * Hosts a web page in a full-screen window and turns the page's navigations into native actions.
 * The constructor lays out a background image, the web view container, back, close and share
 * buttons sized per game, and a loading spinner, then loads the start URL with the screen's
 * safe-area insets appended. Every navigation passes through overrideUrlLoading, which treats a
 * bridge URL prefix and a set of paths as commands: payment, screenshot sharing and saving,
 * external redirects, slogan and sound updates, and opening game UI. Results go to the host
 * through the KGCMS callback. Calls into page JavaScript wait for the first onPageFinished;
 * refresh and pay-config requests that arrive earlier are stored as tasks and posted at that
 * point. onAttached and onDetached report analytics and re-initialise entry points, chosen by the
 * window identifier.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.cms.OnCMSCallback;
import com.lorlabex.cms.R;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.cms.utils.ShareUtil;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGLoadingView;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The window is chosen by getWindowIdentifier, which drives analytics and detach behaviour, and by
 * activityType, which drives the buttons and diamond sync.
 */
public class KGBrowserView extends KGViewGroup {
    /**
     * Prefix the page uses as a message channel. Any navigation starting with it is consumed and
     * dispatched by its "action" query parameter, and it is never actually loaded.
     */
    public static final String JS_BRIDGE_PEX = "http://bridge.example/message";
    private int REQUEST_CODE_SDCARD = 1000;
    /**
     * Used for dialogs, toasts, permission requests and starting intents, and setSafeArea reads
     * the display cutout from its window.
     */
    private Activity            mActivity;
    private FrameLayout         fl_webview;
    private ImageView           iv_share;
    private KGWebView           webView;
    private KGLoading2          kg_loading;
    /**
     * Start URL as passed in, without the safe-area parameters. isOpenHostPage compares against
     * its host, and analytics events report it.
     */
    private String openUrl;
    /**
     * Set by the /sendSlogan path. The top share button uses it as both share title and text, and
     * it stays null until the page sends it.
     */
    private String              mSlogan;
    /**
     * Set through setEventFrom before the window is attached. It is passed with the activity open,
     * close and load-failure analytics events.
     */
    private String              from;
    /**
     * Recorded in onReceivedError and reloaded when the error page navigates to the refresh URL.
     * It stays null if no load error has happened.
     */
    private String              lastUrl;
    /**
     * Becomes true on the first onPageFinished and is never reset. refresh, refreshPayConfig and
     * changeDiamondCount check it before calling into the page.
     */
    private boolean             initLoadEnd;
    /**
     * One timestamp shared by the /shareActivity, /savePicture and /payForGift debounces, so a tap
     * on one of them can also hold back a quick tap on another.
     */
    private long                lastClickTime;
    /**
     * Selects the back and close behaviour and whether changeDiamondCount does anything.
     * "activity2" is the type that enables diamond sync and back-navigation inside the page.
     */
    private String              activityType;
    /**
     * Deferred refresh stored by refresh while the page is still loading. onPageFinished posts it
     * and clears it, and onDetached drops it. Each call overwrites the previous one, so only the
     * latest request survives.
     */
    private Runnable            refreshTask;
    /**
     * Deferred pay-config update with the same lifecycle as refreshTask, stored by
     * refreshPayConfig before the first page load finishes.
     */
    private Runnable            refreshPayConfigTask;
    private Runnable            runnable;

    /**
     * Children are added in drawing order: background, web view container, back, close, share,
     * then the spinner, so the spinner draws over the buttons and the buttons over the page.
     */
    public KGBrowserView(Activity activity, String openUrl, String activityType) {
        super(activity);
        this.mActivity = activity;
        this.activityType = activityType;
        this.initLoadEnd = false;
        this.openUrl = openUrl;
        // Clears this group's own background so the asset image added next shows through the
        // transparent web view.
        setBackgroundDrawable(null);

        ImageView backgroundView = new ImageView(activity);
        backgroundView.setBackgroundDrawable(null);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImgLoader.loadAsset("kg_cms__bg_cms.png", backgroundView);

        fl_webview = new FrameLayout(activity);
        fl_webview.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams webviewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(fl_webview, webviewParam);

        // Defaults are 35dp buttons with no margins. Each game branch overrides some of them; "ss"
        // keeps the 35dp close size and changes only the back size and the margins.
        int closeSize = UIUtil.dp2px(activity, 35);
        int backSize = UIUtil.dp2px(activity, 35);
        int backLeftMargin = 0;
        int backTopMargin = 0;
        int closeRightMargin = 0;
        int closeTopMargin = 0;
        if("gog".equals(KGCMS.GAME_NAME)){
            closeSize = UIUtil.dp2px(activity, 25);
            backSize = UIUtil.dp2px(activity, 25);
            backLeftMargin = UIUtil.dp2px(activity, 5);
            backTopMargin = UIUtil.dp2px(activity, 5);
            closeRightMargin = UIUtil.dp2px(activity, 10);
            closeTopMargin = UIUtil.dp2px(activity, 10);
        }else if("koa".equals(KGCMS.GAME_NAME)){
            closeSize = UIUtil.dp2px(activity, 23);
            backSize = UIUtil.dp2px(activity, 26);
            backLeftMargin = UIUtil.dp2px(activity, 19);
            backTopMargin = UIUtil.dp2px(activity, 4);
            closeRightMargin = UIUtil.dp2px(activity, 16);
            closeTopMargin = UIUtil.dp2px(activity, 7);
        }else if("ss".equals(KGCMS.GAME_NAME)){
            backSize = UIUtil.dp2px(activity, 26);
            backLeftMargin = UIUtil.dp2px(activity, 19);
            backTopMargin = UIUtil.dp2px(activity, 4);
            closeRightMargin = UIUtil.dp2px(activity, 2);
            closeTopMargin = UIUtil.dp2px(activity, 3);
        }
        View backView = null;
        // The back button is not created at all for game "gog" with activity type "anniversary".
        // backView then stays null and is passed as null to NotchWebView.
        if(!("gog".equals(KGCMS.GAME_NAME) && "anniversary".equals(activityType))){
            backView = new View(activity);
            Drawable backDrawable = UIUtil.getDrawable(activity, "kg_cms__btn_back");
            // Width follows the drawable's aspect ratio at the chosen height, so the icon is not
            // stretched.
            RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(backDrawable, backSize), backSize);
            backParam.leftMargin = backLeftMargin;
            backParam.topMargin = backTopMargin;
            addView(backView, backParam);
            backView.setBackground(backDrawable);

            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    KGLog.d("[sdk-log-cms]", "[KGBrowserView|onBack]==> click back button");
                    // For koaExpansion202007 the page is told "close" and the window then closes.
                    // For activity2 or loss_activity with history, the web view goes back and the
                    // window stays open. Every other case just closes.
                    if (webView != null) {
                        if ("koaExpansion202007".equals(activityType)) {
                            webView.callJSApi("close", null);
                        } else if (("activity2".equals(activityType) || TextUtils.equals("loss_activity",activityType)) && webView.canGoBack()) {
                            webView.goBack();
                            return;
                        }
                    }
                    closeCurrentWindow();
                }
            });
            // For droprate the button is still built and handed to NotchWebView but is hidden.
            if("droprate".equals(activityType)){
                backView.setVisibility(View.GONE);
            }
        }

        View closeView = new View(activity);
        Drawable closeDrawable = UIUtil.getDrawable(activity, "kg_cms__btn_close");
        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(closeDrawable, closeSize), closeSize);
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParam.rightMargin = closeRightMargin;
        closeParam.topMargin = closeTopMargin;
        addView(closeView, closeParam);
        closeView.setBackgroundDrawable(closeDrawable);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.d("[sdk-log-cms]", "[KGBrowserView|onClick]==> click close window");
                // Before closing, the page receives "close" for koaExpansion202007 or "refresh"
                // for activity2. Any other type closes directly.
                if (webView != null) {
                    if ("koaExpansion202007".equals(activityType)) {
                        webView.callJSApi("close", null);
                    }
                    if (TextUtils.equals("activity2", activityType)) {
                        webView.callJSApi("refresh", null);
                    }
                }
                closeCurrentWindow();
            }
        });

        // Create right share button & add to layout
        iv_share = new ImageView(activity);
        int shareSize = UIUtil.dp2px(activity, 35);
        int padding   = UIUtil.dp2px(activity, 3);
        iv_share.setBackgroundDrawable(null);
        iv_share.setPadding(padding, padding, padding, padding);
        iv_share.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable shareDrawable = UIUtil.getDrawable(activity, "kg_cms__btn_share");
        RelativeLayout.LayoutParams shareParam = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(shareDrawable, shareSize), shareSize);
        shareParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin is the close width plus the share width, which places the share icon
        // left of close. The gap between them is the share width minus close's own right margin.
        shareParam.rightMargin = closeParam.width + shareParam.width;
        addView(iv_share, shareParam);
        iv_share.setImageDrawable(shareDrawable);
        iv_share.setVisibility(View.GONE);
        iv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTopShareView();
            }
        });

        // The page background is transparent so the background image added earlier shows behind
        // the page content.
        webView = new NotchWebView(activity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
        FrameLayout.LayoutParams webviewParams2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fl_webview.addView(webView, webviewParams2);
        ((NotchWebView)webView).setBackView(backView);
        ((NotchWebView)webView).setCloseView(closeView);

        // Added last so it draws above the page and the buttons, centred. It is hidden by
        // progress, by page finish or by refresh.
        kg_loading = new KGLoading2(activity);
        RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(kg_loading, loadingParam);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the spinner at 90% progress instead of waiting for onPageFinished. Both
                // places check visibility first, so whichever comes first does the hiding and also
                // re-enables the share button and clears its colour filter.
                if (newProgress >= 90) {
                    if (kg_loading.getVisibility() == View.VISIBLE) {
                        kg_loading.setVisibility(View.GONE);
                        iv_share.setEnabled(true);
                        iv_share.clearColorFilter();
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.i("[sdk-log-cms]", "[KGBrowserView|onPageStarted]==> url: ", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-cms]", "[KGBrowserView|onPageFinished]==> " + getWindowIdentifier() + " & url: " + url);
                // Set before the deferred tasks are posted, so when a posted refresh runs and
                // calls refresh again, it takes the loaded branch instead of deferring once more.
                initLoadEnd = true;
                if (refreshTask != null) {
                    // Posting queues the task to run after this callback returns, and clearing the
                    // field means it runs once only.
                    post(refreshTask);
                    refreshTask = null;
                }
                if(refreshPayConfigTask != null){
                    post(refreshPayConfigTask);
                    refreshPayConfigTask = null;
                }
                if (kg_loading.getVisibility() == View.VISIBLE) {
                    kg_loading.setVisibility(View.GONE);
                    iv_share.setEnabled(true);
                    iv_share.clearColorFilter();
                }
                // Turns automatic image loading back on if it was off, so images load once the
                // page has finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // Only pushes the diamond count when activityType is activity2.
                changeDiamondCount();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w("[sdk-log-cms]", "[KGBrowserView|onReceivedError]==> desc: " + description + "; failingUrl: " + failingUrl + "; errorCode: " + errorCode);
                // The failing URL is kept so the error page's refresh link can retry it. The view
                // is then stopped and blanked before the local error page is loaded.
                lastUrl = failingUrl;
                try {
                    view.stopLoading();
                    view.clearView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.loadUrl("about:blank");
                // The error page is loaded on a later pass of the view's message queue, after the
                // about:blank load has been issued. Its path is built from the view's current
                // width.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(KGCMS.getInstance().getConfig().getErrorHtmlPath(view.getWidth()));
                    }
                });
                // A load-failure event is reported for the anniversary, activity and droprate
                // windows. droprate reads its keys from stored properties and reports only if they
                // exist.
                if ("cms_anniversary".equals(getWindowIdentifier())) {
                    BiUtil.get().webLoadFailed("Biography");

                } else if ("cms_activity".equals(getWindowIdentifier())) {
                    BiUtil.get().loadGameActivityFailed(openUrl, from);
                }else if ("droprate".equals(getWindowIdentifier())) {
                    JSONObject properties = (JSONObject) KGTools.getProperties("droprate");
                    if(properties!=null){
                        BiUtil.get().openProbabilityError(properties.optString("targetKey"),properties.optString("bi_track_key"));
                    }
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-cms]", "[KGBrowserView|onRenderProcessGone]");
                finish();
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                KGLog.i("[sdk-log-cms]", "[KGBrowserView|shouldOverrideUrlLoading|1]==> url: ", urlString);
                if (overrideUrlLoading(view, null, urlString)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, urlString);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String urlString = uri.toString();
                KGLog.i("[sdk-log-cms]", "[KGBrowserView|shouldOverrideUrlLoading|2]==> url: ", urlString);
                if (overrideUrlLoading(view, uri, urlString)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        KGLog.i("[sdk-log-cms]", "[KGBrowserView]==> openUrl: " + openUrl);
        // The safe-area insets are appended only to this first load. Later navigations do not get
        // them.
        webView.loadUrl(setSafeArea(openUrl));
    }

    /**
     * On API 28 and up, appends the display cutout's left and right safe insets as query
     * parameters, using 0 when there is no cutout. For example, with a left inset of 80 px,
     * "page?id=3" becomes "page?id=3&screen_safe_left=80&screen_safe_right=0", and a URL with no
     * "?" gets "?" instead of "&". Below API 28 the URL is returned unchanged.
     */
    private String setSafeArea(String openUrl){
        if (Build.VERSION.SDK_INT >= 28) {
            View contentView = mActivity.getWindow().getDecorView();
            int safeInsetLeft = 0;
            int safeInsetRight = 0;
            if (contentView != null) {
                DisplayCutout displayCutout = contentView.getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    safeInsetLeft = displayCutout.getSafeInsetLeft();
                    safeInsetRight = displayCutout.getSafeInsetRight();
                }
            }

            openUrl += openUrl.contains("?")?"&":"?";
            openUrl += "screen_safe_left="+safeInsetLeft;
            openUrl += "&screen_safe_right="+safeInsetRight;
        }
        return openUrl;
    }

    public void setEventFrom(String from) {
        this.from = from;
    }

    private void clickTopShareView() {
        // Posted, so the screenshot is taken on a later pass of the UI thread.
        KGBrowserView.this.post(new Runnable() {
            @Override
            public void run() {
                List<ActivityInfo> appInfoList = ShareUtil.getShareTargetInfo(mActivity, true);
                // With no app able to receive a share, a one-button hint dialog is shown instead.
                if (appInfoList.isEmpty()) {
                    final KGHintView view = new KGHintView(mActivity);
                    view.setTitleText(R.string.kg_cms__none_social_app_title).setMessage(R.string.kg_cms__none_social_app_content)
                            .setOnlyOneButton().setFirstBtnText(R.string.kg_cms__ok).setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_cms__btn_red"))
                            .setOnFirstBtnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.close();
                                }
                            }).show();

                } else {
                    // The whole web view is captured. saveViewDraw2File returns null after its own
                    // failure toast, and then no share view opens. A share view that is already
                    // showing is not replaced.
                    File savePicture = saveViewDraw2File(webView);
                    if (savePicture != null && KGWindowManager.getNativeWindow(KGShareView.class) == null) {
                        KGShareView shareView = new KGShareView(mActivity);
                        shareView.setPhotoPreferred();
                        // The slogan is used as both title and text, and it may still be null if
                        // the page never sent it.
                        shareView.setShareData(KGBrowserView.this.mSlogan, KGBrowserView.this.mSlogan, savePicture, appInfoList);
                        KGShareView.showShareView(mActivity, shareView);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the URL was handled here, so the web view does not load it, and false to
     * let it load normally. Bridge URLs are matched on the full string. Most commands are matched
     * on the path alone, whatever the host. /redirect also requires the current page to be on the
     * start URL's host, and the refresh command compares the whole URL string.
     */
    private boolean overrideUrlLoading(final WebView view, Uri uri, String urlString) {
        if (uri == null) {
            uri = Uri.parse(urlString);
        }
        final String path = uri.getPath();
        String jsonUri = uri.toString();
        long eventTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(jsonUri) && jsonUri.startsWith(JS_BRIDGE_PEX)) {
            String action = uri.getQueryParameter("action");
            switch (action) {
                case "cms_game_pay":
                    // A non-cancelable mask that closes itself after the configured number of
                    // seconds. It blocks the screen while the host handles payment and is not
                    // added twice.
                    if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
                        KGMaskView maskView = new KGMaskView(mActivity);
                        maskView.setCancelable(false);
                        maskView.showAndAutoClose(KGCMS.getInstance().getConfig().maskCancelSeconds);
                    }
                    showPayChannelSelectView(uri.getQueryParameter("params"));
                    break;
                case "diamond_not_enough":
                    // Asks the host, via callbackObterexPay, to open its own payment flow.
                    callbackObterexPay();
                    break;
                case "play":
                    String event = uri.getQueryParameter("event");
                    // Only the "gog4th" event triggers toGamePlayGC; other "play" events are
                    // consumed without effect.
                    if("gog4th".equals(event)){
                        toGamePlayGC();
                    }
                    break;
            }
            // Bridge URLs are always consumed, including unknown actions.
            return true;

        } else if ("/shareActivity".equals(path)) {
            // Acts only if more than 500 ms have passed since the last tap on any debounced path.
            // Otherwise it skips this branch and reaches the final return false, so the web view
            // loads the URL itself.
            if (eventTime - lastClickTime > 500) {
                lastClickTime = eventTime;
                clickWebShare(view, uri);
                return true;
            }

        } else if ("/savePicture".equals(path)) {
            if (eventTime - lastClickTime > 500) {
                final String dt = uri.getQueryParameter("type");
                if ("cms_anniversary".equals(getWindowIdentifier())) {
                    // Reports the save tap for the anniversary window before permission is asked.
                    BiUtil.get().savePicture("save_picture_event", dt, null);
                }

                lastClickTime = eventTime;
                final Uri finalUri = uri;
                // Storage permission is requested first. A result value of 1 counts as granted,
                // any other value as denied. An empty result map also counts as granted, because
                // the loop never clears allGet.
                PermissionParam param = new PermissionParam(PermissionType.PERMISSION_STORAGE);
                PermissionUtil.requestPermissions(mActivity, param, new PermissionCallback() {
                    @Override
                    public void onPermission(Map<PermissionType, Integer> resultMap) {
                        boolean allGet = true;
                        for (Integer s : resultMap.values()) {
                            if (s != 1) {
                                allGet = false;
                                break;
                            }
                        }
                        if (allGet) {
                            KGLog.i("[sdk-log-cms]", "[KGBrowserView|savePicture]==> get all permission succeed");
                            saveImageToSystemDcim(view, finalUri, dt);
                        } else {
                            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_save_picture_permission_failed),
                                    UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                        }
                    }
                });
                return true;
            }
        } else if ("/redirect".equals(path) && isOpenHostPage(view)) {
            // Builds an external URL from the "url" parameter plus user details from the config:
            // token, server, encoded user name, language, platform, package channel, SDK version
            // and a timestamp. An optional "query" parameter is decoded and appended as is, so a
            // query of "a%3D1" adds "&a=1" at the end.
            final String redirectBaseUrl = uri.getQueryParameter("url");
            String query = KGHttp.getQueryParameter(urlString, "query");
            if (!TextUtils.isEmpty(query)) {
                query = URLDecoder.decode(query);
            }
            KGCMSConfig config = KGCMS.getInstance().getConfig();
            StringBuilder builder = new StringBuilder();
            builder.append(redirectBaseUrl);
            builder.append("?token=").append(config.userInfo.anniToken);
            builder.append("&kingdom=").append(config.userInfo.serverId);
            builder.append("&lordname=").append(KGHttp.encode(config.userInfo.gameUserName));
            builder.append("&lang=").append(config.userInfo.lang);
            builder.append("&platform=").append("android");
            builder.append("&pkg_channel=").append(config.userInfo.pkgChannel);
            builder.append("&sdk=").append(config.sdkVersion);
            builder.append("&time_stamp=").append(System.currentTimeMillis());

            if (!TextUtils.isEmpty(query)) {
                builder.append('&').append(query);
            }
            String openUrl = builder.toString();
            // The full url carries the token, so only the base url is logged
            KGLog.i("[sdk-log-cms]", "[KGBrowserView|overrideUrlLoading]==> openUrl: ", redirectBaseUrl);
            Uri uzi = Uri.parse(openUrl);
            try {
                // Opens the URL in whatever app handles ACTION_VIEW. If that fails, it is only
                // logged, and the analytics event and return true still happen.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_VIEW);
                shareIntent.setData(uzi);
                mActivity.startActivity(shareIntent);

            } catch (Exception e) {
                KGLog.w("[sdk-log-cms]", "[KGBrowserView|overrideUrlLoading]==> open browser failed");
            }
            if ("cms_anniversary".equals(getWindowIdentifier())) {
                BiUtil.get().clickAnniversaryImageCollection(redirectBaseUrl);
            }
            return true;

        } else if ("http://cms.example/refresh".equals(urlString)) {
            // Retries the URL that failed in onReceivedError. Before any load error, lastUrl is
            // null.
            view.stopLoading();
            view.loadUrl(lastUrl);
            if ("cms_anniversary".equals(getWindowIdentifier())) {
                BiUtil.get().clickWebErrorRefresh("Biography");
            }
            return true;

        } else if ("/sendSlogan".equals(path)) {
            mSlogan = uri.getQueryParameter("slogan");
            String share_switch = uri.getQueryParameter("share_switch");
            // Only "1" shows the share button. Other values leave it as it was and do not hide it.
            if ("1".equals(share_switch)) {
                iv_share.setVisibility(View.VISIBLE);
            }
            return true;

        } else if ("/payForGift".equals(path)) {
            long currentTime = System.currentTimeMillis();
            // Taps within 1000 ms of the previous one are swallowed, and they also move
            // lastClickTime forward. A run of quick taps therefore keeps extending the blocked
            // window.
            if (currentTime - lastClickTime < 1000L) {
                lastClickTime = currentTime;
                return true;
            }
            String windowId = uri.getQueryParameter("window_id");
            String cms_product_id = uri.getQueryParameter("cms_product_id");
            String iap_id = uri.getQueryParameter("iap_id");
            String product_id = uri.getQueryParameter("product_id");
            String groupName = uri.getQueryParameter("groupname");
            String purchaseQuantity = uri.getQueryParameter("limited_purchase_quantity");
            String position = uri.getQueryParameter("position");
            String bi = KGHttp.getQueryParameter(urlString, "bi");
            // The "bi" value is read from the raw string and URL-decoded before it is passed to
            // analytics.
            bi = URLDecoder.decode(bi);
            List<String> payChannelList = KGCMS.getInstance().getConfig().supportPayChannel;
            // With no alternative channels configured, the pay callback goes straight out with
            // channel "default". Otherwise a channel picker opens, unless one is already open, and
            // the callback goes out when it closes, with the closed value as the channel.
            if (payChannelList.isEmpty()) {
                showMaskAndCallback(windowId, cms_product_id, iap_id, product_id, groupName, null);
                BiUtil.get().clickPayForPersonalizedGift(position, bi);

            } else if (KGWindowManager.getNativeWindow(KGPayChannelView.class) == null) {
                KGPayChannelView channelView = new KGPayChannelView(mActivity);
                channelView.setOnKGViewClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object o) {
                        showMaskAndCallback(windowId, cms_product_id, iap_id, product_id, groupName, (String) o);
                    }
                });
                KGTools.showKGView(mActivity, channelView);
                BiUtil.get().clickPayForPersonalizedGift(position, bi);
            }
            return true;

        } else if ("/videoStatus".equals(path)) {
            OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
            if (callback != null) {
                String soundStatus = uri.getQueryParameter("soundStatus");
                // The page's soundStatus is turned into an int by NumberUtil and forwarded to the
                // host as a soundControl message.
                int status = NumberUtil.toInt(soundStatus);
                JSONObject jsonObj = new JSONObject();
                JsonUtil.put(jsonObj, "type", "soundControl");
                JsonUtil.put(jsonObj, "soundStatus",status);
                callback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObj));
            }
            return true;

        }else if ("/paramsForFront".equals(path)) {
            String query = uri.getQueryParameter("query");
            // The "query" parameter is parsed as JSON. A non-empty target_type sends openGameUI
            // and closes every native window; failing that, a dashboard_type sends openGameScoreUI
            // and hides the cms_activity2 window. If neither is set, the message has no type. The
            // raw query string is always passed as "param".
            JSONObject queryObj = JsonUtil.buildJSONObject(query);
            String targetType = queryObj.optString("target_type", "");
            String dashboardType = queryObj.optString("dashboard_type", "");

            OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
            JSONObject jsonObj = new JSONObject();
            if(!TextUtils.isEmpty(targetType)){
                JsonUtil.put(jsonObj, "type", "openGameUI");
                KGWindowManager.cleanAllNativeWindow();
            }else if(!TextUtils.isEmpty(dashboardType)){
                JsonUtil.put(jsonObj, "type", "openGameScoreUI");
                KGWindowManager.hideWindow("cms_activity2");
            }
            JsonUtil.put(jsonObj, "param", query);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObj));

            return true;
        }

        return false;
    }

    /**
     * Compares the hosts of the start URL and the page now shown, ignoring case. It returns false
     * when either URL has no host or the current URL is null.
     */
    private boolean isOpenHostPage(WebView view) {
        String host = Uri.parse(openUrl).getHost();
        String current = view.getUrl();
        return host != null && current != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    /**
     * Uses channel "default" without asking when no channels are configured or when the page's
     * params set isUseDiamond to 1. Otherwise it shows a channel picker; the picker closes itself
     * on selection and the choice is forwarded.
     */
    private void showPayChannelSelectView(final String params){
        List<String> payChannelList = KGCMS.getInstance().getConfig().supportPayChannel;
        JSONObject jsonObject = JsonUtil.buildJSONObject(params);
        int isUseDiamond = jsonObject.optInt("isUseDiamond",0);
        if(payChannelList == null || payChannelList.isEmpty() || isUseDiamond == 1){
            selectPayTypeCall("default",params);
        } else {
            new com.lorlabex.common.view.impl.KGPayChannelView().setPayChannel(payChannelList).setOnClickItemListener(new OnKGViewClosedListener() {
                @Override
                public void onClosed(Object payChannel) {
                    KGWindowManager.closeWindow(com.lorlabex.common.view.impl.KGPayChannelView.class);
                    KGBrowserView.this.selectPayTypeCall(payChannel,params);
                }
            }).show();
        }
    }

    /**
     * Copies the page's params JSON, adds the chosen payChannel, and fills isUseDiamond from the
     * config only when the page left it out. The result is sent as a string under "params".
     * Nothing is sent without a host callback.
     */
    private void selectPayTypeCall(Object payChannel,String params){
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if(callback!=null){
            JSONObject jsonObj = new JSONObject();
            JsonUtil.put(jsonObj, "type", "cms_game_pay");
            JSONObject obj = JsonUtil.buildJSONObject(params);
            JsonUtil.put(obj,"payChannel", payChannel);
            if(!obj.has("isUseDiamond")){
                JsonUtil.put(obj,"isUseDiamond", KGCMS.getInstance().getConfig().isUseDiamond);
            }
            JsonUtil.put(jsonObj, "params", obj.toString());
            callback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObj));
        }
    }

    /**
     * Sends the host an "openObterexPay" message, and does nothing when no callback is registered.
     */
    private void callbackObterexPay(){
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if(callback!=null){
            JSONObject jsonObj = new JSONObject();
            JsonUtil.put(jsonObj, "type", "openObterexPay");
            callback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObj));
        }
    }

    /**
     * On API 29 and up, the image is first rendered into a file in the app cache. A MediaStore
     * image row is then inserted and the file's bytes are copied into it. Below API 29, the file
     * is written straight into the system DCIM folder and handed to the media scanner. On API 29
     * and up, savePicture2File reports its own failures. Both outcomes give a toast and an
     * anniversary analytics event, and the cache file is not removed here.
     */
    private void saveImageToSystemDcim(WebView view, Uri uri, final String dt) {
        String savePicName = FileUtil.buildPictureName();

        // Android 10 分区存储 直接存
        if (Build.VERSION.SDK_INT >= 29) {
            File picCacheDir = FileUtil.getFilesCacheDir(getContext(), "cms");
            File savePicture = new File(picCacheDir, savePicName);
            if (savePicture2File(view, uri, dt, savePicture, true)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, savePicName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + "*");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "");

                InputStream inputStream = null;
                OutputStream outputStream = null;

                Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContext().getContentResolver();
                // A null insert means no row was created, so the save is reported as failed and
                // nothing is copied.
                Uri insertUri = contentResolver.insert(externalContentUri, values);
                if (insertUri == null) {
                    IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_failed),
                            UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                    if ("cms_anniversary".equals(getWindowIdentifier())) {
                        BiUtil.get().savePicture("save_picture_done_event", dt, "Failure");
                    }
                    return;
                }
                try {
                    outputStream = contentResolver.openOutputStream(insertUri);
                    if (outputStream == null) {
                        IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_failed),
                                UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                        if ("cms_anniversary".equals(getWindowIdentifier())) {
                            BiUtil.get().savePicture("save_picture_done_event", dt, "Failure");
                        }
                        return;
                    }
                    inputStream = new FileInputStream(savePicture);
                    // Copies the cache file into the MediaStore entry 1 KB at a time until read
                    // returns -1, then flushes before success is reported.
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, byteCount);
                    }
                    outputStream.flush();

                    IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_succeed),
                            UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                    if ("cms_anniversary".equals(getWindowIdentifier())) {
                        BiUtil.get().savePicture("save_picture_done_event", dt, "Success");
                    }

                } catch (Exception e) {
                    IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_failed),
                            UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                    if ("cms_anniversary".equals(getWindowIdentifier())) {
                        BiUtil.get().savePicture("save_picture_done_event", dt, "Failure");
                    }

                } finally {
                    // Closes whichever of the two streams were opened, on success, on early return
                    // and on exception.
                    KGTools.closeIO(inputStream, outputStream);
                }
            }

        } else {
            File sysDcim = new File(FileUtil.getSystemDcim());
            File savePicture = new File(sysDcim, savePicName);
            // The success toast and analytics for this path come later, from the scan callback in
            // scanPicture2SystemDcim.
            boolean createFile = savePicture2File(view, uri, dt, savePicture, true);
            if (createFile) {
                scanPicture2SystemDcim(savePicture, dt);
            }
        }
    }

    /**
     * Everything happens only when no mask is already showing, so a second pay request while a
     * mask is up sends no callback. The mask is shown even when there is no host callback, and a
     * null payChannel is sent as "default".
     */
    private void showMaskAndCallback(String windowId, String cms_product_id, String iap_id, String payId, String groupName, String payChannel) {
        if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
            KGMaskView maskView = new KGMaskView(mActivity);
            maskView.setCancelable(false);
            maskView.showAndAutoClose(KGCMS.getInstance().getConfig().maskCancelSeconds);
            if (KGCMS.getInstance().getKGCMSCallback() != null) {
                JSONObject jsonObj = JsonUtil.putType("pay");
                JsonUtil.put(jsonObj, "windowId", windowId);
                JsonUtil.put(jsonObj, "cmsProductId", cms_product_id);
                JsonUtil.put(jsonObj, "iapId", iap_id);
                JsonUtil.put(jsonObj, "pay_id", payId);
                JsonUtil.put(jsonObj, "groupName", groupName);
                JsonUtil.put(jsonObj, "payChannel", (payChannel==null? "default":payChannel));

                KGCMS.getInstance().getKGCMSCallback().onCMSCallback(KGCMSError.None.toJSONObj(jsonObj));
            }
        }
    }

    /**
     * The share type, user id and gift id come from the parsed Uri. The upload and callback paths
     * are read from the fully decoded string. Without an SD card directory, the picture goes to
     * the app files directory with no permission prompt; otherwise storage permission is requested
     * first. The result of savePicture2File is ignored, and uploadPicture checks that the file
     * exists.
     */
    private void clickWebShare(final WebView view, final Uri uri) {
        final String dt = uri.getQueryParameter("type");
        final String user_id = uri.getQueryParameter("user_id");
        final String giftId = uri.getQueryParameter("giftId");
        String jsonUri = URLDecoder.decode(uri.toString());
        final String uploadPath = KGHttp.getQueryParameter(jsonUri, "uploadPath");
        final String callbackPath = KGHttp.getQueryParameter(jsonUri, "callbackPath");

        if ("cms_anniversary".equals(getWindowIdentifier())) {
            BiUtil.get().clickBrowserShare("click_share_event", "", "", "", dt, "");
        }
        File sdCardDir = FileUtil.getSdCardDir(mActivity, "cms");
        if (sdCardDir == null) {
            File appFilesDir = FileUtil.getAppFilesDir(mActivity, "cms");
            File savePicture = new File(appFilesDir, FileUtil.buildPictureName());
            savePicture2File(view, uri, dt, savePicture, false);
            uploadPicture(uploadPath, callbackPath, savePicture, dt, giftId, user_id);

        } else {
            PermissionParam param = new PermissionParam(PermissionType.PERMISSION_STORAGE);
            PermissionUtil.requestPermissions(mActivity, param, new PermissionCallback() {
                @Override
                public void onPermission(Map<PermissionType, Integer> resultMap) {
                    boolean allGet = true;
                    for (Integer s : resultMap.values()) {
                        if (s != 1) {
                            allGet = false;
                            break;
                        }
                    }
                    if (allGet) {
                        KGLog.i("[sdk-log-cms]", "[KGBrowserView|clickWebShare]==> get all permission succeed");
                        File savePicture = new File(sdCardDir, FileUtil.buildPictureName());
                        savePicture2File(view, uri, dt, savePicture, false);
                        uploadPicture(uploadPath, callbackPath, savePicture, dt, giftId, user_id);
                    } else {
                        IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_save_picture_permission_failed),
                                UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                    }
                }
            });
        }
    }

    /**
     * If all six page values (screenWidth, screenHeight, width, height, x, y) are non-zero, the
     * rectangle they give in page units is scaled to view pixels and cropped out. For example,
     * with a page width of 360, a view 1080 px wide, x=30 and width=300, left becomes
     * ceil(1080·30/360)=90 and the crop width becomes floor(1080·300/360)=900. If any value is
     * zero, including x or y at 0, the whole view is saved. Returns false on any exception, with a
     * toast only when toast is true.
     */
    private boolean savePicture2File(WebView view, Uri uri, String dt, File savePicture, boolean toast) {
        try {
            KGLog.i("[sdk-log-cms]", "[KGBrowserView|savePicture2File]==> start save picture to file");
            String widthString = uri.getQueryParameter("screenWidth");
            String heightString = uri.getQueryParameter("screenHeight");
            String imgWidthString = uri.getQueryParameter("width");
            String imgHeightString = uri.getQueryParameter("height");
            String leftString = uri.getQueryParameter("x");
            String topString = uri.getQueryParameter("y");

            float screenWidth = NumberUtil.toFloat(widthString);
            float screenHeight = NumberUtil.toFloat(heightString);
            float imgWidth = NumberUtil.toFloat(imgWidthString);
            float imgHeight = NumberUtil.toFloat(imgHeightString);
            float left = NumberUtil.toFloat(leftString);
            float top = NumberUtil.toFloat(topString);
            if (screenWidth != 0 && screenHeight != 0 && imgWidth != 0 && imgHeight != 0 && left != 0 && top != 0) {
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                left = (float) Math.ceil(viewWidth * (left / screenWidth));
                top = (float) Math.ceil(viewHeight * (top / screenHeight));

                imgWidth = viewWidth * (imgWidth / screenWidth);
                imgHeight = viewHeight * (imgHeight / screenHeight);
                imgWidth = (float) Math.floor(imgWidth);
                imgHeight = (float) Math.floor(imgHeight);

                // The full-size capture is freed as soon as the crop has been copied out of it.
                Bitmap webviewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(webviewBitmap);
                webView.draw(canvas);
                // A crop rectangle that runs past the captured bitmap makes createBitmap throw.
                // That is caught below and returns false.
                Bitmap saveBitmap = Bitmap.createBitmap(webviewBitmap, (int) left, (int) top, (int) imgWidth, (int) imgHeight);
                if (!webviewBitmap.isRecycled()) {
                    webviewBitmap.recycle();
                }
                FileUtil.createFile(savePicture);
                FileUtil.saveBitmap2File(saveBitmap, savePicture);
                if (!saveBitmap.isRecycled()) {
                    saveBitmap.recycle();
                }

            } else {
                Bitmap webviewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(webviewBitmap);
                webView.draw(canvas);
                FileUtil.createFile(savePicture);
                FileUtil.saveBitmap2File(webviewBitmap, savePicture);
                if (!webviewBitmap.isRecycled()) {
                    webviewBitmap.recycle();
                }
            }
            return true;

        } catch (Exception e) {
            KGLog.w("[sdk-log-cms]", "[KGBrowserView|savePicture2File]==> save picture failed", e);
            if (toast) {
                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_failed),
                        UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
            }
            // The failure event is reported for the anniversary window whether or not a toast was
            // shown.
            if ("cms_anniversary".equals(getWindowIdentifier())) {
                BiUtil.get().savePicture("save_picture_done_event", dt, "Failure");
            }
            return false;
        }
    }

    /**
     * The bitmap is sized from the web view, the given view is drawn into it, and it is written to
     * a new file in the SD-card "cms" directory. On any exception it shows the share-failed toast
     * and returns null.
     */
    private File saveViewDraw2File(View view) {
        try {
            Bitmap webviewBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(webviewBitmap);
            view.draw(canvas);

            File filesCacheDir = FileUtil.getSdCardDir(mActivity, "cms");
            File saveFile = new File(filesCacheDir, FileUtil.buildPictureName());
            FileUtil.createFile(saveFile);
            FileUtil.saveBitmap2File(webviewBitmap, saveFile);
            if (!webviewBitmap.isRecycled()) {
                webviewBitmap.recycle();
            }
            return saveFile;

        } catch (Exception e) {
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed),
                    UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
        }
        return null;
    }

    /**
     * Success is signalled only when the scan completes. There is no failure callback, so a scan
     * that never completes shows nothing.
     */
    private void scanPicture2SystemDcim(File file, final String dt) {
        FileUtil.scanFileToSystemDcim(mActivity, file, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_succeed),
                        UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                if ("cms_anniversary".equals(getWindowIdentifier())) {
                    BiUtil.get().savePicture("save_picture_done_event", dt, "Success");
                }
            }
        });
    }

    /**
     * A missing file ends the upload with a toast. If a loading view is already showing, the call
     * does nothing, which prevents overlapping uploads. The upload sends user fields and the
     * picture as "share_img", with a 60-second timeout. The loading view is closed on both
     * response and error.
     */
    private void uploadPicture(String uploadPath, String callbackPath, File file, String dt, String gift_id, String user_id) {
        if (!FileUtil.isExistsFile(file)) {
            KGLog.w("[sdk-log-cms]", "[KGBrowserView|uploadPicture]==> no such file: " + file.getPath());
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed),
                    UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
            return;
        }
        if (KGWindowManager.getNativeWindow(KGLoadingView.class) == null) {
            KGLoadingView loadingView = new KGLoadingView(mActivity);
            KGTools.showKGView(mActivity, loadingView);
            KGCMSConfig config = KGCMS.getInstance().getConfig();
            KGRequestBody body = new KGRequestBody().add("uid", config.userInfo.gameUid).add("share_type", dt)
                    .add("pkg_channel", config.userInfo.pkgChannel).add("fpid", config.userInfo.fpid).add("lang", config.userInfo.lang)
                    .add("platform", "android").add("game_id", config.userInfo.gameId).addFile("share_img", file);

            new KGRequest().body(body).url(config.cmsBaseUrl + uploadPath).callback(new Callback() {
                @Override
                public void onResponse(KGResponse result) {
                    KGLog.i("[sdk-log-cms]", "[KGBrowserView | uploadPicture | onResponse] ==> json:" + result.string());
                    KGWindowManager.closeWindow(KGLoadingView.class);
                    JSONObject jsonObject = result.toJSONObject();
                    try {
                        // Any missing field makes getInt, getJSONObject or getString throw
                        // JSONException, which leads to the share-failed toast. errCode 0 is the
                        // only success value.
                        int errCode = jsonObject.getInt("errCode");
                        if (errCode == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String share_id = data.getString("share_id");
                            String title = data.getString("title");
                            String share_img = data.getString("share_img");
                            String share_url = data.getString("share_url");
                            // If the window was detached while the upload ran, the share panel is
                            // not opened.
                            if (isDetached()) {
                                return;
                            }
                            openSharePanel(callbackPath, title, share_url, share_id, gift_id, dt, user_id, share_img, file);

                        } else {
                            String errMsg = jsonObject.getString("errMsg");
                            KGLog.w("[sdk-log-cms]", "[KGBrowserView | uploadPicture] ==> errCode = " + errCode + " & errMsg:" + errMsg);
                            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed),
                                    UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                        }

                    } catch (JSONException e) {
                        KGLog.w("[sdk-log-cms]", "[KGBrowserView | uploadPicture | catch] ==> upload picture response data parse failed:", e);
                        IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed),
                                UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                    }
                }

                @Override
                public void onError(KGResponse exception) {
                    KGLog.w("[sdk-log-cms]", "[KGBrowserView | uploadPicture | onError] ==> " + exception.toString());
                    KGWindowManager.closeWindow(KGLoadingView.class);
                    IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed),
                            UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                }
            }).timeout(60 * 1000).start();
        }
    }

    /**
     * Uses the same no-target hint dialog as the top share button. Otherwise it opens a share view
     * with the server's title and URL and the local image, unless one is already showing. When
     * that view closes, the share is reported back to the server, and for the anniversary window
     * the closed value is logged as the share result.
     */
    private void openSharePanel(final String callbackPath, final String title, final String shareUrl, final String shareId,
                                final String giftId, final String dt, final String user_id, final String shareImg, final File imgFile) {
        final List<ActivityInfo> activityInfoList = ShareUtil.getShareTargetInfo(mActivity, true);

        if (activityInfoList.isEmpty()) {
            final KGHintView view = new KGHintView(mActivity);
            view.setTitleText(R.string.kg_cms__none_social_app_title).setMessage(R.string.kg_cms__none_social_app_content)
                    .setOnlyOneButton().setFirstBtnText(R.string.kg_cms__ok).setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_cms__btn_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.close();
                        }
                    }).show();

        } else {
            if (KGWindowManager.getNativeWindow(KGShareView.class) == null) {
                KGShareView shareView = new KGShareView(mActivity);
                shareView.setShareData(title, shareUrl, imgFile, activityInfoList);
                KGShareView.showShareView(mActivity, shareView);
                shareView.setOnKGViewClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object o) {
                        shareAfterCallback(callbackPath, shareId, giftId, user_id, dt);
                        if ("cms_anniversary".equals(getWindowIdentifier())) {
                            BiUtil.get().browserShareResult(title, shareImg, shareUrl, dt, shareId, (String) o);
                        }
                    }
                });
                if ("cms_anniversary".equals(getWindowIdentifier())) {
                    BiUtil.get().clickBrowserShare("start_share_event", title, shareImg, shareUrl, dt, shareId);
                }
            }
        }
    }

    /**
     * Tells the activity server, at activityBaseUrl plus callbackPath, which share was made, with
     * the user and game identifiers and token. The response or error is only logged.
     */
    private void shareAfterCallback(String callbackPath, String shareId, String gift_id, String user_id, String dt) {
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        KGRequestBody body = new KGRequestBody().add("user_id", user_id).add("game_id", config.userInfo.gameId).add("fpid", config.userInfo.fpid)
                .add("uid", config.userInfo.gameUid).add("share_id", shareId).add("gift_id", gift_id)
                .add("lang", config.userInfo.lang).add("task_type", dt).add("game_token", config.userInfo.gameToken);

        new KGRequest().body(body).url(config.activityBaseUrl + callbackPath).callback(new Callback() {
            @Override
            public void onResponse(KGResponse result) {
                KGLog.i("[sdk-log-cms]", "[KGBrowserView|shareAfterCallback]==> share after callback result: " + result.string());
            }

            @Override
            public void onError(KGResponse exception) {
                KGLog.w("[sdk-log-cms]", "[KGBrowserView|shareAfterCallback]==> share after callback failed: " + exception.toString());
            }
        }).start();
    }

    /**
     * Returns an empty string until the page has sent a slogan.
     */
    public String getSloganText() {
        return mSlogan == null ? "" : mSlogan;
    }

    /**
     * Once the page has loaded, calls the page's refresh with par, pushes the diamond count and
     * hides the spinner on a posted task. Before that, it shows the spinner and stores a task.
     * onPageFinished posts it; the task hides the spinner and calls refresh again, which now takes
     * the loaded branch.
     */
    public void refresh(final String par) {
        if (webView == null) {
            KGLog.w("[sdk-log-cms]", "[KGBrowserView|refresh]==> webView is null");
            return;
        }
        if (initLoadEnd) {
            webView.callJSApi("refresh", par);
            changeDiamondCount();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    kg_loading.setVisibility(View.GONE);
                }
            });
        } else {
            KGLog.w("[sdk-log-cms]", "[KGBrowserView|refresh]==> initLoadEnd == false & " + getWindowIdentifier());
            kg_loading.setVisibility(View.VISIBLE);
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    KGLog.i("[sdk-log-cms]", "[KGBrowserView|refresh|run]==> run delayed refresh task");
                    kg_loading.setVisibility(View.GONE);
                    KGBrowserView.this.refresh(par);
                }
            };
        }
    }

    /**
     * Same deferral as refresh but with no spinner. Before the first load finishes, only the
     * latest params are kept.
     */
    public void refreshPayConfig(final String params){
        if (webView == null) {
            KGLog.w("[sdk-log-cms]", "[KGBrowserView|refreshPayConfig]==> webView is null");
            return;
        }
        if (initLoadEnd) {
            webView.callJSApi("setPayConf", params);
        } else {
            refreshPayConfigTask = new Runnable() {
                @Override
                public void run() {
                    KGLog.i("[sdk-log-cms]", "[KGBrowserView|refreshPayConfig|run]==> run delayed refresh task");
                    KGBrowserView.this.refreshPayConfig(params);
                }
            };
        }
    }

    /**
     * Closes the window first, then destroys the web view. webView takes the value returned by
     * destroyWebView, and the methods that null-check webView rely on this.
     */
    public void finish() {
        closeCurrentWindow();
        webView = KGTools.destroyWebView(fl_webview, webView);
        KGLog.i("[sdk-log-cms]", "[KGBrowserView|finish]==> finish window: " + getWindowIdentifier());
    }

    @Override
    protected void onAttached() {
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        if ("gog".equals(KGCMS.GAME_NAME) && "cms_anniversary".equals(getWindowIdentifier())) {
            BiUtil.get().openAnniversaryWindow();
        }
        if ("cms_activity".equals(getWindowIdentifier())) {
            BiUtil.get().openGameActivity(from, openUrl);
        } else if ("cms_lottery".equals(getWindowIdentifier())) {
            JSONObject properties = (JSONObject) KGTools.getProperties("cms_lottery");
            if(properties!=null){
                BiUtil.get().openLotteryView(properties.optString("bi_track_key"));
            }
        } else if ("gold_activity".equals(getWindowIdentifier())) {
            BiUtil.get().openGoldActivity("gold_activity", config.trackKey);
        }
    }

    @Override
    protected void onPause() {
        KGWindowManager.closeWindow(KGShareView.class);
    }

    @Override
    protected void onDetached() {
        refreshTask = null;
        runnable = null;
        refreshPayConfigTask = null;
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        String windowIdentifier = getWindowIdentifier();
        if ("cms_activity".equals(windowIdentifier)) {
            BiUtil.get().closeGameActivity(from, openUrl, mSlogan);
        } else if ("gog".equals(KGCMS.GAME_NAME) && "cms_anniversary".equals(windowIdentifier)) {
            BiUtil.get().closeAnniversaryWindow();
        }else if ("cms_lottery".equals(windowIdentifier)) {
            JSONObject properties = (JSONObject) KGTools.removeProperties("cms_lottery");
            if(properties!=null){
                BiUtil.get().closeLotteryView(properties.optString("bi_track_key"));
            }
        }else if ("droprate".equals(windowIdentifier)) {
            JSONObject properties = (JSONObject) KGTools.removeProperties("droprate");
            if(properties!=null){
                BiUtil.get().closeProbability(properties.optString("targetKey"),properties.optString("bi_track_key"));
            }
        }
        if ("gold_activity".equals(windowIdentifier)) {
            BiUtil.get().closeGoldActivity(windowIdentifier, config.trackKey);
        }

        // These windows re-initialise the host's activity entry when they close. Personalized
        // gift, reservoir and loss_activity each have their own follow-up.
        if ("cms_activity".equals(windowIdentifier) || "cms_activity2".equals(windowIdentifier)
                || "cms_reservation".equals(windowIdentifier) || "cms_lottery".equals(windowIdentifier)
                || "koaExpansion202007".equals(windowIdentifier) || "gold_activity".equals(windowIdentifier)) {
            KGCMS.getInstance().initCmsActivity();
        } else if ("cms_personalized_gift".equals(windowIdentifier)) {
            KGCMS.getInstance().initPersonalizedGiftPackage();
        }
        if("cms_reservoir".equals(windowIdentifier)){
            JSONObject jsonObj = new JSONObject();
            JsonUtil.put(jsonObj, "type", "closeReservoirView");
            KGCMS.getInstance().getKGCMSCallback().onCMSCallback(KGCMSError.None.toJSONObj(jsonObj));
        }
        if(TextUtils.equals("loss_activity",windowIdentifier)){
            KGCMS.getInstance().initLossActivityEntry();
        }
    }

    /**
     * Sends "playGog4thGC" to the host. The window closes only when a host callback exists to
     * receive it.
     */
    private void toGamePlayGC(){
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();

        JSONObject jsonObj = JsonUtil.putType("playGog4thGC");
        if(callback!=null){
            callback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObj));
            closeCurrentWindow();
        }
    }

    public KGWebView getWebView() {
        return webView;
    }

    /**
     * Acts only for activityType activity2 with a live web view, and only once the page has
     * loaded. It sends the page "setInfo" with the configured diamond count. Inside the posted
     * task, webView is checked again because finish may have destroyed it in the meantime.
     */
    public void changeDiamondCount() {
        if (webView == null || !TextUtils.equals("activity2", activityType)) {
            KGLog.w("[sdk-log-cms]", "[KGBrowserView|changeDiamondCount]==> webView is null");
            return;
        }
        if (initLoadEnd) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        KGCMSConfig config = KGCMS.getInstance().getConfig();
                        JSONObject jsonObject = new JSONObject();
                        JsonUtil.put(jsonObject, "diamond", config.getDiamondCount());
                        webView.callJSApi("setInfo", jsonObject.toString());
                    }
                }
            });
        }
    }
}
