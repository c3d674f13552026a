/*
 * Pairs a comment with its author's user bean for the comment list, plus a flag asking the adapter
 * to highlight the row. The Gson names map both beans to the JSON keys "commentBean" and
 * "userBean".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.comment;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentEntity;

public class VideoCommentModel {

    @SerializedName("commentBean")
    private VideoCommentEntity.VideoCommentBean commentBean;

    @SerializedName("userBean")
    private VideoCommentEntity.VideoCommentUserBean userBean;

    /**
     * Not annotated for Gson. It stays false unless the three-argument constructor or setHighLight
     * sets it, and the adapter resets it to false after showing the highlight once.
     */
    private boolean highLight = false;

    public VideoCommentModel(VideoCommentEntity.VideoCommentBean bean, VideoCommentEntity.VideoCommentUserBean userBean) {
        this.commentBean = bean;
        this.userBean = userBean;
    }

    public VideoCommentModel(VideoCommentEntity.VideoCommentBean bean, VideoCommentEntity.VideoCommentUserBean userBean, boolean highLight) {
        this.commentBean = bean;
        this.userBean = userBean;
        this.highLight = highLight;
    }

    public VideoCommentEntity.VideoCommentBean getCommentBean() {
        return commentBean;
    }

    public VideoCommentEntity.VideoCommentUserBean getUserBean() {
        return userBean;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }
}
