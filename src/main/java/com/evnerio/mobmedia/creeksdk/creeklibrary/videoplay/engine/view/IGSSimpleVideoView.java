/*
 * Wraps the shared VideoPlayManager player in a view that follows the base view's play states and
 * reports playback progress. setStateAndUi is the hub: on each state change it resets, releases or
 * times progress, tells the host about completion, then resolveUIState shows or hides the loading
 * indicator. While the timer runs, progressTask reads the current position, and setTextAndProgress
 * sends it to the manager's listener and to this view's own listener. clickStartIcon toggles play
 * and pause from user input, and errors and completion reach the host through OnSimpleCallback.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoPlayManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.VideoViewBridge;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.listener.VideoProgressListener;

import java.util.Formatter;
import java.util.Locale;

public class IGSSimpleVideoView extends IGSBaseVideoView {
    private TextView textRatio;
    private LoadingView loadingView;
    private VideoProgressListener videoProgressListener;
    private OnSimpleCallback simpleCallback;
    /**
     * Set by startProgressTimer and cleared by cancelProgressTimer; progressTask reposts itself
     * only while this is true.
     */
    protected boolean postProgress = false;
    /**
     * Set through setOnResume; onGankAudio resumes a paused video only while this is true.
     */
    private boolean appOnFront = false;

    public IGSSimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IGSSimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IGSSimpleVideoView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // The layout from getLayoutId must contain both ids. The resolution text starts hidden
        // even though onVideoSizeChanged keeps writing to it.
        loadingView = (LoadingView) findViewById(R.id.video_loading_view);
        textRatio = findViewById(R.id.text_ratio);
        textRatio.setVisibility(GONE);
    }

    @Override
    protected void setErrorInfo(int what, String extra) {
        // The host callback is told before the error is logged.
        if (simpleCallback != null) {
            simpleCallback.onError(what, extra);
        }
        LogHelper.e("videoView", "error info " + extra);
    }


    public void setVideoProgressListener(VideoProgressListener videoProgressListener) {
        this.videoProgressListener = videoProgressListener;
    }

    public void setSimpleCallback(OnSimpleCallback simpleCallback) {
        this.simpleCallback = simpleCallback;
    }

    @Override
    public void onBufferingUpdate(final int percent) {
        // post defers the work to the view's message queue, so the state is checked when the
        // runnable runs, not when the callback arrives.
        this.post(new Runnable() {
            @Override
            public void run() {
                // Buffer updates are ignored while idle or preparing, and a percent of 0 is
                // skipped, so mBufferPoint keeps its last nonzero value.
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
        // Hands the singleton the application context rather than this view's context on every
        // call.
        VideoPlayManager.instance().initContext(getContext().getApplicationContext());
        return VideoPlayManager.instance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.gss_res_simple_video_view_layout;
    }


    @Override
    public void startPlay() {
        prepareVideo();
    }

    @Override
    public void onPrepared() {
        // Pushes the last buffered percent before the base class runs. The timer starts only if
        // the state after super.onPrepared is still preparing or auto-complete.
        setTextAndProgress(mBufferPoint, true);
        super.onPrepared();
        if (mCurrentState != CURRENT_STATE_PREPAREING && mCurrentState != CURRENT_STATE_AUTO_COMPLETE)
            return;
        startProgressTimer();
    }


    @Override
    public ViewGroup getTextureContainer() {
        return rootView.findViewById(R.id.surface_container);
    }

    @Override
    public void onClickUiToggle(MotionEvent motionEvent) {

    }

    @Override
    public void onBackFullscreen() {

    }

    /**
     * 播放按钮的逻辑
     */
    public void clickStartIcon() {
        // Without a url, or while lossAudio is set, the button does nothing.
        if (TextUtils.isEmpty(mUrl) || lossAudio) {
            return;
        }
        if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR) {

            if (mCurrentState == CURRENT_STATE_PLAYING) {
                try {
                    onVideoPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setStateAndUi(CURRENT_STATE_PAUSE);
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {

                // When paused before playback has ever begun and no start-after-prepare is
                // pending, startAfterPrepared is requested before the manager starts.
                if (!mHadPlay && !mStartAfterPrepared) {
                    startAfterPrepared();
                }

                try {
                    getVideoManager().start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setStateAndUi(CURRENT_STATE_PLAYING);
            } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                // Auto-complete restarts through startButtonLogic, as normal and error do below.
                // Preparing and buffering states fall through and do nothing.
                startButtonLogic();
            }
        } else {
            startButtonLogic();
        }
    }

    @Override
    protected void setStateAndUi(int state) {
        // The state is stored before any side effect, because methods called below, such as
        // setProgressAndTime, read mCurrentState.
        mCurrentState = state;

        // Completion, error, or a reset to normal by the view holding the current media listener
        // all clear mHadPrepared.
        if ((mCurrentState == CURRENT_STATE_NORMAL && isCurrentMediaListener()) ||
                state == CURRENT_STATE_AUTO_COMPLETE ||
                state == CURRENT_STATE_ERROR) {

            mHadPrepared = false;
        }

        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
                // Only the view registered as the current media listener tears down the shared
                // player, so a reset on another view leaves playback alone.
                if (isCurrentMediaListener()) {
                    resetProgressAndTime();
                    cancelProgressTimer();
                    getVideoManager().releaseMediaPlayer();
                    mBufferPoint = 0;
                    mSaveChangeViewTIme = 0;
                    if (mAudioManager != null) {
                        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                    }
                }
                break;
            case CURRENT_STATE_PREPAREING:
                resetProgressAndTime();
                break;
            case CURRENT_STATE_PLAYING:
                if (isCurrentMediaListener()) {
                    startProgressTimer();
                }
                break;
            case CURRENT_STATE_PAUSE:
                break;
            case CURRENT_STATE_ERROR:
                if (isCurrentMediaListener()) {
                    getVideoManager().releaseMediaPlayer();
                }
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                cancelProgressTimer();
                // mCurrentState is now AUTO_COMPLETE, so setProgressAndTime does not forward this
                // to videoProgressListener. Only the manager's listener below receives the final
                // 100/100.
                setProgressAndTime(100, 100, getDuration(), getDuration(), false);
                if (getVideoManager().getVideoProgressListener() != null) {
                    getVideoManager().getVideoProgressListener().onProgress(100, 100, getDuration(), getDuration());
                }
                if (simpleCallback != null) {
                    simpleCallback.onComplete();
                }
                break;
        }
        // PLAYING_BUFFERING_START has no case in the switch above, so entering it only changes the
        // UI.
        resolveUIState(state);
    }

    /**
     * Maps each state to one changeUiTo method. Any state without a case leaves the UI as it is.
     */
    protected void resolveUIState(int state) {
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
        }
    }

    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        int currentVideoWidth = getVideoManager().getCurrentVideoWidth();
        int currentVideoHeight = getVideoManager().getCurrentVideoHeight();
        // For example, a 1920 by 1080 stream shows "1920x1080".
        textRatio.setText(currentVideoWidth + "x" + currentVideoHeight);
    }

    @Override
    protected void changeUiToNormal() {

    }

    @Override
    protected void changeUiToPreparingShow() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPauseShow() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToError() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void changeUiToClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPreparingClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPlayingClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPauseClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToCompleteClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void hideAllWidget() {
        loadingView.setVisibility(View.GONE);
    }

    protected void startProgressTimer() {
        // Cancelling first keeps at most one progressTask chain queued. The first tick comes after
        // 300 ms and later ones every 1000 ms.
        cancelProgressTimer();
        postProgress = true;
        postDelayed(progressTask, 300);
    }

    protected void cancelProgressTimer() {
        postProgress = false;
        this.removeCallbacks(progressTask);
    }

    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Ticks during preparing or buffering skip the update but still repost, so the loop
            // survives those states.
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                setTextAndProgress(mBufferPoint, false);
            }
            if (postProgress) {
                postDelayed(this, 1000);
            }
        }
    };

    protected void resetProgressAndTime() {
        if (getVideoManager().getVideoProgressListener() != null) {
            // Only the manager's listener hears the reset: progress, buffer and position 0, with
            // the current duration.
            getVideoManager().getVideoProgressListener().onProgress(0, 0, 0, getDuration());
        }
    }

    protected void setTextAndProgress(int secProgress, boolean forceChanges) {
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        // Percent played in whole numbers: position 30000 ms of 120000 ms gives 30000*100/120000 =
        // 25. A zero duration is replaced by 1 to avoid dividing by zero.
        int progress = position * 100 / (duration == 0 ? 1 : duration);
        setProgressAndTime(progress, secProgress, position, duration, forceChanges);
        // Unlike videoProgressListener, the manager's listener gets every tick regardless of
        // state.
        if (getVideoManager().getVideoProgressListener() != null) {
            getVideoManager().getVideoProgressListener().onProgress(progress, secProgress, position, duration);
        }
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {

        // videoProgressListener hears only while PLAYING, so ticks during pause reach only the
        // manager's listener.
        if (videoProgressListener != null && mCurrentState == CURRENT_STATE_PLAYING) {
            videoProgressListener.onProgress(progress, secProgress, currentTime, totalTime);
        }
    }


    public static String stringForTime(int timeMs) {
        // Non-positive times, and times of 24 hours or more, show as "00:00".
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        // For example, 3725000 ms gives 3725 s, which is 1 h, 2 min, 5 s, shown as "1:02:05".
        // 65000 ms has no hours and gives "01:05".
        if (hours > 0) return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else return formatter.format("%02d:%02d", minutes, seconds).toString();
    }


    @Override
    protected void onGankAudio() {
        super.onGankAudio();
        // After the base handling, playback resumes through clickStartIcon only when the app is in
        // front and the video is paused.
        if (appOnFront) {
            if (mCurrentState == CURRENT_STATE_PAUSE) {
                clickStartIcon();
            }
        }
    }

    public void setOnResume(boolean appOnFront) {
        this.appOnFront = appOnFront;
    }

    /**
     * onError receives the code and text passed to setErrorInfo. onComplete fires each time the
     * state becomes AUTO_COMPLETE.
     */
    public interface OnSimpleCallback {

        void onError(int what, String msg);

        void onComplete();
    }
}
