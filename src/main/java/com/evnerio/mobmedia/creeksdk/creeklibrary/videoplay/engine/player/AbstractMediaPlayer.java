/*
 * Stores one listener per event kind and gives implementations final notify methods that call it,
 * so a concrete player only forwards its native callbacks. Setting a listener replaces any earlier
 * one.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.player;

/**
 * Keeps the listeners and tells them; players call the notify methods.
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;

    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Each notify passes this wrapper rather than the native player, and does nothing when no
     * listener is set.
     */
    protected final void notifyOnPrepared() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    protected final void notifyOnCompletion() {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    /**
     * False when no error listener is set, so the error counts as unhandled; otherwise it returns
     * the listener's own answer.
     */
    protected final boolean notifyOnError(int what, String extra) {
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }
}
