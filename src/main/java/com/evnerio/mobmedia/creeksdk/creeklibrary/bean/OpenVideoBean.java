/*
 * Bundles what is needed to open a video: a wrapped video list, the item to play, a source label
 * and a live flag. Fields are only stored and returned.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;

public class OpenVideoBean {

    private BaseModel<VideoListBean> value;
    private VideoListBean.VideoBean playItem;
    private String fromSource;
    private boolean isLiveOn;

    /**
     * Leaves every reference null and isLiveOn false until the setters are called.
     */
    public  OpenVideoBean(){

    }



    public OpenVideoBean(BaseModel<VideoListBean> value, VideoListBean.VideoBean playItem, String fromSource, boolean isLiveOn) {
        this.value = value;
        this.playItem = playItem;
        this.fromSource = fromSource;
        this.isLiveOn = isLiveOn;
    }

    public BaseModel<VideoListBean> getValue() {
        return value;
    }

    public void setValue(BaseModel<VideoListBean> value) {
        this.value = value;
    }

    public VideoListBean.VideoBean getPlayItem() {
        return playItem;
    }

    public void setPlayItem(VideoListBean.VideoBean playItem) {
        this.playItem = playItem;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }


    public boolean isLiveOn() {
        return isLiveOn;
    }

    public void setLiveOn(boolean liveOn) {
        isLiveOn = liveOn;
    }
}
