/*
 * Renders one remote Agora user's video inside this layout. initPlayer attaches an RtcEngine and
 * an event handler, and updateUid chooses the user. The handler binds the shared SurfaceView when
 * that user joins and unbinds it when they go offline, posting both through the UI helper.
 * stopLive and recoverLive pause and resume rendering, and releasePlayer unbinds the view and
 * removes the handler.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class GSSVideoPlayerLayout extends FrameLayout {
    private final String TAG = GSSVideoPlayerLayout.class.getSimpleName();
    /**
     * Stays negative until updateUid is called, and recoverLive and stopLive do nothing while it
     * is not positive.
     */
    private int AgoraUid = -10000;
    private RtcEngine engine;
    /**
     * While true, join and offline events for the user are ignored, so a paused view is not
     * rebound.
     */
    private boolean isStop;
    public GSSVideoPlayerLayout(Context context) {
        super(context);
        initView(context);
    }

    public GSSVideoPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GSSVideoPlayerLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initPlayer(RtcEngine engine) {
        this.engine = engine;
        this.engine.addHandler(iRtcEngineEventHandler);
    }

    public void updateUid(int id) {
        AgoraUid = id;
    }

    public void recoverLive() {
        if (AgoraUid > 0 && engine != null) {
            isStop = false;
            prepare(AgoraUid, 0);
        }
    }

    public void stopLive() {
        if (AgoraUid > 0 && engine != null) {
            isStop = true;
            stop();
        }
    }

    private void prepare(int AgoraUid, int elapsed) {
        stop();
        if (engine == null) {
            return;
        }
        SurfaceView surfaceView = AgoraVideoInstance.getInstance().getSurfaceView(getContext());
        // The SurfaceView is shared through AgoraVideoInstance, so it is first detached from any
        // previous parent; adding a view that still has a parent throws IllegalStateException.
        if (surfaceView != null && surfaceView.getParent() != null) {
            ViewParent parent = surfaceView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(surfaceView);
            }
        }
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        engine.setRemoteVideoStreamType(AgoraUid, 0);
        engine.setupRemoteVideo(
                new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_FIT, AgoraUid));
    }

    public void stop() {
        if (engine == null) {
            return;
        }
        // Binding a null view to the user releases the previous render target before the child
        // views are removed.
        engine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_FIT, AgoraUid));
        if (getChildCount() > 0) {
            removeAllViews();
        }
    }

    private void initView(Context context) {
    }

    public void releasePlayer() {
        stop();
        if (engine != null) {
            engine.removeHandler(iRtcEngineEventHandler);
        }
    }

    private final IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            if (AgoraUid != uid) {
                return;
            }
            if (isStop) {
                return;
            }
            // Events for other users are ignored, and the rebinding, which changes views, is
            // posted through ThreadPool.runOnUi.
            ThreadPool.runOnUi(() -> prepare(uid, elapsed));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            if (AgoraUid != uid) {
                return;
            }
            if (isStop) {
                return;
            }
            ThreadPool.runOnUi(() -> stop());
        }
    };
}
