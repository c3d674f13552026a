package com.lorlabex.privacy;

import android.text.TextUtils;

import com.lorlabex.privacy.data.PrivacyBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Privacy request settings taken from the game's JSON, plus the policy entries the server sent,
 * kept by key so a policy page can be opened later by its key.
 */
public class KGConfig {

    /**
     * Taken from the privacy module's BuildConfig and sent as sdk_version with every privacy
     * request.
     */
    public static final String sdkVersion = com.kg.sdk.privacy.BuildConfig.SDK_VERSION;

    public String baseUrl;
    public String gameId;
    public String fpid;
    public String pkgChannel;
    public int uiMode;
    public String tipMessage;
    /**
     * Set only by the four-argument constructor; after the empty constructor it stays null, which
     * userBody sends as "null".
     */
    private String lang;

    /**
     * Entries are added or replaced by key and never removed.
     */
    private final Map<String, PrivacyBean> privacyBeans = new HashMap<>();

    public KGConfig() {
    }

    public KGConfig(String baseUrl, String gameId, String fpid, String lang) {
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.fpid = fpid;
        this.lang = lang;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

    public String getLang() {
        return lang;
    }

    public PrivacyBean getPrivacyBean(String key) {
        return privacyBeans.get(key);
    }

    /**
     * Adds or replaces entries by their "key"; a null array or an entry without a key is skipped.
     */
    public void updatePrivacyBean(JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Non-object entries are skipped instead of failing the whole array.
            if (array.optJSONObject(i) == null) {
                continue;
            }
            PrivacyBean bean = new PrivacyBean(array.optJSONObject(i));
            if (!TextUtils.isEmpty(bean.getKey())) {
                privacyBeans.put(bean.getKey(), bean);
            }
        }
    }
}
