/*
 * Viewer profile carried by the login answer and by RTM attrs; Gson fills the fields, and all are
 * read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The viewer's profile as the login answer and RTM attrs carry it.
 */
public class UserInfoBean {
    @SerializedName("uid")
    private String uid;
    /**
     * Separate numeric id alongside the string uid.
     */
    @SerializedName("suid")
    private long suid;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("richName")
    private String richName;
    @SerializedName("worldRichName")
    private String worldRichName;
    @SerializedName("avatar")
    private String avatar;
    /**
     * Kept as raw JsonElements, so the shape of each tag is left to the code reading it.
     */
    @SerializedName("tagsForUser")
    private List<JsonElement> tagsForUser;
    /**
     * Primitive int, so 0 when "igsVipLevel" is absent.
     */
    @SerializedName("igsVipLevel")
    private int igsVipLevel;

    public String getUid() {
        return uid;
    }

    public long getSuid() {
        return suid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRichName() {
        return richName;
    }

    public String getWorldRichName() {
        return worldRichName;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<JsonElement> getTagsForUser() {
        return tagsForUser;
    }

    public int getIgsVipLevel() {
        return igsVipLevel;
    }
}
