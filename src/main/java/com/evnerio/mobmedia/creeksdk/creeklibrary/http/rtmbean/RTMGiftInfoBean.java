/*
 * Holds a user record and a gift record parsed by Gson from the userInfo and gift keys. GiftBean
 * gathers the gift's id, icons, name, flags, combo and stage counts, and gold and silver amounts;
 * annotated fields take the named keys and the rest take their field names. Boxed fields read as
 * null when absent, and primitive ones as 0 or false.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftExtBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

public class RTMGiftInfoBean {


    @SerializedName("userInfo")
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    @SerializedName("gift")
    private GiftBean gift;

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }


    public static class GiftBean {
        /**
         * The JSON key giftExt differs from the field name, so the annotation is needed, and
         * renaming the field alone keeps parsing intact.
         */
        @SerializedName("giftExt")
        private GiftExtBean giftExtBean;

        public GiftExtBean getGiftExtBean() {
            return giftExtBean;
        }

        public void setGiftExtBean(GiftExtBean giftExtBean) {
            this.giftExtBean = giftExtBean;
        }

        @SerializedName("id")
        private String id;
        /**
         * animeicon, icon and name have no annotation, so their JSON keys are the field names.
         */
        private String animeicon;

        public String getAnimeicon() {
            return animeicon;
        }

        public void setAnimeicon(String animeicon) {
            this.animeicon = animeicon;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        private String icon;


        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * 总连击数
         */
        @SerializedName("combo")
        private Long combo;

        /**
         * Returns a boxed Long that is null when combo was missing, so unboxing it without a check
         * throws NullPointerException.
         */
        public Long getCombo() {
            return combo;
        }

        public void setCombo(Long combo) {
            this.combo = combo;
        }

        /**
         * Integer rather than int, so an absent topDuration stays null and can be told apart from
         * 0.
         */
        @SerializedName("topDuration")
        private Integer topDuration;

        public Integer getTopDuration() {
            return topDuration;
        }

        public void setTopDuration(Integer topDuration) {
            this.topDuration = topDuration;
        }

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * record and animation are primitive booleans and read as false when absent.
         */
        private boolean record;

        public boolean isRecord() {
            return record;
        }

        public void setRecord(boolean record) {
            this.record = record;
        }
/**
         * 是否显示动画
         */
        private boolean animation;

        public boolean isAnimation() {
            return animation;
        }

        public void setAnimation(boolean animation) {
            this.animation = animation;
        }

        private String md5;

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        /**
         * 当前礼物阶段
         */
        private int stage;

        /**
         * stage and curNum are ints and read as 0 when absent, unlike the boxed gold and silver.
         */
        public int getStage() {
            return stage;
        }

        public void setStage(int stage) {
            this.stage = stage;
        }

        /**
         * 当前阶段下，礼物个数
         */
        private int curNum;

        public int getCurNum() {
            return curNum;
        }

        public void setCurNum(int curNum) {
            this.curNum = curNum;
        }

        /**
         * 当前礼物金币数
         */
        private Long gold;

        /**
         * Like silver, gold is a Long, so both return null when their key was missing and need a
         * null check before arithmetic.
         */
        public Long getGold() {
            return gold;
        }

        public void setGold(Long gold) {
            this.gold = gold;
        }

        /**
         * 当前获取银币价格
         */
        private Long silver;

        public Long getSilver() {
            return silver;
        }

        public void setSilver(Long silver) {
            this.silver = silver;
        }
    }

}
