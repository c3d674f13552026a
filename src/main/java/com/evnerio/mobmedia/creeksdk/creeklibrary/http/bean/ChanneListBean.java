package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Answer of the channel list.
 */
public class ChanneListBean {
}
