/*
 * Attrs of a sticker message, holding the sender's profile and two sticker image URLs.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.google.gson.annotations.SerializedName;

/**
 * Attrs of a sticker message (RTM type 67): the sender and the sticker's two image URLs.
 */
public class RTMStickerBean {
    @SerializedName("userInfo")
    private UserInfoBean userInfo;
    /**
     * Only settable here, while s2 has both a getter and a setter; each stays null until given.
     */
    @SerializedName("s1")
    private String s1;
    @SerializedName("s2")
    private String s2;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public String getS2() {
        return s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }
}
