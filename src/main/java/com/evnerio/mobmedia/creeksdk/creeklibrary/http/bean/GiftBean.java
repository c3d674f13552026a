/*
 * Gson model of one gift definition: an id, a BaseLanguageBean name, icon and list-image URL
 * strings, gold and silver amounts, a comboCD value and the gzip, hash and v strings, plus an
 * optional GiftExtBean. GiftDataBean wraps instances of it together with a SendBeanBody.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class GiftBean {

        @SerializedName("list_apng")
        private String list_apng;
        @SerializedName("list_webp")
        private String list_webp;
        /**
         * Boxed Long, like gold and silver, so each is null when its key is missing, and unboxing
         * such a value into a long throws a NullPointerException.
         */
        @SerializedName("comboCD")
        private Long comboCD;
        @SerializedName("gold")
        private Long gold;
        /**
         * Kept as opaque strings; nothing in this class checks or decodes them.
         */
        @SerializedName("gzip")
        private String gzip;
        @SerializedName("hash")
        private String hash;
        @SerializedName("icon")
        private String icon;
        @SerializedName("id")
        private String id;
        /**
         * Parsed into a BaseLanguageBean object rather than kept as a plain string.
         */
        @SerializedName("name")
        private BaseLanguageBean name;
        @SerializedName("silver")
        private Long silver;
        @SerializedName("v")
        private String v;
        @SerializedName("small_icon")
        private String small_icon;
        private GiftExtBean giftExt;

        public GiftExtBean getGiftExt() {
                return giftExt;
        }

        public void setGiftExt(GiftExtBean giftExt) {
                this.giftExt = giftExt;
        }

        public String getList_webp() {
                return list_webp;
        }

        public void setList_webp(String list_webp) {
                this.list_webp = list_webp;
        }

        public String getList_apng() {
                return list_apng;
        }

        public void setList_apng(String list_apng) {
                this.list_apng = list_apng;
        }

        public Long getComboCD() {
                return comboCD;
        }

        public void setComboCD(Long comboCD) {
                this.comboCD = comboCD;
        }

        public Long getGold() {
                return gold;
        }

        public void setGold(Long gold) {
                this.gold = gold;
        }

        public String getGzip() {
                return gzip;
        }

        public void setGzip(String gzip) {
                this.gzip = gzip;
        }

        public String getHash() {
                return hash;
        }

        public void setHash(String hash) {
                this.hash = hash;
        }

        public String getIcon() {
                return icon;
        }

        public void setIcon(String icon) {
                this.icon = icon;
        }

        public String getId() {
                return id;
        }

        public void setId(String id) {
                this.id = id;
        }

        public BaseLanguageBean getName() {
                return name;
        }

        public void setName(BaseLanguageBean name) {
                this.name = name;
        }

        public Long getSilver() {
                return silver;
        }

        public void setSilver(Long silver) {
                this.silver = silver;
        }

        public String getV() {
                return v;
        }

        public void setV(String v) {
                this.v = v;
        }

        public String getSmall_icon() {
                return small_icon;
        }

        public void setSmall_icon(String small_icon) {
                this.small_icon = small_icon;
        }
}
