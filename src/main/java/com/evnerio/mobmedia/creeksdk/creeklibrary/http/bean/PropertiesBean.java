/*
 * Wraps a "properties" array in which each element pairs a giftID string with a boxed Long num;
 * Gson builds one PropertyBean per element.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PropertiesBean {

    @SerializedName("properties")
    private List<PropertyBean> properties;

    public List<PropertyBean> getProperties() {
        return properties;
    }

    public void setProperties(List<PropertyBean> properties) {
        this.properties = properties;
    }

    public static class PropertyBean {

        @SerializedName("giftID")
        private String giftID;
        @SerializedName("num")
        private Long num;

        public String getGiftID() {
            return giftID;
        }

        public void setGiftID(String giftID) {
            this.giftID = giftID;
        }

        /**
         * Null when "num" is missing, and unboxing it to a long then throws a
         * NullPointerException.
         */
        public Long getNum() {
            return num;
        }

        public void setNum(Long num) {
            this.num = num;
        }
    }
}
