/*
 * Keeps one process-wide player and routes everything between it and the video view registered as
 * listener. prepare releases any earlier player, gets an IPlayerManager from PlayerFactory and
 * hands it a PlayerModel. When the manager reports its IMediaPlayer through onPlayerInitSuccess,
 * the player's callbacks are re-posted to the main looper and passed to whichever listener is
 * current when they run. Once prepared, a repeating task reports the buffer percentage every
 * second until the player is released. Surface and listener live in the singleton between players,
 * so a surface set earlier is applied to each new player.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.MediaPlayerListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.VideoProgressListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.manager.IPlayerManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.player.IMediaPlayer;

import java.util.Map;

/**
 * 全局播放管理: the one player shared by all video views. The view that last called prepare owns it and hears its
 * events; all calls run on the main thread.
 */
public class VideoPlayManager implements VideoViewBridge, IPlayerManager.PlayerInitSuccessListener {
    private static final String TAG = "VideoPlayManager";
    /**
     * Milliseconds between buffer reports, and also the delay before the first report after
     * onPrepared.
     */
    private static final int BUFFER_UPDATE_INTERVAL = 1000;
    /**
     * Created lazily under the class lock in instance() and never reassigned, so one manager lives
     * for the whole process.
     */
    private static VideoPlayManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context from initContext, passed to the player manager by prepare, so
     * initContext has to run before prepare; prepareVideo calls it first.
     */
    private Context mContext;
    private IPlayerManager mPlayerManager;
    /**
     * The single view that hears player events; a view that loses the player learns it through
     * onCompletion.
     */
    private MediaPlayerListener mListener;
    private VideoProgressListener mVideoProgressListener;
    /**
     * Kept across players: prepare re-applies it to each new player, and setDisplay(null) clears
     * it.
     */
    private Surface mSurface;
    private boolean mCacheFile;
    /**
     * Set when playback ends on its own, cleared by each prepare.
     */
    private boolean mComplete;
    /**
     * Size from the latest size-changed event; 0 from each prepare until one arrives.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public static synchronized VideoPlayManager instance() {
        if (sInstance == null) {
            sInstance = new VideoPlayManager();
        }
        return sInstance;
    }

    /**
     * Tells the owning view it lost the player and releases the player.
     */
    public static void releaseAllVideos() {
        VideoPlayManager manager = instance();
        // The listener is cleared before onCompletion is called, so inside that callback
        // isCurrentMediaListener is already false for the view being told.
        MediaPlayerListener listener = manager.mListener;
        manager.mListener = null;
        if (listener != null) {
            listener.onCompletion();
        }
        manager.releaseMediaPlayer();
    }

    public void initContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public MediaPlayerListener listener() {
        return mListener;
    }

    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Starts preparing url for the current listener, on a new player of the kind PlayerFactory gives.
     */
    public void prepare(String url, Map<String, String> headers, boolean looping, boolean cache) {
        // Drops any earlier player and its buffer reports before a new one is made, so at most one
        // player exists at a time.
        releaseMediaPlayer();
        mCacheFile = cache;
        mComplete = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        // A fresh manager per prepare; if the factory gives none, preparation ends here with no
        // event to the listener, and isReleased stays true.
        mPlayerManager = PlayerFactory.getPlayManager();
        if (mPlayerManager == null) {
            return;
        }
        // Has to be set before initVideoPlayer, because SystemPlayerManager calls initSuccess
        // synchronously inside it.
        mPlayerManager.setPlayerInitSuccessListener(this);
        Message msg = Message.obtain();
        msg.obj = new PlayerModel(url, headers, looping);
        // For SystemPlayerManager, onPlayerInitSuccess runs before this returns, so the player is
        // already preparing when the surface is applied below.
        mPlayerManager.initVideoPlayer(mContext, msg);
        // A surface given before this player existed is attached to it now.
        if (mSurface != null) {
            setDisplay(mSurface);
        }
    }

    @Override
    public void onPlayerInitSuccess(IMediaPlayer player, PlayerModel model) {
        if (player == null) {
            return;
        }
        player.setOnPreparedListener(mp -> mMainHandler.post(() -> {
            if (mListener != null) {
                mListener.onPrepared();
            }
            // Removing first keeps a single buffer chain even if onPrepared fires more than once.
            mMainHandler.removeCallbacks(mBufferTask);
            mMainHandler.postDelayed(mBufferTask, BUFFER_UPDATE_INTERVAL);
        }));
        player.setOnCompletionListener(mp -> mMainHandler.post(() -> {
            mComplete = true;
            if (mListener != null) {
                mListener.onAutoCompletion();
            }
        }));
        // Returning true marks the error handled; with SystemMediaPlayer this value goes back to
        // android MediaPlayer, which then does not also report completion.
        player.setOnErrorListener((mp, what, extra) -> {
            mMainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onError(what, extra);
                }
            });
            return true;
        });
        player.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> mMainHandler.post(() -> {
            mVideoWidth = width;
            mVideoHeight = height;
            if (mListener != null) {
                mListener.onVideoSizeChanged();
            }
        }));
        // An IllegalStateException here, for example on a player whose data source could not be
        // set, is reported at once with what = -1 instead of being posted.
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            LogHelper.e(TAG, "prepareAsync " + e.getMessage());
            if (mListener != null) {
                mListener.onError(-1, e.getMessage());
            }
        }
    }

    /**
     * Runs on the main looper every BUFFER_UPDATE_INTERVAL ms from onPrepared. It stops when
     * releaseMediaPlayer removes it, or when an already posted run finds mPlayerManager null and
     * does not repost.
     */
    private final Runnable mBufferTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayerManager == null) {
                return;
            }
            if (mListener != null) {
                mListener.onBufferingUpdate(getBufferedPercentage());
            }
            mMainHandler.postDelayed(this, BUFFER_UPDATE_INTERVAL);
        }
    };

    /**
     * The surface the video shows on; null detaches it.
     */
    public void setDisplay(Surface surface) {
        mSurface = surface;
        // With no player yet only the field is stored, and prepare applies it later.
        if (mPlayerManager != null) {
            Message msg = Message.obtain();
            msg.obj = surface;
            mPlayerManager.showDisplay(msg);
        }
    }

    public void preLoad(Context context, String url) {
        // Uses a manager straight from PlayerFactory, not mPlayerManager; for SystemPlayerManager
        // both preLoad and stopPreLoad do nothing.
        PlayerFactory.getPlayManager().preLoad(context.getApplicationContext(), url);
    }

    public void stopPreLoad(String url) {
        PlayerFactory.getPlayManager().stopPreLoad(url);
    }

    public boolean isReleased() {
        // True before the first prepare, after releaseMediaPlayer, and when the manager reports
        // itself released.
        return mPlayerManager == null || mPlayerManager.isReleased();
    }

    public boolean isComplete() {
        return mComplete;
    }

    public long getDuration() {
        // 0 when no player exists; otherwise the manager's duration in milliseconds.
        return mPlayerManager == null ? 0 : mPlayerManager.getDuration();
    }

    public void setVideoProgressListener(VideoProgressListener listener) {
        mVideoProgressListener = listener;
    }

    @Override
    public VideoProgressListener getVideoProgressListener() {
        return mVideoProgressListener;
    }

    @Override
    public int getBufferedPercentage() {
        return mPlayerManager == null ? 0 : mPlayerManager.getBufferedPercentage();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayerManager == null ? 0 : mPlayerManager.getCurrentPosition();
    }

    @Override
    public int getCurrentVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getCurrentVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public boolean isCacheFile() {
        return mCacheFile;
    }

    @Override
    public boolean isPlaying() {
        return mPlayerManager != null && mPlayerManager.isPlaying();
    }

    @Override
    public void start() {
        if (mPlayerManager != null) {
            mPlayerManager.start();
        }
    }

    @Override
    public void pause() {
        if (mPlayerManager != null) {
            mPlayerManager.pause();
        }
    }

    @Override
    public void seekTo(long time) {
        if (mPlayerManager != null) {
            mPlayerManager.seekTo(time);
        }
    }

    @Override
    public void releaseMediaPlayer() {
        // Cancelled first so that a pending buffer report does not run against the player being
        // released.
        mMainHandler.removeCallbacks(mBufferTask);
        if (mPlayerManager != null) {
            mPlayerManager.release();
            mPlayerManager = null;
        }
    }
}
