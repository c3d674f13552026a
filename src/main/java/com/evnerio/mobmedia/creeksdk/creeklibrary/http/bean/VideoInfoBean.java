/*
 * Holds a video's details as Gson parses them from the keys named in the annotations. videoID and
 * streamerID have only getters, while subscribed, favorited, followers, comments, favorites,
 * favoritesNumber, nickname and avatar have setters, so callers can change them after parsing.
 * toString prints the fields except nickname and avatar.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class VideoInfoBean {

    @SerializedName("videoID")
    private String videoID;
    /**
     * Stored as an int, so a missing key leaves 0; getStreamerID turns it into text.
     */
    @SerializedName("streamerID")
    private int streamerID;
    @SerializedName("subscribed")
    private boolean subscribed;
    @SerializedName("favorited")
    private boolean favorited;
    @SerializedName("followers")
    private String followers;
    @SerializedName("comments")
    private String comments;
    /**
     * favorites is text and favoritesNumber is an int under separate keys; neither setter updates
     * the other.
     */
    @SerializedName("favorites")
    private String favorites;
    @SerializedName("favoritesNumber")
    private int favoritesNumber;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;

    public String getVideoID() {
        return videoID;
    }

    /**
     * Converts the int to text on each call: 1024 gives "1024", and a missing key gives "0" rather
     * than null.
     */
    public String getStreamerID() {
        return String.valueOf(streamerID);
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public String getFollowers() {
        return followers;
    }

    public String getComments() {
        return comments;
    }

    public String getFavorites() {
        return favorites;
    }

    public int getFavoritesNumber() {
        return favoritesNumber;
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public void setFavoritesNumber(int favoritesNumber) {
        this.favoritesNumber = favoritesNumber;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * streamerID is quoted here although it is an int, printing for example streamerID='7'.
     */
    @Override
    public String toString() {
        return "{" +
                "videoID='" + videoID + '\'' +
                ", streamerID='" + streamerID + '\'' +
                ", subscribed=" + subscribed +
                ", favorited=" + favorited +
                ", followers='" + followers + '\'' +
                ", comments='" + comments + '\'' +
                ", favorites='" + favorites + '\'' +
                ", favoritesNumber=" + favoritesNumber +
                '}';
    }
}
