/*
 * Gson data holder for a subscribe notification: a user's profile as a UserInfoBean plus the
 * streamer's ID and name.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

public class RTMSubscribeNotificationBean {

    @SerializedName("userInfo")
    private UserInfoBean userInfo;
    /**
     * Without SerializedName, these two fields use their own names as JSON keys under Gson's
     * default naming policy.
     */
    private String streamerID;
    private String streamerName;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public String getStreamerID() {
        return streamerID;
    }

    public void setStreamerID(String streamerID) {
        this.streamerID = streamerID;
    }

    public String getStreamerName() {
        return streamerName;
    }

    public void setStreamerName(String streamerName) {
        this.streamerName = streamerName;
    }

}
