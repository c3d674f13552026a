/*
 * Pairs a nullable Long streamerID with an int src. Neither is annotated, so JSON keys follow the
 * field names, and src defaults to 0.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

public class SubscribeBean {

    private Long streamerID;

    private int src;

    public Long getStreamerID() {
        return streamerID;
    }

    public void setStreamerID(Long streamerID) {
        this.streamerID = streamerID;
    }

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }
}
