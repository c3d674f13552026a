/*
 * Data holder pairing two user profiles for a system message, notifier and userInfo, both
 * UserInfoBean references that stay null until set.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

public class RTMSystemMsgBean {

    private UserInfoBean notifier;
    private UserInfoBean userInfo;

    public UserInfoBean getNotifier() {
        return notifier;
    }

    public void setNotifier(UserInfoBean notifier) {
        this.notifier = notifier;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }
}
