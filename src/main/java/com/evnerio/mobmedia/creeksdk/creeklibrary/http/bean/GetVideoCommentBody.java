/*
 * Paging request for a video's comments: each call sends the video id, a page size and a cursor
 * made of offsetID plus a signed addOffset that sets the direction.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class GetVideoCommentBody {
    @SerializedName("videoID")
    public String videoID;
    @SerializedName("limit")
    public int limit;
    @SerializedName("offsetID")
    public String offsetID;// 上次拉取的最后一条评论的id 第一次拉取传0
    @SerializedName("addOffset")
    public int addOffset; // 正数向下（表示要获取比offsetId新的数据），负数向上（表示获取比offsetId旧的数据）

    /**
     * Sets all four fields. offsetID is a String, so the first page passes "0" as text.
     */
    public GetVideoCommentBody(String videoID, int limit, String offsetID,  int addOffset){
        this.videoID = videoID;
        this.limit = limit;
        this.offsetID = offsetID;
        this.addOffset = addOffset ;
    }
}
