/*
 * Registers social platform helpers and routes calls to them by name. initialize reads an adapters
 * list from the SDK's default config string or from the given module config. It loads each named
 * helper by reflection, initializes it with its own config block and stores it in socialHelpers.
 * Login, logout and the lifecycle hooks look helpers up in that map or loop over it. initShareSDK
 * adds more helpers and starts the share SDK with one dispatcher that fans results out to the
 * callbacks registered by key.
 */
package com.obterex.sdk.social;

import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.KGLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexSocial extends BaseModule {

    private static final String LOG_TAG = ObterexSocial.class.getSimpleName();

    private static final ObterexSocial instance = new ObterexSocial();

    public static ObterexSocial getInstance() { return instance; }

    /**
     * Keyed by helper name as registered: initialize lowercases names, but initShareSDK does not.
     */
    private Map<String, BaseSocialHelper> socialHelpers;

    /**
     * Created on the first registration, so it stays null until registerShareSDKCallback runs.
     */
    private Map<String, OnShareSDKCallback> shareSDKCallbacks;

    public ObterexSocial() {
        KGLog.i(LOG_TAG,"[ObterexSocial]==> build_name: ","dev/giftstore_encryption_log:ed223b1e3ef0856bc264023580cb4b0911aa6542");

        socialHelpers = new HashMap<>();

    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        // Runs once; later calls return early even when given a different config.
        if (isModuleInitialized()) {
            return;
        }
        //存在默认配置时，优先用默认配置中的social字段初始化社交平台
        if(null != ObterexSdk.defaultConfigString){
            try {
                JSONObject socialDefaultConfig = new JSONObject(ObterexSdk.defaultConfigString);
                // The argument is replaced only when the default config has a social key. Without
                // one, the argument is ignored, no helpers load, and the module is still marked
                // initialized.
                if(socialDefaultConfig.has("social")) {
                    final JSONObject socialConfig = socialDefaultConfig.getJSONObject("social");
                    moduleConfig = socialConfig;
                    final JSONArray helperNames = moduleConfig.getJSONArray("adapters");
                    for (int i = 0; i < helperNames.length(); ++i) {
                        final String helperName = helperNames.getString(i).toLowerCase();
                        // The adapter name is lowercased first, so its config block must use the
                        // lowercase key.
                        final JSONObject helperConfig = moduleConfig.getJSONObject(helperName);
                        final BaseSocialHelper helper = this.getHelper(helperName);
                        helper.initialize(helperConfig);
                        this.socialHelpers.put(helperName, helper);
                    }
                    KGLog.i(LOG_TAG, "socialDefaultConfig Enabled helpers: ", this.socialHelpers.keySet());
                    this.moduleConfig = moduleConfig;
                }

            } catch (Exception e) {
                // Any failure ends the loop but keeps the helpers registered so far. The module is
                // still marked initialized below, so initialize will not retry.
                e.printStackTrace();
            }

        } else {
            // In this branch exceptions propagate, leaving moduleInitialized false, so a later
            // call retries; helpers registered before the failure stay in the map.
            final JSONArray helperNames = moduleConfig.getJSONArray("adapters");
            for (int i = 0; i < helperNames.length(); ++i) {
                final String helperName = helperNames.getString(i).toLowerCase();
                final JSONObject helperConfig = moduleConfig.getJSONObject(helperName);
                final BaseSocialHelper helper = this.getHelper(helperName);
                helper.initialize(helperConfig);
                this.socialHelpers.put(helperName, helper);
                if(helperName.equals("facebook")){
                    KGLog.i(LOG_TAG,"isSupportFacebookService = true");
                    ObterexSdk.isSupportFacebookService = true;
                }
            }
            KGLog.i(LOG_TAG, "Enabled helpers: ", this.socialHelpers.keySet());
            this.moduleConfig = moduleConfig;
        }

        this.moduleInitialized = true;
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        return this.isModuleInitialized() && this.socialHelpers.containsKey(helperName) && this.socialHelpers.get(helperName).isHelperInitialized();
    }

    public void login(Bundle customData, ObterexCallback cb) {
        // The Bundle must hold social_type naming a registered helper. A missing key or an unknown
        // name throws NullPointerException, and the same lookup in logout and isUserLoggedIn
        // behaves the same way.
        final String helperName = customData.getString("social_type").toLowerCase();
        this.socialHelpers.get(helperName).login(cb);
    }

    public void logout(Bundle customData) {
        final String helperName = customData.getString("social_type").toLowerCase();
        this.socialHelpers.get(helperName).logout();
    }

    public boolean isUserLoggedIn(Bundle customData) {
        final String helperName = customData.getString("social_type").toLowerCase();
        return this.socialHelpers.get(helperName).isUserLoggedIn();
    }

    /**
     * Loads the helper by naming rule and calls its static getInstance. Example: "line" resolves
     * to com.obterex.sdk.social.line.ObterexLineHelper.
     */
    private BaseSocialHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final String helperNameClean = helperName.toLowerCase();
        // An empty name throws StringIndexOutOfBoundsException at charAt(0). The loaded class must
        // provide a static getInstance whose result is a BaseSocialHelper, or the cast throws
        // ClassCastException.
        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(
                String.format("com.obterex.sdk.social.%s.Obterex%c%sHelper", helperNameClean, Character.toUpperCase(helperNameClean.charAt(0)), helperNameClean.substring(1)),
                "getInstance", null);
    }

    @Override
    public void onResume() {
        // HashMap iteration order is unspecified, so helpers receive the call in no fixed order.
        for (String helperName : this.socialHelpers.keySet()) {
            this.socialHelpers.get(helperName).onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String helperName : this.socialHelpers.keySet()) {
            this.socialHelpers.get(helperName).onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String helperName : this.socialHelpers.keySet()) {
            this.socialHelpers.get(helperName).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 初始化ShareSDK
     */
    public void initShareSDK(JSONObject config){
        KGLog.i(LOG_TAG,"[ObterexSocial|initShareSDK]==> configJson: ",config);
        // A null or empty config returns before the share SDK is initialized.
        if (null == config || config.length() == 0) return;

        Iterator<String> keys = config.keys();
        // The try wraps the whole loop, so the first failing key stops registration of the rest,
        // yet the share SDK below still gets the full config.
        try{
            while (keys.hasNext()) {
                // Keys are used as given, not lowercased. A key such as Line loads the same class
                // as line but is stored as Line, so isHelperEnabled("line") will not find it.
                String nameWithPlatform = keys.next();
                //创建helper
                BaseSocialHelper baseSocialHelper = getHelper(nameWithPlatform);
                if (baseSocialHelper != null) {
                    baseSocialHelper.initialize(config.getJSONObject(nameWithPlatform));
                    socialHelpers.put(nameWithPlatform,baseSocialHelper);
                }
            }
        } catch (Exception e){
            KGLog.w(LOG_TAG,"[ObterexSocial|initShareSDK]==> config parse failed",e);
        }

        //初始化KGShareSDK
        KGShareSDK.getInstance().initWithConfig(config, getOnShareSDKCallback());
    }

    //分发KGShareSDK的回调
    private OnShareSDKCallback getOnShareSDKCallback(){
        // The single dispatcher reads the map when each result arrives. Callbacks registered after
        // initShareSDK therefore still receive results, and results are dropped while none are
        // registered.
        return new OnShareSDKCallback() {
            @Override
            public void onShareSDKCallback(JSONObject result) {
                if(shareSDKCallbacks != null && !shareSDKCallbacks.isEmpty()){
                    for (Map.Entry<String, OnShareSDKCallback> entry:shareSDKCallbacks.entrySet()) {
                        entry.getValue().onShareSDKCallback(result);
                    }
                }
            }
        };
    }

    /**
     * 注册ShareSDK的回调函数
     * @param key 标识
     * @param callback 回调函数
     */
    public void registerShareSDKCallback(String key,OnShareSDKCallback callback){
        if(shareSDKCallbacks == null) shareSDKCallbacks = new HashMap<>();
        // Registering again with the same key replaces the earlier callback.
        shareSDKCallbacks.put(key,callback);
    }

    /**
     * 取消注册ShareSDK的回调函数
     * @param key 标识
     */
    public void unregisterShareSDKCallback(String key){
        // Does nothing when no callback was ever registered or the key is absent.
        if(shareSDKCallbacks != null) shareSDKCallbacks.remove(key);
    }
}
