package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Answer of a treasure-box grab.
 */
public class GrabBean {
}
