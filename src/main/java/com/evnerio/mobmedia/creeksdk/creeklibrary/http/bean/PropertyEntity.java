/*
 * Gson maps each field from the JSON key named in its annotation, and the getters and setters pass
 * values through unchanged.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One gift in the bag as the bag list shows it.
 */
public class PropertyEntity {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    /**
     * Boxed Long, so a response without this key leaves it null, and unboxing it into a long would
     * then throw.
     */
    @SerializedName("count")
    private Long count;
    /**
     * Also a boxed Long, so it stays null when the key is absent.
     */
    @SerializedName("comboCD")
    private Long comboCD;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Long getComboCD() {
        return comboCD;
    }

    public void setComboCD(Long comboCD) {
        this.comboCD = comboCD;
    }
}
