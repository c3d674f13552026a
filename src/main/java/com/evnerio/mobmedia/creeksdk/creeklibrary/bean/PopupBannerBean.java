/*
 * Popup banner pushed by the server, read only through getters after Gson fills the fields by
 * their JSON keys.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A popup banner pushed by the server (RTM complex message subtype 2).
 */
public class PopupBannerBean {
    @SerializedName("popupTitle")
    private String popupTitle;
    @SerializedName("popupContent")
    private String popupContent;
    @SerializedName("content")
    private String content;
    @SerializedName("icon")
    private String icon;
    @SerializedName("url")
    private String url;
    /**
     * Colors are kept as raw strings; nothing here parses or checks them.
     */
    @SerializedName("fontColor")
    private String fontColor;
    @SerializedName("borderColor")
    private String borderColor;
    /**
     * Primitive long, so it reads 0 when the JSON omits "duration".
     */
    @SerializedName("duration")
    private long duration;

    public String getPopupTitle() {
        return popupTitle;
    }

    public String getPopupContent() {
        return popupContent;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    /**
     * Returns the value as sent; no unit conversion happens here.
     */
    public long getDuration() {
        return duration;
    }
}
