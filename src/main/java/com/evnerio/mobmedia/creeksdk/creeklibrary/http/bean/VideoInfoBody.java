/*
 * Carries one videoID that Gson writes under the key videoID, leaving it out when null under
 * default settings.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class VideoInfoBody {

    @SerializedName("videoID")
    public String videoID;
}
