/*
 * A playback control overlay for a video view: it shows a cover image, a bottom bar with a seek
 * bar and time labels, a start button and a loading view over a texture container, and sets which
 * of them are visible from the player state. setStateAndUi stores the state and does the work for
 * that state, such as running the progress timer, releasing the player or sending a final 100%
 * report. It then calls resolveUIState, which picks a changeUiTo* method. Each of those methods
 * sets the local views through setViewShowState and passes matching visibilities to an optional
 * ControlUIChangeListener. Two runnables repost themselves on the view's message queue:
 * progressTask refreshes progress every second while postProgress is set, and dismissControlTask
 * hides every widget after dismissControlTime while postDismiss is set. The bottom bar stays GONE
 * unless setWithBottomControlView(true) was called; once enabled, it slides in and out.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoPlayManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoViewBridge;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.ControlUIChangeListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.VideoProgressListener;

import java.util.Formatter;
import java.util.Locale;

/**
 * 在 video 布局中添加 空闲 准备中  播放中  暂停  loading  错误 封面 等部分
 * 包含一个video的 textureView
 */

public class IGSVideoView extends IGSBaseVideoView implements SeekBar.OnSeekBarChangeListener {

    /**
     * Read by dismissControlTask to decide whether to post itself again;
     * startDismissControlViewTimer sets it and cancelDismissControlViewTimer clears it.
     */
    protected boolean postDismiss = false;
    /**
     * Delay in milliseconds passed to postDelayed: 5000 hides the controls five seconds after the
     * timer starts, and again every five seconds while postDismiss stays true.
     */
    protected int dismissControlTime = 5000;
    /**
     * Read by progressTask to decide whether to schedule its next one-second tick;
     * startProgressTimer sets it and cancelProgressTimer clears it.
     */
    protected boolean postProgress = false;
    /**
     * True while the user drags the seek bar; setProgressAndTime returns early during that time so
     * timer ticks don't move the thumb or time labels under the finger.
     */
    protected boolean hadSeekTouch = false;

    /**
     * The root view's touch listener feeds every touch event here, and the tap callbacks below
     * turn those events into control show and hide actions.
     */
    protected GestureDetector gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap during playback always shows the controls and restarts the hide
            // countdown; it doesn't toggle them.
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                changeUiToPlayingShow();
                startDismissControlViewTimer();
            }
            if (uiChangeListener != null) {
                uiChangeListener.onDoubleTap();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap window has passed, so the first tap of a double tap
            // doesn't also toggle the controls.
            onClickUiToggle(e);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press toggles the controls the same way a confirmed single tap does.
            onClickUiToggle(e);
            super.onLongPress(e);
        }
    });
    //底部进度条布局是否显示的动画
    private boolean withBottomControlView = false;
    /**
     * Holds whether the bottom bar was last requested VISIBLE. showOrHideBottomLayout sets it
     * before it checks withBottomControlView, so it follows requests even while the bar stays
     * GONE. onClickUiToggle uses it to choose between the show and clear layouts.
     */
    private boolean controlViewVisible = false;

    /**
     * Optional; each UI method null-checks it before forwarding visibility changes, and
     * onDetachedFromWindow clears it.
     */
    private ControlUIChangeListener uiChangeListener;


    public IGSVideoView(Context context) {
        super(context);
    }

    public IGSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IGSVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private ImageView imgCover;

    private LinearLayout layoutBottom;
    private TextView textCurrentTime;
    private SeekBar progressBar;
    private TextView textTotalTime;
    private ImageView btnStart;
    private LoadingView loadingView;

    @Override
    public void initViews() {
        // Each widget is looked up by id in rootView, so the layout from getLayoutId must contain
        // these ids or the field stays null.
        imgCover = rootView.findViewById(R.id.img_cover);
        layoutBottom = rootView.findViewById(R.id.layout_bottom);
        // The bar starts GONE to match withBottomControlView being false by default.
        layoutBottom.setVisibility(GONE);
        textCurrentTime = rootView.findViewById(R.id.current);
        progressBar = rootView.findViewById(R.id.progress);
        textTotalTime = rootView.findViewById(R.id.total);
        btnStart = rootView.findViewById(R.id.btn_start);
        loadingView = rootView.findViewById(R.id.view_loading);
        //绑定事件
        setClickListener();
    }


    private void setClickListener() {
        if (progressBar != null) {
            // Routes drags on the seek bar to this class's onProgressChanged, onStartTrackingTouch
            // and onStopTrackingTouch.
            progressBar.setOnSeekBarChangeListener(this);
        }
        btnStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.e("videoView", "btnStart click ");
                clickStartIcon();
            }
        });
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true keeps this listener receiving the whole touch sequence after
                // ACTION_DOWN, which the detector needs to recognise taps, double taps and long
                // presses.
                return true;
            }
        });
    }

    private VideoProgressListener videoProgressListener;

    /**
     * This listener is separate from the one held by the video manager; setProgressAndTime calls
     * it only while the state is PLAYING.
     */
    public void setVideoProgressListener(VideoProgressListener videoProgressListener) {
        this.videoProgressListener = videoProgressListener;
    }

    @Override
    public void onBufferingUpdate(final int percent) {
        // post runs the update on the view's UI thread, since it touches the seek bar and labels.
        post(new Runnable() {
            @Override
            public void run() {
                // Updates are dropped in NORMAL and PREPAREING, and a 0 percent report is ignored,
                // so mBufferPoint keeps the last nonzero buffer value.
                if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_PREPAREING) {
                    if (percent != 0) {
                        setTextAndProgress(percent, false);
                        mBufferPoint = percent;
                    }
                }
            }
        });
    }


    @Override
    protected void releaseVideos() {
        VideoPlayManager.releaseAllVideos();
    }

    @Override
    public VideoViewBridge getVideoManager() {
        // The shared manager instance is given the application context on every call before it is
        // returned.
        VideoPlayManager.instance().initContext(getContext().getApplicationContext());
        return VideoPlayManager.instance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.gss_res_video_view_layout;
    }

    @Override
    public void startPlay() {
        prepareVideo();
    }

    @Override
    public void onPrepared() {
        // force is true here, so the seek bar is written even when progress is 0, before the base
        // class handles preparation.
        setTextAndProgress(mBufferPoint,true);
        super.onPrepared();
        // The progress timer starts only if the state is still PREPAREING or AUTO_COMPLETE after
        // super.onPrepared runs; any other state returns here.
        if (mCurrentState != CURRENT_STATE_PREPAREING && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
            return;
        }
        startProgressTimer();
    }


    @Override
    public ViewGroup getTextureContainer() {
        return rootView.findViewById(R.id.surface_container);
    }


    public void startDismissControlViewTimer() {
        // Cancelling first leaves exactly one pending dismiss task, because removeCallbacks drops
        // every queued copy of the runnable.
        cancelDismissControlViewTimer();
        postDismiss = true;
        postDelayed(dismissControlTask, dismissControlTime);
    }

    public void cancelDismissControlViewTimer() {
        postDismiss = false;
        removeCallbacks(dismissControlTask);
    }

    public void clickStartIcon() {
        // With no URL set, the button does nothing in any state.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // NORMAL, ERROR and AUTO_COMPLETE start playback through startButtonLogic, PLAYING pauses
        // and PAUSE resumes; other states, such as buffering, are ignored.
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
            startButtonLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            // If pausing throws, the exception is printed and the state still moves to PAUSE.
            try {
                onVideoPause();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            // If the video has not played yet and no start-after-prepare is pending,
            // startAfterPrepared is called before the manager is told to start.
            if (!mHadPlay && !mStartAfterPrepared) {
                startAfterPrepared();
            }
            try {
                getVideoManager().start();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            startButtonLogic();
        }
    }


    @Override
    protected void setStateAndUi(int state) {
        // The state is stored first because the changeUiTo* methods read mCurrentState when they
        // call updateStartImage.
        mCurrentState = state;
        // mHadPrepared is cleared on AUTO_COMPLETE and ERROR, and on NORMAL only when this view is
        // the current media listener.
        if ((state == CURRENT_STATE_NORMAL && isCurrentMediaListener()) ||
                state == CURRENT_STATE_AUTO_COMPLETE ||
                state == CURRENT_STATE_ERROR) {
            mHadPrepared = false;
        }
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
                // The full reset (progress, timer, media player, pause cover, buffer point and
                // audio focus) runs only when isCurrentMediaListener() is true; otherwise only the
                // state and UI change.
                if (isCurrentMediaListener()) {
                    LogHelper.e("videoView", "dismiss CURRENT_STATE_NORMAL");
                    resetProgressAndTime();
                    cancelProgressTimer();
                    getVideoManager().releaseMediaPlayer();
                    releasePauseCover();
                    mBufferPoint = 0;
                    mSaveChangeViewTIme = 0;
                    if (mAudioManager != null) {
                        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                    }
                }
                break;
            case CURRENT_STATE_PREPAREING:
                resetProgressAndTime();
                LogHelper.e("videoView", "CURRENT_STATE_PREPAREING");
                break;
            case CURRENT_STATE_PLAYING:
                if (isCurrentMediaListener()) {
                    LogHelper.e("videoView", "CURRENT_STATE_PLAYING");
                    startProgressTimer();
                }
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                LogHelper.e("videoView", "CURRENT_STATE_PLAYING_BUFFERING_START");
                break;
            case CURRENT_STATE_PAUSE:
                LogHelper.e("videoView", "CURRENT_STATE_PAUSE");
                // The progress timer runs while paused, and progressTask also updates in PAUSE, so
                // the bar still reflects seeks made during a pause.
                startProgressTimer();
                break;
            case CURRENT_STATE_ERROR:
                LogHelper.e("videoView", "CURRENT_STATE_PAUSE");
                if (isCurrentMediaListener()) {
                    getVideoManager().releaseMediaPlayer();
                }
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                LogHelper.e("videoView", "dismiss CURRENT_STATE_AUTO_COMPLETE");
                cancelProgressTimer();
                // progress 100 is nonzero, so the bar moves to the end even with force false; the
                // current time is set to the full duration so both labels show the same value.
                setProgressAndTime(100, 100, getDuration(), getDuration(), false);
                if (getVideoManager().getVideoProgressListener() != null) {
                    getVideoManager().getVideoProgressListener().onProgress(100, 100, getDuration(), getDuration());
                }
                break;
        }
        // UI changes are applied after the state work above, so the layout matches the final
        // state.
        resolveUIState(state);
    }


    /**
     * NORMAL, PAUSE and AUTO_COMPLETE cancel the hide timer so the controls stay on screen,
     * PREPAREING and PLAYING start it, and ERROR and buffering leave it as it is.
     */
    protected void resolveUIState(int state) {
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
        }
    }


    @Override
    public void onClickUiToggle(MotionEvent e) {
        // If the controls are visible, the countdown is cancelled because they are about to be
        // cleared; if hidden, it starts so they clear again later.
        if (controlViewVisible) {
            cancelDismissControlViewTimer();
        } else {
            startDismissControlViewTimer();
        }
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            if (controlViewVisible) {
                changeUiToPreparingClear();
            } else {
                changeUiToPreparingShow();
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            if (controlViewVisible) {
                changeUiToPlayingClear();
            } else {
                changeUiToPlayingShow();
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            // When paused, a tap can only show the controls; a tap on already visible controls
            // does nothing.
            if (!controlViewVisible) {
                changeUiToPauseShow();
            }
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            // On completion, every tap shows the complete layout again, which calls the listener's
            // onComplete each time.
            changeUiToCompleteShow();
        } else if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            if (controlViewVisible) {
                changeUiToPlayingBufferingClear();
            } else {
                changeUiToPlayingBufferingShow();
            }
        }
    }


    /**
     * Shows the playing layout whatever the state is, and starts the countdown that hides it.
     */
    public void showControlView() {
        startDismissControlViewTimer();
        changeUiToPlayingShow();
    }


    @Override
    protected void changeUiToNormal() {
        // Idle layout: the cover and start button are shown, the loading view is hidden, and the
        // listener's error view is told GONE.
        setViewShowState(layoutBottom, VISIBLE);
        setViewShowState(btnStart, VISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, VISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(VISIBLE);
            uiChangeListener.onBottomUIChange(VISIBLE);
            // Passes true only when the state is PLAYING, which never holds in the idle state; the
            // same expression appears in the other layouts.
            uiChangeListener.updateStartImage((mCurrentState == CURRENT_STATE_PLAYING));
            uiChangeListener.onVideoError(GONE);
        }
    }

    @Override
    protected void changeUiToPreparingShow() {
        setViewShowState(layoutBottom, VISIBLE);
        // While preparing, both the start button and the loading view are hidden and the cover
        // stays up.
        setViewShowState(btnStart, INVISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, VISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(VISIBLE);
            uiChangeListener.onBottomUIChange(VISIBLE);
            uiChangeListener.onVideoError(GONE);
        }

    }

    @Override
    protected void changeUiToPlayingShow() {
        setViewShowState(layoutBottom, VISIBLE);
        setViewShowState(btnStart, INVISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        // During playback the cover is hidden so the video surface shows through.
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(VISIBLE);
            uiChangeListener.onBottomUIChange(VISIBLE);
            uiChangeListener.updateStartImage((mCurrentState == CURRENT_STATE_PLAYING));
            uiChangeListener.onVideoError(GONE);
        }
    }

    @Override
    protected void changeUiToPauseShow() {
        setViewShowState(layoutBottom, VISIBLE);
        // Pause shows the start button without the cover, unlike the idle and complete layouts.
        setViewShowState(btnStart, VISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(VISIBLE);
            uiChangeListener.onBottomUIChange(VISIBLE);
            uiChangeListener.updateStartImage((mCurrentState == CURRENT_STATE_PLAYING));
            uiChangeListener.onVideoError(GONE);
        }
    }

    @Override
    protected void changeUiToError() {
        // Error hides the local widgets except the start button, and tells the listener to hide
        // its top and bottom bars and show its error view.
        setViewShowState(layoutBottom, INVISIBLE);
        setViewShowState(btnStart, VISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(GONE);
            uiChangeListener.onBottomUIChange(GONE);
            uiChangeListener.updateStartImage((mCurrentState == CURRENT_STATE_PLAYING));
            uiChangeListener.onVideoError(VISIBLE);
        }
    }

    @Override
    protected void changeUiToCompleteShow() {
        setViewShowState(layoutBottom, VISIBLE);
        setViewShowState(btnStart, VISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, VISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(VISIBLE);
            uiChangeListener.onBottomUIChange(VISIBLE);
            uiChangeListener.updateStartImage((mCurrentState == CURRENT_STATE_PLAYING));
            // Reports completion to the listener each time this layout is applied, including from
            // taps in onClickUiToggle.
            uiChangeListener.onComplete();
            uiChangeListener.onVideoError(GONE);
        }
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(layoutBottom, VISIBLE);
        setViewShowState(btnStart, INVISIBLE);
        // Buffering is the only shown layout in which the loading view is visible.
        setViewShowState(loadingView, VISIBLE);
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(VISIBLE);
            uiChangeListener.onBottomUIChange(VISIBLE);
            uiChangeListener.onVideoError(GONE);
        }
    }

    @Override
    protected void changeUiToClear() {
        setViewShowState(layoutBottom, INVISIBLE);
        setViewShowState(btnStart, INVISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(GONE);
            uiChangeListener.onBottomUIChange(GONE);
            uiChangeListener.onVideoError(GONE);
        }
    }

    @Override
    protected void changeUiToPreparingClear() {
        setViewShowState(layoutBottom, INVISIBLE);
        setViewShowState(btnStart, INVISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(GONE);
            uiChangeListener.onBottomUIChange(GONE);
            uiChangeListener.onVideoError(GONE);
        }
    }

    @Override
    protected void changeUiToPlayingClear() {
        // Playing and paused use the same cleared layout as changeUiToClear.
        changeUiToClear();
    }

    @Override
    protected void changeUiToPauseClear() {
        changeUiToClear();
    }

    @Override
    protected void changeUiToCompleteClear() {
        setViewShowState(layoutBottom, INVISIBLE);
        // Unlike the other cleared layouts, the complete one keeps the start button visible.
        setViewShowState(btnStart, VISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(GONE);
            uiChangeListener.onBottomUIChange(GONE);
            uiChangeListener.updateStartImage((mCurrentState == CURRENT_STATE_PLAYING));
            uiChangeListener.onVideoError(GONE);
        }
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        setViewShowState(layoutBottom, INVISIBLE);
        setViewShowState(btnStart, INVISIBLE);
        // The loading view stays visible while the rest of the buffering controls are cleared.
        setViewShowState(loadingView, VISIBLE);
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(GONE);
            uiChangeListener.onBottomUIChange(GONE);
            uiChangeListener.updateStartImage((mCurrentState == CURRENT_STATE_PLAYING));
            uiChangeListener.onVideoError(GONE);
        }
    }

    @Override
    public void onBackFullscreen() {
    }

    @Override
    public void hideAllWidget() {
        // dismissControlTask calls this method, so timed hiding clears everything, including the
        // loading view and the start button.
        setViewShowState(layoutBottom, INVISIBLE);
        setViewShowState(btnStart, INVISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(GONE);
            uiChangeListener.onBottomUIChange(GONE);
            uiChangeListener.onVideoError(GONE);
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view == null) {
            return;
        }
        // Equal requests return before showOrHideBottomLayout runs, so controlViewVisible isn't
        // updated. For example, with the bar disabled and therefore GONE, a GONE request leaves
        // the flag as it was.
        if (visibility == view.getVisibility()) {
            return;
        }
        // The bottom bar goes through the slide animation; every other view changes visibility at
        // once.
        if (view.equals(layoutBottom)) {
            showOrHideBottomLayout(visibility);
        } else {
            view.setVisibility(visibility);
        }

    }

    private void showOrHideBottomLayout(final int visibility) {
        // Set before the early return, so the flag follows the requested state even when the bar
        // is kept GONE.
        controlViewVisible = visibility == VISIBLE;
        if (!withBottomControlView) {
            layoutBottom.setVisibility(GONE);
            return;
        }

        // For a bar 120 px high, showing animates translationY from 120 to 0 and hiding from 0 to
        // 120, so it slides up into place and down out of view.
        float from = visibility == VISIBLE ? layoutBottom.getHeight() : 0;
        float to = visibility != VISIBLE ? layoutBottom.getHeight() : 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBottom, "translationY", from, to);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The bar is made visible at the start so the slide-out can be seen; the end
                // listener then applies the target visibility.
                layoutBottom.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutBottom.setVisibility(visibility);
            }
        });
        // Each slide lasts 300 ms.
        animator.setDuration(300);
        animator.start();
    }

    Runnable dismissControlTask = new Runnable() {
        @Override
        public void run() {
            // In NORMAL, ERROR and AUTO_COMPLETE the task neither hides the controls nor reposts
            // itself, so the countdown stops in those states.
            if (mCurrentState != CURRENT_STATE_NORMAL
                    && mCurrentState != CURRENT_STATE_ERROR
                    && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
                if (getContext() != null) {
                    hideAllWidget();
                }
                if (postDismiss) {
                    // While postDismiss is true, the widgets are hidden again every
                    // dismissControlTime milliseconds until the timer is cancelled.
                    postDelayed(this, dismissControlTime);
                }
            }
        }
    };

    /**
     * 关闭进度定时器
     */
    protected void cancelProgressTimer() {
        postProgress = false;
        // Clearing the flag also stops a tick that is already running from rescheduling itself.
        removeCallbacks(progressTask);
    }

    /**
     * 进度条 获取 缓冲  总时间
     */
    protected void startProgressTimer() {
        // The first tick comes 300 ms after this call, and progressTask then repeats every 1000
        // ms.
        cancelProgressTimer();
        postProgress = true;
        postDelayed(progressTask, 300);
    }

    /**
     * 重置进度信息
     */
    protected void resetProgressAndTime() {
        // If any of the three widgets is missing, nothing is reset and the manager's listener is
        // not notified.
        if (progressBar == null || textTotalTime == null || textCurrentTime == null) {
            return;
        }
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        textCurrentTime.setText(stringForTime(0));
        textTotalTime.setText(stringForTime(0));

        // The manager's listener gets zero progress, buffer and position, but the real duration.
        if (getVideoManager().getVideoProgressListener() != null)
            getVideoManager().getVideoProgressListener().onProgress(0, 0, 0, getDuration());
    }

    /**
     * 进度定时器任务
     */
    Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            // The display is refreshed only in PLAYING or PAUSE, but the task keeps rescheduling
            // in other states while postProgress is true.
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                setTextAndProgress(mBufferPoint, false);
            }
            if (postProgress) {
                postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the current-time label follows a drag; no seek happens until the thumb is released.
        showDragProgressTextOnSeekBar(fromUser, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        hadSeekTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A seek is made only if the video has played. The 0–100 progress maps to a position:
        // progress 25 with a duration of 200000 gives 50000.
        if (getVideoManager() != null && mHadPlay) {
            try {
                int time = seekBar.getProgress() * getDuration() / 100;
                getVideoManager().seekTo(time);
            } catch (Exception e) {
                LogHelper.e("videoView", e.toString());
            }

        }
        // Cleared even when no seek happened, so timer updates resume after any drag.
        hadSeekTouch = false;
    }

    /**
     * 根据拖动的百分比设置时间内容
     *
     * @param fromUser
     * @param progress
     */
    protected void showDragProgressTextOnSeekBar(boolean fromUser, int progress) {
        // Programmatic progress changes are ignored here; for a user drag to 50 with a duration of
        // 90000, the label shows stringForTime(45000), which is 00:45.
        if (fromUser) {
            int duration = getDuration();
            if (textCurrentTime != null) {
                textCurrentTime.setText(stringForTime(progress * duration / 100));
            }
        }
    }

    /**
     * 进度和文字描述
     *
     * @param bufferPercent 缓存的 位置
     */
    protected void setTextAndProgress(int bufferPercent, boolean force) {
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        // A duration of 0 is replaced by 1 to avoid dividing by zero. For example, position 30000
        // with duration 120000 gives progress 25.
        int progress = position * 100 / (duration == 0 ? 1 : duration);
        setProgressAndTime(progress, bufferPercent, position, duration, force);
        if (getVideoManager().getVideoProgressListener() != null)
            getVideoManager().getVideoProgressListener().onProgress(progress, bufferPercent, position, duration);
    }

    /**
     * 设置进度条显示 和时间 文字
     * @param progress 播放进度百分比
     * @param secProgress 缓冲百分比
     * @param currentTime 当前播放的现在时间
     * @param totalTime 总时间
     */
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean force) {
        // This listener is called before the widget and drag guards, so it receives values during
        // a drag, but only in PLAYING.
        if (videoProgressListener != null && mCurrentState == CURRENT_STATE_PLAYING) {
            videoProgressListener.onProgress(progress, secProgress, currentTime, totalTime);
        }
        if (progressBar == null || textTotalTime == null || textCurrentTime == null) {
            return;
        }
        // During a drag the bar and labels are left alone, while the progress listener has already
        // been called above.
        if (hadSeekTouch){
            return;
        }
        // A zero progress leaves the bar where it is unless force is true, as onPrepared passes
        // it.
        if (progress != 0 || force) progressBar.setProgress(progress);

        // A positive buffered percentage from the manager replaces the value passed in.
        if (getVideoManager().getBufferedPercentage() > 0) {
            secProgress = getVideoManager().getBufferedPercentage();
        }
        // Values above 94 are shown as fully buffered: 95 becomes 100, while 94 stays 94.
        setSecondaryProgress(secProgress > 94 ? 100 : secProgress);
        textTotalTime.setText(stringForTime(totalTime));
        // A zero or negative position leaves the current-time label showing its previous text.
        if (currentTime > 0) {
            textCurrentTime.setText(stringForTime(currentTime));
        }
    }

    /**
     * 设置second 进度
     *
     * @param secProgress
     */
    protected void setSecondaryProgress(int secProgress) {
        // The secondary bar is not written for a 0 value or when the manager reports
        // isCacheFile(), so it keeps its last value.
        if (progressBar != null && secProgress != 0 && !getVideoManager().isCacheFile()) {
            progressBar.setSecondaryProgress(secProgress);
        }
    }

    /**
     * 显示现在的播放时间 和总时间
     *
     * @param timeMs
     * @return
     */
    public static String stringForTime(int timeMs) {
        // Values of zero or less, and values of 24 hours (86400000 ms) or more, are shown as
        // 00:00.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        // For example, 3725000 ms is 3725 s, which gives 1:02:05, and 65000 ms gives 01:05. Hours
        // are not zero-padded.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        // A new Formatter using the default locale is built on each call, so the method keeps no
        // shared state.
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public ImageView getImgCover() {
        return imgCover;
    }

    public ControlUIChangeListener getUiChangeListener() {
        return uiChangeListener;
    }

    public void setUiChangeListener(ControlUIChangeListener uiChangeListener) {
        this.uiChangeListener = uiChangeListener;
    }

    public void removeUiChangeListener() {
        // Has the same effect as setUiChangeListener(null).
        this.uiChangeListener = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the listener is gone, so callers must set it again if the view is
        // reattached.
        this.uiChangeListener = null;
    }

    @Override
    protected void setErrorInfo(int what, String extra) {
    }

    /**
     * 选择是否显示操作控制区 ui  默认 不使用
     *
     * @param withBottomControlView true 显示
     */
    public void setWithBottomControlView(boolean withBottomControlView) {
        // The flag is read only on the next show or hide of the bottom bar; setting it doesn't
        // change the bar's current visibility.
        this.withBottomControlView = withBottomControlView;
    }


    /**
     * 暂停播放，不显示操作控制区
     */
    public void videoPauseWithOutControlView() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            // A pause requested while preparing is recorded in mPauseBeforePrepared; nothing else
            // happens unless the manager already reports playing.
            mPauseBeforePrepared = true;
        }
        try {
            if (getVideoManager() != null) {
                if (getVideoManager().isPlaying()) {
                    // The state is set directly instead of through setStateAndUi, so
                    // resolveUIState doesn't run and the progress timer keeps its current
                    // schedule.
                    mCurrentState = CURRENT_STATE_PAUSE;
                    // The position is saved before pausing; videoResumeWithoutControlView resumes
                    // only if it is zero or more.
                    mCurrentPosition = getVideoManager().getCurrentPosition();
                    if (getVideoManager() != null) {
                        getVideoManager().pause();
                    }

                    changeUiToPauseWithOutControlView();
                    cancelDismissControlViewTimer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeUiToPauseWithOutControlView() {
        setViewShowState(layoutBottom, GONE);
        setViewShowState(btnStart, VISIBLE);
        setViewShowState(loadingView, INVISIBLE);
        setViewShowState(imgCover, INVISIBLE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(GONE);
            uiChangeListener.onBottomUIChange(GONE);
            uiChangeListener.updateStartImage((mCurrentState == CURRENT_STATE_PLAYING));
            uiChangeListener.onVideoError(GONE);
        }
    }


    public void videoResumeWithoutControlView() {
        // The pause-before-prepared request is cleared in every state; playback resumes only when
        // the state is PAUSE.
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            try {
                if (mCurrentPosition >= 0) {
                    if (getVideoManager() != null) {
                        getVideoManager().start();
                        // Like the pause path, this sets the state directly, then restarts the
                        // progress timer and hides every control.
                        mCurrentState = CURRENT_STATE_PLAYING;
                        startProgressTimer();
                        changeUiToPlayWithoutControlView();
                        // Transient audio focus on the music stream is requested unless
                        // mReleaseWhenLossAudio is true.
                        if (mAudioManager != null && !mReleaseWhenLossAudio) {
                            mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void changeUiToPlayWithoutControlView() {
        // Every local widget is set to GONE, and the listener is told to hide its bars and error
        // view.
        setViewShowState(layoutBottom, GONE);
        setViewShowState(btnStart, GONE);
        setViewShowState(loadingView, GONE);
        setViewShowState(imgCover, GONE);
        if (uiChangeListener != null) {
            uiChangeListener.onTopUIChange(GONE);
            uiChangeListener.onBottomUIChange(GONE);
            uiChangeListener.updateStartImage((mCurrentState == CURRENT_STATE_PLAYING));
            uiChangeListener.onVideoError(GONE);
        }
    }
}
