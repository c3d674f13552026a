/*
 * Pairs one comment with a String-keyed users map, reusing the comment and user types nested in
 * VideoCommentEntity so that both JSON shapes parse through the same classes.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class VideoCommentCreateEntity {

    @SerializedName("users")
    public HashMap<String, VideoCommentEntity.VideoCommentUserBean> users;
    @SerializedName("comment")
    public VideoCommentEntity.VideoCommentBean comment;
}
