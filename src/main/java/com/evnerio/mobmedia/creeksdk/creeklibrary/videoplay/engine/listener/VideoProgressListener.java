package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener;

/**
 * 播放进度回调: progress and buffer in percent, position and duration in ms.
 */
public interface VideoProgressListener {
    /**
     * ints hold ms up to Integer.MAX_VALUE, about 24.8 days.
     */
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
