/*
 * Request body for a video comment that carries a video id, a watch duration and optional content
 * text.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class CreateVideoCommentBody {
    @SerializedName("videoID")
    public String videoID;
    @SerializedName("watchDuration")
    public int watchDuration;
    @SerializedName("content")
    public String content = null;

    /**
     * Leaves content at its null initializer, which default Gson serialization omits.
     */
    public CreateVideoCommentBody(String videoID, int watchDuration){
        this.videoID = videoID;
        this.watchDuration = watchDuration;
    }

    public CreateVideoCommentBody(String videoID, int watchDuration,String content){
        this.videoID = videoID;
        this.watchDuration = watchDuration;
        this.content = content;
    }
}
