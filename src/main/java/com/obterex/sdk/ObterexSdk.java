/*
 * Holds SDK-wide configuration and session state in static fields and forwards app lifecycle, user
 * and payment events to the modules the server config enables. install() prepares context and
 * storage, then loads the config asynchronously. On success, modules that need no login are
 * initialized at once, and login-required ones wait in pendingModules until onNewUser or
 * onUserLogin. Lifecycle calls that arrive before install succeeds are held in jobQueue by
 * runOrDelay and replayed right after sdkInstalled becomes true. callApi routes "Module.method"
 * strings to enabled module instances through reflection, and uninstall() returns the static state
 * to its declared defaults.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obterex.sdk.internal.EnabledModules;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obterex Unify Platform Android SDK
 */

public class ObterexSdk {

    private static final String LOG_TAG = ObterexSdk.class.getSimpleName();
    /**
     * Preference key read by checkScreenOrientation through SPUtil; when it is stored as true, the
     * landscape forcing is skipped entirely.
     */
    public  static final String IGNORE_CHECK_ORIENTATION = "com.lorlabex.ignoreCheckOrientation";
    private static final String SDK_NAME    = "Obterex SDK for Android";
    private static final String SDK_VERSION = "4.7.0";
    /**
     * Filled by obterexSdkDataUpdate, and each stays null until a non-empty value arrives for its
     * key; reset() does not touch these six fields, so they keep their values across uninstall.
     */
    public static String appInstanceId = null;
    public static String appsflyerId = null;
    public static String fp_device_id = null;
    public static String fp_device_token = null;
    public static String du_cdid = null;
    public static String du_oaid = null;
    /**
     * Set by obterexSDKInit with optString, so after a config parses without error it holds an
     * empty string rather than null when the key is absent.
     */
    public static String cdnSource = null;
    public static String lang = null;
    /**
     * Replaced by obterexSDKInit (null when the key is absent) and then merged key by key by
     * obterexSdkDataUpdate.
     */
    public static JSONObject fpUserCenter = null;
    public static String gameSubChannel = null;

    /**
     * Holds jobs passed to runOrDelay while the SDK is not yet installed; runJobsInQueue drains it
     * once install succeeds, and reset() discards anything still waiting.
     */
    private static final JobQueue jobQueue = new JobQueue();
    /**
     * Keys are the module names exactly as listed in the config; callApi and isModuleHelperEnabled
     * look them up as given or lowercased, so a module listed with capitals is not reachable
     * through callApi.
     */
    public  static final EnabledModules enabledModules = new EnabledModules();
    /**
     * Config objects of modules whose isUserLoginRequired() is true, keyed by module name. Only
     * reset() clears this map, so every onNewUser or onUserLogin call initializes these modules
     * again.
     */
    static final Map<String, JSONObject> pendingModules = new ConcurrentHashMap<>();
    /**
     * Becomes true only inside the install success callback, after the listed modules and the
     * local modules are set up; runOrDelay, runJobsInQueue and isModuleHelperEnabled all depend on
     * it.
     */
    private static boolean sdkInstalled = false;

    public static OnReceivePushNotificationListener notificationListener = null;
    public static OnReceiveMarketingMessageListener marketingListener = null;
    public static OnReceiveDeepLinkURLListener      deepLinkURLListener    = null;
    /**
     * Captured from the launch intent URI in onStart and delivered to marketingListener once a
     * player id is known, either in onStart or in logUserLogin.
     */
    public static String marketingCode    = null;
    public static String marketingScheme  = null;

    public static String currentUserId = null;
    public static String gameLanguageCode = null;
    public static String biAppTag = null;
    public static String biAppKey = null;
    public static String biLogServerUrl = null;
    public static String kgAccountServerUrl = null;
    public static String kgCaffeineServerUrl = null;
    public static JSONObject googleClientIdJobj = null;
    public static String configServerEndpoint = null;
    public static String passportClientEndpoint = null;
    public static String passportServerEndpoint = null;
    public static String paymentServerEndpoint = null;
    public static String thirdPartyPaymentServerEndpoint = null;
    private static String gamePackageChannel = null;
    public static Boolean    isSupportFacebookService = false;
    /**
     * Defaults that obterexSDKInit may override and reset() restores to these same literals.
     */
    public static String  fpIapPaymentServerUrl = "http://203.0.113.1:10093";
    public static String  fpIapInappProductsUrl = " http://203.0.113.2:8992";
    public static String  fpIapProjectName = "gog_global";
    public static boolean isObterexIap = false;
    /**
     * Set together with configServerTs, and only when the config has account_cache_timeout and a
     * timestamp string is passed in.
     */
    public static long accountCacheTimeout = 0;
    public static boolean accountSessionRefreshable = false;
    public static long configServerTs = 0;
    public static boolean isBiActionLogReport = false;
    /**
     * Defaults to 1 and is restored to 1 by reset(); obterexSDKInit overrides it from
     * bi_actionLog_threshold.
     */
    public static int biActionLogThreshold = 1;
    public static boolean sdkLog = false;
    /**
     * Last intent data string seen by androidDeepLinkOperation, kept so a deep-link listener
     * registered later still receives it.
     */
    private static String currentIntentDataString = null;

    /**
     * Stored by setDefaultConfig and cleared by reset(); nothing else in this class reads it.
     */
    public static String defaultConfigString = null;

    /**
     * Marks each enabled module uninitialized before the map is cleared, because after clear()
     * those instances can no longer be reached from here. All other fields go back to their
     * declared initial values.
     */
    private static void reset() {
        jobQueue.clear();
        for (BaseModule module : enabledModules.values()) {
            module.setModuleInitialized(false);
        }
        enabledModules.clear();
        pendingModules.clear();
        sdkInstalled = false;

        notificationListener = null;
        marketingListener = null;
        deepLinkURLListener = null;
        marketingCode   = null;
        marketingScheme = null;
        currentUserId  = null;
        gameLanguageCode = null;
        biAppTag = null;
        biAppKey = null;
        biLogServerUrl = null;
        kgAccountServerUrl = null;
        kgCaffeineServerUrl = null;
        googleClientIdJobj = null;
        configServerEndpoint = null;
        passportClientEndpoint = null;
        passportServerEndpoint = null;
        paymentServerEndpoint = null;
        thirdPartyPaymentServerEndpoint = null;
        gamePackageChannel = null;
        gameSubChannel = null;
        isSupportFacebookService = false;
        cdnSource = null;
        fpIapPaymentServerUrl = "http://203.0.113.1:10093";
        fpIapInappProductsUrl = " http://203.0.113.2:8992";
        fpIapProjectName = "gog_global";
        isObterexIap = false;
        lang = null;
        fpUserCenter = null;
        accountCacheTimeout = 0;
        accountSessionRefreshable = false;
        configServerTs = 0;
        isBiActionLogReport = false;
        biActionLogThreshold = 1;
        sdkLog = false;
        currentIntentDataString = null;
        defaultConfigString = null;
    }

    /**
     * Only toggles KGLog output; the sdkLog field set from the server config is separate and is
     * not affected.
     */
    public static void setDebugLog(boolean log) {
        KGLog.setDebug(log);
    }

    /**
     * Each key is read only when present, so absent keys keep their earlier values. Any type or
     * parse error jumps to the catch and skips the remaining keys, while fields already assigned
     * keep their new values. For example, with account_cache_timeout 600 and ts "abc",
     * accountCacheTimeout becomes 600, parseLong throws, and nothing after that point is applied.
     */
    public static void obterexSDKInit(String sdkConfigString , String ts) {
        Log.e(LOG_TAG , "sdkConfigString:" + sdkConfigString + "\n configServerTsString:" + ts);
        if (sdkConfigString != null) {
            try {
                JSONObject configObj = new JSONObject(sdkConfigString);
                // Both the timeout and the timestamp are needed, so a null ts leaves both fields
                // unchanged even when the config has the timeout.
                if (configObj.has("account_cache_timeout") && ts != null) {
                    //数据中心配置有效期
                    accountCacheTimeout = configObj.getLong("account_cache_timeout");
                    //配置文件请求时间戳
                    configServerTs = Long.parseLong(ts);
                }

                // getBoolean accepts a JSON boolean or the strings "true"/"false"; any other value
                // throws and aborts the rest of the parse.
                if (configObj.has("account_session_refreshable")) {
                    //是否刷新缓存配置
                    accountSessionRefreshable = configObj.getBoolean("account_session_refreshable");
                }

                if (configObj.has("sdk_log")) {
                    //sdk 日志输出
                    sdkLog = configObj.getBoolean("sdk_log");
                }

                if (configObj.has("is_bi_actionLog_report")) {
                    //bi action 日志
                    isBiActionLogReport = configObj.getBoolean("is_bi_actionLog_report");
                }

                // getInt throws on a non-numeric value, which stops the parse at this key.
                if (configObj.has("bi_actionLog_threshold")) {
                    //bi action 日志条数
                    biActionLogThreshold = configObj.getInt("bi_actionLog_threshold");
                }

                if (configObj.has("bi_app_tag")) {
                    biAppTag = configObj.getString("bi_app_tag");
                }

                if (configObj.has("bi_app_key")) {
                    biAppKey = configObj.getString("bi_app_key");
                }

                if (configObj.has("bi_log_server_url")) {
                    biLogServerUrl = configObj.getString("bi_log_server_url");
                }

                if (configObj.has("kg_account_server_url")) {
                    kgAccountServerUrl = configObj.getString("kg_account_server_url");
                }

                if (configObj.has("kg_caffeine_server_url")) {
                    kgCaffeineServerUrl = configObj.getString("kg_caffeine_server_url");
                }

                // Must be a JSON object; a string value here throws and leaves all later keys
                // unapplied.
                if (configObj.has("googleClientId")) {
                    googleClientIdJobj = configObj.getJSONObject("googleClientId");
                }
                //Obterex IAP
                if (configObj.has("fpIapPaymentServerUrl")) {
                    // The three IAP values are read only when present, so the defaults set at
                    // declaration or by reset() stay otherwise.
                    fpIapPaymentServerUrl = configObj.optString("fpIapPaymentServerUrl");
                }

                if (configObj.has("fpIapInappProductsUrl")) {
                    fpIapInappProductsUrl = configObj.optString("fpIapInappProductsUrl");
                }

                if (configObj.has("fpIapProjectName")) {
                    fpIapProjectName = configObj.optString("fpIapProjectName");
                }

                //fp user center
                fpUserCenter = configObj.optJSONObject("fpUserCenter");
                if(fpUserCenter != null) {
                    // When the center is enabled, the named class's static getInstance is invoked
                    // through reflection only for its side effects; any failure, such as the class
                    // being absent from the build, is swallowed.
                    if (fpUserCenter.optBoolean("useUserCenter")) {
                        try{
                            ReflectionUtils.invokeStaticMethod("com.obterex.sdk.fun.FunBaseAgent", "getInstance", null);
                        } catch (Exception e) {
                        }
                    }
                }

                // Read without a has() check, so every successful parse overwrites cdnSource, with
                // an empty string when the key is missing.
                cdnSource = configObj.optString("cdnSource");

                KGLog.i(LOG_TAG, "[ObterexSdk] obterexSDKInit success !");
            } catch (Exception e) {
                KGLog.e(LOG_TAG, "[ObterexSdk] obterexSDKInit sdkJsonConfig format error !", e);
            }
        } else {
            KGLog.e(LOG_TAG, "[ObterexSdk] obterexSDKInit sdkJsonConfig is null !");
        }
        KGLog.i(LOG_TAG, "[ObterexSdk|obterexSDKInit]==> ", sdkConfigString);
    }

    /**
     * Only stores the string; callers must set it before anything that reads defaultConfigString.
     */
    public static void setDefaultConfig(String config) {
        KGLog.i(LOG_TAG, "[ObterexSdk|setDefaultConfig]==> config: ", config);
        defaultConfigString = config;
    }

    /**
     * Delegates with a null server environment map, which is passed on to
     * RuntimeConstantsUtils.update.
     */
    public static void install(Activity activity, String appId, String appKey, OnInstallSdkListener listener) {
        install(activity, appId, appKey, null, listener);
    }

    public static void install(final Activity activity, String appId, String appKey, Map<String, String> serverEnv, final OnInstallSdkListener listener) {
        // Runs before the installed check, so device info is refreshed even on a repeated install
        // call.
        DeviceUtils.initDeviceInfo();
        //是否为FP 官方渠道
        if (getPackageChannel() != null && getPackageChannel().contains("obterex")
                && ReflectionUtils.classExists("com.obterex.sdk.payment.fpiap.ObterexFpiapHelper")) {
            // getPackageChannel() is null until setGamePackageChannel runs, so that must be called
            // before install for the flag to be set. It is evaluated before the installed check
            // and is never set back to false here on a repeated call.
            isObterexIap = true;
        }

        // A second call after a completed install reports success without reloading config. A call
        // made while the first load is still pending sees false here and starts another load.
        if (isSdkInstalled()) {
            KGLog.w(LOG_TAG, "ObterexSdk.install() is called more than once, please check your codes.");
            listener.onSuccess();
            return;
        }

        // Context must be initialized before the config load and the storage calls below, which
        // run after it.
        ContextUtils.initialize(activity, appId, appKey);
        RuntimeConstantsUtils.update(serverEnv);
        LocalStorageUtils.saveFirstLaunchIfNeed();
        try {
            // Passes a single null argument; any exception, including a missing class, is ignored
            // so the SDK still installs without that component.
            ReflectionUtils.invokeStaticMethod("com.obterex.sdk.marketing.firebase.ObterexFirebaseAnalytics", "init", null, new Object[]{null});
        } catch (Exception e) {

        }


        // Completion is reported only through these callbacks; until onSuccess finishes,
        // sdkInstalled stays false and lifecycle jobs keep queuing.
        ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {
            @Override
            public void onSuccess(JSONObject config) {
                try {
                    KGLog.i(LOG_TAG, "[ObterexSdk|onSuccess] loadConfig: ", config);

                    // The config needs a "modules" array, and every listed name needs an object
                    // under the same key: modules ["social"] requires config.social. A missing
                    // entry or an unknown module class throws, so the listener gets SdkNotInstall
                    // and sdkInstalled stays false, while modules handled before the failure
                    // remain in enabledModules.
                    JSONArray moduleList = config.getJSONArray("modules");
                    for (int i = 0; i < moduleList.length(); ++i) {
                        String moduleName = moduleList.getString(i);
                        JSONObject moduleConfig = config.getJSONObject(moduleName);
                        BaseModule module = getModuleByName(moduleName);
                        // Login-free modules start now; the rest are deferred with their config
                        // until a user session begins.
                        if (!module.isUserLoginRequired()) {
                            module.initialize(moduleConfig);
                            enabledModules.put(moduleName, module);
                        } else {
                            pendingModules.put(moduleName, moduleConfig);
                        }

                    }
                    // Local modules are installed after the server-listed ones and before the SDK
                    // is marked installed.
                    LocalModuleManager.installLocalModule(activity);

                    // The flag must be set before runJobsInQueue, which returns immediately while
                    // it is false. The listener hears success only after every queued job has run.
                    sdkInstalled = true;
                    runJobsInQueue();
                    listener.onSuccess();
                } catch (Exception e) {
                    KGLog.e(LOG_TAG, "The configuration document is not in a well format.", e);
                    listener.onError(ObterexError.SdkNotInstall);
                }
            }

            @Override
            public void onError(ObterexError error) {
                // Config load failures reach the listener unchanged, and no module state is
                // touched.
                KGLog.e(LOG_TAG, "Failed to install Obterex SDK, error: " + error.getErrorMsg());
                listener.onError(error);
            }
        });
    }

    /**
     * Clears this class's state first and then the context and runtime constants helpers; a later
     * install starts from scratch.
     */
    public static void uninstall() {
        reset();
        ContextUtils.reset();
        RuntimeConstantsUtils.reset();
    }

    public static void setSdkDomain(String sdkDomain) {
        ContextUtils.setDomain(sdkDomain);
    }

    /**
     * Keys whose optString value is empty are skipped, and unknown keys are ignored. For
     * {"fp_device_id":"","du_oaid":"x"} only du_oaid is set. Nested objects pass the emptiness
     * check because optString returns their JSON text.
     */
    public static void obterexSdkDataUpdate(String dataInfo) {
        if (TextUtils.isEmpty(dataInfo)) return;
        JSONObject sdkDataInfo = JsonUtil.buildJSONObject(dataInfo);
        Iterator<String> iterator = sdkDataInfo.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = sdkDataInfo.optString(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            switch (key) {
                /*获取fp_device_id*/
                case "fp_device_id":
                    fp_device_id = value;
                    break;
                /*获取fp_device_token*/
                case "fp_device_token":
                    fp_device_token = value;
                    break;
                /*获取appsflyer_id*/
                case "appsflyer_id":
                    appsflyerId = value;
                    break;
                /*游戏内用户属性增量更新*/
                case "gameUserInfoUpdate":
                    // Every value is flattened to a string with optString before the incremental
                    // update is handed to ContextUtils.
                    JSONObject gameUserInfo = sdkDataInfo.optJSONObject(key);
                    if (gameUserInfo != null && gameUserInfo.length() > 0) {
                        Map<String, String> gameUserInfoMap = new HashMap<>();
                        Iterator<String> gameUserInfoIterator = gameUserInfo.keys();
                        while (gameUserInfoIterator.hasNext()) {
                            String gameKey = gameUserInfoIterator.next();
                            gameUserInfoMap.put(gameKey,gameUserInfo.optString(gameKey));
                        }
                        ContextUtils.onUserInfoIncrementalUpdate(gameUserInfoMap);
                    }
                    break;
                // Keys are merged one by one into the existing fpUserCenter object rather than
                // replacing it, so fields set by obterexSDKInit survive unless overwritten.
                case "fpUserCenter":
                    JSONObject fpUserCenterInfo = sdkDataInfo.optJSONObject(key);
                    if (fpUserCenterInfo != null && fpUserCenterInfo.length() > 0) {
                        Iterator<String> fpUserCenterInfoIterator = fpUserCenterInfo.keys();
                        while (fpUserCenterInfoIterator.hasNext()) {
                            String fpUserCenterKey = fpUserCenterInfoIterator.next();
                            fpUserCenter = JsonUtil.put(fpUserCenter, fpUserCenterKey, fpUserCenterInfo.opt(fpUserCenterKey));
                        }
                    }
                    break;
                // Like the other plain string keys, these three overwrite the field on each update
                // that carries a non-empty value.
                case "app_instance_id":
                    appInstanceId = value;
                    break;
                case "du_cdid":
                    du_cdid = value;
                    break;
                case "du_oaid":
                    du_oaid = value;
                    break;
            }
        }
    }

    /**
     * Only stores the listener; a later call replaces it, and passing null removes it.
     */
    public static void registerPushNotificationListener(OnReceivePushNotificationListener listener) {
        notificationListener = listener;
    }

    public static void registerMarketingListener(OnReceiveMarketingMessageListener listener) {
        marketingListener = listener;
    }

    /**
     * Replays the last stored deep link at once, so registering after onResume still delivers the
     * URL that opened the app.
     */
    public static void registerDeepLinkURLListener(OnReceiveDeepLinkURLListener listener) {
        deepLinkURLListener = listener;
        //如果已有DeepLink数据 立即处理
        if (currentIntentDataString != null && deepLinkURLListener != null) {
            deepLinkURLListener.OnReceiveDeepLinkURL(currentIntentDataString);
        }
    }

    /**
     * Expects a bare host. The https scheme and the fixed /api/config path are added around it, so
     * a host that already carries a scheme yields a malformed endpoint.
     */
    public static void setSDKConfigServerEndpoint(String configServerHost) {
        configServerEndpoint = "https://"+configServerHost + "/api/config";
        KGLog.i(LOG_TAG, "setSDKConfigServerEndpoint configServerEndpoint = ", configServerEndpoint);
    }

    /**
     * Client and server endpoints share one host and differ only in their fixed PHP paths.
     */
    public static void setSDKPassportServerEndpoint(String passportServerHost) {
        passportClientEndpoint = "https://"+passportServerHost + "/client_api.php";
        passportServerEndpoint = "https://"+passportServerHost + "/server_api.php";
        KGLog.i(LOG_TAG, "setSDKPassportServerEndpoint passportClientEndpoint = ", passportClientEndpoint);
        KGLog.i(LOG_TAG, "setSDKPassportServerEndpoint passportServerEndpoint = ", passportServerEndpoint);
    }

    /**
     * Both payment endpoints are built from the same host, with trailing slashes kept for callers
     * that append to them.
     */
    public static void setSDKPaymentServerEndpoint(String paymentServerHost) {
        paymentServerEndpoint = "https://"+paymentServerHost + "/callback/googleplayiap/";
        thirdPartyPaymentServerEndpoint = "https://"+paymentServerHost + "/payment/local_packages/";
        KGLog.i(LOG_TAG, "setSDKPaymentServerEndpoint paymentServerEndpoint = ", paymentServerEndpoint);
        KGLog.i(LOG_TAG, "setSDKPaymentServerEndpoint thirdPartyPaymentServerEndpoint = ", thirdPartyPaymentServerEndpoint);
    }


    /**
     * lang must not be null, because switching on a null enum throws NullPointerException. The
     * resulting code is stored and also pushed to KGTools.
     */
    public static void setGameLanguage(ObterexLanguage lang) {
        KGLog.i(LOG_TAG, "setGameLanguage language code = ", lang);

        gameLanguageCode = getLanguageCode(lang);
        KGTools.setLang(gameLanguageCode);
    }

    /**
     * Stores the channel and reads the sub-channel from manifest metadata right away, but the
     * local social config load waits in the job queue until install succeeds.
     */
    public static void setGamePackageChannel(final String packageChannel) {
        KGLog.i(LOG_TAG, "setGamePackageChannel package packageChannel = ", packageChannel);
        gamePackageChannel = packageChannel;
        tryGetSubChannel();

        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                loadConfigFromLocalByPackageChannel(packageChannel);
            }
        });
    }

    private static void tryGetSubChannel() {
        // Overwrites gameSubChannel on every call, with whatever the CHANNEL metadata lookup
        // returns.
        String ch = gameSubChannel = DeviceUtils.getAndroidAppMetadataValue("CHANNEL");
        KGLog.i(LOG_TAG, "[ObterexSdk|trySetSubPackage]==> gameSubChannel: ", ch);
    }

    /**
     * Reads the raw sdk_settings resource, Base64-decodes it, and walks android, then the channel,
     * then social; each missing level logs and returns. Channel "gp" needs
     * {"android":{"gp":{"social":{...}}}}, and the social object is then passed to the social
     * module's initShareSDK.
     */
    private static void loadConfigFromLocalByPackageChannel(String packageChannel) {
        String base64Config = ObterexSdkUtils.getRawConfig("sdk_settings");
        if (TextUtils.isEmpty(base64Config)) {
            KGLog.i(LOG_TAG, "[ObterexSdk|loadConfigFromLocalByPackageChannel]==> base64 config is empty: ", packageChannel);
            return;
        }
        JSONObject config = JsonUtil.buildJSONObject(new String(Base64.decode(base64Config, Base64.NO_WRAP)));
        JSONObject androidPkgCfg = config.optJSONObject("android");
        if (androidPkgCfg == null) {
            KGLog.w(LOG_TAG, "[ObterexSdk|loadConfigFromLocalByPackageChannel]==> not found android config");
            return;
        }

        JSONObject channelCfg = androidPkgCfg.optJSONObject(packageChannel);
        if (channelCfg == null) {
            KGLog.i(LOG_TAG, "[ObterexSdk|loadConfigFromLocalByPackageChannel]==> not found channel config: ", packageChannel);
            return;
        }

        JSONObject socialCfg = channelCfg.optJSONObject("social");
        if (socialCfg == null) {
            KGLog.i(LOG_TAG, "[ObterexSdk|loadConfigFromLocalByPackageChannel]==> not found social config by ", packageChannel);
            return;
        }

        // callApi lowercases "Social", so this only reaches a module enabled under the key
        // "social"; otherwise callApi logs and returns null.
        callApi("Social.initShareSDK", new Class[]{JSONObject.class} , socialCfg);
    }

    public static String getPackageChannel() {
        return gamePackageChannel;
    }

    /**
     * Every current enum constant has a case, and the two Chinese variants use region-suffixed
     * codes with an underscore. Null is returned only for a constant added later without a case.
     */
    public static String getLanguageCode(ObterexLanguage lang) {
        String languageCode = null;
        switch(lang) {
            case Arabic:
                languageCode = "ar";
                break;
            case Dutch:
                languageCode = "nl";
                break;
            case English:
                languageCode = "en";
                break;
            case French:
                languageCode = "fr";
                break;
            case German:
                languageCode = "de";
                break;
            case Indonesian:
                languageCode = "id";
                break;
            case Italian:
                languageCode = "it";
                break;
            case Japanese:
                languageCode = "ja";
                break;
            case Korean:
                languageCode = "ko";
                break;
            case Norwegian:
                languageCode = "nb";
                break;
            case Polish:
                languageCode = "pl";
                break;
            case Portuguese:
                languageCode = "pt";
                break;
            case Russian:
                languageCode = "ru";
                break;
            case SimplifiedChinese:
                languageCode = "zh_CN";
                break;
            case Spanish:
                languageCode = "es";
                break;
            case Swedish:
                languageCode = "sv";
                break;
            case Thai:
                languageCode = "th";
                break;
            case TraditionalChinese:
                languageCode = "zh_TW";
                break;
            case Turkish:
                languageCode = "tr";
                break;
            default:
                break;
        }

        return languageCode;
    }

    /**
     * Reflects only whether the install callback completed, not whether every module initialized.
     */
    public static boolean isSdkInstalled() {
        return sdkInstalled;
    }

    /**
     * Delegates to LocalStorageUtils, whose first-launch record is written by
     * saveFirstLaunchIfNeed during install.
     */
    public static boolean isFirstLaunch() {
        return LocalStorageUtils.isFirstLaunch();
    }

    public static BaseModule getModuleByName(String moduleName)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        // The module name is lowercased to build the package, and its first letter is uppercased
        // for the class. For example, "Social" or "social" becomes
        // com.obterex.sdk.social.ObterexSocial. The class must expose a static getInstance().
        moduleName = moduleName.toLowerCase();
        StringBuilder classBuilder = new StringBuilder();
        classBuilder.append("com.obterex.sdk");
        classBuilder.append('.').append(moduleName).append('.');
        classBuilder.append("Obterex")
                .append(Character.toUpperCase(moduleName.charAt(0)))
                .append(moduleName.substring(1));
        // An empty module name makes charAt(0) throw StringIndexOutOfBoundsException before any
        // reflection happens.
        return (BaseModule) ReflectionUtils.invokeStaticMethod(classBuilder.toString(), "getInstance", null);
    }

    /**
     * Exact, case-sensitive key match against the names as the config listed them.
     */
    public static boolean isModuleEnabled(String moduleName) {
        return enabledModules.containsKey(moduleName);
    }


    /**
     * Returns false before install completes, even for modules already placed in enabledModules
     * during the install callback.
     */
    public static boolean isModuleHelperEnabled(String moduleName, String helperName) {
        if (!isSdkInstalled() || !enabledModules.containsKey(moduleName)) {
            return false;
        }

        BaseModule module = enabledModules.get(moduleName);
        return module.isHelperEnabled(helperName);
    }

    /**
     * The name must split on dots into exactly two parts: "Social.initShareSDK" gives module
     * "social" and method "initShareSDK", while "a.b.c" is rejected. Null comes back for a bad
     * name, a disabled module or a reflection failure, as well as when the target method itself
     * returns null.
     */
    public static Object callApi(String methodName, Class[] argClass , Object... args) {
        String[] segments = methodName.split("\\.");
        if (segments == null || segments.length != 2) {
            KGLog.e(LOG_TAG, "Error in callApi(), invalid api name: " + segments);
            return null;
        }

        String moduleName = segments[0].toLowerCase();
        String targetMethodName = segments[1];
        if (!isModuleEnabled(moduleName)) {
            KGLog.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
            return null;
        }

        BaseModule module = enabledModules.get(moduleName);
        try {
            // argClass must match the target's parameter types so the method can be resolved; a
            // mismatch ends in the catch below and returns null.
            return ReflectionUtils.invokeInstanceMethod(module, targetMethodName, argClass, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same naming rule as the overload above. The target method must take (Bundle,
     * ObterexCallback). Every failure path reports ReflectionError through the callback instead of
     * throwing.
     */
    public static void callApi(String methodName, Bundle params, ObterexCallback callback) {
        String[] segments = methodName.split("\\.");
        if (segments == null || segments.length != 2) {
            KGLog.e(LOG_TAG, "Error in callApi(), invalid api name: " + segments);
            callback.onError(ObterexError.ReflectionError);
            return;
        }

        String moduleName = segments[0].toLowerCase();
        String targetMethodName = segments[1];
        if (!isModuleEnabled(moduleName)) {
            KGLog.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
            callback.onError(ObterexError.ReflectionError);
            return;
        }

        BaseModule module = enabledModules.get(moduleName);
        try {
            ReflectionUtils.invokeInstanceMethod(module, targetMethodName, new Class<?>[]{ Bundle.class, ObterexCallback.class }, params, callback);
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "[ObterexSdk|callApi]", e);
            // Reflection failures, including exceptions thrown by the target method, reach the
            // caller only through this callback.
            callback.onError(ObterexError.ReflectionError);
        }
    }

    public static void logNewUser(String playerId) {
        onNewUser(playerId);
    }

    /**
     * currentUserId is set first, so an onStart that follows can deliver marketing data.
     * marketingCode is never cleared here, so each login delivers the same code again.
     */
    public static void logUserLogin(String playerId) {
        currentUserId = playerId;
        if (marketingCode != null && marketingScheme != null
                && marketingListener != null) {
            marketingListener.onReceiveMarketingMessage(marketingScheme, marketingCode, playerId);
        }

        onUserLogin(playerId);
    }

    public static void logUserLogout() {
        onUserLogout();
    }

    /**
     * The map form goes to both ContextUtils and the modules.
     */
    public static void logUserInfoUpdate(Map<String, String> userInfo) {
        onUserInfoUpdate(userInfo);
    }

    /**
     * The string form is parsed as JSON and reaches only the modules, not ContextUtils; invalid
     * JSON is logged and dropped.
     */
    public static void logUserInfoUpdate(String userInfo) {
        onUserInfoUpdate(userInfo);
    }

    /**
     * currencyId is forwarded in the payUniId position of the module payment event.
     */
    public static void logPayment(String orderId, String productId, String currencyId, JSONObject extJsobObj) {
        onPayment(orderId, productId, currencyId, extJsobObj);
    }

    /**
     * The session starts before pending modules initialize. An exception from any pending module
     * skips the remaining ones and also skips the onNewUser dispatch.
     */
    private static void onNewUser(final String playerId) {
        ContextUtils.startSession(playerId);
        try {
            for (Iterator<String> iter = pendingModules.keySet().iterator(); iter.hasNext();) {
                String moduleName = iter.next();
                BaseModule module = getModuleByName(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }
            KGLog.i(LOG_TAG, "Enabled modules: ", enabledModules.keySet());
            enabledModules.onNewUser(playerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onUserLogin(final String playerId) {
        ContextUtils.startSession(playerId);
        try {
            // Each pending module is looked up again by name, initialized with its stored config
            // and added, or replaced, in enabledModules.
            for (Iterator<String> iter = pendingModules.keySet().iterator(); iter.hasNext();) {
                String moduleName = iter.next();
                BaseModule module = getModuleByName(moduleName);
                module.initialize(pendingModules.get(moduleName));

                enabledModules.put(moduleName, module);
            }
            KGLog.i(LOG_TAG, "Enabled modules: ", enabledModules.keySet());
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ObterexSdk|onUserLogin]", e);
        }finally {
            // Unlike onNewUser, the login event reaches the enabled modules even when initializing
            // a pending module fails.
            enabledModules.onUserLogin(playerId);
        }
    }

    /**
     * Modules hear the logout while the session is still open; the session is ended afterwards.
     */
    private static void onUserLogout() {
        enabledModules.onUserLogout();
        ContextUtils.endSession();
    }

    private static void onUserInfoUpdate(Map<String, String> userInfo){
        ContextUtils.onUserInfoUpdate(userInfo);
        enabledModules.onUserInfoUpdate(userInfo);
    }

    private static void onUserInfoUpdate(String userInfo){
        KGLog.i(LOG_TAG, "onUserInfoUpdate userInfoJson: ", userInfo);
        try {
            JSONObject info = new JSONObject(userInfo);
            enabledModules.onUserInfoUpdate(info);

        } catch (JSONException e) {
            KGLog.w(LOG_TAG, "onUserInfoUpdate parse failed", e);
        }
    }

    private static void onPayment(final String orderId, final String productId, final String payUniId, final JSONObject extJsonObject) {
        enabledModules.onPayment(orderId, productId, payUniId, extJsonObject);
    }

    /**
     * Cancels every notification this app has posted, then reads the launch intent URI for
     * marketing data before the session ID is created and modules are told.
     */
    public static void onStart(final Activity activity) {
        KGLog.i(LOG_TAG, "Obterex sdk onStart()");

        try {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ObterexSdk|onStart]==> notificationManager cancelAll failed", e);
        }

        Uri data = activity.getIntent().getData();
        if (data != null) {
            KGLog.i("ObterexSdk", "OnStart ObterexSdk install get intent data = " + data.toString() + " Scheme = " +  data.getScheme() + " Query = " + data.getQuery());

            // A null scheme leaves any earlier scheme in place, so an older value can be paired
            // with a newer code.
            if (data.getScheme() != null) {
                marketingScheme = data.getScheme();
            }

            String queryString = data.getQuery();
            // Any query part that contains "code" matches, and the last match wins. For
            // "a=1&code=XYZ", marketingCode becomes "XYZ"; for "code=a=b", only "a" is kept
            // because just the text after the first '=' is used.
            if (queryString != null && queryString.contains("code")) {
                String[] queryArray = queryString.split("&");
                for (int i = 0; i < queryArray.length; ++i) {
                    KGLog.i("ObterexSdk", "OnStart ObterexSdk query = ", queryArray[i]);
                    if (queryArray[i].contains("code")) {
                        String[] param = queryArray[i].split("=");
                        if (param.length > 1) {
                            KGLog.i(LOG_TAG, "OnStart ObterexSdk code = ", param[1]);
                            marketingCode = param[1];
                        }
                    }
                }
            }
        }

        // Delivered here only when a player is already logged in; otherwise logUserLogin delivers
        // it.
        if (marketingCode != null && marketingScheme != null) {
            KGLog.i("ObterexSdk", "onStart ObterexSdk marketingCode = " + marketingCode + " marketingScheme = " + marketingScheme);
            if (currentUserId != null && marketingListener != null) {
                marketingListener.onReceiveMarketingMessage(marketingScheme, marketingCode, currentUserId);
            }
        }

        // The session ID is created before the module onStart job, which may be queued until
        // install.
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.createSessionId();
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStart();
            }
        });
    }

    /**
     * Overwrites the stored string on every call, including with null when the intent carries no
     * data, which stops a later listener registration from replaying an older link. The listener
     * receives the URL again on each onResume for the same intent.
     */
    private static void androidDeepLinkOperation(Intent intent) {
        KGLog.i(LOG_TAG, "ObterexSdk androidDeepLinkOperation intent data =  ", intent.getDataString());
        currentIntentDataString = intent.getDataString();

        if (currentIntentDataString != null && deepLinkURLListener != null) {
            deepLinkURLListener.OnReceiveDeepLinkURL(currentIntentDataString);
        }
    }

    /**
     * Deep links are handled first, and the foreground flag is set before the orientation check
     * because that check runs only while the app is in the foreground.
     */
    public static void onResume(final Activity activity) {
        KGLog.i(LOG_TAG, "Obterex sdk onResume()");

        //处理deeplinks
        androidDeepLinkOperation(activity.getIntent());

        ContextUtils.setCurrentActivity(activity);
        ContextUtils.setIsAppInForeground(true);

        checkScreenOrientation(activity);

        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onResume();
            }
        });
    }

    private static void checkScreenOrientation(final Activity activity) {
        // forces landscape and re-checks while the app stays in the foreground
        boolean ignoreCheckOrientation = SPUtil.getBool(activity, IGNORE_CHECK_ORIENTATION, false);
        KGLog.w(LOG_TAG, "IGNORE_CHECK_ORIENTATION = " + ignoreCheckOrientation);
        if (ignoreCheckOrientation) return;
        // Asks for sensor landscape and re-checks every 100 ms on the activity current at that
        // moment. The loop stops once the configuration reports landscape or onPause clears the
        // foreground flag.
        if (ContextUtils.getIsAppInForeground() && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            KGLog.i(LOG_TAG, "ObterexSdk check screen orientation");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ContextUtils.getIsAppInForeground()) {
                        checkScreenOrientation(ContextUtils.getCurrentActivity());
                    }
                }
            }, 100);
        }
    }

    /**
     * Clearing the foreground flag also stops the pending orientation re-checks.
     */
    public static void onPause(final Activity activity) {
        KGLog.i(LOG_TAG, "Obterex sdk onPause()");
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.setIsAppInForeground(false);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onPause();
            }
        });
    }

    /**
     * The session ID is cleared inside the job, after the modules' onStop, so it also waits when
     * the SDK is not yet installed.
     */
    public static void onStop(Activity activity) {
        KGLog.i(LOG_TAG, "Obterex sdk onStop()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStop();
                ContextUtils.clearSessionId();
            }
        });
    }

    /**
     * Forwarded through runOrDelay, so before install it is queued and replayed after onStart and
     * the other earlier events already in the queue.
     */
    public static void onDestroy(final Activity activity) {
        KGLog.i(LOG_TAG, "Obterex sdk onDestroy()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onDestroy();
            }
        });
    }

    /**
     * The current activity is updated at once, while the result reaches modules now or after
     * install.
     */
    public static void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        KGLog.i(LOG_TAG, "onActivityResult()");
        ContextUtils.setCurrentActivity(activity);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Uses the new intent directly; onResume later reads activity.getIntent(), which under Android
     * rules stays the original intent unless the activity calls setIntent.
     */
    public static void onNewIntent(Intent intent) {
        KGLog.i(LOG_TAG, "Obterex sdk onNewIntent()");
        //处理deeplinks
        androidDeepLinkOperation(intent);
    }

    /**
     * The context and intent are held by the job until install succeeds if it has not yet.
     */
    public static void onInstallReferrerReceiver(final Context context, final Intent intent) {
        KGLog.i(LOG_TAG, "onInstallReferrerReceiver()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onInstallReferrerReceiver(context, intent);
            }
        });
    }

    /**
     * Runs the job on the calling thread when installed; otherwise queues it. Null jobs are
     * ignored.
     */
    private static void runOrDelay(JobQueue.Job job) {
        if (job == null) return;
        if (isSdkInstalled()) {
            job.run();
        } else {
            jobQueue.add(job);
        }
    }


    /**
     * Polls until the queue returns null, running each job on the thread that delivered the config
     * success; jobs added while draining are run in the same loop.
     */
    private static void runJobsInQueue() {
        if (!isSdkInstalled()) return;
        while (true) {
            JobQueue.Job job = jobQueue.poll();
            if (job == null) {
                break;
            }
            job.run();
        }
    }

    /**
     * Looks up the string resource fp_versionInfo by name. When it is missing the id is 0,
     * getString throws, and null is returned.
     */
    public static String getVersionInfo(Context context) {
        try {
            int resId = context.getResources().getIdentifier("fp_versionInfo", "string", context.getPackageName());
            String versionInfo = context.getString(resId);
            KGLog.i(LOG_TAG, "versionInfo: ", versionInfo);
            return versionInfo;
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ObterexSdk|getVersionInfo]", e);
            return null;
        }
    }

    public static String getSdkName() {
        return SDK_NAME;
    }

    /**
     * A fixed constant, independent of the value returned by getVersionInfo.
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Each constant maps to a code through getLanguageCode.
     */
    public enum ObterexLanguage {
        Arabic, Dutch, English, French, German, Indonesian, Italian, Japanese, Korean, Norwegian, Polish, Portuguese, Russian,
        SimplifiedChinese, Spanish, Swedish, Thai, TraditionalChinese, Turkish
    }

    /**
     * install calls exactly one of these per call, and onSuccess also fires immediately when the
     * SDK is already installed.
     */
    public interface OnInstallSdkListener {
        void onSuccess();
        void onError(ObterexError error);
    }

    public interface OnReceivePushNotificationListener {
        void onPushRegisterReady(boolean isSuccess, String token);
        void onReceivePushNotification(String title, String body);
    }

    /**
     * Called with the URI scheme, the extracted code and the player ID, in that order.
     */
    public interface OnReceiveMarketingMessageListener{
        void onReceiveMarketingMessage(String scheme, String schemeParams, String playerId);
    }

    /**
     * Receives the full intent data string, both from androidDeepLinkOperation and as a replay on
     * registration.
     */
    public  interface OnReceiveDeepLinkURLListener{
        void OnReceiveDeepLinkURL(String url);
    }
}
