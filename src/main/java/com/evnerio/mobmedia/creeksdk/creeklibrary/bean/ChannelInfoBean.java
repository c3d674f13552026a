/*
 * Holds channel and streamer details read from JSON, including an ID, a name, a banner, a viewer
 * count kept as text, avatar and icon URLs and a list of display tags. The getters for lts,
 * channelName, viewers, streamerName and tag content turn null or empty values into "", so callers
 * get a non-null string for those fields. The banner, avatar and icon getters and the tag list
 * getter return whatever was stored, which can be null.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 频道信息
 */
public class ChannelInfoBean {
    private String lts;
    private boolean streaming;
    private long channelID;
    private String channelName;
    private String channelBanner;
    private String viewers;
    private String streamerAvatar;
    private long streamerID;
    private String streamerName;
    private String icon;
    /**
     * Gson fills this list from the JSON key "tags", not from the field name.
     */
    @SerializedName("tags")
    private List<ChannelTag> channelTagList;

    /**
     * Returns "" when lts is null or empty; otherwise returns the stored string unchanged.
     */
    public String getLts() {
        if(TextUtils.isEmpty(lts)) {
            return "";
        }

        return lts;
    }

    public void setLts(String lts) {
        this.lts = lts;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public long getChannelID() {
        return channelID;
    }

    public void setChannelID(long channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        if(TextUtils.isEmpty(channelName)) {
            return "";
        }

        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelBanner() {
        return channelBanner;
    }

    public void setChannelBanner(String channelBanner) {
        this.channelBanner = channelBanner;
    }

    public String getViewers() {
        if(TextUtils.isEmpty(viewers)) {
            return "";
        }
        return viewers;
    }

    public void setViewers(String viewers) {
        this.viewers = viewers;
    }

    public String getStreamerAvatar() {
        return streamerAvatar;
    }

    public void setStreamerAvatar(String streamerAvatar) {
        this.streamerAvatar = streamerAvatar;
    }

    public long getStreamerID() {
        return streamerID;
    }

    public void setStreamerID(long streamerID) {
        this.streamerID = streamerID;
    }

    public String getStreamerName() {
        if(TextUtils.isEmpty(streamerName)) {
            return "";
        }
        return streamerName;
    }

    public void setStreamerName(String streamerName) {
        this.streamerName = streamerName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ChannelTag> getChannelTagList() {
        return channelTagList;
    }

    public void setChannelTagList(List<ChannelTag> channelTagList) {
        this.channelTagList = channelTagList;
    }

    /**
     * One channel tag, with its text and two colour strings; only getContent replaces null or
     * empty with "", so fontColor and bgColor may be null.
     */
    public static class ChannelTag {
        private String content;
        private String fontColor;
        private String bgColor;

        public String getContent() {
            if(TextUtils.isEmpty(content)) {
                return "";
            }
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFontColor() {
            return fontColor;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }

        public String getBgColor() {
            return bgColor;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }
    }
}
