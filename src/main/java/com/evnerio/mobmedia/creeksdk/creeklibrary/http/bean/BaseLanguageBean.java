/*
 * Holds one text in English, simplified and traditional Chinese, and picks one by the locale from
 * GSSLib.getLocale().
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

import java.util.Locale;

/**
 * json 适配类
 * */
public class BaseLanguageBean {

    @SerializedName("en")
    private String en;

    @SerializedName("zh-CN")
    private String zhCN;

    @SerializedName("zh-TW")
    private String zhTW;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getZhCN() {
        return zhCN;
    }

    public void setZhCN(String zhCN) {
        this.zhCN = zhCN;
    }

    public String getZhTW() {
        return zhTW;
    }

    public void setZhTW(String zhTW) {
        this.zhTW = zhTW;
    }


    /**
     * 获取json中对应的字符串
     * */
    public String getString(){
        Locale defaultLocale = GSSLib.getLocale();
        // Only the language is checked first, so any non-Chinese locale, such as fr_FR, gets en.
        if(defaultLocale.getLanguage().equals(Locale.CHINESE.getLanguage())){
            if(defaultLocale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())){
                return zhCN;
            } else if(defaultLocale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())){
                return zhTW;
            }
        }else {
            return en;
        }

        // Reached only for Chinese locales whose country is neither CN nor TW, such as zh_HK or a
        // plain zh. These get null, not the English text.
        return null;
    }

}
