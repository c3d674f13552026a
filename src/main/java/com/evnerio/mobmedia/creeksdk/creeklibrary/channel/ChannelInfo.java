/*
 * Holds one live channel's state as a mutable bean: display details, owner, view text, stream URL
 * and the agora-prefixed join identifiers. The constructor gives all thirteen String fields an
 * empty string and the channel ID zero, so getters return non-null values until a setter is passed
 * null. getStreamStatus derives a boolean from the raw stream state text, and setCommentTips
 * ignores empty input so the last non-empty tip is kept.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.channel;

import android.text.TextUtils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.constant.Constants;

public class ChannelInfo {
    private boolean isLive;
    private int streamerCameraUid;
    /**
     * Raw state text that getStreamStatus compares against Constants.STREAM_STATE_ON; the match is
     * exact, so "on" or " ON" count as not live.
     */
    private String streamState;
    private String regionName;
    /**
     * Boxed Long, so setChannelID(null) is accepted and getChannelID then returns null despite the
     * 0L default.
     */
    private Long channelID;
    private String channelName;
    /**
     * Read and written only through getStreamID and setStreamID, so the owner ID and the stream ID
     * are one and the same value.
     */
    private String ownerID;
    private String ownerName;
    private String ownerAvatar;
    private String view;
    private String liveUrl;
    private String agoraUid;
    private String agoraChannelName;
    private String agoraToken;
    private String agoraStreamerID;
    private boolean subscribed;
    private boolean isWorldChannel;
    private String commentTips;

    /**
     * Empty-string defaults let a freshly built instance be shown or compared without null checks;
     * the booleans start false and streamerCameraUid starts at 0.
     */
    public ChannelInfo(){
        commentTips = "";
        streamState = "";
        regionName = "";
        channelName = "";
        ownerID = "";
        ownerName = "";
        ownerAvatar = "";
        view = "";
        liveUrl = "";
        agoraUid = "";
        agoraChannelName = "";
        agoraToken = "";
        agoraStreamerID = "";
        channelID = 0L;
    }

    public int getStreamerCameraUid() {
        return streamerCameraUid;
    }

    public void setStreamerCameraUid(int streamerCameraUid) {
        this.streamerCameraUid = streamerCameraUid;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getStreamState() {
        return streamState;
    }

    /**
     * True only when streamState is exactly "ON"; "OFF", "", null or any other text gives false.
     * It is independent of isLive, which is set separately.
     */
    public boolean getStreamStatus(){
        return TextUtils.equals(streamState, Constants.STREAM_STATE_ON);
    }

    public void setStreamState(String streamState) {
        this.streamState = streamState;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public Long getChannelID() {
        return channelID;
    }

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Returns ownerID, so this value and the channel owner's ID cannot differ.
     */
    public String getStreamID(){
        return ownerID;
    }

    public void setStreamID(String streamID){
        ownerID = streamID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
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
        // Null or empty tips are dropped rather than stored, so this setter cannot clear the tips;
        // the previous value, initially "", stays in place.
        if (TextUtils.isEmpty(commentTips)) return;

        this.commentTips = commentTips;
    }


    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isWorldChannel() {
        return isWorldChannel;
    }

    public void setWorldChannel(boolean worldChannel) {
        isWorldChannel = worldChannel;
    }

}
