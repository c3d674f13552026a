/*
 * Picks a localized string set from the locale that GSSLib.getLocale() reports and keeps it in one
 * static instance. getInstance rebuilds that instance whenever the locale differs from the one
 * used last time. The private constructor reads the static sLocale, so sLocale must be assigned
 * before construction. Lookups go through the chosen BaseLanguage, and getReplaceString fills a
 * looked-up format string with two names from AuthCheckConfig. A separate static table maps ban
 * reason codes to resource key names.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.BaseLanguage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.GermanyLanguage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.RussiaLanguage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.SimplifiedChinese;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.SpainLanguage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language.TraditionalChinese;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 语言工具类
 */
public class LanguageUtils {
    /**
     * Set together with sLocale in getInstance; it is rebuilt each time the locale changes.
     */
    private static LanguageUtils sInstance;
    /**
     * The locale the current sInstance was built for; the constructor reads it, so it is assigned
     * before each construction.
     */
    private static Locale sLocale;
    private BaseLanguage language;

    /**
     * Fixed table of four ban reason codes; getBanReasonMessage returns null for any code not in
     * it.
     */
    private static final Map<String, String> sBanReasonsMap =
            new HashMap<String, String>() {
                {
                    put("inappropriate_content", "gss_res_ban_reason_inappropriate_content");
                    put("sexual_content", "gss_res_ban_reason_sexual_content");
                    put("political_content", "gss_res_ban_reason_political_content");
                    put("deceptive_and_spam_content",
                            "gss_res_ban_reason_deceptive_and_spam_content");
                }
            };

    public static String getBanReasonMessage(String reason) {
        return sBanReasonsMap.get(reason);
    }

    /**
     * Traditional Chinese is chosen only when the country matches Locale.TRADITIONAL_CHINESE (TW).
     * So zh_TW gives TraditionalChinese, while zh_HK or zh_CN give SimplifiedChinese. Any language
     * not listed falls back to BaseLanguage.
     */
    private LanguageUtils() {
        String language = sLocale.getLanguage();
        if (language.equals(Locale.CHINESE.getLanguage())) {
            // 中文
            if (sLocale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                // 繁体
                this.language = new TraditionalChinese();
            } else {
                // 简体
                this.language = new SimplifiedChinese();
            }
        } else if (TextUtils.equals(language, "es")) {
            // 西班牙
            this.language = new SpainLanguage();
        } else if (TextUtils.equals(language, Locale.GERMAN.getLanguage())) {
            // 德语
            this.language = new GermanyLanguage();
        } else if (TextUtils.equals(language, "ru")) {
            // 俄语
            this.language = new RussiaLanguage();
        } else {
            // 英文
            this.language = new BaseLanguage();
        }
    }

    public static Locale getLocale() {
        return sLocale;
    }

    /**
     * Example: the first call with en_US builds a BaseLanguage. A later call after the locale
     * changes to de_DE replaces it with GermanyLanguage. Repeated calls with the same locale
     * return the cached instance.
     */
    public static LanguageUtils getInstance() {
        Locale locale = GSSLib.getLocale();
        if (sInstance == null || sLocale == null) {
            sLocale = locale;
            sInstance = new LanguageUtils();
        } else {
            if (!sLocale.equals(locale)) {
                sInstance = null;
                sLocale = null;
                sLocale = locale;
                sInstance = new LanguageUtils();
            }
        }
        return sInstance;
    }

    public int getType() {
        return language.getType();
    }

    public String getLanguageStr() {
        return language.getLanguage();
    }

    public String getString(String key) {
        return language.getString(key);
    }

    /**
     * The localized text is a format string: the silver name is its first argument and the gold
     * name its second. Extra arguments are ignored by String.format, but a text with more
     * specifiers than two throws.
     */
    public String getReplaceString(Context context, String key) {
        String tip = getString(key);
        String silverName = AuthCheckConfig.getInstance(context).getSiverName();
        String goldName = AuthCheckConfig.getInstance(context).getGoldName();
        return String.format(tip, silverName, goldName);
    }
}
