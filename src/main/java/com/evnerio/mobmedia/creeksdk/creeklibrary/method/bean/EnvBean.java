/*
 * Gson-mapped holder for one string, read from and written to the JSON field "live_data".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import com.google.gson.annotations.SerializedName;

public class EnvBean {

    @SerializedName("live_data")
    private String live_data;

    public String getLive_data() {
        return live_data;
    }

    public void setLive_data(String live_data) {
        this.live_data = live_data;
    }


}
