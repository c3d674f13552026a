/*
 * Singleton that routes auth and share requests to per-platform BaseSocial objects. Each object is
 * created reflectively from a class name built from the platform name, and initWithConfig caches
 * the ones it configures. One share overload opens the KGShareView picker for a channel list; the
 * other calls a single platform directly and wraps its result with buildShareResultJson for the
 * stored callback. Both overloads accept at most one call per 1000 ms and do nothing while a share
 * view window exists. mCallback is replaced by initWithConfig and by each accepted share, so only
 * the latest callback receives results.
 */
package com.lorlabex.sharesdk;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGShareSDK {

    public final static String _TAG = "[sdk-log-shareSdk]";

    private static KGShareSDK INSTANCE;
    private long lastClickTime;
    private OnShareSDKCallback mCallback;

    private ArrayMap<String, BaseSocial> baseSocials = new ArrayMap<>();

    private KGShareSDK() {}

    /**
     * Creates the single instance on first use.
     */
    public static KGShareSDK getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KGShareSDK();
        }
        return INSTANCE;
    }

    /**
     * Each top-level key names a platform and maps to that platform's config object. The cached
     * entry is removed first so getSocialInstance builds a fresh object instead of reinitialising
     * the old one. A name with no implementation is skipped. An exception, such as a non-object
     * value, stops the loop but keeps platforms registered before it.
     */
    public void initWithConfig(JSONObject jsonObject, OnShareSDKCallback callback) {
        KGLog.i(_TAG, "[KGShareSDK|initWithConfig]==> config: ", jsonObject);
        mCallback = callback;
        try {
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String     name    = it.next();
                JSONObject config  = jsonObject.getJSONObject(name);
                baseSocials.remove(name);
                BaseSocial impl = getSocialInstance(name);
                if (impl != null) {
                    impl.initWithConfig(config);
                    baseSocials.put(name, impl);
                }
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGShareSDK|initWithConfig]==> init shareSDK failed", e);
        }
    }

    public void auth(Map<String, String> params) {
        if (baseSocials.isEmpty()) {
            KGLog.w(_TAG, "[KGShareSDK|auth]==> not found BaseSocial impl");
            return;
        }
        KGLog.i(_TAG, "[KGShareSDK|auth]==> params: ", params.toString());
        // The social_type value picks the platform. A name not registered by initWithConfig gets a
        // new, uncached instance.
        BaseSocial baseSocial = getSocialInstance(params.get("social_type"));
        if (baseSocial != null) {
            baseSocial.auth(params);
        }
    }

    public void share(JSONArray channelList, Map<String, Object> params, OnShareSDKCallback callback) {
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the 1000 ms gap. For
        // example, an accepted call at 5000 causes one at 5600 to be ignored and one at 6000 to be
        // accepted. lastClickTime changes only on accepted calls.
        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime >= 1000) {
            if (KGWindowManager.getNativeWindow(KGShareView.class) == null) {
                mCallback = callback;
                lastClickTime = curClickTime;
                KGShareView.show(channelList, params);
            }
        }
    }

    public void share(String platform, Map<String, Object> params, OnShareSDKCallback callback) {
        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime >= 1000) {
            if (KGWindowManager.getNativeWindow(KGShareView.class) == null) {
                BaseSocial baseSocial = KGShareSDK.getInstance().getSocialInstance(platform);
                // An unknown platform returns before the callback or click time is updated, so the
                // next attempt is not throttled.
                if (baseSocial == null) {
                    KGLog.w(_TAG, "[KGShareSDK|share]==> not found BaseSocial impl");
                    return;
                }
                mCallback = callback;
                lastClickTime = curClickTime;
                baseSocial.share(params,
                        (platf, result) -> mCallback.onShareSDKCallback(buildShareResultJson(platf, result)));
            }
        }
    }


    /**
     * KGShareView.show tags its window with this group, and sendMessageToSdk closes the window by
     * the same group.
     */
    public static final String WINDOW_GROUP_ID = KGShareSDK.class.getName();

    public void sendMessageToSdk(String jsonMessage) {
        KGLog.i(_TAG, "[KGShareSDK|sendMessageToSdk]==> ", jsonMessage);
        JSONObject jsonObject = JsonUtil.buildJSONObject(jsonMessage);
        String     method     = jsonObject.optString("method");
        // Only the "closeShareWindow" method is handled, and other methods are ignored.
        if ("closeShareWindow".equals(method)) {
            KGWindowManager.closeWindow(WINDOW_GROUP_ID, KGShareView.class.getName());
        }
    }

    public OnShareSDKCallback getCallback() { return mCallback; }

    /**
     * A cached instance is returned first. Otherwise a new object is created on every call and is
     * not cached here.
     */
    public BaseSocial getSocialInstance(String socialName) {
        if (TextUtils.isEmpty(socialName)) { return null; }
        BaseSocial impl = baseSocials.get(socialName);
        if (impl != null) {
            return impl;
        }
        return (BaseSocial) createInstance(socialName);
    }

    // Loads the platform module reflectively, e.g. com.lorlabex.sharesdk.facebook.KGFacebookHelper
    private Object createInstance(String socialName) {
        // Lower-casing here means the package segment is always lower case, e.g. "Facebook"
        // resolves to com.lorlabex.sharesdk.facebook.KGFacebookHelper.
        socialName = socialName.toLowerCase(Locale.ENGLISH);
        String packageName = "com.lorlabex.sharesdk." + socialName;
        String moduleName = obtainModuleName(socialName);
        // For example, "vk" builds com.lorlabex.sharesdk.vk.KGVKHelper.
        String clazzName = packageName + ".KG" + moduleName + "Helper";
        KGLog.i(_TAG, "[KGShareSDK|createInstance]==> create instance: ", clazzName);
        return KGTools.create(clazzName);
    }

    /**
     * Expects the lowercased name produced by createInstance and returns null for names not
     * listed.
     */
    private String obtainModuleName(String socialName) {
        switch (socialName) {
            case "system":
                return "SystemShare";
            case "facebook":
                return "Facebook";
            case "twitter":
                return "Twitter";
            case "instagram":
                return "Instagram";
            case "vk":
                return "VK";
            case "kakaostory":
                return "KakaoStory";
            case "discord":
                return "Discord";
            default:
                return null;
        }
    }

    public static final int ERR_TWITTER_AUTH_FAILED = 1001;
    public static final int ERR_TWITTER_USER_CANCEL = 1002;

    /**
     * The outer envelope always reports code 0 and message "ok". The platform's own code sits
     * under data.result, so Twitter with 1002 gives data.platform "twitter" and data.result 1002
     * while the top-level code stays 0.
     */
    public static JSONObject buildShareResultJson(String platform, int code) {
        JSONObject resultJsonObj = new JSONObject();
        JSONObject dataJsonObj   = new JSONObject();
        JsonUtil.put(dataJsonObj, "sdkEvent", "share_result");
        JsonUtil.put(dataJsonObj, "platform", platform);
        JsonUtil.put(dataJsonObj, "result", code);

        JsonUtil.put(resultJsonObj, "code", 0);
        JsonUtil.put(resultJsonObj, "message", "ok");
        JsonUtil.put(resultJsonObj, "type", "action");
        JsonUtil.put(resultJsonObj, "data", dataJsonObj);
        return resultJsonObj;
    }
}
