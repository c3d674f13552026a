/*
 * Wrapper around the VIP privileges list, whose entries each carry a type, name, description and
 * two image URLs.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The VIP privileges list.
 */
public class PrivilegeBean {
    /**
     * Null when the JSON has no "privileges" key, and empty when that key holds an empty array.
     */
    @SerializedName("privileges")
    private List<PrivilegeInfoBean> privileges;

    public List<PrivilegeInfoBean> getPrivileges() {
        return privileges;
    }

    /**
     * One privilege entry; all its fields are read only through getters.
     */
    public static class PrivilegeInfoBean {
        /**
         * Primitive int, so a missing "privilegeType" reads as 0.
         */
        @SerializedName("privilegeType")
        private int privilegeType;
        @SerializedName("privilegeName")
        private String privilegeName;
        @SerializedName("description")
        private String description;
        @SerializedName("iconOwned")
        private String iconOwned;
        @SerializedName("previewImg")
        private String previewImg;

        public int getPrivilegeType() {
            return privilegeType;
        }

        public String getPrivilegeName() {
            return privilegeName;
        }

        public String getDescription() {
            return description;
        }

        public String getIconOwned() {
            return iconOwned;
        }

        public String getPreviewImg() {
            return previewImg;
        }
    }
}
