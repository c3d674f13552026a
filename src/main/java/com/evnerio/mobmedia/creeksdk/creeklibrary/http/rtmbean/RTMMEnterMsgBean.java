package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of RTM complex message subtype 80: a viewer entered, with the privileges unlocked.
 */
public class RTMMEnterMsgBean {
    @SerializedName("userInfo")
    private UserInfoBean userInfo;
    /**
     * Because it is declared as ArrayList, Gson builds an ArrayList. It is null when "unlockList"
     * is absent.
     */
    @SerializedName("unlockList")
    private ArrayList<Integer> unlockList;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public ArrayList<Integer> getUnlockList() {
        return unlockList;
    }
}
