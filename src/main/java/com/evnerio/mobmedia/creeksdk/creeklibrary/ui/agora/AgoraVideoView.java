/*
 * Embeds a video player layout and a status overlay in a FrameLayout and drives both from an
 * RtcEngine that the caller supplies. The expected order is construction (which inflates the
 * views), then initData to bind the overlay to a lifecycle, then init to register the event
 * handler and hand the engine to the player, then preparePlayerDataSource to join a channel, and
 * finally leaveChannel or release. Engine callbacks, public update methods and the overlay's
 * timeout all funnel into playerStatusChange. That method records the status and posts the overlay
 * update and the listener callback to the UI thread. The engine reference, the streamer uid, the
 * pause flag and the joining flag are shared between the public methods and the engine callbacks.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSVideoPlayerLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatPlayerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraVideoView extends FrameLayout {

    private static final String TAG = AgoraVideoView.class.getName();
    private RtcEngine mRtcEngine;
    private GSSVideoPlayerLayout mPlayerView;
    /**
     * Set to true just before joinChannel and cleared on the UI thread in onJoinChannelSuccess, or
     * by leaveChannel. While it is true, a new preparePlayerDataSource call first leaves the
     * channel, even if the connection state still reads disconnected.
     */
    private boolean mIsJoiningAgoraChannel;
    private String agoraChannelName;
    /**
     * Compared with the uid in onUserJoined and onUserOffline to pick out the streamer. It stays 0
     * until preparePlayerDataSource parses a non-empty streamer uid.
     */
    private int agoraStreamerID;
    private CompatPlayerView mPlayStatusView;
    private PlayerViewInterface mPlayerViewInterface;
    /**
     * Written on the calling thread before the UI post in playerStatusChange, so getPlaybackState
     * returns the new value at once, even before the overlay has redrawn.
     */
    private PlayerStatus status;
    /**
     * Set by pause(). The remote audio and video callbacks report PAUSING only when this flag is
     * true and the reason is 3.
     */
    private boolean isPause;
    /**
     * Controls only the overlay update in playerStatusChange; the registered listener still
     * receives every status change.
     */
    private boolean isShowStatus = true;

    /**
     * 接口回调
     */
    public interface PlayerViewInterface {

        /**
         * 播放状态变化
         */
        void playerStatusChange(AgoraVideoView view, PlayerStatus status, int code, String message);

        /**
         * 主播加入通知
         */
        default void onAgoraUserJoin() {

        }
    }

    public AgoraVideoView(Context context) {
        super(context);
        initView();
    }

    public AgoraVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AgoraVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.gss_res_agora_video_layout, this);
        mPlayerView = findViewById(R.id.gvp_video_play_view);
        mPlayStatusView = findViewById(R.id.play_status_view);
        // A timeout from the status view is reported the same way as the streamer going offline:
        // END with code 4098.
        mPlayStatusView.setTimeOutListener(view -> {
            updatePlayerLeaveStatus();
        });
    }

    /**
     * 状态 View 数据初始化，绑定页面生命周期
     */
    public void initData(LifecycleOwner owner) {
        mPlayStatusView.initData(owner);
    }

    /**
     * RTC 引擎初始化
     *
     * @param mRtcEngine AgoraEngine
     */
    public void init(RtcEngine mRtcEngine) {
        // A null engine is ignored and any engine set earlier is kept. If none was ever set, the
        // methods that check mRtcEngine keep returning without doing anything.
        if (mRtcEngine == null) {
            return;
        }
        this.mRtcEngine = mRtcEngine;
        // The handler registered here is removed again in release(), which also drops the engine
        // reference.
        mRtcEngine.addHandler(mIRtcEngineEventHandler);
        mPlayerView.initPlayer(mRtcEngine);
    }

    /**
     * 控制状态指示是否展示
     */
    public void setPlayerStatusVisible(boolean visible) {
        isShowStatus = visible;
        mPlayStatusView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 配置视频播放数据源->channelName，uid
     *
     * @param uid         观众 uid
     * @param StreamerUid 主播 uid
     * @param channelName 频道号
     */
    public void preparePlayerDataSource(String uid, String StreamerUid, String token, String channelName) {
        // The channel name is stored even when the early return below is taken; it is used only in
        // the log messages of the user callbacks.
        this.agoraChannelName = channelName;
        if (TextUtils.isEmpty(StreamerUid)){
            return;
        }
        // Integer.parseInt throws NumberFormatException for a non-numeric streamer uid, and
        // nothing here catches it.
        this.agoraStreamerID= Integer.parseInt(StreamerUid);
        // Without an engine, the streamer uid is recorded and passed on to nothing; no join is
        // attempted.
        if (mRtcEngine == null) return;
        // Any existing connection or pending join is left first, so the join below always starts a
        // fresh session.
        if (mRtcEngine.getConnectionState() != Constants.CONNECTION_STATE_DISCONNECTED || mIsJoiningAgoraChannel) {
            mRtcEngine.leaveChannel();
        }
        mIsJoiningAgoraChannel = true;
        mPlayerView.updateUid(agoraStreamerID);

        // Stays 0 when the audience uid is empty, which lets the Agora SDK assign a uid. A
        // non-numeric uid throws just as the streamer uid does.
        int joinUid = 0;
        if (!TextUtils.isEmpty(uid)) {
            joinUid = Integer.parseInt(uid);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("che.audio.live_for_comm", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON sets the single boolean key shown above before joining. A JSONException is only
        // printed, and the empty object would then still be sent.
        mRtcEngine.setParameters(object.toString());
        mRtcEngine.enableDualStreamMode(true);
        // Agora reports a failure as a negative return value, so Math.abs turns ret -2 into 2
        // before the description lookup. On failure mIsJoiningAgoraChannel stays true.
        int ret = mRtcEngine.joinChannel(token, channelName, "", joinUid);
        if (ret != 0) {
            updatePlayerErrorStatus(RtcEngine.getErrorDescription(Math.abs(ret)));
        }
    }

    /**
     * 停止画面流
     */
    public void stopLivePlayer() {
        mPlayerView.stopLive();
    }

    /**
     * 开始画面流
     */
    public void startLivePlayer() {
        mPlayerView.recoverLive();
    }

    /**
     * 停止播放
     */
    public void leaveChannel() {
        // The overlay switches to LOADING with code 4100 and the player stops, even when no engine
        // is set.
        playerStatusChange(PlayerStatus.LOADING, 4100, "");
        mPlayerView.stop();
        if (mRtcEngine != null) {
            // The joining flag is cleared only inside this branch. A join still pending while the
            // state reads disconnected keeps the flag true, so the next preparePlayerDataSource
            // still calls leaveChannel first.
            if (mRtcEngine.getConnectionState() != Constants.CONNECTION_STATE_DISCONNECTED) {
                mRtcEngine.leaveChannel();
                mIsJoiningAgoraChannel = false;
            }
        }
    }

    /**
     * 释放资源
     * 用于完全清除引擎引用
     */
    public void release() {
        // The engine itself is only detached here, not destroyed. Afterwards, every method that
        // checks mRtcEngine does nothing until init is called again.
        if (mPlayerView != null) {
            mPlayerView.releasePlayer();
        }
        if (mRtcEngine != null) {
            mRtcEngine.removeHandler(mIRtcEngineEventHandler);
            mRtcEngine = null;
        }
    }


    /**
     * Mutes or unmutes all remote audio and video together; isPause is recorded only when an
     * engine is set.
     */
    public void pause(boolean pause) {
        if (mRtcEngine == null) return;
        isPause = pause;
        mRtcEngine.muteAllRemoteVideoStreams(pause);
        mRtcEngine.muteAllRemoteAudioStreams(pause);
    }

    /**
     * The global audio mode is updated before the engine check, so it changes even without an
     * engine.
     */
    public void setAudioMode(boolean audioMode) {
        //更新全局的声音状态
        AgoraVideoInstance.getInstance().setAudioMode(audioMode);

        if (mRtcEngine == null) return;
        // 暂停状态下无法恢复
        if (getPlaybackState() == PlayerStatus.PAUSING) {
            return;
        }
        mRtcEngine.muteAllRemoteVideoStreams(audioMode);
    }

    /**
     * Only flips the global audio-mode flag; it makes no engine or view call.
     */
    public void hideSurfaceView() {
        //更新全局的声音状态
        AgoraVideoInstance.getInstance().setAudioMode(true);
    }

    public void setResumeListener(View.OnClickListener listener) {
        // Wraps the caller's listener so that, while no network is available, a localized toast is
        // shown instead of calling the listener.
        mPlayStatusView.setResumeListener(view -> {
            //刷新之前判断网络状态
            if (!NetworkUtils.isNetworkAvaialble(getContext())) {
                toast(getString("gss_res_network_error"));
            } else {
                listener.onClick(view);
            }
        });
    }

    /**
     * 处理 网络错误
     */
    public boolean isPlayNetWorkError() {
        // 4099 is the code that onConnectionChanged sets when the link is lost with no network,
        // read back from the code the status view last received.
        return mPlayStatusView.getCode() == 4099;
    }


    public void toast(String msg) {
        // Posted so that the toast is built on the UI thread even when the caller is on another
        // thread.
        post(() -> ToastUtils.toastVideoCenter(getContext(), this, msg));
    }

    public void setRefreshListener(View.OnClickListener listener) {
        mPlayStatusView.setRefreshListener(listener);
    }

    public void setPlayerViewInterface(PlayerViewInterface playerViewInterface) {
        this.mPlayerViewInterface = playerViewInterface;
    }

    public PlayerStatus getPlaybackState() {
        return status;
    }

    /**
     * Errors and the end-with-message case share code 4096 with most engine-driven updates; only
     * leave (4098) and offline (4097) carry their own codes and localized hints.
     */
    public void updatePlayerErrorStatus(String message) {
        playerStatusChange(PlayerStatus.ERROR, 4096, message);
    }

    public void updatePlayerLeaveStatus() {
        playerStatusChange(PlayerStatus.END, 4098, getString("gss_res_anchor_shift_hint"));
    }

    public void updatePlayerOfflineStatus() {
        playerStatusChange(PlayerStatus.END, 4097, getString("gss_res_anchor_offline_hint"));
    }

    public void updatePlayerEndStatus(String message) {
        playerStatusChange(PlayerStatus.END, 4096, message);
    }

    public void updatePlayerPauseStatus() {
        playerStatusChange(PlayerStatus.PAUSING, 4096, null);
    }

    private void playerStatusChange(PlayerStatus status, int code, String message) {
        this.status = status;
        // Callbacks from the Agora SDK arrive off the main thread; posting ensures that the
        // overlay and the listener run on the UI thread, in that order.
        post(() -> {
            if (isShowStatus) {
                mPlayStatusView.updateCompatView(status, code, message);
            }
            if (mPlayerViewInterface != null) {
                mPlayerViewInterface.playerStatusChange(this, status, code, message);
            }
        });
    }

    /**
     * 获取文字内容
     */
    private String getString(String cn) {
        // Looks up the localized text for the given resource key through LanguageUtils.
        return LanguageUtils.getInstance().getString(cn);
    }

    /**
     * 处理连接状态变化
     */
    private void onConnectionChanged(boolean connected) {
        //没网的情况下，不重连
        if (!connected && !NetworkUtils.isNetworkAvaialble(getContext())) {
            LoganHelper.AgoraModuleReport("Agora_Player", "net error");
            playerStatusChange(PlayerStatus.PAUSING, 4099, "net error");
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
                mPlayerView.stop();
            }
        }
    }

    /**
     * 引擎回调
     */
    private final IRtcEngineEventHandler mIRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogHelper.i(TAG, "onJoinChannelSuccess -> Chanel = " + channel + ", uid = " + uid);
            // The joining flag is cleared on the UI thread, matching where the public methods read
            // and write it.
            ThreadPool.runOnUi(() -> {
                mIsJoiningAgoraChannel = false;
                ToastUtils.debugToastShort(getContext(), "onJoinChannelSuccess -> Chanel = " + channel + ", uid = " + uid);
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogHelper.i(TAG, "onUserJoined -> uid = " + uid);
            // Only the configured streamer triggers onAgoraUserJoin; any other uid is just logged.
            if (agoraStreamerID == uid) {
                ThreadPool.runOnUi(() -> {
                    ToastUtils.debugToastShort(getContext(), "onUserJoined -> uid = " + uid);
                    if (mPlayerViewInterface != null) {
                        mPlayerViewInterface.onAgoraUserJoin();
                    }
                });
            } else {
                LoganHelper.w(String.format("STREAM ERROR :: method[onUserJoined], joined user->%s, joining user-> %s, ChannelName: [%s]", agoraStreamerID, uid, agoraChannelName));
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            LogHelper.i(TAG, "onUserOffline -> uid = " + uid + ", reason = " + reason);
            // The streamer going offline becomes END with code 4098, the same as the overlay
            // timeout.
            if (agoraStreamerID == uid) {
                updatePlayerLeaveStatus();
            } else {
                LoganHelper.w(String.format("STREAM ERROR :: method[onUserOffline], offline user->%s, offingline user-> %s, ChannelName: [%s]", agoraStreamerID, uid, agoraChannelName));
            }
        }

        @Override
        public void onError(int err) {
            LogHelper.i(TAG, "onError -> err = " + err);
            ThreadPool.runOnUi(() -> ToastUtils.debugToastShort(getContext(), "onError -> err = " + err));
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            LogHelper.i(TAG, "onConnectionStateChanged -> state = " + state + ", reason = " + reason);
            // Every state except FAILED is only logged and shown as a debug toast; FAILED becomes
            // ERROR with the localized network-error text.
            if (state == Constants.CONNECTION_STATE_DISCONNECTED) {
                LogHelper.i(TAG, "网络连接断开_reason_" + reason);
                Toast("网络连接断开");
            } else if (state == Constants.CONNECTION_STATE_CONNECTING) {
                LogHelper.i(TAG, "建立网络连接中_reason_" + reason);
                Toast("建立网络连接中");
            } else if (state == Constants.CONNECTION_STATE_CONNECTED) {
                LogHelper.i(TAG, "网络已连接_reason_" + reason);
                Toast("网络已连接");
            } else if (state == Constants.CONNECTION_STATE_RECONNECTING) {
                LogHelper.i(TAG, "重新建立网络连接中_reason_" + reason);
                Toast("重新建立网络连接中");
            } else if (state == Constants.CONNECTION_STATE_FAILED) {
                LoganHelper.AgoraModuleReport("Agora_Player", "网络连接失败_reason_" + reason);
                playerStatusChange(PlayerStatus.ERROR, 4096, getString("gss_res_network_error"));
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            LogHelper.i(TAG, "onLeaveChannel -> users = " + stats.users);
            ThreadPool.runOnUi(() -> ToastUtils.debugToastShort(getContext(), "onLeaveChannel -> duration = " + stats.totalDuration));
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            // Routed with false, so onConnectionChanged acts only when the device also has no
            // network.
            onConnectionChanged(false);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            // Only state 0 is handled. Combined with reason 3 and a paused view, it re-reports
            // PAUSING; every other state is ignored.
            if (state == 0) {
                LogHelper.i(TAG, "onRemoteAudioStateChanged::" + reason);
                if (reason == 3 && isPause) {
                    playerStatusChange(PlayerStatus.PAUSING, 4096, null);
                }
            }
        }


        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            // FROZEN maps to LOADING, FAILED to ERROR, and both DECODING and STARTING to PLAYING.
            // STOPPED maps to PAUSING only when paused and the reason is 3, and any other state is
            // ignored.
            if (state == Constants.REMOTE_VIDEO_STATE_FROZEN) {
                //远端视频流卡顿
                LogHelper.i(TAG, "onRemoteVideoStateChanged_远端视频流卡顿_reason_" + reason);
                playerStatusChange(PlayerStatus.LOADING, 4096, "");
            } else if (state == Constants.REMOTE_VIDEO_STATE_FAILED) {
                //远端视频流播放失败
                LoganHelper.AgoraModuleReport("Agora_Player", "onRemoteVideoStateChanged_远端视频流播放失败_reason_" + reason);
                playerStatusChange(PlayerStatus.ERROR, 4096, "reason_" + reason);
            } else if (state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                //远端视频流正在解码，正常播放
                LogHelper.i(TAG, "onRemoteVideoStateChanged_远端视频流正在解码，正常播放_reason_" + reason);
                playerStatusChange(PlayerStatus.PLAYING, 4096, null);
            } else if (state == Constants.REMOTE_VIDEO_STATE_STARTING) {
                //本地用户已接收远端视频首包
                LogHelper.i(TAG, "onRemoteVideoStateChanged_本地用户已接收远端视频首包_reason_" + reason);
                playerStatusChange(PlayerStatus.PLAYING, 4096, null);
            } else if (state == Constants.REMOTE_VIDEO_STATE_STOPPED) {
                //远端视频默认初始状态
                LogHelper.i(TAG, "onRemoteVideoStateChanged_远端视频默认初始状态_reason_" + reason);
                if (reason == 3 && isPause) {
                    playerStatusChange(PlayerStatus.PAUSING, 4096, null);
                }
            }
        }
    };

    /**
     * Posts a debug toast to the UI thread for the connection-state messages above.
     */
    private void Toast(String msg) {
        post(() -> ToastUtils.debugToastShort(getContext(), msg));
    }
}
