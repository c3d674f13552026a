package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One gift banner entry: who sent what, how many and its combo.
 */
public class Gift {
    @SerializedName("n")
    private String userName;
    @SerializedName("n")
    private String userAvatar;
    @SerializedName("n")
    private String giftImage;
    @SerializedName("n")
    private String giftAnimeImage;
    @SerializedName("n")
    private String giftName;
    @SerializedName("n")
    private long group;
    @SerializedName("n")
    private long sortNum;
    @SerializedName("n")
    private long manaNum;
    @SerializedName("n")
    private String md5;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public void setGiftAnimeImage(String giftAnimeImage) {
        this.giftAnimeImage = giftAnimeImage;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public long getSortNum() {
        return sortNum;
    }

    public void setSortNum(long sortNum) {
        this.sortNum = sortNum;
    }

    public void setManaNum(long manaNum) {
        this.manaNum = manaNum;
    }

    public String getMd5() {
        return md5;
    }
}
