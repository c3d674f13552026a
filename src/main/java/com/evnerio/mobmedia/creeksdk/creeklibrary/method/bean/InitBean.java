/*
 * Carries initialization parameters in a plain Gson-mapped object. Each field is bound to a JSON
 * key of the same name through @SerializedName. The getters and setters only read and store values
 * and perform no checks. Most fields are Strings, and Gson's string adapter also accepts a JSON
 * number, so a regionID of 1 is stored as "1". notch is a boxed Double, so it stays null when the
 * key is absent.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import com.google.gson.annotations.SerializedName;

public class InitBean {

    /**
     * gameToken : uiuizlkjjlkxxxx
     * gameEnv : xxxxgameEnvxxxxx
     * regionID : 1
     * abFactor : 11_11
     * language : zh_CN
     * appKey:test
     * notch: 123
     */

    /**
     * @description AppKey
     */
    @SerializedName("appKey")
    private String appKey;
    /**
     * @description 游戏的token，用户身份判定依据
     */
    @SerializedName("gameToken")
    private String gameToken;
    /**
     * @description 用于用户游戏平台区分
     */
    @SerializedName("gameEnv")
    private String gameEnv;
    /**
     * @description 在gameEnv基础之上，再进行分区，前端UI控制
     */
    @SerializedName("regionID")
    private String regionID;
    /**
     * @description  ABTest的分组，作用用户切入前端UI差异化
     */
    @SerializedName("abFactor")
    private String abFactor;
    /**
     * @description 用于web区分语言环境 zh_CN, en_US, zh_TW
     */
    @SerializedName("language")
    private String language;
    /**
     * @description 安卓使用googleplay的渠道包
     */
    @SerializedName("pkgChannel")
    private String pkgChannel;

    /**
     * @description 刘海屏高度
     * */
    @SerializedName("notch")
    private Double notch;

    /**
     * Returns null rather than 0.0 when "notch" was missing from the JSON or was never set, so
     * callers must check before unboxing.
     */
    public Double getNotch() {
        return notch;
    }

    public void setNotch(Double notch) {
        this.notch = notch;
    }

    /**
     * Every String getter likewise returns null for a key that is absent, not an empty string.
     */
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getGameEnv() {
        return gameEnv;
    }

    public void setGameEnv(String gameEnv) {
        this.gameEnv = gameEnv;
    }

    public String getRegionID() {
        return regionID;
    }

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    public String getAbFactor() {
        return abFactor;
    }

    public void setAbFactor(String abFactor) {
        this.abFactor = abFactor;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }
}
