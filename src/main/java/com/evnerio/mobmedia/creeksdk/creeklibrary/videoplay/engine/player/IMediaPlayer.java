/*
 * Player-neutral contract the video engine drives: listener setters for prepared, completion, size
 * change and error, plus data source, transport, volume and surface calls modelled on
 * android.media.MediaPlayer. SystemPlayerManager.SystemMediaPlayer implements it over MediaPlayer
 * through AbstractMediaPlayer.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * A media player as the video engine drives it.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        /**
         * sarNum and sarDen give the sample aspect ratio; the system player always reports 1 and
         * 1.
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        /**
         * Return true when the error is handled. VideoPlayManager always returns true, and the
         * system player passes the value back to MediaPlayer.
         */
        boolean onError(IMediaPlayer mp, int what, String extra);
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setDisplay(SurfaceHolder sh);

    void setAudioStreamType(int streamType);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException;

    String getDataSource();

    /**
     * Starts preparation without blocking; readiness arrives through OnPreparedListener.
     */
    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    /**
     * Milliseconds, like getCurrentPosition and getDuration.
     */
    void seekTo(long msec) throws IllegalStateException;

    long getCurrentPosition();

    /**
     * A percent from 0 to 100, despite the long type.
     */
    long getBufferedPercentage();

    long getDuration();

    void release();

    void reset();

    void setLooping(boolean looping);

    boolean isLooping();

    void setVolume(float leftVolume, float rightVolume);

    int getAudioSessionId();

    /**
     * null detaches the current output, as SystemPlayerManager does for releaseSurface and for
     * showDisplay with a null message object.
     */
    void setSurface(Surface surface);
}
