/*
 * Runs one ExoMediaPlayer for the BasePlayerManager engine. Requests arrive as Message objects
 * that carry a PlayerModel or a Surface. initVideoPlayer creates or reuses the player and sets its
 * source, showDisplay attaches or detaches the output surface, and the control and query methods
 * forward to the player, returning 0 or false when there is none. release frees and nulls the
 * player, and isReleased reports exactly that. preLoad separately fetches the start of an HLS
 * stream on a worker thread into the shared CacheUtil cache, tracked by URL so that stopPreLoad
 * can cancel it.
 */
package com.evnerio.mobmedia.creeksdk.viedeolibrary.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.PlayerModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.manager.BasePlayerManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.player.IMediaPlayer;
import com.evnerio.mobmedia.creeksdk.viedeolibrary.ThreadPoolUtils;

import java.util.Collections;

/**
 * 视频管理类
 */
public class ExoPlayerManager extends BasePlayerManager {

    private Context context;
    private Surface surface;
    private ExoMediaPlayer mediaPlayer;
    /**
     * Set by release() and cleared by initVideoPlayer; guards the surface and mute calls against a
     * freed player.
     */
    private boolean release;
    private ThreadPoolUtils threadPoolUtils;
    /**
     * Records this manager's last start, stop or pause call, not the player's real state;
     * showDisplay relies on it.
     */
    private boolean isPlaying = false;
    /**
     * Previous sample for getNetSpeed; this field and lastSpeedTime both start at 0.
     */
    private long lastRxBytes;
    private long lastSpeedTime;

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }


    @Override
    public void initVideoPlayer(Context context, Message msg) {
        // The application context is kept because it is not tied to a single screen's lifetime.
        this.context = context.getApplicationContext();
        // The player is created only on first use or after release has nulled it; otherwise the
        // existing one is reused.
        if (null == mediaPlayer) {
            mediaPlayer = new ExoMediaPlayer(this.context);
        }
        if (null == threadPoolUtils) {
            threadPoolUtils = new ThreadPoolUtils(1, 3);
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        release = false;
        // msg.obj must be a PlayerModel. The cast runs outside the try, so an object of the wrong
        // type throws to the caller.
        PlayerModel playerModel = (PlayerModel) msg.obj;
        try {
            // A bad URL or parse failure is logged and initSuccess is not reported.
            mediaPlayer.setDataSource(context, Uri.parse(playerModel.getUrl()), playerModel.getMapHeadData());
            mediaPlayer.setLooping(playerModel.isLooping());

        } catch (Exception e) {
            LogHelper.e("VideoManager", "ExoPlayerManager initVideoPlayer error " + e.getMessage());
            e.printStackTrace();
            return;
        }
        initSuccess(playerModel);
    }

    @Override
    public void showDisplay(Message msg) {
        // A null surface on a live player detaches the output from the current surface.
        if ((null == msg.obj) && null != mediaPlayer && !release) {
            mediaPlayer.setSurface(null);
            return;
        }
        if (null != msg.obj) {
            Surface sur = (Surface) msg.obj;
            this.surface = sur;
            // An invalid surface is still stored but not attached.
            if (null != mediaPlayer && surface.isValid() && !release) {
                mediaPlayer.setSurface(surface);
            }
            // Pauses again when start has not been called, so attaching a surface does not begin
            // playback by itself.
            if (!isPlaying) {
                pause();
            }
        }
    }

    @Override
    public void setNeedMute(boolean needMute) {
        try {
            if (null != mediaPlayer && !release) {
                if (needMute)
                    mediaPlayer.setVolume(0, 0);
                else
                    mediaPlayer.setVolume(1.0f, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float x, float y) {
        if(null != mediaPlayer){
            mediaPlayer.setVolume(x, y);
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
        // Only drops this reference; the player keeps whatever surface it last received.
        if (surface != null) {
            surface = null;
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // The flag is set before freeing so that the showDisplay and setNeedMute guards see
            // it.
            release = true;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getBufferedPercentage() {
        if (null == mediaPlayer) {
            return 0;
        }
        return (int) mediaPlayer.getBufferedPercentage();
    }

    @Override
    public long getNetSpeed() {
        if (null != mediaPlayer) {
            // Bytes per second the app received since the previous call.
            long rxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
            long now = SystemClock.elapsedRealtime();
            // For example, 600,000 new bytes over 2,000 ms gives 300,000 bytes/s. The comparison
            // avoids dividing by zero when two calls fall in the same millisecond. On the first
            // call both samples are 0, so the result is all bytes received divided by the time
            // since boot.
            long speed = now > lastSpeedTime ? (rxBytes - lastRxBytes) * 1000 / (now - lastSpeedTime) : 0;
            lastRxBytes = rxBytes;
            lastSpeedTime = now;
            return speed;
        }
        return 0;
    }

    @Override
    public void start() {
        if (null != mediaPlayer) {
            mediaPlayer.start();
            // The flag changes only when a player exists to receive the call.
            isPlaying = true;
        }
    }

    @Override
    public void stop() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            isPlaying = false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying = false;
        }
    }

    @Override
    public int getVideoWidth() {
        if (null != mediaPlayer) {
            return mediaPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (null != mediaPlayer) {
            return mediaPlayer.getVideoHeight();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void seekTo(long l) {
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(l);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (null != mediaPlayer) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void preLoad(Context context, String url) {
        // The factories and the cache are built on the calling thread; only the download runs on
        // the pool.
        String userAgent = Util.getUserAgent(context, "ExoMediaPlayer");
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(context, new DefaultHttpDataSourceFactory(userAgent));
        // This is the same cache the player reads through, so preloaded segments serve later
        // playback of the URL.
        Cache cache = CacheUtil.getSimpleCacheInstance(context);
        if (null == threadPoolUtils) {
            threadPoolUtils = new ThreadPoolUtils(1, 3);
        }
        threadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                doCache(url, cache, upstreamFactory);
            }
        });

    }

    @Override
    public void stopPreLoad(String url) {
        HlsDownloader hlsDownloader = CacheUtil.getHlsDownloader(url);
        if (hlsDownloader != null) {
            hlsDownloader.cancel();
            CacheUtil.removeHlsDownloader(url);
        }
    }

    @Override
    public boolean isReleased() {
        // True before the first initVideoPlayer as well as after release.
        return null == mediaPlayer;
    }

    //region private method

    private void doCache(String url, Cache cache, DefaultDataSourceFactory upstreamFactory) {
        // Reuses a downloader already registered for this URL. Otherwise it creates one and
        // registers it so that stopPreLoad can find and cancel it.
        final HlsDownloader hlsDownloader = CacheUtil.getHlsDownloader(url);
        // StreamKey(0,0) limits the download to a single stream of the playlist, written through a
        // CacheDataSource into the shared cache.
        HlsDownloader finalDownloader = null == hlsDownloader ? new HlsDownloader(Uri.parse(url),
                Collections.singletonList(new StreamKey(0,0)),
                new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstreamFactory)) : hlsDownloader;
        if (null == hlsDownloader) {
            CacheUtil.addHlsDownloader(url, finalDownloader);
        }
        try {
            finalDownloader.download(new Downloader.ProgressListener() {
                @Override
                public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
                    // Cancels once 300 KiB (307,200 bytes) has arrived. The log prints KiB, so
                    // 310,000 bytes logs 302.
                    if (bytesDownloaded >= 1024 * 300) {
                        LogHelper.e("videoManager", "preLoad finish " + bytesDownloaded / 1024);
                        finalDownloader.cancel();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions are printed and dropped, so preLoad gives its caller no sign of failure.
            // The map entry stays until stopPreLoad removes it.
            e.printStackTrace();
        }
    }

    //endregion
}
