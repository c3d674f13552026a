package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener;

/**
 * Tells the page around a video view how the view's controls change (visibility values are View.VISIBLE/GONE).
 */
public interface ControlUIChangeListener {
    void onDoubleTap();

    void onTopUIChange(int visibility);

    void onBottomUIChange(int visibility);

    /**
     * playing chooses between the start and pause images.
     */
    void updateStartImage(boolean playing);

    /**
     * visibility shows or hides the error controls.
     */
    void onVideoError(int visibility);

    void onComplete();
}
