/*
 * The playback calls a video view makes, implemented by VideoPlayManager on its one shared player;
 * positions and seek times are in milliseconds.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine;

import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.VideoProgressListener;

/**
 * What a video view asks of the shared player.
 */
public interface VideoViewBridge {
    int getBufferedPercentage();

    long getCurrentPosition();

    int getCurrentVideoWidth();

    int getCurrentVideoHeight();

    VideoProgressListener getVideoProgressListener();

    boolean isCacheFile();

    boolean isPlaying();

    void start();

    void pause();

    void seekTo(long time);

    /**
     * Releases the single shared player, whichever view makes the call.
     */
    void releaseMediaPlayer();
}
