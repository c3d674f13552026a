/*
 * Holds a game tip's HTML URL together with its position and size objects, and prints all three
 * through toString.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

public class GameTipBean {
    private String htmlUrl;
    private GamePositionBean position;
    private GameSizeBean size;

    /**
     * Builds text such as GameTipBean{htmlUrl='x', position=..., size=...}; position and size
     * print through their own toString, or as "null".
     */
    @Override
    public String toString() {
        return "GameTipBean{" +
                "htmlUrl='" + htmlUrl + '\'' +
                ", position=" + position +
                ", size=" + size +
                '}';
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public GamePositionBean getPosition() {
        return position;
    }

    public void setPosition(GamePositionBean position) {
        this.position = position;
    }

    public GameSizeBean getSize() {
        return size;
    }

    public void setSize(GameSizeBean size) {
        this.size = size;
    }
}
