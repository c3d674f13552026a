package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One gift in the bag as the bag list shows it.
 */
public class PropertyEntity {
    /**
     * Setters let this entity be built in code as well as parsed.
     */
    @SerializedName("n")
    private String id;
    @SerializedName("n")
    private String name;
    @SerializedName("n")
    private String url;
    /**
     * count and comboCD are boxed Longs and can be null. Unboxing either without a check throws.
     */
    @SerializedName("n")
    private Long count;
    @SerializedName("n")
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
