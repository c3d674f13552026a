/*
 * Immutable bundle of what one playback needs. VideoPlayManager.prepare builds it into
 * Message.obj, and the player manager reads it back in initVideoPlayer.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine;

import java.util.Map;

/**
 * What to play: the URL, the request headers and whether to loop.
 */
public class PlayerModel {
    private final String url;
    /**
     * May be null, since IGSBaseVideoView.prepareVideo passes null headers; SystemPlayerManager
     * hands the value straight to setDataSource.
     */
    private final Map<String, String> mapHeadData;
    private final boolean looping;

    public PlayerModel(String url, Map<String, String> mapHeadData, boolean looping) {
        this.url = url;
        this.mapHeadData = mapHeadData;
        this.looping = looping;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getMapHeadData() {
        return mapHeadData;
    }

    public boolean isLooping() {
        return looping;
    }
}
