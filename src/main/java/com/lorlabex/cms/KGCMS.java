/*
 * Acts as the single entry point through which a host game drives an in-game content and promotion
 * layer. initWithConfig parses a JSON config into the shared KGCMSConfig, then fires four
 * asynchronous requests. Their responses fill its flags and info maps, report to the
 * OnCMSCallback, and, when the server allows preloading, pre-create views held in PreloadViews.
 * sendMessageToCmsSdk dispatches JSON messages by their "method" string: a few update config or
 * web windows directly, and the rest need a successful init and run on the UI thread. Window
 * openers either show a preloaded view refreshed with the message parameters or build a new
 * browser view from a URL.
 */
package com.lorlabex.cms;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.cms.views.KGBrowserView;
import com.lorlabex.cms.views.KGCmsView;
import com.lorlabex.cms.views.KGGiftView;
import com.lorlabex.cms.views.KGHintView;
import com.lorlabex.cms.views.KGPopWebView;
import com.lorlabex.cms.views.KGWebBrowserView;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGWebView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KGCMS {
    /**
     * Tag used for this class's KGLog messages.
     */
    public static final String _TAG                  = "[sdk-log-cms]";
    /**
     * Subfolder name under both the app files dir and the SD card dir; init clears both folders on
     * every run, whether or not the config parses.
     */
    public static final String FILE_CHILD_PATH       = "cms";
    /**
     * These constants serve as window identifiers for KGWindowManager lookups and as keys into the
     * config info maps; GOLD_ACTIVITY and CMS_EXPANSION are also accepted as message method names.
     */
    public static final String CMS_GIFT              = "cms_gift";// 礼包
    public static final String CMS_PERSONAL_GIFT     = "cms_personalized_gift";// 个性化礼包
    public static final String CMS_ANNIVERSARY       = "cms_anniversary";// 周年庆
    public static final String CMS_ACTIVITY          = "cms_activity";// 运营活动
    public static final String CMS_RESERVATION       = "cms_reservation";// 预约活动
    public static final String GOLD_ACTIVITY         = "gold_activity";// 游戏活动
    public static final String CMS_ACTIVITY_2        = "cms_activity2";// 游戏活动2
    /**
     * Method-name alias for opening the activity2 window, distinct from the window identifier
     * CMS_ACTIVITY_2 used for lookups.
     */
    public static final String CMS_ACTIVITY_2_EVENT_TYPE        = "activity2";// 游戏活动2
    public static final String CMS_LOSS_ACTIVITY     = "loss_activity";// 挽留礼包
    public static final String CMS_LOTTERY           = "cms_lottery";// 抽奖
    public static final String CMS_EXPANSION         = "koaExpansion202007";// 扩张
    public static final String DROPRATE              = "droprate";// 概率公示
    public static final String CMS_RESERVOIR         = "cms_reservoir";// 霸业蓄水池

    /**
     * Passed into the KGCMSConfig constructor and logged when initWithConfig runs.
     */
    private static final String SDK_VERSION          = "5.03";
    private static final String API_VERSION          = "5.03";
    /**
     * Server error code accepted alongside 0 by all four response handlers: the response is still
     * parsed, but where a handler keeps a preload flag that flag becomes false, so windows are
     * later built from URLs instead of preloaded views.
     */
    private static final int    NOT_PRELOAD          = 20001;
    /**
     * Default for a missing errCode, so a response without that field fails the 0 / NOT_PRELOAD
     * check and is treated as an error.
     */
    private static final int    NOT_FOUND            = -1;

    /**
     * Read reflectively from the resource BuildConfig at class load; the value "as" flips the tab
     * order in init and reverses the red-dot list in initCmsStatus.
     */
    public static String        GAME_NAME;

    /**
     * Written only by init; false after a config parse failure, which makes sendMessageToCmsSdk
     * drop the messages it would otherwise post to the UI thread, while the config setters still
     * run.
     */
    private boolean             initialized;
    /**
     * Shared config written by init, the four request callbacks and the setter messages, and read
     * when building URLs and when choosing between preloaded and URL-built windows.
     */
    private KGCMSConfig mConfig          = new KGCMSConfig(SDK_VERSION);
    /**
     * Holds views and popup ids prepared ahead of use; reset at each init and consulted by the
     * window-opening branches.
     */
    private PreloadViews        mPreloadViews    = new PreloadViews();
    /**
     * Created lazily by getInstance on first call.
     */
    private static KGCMS        INSTANCE;
    /**
     * Set by initWithConfig before parsing so that a config failure can still be reported back to
     * the host.
     */
    private OnCMSCallback       mKGCMSCallback;

    static {
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.cms,Version:local-build,commitId:22d55c832d930d188385edeeae9a6d5b56e46444,buildTime:2023.12.06-19:07:55");
        // The result is cast to String and only ever compared with "as".equals, so a null value
        // selects the default tab ordering.
        GAME_NAME = (String) KGTools.getField("com.lorlabex.cms.resource.BuildConfig", "GAME_NAME");
    }

    /**
     * Private so instances come only from getInstance; the constructor only logs the resource
     * version name.
     */
    private KGCMS() {
        KGLog.i(_TAG, "[KGCMS|res|build_code]==> ", KGTools.getField("com.lorlabex.cms.resource.BuildConfig", "VERSION_NAME"));
    }

    /**
     * Lazy singleton accessor; the instance persists across repeated initWithConfig calls, which
     * reset its state instead of creating a new object.
     */
    public static KGCMS getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new KGCMS();
        }
        return INSTANCE;
    }

    /**
     * Setup entry point. When called on the UI thread, parsing and the network kickoff move to a
     * thread started by ThreadUtil.start, so this method can return before initialized is set;
     * from any other thread init runs inline. The callback is stored and KGTools.init receives the
     * activity before init runs.
     */
    public void initWithConfig(final Activity activity, final String configJsonStr, OnCMSCallback callback) {
        KGLog.i(_TAG, "[KGCMS|initWithConfig]==> sdk_version: ", SDK_VERSION);
        mKGCMSCallback = callback;
        KGTools.init(activity);
        if (ThreadUtil.isUIThread()) {
            KGLog.d(_TAG, "[KGCMS|initWithConfig]==> main thread init cms...");
            ThreadUtil.start(new Runnable() {
                @Override
                public void run() {
                    init(activity, configJsonStr);
                }
            });
        } else {
            init(activity, configJsonStr);
        }
    }

    /**
     * Resets config and preload views, then parses. cmsBaseUrl and the userInfo fields gameId,
     * serverId, gameUid, lang, fpid and pkgChannel are mandatory: a missing one throws
     * JSONException, leaves initialized false and sends InvalidConfigData to the callback. The
     * other URLs, tokens and city level fall back to empty strings via optString, and isUseDiamond
     * to 0. On success the four server requests start; on failure none do.
     */
    private void init(Activity activity, String config) {
        KGLog.i(_TAG, "[KGCMS|init]==> cms load init config");
        try {
            mConfig.reset();
            mPreloadViews.reset();
            JSONObject jsonObject = new JSONObject(config);
            mConfig.cmsBaseUrl = jsonObject.getString("cmsBaseUrl");
            mConfig.activityBaseUrl = jsonObject.optString("activityBaseUrl");
            mConfig.anniversaryBaseUrl = jsonObject.optString("anniversaryBaseUrl");
            mConfig.reservoirBaseUrl = jsonObject.optString("reservoirBaseUrl");
            mConfig.activityEntryBaseUrl = jsonObject.optString("activityEntryBaseUrl");
            mConfig.reservoirSecret = jsonObject.optString("reservoirSecret");
            mConfig.isUseDiamond = jsonObject.optInt("isUseDiamond", 0);

            // Channels are appended one by one after reset; a missing or empty array leaves the
            // list as reset left it.
            JSONArray supportPayChannelJsonArray = jsonObject.optJSONArray("supportPayChannel");
            if (supportPayChannelJsonArray != null && supportPayChannelJsonArray.length() > 0) {
                for (int i = 0; i < supportPayChannelJsonArray.length(); i++) {
                    mConfig.supportPayChannel.add(supportPayChannelJsonArray.getString(i));
                }
            }

            // Parsing is not atomic: fields set before a later getString throws remain in mConfig
            // even though initialized ends up false.
            JSONObject userInfoJsonObject = jsonObject.getJSONObject("userInfo");
            mConfig.setGameId(userInfoJsonObject.getString("gameId"));
            mConfig.setServerId(userInfoJsonObject.getString("serverId"));
            mConfig.setGameUid(userInfoJsonObject.getString("gameUid"));
            mConfig.setLang(userInfoJsonObject.getString("lang"));
            mConfig.setFpid(userInfoJsonObject.getString("fpid"));
            mConfig.setPkgChannel(userInfoJsonObject.getString("pkgChannel"));
            mConfig.setGameToken(userInfoJsonObject.optString("gameToken"));
            mConfig.setGameUserName(userInfoJsonObject.optString("gameUserName"));
            mConfig.setAnniToken(userInfoJsonObject.optString("anniToken"));
            mConfig.setCityLevel(userInfoJsonObject.optString("cityLevel"));

            // Exactly two tabs are registered, in an order that depends on GAME_NAME;
            // initCmsStatus applies its red-dot list only when that list has the same length as
            // this tab list.
            if ("as".equals(GAME_NAME)) {
                mConfig.getTabInfos().add(new TabInfo("/recommend"));
                mConfig.getTabInfos().add(new TabInfo("/news"));
            } else {
                mConfig.getTabInfos().add(new TabInfo("/news"));
                mConfig.getTabInfos().add(new TabInfo("/recommend"));
            }
            initialized = true;
        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGCMS|init]==> cms load init config failed", e);
            initialized = false;
            if (mKGCMSCallback != null) {
                mKGCMSCallback.onCMSCallback(KGCMSError.InvalidConfigData.toJSONObj());
            }
        }
        // Runs whether or not parsing succeeded, so the language and the cleared cache folders
        // apply even after a config failure; the early return below only skips the network
        // requests.
        KGTools.setLang(mConfig.userInfo.lang);
        FileUtil.clearFolder(FileUtil.getAppFilesDir(activity, FILE_CHILD_PATH));
        FileUtil.clearFolder(FileUtil.getSdCardDir(activity, FILE_CHILD_PATH));
        if (!initialized) {
            return;
        }
        // The four requests run asynchronously and independently, so their callbacks can arrive in
        // any order. Passing true lets initCmsStatus act on the popup id list.
        initCmsStatus(true);
        initCmsActivity();
        initPersonalizedGiftPackage();
        initLossActivityEntry();
    }

    /**
     * Dispatches a host message by its "method" field. The config setters, the WeChat toast and
     * the web window open and close run without the initialized check; every other method requires
     * a successful init and is posted to the UI thread. The outer catch covers only the
     * synchronous part, so exceptions thrown later inside the posted Runnable are not caught here.
     * An unknown method posts a Runnable that matches no branch.
     */
    public void sendMessageToCmsSdk(final Activity activity, JSONObject jsonObject) {
        JSONObject replaceParmMapToJsonObject = jsonObject;
        KGLog.json(replaceParmMapToJsonObject);
        try {
            final String method = replaceParmMapToJsonObject.optString("method");
            if ("setDefaultIapList".equals(method)) {
                JSONObject parameters = replaceParmMapToJsonObject.getJSONObject("parameters");
                // The whole parameters object is stored as a JSON string; a message without
                // "parameters" throws and is logged by the outer catch.
                mConfig.defaultIapList = parameters.toString();
            } else if ("setAppStoreIapList".equals(method)) {
                JSONObject parameters = replaceParmMapToJsonObject.getJSONObject("parameters");
                mConfig.appStoreIapList = parameters.toString();
            } else if ("setGoldCount".equals(method)) {
                JSONObject parameters = replaceParmMapToJsonObject.getJSONObject("parameters");
                // Both keys are required; if "diamond" is missing, goldCount has already been
                // updated when the exception is thrown.
                mConfig.setGoldCount(parameters.getString("goldCount"));
                mConfig.setDiamondCount(parameters.getString("diamond"));
            } else if ("notInstalledWechat".equals(method)) {
                IToast.show(activity, UIUtil.getText(activity, R.string.kg_cms__toast_not_installed_wechat), UIUtil.getDrawableId(activity, "kg_cms__bg_toast"));
                KGWindowManager.closeWindow(KGMaskView.class);
            } else if ("setCityLevel".equals(method)) {
                JSONObject parameters = replaceParmMapToJsonObject.getJSONObject("parameters");
                String cityLevel = parameters.getString("cityLevel");
                mConfig.setCityLevel(cityLevel);
                // The loss-activity entry request sends city_level, so a new level triggers a
                // refetch of that entry list.
                initLossActivityEntry();
            } else if ("showWebWindow".equals(method)) {
                JSONObject parameters = replaceParmMapToJsonObject.getJSONObject("parameters");
                String url = parameters.getString("url");
                String x = parameters.getString("x");
                String y = parameters.getString("y");
                String width = parameters.getString("width");
                String height = parameters.getString("height");
                // x, y, width and height are screen fractions. On a 1080 by 1920 screen with x
                // "0.1", y "0.25", width "0.5" and height "0.5", the window sits at 108, 480 and
                // measures 540 by 960; sizes are truncated to int while positions stay float.
                final float realX = UIUtil.scWidth() * NumberUtil.toFloat(x);
                final float realY = UIUtil.scHeight() * NumberUtil.toFloat(y);
                final int realWidth = (int) (UIUtil.scWidth() * NumberUtil.toFloat(width));
                final int realHeight = (int) (UIUtil.scHeight() * NumberUtil.toFloat(height));
                // Read from the top-level message, not from parameters, and defaults to true when
                // absent.
                final boolean backPressedThrough = replaceParmMapToJsonObject.optBoolean("backThrough", true);
                final ViewGroup contentView = KGTools.getActivityContentView(activity);
                // View creation is posted to the content view's queue so it runs on the UI thread;
                // the check inside the Runnable keeps one KGWebBrowserView at a time, so a second
                // showWebWindow is ignored while one exists.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (KGWindowManager.getNativeWindow(KGWebBrowserView.class) == null) {
                            KGWebBrowserView webBrowserView = new KGWebBrowserView(activity, url, realX, realY, realWidth, realHeight);
                            webBrowserView.setBackPressedThrough(backPressedThrough);
                            contentView.addView(webBrowserView, new ViewGroup.LayoutParams(realWidth, realHeight));
                        }
                    }
                });
                return;
            } else if ("closeWebWindow".equals(method)) {
                // Closes by class, whatever URL the open window shows.
                KGWindowManager.closeWindow(KGWebBrowserView.class);
            } else {
                // Messages from here on require a successful init; without it they are only
                // logged.
                if (!initialized) {
                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> cms config initialize failed");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both method names open the main news window, and only when none is open.
                        // The optional extend and articleId values are written onto every tab
                        // before the view is built; with no parameters object both become null,
                        // and with parameters but missing keys optString yields empty strings.
                        if ("showCmsWindow".equals(method) || "showCMS".equals(method)) {
                            if (KGWindowManager.getNativeWindow(KGCmsView.class) == null) {
                                String extend = null;
                                String articleId = null;
                                JSONObject parameters = jsonObject.optJSONObject("parameters");
                                if (null != parameters) {
                                    extend = parameters.optString("extend");
                                    articleId = parameters.optString("articleId");
                                }
                                for (TabInfo tabInfo : getConfig().getTabInfos()) {
                                    tabInfo.setExtend(extend);
                                    tabInfo.setArticleId(articleId);
                                }
                                KGCmsView cmsView = new KGCmsView(activity, null, null);
                                KGTools.showKGView(activity, cmsView);
                            }
                        } else if ("showCMSPopWindow".equals(method)) {
                            KGCMS.this.showPopWebView(activity);
                        } else if ("cmsPaySuccess".equals(method)) {
                            // The mask opened for a payment is closed first. Both gift windows are
                            // looked up by identifier, and each handler returns at once when its
                            // window is not open, so one message refreshes whichever of them is
                            // showing.
                            KGWindowManager.closeWindow(KGMaskView.class);
                            KGGiftView mKGGiftView = (KGGiftView) KGWindowManager.getNativeWindow(CMS_GIFT);
                            KGBrowserView personalGiftWindow = (KGBrowserView) KGWindowManager.getNativeWindow(CMS_PERSONAL_GIFT);
                            JSONObject parameters = jsonObject.optJSONObject("parameters");
                            KGCMS.this.giftPaySucceedHandler(activity, mKGGiftView, parameters);
                            KGCMS.this.personalizeGiftPaySucceedHandler(activity, personalGiftWindow, parameters);
                        } else if ("cmsPayFailed".equals(method)) {
                            KGWindowManager.closeWindow(KGMaskView.class);
                            KGLog.i(_TAG, "[KGCMS|sendMessageToCmsSdk|run]==> pay failed, close mask");
                        } else if (TextUtils.equals("activity2PurchaseFinish", method)) {
                            // 充值完成后通知 cms activity2 界面进行刷新
                            KGWindowManager.closeWindow(KGMaskView.class);
                            // Passes the purchase result to an open activity2 page; when no such
                            // window exists the handler returns after the mask has been closed.
                            JSONObject parameters = jsonObject.optJSONObject("parameters");
                            KGBrowserView activity2Window = (KGBrowserView) KGWindowManager.getNativeWindow(CMS_ACTIVITY_2);
                            KGCMS.this.activity2PaySucceedHandler(activity2Window, parameters);
                            KGLog.i(_TAG, "[KGCMS|sendMessageToCmsSdk|run]==>activity2 pay finish, close mask");
                        } else if ("showAlert".equals(method)) {
                            KGWindowManager.closeWindow(KGMaskView.class);
                            try {
                                // title, message, button1Text and button1Color are all required; a
                                // missing one skips the dialog and is logged. The button
                                // background starts as red, and any color other than "blue" keeps
                                // red.
                                JSONObject parameters = jsonObject.getJSONObject("parameters");
                                final String title = parameters.getString("title");
                                final String message = parameters.getString("message");
                                final String button1Text = parameters.getString("button1Text");
                                final String button1Color = parameters.getString("button1Color");
                                int resId = UIUtil.getDrawableId(activity, "kg_cms__btn_red");
                                if ("red".equals(button1Color)) {
                                    resId = UIUtil.getDrawableId(activity, "kg_cms__btn_red");
                                } else if ("blue".equals(button1Color)) {
                                    resId = UIUtil.getDrawableId(activity, "kg_cms__btn_blue");
                                }

                                final KGHintView hintView = new KGHintView(activity);
                                hintView.setCancelable(true);
                                hintView.setOnlyOneButton()
                                        .setTitleText(title)
                                        .setMessage(message)
                                        .setFirstBtnText(button1Text)
                                        .setFirstBtnBackground(resId)
                                        .setOnFirstBtnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                hintView.close();
                                            }
                                        })
                                        .show();
                            } catch (JSONException e) {
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk|showAlert]==> data parse failed, show alert failed", e);
                            }
                        } else if ("showGameActivityWindow".equals(method) || "activity".equals(method)) {
                            // 显示CMS活动窗口
                            KGCmsInfo activityInfo = mConfig.activityInfos.get(CMS_ACTIVITY);
                            // Pattern shared by the activity windows below: require an entry whose
                            // isShowEntrance is true, refuse to open a second copy, clear the red
                            // dot, then either show the preloaded view refreshed with the message
                            // parameters or open a new browser view whose URL carries
                            // is_preload=0. A missing preloaded view is only logged.
                            if (activityInfo == null || !activityInfo.isShowEntrance) {
                                logWarning(activityInfo, "CMS_ACTIVITY is null");
                                return;
                            }
                            if (KGWindowManager.getNativeWindow(CMS_ACTIVITY) != null) {
                                logWarning(CMS_ACTIVITY);
                                return;
                            }
                            activityInfo.hasRedDot = false;
                            // isPreloadActivity comes from the errCode of the activity init
                            // request, so the preloaded and URL paths switch together for the
                            // activity windows that test it.
                            if (mConfig.isPreloadActivity) {
                                if (mPreloadViews.mActivityView != null) {
                                    mPreloadViews.mActivityView.setEventFrom("Front");
                                    KGTools.showKGView(activity, mPreloadViews.mActivityView);
                                    mPreloadViews.mActivityView.refresh(StrUtil.toString(jsonObject.optJSONObject("parameters")));
                                } else {
                                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> mPreloadViews.mActivityView is null");
                                }
                            } else {
                                // The URL path combines activityBaseUrl with the path the server
                                // sent for this entry.
                                String url = mConfig.buildUrl(mConfig.activityBaseUrl, activityInfo.path, "is_preload", "0");
                                showBrowserView(url, CMS_ACTIVITY, activityInfo.type);
                            }
                        } else if ("showAnniversaryWindow".equals(method) || "anniversary".equals(method)) {
                            // 显示周年庆窗口
                            KGCmsInfo anniversaryInfo = mConfig.activityInfos.get(CMS_ANNIVERSARY);
                            if (anniversaryInfo == null || !anniversaryInfo.isShowEntrance) {
                                logWarning(anniversaryInfo, "CMS_ANNIVERSARY is null");
                                return;
                            }
                            if (KGWindowManager.getNativeWindow(CMS_ANNIVERSARY) != null) {
                                logWarning(CMS_ANNIVERSARY);
                                return;
                            }
                            anniversaryInfo.hasRedDot = false;
                            if (mConfig.isPreloadActivity) {
                                if (mPreloadViews.mAnniversaryView != null) {
                                    mPreloadViews.mAnniversaryView.setEventFrom("Front");
                                    mPreloadViews.mAnniversaryView.refresh(StrUtil.formatStr(jsonObject.optString("parameters")));
                                    KGTools.showKGView(mPreloadViews.mAnniversaryView);
                                } else {
                                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> mPreloadViews.mAnniversaryView is null");
                                }
                            } else {
                                String biTrackKey = jsonObject.optJSONObject("parameters").optString("bi_track_key");
                                // Anniversary pages use their own base URL and carry the caller's
                                // bi_track_key next to is_preload=0.
                                String url = mConfig.buildUrl(mConfig.anniversaryBaseUrl, anniversaryInfo.path, "bi_track_key", biTrackKey, "is_preload", "0");
                                showBrowserView(url, CMS_ANNIVERSARY, anniversaryInfo.type);
                            }
                        } else if ("showGiftWindow".equals(method)) {
                            // 显示礼包窗口
                            if (!mConfig.isExistGiftBag) {
                                // Gift availability comes from the "window" field of the status
                                // response stored by initCmsStatus.
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk|showGiftWindow]==> gift.isExistGiftBag: false");
                                return;
                            }
                            if (KGWindowManager.getNativeWindow(CMS_GIFT) != null) {
                                logWarning(CMS_GIFT);
                                return;
                            }
                            // The gift window uses isPreloadCms from the status request, not the
                            // activity preload flag.
                            if (mConfig.isPreloadCms) {
                                if (mPreloadViews.mGiftView != null) {
                                    try {
                                        KGTools.showKGView(activity, mPreloadViews.mGiftView);
                                        // getJSONObject makes parameters mandatory here; the
                                        // iapConfig array from the config is inserted into it so
                                        // the refreshed page receives the current IAP list
                                        // together with the caller's values.
                                        JSONObject parameters = jsonObject.getJSONObject("parameters");
                                        JSONArray iapJsonArray = JsonUtil.buildJSONObject(mConfig.getIapConfig()).optJSONArray("iapConfig");
                                        parameters.put("iapConfig", iapJsonArray);
                                        mPreloadViews.mGiftView.refresh(StrUtil.toString(parameters));
                                        mPreloadViews.mGiftView.updateGoldCount();
                                        BiUtil.get().openGiftWindow("Front");
                                    } catch (JSONException e) {
                                        KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk|showGiftWindow]==> show gift window failed", e);
                                    }
                                } else {
                                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk|showGiftWindow]==> mGiftView is null");
                                }
                            } else {
                                // Without preloading, a fresh full-screen gift view is built and
                                // tagged CMS_GIFT so later lookups, including the pay-success
                                // branch, can find it.
                                KGGiftView giftView = new KGGiftView(activity);
                                giftView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                                giftView.setWindowIdentifier(CMS_GIFT);
                                giftView.updateGoldCount();
                                KGTools.showKGView(activity, giftView);
                                BiUtil.get().openGiftWindow("Front");
                            }
                        } else if ("showPersonalizeGiftWindow".equals(method)) {
                            // 显示个性化礼包窗口
                            KGCmsInfo personalGiftInfo = mConfig.personalGiftInfos.get(CMS_PERSONAL_GIFT);
                            if (personalGiftInfo == null || !personalGiftInfo.isShowEntrance) {
                                logWarning(personalGiftInfo, "CMS_PERSONAL_GIFT is null");
                                return;
                            }
                            if (KGWindowManager.getNativeWindow(CMS_PERSONAL_GIFT) != null) {
                                logWarning(CMS_PERSONAL_GIFT);
                                return;
                            }
                            // Uses isPreloadPrg, set by the personalized gift request, rather than
                            // the activity or status flags.
                            if (mConfig.isPreloadPrg) {
                                if (mPreloadViews.mPersonGiftView != null) {
                                    // 启动时已经加载过个性化礼包
                                    mPreloadViews.mPersonGiftView.setEventFrom("Front");
                                    KGTools.showKGView(activity, mPreloadViews.mPersonGiftView);
                                    JSONObject parameters = jsonObject.optJSONObject("parameters");
                                    // Here the full IAP config object, not just its iapConfig
                                    // array, is stored under "iapConfig".
                                    JsonUtil.put(parameters, "iapConfig", JsonUtil.buildJSONObject(mConfig.getIapConfig()));
                                    mPreloadViews.mPersonGiftView.refresh(StrUtil.toString(parameters));
                                    BiUtil.get().openPersonalizedGiftView();
                                } else {
                                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> mPreloadViews.mPersonGiftView is null");
                                }
                            } else {
                                // The IAP config JSON is URL-encoded here before being handed to
                                // buildUrl together with the lord, CDN and gold values from the
                                // message.
                                String iapJsonStr = URLEncoder.encode(StrUtil.toString(JsonUtil.buildJSONObject(mConfig.getIapConfig())));
                                JSONObject parameters = jsonObject.optJSONObject("parameters");
                                String lordName = parameters.optString("lord_name");
                                String lordPower = parameters.optString("lord_power");
                                String cdnSource = parameters.optString("cdn_source");
                                String gold = parameters.optString("gold");
                                String url = mConfig.buildUrl(mConfig.cmsBaseUrl, personalGiftInfo.path,
                                        "is_preload", "0",
                                        "iapConfig", iapJsonStr,
                                        "lord_name", lordName,
                                        "lord_power", lordPower,
                                        "cdn_source", cdnSource,
                                        "gold", gold);
                                showBrowserView(url, CMS_PERSONAL_GIFT, personalGiftInfo.type);
                                BiUtil.get().openPersonalizedGiftView();
                            }
                        } else if ("showGameActivity2Window".equals(method) || CMS_ACTIVITY_2_EVENT_TYPE.equals(method)) {
                            // 显示游戏活动2窗口
                            KGCmsInfo activity2Info = mConfig.activityInfos.get(CMS_ACTIVITY_2);
                            if (activity2Info == null || !activity2Info.isShowEntrance) {
                                logWarning(activity2Info, "CMS_ACTIVITY_2 is null");
                                return;
                            }
                            // Unlike most activity windows, an already open activity2 window is
                            // closed, so this message toggles it.
                            if (KGWindowManager.getNativeWindow(CMS_ACTIVITY_2) != null) {
                                KGWindowManager.closeWindow(CMS_ACTIVITY_2);
                                logWarning(CMS_ACTIVITY_2);
                                return;
                            }
                            activity2Info.hasRedDot = false;
                            if (mConfig.isPreloadActivity) {
                                if (mPreloadViews.mActivity2View != null) {
                                    mPreloadViews.mActivity2View.setVisibility(View.VISIBLE);
                                    JSONObject parameters = jsonObject.optJSONObject("parameters");
                                    // isUseDiamond in parameters overrides the value from the
                                    // initial config and stays in mConfig for later messages.
                                    if (parameters != null && parameters.has("isUseDiamond")){
                                        getConfig().isUseDiamond = parameters.optInt("isUseDiamond",0);
                                    }
                                    mPreloadViews.mActivity2View.setEventFrom("Front");
                                    mPreloadViews.mActivity2View.refresh(StrUtil.toString(parameters));
                                    mPreloadViews.mActivity2View.refreshPayConfig(mConfig.getIapConfig());
                                    KGTools.showKGView(activity, mPreloadViews.mActivity2View);
                                } else {
                                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> mPreloadViews.mActivity2View is null");
                                }
                            } else {
                                JSONObject parameters = jsonObject.optJSONObject("parameters");
                                String biTrackKey = parameters.optString("bi_track_key");
                                String lordLevel = parameters.optString("lord_level");
                                String vipLevel = parameters.optString("vip_level");
                                String dragonLevel = parameters.optString("dragon_level");
                                String dragonStarLevel = parameters.optString("dragon_star_level");
                                String dragonSkillLevel = parameters.optString("dragon_skill_level");
                                String dragonSoulLevel = parameters.optString("dragon_soul_level");
                                String region = parameters.optString("region");
                                String gold = parameters.optString("gold");
                                if (parameters.has("isUseDiamond")){
                                    getConfig().isUseDiamond = parameters.optInt("isUseDiamond",0);
                                }
                                // diamond defaults to "0" when absent, while the other fields
                                // default to empty strings.
                                String diamond = parameters.optString("diamond","0");
                                String url = mConfig.buildUrl(mConfig.activityBaseUrl, activity2Info.path,
                                        "bi_track_key", biTrackKey,
                                        "is_preload", "0",
                                        "lord_level", lordLevel,
                                        "vip_level", vipLevel,
                                        "dragon_level", dragonLevel,
                                        "dragon_star_level", dragonStarLevel,
                                        "dragon_skill_level", dragonSkillLevel,
                                        "dragon_soul_level", dragonSoulLevel,
                                        "region", region,
                                        "gold", gold,
                                        "diamond", diamond);
                                // The returned view is given the current IAP config right after
                                // being shown.
                                showBrowserView(url, CMS_ACTIVITY_2, activity2Info.type).refreshPayConfig(mConfig.getIapConfig());
                            }
                        } else if ("showReserveWindow".equals(method) || "reservation".equals(method)) {
                            // 显示预约窗口
                            KGCmsInfo reservationInfo = mConfig.activityInfos.get(CMS_RESERVATION);
                            if (reservationInfo == null || !reservationInfo.isShowEntrance) {
                                logWarning(reservationInfo, "CMS_RESERVATION is null");
                                return;
                            }
                            if (KGWindowManager.getNativeWindow(CMS_RESERVATION) != null) {
                                logWarning(CMS_RESERVATION);
                                return;
                            }
                            reservationInfo.hasRedDot = false;
                            if (mConfig.isPreloadActivity) {
                                if (mPreloadViews.mReserveView != null) {
                                    JSONObject parameters = jsonObject.optJSONObject("parameters");
                                    mPreloadViews.mReserveView.setEventFrom("Front");
                                    mPreloadViews.mReserveView.refresh(StrUtil.toString(parameters));
                                    KGTools.showKGView(activity, mPreloadViews.mReserveView);
                                } else {
                                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> CMS_RESERVATION is null");
                                }
                            } else {
                                String url = mConfig.buildUrl(mConfig.activityBaseUrl, reservationInfo.path, "is_preload", "0");
                                showBrowserView(url, CMS_RESERVATION, reservationInfo.type);
                            }
                        } else if ("lottery".equals(method)) {// 显示抽奖窗口
                            KGCmsInfo lotteryInfo = mConfig.activityInfos.get(CMS_LOTTERY);
                            if (lotteryInfo == null || !lotteryInfo.isShowEntrance) {
                                logWarning(lotteryInfo, "CMS_LOTTERY is null");
                                return;
                            }
                            if (KGWindowManager.getNativeWindow(CMS_LOTTERY) != null) {
                                logWarning(CMS_LOTTERY);
                                return;
                            }
                            if (mConfig.isPreloadActivity) {
                                if (mPreloadViews.mLotteryView != null) {
                                    mPreloadViews.mLotteryView.setEventFrom("Front");
                                    JSONObject parameters = jsonObject.optJSONObject("parameters");
                                    // Lottery and expansion store the message parameters with
                                    // KGTools.setProperties under their window key before
                                    // refreshing the preloaded view.
                                    KGTools.setProperties(CMS_LOTTERY, parameters);
                                    mPreloadViews.mLotteryView.refresh(StrUtil.toString(parameters));
                                    KGTools.showKGView(activity, mPreloadViews.mLotteryView);
                                } else {
                                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> CMS_LOTTERY is null");
                                }
                            } else {
                                // Names as they stand: here url holds the bi_track_key value and
                                // bi_track_key holds the built URL passed to showBrowserView.
                                String url = jsonObject.optJSONObject("parameters").optString("bi_track_key");
                                String bi_track_key = mConfig.buildUrl(mConfig.activityBaseUrl, lotteryInfo.path, "bi_track_key",  url, "is_preload", "0");
                                showBrowserView(bi_track_key, CMS_LOTTERY, lotteryInfo.type);
                            }
                        } else if (CMS_EXPANSION.equals(method)) {// 显示扩张
                            KGCmsInfo expansionInfo = mConfig.activityInfos.get(CMS_EXPANSION);
                            if (expansionInfo == null || !expansionInfo.isShowEntrance) {
                                logWarning(expansionInfo, "CMS_LOTTERY is null");
                                return;
                            }
                            if (KGWindowManager.getNativeWindow(CMS_EXPANSION) != null) {
                                logWarning(CMS_EXPANSION);
                                return;
                            }
                            if (mConfig.isPreloadActivity) {
                                if (mPreloadViews.mExpandsionView != null) {
                                    mPreloadViews.mExpandsionView.setEventFrom("Front");
                                    JSONObject parameters = jsonObject.optJSONObject("parameters");
                                    KGTools.setProperties(CMS_EXPANSION, parameters);
                                    mPreloadViews.mExpandsionView.refresh(StrUtil.toString(parameters));
                                    KGTools.showKGView(activity, mPreloadViews.mExpandsionView);
                                } else {
                                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> CMS_EXPANSION is null");
                                }
                            } else {
                                String url = jsonObject.optJSONObject("parameters").optString("bi_track_key");
                                String bi_track_key = mConfig.buildUrl(mConfig.activityBaseUrl, expansionInfo.path, "bi_track_key", url, "is_preload", "0");
                                showBrowserView(bi_track_key, CMS_EXPANSION, expansionInfo.type);
                            }
                        } else if ("openProbabilityFormulaUI".equals(method)) {// 显示概率公示窗口
                            // Probability disclosure opens without an entrance or open-window
                            // check, on cmsBaseUrl with the fixed path /droprate, using DROPRATE
                            // as both window key and type, and sends a BI event with the target
                            // and track key.
                            JSONObject parameters = jsonObject.optJSONObject("parameters");
                            KGTools.setProperties(DROPRATE, parameters);
                            String bi_track_key = parameters.optString("bi_track_key");
                            String target = parameters.optString("targetKey");
                            String url = mConfig.buildUrl(mConfig.cmsBaseUrl, "/droprate",
                                    "bi_track_key", bi_track_key,
                                    "target", target);
                            showBrowserView(url, DROPRATE, DROPRATE);
                            BiUtil.get().openProbability(target, bi_track_key);
                        } else if ("openReservoirActivity".equals(method)) {
                            // Requires a parameters object; isApply falls back to 0 when absent.
                            // The URL is signed by buildReservoirActivityUrl and opened under the
                            // CMS_RESERVOIR key.
                            JSONObject parameters = jsonObject.optJSONObject("parameters");
                            if (parameters == null || mConfig.anniversaryBaseUrl == null) {
                                return;
                            }

                            String user_name = parameters.optString("userName");
                            String aid = parameters.optString("allianceId");
                            String aname = parameters.optString("allianceName");
                            String button = parameters.optString("button");
                            int is_apply = parameters.optInt("isApply");
                            String urlStr = buildReservoirActivityUrl(user_name, aid, aname, button, is_apply);
                            showBrowserView(urlStr, CMS_RESERVOIR, CMS_RESERVOIR);
                        } else if (GOLD_ACTIVITY.equals(method) || "showGoldActivity".equals(method)) {// 显示添加游戏活动
                            JSONObject parameters = jsonObject.optJSONObject("parameters");
                            // The track key is kept on mConfig before delegating, so it remains
                            // available after the window opens.
                            mConfig.trackKey = parameters.optString("bi_track_key");
                            KGCMS.this.showGoldActivity(GOLD_ACTIVITY, jsonObject);
                        } else if ("pushMessage".equals(method)) {
                            JSONObject parameters = jsonObject.optJSONObject("parameters");
                            // Server pushes relayed by the host can trigger a refetch of activity
                            // data; see handlePushMessage.
                            KGCMS.this.handlePushMessage(parameters);
                        } else if ("showCMSUI".equals(method)) {
                            // These only show or hide an existing activity2 window by identifier;
                            // they do not create one.
                            KGWindowManager.showWindow(CMS_ACTIVITY_2);
                        } else if ("hideCMSUI".equals(method)) {
                            KGWindowManager.hideWindow(CMS_ACTIVITY_2);
                        } else if ("showLossActivityWindow".equals(method)) {
                            // Loss activity entries come from initLossActivityEntry and carry
                            // their own serverDomain, used as the base URL; an empty domain blocks
                            // opening, and an already open window is closed instead of reopened.
                            KGCmsInfo lossActivity = mConfig.activityEntryInfos.get(CMS_LOSS_ACTIVITY);
                            if (lossActivity == null || !lossActivity.isShowEntrance) {
                                logWarning(lossActivity, CMS_LOSS_ACTIVITY + " is null");
                                return;
                            }
                            if (TextUtils.isEmpty(lossActivity.serverDomain)) {
                                logWarning(lossActivity, CMS_LOSS_ACTIVITY + " server domain is null");
                                return;
                            }
                            if (KGWindowManager.getNativeWindow(CMS_LOSS_ACTIVITY) != null) {
                                KGWindowManager.closeWindow(CMS_LOSS_ACTIVITY);
                                logWarning(CMS_LOSS_ACTIVITY);
                                return;
                            }
                            lossActivity.hasRedDot = false;
                            String biTrackKey = jsonObject.optJSONObject("parameters").optString("bi_track_key");
                            String loss_activity = mConfig.buildUrl(lossActivity.serverDomain, lossActivity.path, "bi_track_key", biTrackKey, "is_preload", "0");
                            showBrowserView(loss_activity, CMS_LOSS_ACTIVITY, lossActivity.type).refreshPayConfig(mConfig.getIapConfig());
                        }
                    }
                });
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> data parse failed", e);
        }
    }

    // 处理推送消息
    private void handlePushMessage(JSONObject params) {
        // Acts only on cmd "cms_backend_push" with a payload object: type 3 reruns initCmsActivity
        // and type 4 reruns initLossActivityEntry; other types, including a missing one read as 0,
        // are ignored.
        if (params == null) {
            return;
        }
        String cmd = params.optString("cmd");
        if (!"cms_backend_push".equals(cmd)) {
            return;
        }
        JSONObject payload = params.optJSONObject("payload");
        if (payload == null) {
            return;
        }
        int type = payload.optInt("type");
        if (type == 3) {
            initCmsActivity();
        } else if (type == 4) {
            initLossActivityEntry();
        }
    }

    /**
     * Same open flow as the other activity windows, keyed by activityKey. The activity comes from
     * KGTools.getActivity rather than a parameter, the preloaded view is found with
     * findBrowserViewById, and the URL path reads bi_track_key from the top level of the message
     * rather than from parameters.
     */
    private void showGoldActivity(String activityKey, JSONObject jsonObject) {
        Activity activity = KGTools.getActivity();
        KGCmsInfo activityInfo = mConfig.activityInfos.get(activityKey);
        if (activityInfo == null || !activityInfo.isShowEntrance) {
            logWarning(activityInfo, "CMS_RESERVATION is null");
            return;
        }
        if (KGWindowManager.getNativeWindow(activityKey) != null) {
            logWarning(activityKey);
            return;
        }
        activityInfo.hasRedDot = false;
        if (mConfig.isPreloadActivity) {
            KGBrowserView kgBrowserView  = mPreloadViews.findBrowserViewById(activityKey);
            if (kgBrowserView != null) {
                JSONObject parameters = jsonObject.optJSONObject("parameters");
                kgBrowserView.setEventFrom("Front");
                kgBrowserView.refresh(StrUtil.toString(parameters));
                KGTools.showKGView(activity, kgBrowserView);
            } else {
                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> CMS_RESERVATION is null");
            }
        } else {
            String biTrackKey = jsonObject.optString("bi_track_key");
            String url = mConfig.buildUrl(mConfig.activityBaseUrl, activityInfo.path, "bi_track_key", biTrackKey, "is_preload", "0");
            showBrowserView(url, activityKey, activityInfo.type);
        }
    }

    /**
     * Builds a signed reservoir URL. The TreeMap yields keys in sorted order, so the payload JSON
     * is filled in that order. The md5 input is "payload=<that
     * JSON>&seeds=<uuid>&secret=<reservoirSecret>&timestamp=<ms>", and a fresh UUID and the
     * current time make each URL distinct. The query repeats the fields individually, URL-encoded,
     * with the signature last; the secret itself is not placed in the URL.
     */
    private String buildReservoirActivityUrl(String userName, String aid, String aname, String button, int isApply) {
        final long timestamp = System.currentTimeMillis();
        final String seeds = UUID.randomUUID().toString();
        Map<String, String> payloads = new TreeMap<>();
        payloads.put("game_id", mConfig.userInfo.gameId);
        payloads.put("uid", mConfig.userInfo.gameUid);
        payloads.put("fpid", mConfig.userInfo.fpid);
        payloads.put("user_name", userName);
        payloads.put("server_id", mConfig.userInfo.serverId);
        payloads.put("alliance_id", aid);
        payloads.put("alliance_name", aname);
        payloads.put("lang", mConfig.userInfo.lang);
        payloads.put("is_apply", Integer.toString(isApply)); // 是否自动申请
        payloads.put("timestamp", Long.toString(timestamp));
        payloads.put("seeds", seeds);
        payloads.put("button", button);
        payloads.put("game_token", mConfig.userInfo.gameToken);

        JSONObject payload = new JSONObject();
        for (Map.Entry<String, String> entry : payloads.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            JsonUtil.put(payload, key, val);
        }
        // The string is hashed exactly as concatenated, so changing its field order, separators or
        // the payload contents changes the signature.
        String signature = KGTools.md5("payload=" + payload.toString() + "&seeds=" + seeds + "&secret=" + mConfig.reservoirSecret + "&timestamp=" + timestamp);
        // Keeps a single slash: bases "base" and "base/" both become "base/reservoir/?".
        String url = mConfig.reservoirBaseUrl + (mConfig.reservoirBaseUrl.endsWith("/") ? "reservoir/?" : "/reservoir/?");
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("game_id=").append(KGHttp.encode(mConfig.userInfo.gameId)).append("&");
        sb.append("uid=").append(KGHttp.encode(mConfig.userInfo.gameUid)).append("&");
        sb.append("fpid=").append(KGHttp.encode(mConfig.userInfo.fpid)).append("&");
        sb.append("game_token=").append(KGHttp.encode(mConfig.userInfo.gameToken)).append("&");
        sb.append("user_name=").append(KGHttp.encode(userName)).append("&");
        sb.append("server_id=").append(KGHttp.encode(mConfig.userInfo.serverId)).append("&");
        sb.append("alliance_id=").append(KGHttp.encode(aid)).append("&");
        sb.append("alliance_name=").append(KGHttp.encode(aname)).append("&");
        sb.append("lang=").append(KGHttp.encode(mConfig.userInfo.lang)).append("&");
        sb.append("button=").append(KGHttp.encode(button)).append("&");
        // is_apply and timestamp are numeric, so they are appended without encoding; timestamp is
        // the same value placed in the payload and the signature input.
        sb.append("is_apply=").append(isApply).append("&");
        sb.append("timestamp=").append(timestamp).append("&");
        sb.append("seeds=").append(KGHttp.encode(seeds)).append("&");
        sb.append("signature=").append(KGHttp.encode(signature));

        return sb.toString();
    }

    /**
     * Warning for a missing or hidden entry; the text comes from StrUtil.toString given the info
     * object and a fallback message.
     */
    private void logWarning(KGCmsInfo activityInfo, String s) {
        KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> " + StrUtil.toString(activityInfo, s));
    }

    /**
     * Logged when an open request is refused because a window with that identifier already exists.
     */
    private void logWarning(String cmsActivity) {
        KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> already open window: " + cmsActivity);
    }

    /**
     * Always builds a new full-screen KGBrowserView on KGTools.getActivity(), tags it with
     * activityKey so KGWindowManager lookups by that key find it, marks it as opened from "Front",
     * and returns it so callers can chain refreshPayConfig.
     */
    private KGBrowserView showBrowserView(String url, final String activityKey, String activityType) {
        KGBrowserView webView = new KGBrowserView(KGTools.getActivity(), url, activityType);
        webView.setWindowIdentifier(activityKey);
        webView.setEventFrom("Front");
        webView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
        KGTools.showKGView(KGTools.getActivity(), webView);
        return webView;
    }

    /**
     * Pay-success flow for the gift window: it refreshes the view with the IAP config first, then
     * requires extra_gift, package_id and window_id to show the dialog, so a missing key skips
     * only the dialog. extra_gift picks the discount message. Both buttons clear the closed
     * listener before closing, so one BI close event is sent, tagged "iap_window_close" or
     * "iap_window_sure"; other dismissals report through onClosed.
     */
    private void giftPaySucceedHandler(Activity activity, KGGiftView buyWebView, JSONObject jsonObject) {
        if (buyWebView == null) {
            return;
        }
        buyWebView.refresh(mConfig.getIapConfig());
        try {
            boolean extraGift = jsonObject.getBoolean("extra_gift");
            final String packageId = jsonObject.getString("package_id");
            final String windowId = jsonObject.getString("window_id");
            final KGHintView hintView = new KGHintView(activity);
            hintView.setCancelable(true);
            hintView.setTitleText(R.string.kg_cms__note)
                    .setMessage(extraGift ? R.string.kg_cms__gift_buy_succeed_content_of_discount : R.string.kg_cms__gift_buy_succeed_content)
                    .setOnlyOneButton()
                    .setFirstBtnText(R.string.kg_cms__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(activity, "kg_cms__btn_blue"))
                    .setOnKGViewClosedListener(new OnKGViewClosedListener() {
                        @Override
                        public void onClosed(Object o) {
                            // Reads the gift window's title when the dialog closes, not when it is
                            // built.
                            BiUtil.get().closeIapSucceedWindow("iap_window_close", windowId, buyWebView.getTitleText(), packageId);
                        }
                    })
                    .setOnCloseBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.setOnKGViewClosedListener(null);
                            hintView.close();
                            BiUtil.get().closeIapSucceedWindow("iap_window_close", windowId, buyWebView.getTitleText(), packageId);
                        }
                    })
                    .setOnFirstBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.setOnKGViewClosedListener(null);
                            hintView.close();
                            BiUtil.get().closeIapSucceedWindow("iap_window_sure", windowId, buyWebView.getTitleText(), packageId);
                        }
                    })
                    .show();
        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGCMS|giftPaySucceedHandler] ==> data parse failed", e);
        }
    }

    /**
     * Forwards the pay result to the page's refreshPkg JS API, sending an empty string when the
     * message had no parameters; returns quietly when the window or its web view is absent.
     */
    private void activity2PaySucceedHandler(KGBrowserView activity2Window, JSONObject jsonObject) {
        if (activity2Window == null) {
            return;
        }
        KGWebView webView = activity2Window.getWebView();
        if (webView == null) {
            return;
        }
        webView.callJSApi("refreshPkg", jsonObject == null ? "" : jsonObject.toString());
    }

    /**
     * Same dialog flow as the gift handler, but the view is refreshed with {"gold": <current gold
     * count>} and the slogan text is captured once before the dialog is built. The refresh happens
     * before the three keys are read, so it still runs when one is missing.
     */
    private void personalizeGiftPaySucceedHandler(Activity activity, KGBrowserView buyWebView, JSONObject jsonObject) {
        if (buyWebView == null) {
            return;
        }
        try {
            JSONObject goldJsonObject = new JSONObject();
            goldJsonObject.put("gold", mConfig.getGoldCount());
            buyWebView.refresh(goldJsonObject.toString());
            boolean extraGift = jsonObject.getBoolean("extra_gift");
            final String packageId = jsonObject.getString("package_id");
            final String windowId = jsonObject.getString("window_id");
            final String titleText = buyWebView.getSloganText();
            final KGHintView hintView = new KGHintView(activity);
            hintView.setCancelable(true);
            hintView.setTitleText(R.string.kg_cms__note)
                    .setMessage(extraGift ? R.string.kg_cms__gift_buy_succeed_content_of_discount : R.string.kg_cms__gift_buy_succeed_content)
                    .setOnlyOneButton()
                    .setFirstBtnText(R.string.kg_cms__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(activity, "kg_cms__btn_blue"))
                    .setOnKGViewClosedListener(new OnKGViewClosedListener() {
                        @Override
                        public void onClosed(Object o) {
                            BiUtil.get().closeIapSucceedWindow("iap_window_close", windowId, titleText, packageId);
                        }
                    })
                    .setOnCloseBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.setOnKGViewClosedListener(null);
                            hintView.close();
                            BiUtil.get().closeIapSucceedWindow("iap_window_close", windowId, titleText, packageId);
                        }
                    })
                    .setOnFirstBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.setOnKGViewClosedListener(null);
                            hintView.close();
                            BiUtil.get().closeIapSucceedWindow("iap_window_sure", windowId, titleText, packageId);
                        }
                    })
                    .show();
        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGCMS|personalizeGiftPaySucceedHandler] ==> data parse failed", e);
        }
    }

    /**
     * Opens a queued popup when no KGPopWebView is showing. In preload mode a pre-created view
     * from pollPopView is shown; if none comes back nothing opens, yet the BI call still runs with
     * an empty id. Otherwise an id from pollPopViewId drives a new non-cancelable full-screen
     * view, and an empty id returns early. The popup is marked read through ApiManager only for a
     * non-empty id.
     */
    public void showPopWebView(Activity activity) {
        try {
            if (KGWindowManager.getNativeWindow(KGPopWebView.class) == null) {
                KGPopWebView popWebView;
                String popWebUniqueId = "";
                if (mConfig.isPreloadCms) {
                    popWebView = mPreloadViews.pollPopView();
                    if (popWebView != null) {
                        KGTools.showKGView(activity, popWebView);
                        popWebUniqueId = popWebView.mPopWindId;
                    }
                } else {
                    popWebUniqueId = mPreloadViews.pollPopViewId();
                    if (TextUtils.isEmpty(popWebUniqueId)) {
                        return;
                    }
                    popWebView = KGPopWebView.getPopWebView(activity, popWebUniqueId);
                    popWebView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                    popWebView.setCancelable(false);
                    KGTools.showKGView(activity, popWebView);
                }
                BiUtil.get().openPopupWindow(popWebUniqueId);
                if (!TextUtils.isEmpty(popWebUniqueId)) {
                    ApiManager.INSTANCE.setPopupIsRead(popWebUniqueId);
                }
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "showPopWebView error: " + e.getMessage());
        }
    }

    /**
     * Creates one popup view per id with the same full-screen, non-cancelable setup as the
     * non-preload path in showPopWebView, and hands it to mPreloadViews. A Throwable stops the
     * loop at that id and is only logged.
     */
    private void preCreatePopWebView(JSONArray array) {
        try {
            if (array != null && array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    KGPopWebView popWebView = KGPopWebView.getPopWebView(KGTools.getActivity(), array.optString(i));
                    popWebView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                    popWebView.setCancelable(false);
                    mPreloadViews.addPopView(popWebView);
                }
            }
        } catch (Throwable tr) {
            KGLog.w(_TAG, "preCreatePopWebView error: " + tr.getMessage());
        }
    }

    /**
     * Stores the raw popup ids so showPopWebView can build views on demand when preloading is off.
     */
    private void savePopViewIds(JSONArray array) {
        try {
            if (array != null && array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    mPreloadViews.addPopViewId(array.optString(i));
                }
            }
        } catch (Throwable tr) {
            KGLog.w(_TAG, "savePopViewIds error: " + tr.getMessage());
        }
    }

    /**
     * Requests CMS status. errCode 0 enables preloading and NOT_PRELOAD disables it; other codes
     * send CmsInitFailed. On success it stores share and tab red dots, the gift flag and
     * background, handles popup ids when isConfig is true, reports an "init" callback, and then
     * creates or releases the preloaded gift view. Network errors are only logged, with no
     * callback.
     */
    public void initCmsStatus(final boolean isConfig) {
        new KGRequest()
                .url(mConfig.getInitCmsUrl())
                .callback(new Callback() {
                    public void onResponse(KGResponse response) {
                        KGLog.i(_TAG, "[KGCMS|initCmsStatus|onResponse]==> " + response.string());
                        JSONObject jsonObject = response.toJSONObject();
                        try {
                            int errCode = jsonObject.optInt("errCode", NOT_FOUND);
                            if (0 != errCode && NOT_PRELOAD != errCode) {
                                KGLog.w(_TAG, "[KGCMS|initCmsStatus|onResponse]==> response data parse failed: " + response.string());
                                if (mKGCMSCallback != null) {
                                    mKGCMSCallback.onCMSCallback(KGCMSError.CmsInitFailed.toJSONObj());
                                }
                                return;
                            }
                            // Set before the data is parsed, so a later parse failure still leaves
                            // the new flag in place.
                            mConfig.isPreloadCms = errCode == 0;
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("list");
                            boolean isTabDot = false;
                            if("as".equals(GAME_NAME)){
                                jsonArray = jsonArrayReverse(jsonArray);
                            }
                            boolean isShareRedPointVis = data.optBoolean("share_dot");
                            mConfig.hasShareRedDot = isShareRedPointVis;

                            // Tab dots are applied by index only when the list length equals the
                            // tab count, two here; otherwise the tabs keep their current state and
                            // newsRedPointStatus is 0. Example: list [false, true] sets tab 1 and
                            // yields newsRedPointStatus 1; for "as" the list was first reversed to
                            // match the reversed tabs.
                            if (jsonArray.length() == mConfig.getTabInfos().size()) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    boolean isVis = jsonArray.getBoolean(i);
                                    mConfig.setTabDot(i, isVis);
                                    isTabDot = isTabDot || isVis;
                                }
                            }

                            boolean hasGift = data.optBoolean("window");
                            mConfig.isExistGiftBag = hasGift;
                            mConfig.windowBg = data.optString("window_bg");
                            if (!TextUtils.isEmpty(mConfig.windowBg)) {
                                // Starts a prefetch of the background image to a file when a URL
                                // is given.
                                ImgLoader.load(mConfig.windowBg).asFile().submit();
                            }

                            JSONObject pops = data.optJSONObject("window_pop");
                            JSONArray ids;
                            // Popup ids are processed only when isConfig is true; in other cases
                            // the callback reports an empty popWindowList. In preload mode views
                            // are created now, otherwise only the ids are saved.
                            if (isConfig) {
                                if (pops != null) {
                                    ids = pops.getJSONArray("id_list");
                                    if (mConfig.isPreloadCms) {
                                        preCreatePopWebView(ids);
                                    } else {
                                        savePopViewIds(ids);
                                    }
                                } else {
                                    ids = new JSONArray();
                                }
                            } else {
                                ids = new JSONArray();
                            }

                            if (mKGCMSCallback != null) {
                                JSONObject callbackJson = new JSONObject();
                                JsonUtil.put(callbackJson, "newsRedPointStatus", isTabDot ? 1 : 0);
                                JsonUtil.put(callbackJson, "shareRedPointStatus", (isShareRedPointVis ? 1 : 0));
                                JsonUtil.put(callbackJson, "giftPackageStatus", hasGift ? 1 : 0);
                                JsonUtil.put(callbackJson, "popWindowList", ids);
                                JsonUtil.putType(callbackJson, "init");
                                mKGCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(callbackJson));
                            }

                            // The preloaded gift view is created once, invisible at full screen,
                            // shown and then closed with closeCurrentWindow, so it is built ahead
                            // of use without being left open. When preloading is off or no gift
                            // exists, an existing preloaded view is finished and released.
                            if (mConfig.isPreloadCms && hasGift) {
                                if (null == mPreloadViews.mGiftView) {
                                    mPreloadViews.mGiftView = new KGGiftView(KGTools.getActivity());
                                    mPreloadViews.mGiftView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                                    mPreloadViews.mGiftView.setVisibility(View.INVISIBLE);
                                    mPreloadViews.mGiftView.setWindowIdentifier(CMS_GIFT);
                                    KGTools.showKGView(KGTools.getActivity(), mPreloadViews.mGiftView);
                                    mPreloadViews.mGiftView.closeCurrentWindow();
                                }
                            } else if (mPreloadViews.mGiftView != null) {
                                mPreloadViews.mGiftView.finish();
                                mPreloadViews.mGiftView = null;
                            }
                        } catch (JSONException e) {
                            KGLog.w(_TAG, "[KGCMS|initCmsStatus|onResponse|catch]==> response data parse failed:\n", e);
                            if (mKGCMSCallback != null) {
                                mKGCMSCallback.onCMSCallback(KGCMSError.CmsInitFailed.toJSONObj());
                            }
                        }
                    }

                    public void onError(KGResponse response) {
                        KGLog.w(_TAG, "[KGCMS|initCmsStatus|onError]==> " + response.toString());
                    }
                }).start();
    }

    /**
     * Returns a new array in reverse order, e.g. [a, b, c] becomes [c, b, a]; null or empty input
     * is returned unchanged.
     */
    private static JSONArray jsonArrayReverse(JSONArray jsonArray){
        if(jsonArray == null || jsonArray.length() == 0){
            return jsonArray;
        }
        JSONArray list = new JSONArray();
        for(int i = (jsonArray.length() - 1); i >= 0; i--){
            list.put(jsonArray.opt(i));
        }
        return list;
    }

    /**
     * Fetches the activity list with a GET carrying device_info, skipped when activityBaseUrl is
     * empty. On errCode 0 or NOT_PRELOAD it rebuilds activityInfos keyed by the window id that
     * map2ViewId derives from each type, creates preloaded views with is_preload=1 or destroys
     * them, and reports "initActivity" with the raw list.
     */
    public void initCmsActivity() {
        if (TextUtils.isEmpty(mConfig.activityBaseUrl)) return;
        String url = mConfig.buildUrl(mConfig.activityBaseUrl, "/api/activity/initEvent", "device_info", mConfig.deviceInfo);
        new KGRequest()
                .url(url)
                .get()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(_TAG, "[KGCMS|initCmsActivity|onResponse]==> " + response.string());
                        JSONObject jsonObject = response.toJSONObject();
                        try {
                            int errCode = jsonObject.optInt("errCode", NOT_FOUND);
                            if (0 != errCode && NOT_PRELOAD != errCode) {
                                KGLog.w(_TAG, "[KGCMS|initCmsActivity]==> response data parse failed: " + response.toString());
                                return;
                            }
                            mConfig.isPreloadActivity = errCode == 0;
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The map is cleared before the loop, so an exception part-way leaves
                            // only the entries parsed so far and skips the callback.
                            mConfig.activityInfos.clear();
                            // Mark-and-sweep: current activity views are flagged, entries still
                            // present in the new data unflag their view, and
                            // removeActivityViewIfFlag then drops views whose activity
                            // disappeared.
                            mPreloadViews.flagAllCurrentActivityView();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject infoJsonObject = jsonArray.getJSONObject(i);
                                KGCmsInfo cmsInfo = new KGCmsInfo();
                                cmsInfo.type = infoJsonObject.getString("type");
                                cmsInfo.hasRedDot = infoJsonObject.optBoolean("dot");
                                cmsInfo.path = infoJsonObject.optString("path");
                                cmsInfo.isShowEntrance = infoJsonObject.optBoolean("status");

                                String windowId = mPreloadViews.map2ViewId(cmsInfo.type);
                                mPreloadViews.removeActivityViewFlag(windowId);
                                mConfig.activityInfos.put(windowId, cmsInfo);
                                if (mConfig.isPreloadActivity) {
                                    String url;
                                    // Anniversary entries use anniversaryBaseUrl and other types
                                    // use activityBaseUrl, matching the open paths in
                                    // sendMessageToCmsSdk.
                                    if ("anniversary".equals(cmsInfo.type)) {
                                        url = mConfig.buildUrl(mConfig.anniversaryBaseUrl, cmsInfo.path, "is_preload", "1");
                                    } else {
                                        url = mConfig.buildUrl(mConfig.activityBaseUrl, cmsInfo.path, "is_preload", "1");
                                    }
                                    mPreloadViews.preCreateBrowserView(cmsInfo, windowId, url);
                                } else {
                                    mPreloadViews.destroyBrowserView(windowId);
                                }
                            }

                            // remove activity view when old activity view not in new cms data
                            mPreloadViews.removeActivityViewIfFlag();
                            if (mKGCMSCallback != null) {
                                JSONObject callbackData = JsonUtil.putType("initActivity");
                                JsonUtil.put(callbackData, "activityList", jsonArray);
                                mKGCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(callbackData));
                            }
                        } catch (Exception e) {
                            KGLog.w(_TAG, "[KGCMS|initCmsActivity|catch]==> response data parse failed: ", e);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(_TAG, "[KGCMS|initCmsActivity|onError]==> " + response.toString());
                    }
                }).start();
    }

    /**
     * Posts form fields identifying the player to cmsBaseUrl + "/api/prg/init", skipped when
     * cmsBaseUrl is empty. errCode sets isPreloadPrg; each entry is stored in personalGiftInfos
     * under its mapped window id and its view is pre-created or destroyed accordingly. An empty
     * list also releases the preloaded personal gift view, and the raw list goes to the callback
     * as "initCMSGift".
     */
    public void initPersonalizedGiftPackage() {
        if (TextUtils.isEmpty(mConfig.cmsBaseUrl)) return;

        KGRequestBody body = new KGRequestBody()
                .add("gameid", mConfig.userInfo.gameId)
                .add("king", mConfig.userInfo.serverId)
                .add("lang", mConfig.userInfo.lang)
                .add("uid", mConfig.userInfo.gameUid)
                .add("fpid", mConfig.userInfo.fpid)
                .add("platform", "android")
                .add("pkg_channel", mConfig.userInfo.pkgChannel)
                .add("game_token", mConfig.userInfo.gameToken)
                .add("sdk", mConfig.sdkVersion)
                .add("city_level", mConfig.userInfo.cityLevel)
                .add("device_info", mConfig.deviceInfo);
        String url = mConfig.cmsBaseUrl + "/api/prg/init";
        new KGRequest()
                .url(url)
                .post()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.d(_TAG, "[KGCMS|initPersonalizedGiftPackage|onResponse]==> " + response.string());
                        JSONObject jsonObject = response.toJSONObject();
                        try {
                            int errCode = jsonObject.optInt("errCode", NOT_FOUND);
                            if (0 != errCode && NOT_PRELOAD != errCode) {
                                KGLog.w(_TAG, "[KGCMS|initPersonalizedGiftPackage]==> response data parse failed: " + response.toString());
                                return;
                            }
                            mConfig.isPreloadPrg = (errCode == 0);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            mConfig.personalGiftInfos.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject infoJsonObject = jsonArray.getJSONObject(i);
                                KGCmsInfo cmsInfo = new KGCmsInfo();
                                cmsInfo.type = infoJsonObject.getString("type");
                                cmsInfo.hasRedDot = infoJsonObject.optBoolean("dot");
                                cmsInfo.path = infoJsonObject.optString("path");
                                cmsInfo.isShowEntrance = infoJsonObject.optBoolean("status");
                                String windowId = mPreloadViews.map2ViewId(cmsInfo.type);
                                mConfig.personalGiftInfos.put(windowId, cmsInfo);
                                if (mConfig.isPreloadPrg) {
                                    // Pre-created personal gift pages get no extra query
                                    // parameters here; the open path in sendMessageToCmsSdk adds
                                    // is_preload=0 and the player data instead.
                                    String url = mConfig.buildUrl(mConfig.cmsBaseUrl, cmsInfo.path);
                                    mPreloadViews.preCreateBrowserView(cmsInfo, windowId, url);
                                } else {
                                    mPreloadViews.destroyBrowserView(windowId);
                                }
                            }

                            // remove personal gift view when config is empty
                            if (mConfig.personalGiftInfos.isEmpty() && mPreloadViews.mPersonGiftView != null) {
                                mPreloadViews.mPersonGiftView.finish();
                                mPreloadViews.mPersonGiftView = null;
                            }

                            if (mKGCMSCallback != null) {
                                JSONObject callbackJson = JsonUtil.putType("initCMSGift");
                                JsonUtil.put(callbackJson, "giftList", jsonArray);
                                mKGCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(callbackJson));
                            }
                        } catch (Exception e) {
                            KGLog.w(_TAG, "[KGCMS|initPersonalizedGiftPackage|catch]==> response data parse failed: ", e);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(_TAG, "[KGCMS|initPersonalizedGiftPackage|onError]==> " + response.toString());
                    }
                }).start();
    }

    /**
     * Posts a JSON body to activityEntryBaseUrl + "/api/activity/entry", skipped when that URL is
     * empty. gameid, uid, fpid and city_level are converted to numbers with NumberUtil. The
     * handler sets no preload flag; entries are stored in activityEntryInfos under their raw type
     * together with server_domain, and the list goes to the callback as "initEntryActivity". Also
     * rerun by setCityLevel and by type-4 pushes.
     */
    public void initLossActivityEntry() {
        if (TextUtils.isEmpty(mConfig.activityEntryBaseUrl)) return;
        String url = mConfig.activityEntryBaseUrl + "/api/activity/entry";

        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "gameid", NumberUtil.toLong(mConfig.userInfo.gameId));
        JsonUtil.put(jsonObject, "uid", NumberUtil.toLong(mConfig.userInfo.gameUid));
        JsonUtil.put(jsonObject, "fpid", NumberUtil.toLong(mConfig.userInfo.fpid));
        JsonUtil.put(jsonObject, "pkg_channel", mConfig.userInfo.pkgChannel);
        JsonUtil.put(jsonObject, "platform", "android");
        JsonUtil.put(jsonObject, "lang", mConfig.userInfo.lang);
        JsonUtil.put(jsonObject, "sdk", mConfig.sdkVersion);
        JsonUtil.put(jsonObject, "city_level", NumberUtil.toInt(mConfig.userInfo.cityLevel));
        // This request sends deviceInfoString, while the activity and gift requests send
        // deviceInfo.
        JsonUtil.put(jsonObject, "device_info", mConfig.deviceInfoString);

        KGRequestBody body = new KGRequestBody().json(jsonObject.toString());
        new KGRequest()
                .url(url)
                .post()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(_TAG, "[KGCMS|initLossActivityEntry|onResponse]==> " + response.string());
                        JSONObject jsonObject = response.toJSONObject();
                        try {
                            // This response uses "code" instead of "errCode"; the default -1
                            // equals NOT_FOUND, so a missing code is treated as failure.
                            int errCode = jsonObject.optInt("code", -1);
                            if (0 != errCode && NOT_PRELOAD != errCode) {
                                KGLog.w(_TAG, "[KGCMS|initLossActivityEntry]==> response data parse failed: " + response.toString());
                                return;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            mConfig.activityEntryInfos.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                                KGCmsInfo cmsInfo = new KGCmsInfo();
                                cmsInfo.type = dataJsonObject.getString("type");
                                cmsInfo.hasRedDot = dataJsonObject.optBoolean("dot");
                                cmsInfo.path = dataJsonObject.optString("path");
                                cmsInfo.isShowEntrance = dataJsonObject.optBoolean("status");
                                cmsInfo.serverDomain = dataJsonObject.optString("server_domain");
                                // Keyed by the raw type rather than a mapped window id; a later
                                // entry with the same type replaces an earlier one.
                                mConfig.activityEntryInfos.put(cmsInfo.type, cmsInfo);
                            }

                            if (mKGCMSCallback != null) {
                                JSONObject callbackJson = new JSONObject();
                                JsonUtil.put(callbackJson, "type", "initEntryActivity");
                                JsonUtil.put(callbackJson, "activityList", jsonArray);
                                mKGCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(callbackJson));
                            }
                        } catch (Exception e) {
                            KGLog.w(_TAG, "[KGCMS|initLossActivityEntry|catch]==> response data parse failed: ", e);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(_TAG, "[KGCMS|initLossActivityEntry|onError]==> " + response.toString());
                    }
                }).start();
    }

    /**
     * Returns the live shared config, not a copy; sendMessageToCmsSdk also updates isUseDiamond
     * and reads the tab list through this getter.
     */
    public KGCMSConfig getConfig() {
        return mConfig;
    }

    public PreloadViews getPreloadViews() {
        return mPreloadViews;
    }

    /**
     * Null until initWithConfig stores a callback.
     */
    public OnCMSCallback getKGCMSCallback() {
        return mKGCMSCallback;
    }

}
