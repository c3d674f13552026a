package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Answer of a rank list.
 */
public class RankBean {
}
