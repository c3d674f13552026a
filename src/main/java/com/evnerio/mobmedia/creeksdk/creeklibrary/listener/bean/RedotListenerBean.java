/*
 * Holds one boxed flag that Gson maps from the JSON key "needShow". Because it is an Integer
 * rather than an int, it is null when that key is absent.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import com.google.gson.annotations.SerializedName;

public class RedotListenerBean {

    @SerializedName("needShow")
    Integer needShow;

    public Integer getNeedShow() {
        return needShow;
    }

    public void setNeedShow(Integer needShow) {
        this.needShow = needShow;
    }

}
