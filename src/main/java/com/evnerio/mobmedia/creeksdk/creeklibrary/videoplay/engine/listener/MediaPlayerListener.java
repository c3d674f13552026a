package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener;

/**
 * What VideoPlayManager tells the one video view that now owns the player.
 */
public interface MediaPlayerListener {
    void onPrepared();

    /**
     * The video reached its end, unlike onCompletion.
     */
    void onAutoCompletion();

    /** Another view took the player, or it was released. */
    void onCompletion();

    /**
     * percent is 0..100, polled about once a second.
     */
    void onBufferingUpdate(int percent);

    void onError(int what, String extra);

    void onVideoSizeChanged();
}
