/*
 * Callbacks a bottom video control bar raises for play, previous, next, like, comment, seek target
 * and seek-drag start or end.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager;

public interface VideoBottomActionListener {
    public void clickStart();
    public void last();
    public void next();
    public void clickLike();
    public void clickComment();
    public void seekToProgress(long progress);
    public void onProgressTrackingTouch(boolean isStart);
}
