/*
 * Holds the m and subtype keys, a channelId and a nested minVersion with ios and android strings,
 * all mapped by Gson. Because it repeats RTMAttrBean's two keys, JSON that fits this type also
 * yields m and subtype when read as RTMAttrBean.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RTMGameAttrBean {

    @SerializedName("m")
    String m;
    @SerializedName("subtype")
    Integer subtype;
    /**
     * A primitive long, so a missing channelId reads as 0, while a missing subtype stays null.
     */
    @SerializedName("channelId")
    private long channelId;
    @SerializedName("minVersion")
    private MinVersion minVersion;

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

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public MinVersion getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(MinVersion minVersion) {
        this.minVersion = minVersion;
    }

    /**
     * Static nested, so it can be built and serialized without an outer RTMGameAttrBean; its
     * fields have no annotations and read the keys ios and android.
     */
    public static class MinVersion implements Serializable {


        private String ios;
        private String android;

        public String getIos() {
            return ios;
        }

        public void setIos(String ios) {
            this.ios = ios;
        }

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }
    }
}
