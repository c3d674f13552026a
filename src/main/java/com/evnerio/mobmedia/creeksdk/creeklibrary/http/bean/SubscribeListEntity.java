/*
 * Holds a public streamers list of VideoListBean.StreamerBean items.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import java.util.List;

public class SubscribeListEntity {

    public List<VideoListBean.StreamerBean> streamers;
}
