/*
 * Describes an entry to open: a path string and a rectangle given by X, Y, width and height. Gson
 * binds each value through @SerializedName, and the accessors store values without validation.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import com.google.gson.annotations.SerializedName;

public class OpenBean {

    /**
     * @description 游戏兑换商场的入口
     * */
    @SerializedName("entryWidth")
    private Double entryWidth;
    /**
     * URL
     * */
    @SerializedName("path")
    private String path;
    /**
     * entryHeight
     * */
    @SerializedName("entryHeight")
    private Double entryHeight;
    /**
     * entryX
     * */
    @SerializedName("entryX")
    private Double entryX;
    /**
     * entryY
     * */
    @SerializedName("entryY")
    private Double entryY;

    /**
     * X, Y, width and height are boxed Doubles, so each is null when its key is missing. Callers
     * doing arithmetic must check for null before unboxing.
     */
    public Double getEntryX() {
        return entryX;
    }

    public void setEntryX(Double entryX) {
        this.entryX = entryX;
    }

    public Double getEntryY() {
        return entryY;
    }

    public void setEntryY(Double entryY) {
        this.entryY = entryY;
    }

    /**
     * There is no range check, so zero or negative sizes pass through unchanged.
     */
    public Double getEntryWidth() {
        return entryWidth;
    }

    public void setEntryWidth(Double entryWidth) {
        this.entryWidth = entryWidth;
    }

    public Double getEntryHeight() {
        return entryHeight;
    }

    public void setEntryHeight(Double entryHeight) {
        this.entryHeight = entryHeight;
    }

    /**
     * Returned exactly as received; no URL parsing or normalization happens here.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
