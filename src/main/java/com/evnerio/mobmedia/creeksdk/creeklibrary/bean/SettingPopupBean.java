package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a popup menu: its name, and the key of its red dot ("" for none).
 */
public class SettingPopupBean {
    @SerializedName("n")
    private String name;
    @SerializedName("n")
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Built in code as well as parsed. name and type are stored as given, null included.
     */
    public SettingPopupBean(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
