/*
 * Sticker set of still images, with its creator, localized name, cover URL and the list of images.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A sticker set of still images.
 */
public class StaticStickerBean implements TypeInterface {
    /**
     * Snake_case field names match the JSON keys directly.
     */
    @SerializedName("creator_name")
    private String creator_name;
    @SerializedName("sticker_name")
    private BaseLanguageBean sticker_name;
    @SerializedName("cover")
    private String cover;
    /**
     * Null if the key is absent; each entry pairs a name with an image URL.
     */
    @SerializedName("static_resources")
    private List<StaticResourcesBean> static_resources;

    public String getCreator_name() {
        return creator_name;
    }

    public BaseLanguageBean getSticker_name() {
        return sticker_name;
    }

    public String getCover() {
        return cover;
    }

    public List<StaticResourcesBean> getStatic_resources() {
        return static_resources;
    }

    /**
     * One still image in the set.
     */
    public static class StaticResourcesBean {
        @SerializedName("name")
        private BaseLanguageBean name;
        @SerializedName("url")
        private String url;

        public BaseLanguageBean getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
