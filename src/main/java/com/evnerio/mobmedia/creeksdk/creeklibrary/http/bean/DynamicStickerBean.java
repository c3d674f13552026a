/*
 * Gson model of a sticker entry that also acts as a TypeInterface, exposing its cover, creator
 * name and sticker name through the overridden getters. Its dynamic_resources list holds
 * DynamicResourcesBean items, each with a BaseLanguageBean name and two URL strings, one from
 * "url_apng" and one from "url_webp". The Java field names match the JSON keys one for one.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;

import java.util.List;

public class DynamicStickerBean implements TypeInterface {

    @SerializedName("creator_name")
    private String creator_name;
    /**
     * Boxed Integer, so an entry without "sort" gives null, and a caller that unboxes it to order
     * entries throws a NullPointerException.
     */
    @SerializedName("sort")
    private Integer sort;
    @SerializedName("sticker_name")
    private BaseLanguageBean sticker_name;
    @SerializedName("type")
    private String type;
    /**
     * Null rather than empty when the JSON has no "dynamic_resources" key.
     */
    @SerializedName("dynamic_resources")
    private List<DynamicResourcesBean> dynamic_resources;
    @SerializedName("cover")
    private String cover;


    @Override
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public String getCreator_name() {
        return creator_name;
    }

    public void setCreator_name(String creator_name) {
        this.creator_name = creator_name;
    }

    public List<DynamicResourcesBean> getDynamic_resources() {
        return dynamic_resources;
    }

    public void setDynamic_resources(List<DynamicResourcesBean> dynamic_resources) {
        this.dynamic_resources = dynamic_resources;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    @Override
    public BaseLanguageBean getSticker_name() {
        return sticker_name;
    }

    public void setSticker_name(BaseLanguageBean sticker_name) {
        this.sticker_name = sticker_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Item type of dynamic_resources. Gson creates one instance for each array element.
     */
    public static class DynamicResourcesBean {
        @SerializedName("name")
        private BaseLanguageBean name;
        @SerializedName("url_apng")
        private String url_apng;
        @SerializedName("url_webp")
        private String url_webp;

        public BaseLanguageBean getName() {
            return name;
        }

        public void setName(BaseLanguageBean name) {
            this.name = name;
        }

        public String getUrl_apng() {
            return url_apng;
        }

        public void setUrl_apng(String url_apng) {
            this.url_apng = url_apng;
        }

        public String getUrl_webp() {
            return url_webp;
        }

        public void setUrl_webp(String url_webp) {
            this.url_webp = url_webp;
        }


    }
}
