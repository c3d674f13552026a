package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.manager;

import android.content.Context;
import android.os.Message;

import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.PlayerModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.player.IMediaPlayer;

/**
 * One kind of player behind VideoPlayManager (PlayerFactory picks which).
 */
public interface IPlayerManager {

    /** Told when initVideoPlayer has set the player up. */
    interface PlayerInitSuccessListener {
        /**
         * player may be null, in which case VideoPlayManager does nothing.
         */
        void onPlayerInitSuccess(IMediaPlayer player, PlayerModel model);
    }

    /**
     * Must be set before initVideoPlayer, since an implementation may report success from within
     * that call.
     */
    void setPlayerInitSuccessListener(PlayerInitSuccessListener listener);

    IMediaPlayer getMediaPlayer();

    /** msg.obj is the PlayerModel to play. */
    void initVideoPlayer(Context context, Message msg);

    /** msg.obj is the Surface to show on, or null to detach. */
    void showDisplay(Message msg);

    void setNeedMute(boolean needMute);

    void setVolume(float left, float right);

    void setSpeed(float speed, boolean soundTouch);

    void setSpeedPlaying(float speed, boolean soundTouch);

    void releaseSurface();

    void release();

    /**
     * Percent 0..100.
     */
    int getBufferedPercentage();

    long getNetSpeed();

    void start();

    void stop();

    void pause();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    /**
     * time in ms.
     */
    void seekTo(long time);

    long getCurrentPosition();

    /**
     * In ms; 0 while no player is held.
     */
    long getDuration();

    void preLoad(Context context, String url);

    void stopPreLoad(String url);

    /**
     * True before initVideoPlayer and after release.
     */
    boolean isReleased();
}
