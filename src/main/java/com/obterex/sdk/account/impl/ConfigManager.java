/*
 * Keeps the account config in memory, and its raw JSON, fetch time and language in shared
 * preferences. saveConfig stores a fresh response. isNeedHttpRequest decides whether a fetch is
 * due; when none is due it loads the cached copy into memory as a side effect, so getConfig is
 * non-null afterwards without a request. getDefaultLoginType and isKorea read only the in-memory
 * config.
 */
package com.obterex.sdk.account.impl;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPConfig;

/**
 * The account config from /api/get_config, kept in memory and in shared preferences. A cached
 * config is used for a day and for the language it was fetched in.
 */
public class ConfigManager {

    private static final long REFRESH_INTERVAL_MILLIS = 24 * 60 * 60 * 1000L;
    private static ConfigManager instance;
    private FPConfig config;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public FPConfig getConfig() {
        return config;
    }

    public void setConfig(FPConfig config) {
        this.config = config;
    }

    public void saveConfig(String json) {
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_SP, json);
        // Time and language are written alongside the JSON so isNeedHttpRequest can later judge
        // the cache's age and language.
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_TIME, Long.toString(System.currentTimeMillis()));
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_LANG, currentLang());
    }

    public FPConfig getFpConfigCache() {
        String json = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_SP);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The stored JSON is parsed again on every call; the result is not kept in memory by this
        // method.
        return new FPConfig().parseFromResponseBodyData(FunJson.toJObject(json));
    }

    /**
     * False when a cached config of the current language is younger than a day; that config is
     * then put in use.
     */
    public boolean isNeedHttpRequest() {
        String lang = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_LANG, "");
        long refreshTime = 0;
        try {
            // A missing or non-numeric time reads as 0, which always counts as older than a day.
            refreshTime = Long.parseLong(FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_TIME, "0"));
        } catch (NumberFormatException ignored) {
        }
        // For example, a config saved in language en and checked two hours later in en is reused;
        // 25 hours later, or after switching to another language, a fetch is due.
        if (!lang.equals(currentLang()) || System.currentTimeMillis() - refreshTime > REFRESH_INTERVAL_MILLIS) {
            return true;
        }
        FPConfig cache = getFpConfigCache();
        if (cache == null) {
            return true;
        }
        FunLog.d("[ConfigManager|isNeedHttpRequest] use cached config");
        config = cache;
        return false;
    }

    public void saveCscList(String json) {
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CSC_COUNTRY_SP, json);
    }

    public String getFpCscList() {
        return FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CSC_COUNTRY_SP, "");
    }

    /**
     * The configured default when the config lists it as supported, else the first supported
     * type, else email.
     */
    public int getDefaultLoginType() {
        if (config == null) {
            return ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
        }
        // For example, a default of 3 with supported types [1, 2] returns 1; an empty list falls
        // back to email.
        if (config.loginSupportTypeList.contains(config.defaultLoginType)) {
            return config.defaultLoginType;
        }
        if (!config.loginSupportTypeList.isEmpty()) {
            return config.loginSupportTypeList.get(0);
        }
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
    }

    public boolean isKorea() {
        // The country is compared ignoring case, so kr also counts.
        return config != null && "KR".equalsIgnoreCase(config.location.country);
    }

    private static String currentLang() {
        String lang = FPAccountSDK.getInstance().getFpInfo().lang;
        // A null language becomes empty so it compares cleanly with the stored value, which also
        // defaults to empty.
        return lang == null ? "" : lang;
    }
}
