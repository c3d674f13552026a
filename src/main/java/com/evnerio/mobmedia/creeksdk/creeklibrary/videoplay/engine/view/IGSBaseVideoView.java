/*
 * Drives a video view through play states on top of the shared VideoPlayManager. setUp stores the
 * URL and resets progress, and startButtonLogic hands off to the subclass's startPlay.
 * prepareVideo tells the previous owner it lost the player, registers this view, requests audio
 * focus, starts preparation and adds a fresh TextureView, whose surface goes to the manager while
 * this view owns the player. Manager callbacks then move the state: onPrepared starts or pauses
 * playback, onAutoCompletion, onCompletion and onError set end states, and subclasses draw each
 * state in setStateAndUi.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoPlayManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoViewBridge;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.MediaPlayerListener;

/**
 * 播放器基类: the play state machine shared by the video views. setUp gives the URL, startButtonLogic starts it,
 * prepareVideo takes the shared player and shows it on a TextureView in getTextureContainer().
 */
public abstract class IGSBaseVideoView extends FrameLayout implements MediaPlayerListener, IGSSurfaceListener {
    /**
     * State values passed to setStateAndUi and compared with mCurrentState.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * -1 means no state has been set; setUp treats such a view as fresh and forces NORMAL.
     */
    protected int mCurrentState = -1;
    protected View rootView;
    protected AudioManager mAudioManager;
    protected String mUrl;
    protected boolean mCache;
    protected int mBufferPoint;
    /**
     * Position in ms to resume from: saved by onVideoPause, applied and cleared by
     * startAfterPrepared, cleared by setUp.
     */
    protected long mCurrentPosition;
    protected long mSaveChangeViewTIme;
    protected boolean mHadPlay;
    protected boolean mHadPrepared;
    /**
     * Set by a pause asked for while preparing; startAfterPrepared pauses right after starting and
     * clears it.
     */
    protected boolean mPauseBeforePrepared;
    /**
     * When false, onPrepared stops in PAUSE without starting the player.
     */
    protected boolean mStartAfterPrepared = true;
    /**
     * Chooses what a permanent audio focus loss does: releaseVideos when true, onVideoPause when
     * false.
     */
    protected boolean mReleaseWhenLossAudio = true;
    protected boolean lossAudio;
    protected boolean mLooping;
    private TextureView mTextureView;

    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Regaining focus only clears lossAudio and calls the onGankAudio hook; playback
                // is not resumed here.
                case AudioManager.AUDIOFOCUS_GAIN:
                    lossAudio = false;
                    onGankAudio();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    lossAudio = true;
                    // Posted so the release or pause runs on this view's UI thread.
                    post(() -> {
                        if (mReleaseWhenLossAudio) {
                            releaseVideos();
                        } else {
                            onVideoPause();
                        }
                    });
                    break;
                // A transient loss always pauses, whatever mReleaseWhenLossAudio says.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    lossAudio = true;
                    post(() -> onVideoPause());
                    break;
                default:
                    break;
            }
        }
    };

    public IGSBaseVideoView(Context context) {
        super(context);
        init(context);
    }

    public IGSBaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IGSBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // init runs from the constructor, so subclass overrides of getLayoutId and initViews run
        // before the subclass's own field initializers; the layout is inflated first so initViews
        // can find its children.
        rootView = inflate(context, getLayoutId(), this);
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        initViews();
    }

    public abstract void initViews();

    public abstract int getLayoutId();

    public abstract ViewGroup getTextureContainer();

    public abstract VideoViewBridge getVideoManager();

    /** Called by startButtonLogic; subclasses start preparing here. */
    public abstract void startPlay();

    protected abstract void releaseVideos();

    protected abstract void setStateAndUi(int state);

    public abstract void onClickUiToggle(MotionEvent motionEvent);

    public abstract void onBackFullscreen();

    public abstract void hideAllWidget();

    protected abstract void setErrorInfo(int what, String extra);

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToError();

    protected abstract void changeUiToCompleteShow();

    protected abstract void changeUiToPlayingBufferingShow();

    protected abstract void changeUiToClear();

    protected abstract void changeUiToPreparingClear();

    protected abstract void changeUiToPlayingClear();

    protected abstract void changeUiToPauseClear();

    protected abstract void changeUiToCompleteClear();

    protected abstract void changeUiToPlayingBufferingClear();

    /**
     * @param url         what to play
     * @param cacheWithPlay whether the stream is cached while playing
     * @param title       shown nowhere yet; may be null
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mHadPlay = false;
        mCurrentPosition = 0;
        // A view that does not own the player, or has no state yet, is reset to NORMAL; the owning
        // view keeps its current state and UI.
        if (!isCurrentMediaListener() || mCurrentState == -1) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
        // Returns true in every case.
        return true;
    }

    public void startButtonLogic() {
        startPlay();
    }

    /**
     * Takes the shared player for this view and starts preparing mUrl.
     */
    protected void prepareVideo() {
        VideoPlayManager manager = VideoPlayManager.instance();
        manager.initContext(getContext());
        MediaPlayerListener old = manager.listener();
        // The previous owner is told while it is still the listener, so it resets to NORMAL and
        // removes its texture view before this view takes over.
        if (old != null && old != this) {
            old.onCompletion();
        }
        manager.setListener(this);
        if (mAudioManager != null) {
            // Focus is requested as a transient gain on the music stream; later changes arrive in
            // onAudioFocusChangeListener.
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        mHadPrepared = false;
        mBufferPoint = 0;
        // No headers are sent. The prepared callback is posted to the main looper, so it runs
        // after the line below has set PREPAREING, and onPrepared's state check passes.
        manager.prepare(mUrl, null, mLooping, mCache);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        // A new TextureView per prepare; its surface reaches the manager only once the texture
        // becomes available after layout.
        addTextureView();
    }

    private void addTextureView() {
        ViewGroup container = getTextureContainer();
        if (container == null) {
            return;
        }
        if (mTextureView != null) {
            container.removeView(mTextureView);
        }
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            // Made once per texture and reused by the size, update and destroy callbacks.
            private Surface surface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                onSurfaceAvailable(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                onSurfaceSizeChanged(surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                return onSurfaceDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                onSurfaceUpdated(surface);
            }
        });
        // Index 0 puts the video behind the container's other children, filling the container.
        container.addView(mTextureView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        // A view that has lost the player ignores its own surface, so it does not take the display
        // from the current owner.
        if (isCurrentMediaListener()) {
            VideoPlayManager.instance().setDisplay(surface);
        }
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        if (isCurrentMediaListener()) {
            VideoPlayManager.instance().setDisplay(null);
        }
        // Returning true tells the TextureView to release its SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
    }

    @Override
    public void onPrepared() {
        // Late prepares are ignored; for example, a view reset to NORMAL by onCompletion after
        // losing the player does not start.
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        mHadPrepared = true;
        if (!mStartAfterPrepared) {
            setStateAndUi(CURRENT_STATE_PAUSE);
            return;
        }
        startAfterPrepared();
    }

    /**
     * Starts playing once prepared; resumes the saved position and honours a pause asked for while preparing.
     */
    public void startAfterPrepared() {
        // Reached without a prepared player, it prepares instead, and onPrepared calls back here
        // later.
        if (!mHadPrepared) {
            prepareVideo();
            return;
        }
        // Start comes before the seek: a saved position of 5000 becomes seekTo(5000), and
        // mCurrentPosition goes back to 0 so a later start does not seek again.
        getVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mCurrentPosition > 0) {
            getVideoManager().seekTo(mCurrentPosition);
            mCurrentPosition = 0;
        }
        mHadPlay = true;
        // A pause asked for while preparing is honoured only now, after start, and it saves the
        // position and sets PAUSE.
        if (mPauseBeforePrepared) {
            onVideoPause();
            mPauseBeforePrepared = false;
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            // While preparing, the request is only remembered for startAfterPrepared.
            mPauseBeforePrepared = true;
            return;
        }
        // Only the playing and buffering states pause; NORMAL, PAUSE, auto-complete and error are
        // left as they are.
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            mCurrentPosition = getVideoManager().getCurrentPosition();
            getVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /**
     * Lets go of the player if this view holds it.
     */
    public void release() {
        mSaveChangeViewTIme = 0;
        // A view that does not own the player only clears its own fields, so it cannot release
        // another view's playback.
        if (isCurrentMediaListener()) {
            releaseVideos();
        }
        mHadPlay = false;
    }

    /** Nothing is kept for the pause cover; the texture view stays as it is. */
    protected void releasePauseCover() {
    }

    @Override
    public void onAutoCompletion() {
        // Natural end: the texture view stays and audio focus is given up, unlike onCompletion,
        // which resets to NORMAL and removes the texture view.
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mSaveChangeViewTIme = 0;
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    @Override
    public void onCompletion() {
        // Runs when this view loses the player to another view's prepareVideo or to
        // releaseAllVideos.
        setStateAndUi(CURRENT_STATE_NORMAL);
        mSaveChangeViewTIme = 0;
        ViewGroup container = getTextureContainer();
        if (container != null && mTextureView != null) {
            container.removeView(mTextureView);
            mTextureView = null;
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onError(int what, String extra) {
        // The manager's code and text are passed on; what is -1 when prepareAsync threw.
        setStateAndUi(CURRENT_STATE_ERROR);
        setErrorInfo(what, extra);
    }

    @Override
    public void onVideoSizeChanged() {
        // Only a relayout is requested; the manager keeps the size, readable through
        // getCurrentVideoWidth and getCurrentVideoHeight.
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    /** Audio focus came back. */
    protected void onGankAudio() {
    }

    public boolean isCurrentMediaListener() {
        // Identity check against the singleton's listener; every ownership test in this class
        // rests on it.
        return VideoPlayManager.instance().listener() == this;
    }

    public int getDuration() {
        // Milliseconds from the manager, narrowed to int; 0 when no player exists.
        return (int) VideoPlayManager.instance().getDuration();
    }

    public int getCurrentPositionWhenPlaying() {
        // The buffering state and all other states return 0, not the player's position.
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            return (int) getVideoManager().getCurrentPosition();
        }
        return 0;
    }

    public void seekToTime(long time) {
        // Zero or negative times are ignored, so seekToTime(0) does not go back to the start.
        if (time > 0) {
            getVideoManager().seekTo(time);
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }
}
