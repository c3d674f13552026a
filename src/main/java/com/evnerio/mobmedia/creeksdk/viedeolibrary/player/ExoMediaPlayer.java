/*
 * Adapts a SimpleExoPlayer to the AbstractMediaPlayer interface so the engine can drive it like a
 * MediaPlayer. The constructor builds one player. setDataSource turns a URI into an HLS or
 * progressive MediaSource whose reads go through the shared CacheUtil cache, and prepareAsync
 * attaches the listeners and prepares that source. ExoPlayer callbacks become notifyOnPrepared,
 * notifyOnCompletion, notifyOnError and notifyOnVideoSizeChanged, and the video size is kept in
 * fields for the getters. release detaches the listeners and frees the player, and the library
 * does not allow a released player to be used again.
 */
package com.evnerio.mobmedia.creeksdk.viedeolibrary.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.player.AbstractMediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * exoplayer内核
 */
public class ExoMediaPlayer extends AbstractMediaPlayer {

    /**
     * Used to build the user agent and to reach the shared cache whenever a source is created.
     */
    private Context                             context;
    private SimpleExoPlayer                     exoPlayer;

    private MediaSource                         mediaSource;

    /**
     * Display width after applying the pixel aspect ratio. Both sizes stay 0 until the first size
     * callback and are reset to 0 on release.
     */
    private int                                 videoWidth;
    private int                                 videoHeight;
    private int                                 prepareState = 0;
    private PlayerEventListener                 eventListener;
    private VideoListener                       videoListener;
    /**
     * Set once initPlayerListener has created the listeners; later prepares re-attach the same
     * instances instead of creating new ones.
     */
    private boolean                             isInitPlayerListener = false;
    /**
     * Wall-clock time of the last prepareAsync, used only to log the time to the first frame.
     */
    private long                                prepareTime;

    public ExoMediaPlayer(Context context) {
        this.context = context;
        //1.创建MediaPlayer
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        // Caps selected video tracks at 1080 pixels wide and 1920 high, so larger renditions of an
        // adaptive stream are not chosen.
        DefaultTrackSelector.Parameters parameters =
                trackSelector
                        .getParameters()
                        .buildUpon()
                        .setMaxVideoSize(1080, 1920)
                        .build();
        trackSelector.setParameters(parameters);
        // Bandwidth estimation starts at 5,000,000 bit/s on Wi-Fi until real measurements replace
        // it. The buffer settings are in ms: keep at least 15 s and at most 50 s buffered, start
        // playback once 1 s is buffered, and resume after a rebuffer once 2.5 s is buffered.
        exoPlayer = new SimpleExoPlayer.Builder(
                context,
                new DefaultRenderersFactory(context))
                .setBandwidthMeter(
                        new DefaultBandwidthMeter.Builder(context).
                                setInitialBitrateEstimate(
                                        C.NETWORK_TYPE_WIFI,
                                        5 * 1000 * 1000)
                                .build())
                .setTrackSelector(trackSelector)
                .setLoadControl(
                        new DefaultLoadControl.Builder().setBufferDurationsMs(
                                15000,
                                50000,
                                1000,
                                2500
                        ).createDefaultLoadControl())
                .build();
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        //2.设置显示面板
        exoPlayer.setVideoSurface(surfaceHolder.getSurface());
    }

    @Override
    public void setAudioStreamType(int streamType) {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        //3.准备播放的源
        mediaSource = createMediaSource(uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaSource = createMediaSource(uri, null);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaSource = createMediaSource(Uri.parse(path), null);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {

    }

    @Override
    public String getDataSource() {
        return "";
    }

    /**
     * The first call creates and attaches the listeners. Later calls re-attach the same instances,
     * which release() had detached.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        //4.准备播放器
        if(!isInitPlayerListener){
            initPlayerListener();
        } else {
            exoPlayer.addListener(eventListener);
            exoPlayer.addVideoListener(videoListener);
        }
        // Prepares whatever mediaSource currently holds, so a setDataSource call must come first.
        exoPlayer.prepare(mediaSource);
        prepareTime = System.currentTimeMillis();
    }

    /**
     * Only sets playWhenReady, so calling it before preparation finishes is fine; playback begins
     * once the player reaches READY.
     */
    @Override
    public void start() throws IllegalStateException {
        //5.播放
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void stop() throws IllegalStateException {
        // Moves the player to IDLE. prepareAsync must run again before playback can resume.
        exoPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        //6.暂停
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public boolean isPlaying() {
        // ExoPlayer reports playing only while it is ready, playWhenReady is set and playback is
        // not suppressed, so this is false during buffering even after start().
        return exoPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) throws IllegalStateException {
        exoPlayer.seekTo(time);
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getBufferedPercentage() {
        // The library returns an estimate from 0 to 100 of the buffered position relative to the
        // duration.
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public long getDuration() {
        // Returns C.TIME_UNSET while the duration is still unknown, for example before
        // preparation.
        return exoPlayer.getDuration();
    }

    @Override
    public void release() {
        //7.释放
        exoPlayer.removeVideoListener(videoListener);
        exoPlayer.removeListener(eventListener);
        exoPlayer.release();
        // Cleared so the getters report 0 until a new size callback arrives.
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * stop(true) also resets the media source and position, so setDataSource and prepareAsync are
     * needed before playing again.
     */
    @Override
    public void reset() {
        //停止
        exoPlayer.stop(true);
    }

    @Override
    public void setLooping(boolean loop) {
        // REPEAT_MODE_ONE restarts the current item when it ends, so STATE_ENDED, and with it
        // notifyOnCompletion, is not reached while looping.
        exoPlayer.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }


    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
        exoPlayer.setVideoSurface(surface);
    }

    //region private method

    private void initPlayerListener(){
        eventListener = new PlayerEventListener();
        videoListener = new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Scales the width by the pixel aspect ratio and leaves the height as it is. For
                // example, a width of 960 with a ratio of 2.0 gives 1920, so the stored size
                // matches the display shape.
                videoWidth = (int) (width * pixelWidthHeightRatio);
                videoHeight = height;
                notifyOnVideoSizeChanged(videoWidth, videoHeight, 1, 1);
            }

            @Override
            public void onRenderedFirstFrame() {
                // The first rendered frame also reports prepared, in addition to each STATE_READY
                // transition, so listeners can receive notifyOnPrepared more than once per
                // prepare.
                notifyOnPrepared();
                // Logs the time since prepareAsync in seconds; for example, 1500 ms logs 1.5 s.
                LogHelper.e("player", "exoplayer onRenderedFirstFrame time is "+(System.currentTimeMillis()-prepareTime)/1000f+" s");
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }
        };
        exoPlayer.addListener(eventListener);
        exoPlayer.addVideoListener(videoListener);
        isInitPlayerListener = true;
    }

    private MediaSource createMediaSource(Uri uri, @Nullable String overrideExtension) {
        // The type is inferred from the URI's extension, because overrideExtension is passed as
        // null by every caller here. .m3u8 gives HLS and unknown extensions give TYPE_OTHER; DASH
        // and SmoothStreaming URIs reach the default branch and throw.
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        // The cache is always requested here, so both HLS and progressive sources read through the
        // shared SimpleCache.
        DataSource.Factory dataSourceFactory = buildDataSourceFactory(true, uri.toString());
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DataSource.Factory buildDataSourceFactory(boolean useCache, String url) {
        String userAgent = Util.getUserAgent(context, "ExoMediaPlayer");
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(context, new DefaultHttpDataSourceFactory(userAgent));
        if (useCache) {
            Cache cache = CacheUtil.getSimpleCacheInstance(context);
            // Each createDataSource call builds a fresh CacheDataSourceFactory over the shared
            // cache. FLAG_IGNORE_CACHE_ON_ERROR makes reads fall back to the network when the
            // cache fails.
            return () -> new CacheDataSourceFactory(cache, upstreamFactory, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR).createDataSource();
        }
        return upstreamFactory;
    }

    //endregion

    //region PlayerEventListener

    private class PlayerEventListener implements Player.EventListener{

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    trackGroup.getFormat(j);
                }
            }
        }

        @Override
        public void onIsPlayingChanged(boolean playing) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only ENDED and READY are passed to the base class; buffering and idle are ignored.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_ENDED:
                    notifyOnCompletion();
                    break;
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_READY:
                    // READY also follows every rebuffer and seek, so this can fire several times
                    // for one prepare.
                    notifyOnPrepared();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Passes on the library's error type constant together with its message.
            notifyOnError(error.type, error.getMessage());
        }

    }

    //endregion
}
