/*
 * Backs IPlayerManager with android.media.MediaPlayer. initVideoPlayer builds a SystemMediaPlayer,
 * sets source, headers and looping from the PlayerModel in msg.obj, then reports the player
 * through initSuccess on the calling thread; VideoPlayManager then wires listeners and calls
 * prepareAsync. The nested SystemMediaPlayer turns MediaPlayer callbacks into AbstractMediaPlayer
 * notifications and keeps the latest buffer percent. Speed changes, preloading and net speed are
 * not supported here and do nothing or return 0.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.PlayerModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.player.AbstractMediaPlayer;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.player.IMediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * 系统播放器: android.media.MediaPlayer behind the engine (the default of PlayerFactory).
 */
public class SystemPlayerManager extends BasePlayerManager {
    /**
     * Null before initVideoPlayer and again after release; the methods that use it check for null,
     * so on a released manager they do nothing or return 0 or false.
     */
    private SystemMediaPlayer mediaPlayer;

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void initVideoPlayer(Context context, Message msg) {
        // A new player per call; any earlier player held in the field is not released here.
        mediaPlayer = new SystemMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // msg.obj has to be a PlayerModel, or this cast throws ClassCastException.
        PlayerModel model = (PlayerModel) msg.obj;
        try {
            mediaPlayer.setDataSource(context, Uri.parse(model.getUrl()), model.getMapHeadData());
            mediaPlayer.setLooping(model.isLooping());
        } catch (Exception e) {
            LogHelper.e("VideoManager", "SystemPlayerManager initVideoPlayer error " + e.getMessage());
        }
        // Runs synchronously, so the init listener gets the player before this method returns.
        initSuccess(model);
    }

    @Override
    public void showDisplay(Message msg) {
        if (mediaPlayer != null) {
            // A null msg.obj detaches the display.
            mediaPlayer.setSurface((Surface) msg.obj);
        }
    }

    @Override
    public void setNeedMute(boolean needMute) {
        // true gives setVolume(0, 0) and false gives setVolume(1, 1), which is full volume rather
        // than any earlier level.
        setVolume(needMute ? 0 : 1f, needMute ? 0 : 1f);
    }

    @Override
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void setSpeed(float speed, boolean soundTouch) {
    }

    @Override
    public void setSpeedPlaying(float speed, boolean soundTouch) {
    }

    @Override
    public void releaseSurface() {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // The field is cleared right after, which makes isReleased true and turns later calls
            // into no-ops.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getBufferedPercentage() {
        // The percent last sent by MediaPlayer's buffering callback, narrowed from long; 0 before
        // any update.
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getBufferedPercentage();
    }

    @Override
    public long getNetSpeed() {
        // No network speed is measured for this player.
        return 0;
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public void preLoad(Context context, String url) {
    }

    @Override
    public void stopPreLoad(String url) {
    }

    @Override
    public boolean isReleased() {
        // Also true before initVideoPlayer has ever run.
        return mediaPlayer == null;
    }

    /**
     * android.media.MediaPlayer as an IMediaPlayer.
     */
    static class SystemMediaPlayer extends AbstractMediaPlayer {
        /**
         * Created with the wrapper; the constructor registers its native callbacks at once, before
         * any IMediaPlayer listener is set.
         */
        private final MediaPlayer player = new MediaPlayer();
        /**
         * Last URI or path given; the FileDescriptor overload leaves it unchanged.
         */
        private String dataSource;
        /**
         * Written by MediaPlayer's buffering callback and read by getBufferedPercentage; 0 until
         * the first update.
         */
        private int bufferedPercent;

        SystemMediaPlayer() {
            player.setOnPreparedListener(mp -> notifyOnPrepared());
            player.setOnCompletionListener(mp -> notifyOnCompletion());
            // MediaPlayer gives no sample aspect ratio, so 1 and 1 are passed for sarNum and
            // sarDen.
            player.setOnVideoSizeChangedListener((mp, w, h) -> notifyOnVideoSizeChanged(w, h, 1, 1));
            // extra is turned into text for the String parameter. The boolean from notifyOnError
            // goes back to MediaPlayer, where false lets it go on to call its completion listener.
            player.setOnErrorListener((mp, what, extra) -> notifyOnError(what, String.valueOf(extra)));
            player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        }

        @Override
        public void setDisplay(SurfaceHolder sh) {
            player.setDisplay(sh);
        }

        @Override
        public void setAudioStreamType(int streamType) {
            player.setAudioStreamType(streamType);
        }

        @Override
        public void setScreenOnWhilePlaying(boolean screenOn) {
            player.setScreenOnWhilePlaying(screenOn);
        }

        @Override
        public void setDataSource(Context context, Uri uri) throws IOException {
            dataSource = uri.toString();
            player.setDataSource(context, uri);
        }

        @Override
        public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            dataSource = uri.toString();
            player.setDataSource(context, uri, headers);
        }

        @Override
        public void setDataSource(String path) throws IOException {
            dataSource = path;
            player.setDataSource(path);
        }

        @Override
        public void setDataSource(FileDescriptor fd) throws IOException {
            // A path is not known for a descriptor, so getDataSource keeps its previous value.
            player.setDataSource(fd);
        }

        @Override
        public String getDataSource() {
            return dataSource;
        }

        @Override
        public void prepareAsync() {
            player.prepareAsync();
        }

        @Override
        public void start() {
            player.start();
        }

        @Override
        public void stop() {
            player.stop();
        }

        @Override
        public void pause() {
            player.pause();
        }

        @Override
        public int getVideoWidth() {
            return player.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return player.getVideoHeight();
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public void seekTo(long msec) {
            // MediaPlayer.seekTo takes an int, so the millisecond value is narrowed here.
            player.seekTo((int) msec);
        }

        @Override
        public long getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public long getBufferedPercentage() {
            return bufferedPercent;
        }

        @Override
        public long getDuration() {
            return player.getDuration();
        }

        @Override
        public void release() {
            // The wrapped MediaPlayer cannot be used after this; SystemPlayerManager drops its
            // reference right after the call.
            player.release();
        }

        @Override
        public void reset() {
            player.reset();
        }

        @Override
        public void setLooping(boolean looping) {
            player.setLooping(looping);
        }

        @Override
        public boolean isLooping() {
            return player.isLooping();
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            player.setVolume(leftVolume, rightVolume);
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }

        @Override
        public void setSurface(Surface surface) {
            player.setSurface(surface);
        }
    }
}
