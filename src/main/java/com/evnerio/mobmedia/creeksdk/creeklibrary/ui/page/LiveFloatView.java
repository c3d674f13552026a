/*
 * Shows a remote stream from an RtcEngine in a small draggable overlay, with two buttons that
 * appear for a while after a tap. initPlayer must run first: it gets an engine using the app ID
 * from GSSLib's auth data and registers the event handler, and every player method returns early
 * while no engine is set. Engine callbacks are moved to the UI thread. There they start or stop
 * the surface for the watched uid, update mFloatLiveState and toggle the offline text. Taps on the
 * drag view show the buttons, while touches elsewhere and a five-second timer hide them.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.DragView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class LiveFloatView extends FrameLayout implements DragView.OnDragViewClickListener, View.OnClickListener {
    /**
     * What value for the delayed message that hides both buttons; any other message leaves them
     * alone.
     */
    private final int MESSAGE_WHAT_HIDE_VIEW = 0x10001;
    private FrameLayout mVideoPlayer;
    private DragView mDragView;
    private RtcEngine engine;
    private TextView mErrorText;
    private View mGoLiveBtn;
    private View mCloseLiveBtn;
    private LiveFloatViewInterface mLiveFloatViewInterface;

    private int uid;
    /**
     * Holds 0 after a failed init, 5 after offline, leave or connection-state 5 events, and
     * otherwise the last remote video state seen for uid; isShowFloatLive reads it.
     */
    private int mFloatLiveState;

    /**
     * Bound to the looper of the thread that builds the view. The buttons are hidden after
     * super.dispatchMessage has run.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MESSAGE_WHAT_HIDE_VIEW) {
                mGoLiveBtn.setVisibility(GONE);
                mCloseLiveBtn.setVisibility(GONE);
            }
        }
    };


    public LiveFloatView(Context context) {
        super(context);
        initView();
    }

    public LiveFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.gss_res_live_float_layout, this);
        mVideoPlayer = findViewById(R.id.gvp_video_play_view);
        mDragView = findViewById(R.id.dv_float_drag_view);
        mDragView.setOnDragViewClickListener(this);

        mErrorText = findViewById(R.id.tv_error_text_view);
        // The offline text is set once here, and only its visibility changes later.
        mErrorText.setText(LanguageUtils.getInstance().getString("gss_res_float_live_offline_text"));

        mGoLiveBtn = findViewById(R.id.view_go_live_btn);
        mGoLiveBtn.setOnClickListener(this);
        mCloseLiveBtn = findViewById(R.id.view_close_live_btn);
        mCloseLiveBtn.setOnClickListener(this);
    }

    /**
     * Returns with engine null and state 0 if there is no auth data or no engine comes back. On
     * success it leaves mFloatLiveState unchanged.
     */
    public void initPlayer() {
        AuthBean authBean = GSSLib.getAuthBean();
        if (null == authBean) {
            engine = null;
            mFloatLiveState = 0;
            return;
        }
        RtcEngine rtcEngine = AgoraVideoInstance.getInstance().initStreamComponent(this.getContext(), authBean.getAgoraAppID());
        if (null == rtcEngine) {
            engine = null;
            mFloatLiveState = 0;
            return;
        }
        engine = rtcEngine;
        engine.addHandler(iRtcEngineEventHandler);
    }


    /**
     * Only stores the uid to watch; onUserJoined uses it to start playback when that user joins.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void startVideoPlayer(int uid) {
        if (engine == null) return;
        // Stopping first detaches the canvas of the old uid, since this.uid is only replaced on
        // the next line, and removes the old surface so that only one surface is in the container.
        stopVideoPlayer();
        this.uid = uid;
        SurfaceView mRemoteVideoStreamView = AgoraVideoInstance.getInstance().getSurfaceView(this.getContext());
        // Both -1 values are MATCH_PARENT, so the surface fills the video container.
        mVideoPlayer.addView(mRemoteVideoStreamView, new LayoutParams(-1, -1));
        engine.setRemoteVideoStreamType(uid, 1);
        engine.setupRemoteVideo(new VideoCanvas(mRemoteVideoStreamView, 2, uid));
    }

    public void stopVideoPlayer() {
        if (engine == null) return;
        // A canvas with a null view unbinds rendering for the current uid before its surface is
        // removed.
        engine.setupRemoteVideo(new VideoCanvas(null, 2, uid));
        if (null != mVideoPlayer && 0 < mVideoPlayer.getChildCount()) {
            mVideoPlayer.removeAllViews();
        }
    }

    public void releasePlayer() {
        stopVideoPlayer();
        if (engine != null) {
            // Only the handler is removed, and engine keeps its reference, so initPlayer has to
            // run again to get callbacks.
            engine.removeHandler(iRtcEngineEventHandler);
        }
    }

    @Override
    public void onDragViewClick(View targetView) {
        showControlView();
    }

    @Override
    public void onDoubleViewClick(View targetView) {
        stopVideoPlayer();
        if (null != mLiveFloatViewInterface) {
            mLiveFloatViewInterface.callBackLiveRoom();
        }
    }

    private void showControlView() {
        // Runs only when neither button is visible. A tap while they show does nothing and does
        // not restart the five-second timer.
        if (null != mGoLiveBtn && VISIBLE != mGoLiveBtn.getVisibility()
                && null != mCloseLiveBtn && VISIBLE != mCloseLiveBtn.getVisibility()) {

            mGoLiveBtn.setVisibility(VISIBLE);
            mCloseLiveBtn.setVisibility(VISIBLE);

            if (null != mHandler) {
                // Drops any pending hide before queuing a new one, so only one timer is live.
                mHandler.removeMessages(MESSAGE_WHAT_HIDE_VIEW);
                mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE_VIEW, 5000);
            }
        }
    }

    private void hideControlView() {
        // Returns early only when neither button is visible; otherwise it cancels the pending hide
        // and sends one to run at once.
        if ((null == mGoLiveBtn || VISIBLE != mGoLiveBtn.getVisibility())
                && (null == mCloseLiveBtn || VISIBLE != mCloseLiveBtn.getVisibility())) {
            return;
        }
        if (null != mHandler) {
            mHandler.removeMessages(MESSAGE_WHAT_HIDE_VIEW);
            mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_VIEW);
        }
    }

    public void setLiveFloatViewInterface(LiveFloatViewInterface liveFloatViewInterface) {
        mLiveFloatViewInterface = liveFloatViewInterface;
    }

    public boolean isShowFloatLive() {
        // Only states 1, 2 and 3 count as showing, so 0, 4 and 5 report that the float live is not
        // showing.
        return mFloatLiveState == 1
                || mFloatLiveState == 2
                || mFloatLiveState == 3;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.view_go_live_btn) {
            stopVideoPlayer();
            if (null != mLiveFloatViewInterface) {
                mLiveFloatViewInterface.callBackLiveRoom();
            }
        } else if (viewId == R.id.view_close_live_btn) {
            GSSLib.closeGameStreaming();
        }
    }

    interface LiveFloatViewInterface {
        void callBackLiveRoom();
    }

    private void showLiveError() {
        // Posted to the view's queue, so it can be called from any thread, and the visibility
        // check skips redundant changes.
        post(() -> {
            if (null != mErrorText && View.VISIBLE != mErrorText.getVisibility()) {
                mErrorText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showLivePlayer() {
        post(() -> {
            if (null != mErrorText && View.GONE != mErrorText.getVisibility()) {
                mErrorText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches outside the drag view hide the buttons. The event still goes to super, so the
        // touch is not consumed here.
        if (null != mDragView && !inRangeOfView(mDragView, event)) {
            hideControlView();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // When the overlay becomes GONE the drag view goes back to its start position, so the next
        // show does not keep the old drag offset.
        if (visibility == View.GONE && null != mDragView) {
            mDragView.initPosition();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Compares raw screen coordinates, edges included. For a view at (100, 200) that is 50 wide, a
     * raw x of 150 counts as inside and 151 does not.
     */
    public boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return ev.getRawX() >= x
                && ev.getRawX() <= (x + view.getWidth())
                && ev.getRawY() >= y
                && ev.getRawY() <= (y + view.getHeight());
    }

    private final IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            // Playback starts only for the watched uid, and only while the streaming status is the
            // float state.
            if (LiveFloatView.this.uid == uid && GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
                ThreadPool.runOnUi(() -> startVideoPlayer(uid));
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            // Only the watched uid matters. The player is stopped before the error text is shown,
            // and the state becomes 5.
            if (LiveFloatView.this.uid == uid) {
                ThreadPool.runOnUi(() -> {
                    stopVideoPlayer();
                    showLiveError();
                    mFloatLiveState = 5;
                });
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            // Leaving the channel is not filtered by uid: the state becomes 5 and playback stops
            // for whatever uid is current.
            ThreadPool.runOnUi(() -> {
                mFloatLiveState = 5;
                stopVideoPlayer();
                showLiveError();
            });
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            ThreadPool.runOnUi(() -> {
                // Only connection state 5 is handled; other states change nothing here, and the
                // player is not stopped.
                if (state == 5) {
                    showLiveError();
                    mFloatLiveState = 5;
                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            // uid is compared on the callback thread, before the UI work is queued.
            if (LiveFloatView.this.uid != uid) {
                return;
            }
            ThreadPool.runOnUi(() -> {
                // The raw state is stored before the display branch, so isShowFloatLive follows
                // it. State 4 shows the error, 1 or 2 hide it, and any other value leaves the text
                // as it is.
                mFloatLiveState = state;
                if (state == 4) {
                    showLiveError();
                } else if (state == 2 ||
                        state == 1) {
                    showLivePlayer();
                }
            });
        }
    };
}
