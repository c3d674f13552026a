/*
 * Holds favoritesNumber, favorites, videoID and favorited as Gson reads them; VideoInfoBean has
 * setters for the same favorite keys.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class VideoFavoriteCreateEntity {

    @SerializedName("favoritesNumber")
    public int favoritesNumber;
    @SerializedName("favorites")
    public String favorites;
    @SerializedName("videoID")
    public String videoID;
    @SerializedName("favorited")
    public boolean favorited;
}
