/*
 * Gson fills a page of video comments: a count, a list of comment records and a String-keyed map
 * of user records. Comments carry only a userID, and nickname and avatar arrive in the separate
 * users map. The nested types expose getters only, so their values come from parsing rather than
 * from code.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class VideoCommentEntity {

    /**
     * Read as sent and not derived from comments.size(); a missing key leaves 0.
     */
    @SerializedName("count")
    public int count;
    @SerializedName("comments")
    public List<VideoCommentBean> comments;
    @SerializedName("users")
    public HashMap<String, VideoCommentUserBean> users;

    public static class VideoCommentBean {

        @SerializedName("content")
        private String content;
        @SerializedName("commentID")
        private String commentID;
        @SerializedName("createdAt")
        private String createdAt;
        @SerializedName("userID")
        private String userID;

        public String getCommentID() {
            return commentID;
        }

        public String getContent() {
            return content;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUserID() {
            return userID;
        }
    }

    /**
     * VideoCommentCreateEntity's users map uses this same type, so a change here affects both
     * shapes.
     */
    public static class VideoCommentUserBean {

        @SerializedName("avatar")
        private String avatar;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("userID")
        private String userID;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserID() {
            return userID;
        }
    }
}
