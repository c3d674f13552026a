/*
 * Top-level record of one analytics event in the shape Gson writes it. SerializedName maps fields
 * to snake_case JSON keys, and the nested BIProperties object goes under the key "properties". The
 * constructor fills the app, launch, user, session and channel values. event, eventTs, loopId and
 * properties must be set through setters for each event.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

public class BIBasicBean {
    @SerializedName("app_id")
    private String appId;
    @SerializedName("data_version")
    private String dataVersion;
    /**
     * Has no annotation, so the JSON key is the field name "event". It is null until setEvent is
     * called, and Gson leaves null fields out by default.
     */
    private String event;
    /**
     * Primitive fields are never null, so eventTs and loopId are written as 0 when their setters
     * are not called.
     */
    @SerializedName("event_ts")
    private long eventTs;
    @SerializedName("launch_id")
    private String launchId;
    @SerializedName("log_source")
    private String logSource;
    @SerializedName("loop_id")
    private int loopId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("pkg_channel")
    private String pkgChannel;

    /**
     * Serialized as a nested object. While it is null, the whole "properties" key is left out
     * under Gson's default settings.
     */
    private BIProperties properties;

    public BIBasicBean(String appId, String dataVersion, String launchId, String logSource, String userId, String sessionId, String pkgChannel) {
        this.appId = appId;
        this.dataVersion = dataVersion;
        this.launchId = launchId;
        this.logSource = logSource;
        this.userId = userId;
        this.sessionId = sessionId;
        this.pkgChannel = pkgChannel;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public void setEventTs(long eventTs) {
        this.eventTs = eventTs;
    }

    public long getEventTs() {
        return eventTs;
    }

    public void setLaunchId(String launchId) {
        this.launchId = launchId;
    }

    public String getLaunchId() {
        return launchId;
    }

    public void setLogSource(String logSource) {
        this.logSource = logSource;
    }

    public String getLogSource() {
        return logSource;
    }

    public void setLoopId(int loopId) {
        this.loopId = loopId;
    }

    public int getLoopId() {
        return loopId;
    }

    public void setProperties(BIProperties properties) {
        this.properties = properties;
    }

    public BIProperties getProperties() {
        return properties;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
