/*
 * Holds one video together with its streamer, as built by VideoFeedViewModel; the streamer is null
 * when the response's streamer map has no entry for the video's streamer ID.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;

import java.io.Serializable;

public class VideoItemModel implements Serializable {

    private VideoListBean.StreamerBean streamerBean;
    private VideoListBean.VideoBean videoBean;

    public VideoItemModel(VideoListBean.StreamerBean streamerBean, VideoListBean.VideoBean videoBean) {
        this.streamerBean = streamerBean;
        this.videoBean = videoBean;
    }

    public VideoListBean.StreamerBean getStreamerBean() {
        return streamerBean;
    }

    public VideoListBean.VideoBean getVideoBean() {
        return videoBean;
    }

}
