/*
 * Models a channel response that Gson fills: a top-level numeric code, a message and a nested data
 * object holding the viewer, streamer, stream, lottery and connection fields of one channel. Gson
 * sets the fields directly through their @SerializedName keys, so the getters and setters matter
 * only to Java callers. Callers check getCode(), which never returns null, and then read details
 * through getData(), which returns null when the JSON has no "data" object.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;

import java.util.List;

public class ChannelBean {

    /**
     * Boxed, so a body without "code" leaves it null until getCode() runs; setCode(null) makes it
     * null again.
     */
    @SerializedName("code")
    private Integer code;
    @SerializedName("data")
    private DataBean data;
    @SerializedName("message")
    private String message;

    /**
     * Replaces a null code with 0 and stores it, so the first call changes the object and later
     * reads of this instance see 0. For example, a response {"message":"x"} gives getCode() == 0,
     * and unboxing the result to an int does not throw.
     */
    public Integer getCode() {
        if (code ==null){
            code = 0;
        }
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * Null when the response had no "data" object, so check it before reading any channel detail.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static, so Gson creates it on its own while parsing "data", with no enclosing ChannelBean
     * instance.
     */
    public static class DataBean {
        /**
         * The JSON key "viewers" fills a String field named view, read through getView(). The
         * annotation alone decides the key, so changing it breaks the mapping.
         */
        @SerializedName("viewers")
        private String view;
        @SerializedName("streamerCameraUid")
        private int streamerCameraUid;
        @SerializedName("gameBoxConfig")
        private List<GameBoxConfig> gameBoxConfig;
        @SerializedName("streamerAvatar")
        private String streamerAvatar;
        @SerializedName("streamerName")
        private String streamerName;
        /**
         * Primitive, like isLive and subscribed, so it reads false when its key is missing from
         * the JSON.
         */
        @SerializedName("isWorldChannel")
        private boolean isWorldChannel;
        /**
         * Public, unlike its siblings, so code can read or write it without the accessors. It is a
         * boxed Long and stays null when the key is absent.
         */
        @SerializedName("channelID")
        public Long channelID;
        @SerializedName("isLive")
        private boolean isLive;
        @SerializedName("streamUrl")
        private String streamUrl;
        @SerializedName("streamState")
        private String streamState;
        @SerializedName("streamID")
        private String streamID;
        @SerializedName("lottery")
        private RTMLotteryBean lottery;
        /**
         * The agora-prefixed fields are all strings, agoraUid included, while streamerCameraUid
         * above is an int.
         */
        @SerializedName("agoraUid")
        private String agoraUid;
        @SerializedName("agoraChannelName")
        private String agoraChannelName;
        @SerializedName("agoraToken")
        private String agoraToken;
        @SerializedName("agoraAppID")
        private String agoraAppID;
        @SerializedName("agoraStreamerID")
        private String agoraStreamerID;
        @SerializedName("subscribed")
        private boolean subscribed;
        @SerializedName("commentTips")
        private String commentTips;

        public String getView() {
            return view;
        }

        public void setView(String view) {
            this.view = view;
        }

        public int getStreamerCameraUid() {
            return streamerCameraUid;
        }

        public void setStreamerCameraUid(int streamerCameraUid) {
            this.streamerCameraUid = streamerCameraUid;
        }

        public List<GameBoxConfig> getGameBoxConfig() {
            return gameBoxConfig;
        }

        public void setGameBoxConfig(List<GameBoxConfig> gameBoxConfig) {
            this.gameBoxConfig = gameBoxConfig;
        }

        public String getStreamerAvatar() {
            return streamerAvatar;
        }

        public void setStreamerAvatar(String streamerAvatar) {
            this.streamerAvatar = streamerAvatar;
        }

        public String getStreamerName() {
            return streamerName;
        }

        public void setStreamerName(String streamerName) {
            this.streamerName = streamerName;
        }

        /**
         * The boolean field isWorldChannel is read through isWorldChannel() and written through
         * setWorldChannel(). isLive() and setLive() below follow the same pattern.
         */
        public boolean isWorldChannel() {
            return isWorldChannel;
        }

        public void setWorldChannel(boolean worldChannel) {
            isWorldChannel = worldChannel;
        }

        public Long getChannelID() {
            return channelID;
        }

        public void setChannelID(Long channelID) {
            this.channelID = channelID;
        }

        public boolean isLive() {
            return isLive;
        }

        public void setLive(boolean live) {
            isLive = live;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public void setStreamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
        }

        public String getStreamState() {
            return streamState;
        }

        public void setStreamState(String streamState) {
            this.streamState = streamState;
        }

        public String getStreamID() {
            return streamID;
        }

        public void setStreamID(String streamID) {
            this.streamID = streamID;
        }

        public RTMLotteryBean getLottery() {
            return lottery;
        }

        public void setLottery(RTMLotteryBean lottery) {
            this.lottery = lottery;
        }

        public String getAgoraUid() {
            return agoraUid;
        }

        public void setAgoraUid(String agoraUid) {
            this.agoraUid = agoraUid;
        }

        public String getAgoraChannelName() {
            return agoraChannelName;
        }

        public void setAgoraChannelName(String agoraChannelName) {
            this.agoraChannelName = agoraChannelName;
        }

        public String getAgoraToken() {
            return agoraToken;
        }

        public void setAgoraToken(String agoraToken) {
            this.agoraToken = agoraToken;
        }

        public String getAgoraAppID() {
            return agoraAppID;
        }

        public void setAgoraAppID(String agoraAppID) {
            this.agoraAppID = agoraAppID;
        }

        public String getAgoraStreamerID() {
            return agoraStreamerID;
        }

        public void setAgoraStreamerID(String agoraStreamerID) {
            this.agoraStreamerID = agoraStreamerID;
        }

        public String getCommentTips() {
            return commentTips;
        }

        public void setCommentTips(String commentTips) {
            this.commentTips = commentTips;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public void setSubscribed(boolean subscribed) {
            this.subscribed = subscribed;
        }
    }

}
