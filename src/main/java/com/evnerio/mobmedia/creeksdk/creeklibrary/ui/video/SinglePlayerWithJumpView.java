/*
 * Shows a video player inside this layout with an optional skip button, plays one URL, and reports
 * through OnPlayCallback how the session ended. showAndPlay stores the auto-close flag and the
 * callback, which the video callbacks, the skip button and the back key read later. Every exit
 * path goes through closePage, which pauses and releases the player before calling back. A
 * lifecycle observer, registered only when the inflating context is a LifecycleOwner, pauses
 * playback when the host pauses and restarts it after the next resume. Detaching from the window
 * releases the player and unregisters that observer.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.PlayerFactory;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.view.IGSSimpleVideoView;

public class SinglePlayerWithJumpView extends RelativeLayout implements LifecycleObserver {

    private IGSSimpleVideoView videoView;
    private ImageView btnJump;
    /**
     * Set on each showAndPlay call; while false, an error or completion leaves the view open and
     * no callback runs.
     */
    private boolean autoClose;
    private LifecycleObserver lifecycleObserver;
    private OnPlayCallback onPlayCallback;
    /**
     * True from a host ON_PAUSE until the next ON_RESUME, so only a resume that follows a pause
     * restarts playback.
     */
    private boolean onPaused = false;

    public interface OnPlayCallback {
        /**
         * state is 0 on completion, 1 on the skip button or back key, and 2 on a playback error;
         * errorCode is -1 and errorMsg is empty unless state is 2.
         */
        void onClose(int state, int errorCode, String errorMsg);
    }

    public SinglePlayerWithJumpView(Context context) {
        super(context);
        init(context);
    }

    public SinglePlayerWithJumpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SinglePlayerWithJumpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gss_res_gingle_video_with_jump_ayout, this);
        videoView = findViewById(R.id.video_view);
        btnJump = (ImageView) findViewById(R.id.btn_jump);
        PlayerFactory.setDefaultExoPlayerManager(getContext());
        // The observer is added only when the view is built with a LifecycleOwner context; with
        // any other context, host pause and resume never reach the player.
        if (context instanceof LifecycleOwner) {
            lifecycleObserver = new MyObserver();
            ((LifecycleOwner) context).getLifecycle().addObserver(lifecycleObserver);
        }
        btnJump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(1,-1,"");
            }
        });

        videoView.setSimpleCallback(new IGSSimpleVideoView.OnSimpleCallback() {
            @Override
            public void onError(int errorType, String info) {
                if (autoClose) {
                    // An error while no network is available does not close the view, so the
                    // player stays on screen and no callback runs.
                    if (NetworkUtils.isNetworkAvaialble(getContext())) {
                        closePage(2,errorType,info);
                    }
                }
            }
            @Override
            public void onComplete() {
                if (autoClose) {
                    closePage(0,-1,"");
                }
            }
        });
    }

    public void showAndPlay(String videoUrl, boolean enableJump, boolean enableAutoclose,
                            OnPlayCallback callback) {
        setVisibility(View.VISIBLE);
        // Taking focus lets the key listener below receive the back key; being clickable makes
        // this layout consume touches instead of passing them to views behind it.
        setFocusableInTouchMode(true);
        requestFocus();
        setClickable(true);
        autoClose = enableAutoclose;
        onPlayCallback = callback;
        btnJump.setVisibility(enableJump ? VISIBLE : GONE);
        videoView.setUp(videoUrl, true, null); // 重新设置VIDEO
        videoView.startButtonLogic();
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent keyEvent) { //监听返回键
                // Acting only on ACTION_UP handles each press once; when jump is disabled it
                // returns false, so the back key reaches the host as usual.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keycode == KeyEvent.KEYCODE_BACK) {
                        if (enableJump) {
                            closePage(1, -1, "");
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * The player is paused and released before the callback runs, so the receiver always sees a
     * stopped player; the view is not hidden here and the callback fires on every call.
     */
    private void closePage(int state, int errorCode, String info) {
        videoView.onVideoPause();
        videoView.release();
        if (onPlayCallback != null) {
            onPlayCallback.onClose(state, errorCode,info);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        videoView.onVideoPause();
        videoView.release();
        // After this, any later closePage on this view has no receiver to call.
        onPlayCallback = null;
        if (getContext() instanceof LifecycleOwner) ((LifecycleOwner) getContext()).getLifecycle().removeObserver(lifecycleObserver);
        super.onDetachedFromWindow();
    }

    class MyObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void onResume() {
            if (videoView != null && onPaused) {
                // The restart runs 300 ms later, posted on this view, and only when a pause came
                // first, so the first resume after creation does not start playback by itself.
                postDelayed(new Runnable() {
                    public void run() {
                        videoView.clickStartIcon();
                    }
                }, 300);
            }
            if (videoView != null) {
                videoView.setOnResume(true);
            }
            onPaused = false;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause() {
            if (videoView != null) {
                // The player is marked as not resumed before it is paused; onPaused then arms the
                // restart in onResume.
                videoView.setOnResume(false);
                videoView.onVideoPause();
            }
            onPaused = true;
        }
    }

}
