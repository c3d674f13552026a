/*
 * Holds a list of videos and a String-keyed map of streamers, filled by Gson from keys that match
 * the field names, since no field is annotated. Both collections start empty, so an instance built
 * through the no-argument constructor keeps an empty collection rather than null when its key is
 * missing. Videos hold only a numeric streamerID, and streamer names and avatars sit in the
 * separate streamers map.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoListBean {

    /**
     * Renaming any field here or in the nested classes changes the JSON key it reads, because Gson
     * takes keys from field names.
     */
    public List<VideoBean> videos = new ArrayList<>();
    public HashMap<String, StreamerBean> streamers = new HashMap<>();

    public static class VideoBean {

        /**
         * Sizes, duration, hot and length are kept as text, so numeric use needs parsing; a
         * missing key leaves null.
         */
        private String cover;
        private String createdAt;
        private String duration;
        private String editor;
        private String height;
        private String hot;
        /**
         * An int here while StreamerBean.streamerID is a String, so comparing the two needs a
         * conversion, for example 12 to "12"; a missing key leaves 0.
         */
        private int streamerID;
        private String title;
        private String url;
        private String videoID;
        private String width;
        private String length;

        public String getCover() {
            return cover;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getDuration() {
            return duration;
        }

        public String getEditor() {
            return editor;
        }

        public String getHeight() {
            return height;
        }

        public String getHot() {
            return hot;
        }

        public int getStreamerID() {
            return streamerID;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getVideoID() {
            return videoID;
        }

        public String getWidth() {
            return width;
        }

        public String getLength() {
            return length;
        }

        /**
         * Each value is wrapped in quotes except streamerID; null fields print as null.
         */
        @Override
        public String toString() {
            return "{" +
                    "cover='" + cover + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", duration='" + duration + '\'' +
                    ", editor='" + editor + '\'' +
                    ", height='" + height + '\'' +
                    ", hot='" + hot + '\'' +
                    ", streamerID=" + streamerID +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    ", videoID='" + videoID + '\'' +
                    ", width='" + width + '\'' +
                    ", length='" + length + '\'' +
                    '}';
        }
    }

    public static class StreamerBean {

        private String nickname;

        private String streamerID;

        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public String getStreamerID() {
            return streamerID;
        }

        public String getAvatar() {
            return avatar;
        }

        @Override
        public String toString() {
            return "StreamerBean{" +
                    "nickname='" + nickname + '\'' +
                    ", streamerID='" + streamerID + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }
    }
}
