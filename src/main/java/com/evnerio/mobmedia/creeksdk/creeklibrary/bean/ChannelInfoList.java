/*
 * Gson model of the home channel list, with the entries under "channels" and the type tabs under
 * "channelTypes"; either list stays null when its key is missing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Home channel list: the channels and the type tabs.
 */
public class ChannelInfoList {
    @SerializedName("channels")
    private List<ChannelInfoBean> channelInfoBeans;
    @SerializedName("channelTypes")
    private List<ChannelType> channelTypeList;

    public List<ChannelInfoBean> getChannelInfoBeans() {
        return channelInfoBeans;
    }

    public List<ChannelType> getChannelTypeList() {
        return channelTypeList;
    }

    /**
     * One tab entry pairing a "type" string with a "name" string; each is null if absent from the
     * JSON.
     */
    public static class ChannelType {
        @SerializedName("type")
        private String type;
        @SerializedName("name")
        private String name;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
