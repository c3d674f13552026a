/*
 * Lazily created singleton that holds the account UI configuration and the host's callback.
 * initKGUIAccount stores the callback, parses the config JSON into KGUIAccountUserData and sets
 * the initialized flag. showUIAccountView does nothing until that flag is set; otherwise it shows
 * a KGAccountMainView on the UI thread unless KGWindowManager already has one. Other code reads
 * the parsed data and the callback through the getters.
 */
package com.lorlabex.ui.account;

import android.app.Activity;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.ui.account.user.KGUIAccountUserData;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.views.KGAccountMainView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KGUIAccount {
    private static final String SDK_VERSION = "1.0";
    public static final String _TAG = "[sdk-log-UIAccount]";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static KGUIAccount INSTANCE;
    private boolean initialized;
    private KGUIAccountCallback mCallback;
    /**
     * One instance for the singleton's life; each successful init overwrites its fields.
     */
    private KGUIAccountUserData mKGUIAccountUserData;

    private KGUIAccount() {
        mKGUIAccountUserData = new KGUIAccountUserData();
        KGLog.i(_TAG, "[KGUIAccount]==> " + "sdk_version=" + SDK_VERSION + " & build_code=19.09.29_14:03");

        KGLog.i(_TAG, "[KGUIAccount|res|build_code]==> " + KGTools.getField("com.lorlabex.ui.account.resource.BuildConfig", "BUILD_CODE"));
    }

    public static KGUIAccount getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KGUIAccount();
        }
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param configInfo 相关信息
     */
    public void initKGUIAccount(JSONObject configInfo, KGUIAccountCallback callback) {
        // Stored before parsing, so the callback is kept even when parsing fails.
        this.mCallback = callback;
        try {
            KGLog.i(_TAG, "[KGUIAccount|initWithConfig]==> " + "configInfo: " + configInfo.toString());

            List<SocialType> socialTypeList = new ArrayList<>();

            if (configInfo.has("socialTypes")) {
                JSONArray configInfoSocialTypes = configInfo.getJSONArray("socialTypes");
                // Codes map as fb→Facebook, gp→Google, vk→VK and wx→Wechat. Unknown codes are
                // skipped and repeats are kept, so ["fb","xx","fb"] gives [Facebook, Facebook].
                for (int i = 0; i < configInfoSocialTypes.length(); i++) {
                    String socialType = configInfoSocialTypes.getString(i);
                    if ("fb".equals(socialType)) {
                        socialTypeList.add(SocialType.Facebook);
                    } else if ("gp".equals(socialType)) {
                        socialTypeList.add(SocialType.Google);
                    } else if ("vk".equals(socialType)) {
                        socialTypeList.add(SocialType.VK);
                    } else if ("wx".equals(socialType)) {
                        socialTypeList.add(SocialType.Wechat);
                    }
                }
            } else {
                KGLog.w("[sdk-log]", "[KGUIAccount|initKGUIAccount]==> not found socialTypes");
            }
            // A missing socialTypes key yields an empty list. optString returns "" for a missing
            // key, so absent fields become empty strings.
            mKGUIAccountUserData.setSupportSocialType(socialTypeList);
            mKGUIAccountUserData.setGameId(configInfo.optString("gameId"));
            mKGUIAccountUserData.setLang(configInfo.optString("lang"));
            mKGUIAccountUserData.setPkgChannel(configInfo.optString("pkgChannel"));
            mKGUIAccountUserData.setBaseUrl(configInfo.optString("baseUrl"));

            this.initialized = true;
        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGUIAccount|initKGUIAccount]==> " + "KGUIAccount init config parse failed", e);
            // Parsing fails before any setter runs, so the user data keeps its earlier values, but
            // initialized becomes false even if an earlier call succeeded.
            this.initialized = false;
        }
    }

    /**
     * 直接显示界面
     *
     * @param activity 宿主
     */
    public void showUIAccountView(final Activity activity) {

        if (!this.initialized) {
            KGLog.w(_TAG, "[KGUIAccount|showUIAccountView]==> " + "config initialize failed");
            return;
        }

        // Runs on the calling thread; only the view creation below is moved to the UI thread.
        KGTools.init(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looking up the view by class keeps a second call from stacking another main view
                // while one is registered.
                if (KGWindowManager.getNativeWindow(KGAccountMainView.class) == null) {
                    KGAccountMainView kgAccountMainView = new KGAccountMainView(activity);
                    KGTools.showKGView(activity, kgAccountMainView);
                }
            }
        });
    }


    public KGUIAccountUserData getKGUIAccountData() {
        return mKGUIAccountUserData;
    }

    public KGUIAccountCallback getCallback() {
        return mCallback;
    }

    /**
     * Implemented by the host; other code gets it through getCallback and passes it JSON results.
     */
    public interface KGUIAccountCallback {
        /**
         * 回调
         */
        void onKGUIAccountCallback(JSONObject callbackInfo);
    }


}
