/*
 * Maps a JSON object of environment settings onto String fields: a label, several URLs and a key.
 * Gson binds each field through its @SerializedName value, and the accessors only store and return
 * it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import com.google.gson.annotations.SerializedName;

public class LiveDataBean {

    @SerializedName("env")
    private String env;
    /**
     * Gson matches on the annotation value, not the field name, so upper-case field names can be
     * renamed without changing the JSON keys that are read.
     */
    @SerializedName("BASE_URL")
    private String BASE_URL;
    @SerializedName("LOGAN_URL")
    private String LOGAN_URL;
    @SerializedName("DATA_URL")
    private String DATA_URL;
    @SerializedName("H5_BASE_URL")
    private String H5_BASE_URL;
    /**
     * The JSON key is "PUBKEY" while the field and accessors use pubKey. Only the annotation value
     * decides which key is read.
     */
    @SerializedName("PUBKEY")
    private String pubKey;

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getBASE_URL() {
        return BASE_URL;
    }

    public void setBASE_URL(String BASE_URL) {
        this.BASE_URL = BASE_URL;
    }

    public String getLOGAN_URL() {
        return LOGAN_URL;
    }

    public void setLOGAN_URL(String LOGAN_URL) {
        this.LOGAN_URL = LOGAN_URL;
    }

    public String getDATA_URL() {
        return DATA_URL;
    }

    public void setDATA_URL(String DATA_URL) {
        this.DATA_URL = DATA_URL;
    }

    public String getH5_BASE_URL() {
        return H5_BASE_URL;
    }

    public void setH5_BASE_URL(String H5_BASE_URL) {
        this.H5_BASE_URL = H5_BASE_URL;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

}
