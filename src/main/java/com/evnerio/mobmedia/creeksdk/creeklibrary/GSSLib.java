/*
 * Static entry point of the SDK: the host app calls initWithKey first, which checks its arguments,
 * picks the service endpoints from the game environment JSON and sends an auth check. A successful
 * auth check stores the remote configuration, marks the SDK as inited and starts a repeating
 * live-status poll driven by sHandler. openGameStreamingWithGameToken and closeGameStreaming then
 * attach and detach one full-screen GameLiveView, guarded by sLock and by the current
 * StreamingStatus. A separate single video overlay is shown by playVideoInfo and removed by
 * closeVideoInfo. All state is held in static fields, so every call works on one shared SDK
 * session.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelStore;

import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.SignatureUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.IsLiveBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.IsLiveBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSBillingRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSReddotListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSStatusListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSStreamingStatusListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.EnvBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.LiveDataBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.OpenVideoMethod;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.ProductBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page.GameLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.video.SinglePlayerWithJumpView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BIEventHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static, so every caller shares one session; initWithKey resets most of the
 * per-session fields before it sends a new auth check.
 */
public class GSSLib {

    private static final String TAG = GSSLib.class.getSimpleName();

    /**
     * Message code that tags the delayed live-status poll, so removeMessages can cancel only that
     * poll.
     */
    private static final int IS_LIVE_MSG = 26214;

    /**
     * Shared store for the SDK's view models; closeGameStreaming clears it, which discards every
     * view model held there.
     */
    public static final ViewModelStore globalViewModelStore = new ViewModelStore();

    private static String sBundleID;
    private static String sAccessToken;

    private static String sGameId;
    private static String sStreamId;
    /**
     * Starts as an empty string rather than null, so the first TextUtils.equals comparison in
     * requestIsLive behaves like any other comparison.
     */
    private static String sLatestStreamId = "";
    private static String sUserAvatar = "";
    private static String sRegionId;
    private static String sLanguage;
    private static String sPkgChannel;
    private static Locale sLocale;
    private static String sGameAccessToken;
    /**
     * Only moves to GSS_InitStatus_Inited after a successful auth check response; requestIsLive
     * and openGameStreamingWithGameToken do nothing unless it has that value.
     */
    static InitStatus sCurrentStatus = InitStatus.GSS_InitStatus_None;
    public static StreamingStatus sCurrentStreamingStatus = StreamingStatus.GSS_StreamingStatus_None;

    private static GSSIsLivingListener sIsLivingListener;
    private static GSSReddotListener sRedotListener;
    private static GSSBillingRequestListener sBillingListener;
    private static GSSGameStoreRequestListener sGameStoreRequestListener;
    private static GSSStatusListener sStatusListener;
    private static GSSStreamingStatusListener sStreamingStatusListener;

    /**
     * Three-state values: null means no live-status response has been handled since the last
     * initWithKey, so the next response always notifies the listeners.
     */
    private static Boolean sIsLive;
    private static Boolean sShowRedpoint;

    private static GameLiveView mLiveInstance;//gss 主页面
    public static Rect mEntryPos;

    /**
     * Allows at most one live view: openGameStreamingWithGameToken takes it before it creates a
     * view, and clearLiveView releases it only on the thread that holds it.
     */
    private static final ReentrantLock sLock = new ReentrantLock();

    /**
     * Default environment name; it is replaced only when the game environment JSON yields a
     * LiveDataBean.
     */
    public static String ENV = "pro";

    /**
     * Bound to the looper of the thread that loads this class, so that thread must have a Looper
     * or requireNonNull throws during class initialization.
     */
    private static final Handler sHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The message carries the Context given to sendIsLiveMsg, and this call runs the next
            // poll, which schedules the one after it.
            if (msg.what == IS_LIVE_MSG) {
                // IsLive request
                requestIsLive((Context) msg.obj);
            }
        }

    };
    public static final String PATH_RANK_TYPE = "4000";

    @SuppressLint("StaticFieldLeak")
    private static SinglePlayerWithJumpView singlePlayerWithJumpView;
    /**
     * Returns 0 when there is no successful login result in the home view model, for example after
     * closeGameStreaming has cleared it.
     */
    public static Long getsSUid() {
        AuthBean authBean = getAuthBean();
        return authBean == null ? 0 : authBean.getSuid();
    }

    /**
     * Set by setProductMap; getProductMap returns null both when no map has been set and when the
     * key is absent.
     */
    static Map<String, ProductBean> sDefaultProductMap;


    public static ProductBean getProductMap(String key) {
        if (sDefaultProductMap == null) {
            return null;
        }
        return sDefaultProductMap.get(key);
    }

    public static void setProductMap(Map<String, ProductBean> productMap) {
        sDefaultProductMap = productMap;
    }

    public static String geLanguage() {
        return sLanguage;
    }

    /**
     * Falls back to the device default locale only until initWithKey sets a locale from the
     * language argument.
     */
    public static Locale getLocale() {
        if (sLocale == null) {
            sLocale = Locale.getDefault();
        }
        return sLocale;
    }

    public static String getStreamId() {
        return sStreamId;
    }

    public static String getPkgChannel() {
        return sPkgChannel;
    }

    /**
     * A null sIsLive (no response yet since init) is reported as not live.
     */
    static boolean getIsLive(){return sIsLive == null ? false:sIsLive;  }

    public static String getLanguage() {
        return sLanguage;
    }

    public static String getGameAccessToken() {
        return sGameAccessToken;
    }

    public static String DATA_URL;
    public static String LOGAN_URL;
    public static String H5_BASE_URL;
    public static String BASE_URL;

    public static String path;

        /**
         * 初始化SDK
         * @param context 上下文
         * @param appKey  应用key
         * @param gameAccessToken 游戏令牌
         * @param gameEnv 游戏环境配置(JSON)
         * @param pkgChannel 渠道标识
         * @param regionID 区域ID
         * @param ABFactor AB测试过滤条件
         * @param language 语种
         * @param statusListener Init结果监听
         */
    public static void initWithKey(Context context, String appKey, String gameAccessToken, String gameEnv, String pkgChannel, String regionID, String ABFactor, String language,GSSStatusListener statusListener ) {

        // The checks below run in a fixed order, and the first one that fails sets
        // GSS_InitStatus_None and returns before any shared state is changed.
        LogHelper.i(TAG, "initWithKey:");

        // A failing check leaves the endpoints, tokens and listeners from any earlier initWithKey
        // untouched.
        if(context==null) {
            setInitStatus(InitStatus.GSS_InitStatus_None);
            LoganHelper.GssModuleReport("InitWithKey", "ERROR - Context is null");
            LoganHelper.f();
            return;
        }

        if(TextUtils.isEmpty(language)){
            setInitStatus(InitStatus.GSS_InitStatus_None);
            LoganHelper.GssModuleReport("InitWithKey", "LanguageError");
            LoganHelper.f();
            return;
        }

        if(TextUtils.isEmpty(appKey)){
            setInitStatus(InitStatus.GSS_InitStatus_None);
            LoganHelper.GssModuleReport("InitWithKey", "AppKeyError");
            LoganHelper.f();
            return;
        }

        if(TextUtils.isEmpty(regionID)){
            setInitStatus(InitStatus.GSS_InitStatus_None);
            LoganHelper.GssModuleReport("InitWithKey", "RegionIDError");
            LoganHelper.f();
            return;
        }

        if(TextUtils.isEmpty(ABFactor)){
            setInitStatus(InitStatus.GSS_InitStatus_None);
            LoganHelper.GssModuleReport("InitWithKey", "ABFactorError");
            LoganHelper.f();
            return;
        }

        if(TextUtils.isEmpty(gameAccessToken)){
            setInitStatus(InitStatus.GSS_InitStatus_None);
            LoganHelper.GssModuleReport("OpenGameStreaming", "GameTokenError");
            LoganHelper.f();
            return;
        }

        // Default endpoints are set on every call, so an empty or unparsable gameEnv never keeps
        // the endpoints from an earlier environment.
        sPkgChannel = pkgChannel;
        DATA_URL = "https://data.streaming-service.example/sdk/online";
        LOGAN_URL = "https://logan.streaming-service.example";
        H5_BASE_URL = "https://www.streaming-service.example";
        BASE_URL = "https://api-fast.streaming-service.example";
        // The bundle ID comes from the package info; when an environment is parsed, the
        // environment name is appended to it below.
        sBundleID = DeviceUtils.getPackageInfo(context);
        // gameEnv is JSON whose live_data field holds a second JSON string; it is parsed in two
        // steps, first into EnvBean, then live_data into LiveDataBean.
        String envJson = gameEnv;
        if (TextUtils.isEmpty(envJson)) {
            sEnvBean = null;
            LogHelper.e(TAG, "Game Env is empty, fallback to ptr as default.");
            LoganHelper.w("GameEnv: param is empty!");
        } else {
            String liveJson = null;
            // GsonUtils.json2Bean can return null, and that case falls through to the defaults
            // branch.
            EnvBean env = GsonUtils.json2Bean(envJson, EnvBean.class);
            if (env != null) {
                liveJson = env.getLive_data();
            }
            // A missing or empty live_data keeps the defaults and also resets PUB_KEY, so no key
            // from an earlier environment stays in use.
            if (TextUtils.isEmpty(liveJson)){
                DATA_URL = "https://data.streaming-service.example/sdk/online";
                LOGAN_URL = "https://logan.streaming-service.example";
                H5_BASE_URL = "https://www.streaming-service.example";
                BASE_URL = "https://api-fast.streaming-service.example";
                PUB_KEY = "";
                LoganHelper.w("GameEnv: failed to parse gameEnv [" + envJson + "]");
            } else {
                // sEnvBean stays public and may be null when this second parse fails, in which
                // case the defaults set above remain.
                sEnvBean = GsonUtils.json2Bean(liveJson, LiveDataBean.class);
                if (sEnvBean != null) {
                    DATA_URL = sEnvBean.getDATA_URL();
                    LOGAN_URL = sEnvBean.getLOGAN_URL();
                    H5_BASE_URL = sEnvBean.getH5_BASE_URL();
                    BASE_URL = sEnvBean.getBASE_URL();
                    ENV = sEnvBean.getEnv();
                    PUB_KEY = sEnvBean.getPubKey();
                    // For example, a bundle "com.x.game" with environment "test" becomes
                    // "com.x.game-test", so each environment reports a separate bundle ID.
                    sBundleID += "-" + ENV;
                    LogHelper.e(TAG, "Game Env - " + ENV + ", is set successfully!");
                } else {
                    LoganHelper.w("GameEnv: failed to parse gameEnv - livedata [" + envJson + "]");
                }
            }
        }
        sGameAccessToken = gameAccessToken;


        BIEventHelper.getInstance().updateGoogleClientInfo(context.getApplicationContext());

        // A session that is still open (audio, video, auth failure or float) is closed before the
        // reset, so a second init never leaves a live view attached.
        if (sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Audio
                ||sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Video
                ||sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Auth_Fail
                ||sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Float){
                LoganHelper.GssModuleReport("InitWithKey", "ReInit");
                closeGameStreaming();
        } 

        // The old streaming listener still receives None here, because it is cleared only on the
        // next line.
        setStreamingStatus(StreamingStatus.GSS_StreamingStatus_None);
        sStreamingStatusListener = null;
        
        // Clearing both cached flags makes the first live-status response after this init notify
        // the listeners even if nothing changed.
        sIsLive = null;
        sShowRedpoint = null;
        sRegionId = regionID;
        sLanguage = language;
        sStatusListener = statusListener;
        // The language is known to be non-empty here, because newLocale would throw on null.
        sLocale = newLocale(language);

        // This check comes after the environment suffix is appended, and a failure here still
        // returns before the auth check is sent.
        if(sBundleID == null){
            setInitStatus(InitStatus.GSS_InitStatus_None);
            LoganHelper.GssModuleReport("InitWithKey", "BundleIDError");
            LoganHelper.f();
            return;
        } else {
            String logStr = "SUCCESS -- Bundle = " + GSSLib.getBundleID() +
                    ", abFactor = " + ABFactor +
                    ", Key = ***" +
                    ", Region = " + sRegionId +
                    ", Lang = " + language +
                    ", GSS ver. = GSS=" + DeviceUtils.getSDKversionName() + "(" + DeviceUtils.getSDKversionCode() + ")" +
                    ", Android = " + DeviceUtils.getAndroidVersion();
            LoganHelper.GssModuleReport("InitWithKey", logStr);
        }

        // Stops any poll still pending from an earlier session; the next poll is scheduled only
        // after the new auth check succeeds.
        sHandler.removeMessages(IS_LIVE_MSG);
        // The app key is sent only as its MD5 digest, and the call is asynchronous, so initWithKey
        // returns before the init status is known.
        requestAuthCheck(context, sRegionId, ABFactor, SignatureUtils.getMd5ByString(appKey));
        AuthCheckConfig.getInstance(context).setAllFuncSwitch(true);
        // Reads the flag before it is set at the end of this method, so the first init ever skips
        // the upload logic and the second one only records a timestamp.
        boolean gssInited = AuthCheckConfig.getInstance(context).getGSSInited();
        if (gssInited) {
            long lastUploadTime = AuthCheckConfig.getInstance(context).getLatestUploadTime();
            long now = System.currentTimeMillis();
            // 3600 * 1000 is one hour in milliseconds; for example, a last upload at time t and a
            // new init at t + 4,000,000 ms triggers an upload, while a stored 0 never does.
            if ((lastUploadTime > 0) && (now - lastUploadTime > 3600 * 1000)) {
                LoganHelper.upload(context);
            }
            // The timestamp is refreshed on every init after the first, whether or not an upload
            // happened, so the hour is measured from the last init.
            AuthCheckConfig.getInstance(context).setLatestUploadTime(System.currentTimeMillis());
        }
        // Marks that init has run at least once, which enables the upload check on later calls.
        AuthCheckConfig.getInstance(context).setGSSInited(true);
    }

    /**
     * The field is always updated, but the listener is notified and the change is logged only when
     * a status listener is registered.
     */
    static void setInitStatus(InitStatus status){
        GSSLib.sCurrentStatus = status;
        // During the validation failures in initWithKey this is the listener from the previous
        // init, because sStatusListener is replaced only after those checks pass.
        if (sStatusListener != null) {
            sStatusListener.statusListener(status);
            LoganHelper.GssModuleReport("InitStatusChanged", sCurrentStatus.name());
            LogHelper.i(TAG, "  ----   current init status : " + GSSLib.sCurrentStatus.name());
        }
    }

    /**
     * Besides notifying the listener, this switches the live view background: float mode removes
     * it, and any other status restores the full-screen loading background if none is set.
     */
    public static void setStreamingStatus(StreamingStatus status) {
        GSSLib.sCurrentStreamingStatus = status;
        if (sStreamingStatusListener != null) {
            sStreamingStatusListener.statusListener(status);
            LoganHelper.GssModuleReport("StreamingStatusChanged", sCurrentStreamingStatus.name());
            LogHelper.i(TAG, "  ----   current stream status : " + GSSLib.sCurrentStreamingStatus.name());
        }

        // Float mode returns early so the loading background is not put back while the view
        // floats.
        if (GSSLib.sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Float) {
            if (mLiveInstance != null) {
                mLiveInstance.setBackground(null);
                return;
            }
        }
        // The background is restored only when it is null, so a background set elsewhere is left
        // as it is.
        if (mLiveInstance != null && mLiveInstance.getBackground() == null) {
            mLiveInstance.setBackgroundResource(R.drawable.gss_resun_full_screen_loading_bg);
        }
    }

    /**
     * Maps the language argument to a Locale; any value not listed falls back to English, for
     * example "fr" gives Locale.ENGLISH.
     */
    static Locale newLocale(String language) {
        // Lower-casing with Locale.ENGLISH gives the same case folding on every device, so "ZH-CN"
        // and "zh_cn" both give SIMPLIFIED_CHINESE; a null language throws here.
        switch (language.toLowerCase(Locale.ENGLISH)) {
            case "zh-cn":
            case "zh_cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh-tw":
            case "zh_tw":
                return Locale.TRADITIONAL_CHINESE;
            case "de":
            case "de_de":
            case "de-de":
                return Locale.GERMANY;
            case "es":
            case "es_es":
            case "es-es":
                return new Locale("es", "ES");
            case "ru":
            case "ru-ru":
            case "ru_ru":
                return new Locale("ru", "RU");
        }
        // default to English
        return Locale.ENGLISH;
    }

    /**
     * 当前包名
     *
     * @return 包名
     */
    public static String getBundleID() {
        return sBundleID;
    }

    /**
     * 当前GSS token
     */
    public static String getAccessToken() {
        return sAccessToken;
    }

    public static void setAccessToken(String accessToken) {
        sAccessToken = accessToken;
    }

    public static InitStatus getCurrentInitStatus(){return sCurrentStatus;}


    public static StreamingStatus getCurrentStreamingStatus(){return sCurrentStreamingStatus;}

    static GSSStatusListener getStatusLister(){ return sStatusListener; }

    static GSSStreamingStatusListener getStreamingStatusLister(){
        return sStreamingStatusListener;
    }

    public static void setStreamId(String streamId) {
        sStreamId = streamId;
    }

    /**
     * Copies every setting from the auth check response into the persisted AuthCheckConfig; it
     * runs before the status becomes Inited, so readers see the new values once init reports
     * success.
     */
    private static void setAuthCheckInfo(Context context, AuthCheckBean authCheckBean) {
        AuthCheckConfig authCheckConfig = AuthCheckConfig.getInstance(context);
        authCheckConfig.setGameId(authCheckBean.getGameID());
        authCheckConfig.setSystemMsg(authCheckBean.getSystemMsg());
        authCheckConfig.setGiftEffectSwitch(authCheckBean.getGiftEffectSwitch());
        authCheckConfig.setChatEffectSwitch(authCheckBean.getChatEffectSwitch());
        authCheckConfig.setChatInterval(authCheckBean.getChatInterval());
        authCheckConfig.setChatSwitch(authCheckBean.getChatSwitch());
        authCheckConfig.setChannelTickInterval(authCheckBean.getChannelTickInterval());
        authCheckConfig.setCheckLiveStatusInterval(authCheckBean.getCheckLiveStatusInterval());

        authCheckConfig.setChatMonitorSwitch(authCheckBean.isChatMonitorOnoff());
        authCheckConfig.setChatFuncSwitch(authCheckBean.isChatFunctionOnoff());
        authCheckConfig.setTipFuncSwitch(authCheckBean.isTipsFunctionOnoff());
        authCheckConfig.setScedulePageSwitch(authCheckBean.getScheduleOnoff());
        authCheckConfig.setGoldIcon(authCheckBean.getGoldIcon());
        authCheckConfig.setGoldName(authCheckBean.getGoldName());
        authCheckConfig.setSilverIcon(authCheckBean.getSilverIcon());
        authCheckConfig.setSilverName(authCheckBean.getSilverName());
        authCheckConfig.setGameCurrencyIconUrl(authCheckBean.getGameCurrencyIcon());
        authCheckConfig.setGameCurrencyName(authCheckBean.getGameCurrencyName());
        authCheckConfig.setSilverExSwitch(authCheckBean.getSilverExchangeOnoff());
        authCheckConfig.setGoldChargeMode(authCheckBean.getGoldRechargeMode());
        authCheckConfig.setGiftEntranceImg(authCheckBean.getTipsEntranceIcon());
        authCheckConfig.setCoinsGuideImg(authCheckBean.getTipsCoinsGuideImg());
        authCheckConfig.setSilversIcon(authCheckBean.getSilversIcon());
        authCheckConfig.setGoldsIcon(authCheckBean.getGoldsIcon());
        authCheckConfig.setGameCurrenciesIconUrl(authCheckBean.getGameCurrenciesIcon());
        authCheckConfig.setVideoFunctionOnoff(authCheckBean.isVideoFunctionOnoff());
        authCheckConfig.setClentRankingIcon(authCheckBean.getClientRankingIconGuide());
        authCheckConfig.setTagGssSerialsOnStatus(authCheckBean.getSerialsFunctionOnoff());
        authCheckConfig.setAppendComment(authCheckBean.getAppendComment());
        authCheckConfig.setGiftEntranceWebpImg(authCheckBean.getTipsEntranceWebp());
        authCheckConfig.setGifFunctionOnoff(authCheckBean.isStickerFunctionOnoff());
        authCheckConfig.setTagGssFollowGuide(authCheckBean.isGuideToFollowFunctionOnoff());
        authCheckConfig.setTagGssFollowWatchGuideDuration(authCheckBean.getGuideToFollowWatchDuration());
        // The live-check and barrage settings go to LiveCheckConfig instead of AuthCheckConfig.
        LiveCheckConfig.getInstance().updateCheckDataInfo(authCheckBean);
        LiveCheckConfig.getInstance().updateBarrageConfigInfo(authCheckBean.getBarrageConfig());
        // The string concatenation turns the game ID into text, for example 1001 becomes "1001".
        sGameId = authCheckBean.getGameID() + "";
    }

    /**
     * Sends the asynchronous auth check; every outcome ends in a log report, and every failure
     * path sets GSS_InitStatus_Failed except a successful response with empty data, which leaves
     * the status unchanged.
     */
    private static void requestAuthCheck(Context context, String regionId, String abFactor, String md5Key) {
        AuthCheckBody body = new AuthCheckBody();
        body.regionID = regionId;
        // The secret is the MD5 digest computed in initWithKey, not the raw app key.
        body.secret = md5Key;
        body.abFactor = abFactor;
        RequestClient.getApi(AuthApi.class, context).authCheck(body).enqueue(new Callback<BaseModel<AuthCheckBean>>() {
            @Override
            public void onResponse(@NonNull Call<BaseModel<AuthCheckBean>> call, @NonNull Response<BaseModel<AuthCheckBean>> response) {
                // The log ID header defaults to an empty string when the server does not send one.
                String logId =  response.raw().header("x-logid","");
                // Round-trip time from the raw response timestamps; for example, sent at 1000 ms
                // and received at 1250 ms gives a cost of 250.
                long cost = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                LoganHelper.DataStoreModuleReport("AuthCheck", " TotalCost = " + cost + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + logId);
                if (response.isSuccessful() && response.body() != null) {

                    BaseModel<AuthCheckBean> rsp = response.body();
                    // An HTTP success can still carry a failed business result, which is handled
                    // as an init failure.
                    if (rsp.isSuccess()) {
                        AuthCheckBean authCheckBean = rsp.getData();
                        if (authCheckBean == null) {
                            LogHelper.e(TAG, "authCheck() AuthCheckBean is null");
                            debugToastShort(context, LanguageUtils.getInstance().getString("gss_res_data_is_null"));
                            LoganHelper.DataStoreModuleReport("AuthCheck", "Error: Data is Null");
                        } else {
                            // The configuration must be stored before the status changes, because
                            // the listener may read it as soon as it hears Inited.
                            setAuthCheckInfo(context, authCheckBean);
                            // Must come before requestIsLive, which returns at once unless the
                            // status is already Inited.
                            setInitStatus(InitStatus.GSS_InitStatus_Inited);
                            // The first live-status request also starts the repeating poll.
                            requestIsLive(context);
                            LoganHelper.DataStoreModuleReport("AuthCheck", "Success-logId-"+logId);
                        }
                    } else {
                        LogHelper.e(TAG, rsp.getMessage());
                        debugToastShort(context, rsp.getMessage());
                        setInitStatus(InitStatus.GSS_InitStatus_Failed);
                        LoganHelper.DataStoreModuleReport("AuthCheck", "Error- " + rsp.getMessage());
                    }
                } else {
                    LogHelper.e(TAG, response.message());
                    debugToastShort(context, response.message());
                    setInitStatus(InitStatus.GSS_InitStatus_Failed);
                    LoganHelper.DataStoreModuleReport("AuthCheck", "Error- code - " + response.code() + ", message -" + response.message());

                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseModel<AuthCheckBean>> call, @NonNull Throwable t) {
                // A network failure is treated the same as a rejected auth check.
                setInitStatus(InitStatus.GSS_InitStatus_Failed);
                LogHelper.e(TAG, t.getMessage());
                debugToastShort(context, t.getMessage());
                LoganHelper.DataStoreModuleReport("AuthCheck", "Error: " + t.getMessage());
            }
        });
    }

    public static String getAvatarUrl() {
        return sUserAvatar;
    }

    public static UserInfoBean getUserInfo() {
        AuthBean authBean = getAuthBean();
        return authBean == null ? null : authBean.getUserInfo();
    }

    public static String getGameId() {
        return sGameId;
    }

    public static void setIsLivingListener(GSSIsLivingListener listener) {
        sIsLivingListener = listener;
        LogHelper.i(TAG, "IsLivingListener is set.");
    }

    public static void setReddotListener(GSSReddotListener listener) {
        sRedotListener = listener;
        LogHelper.i(TAG, "RedotListener is set.");
    }

    public static void setBillingListener(GSSBillingRequestListener listener) {
        sBillingListener = listener;
        LogHelper.i(TAG, "BillingListener is set.");
    }

    public static GSSBillingRequestListener getBillingListener() {
        return sBillingListener;
    }

    public static void setGamestoreListener(GSSGameStoreRequestListener listener) {
        sGameStoreRequestListener = listener;
        LogHelper.i(TAG, "GameStoreRequestListener is set.");
    }

    public static GSSGameStoreRequestListener getGamestoreListener() {
        return sGameStoreRequestListener;
    }

    static GSSIsLivingListener getIsLiveListener() {
        return sIsLivingListener;
    }

    public static String getLatestStreamId() {
        return sLatestStreamId;
    }

    public static LiveDataBean sEnvBean;
    public static String PUB_KEY;

    /**
     * Polls live status: it sends one request and, whatever the result, schedules the next request
     * through sendIsLiveMsg.
     */
    static void requestIsLive(Context context) {
        // Returning here also ends the polling loop, because nothing schedules another message.
        if (GSSLib.sCurrentStatus != InitStatus.GSS_InitStatus_Inited) {
            LoganHelper.DataStoreModuleReport("CheckLiveStatus", "Error : Invalid Init Status");
            return;
        }
        IsLiveBody body = new IsLiveBody();
        body.setGameToken(sGameAccessToken);
        body.setRegionId(sRegionId);
        // The user ID is 0 when no login result is available.
        body.setUserId(getsSUid());
        RequestClient.getApi(AuthApi.class, context).isLive(body).enqueue(new Callback<BaseModel<IsLiveBean>>() {
            @Override
            public void onResponse(Call<BaseModel<IsLiveBean>> call, Response<BaseModel<IsLiveBean>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    IsLiveBean liveBean = response.body().getData();
                    if (liveBean == null) {
                        LogHelper.e(TAG, "isLive() LiveBean is null");
                        debugToastShort(context, LanguageUtils.getInstance().getString("gss_res_data_is_null"));
                        LoganHelper.DataStoreModuleReport("CheckLiveStatus", "ISLIVE ERROR: Data is Null");
                    } else {
                        boolean isLive = liveBean.getLive();
                        // Live-state changes are not sent while in audio mode, and the cached
                        // fields are not updated then, so the change is reported after audio mode
                        // ends.
                        if (sIsLivingListener != null && sCurrentStreamingStatus != StreamingStatus.GSS_StreamingStatus_Audio) {
                            // The listener is called only on a change: the first response since
                            // init, a change in the live flag, or a different streamer ID or
                            // avatar; for example, the same ID, avatar and flag twice in a row
                            // gives one call.
                            if (GSSLib.sIsLive == null
                                    || GSSLib.sIsLive != isLive
                                    || !TextUtils.equals(sLatestStreamId, liveBean.getStreamerID())
                                    || !TextUtils.equals(sUserAvatar, liveBean.getStreamerAvatar())) {

                                // The streamer ID is turned into a string before it is stored and
                                // passed on.
                                sLatestStreamId = String.valueOf(liveBean.getStreamerID());
                                sUserAvatar = liveBean.getStreamerAvatar();
                                sIsLivingListener.isLiving(sRegionId, sUserAvatar, isLive, sLatestStreamId);

                                GSSLib.sIsLive = isLive;
                            }
                        }

                        boolean isRed = liveBean.getRed();
                        // The red-dot listener is likewise called only when the flag differs from
                        // the cached value or no value is cached yet.
                        if (sRedotListener != null) {
                            if (sShowRedpoint == null
                                    || sShowRedpoint != isRed) {
                                sShowRedpoint = isRed;
                                sRedotListener.showReddot(isRed);
                            }
                        }
                    }
                } else {
                    LogHelper.e(TAG, response.message());
                    debugToastShort(context, response.message());
                    LoganHelper.DataStoreModuleReport("CheckLiveStatus", "ISLIVE ERROR: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<IsLiveBean>> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                debugToastShort(context, t.getMessage());
                LoganHelper.DataStoreModuleReport("CheckLiveStatus", "ERROR: " + t.getMessage());
            }
        });

        // Scheduled right after enqueue, so polling continues even when a request fails.
        sendIsLiveMsg(context);
    }

    public static String getRegionId() {
        return sRegionId;
    }

    static GameLiveView getLiveView() { return mLiveInstance; }

    /**
     * Runs on the UI thread, posted by closeGameStreaming; it detaches the view, reports Closed
     * and frees the single-view lock.
     */
    private static void clearLiveView() {
        if (mLiveInstance != null) {
            ViewParent parent = mLiveInstance.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(mLiveInstance);
            }
            // Closed is reported only when a view existed; with no view, only the reference and
            // the lock are cleared.
            GSSLib.setStreamingStatus(StreamingStatus.GSS_StreamingStatus_Closed);
            LoganHelper.w("FE_GSS_CLEAR_LIVE_VIEW");
        }

        mLiveInstance = null;

        // A ReentrantLock can be released only by its owner, so the unlock happens only when this
        // runs on the thread that locked it in openGameStreamingWithGameToken.
        if (sLock.isHeldByCurrentThread()) {
            LoganHelper.w("FE_GSS_CLOSE_LIVE_VIEW: release liveview lock");
            sLock.unlock();
        }
    }

    public static void enterAudioMode() {
        if (mLiveInstance != null && mLiveInstance.getParent() != null) {
            mLiveInstance.enterAudioMode();
        }
    }

    /**
     * Opens the live page, or restores an existing one from float or audio mode; it needs an
     * inited SDK, a non-null activity and a non-null pos.
     */
    public static void openGameStreamingWithGameToken(Activity activity, String gameToken, Rect pos, String path, GSSStreamingStatusListener listener) {

        // Listener and path are stored before any check, so even a rejected call reports its
        // status through the new listener.
        sStreamingStatusListener = listener;
        GSSLib.path = path;

        // The async auth check must have succeeded first; calling this during the check returns
        // None without waiting.
        if(sCurrentStatus != InitStatus.GSS_InitStatus_Inited){
            setStreamingStatus(StreamingStatus.GSS_StreamingStatus_None);
            LoganHelper.GssModuleReport("OpenGameStreaming", "ERROR: reason - check init failure");
            LoganHelper.f();
            return;
        }

        if (activity == null) {
            setStreamingStatus(StreamingStatus.GSS_StreamingStatus_None);
            LoganHelper.GssModuleReport("OpenGameStreaming", "ERROR: reason - activity is null");
            LoganHelper.f();
            return;
        }


        if (!ThreadPool.isUiThread()) {
            debugToastShort(activity.getApplicationContext(), "Not in a UI thread.");
        }

        LogHelper.i(TAG, "openGameStreamingWithGameToken:");
        // pos is used here without a null check, so a null pos throws.
        LogHelper.i(TAG, "  ----   entryPos: " + pos.flattenToString());
        LogHelper.i(TAG, "  ----   current status: " + GSSLib.sCurrentStreamingStatus.name());

        mEntryPos = pos;

        // Returning from float mode reuses the existing view and does not touch the lock.
        if (GSSLib.sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Float) {
            if (mLiveInstance != null) {
                LoganHelper.GssModuleReport("OpenGameStreaming", "FromFloatToVideo");
                mLiveInstance.exitLiveFloatMode();
                DialogManager.getInstance().resume();
                return;
            }
        }

        // Audio mode, or an auth failure that still has a view, is switched back to video on the
        // same view.
        if (GSSLib.sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Audio
                || GSSLib.sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Auth_Fail ) {
            if (mLiveInstance != null) {
                LoganHelper.IXPlayerModuleReport("SwitchAudioToVideoBtnClick", "OpenLiveStreaming");
                mLiveInstance.exitAudioMode();
                DialogManager.getInstance().resume();
                LoganHelper.GssModuleReport("OpenGameStreaming", "FromAudioToVideo");
                LoganHelper.f();
                return;
            }
        }

        // A held lock means a live view is already open or still being torn down, so a second view
        // is not created.
        if (sLock.isLocked()) {
            LoganHelper.GssModuleReport("OpenGameStreaming", " ERROR - LiveView is locked");
            return;
        } else {
            LoganHelper.GssModuleReport("OpenGameStreaming", "SUCCESS - and locked LiveView");
            sLock.lock();
        }

        // The thread pool starts only after the lock is taken, and closeGameStreaming shuts it
        // down again.
        ThreadPool.startup();

        //if already streaming video (or auth failed): force close instead of opening a new live view.
        if (GSSLib.sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Video
                || GSSLib.sCurrentStreamingStatus == StreamingStatus.GSS_StreamingStatus_Auth_Fail ) {
            // The lock taken above is released later when clearLiveView runs on its owning thread,
            // so this call opens nothing.
            closeGameStreaming();
            LoganHelper.GssModuleReport("OpenGameStreaming", "ERROR: While Streaming, force close streaming.");
            return;
        }

        // The token passed to this call replaces the one stored by initWithKey and is used by
        // later live-status requests.
        sGameAccessToken = gameToken;
        mLiveInstance = new GameLiveView(activity);
        mLiveInstance.setBackgroundResource(R.drawable.gss_resun_full_screen_loading_bg);
        // The view fills the activity's content area and is placed above the existing content.
        activity.addContentView(mLiveInstance, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LoganHelper.GssModuleReport("OpenGameStreaming", "request login with - ***");
    }

    public static void openPage(int id,Object params){
        if (mLiveInstance != null && mLiveInstance.getParent() != null) {
            mLiveInstance.openPage(id,params);
        }
    }

    public static void onBackPage(){
        if (mLiveInstance != null && mLiveInstance.getParent() != null) {
            mLiveInstance.onBack();
        }
    }

    public static void sendTickChannel(Long channelId,String payload){
        if (mLiveInstance != null && mLiveInstance.getParent() != null) {
            mLiveInstance.tickChannelMsg(channelId, payload);
        }
    }

    /**
     * Returns the current value of the live view model's channel data, which can be null when no
     * channel info has been posted.
     */
    public static ChannelInfo getCurrentChannelInfo() {
        LiveData<ChannelInfo> channelInfoData = RequestUtils.getLiveViewModel().getChannelInfoMutableLiveData();
        return channelInfoData.getValue();
    }

    /**
     * Ends the session: it reports the end events, detaches the view on the UI thread, clears the
     * login result and the view models, and stops the thread pool.
     */
    public static void closeGameStreaming() {

        BIEventHelper.getInstance().reportEvent("session_end");
        BIEventHelper.getInstance().reportEvent("launch_end");
        LoganHelper.GssModuleReport("CloseGameStreaming", "Success");

        // Only queues the detach, so the view and the lock may still be present when this method
        // returns.
        ThreadPool.runOnUi(GSSLib::clearLiveView);

        // Clearing the login result makes getAuthBean return null and getsSUid return 0;
        // LiveData.setValue must be called on the main thread.
        RequestUtils.getHomeViewModel().getLoginAuthLiveData().setValue(null);
        // Clearing the store discards every view model held in it, so the next session starts with
        // new ones.
        globalViewModelStore.clear();
        ThreadPool.shutdown();

        LoganHelper.f();

    }

    /**
     * Replaces any pending poll with a single new one, so repeated calls never stack up polls.
     */
    private static void sendIsLiveMsg(Context context) {
        sHandler.removeMessages(IS_LIVE_MSG);
        Message msg = sHandler.obtainMessage();
        msg.what = IS_LIVE_MSG;
        msg.obj = context;
        // The interval is in seconds from the auth check configuration; for example, 30 gives a
        // delay of 30 * 1000 = 30000 ms.
        long duration = AuthCheckConfig.getInstance(context).getCheckLiveStatusInterval();
        // An interval of zero or less stops polling after the current request.
        if (duration > 0) {
            sHandler.sendMessageDelayed(msg, duration * 1000);
        }
    }

    /**
     * Returns the configured language when it starts with "en" or "zh", and otherwise "en"; for
     * example, "zh-cn" stays "zh-cn" and "de" becomes "en". It needs initWithKey to have set the
     * language.
     */
    public static String getVideoSupportLanguage() {
        String lang = Locale.ENGLISH.getLanguage();
        // A prefix match, so any region form such as "en_us" is kept unchanged.
        if (sLanguage.startsWith(lang) || sLanguage.startsWith(Locale.CHINESE.getLanguage())) {
            lang = sLanguage;
        }
        return lang;
    }
    /**
     * 播放视频
     */
    public static void playVideoInfo(Activity activity, OpenVideoMethod openVideoMethod, GSSLiveListener listener) {
        // Shows one full-screen video player over the activity and reports how it closed to the
        // listener as a JSON message.
        if (activity == null) {
            LoganHelper.GssModuleReport("GameVideoStreaming", "ERROR: reason - activity is null");
            LoganHelper.f();
            return;
        }
        if (openVideoMethod == null || TextUtils.isEmpty(openVideoMethod.getUrl())) {
            LoganHelper.GssModuleReport("GameVideoStreaming", "ERROR: reason - date is null");
            LoganHelper.f();
            return;
        }
        // Only one player is allowed; a second call while one is showing is logged and ignored.
        if (singlePlayerWithJumpView != null) {
            LoganHelper.GssModuleReport("GameVideoStreaming", "warning: reason - play view not is null");
            LoganHelper.f();
            return;
        }
        singlePlayerWithJumpView = new SinglePlayerWithJumpView(activity);
        activity.addContentView(singlePlayerWithJumpView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A value of 1 enables the close control or auto-close; any other value disables it. The
        // callback first removes the view so a new video can be opened from the listener.
        singlePlayerWithJumpView.showAndPlay(openVideoMethod.getUrl(), openVideoMethod.getCloseEnable() == 1, openVideoMethod.getAutoClose() == 1, (reason, code, msg) -> {
            removeVideoView();
            LoganHelper.GssModuleReport("GameVideoStreaming", "player over:reason_" + reason);
            if (listener != null) {
                JSONObject videoObj = new JSONObject();
                try {
                    videoObj.put("type", "videoPlayOnClose");
                    JSONObject paramsObj = new JSONObject();
                    paramsObj.put("reason", reason);
                    paramsObj.put("videoName", openVideoMethod.getVideoName());
                    // Only reason 2 adds an error object; the message then looks like
                    // {"type":"videoPlayOnClose","parameters":{"reason":2,"videoName":…,"error":{"code":…,"message":…}}}.
                    if (reason == 2) {
                        JSONObject errorObj = new JSONObject();
                        errorObj.put("code", code);
                        errorObj.put("message", msg);
                        paramsObj.put("error", errorObj);
                        LogHelper.i(TAG, "video play error: " + code + " & " + msg);
                    }
                    videoObj.put("parameters", paramsObj);
                    listener.sendVideoMessage(videoObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoganHelper.GssModuleReport("GameVideoStreaming", "warning:json_exception_reason_" + e.getMessage());
                }
            }
        });
    }

    /**
     * Expects a non-null player; both callers check that before calling, and clearing the field
     * lets playVideoInfo open a new one.
     */
    private static void removeVideoView() {
        ViewParent parent = singlePlayerWithJumpView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(singlePlayerWithJumpView);
        }
        singlePlayerWithJumpView = null;
    }

    /**
     * 关闭播放视频
     *
     * @param activity      上下文
     * @param reason        原因
     */
    public static void closeVideoInfo(Activity activity, String reason) {
        // Needs a non-null activity and an open player, and logs a report otherwise; the reason
        // argument is not used in the removal.
        if (activity == null) {
            LoganHelper.GssModuleReport("GameVideoStreaming", "ERROR:close_video_reason - activity is null");
            LoganHelper.f();
            return;
        }
        if (singlePlayerWithJumpView == null) {
            LoganHelper.GssModuleReport("GameVideoStreaming", "warning:close_video_reason - play view is null");
            LoganHelper.f();
            return;
        }
        removeVideoView();
    }

    public static void showGameWarningStatus(WarningBean warningBean){
        if (mLiveInstance != null && mLiveInstance.getParent() != null) {
            mLiveInstance.showGameWarning(warningBean);
        }
    }

    /**
     * Returns the login data only when the last login result in the home view model is present and
     * successful; in every other case it returns null.
     */
    public static AuthBean getAuthBean() {
        BaseModel<AuthBean> baseModel = RequestUtils.getHomeViewModel().getLoginAuthLiveData().getValue();
        if (baseModel != null && baseModel.isSuccess()) {
            return baseModel.getData();
        }
        return null;
    }

    // debug toasts are disabled
    private static void debugToastShort(Context context, String msg) {
    }

    /**
     * None is set by every failed argument check in initWithKey, Inited by a successful auth
     * check, and Failed by a rejected or failed auth check.
     */
    public enum InitStatus {
        GSS_InitStatus_None,
        GSS_InitStatus_Inited,
        GSS_InitStatus_Failed
    }

    /**
     * In this class, None is set on init and on rejected opens, and Closed when the live view is
     * cleared; the open and close logic also branches on Video, Audio, Float and Auth_Fail.
     */
    public enum StreamingStatus {
        GSS_StreamingStatus_None,
        GSS_StreamingStatus_Authed,
        GSS_StreamingStatus_Auth_Fail,
        GSS_StreamingStatus_Video,
        GSS_StreamingStatus_Audio,
        GSS_StreamingStatus_Float,
        GSS_StreamingStatus_Closed;
    }
}
