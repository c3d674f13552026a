/*
 * Holds the m and subtype keys of a message; subtype is an Integer, so it is null rather than 0
 * when its key is absent. RTMGameAttrBean carries the same two keys.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

public class RTMAttrBean{

    @SerializedName("m")
    String m;
    @SerializedName("subtype")
    Integer subtype;

    public Integer getSubtype() {
        return subtype;
    }

    public void setSubtype(Integer subtype) {
        this.subtype = subtype;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
