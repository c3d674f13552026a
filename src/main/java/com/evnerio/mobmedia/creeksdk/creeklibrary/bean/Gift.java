/*
 * Mutable holder for one gift banner entry, filled through setters rather than by Gson field
 * names, since no field has a serialized name.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * One gift banner entry: who sent what, how many and its combo.
 */
public class Gift {
    /**
     * Every field starts as null or 0 until its setter runs, and no setter checks its value.
     */
    private String userName;
    private String userAvatar;
    private String giftImage;
    private String giftAnimeImage;
    private String giftName;
    /**
     * Group, sortNum and manaNum are longs, so large counts fit without overflow.
     */
    private long group;
    private long sortNum;
    private long manaNum;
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

    /**
     * Returns the last value set, or 0 when setGroup was never called.
     */
    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    /**
     * Gives 0 until setSortNum runs; nothing here orders entries by it.
     */
    public long getSortNum() {
        return sortNum;
    }

    public void setSortNum(long sortNum) {
        this.sortNum = sortNum;
    }

    public void setManaNum(long manaNum) {
        this.manaNum = manaNum;
    }
}
