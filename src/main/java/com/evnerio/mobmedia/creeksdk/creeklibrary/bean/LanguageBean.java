/*
 * Holds one text in three languages, read from JSON keys "zh-CN", "zh-TW" and "en", and picks one
 * for a requested language code.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LanguageBean {
    @SerializedName("zh-CN")
    private String cnLanguage;
    @SerializedName("zh-TW")
    private String twLanguage;
    @SerializedName("en")
    private String enLanguage;

    /**
     * Uses the Chinese text only when the code matches exactly and that text is non-empty;
     * otherwise it falls back to English. For example, "zh-TW" with an empty twLanguage returns
     * enLanguage, and "fr" returns enLanguage. The result may be null or empty when enLanguage is.
     */
    public String getCurrentLanguage(String language) {
        String currentLanguage = "";
        if (TextUtils.equals(language, "zh-CN") && !TextUtils.isEmpty(cnLanguage)) {
            currentLanguage = cnLanguage;
        } else if (TextUtils.equals(language, "zh-TW") && !TextUtils.isEmpty(twLanguage)) {
            currentLanguage = twLanguage;
        } else {
            currentLanguage = enLanguage;
        }
        return currentLanguage;
    }

    public String getEnLanguage() {
        return enLanguage;
    }

    public void setEnLanguage(String enLanguage) {
        this.enLanguage = enLanguage;
    }

    public String getCnLanguage() {
        return cnLanguage;
    }

    public void setCnLanguage(String cnLanguage) {
        this.cnLanguage = cnLanguage;
    }

    public String getTwLanguage() {
        return twLanguage;
    }

    public void setTwLanguage(String twLanguage) {
        this.twLanguage = twLanguage;
    }
}
