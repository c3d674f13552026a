/*
 * Carries fourteen values that Gson fills by reflection on the annotated fields, so the getters
 * and setters play no part in choosing JSON keys. Every key matches its field name except saddr.
 * The userInfo key holds a nested object that Gson parses into its own UserInfoBean.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class AuthBean {

    @SerializedName("accessToken")
    private String accessToken;

    /**
     * spid and suid are primitives, so a missing key, or a JSON null, leaves 0 rather than null,
     * and 0 cannot be told apart from absence. A number outside the int range for spid makes Gson
     * reject the whole object.
     */
    @SerializedName("spid")
    private int spid;

    @SerializedName("suid")
    private long suid;

    @SerializedName("stoken")
    private String stoken;

    /**
     * The JSON key is saddr2 while the field, getter and setter say saddr. Renaming the field
     * keeps the mapping, but editing the annotation changes which key is read and written.
     */
    @SerializedName("saddr2")
    private String saddr;

    @SerializedName("uid")
    private String uid;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("gender")
    private String gender;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("regionID")
    private String regionID;

    @SerializedName("agoraAppID")
    private String agoraAppID;

    @SerializedName("richName")
    private String richName;

    @SerializedName("worldRichName")
    private String worldRichName;

    /**
     * Parsed as a nested object and left null when the key is missing.
     */
    @SerializedName("userInfo")
    private UserInfoBean userInfo;

    public String getAgoraAppID() {
        return agoraAppID;
    }

    public void setAgoraAppID(String agoraAppID) {
        this.agoraAppID = agoraAppID;
    }

    public String getRichName() {
        return richName;
    }

    public void setRichName(String richName) {
        this.richName = richName;
    }

    public String getWorldRichName() {
        return worldRichName;
    }

    public void setWorldRichName(String worldRichName) {
        this.worldRichName = worldRichName;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRegionID() {
        return regionID;
    }

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    public long getSuid() {
        return suid;
    }

    public void setSuid(long suid) {
        this.suid = suid;
    }

    public int getSpid() {
        return spid;
    }

    public void setSpid(int spid) {
        this.spid = spid;
    }

    public String getStoken() {
        return stoken;
    }

    public void setStoken(String stoken) {
        this.stoken = stoken;
    }

    public String getSaddr() {
        return saddr;
    }

    /**
     * The value set here is written by Gson under the key saddr2, not saddr.
     */
    public void setSaddr(String saddr) {
        this.saddr = saddr;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
