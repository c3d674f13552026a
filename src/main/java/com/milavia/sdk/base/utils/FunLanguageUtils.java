/*
 * Applies an in-app language choice and reports it back. init maps a language code to a Locale and
 * sets the activity's layout direction. When that locale differs from the current configuration,
 * init saves a context built with the locale, and the locale itself, in static fields. getContext,
 * getLocale, getLocaleLang and isLTR then read this shared state. Before init has stored anything,
 * getLocale falls back to the system default and getContext returns null. The locale work in init
 * runs inside a ThreadUtil.runOnUI callback.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.Locale;

/**
 * @Description: 语言工具类
 * @Function: 设置当前语言。 获取当前语言。
 */
public class FunLanguageUtils {
    /**
     * The configuration context made by init; it stays null until init actually switches the
     * locale.
     */
    private static Context context;
    private static Locale locale;

    //是否从左到右，主要针对部分阿拉伯国家
    private static boolean isLTR = true;

    public static Context getContext() {
        return context;
    }

    public static Locale getLocale() {
        return locale == null ? Locale.getDefault() : locale;
    }

    public static String getLocaleLang() {
        String lang = "";
        Locale locale = getLocale();
        if (locale != null) {
            lang = locale.getLanguage();
            String country = locale.getCountry();
            // Any Chinese locale maps to "zh-cn" when the country is CN and to "zh-tw" otherwise,
            // so zh_HK also yields "zh-tw".
            if (lang.contains("zh")) {
                if (country.equals("CN")) {
                    lang = "zh-cn";
                } else {
                    lang = "zh-tw";
                }
            }
            // Java reports Indonesian with the old code "in", so Locale("in") becomes "id", and
            // Malay "ms" is reported as "my". This mirrors getLocaleByLangCode, which maps "id" to
            // "in" and "my" to "ms".
            switch (lang) {
                case "ms":
                    lang = "my";
                    break;
                case "in":
                    lang = "id";
                    break;
                default:
                    break;
            }
        }
        return lang;
    }

    public static boolean isLTR() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean isLayoutLTR = true;
            Activity mainActivity = FunSdk.getActivity();
            // getLayoutDirection returns 0 for left-to-right and 1 for right-to-left, so any
            // non-zero value marks the content view as right-to-left.
            if (mainActivity != null && mainActivity.findViewById(android.R.id.content).getLayoutDirection() != 0) {
                isLayoutLTR = false;
            }
            // Right-to-left is reported only when both the flag set by init and the live layout
            // say so; if either one is left-to-right, the result stays true.
            if (!isLTR && !isLayoutLTR) {
                return false;
            }
        }
        return true;
    }

    public static void init(Activity activity, String langCode) {
        // A null or empty code leaves the current language unchanged.
        if(TextUtils.isEmpty(langCode)){
            return;
        }
        ThreadUtil.runOnUI(() -> {
            Locale locale = getLocaleByLangCode(langCode);
            if(locale == null){
                return;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                // Only the exact lowercase code "ar" switches to right-to-left; every other code
                // sets the direction and flag back to left-to-right.
                boolean isEn_AR = "ar".equals(langCode);
                int layoutDirection = isEn_AR ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
                activity.getWindow().getDecorView().setLayoutDirection(layoutDirection);
                isLTR = !isEn_AR;
            }
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            Locale localeTemp = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // On API 24 and later the main locale is the first entry of the list.
                // config.locale is the fallback for older versions or an empty list.
                LocaleList localeList =  config.getLocales();
                if(localeList.size()>0){
                    localeTemp = localeList.get(0);
                }
            }
            if(localeTemp == null){
                localeTemp = config.locale;
            }
            // When the requested language (ignoring case) and country already match, nothing is
            // saved, so getContext and getLocale keep their previous values.
            if(localeTemp != null && (toLowerCase(locale.getLanguage()).equals(toLowerCase(localeTemp.getLanguage())))
                    && (locale.getCountry().equals(localeTemp.getCountry()))){
                return;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                config.setLocales(new LocaleList(locale));
                config.setLocale(locale);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                config.setLocale(locale);
            }else{
                config.locale = locale;
            }
            try {
                Context context;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    // createConfigurationContext returns a new context with the locale and does
                    // not change the activity's own resources. Only the saved context carries the
                    // new language.
                    context = activity.createConfigurationContext(config);
                    saveContent(context, locale);
                } else {
                    // Before API 17 the activity's resources are updated in place, and the
                    // activity itself is saved as the context.
                    activity.getResources().updateConfiguration(config,
                            activity.getResources().getDisplayMetrics());
                    saveContent(activity, locale);
                }
            }catch (Exception e){
                FunLog.e("FunLanguageUtils", "changeLang Exception=> ", e);
            }
        });
    }

    private static void saveContent(Context context, Locale locale){
        FunLanguageUtils.context = context;
        FunLanguageUtils.locale = locale;
    }

    private static String toLowerCase(String value) {
        // Null or empty values pass through unchanged.
        return !TextUtils.isEmpty(value) ? value.toLowerCase(Locale.ENGLISH) : value;
    }

    private static Locale getLocaleByLangCode(String code) {
        if (code == null) {
            return Locale.getDefault();
        }
        // Matching ignores case, and both "-" and "_" separators are accepted for Chinese. "id"
        // maps to the old Java code "in".
        switch (code.toLowerCase(Locale.ENGLISH)) {
            case "zh-cn":
            case "zh_cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh-tw":
            case "zh_tw":
                return Locale.TRADITIONAL_CHINESE;
            case "id":
                return new Locale("in");
            case "ko":
                return Locale.KOREAN;
            case "es":
                return new Locale("es");
            case "ja":
                return Locale.JAPANESE;
            case "it":
                return Locale.ITALIAN;
            case "fr":
                return Locale.FRENCH;
            case "de":
                return Locale.GERMAN;
            case "en":
                return Locale.ENGLISH;
            case "ms":
            case "my":
                return new Locale("ms");
            default: {
                try {
                    // The code is split at "-" or "_" into language and country, so "pt-br"
                    // becomes language "pt" with country "BR".
                    String[] parts = code.split("[-_]");
                    return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
                } catch (Exception e) {
                    return Locale.getDefault();
                }
            }
        }
    }
}
