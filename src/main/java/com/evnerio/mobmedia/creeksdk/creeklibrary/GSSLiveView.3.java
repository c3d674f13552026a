package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.lifecycle.LifecycleOwner;
import com.fpnn.sdk.ErrorCode;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoDetails;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameRankDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BIEventHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener , AgoraVideoView.PlayerViewInterface {
    enum ActivityStatus {RESUMED, PAUSED} //to determine the activity is resumed or paused

    private final String TAG = GSSLiveView.class.getSimpleName();

    private final LiveViewHelper liveViewHelper;

    private final Context mContext;
    private final ChannelInfo mDefautlChannel;

    private ActivityStatus mActivityState;

    private AgoraVideoView mPlayerView;
    private ImageView mPauseBtn;
    private LinearLayout mLiveContextLayout;
    private FrameLayout videoPlayLayout;

    private CompatChatView mChatView;

    private final LinearLayout mFunPanel;
    private final LinearLayout mFunPanelFullScreenContainer;
    private final LinearLayout mFunPanelSmallScreenContainer;
    private GSSPlayerControlLayout mPlayerControlLayout;

    private View mControlChannelLayout;
    private View mControllerTitleLayout;
    private ViewGroup mControllerPanel;
    private View mControllerPanelBg;
    private RelativeLayout mRightTabContainer;
    private GameBoxManager mGameBoxManager;
    private Handler mHandler;
    private GiftBoxAnimationView giftBoxAnimationView;
    private GameRankDialog gameRankDlg;
    private CommonH5Dialog mDealHistoryDialog;
    private CommonH5Dialog mCommonH5Dialog;
    public boolean gameLiveIsPlay  ;// 标识当前是否处于游戏直播中
    private LifecycleOwner owner;
    private RTMLotteryBean lotteryBean;

    //游戏进入前台或后台时是否处于暂停状态
    private boolean mIsPausedBeforeAcitivityPaused;
    //标记当前加入channel是否成功
    boolean mJoinChannelResult;

    public GSSLiveView(Context context) {
        this(context, null);
    }

    private void compatViewRefreshListener() {
        toastShortDebugMode("Refreshing ...");
        LoganHelper.IXPlayerModuleReport("JoinChannelRefreshBtnClick", "RefreshChannel");
        // A refresh always rejoins the stored default channel, not a channel passed in.
        joinChannel(mDefautlChannel.getChannelID(), false);
    }

    @Override
    public void zoomPlayer(boolean isFullScreen) {
        if (isFullScreen) {
            mControlChannelLayout.setVisibility(GONE);
            mControllerPanelBg.setVisibility(GONE);
            mControllerTitleLayout.setBackgroundResource(R.drawable.gss_res_live_title_bg);
            mRightTabContainer.setVisibility(GONE);
            mControllerPanel.clearAnimation();
            mControllerPanel.setVisibility(GONE);
            // mFunPanel is removed from one container before being added to the other; a view can
            // have only one parent, and addView throws if it still has one.
            mFunPanelSmallScreenContainer.removeView(mFunPanel);
            mFunPanelFullScreenContainer.addView(mFunPanel);
            showOrHideFullScreenGift();

            // The cast requires videoPlayLayout to sit inside a LinearLayout and
            // mLiveContextLayout inside a FrameLayout; any other parent makes these casts throw.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoPlayLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            videoPlayLayout.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLiveContextLayout.getLayoutParams();
            params.topMargin = 0;
            mLiveContextLayout.setLayoutParams(params);

            LoganHelper.IXPlayerModuleReport("WindowModeBtnClick", "overlay");
            liveViewHelper.switchGreetRootView(videoPlayLayout,"BOTTOM");
            if(giftBoxAnimationView != null){
                giftBoxAnimationView.getListData();
            }
        } else {
            mControlChannelLayout.setVisibility(VISIBLE);
            mControllerPanelBg.setVisibility(VISIBLE);
            mControllerTitleLayout.setBackground(null);
            mRightTabContainer.setVisibility(VISIBLE);
            mControllerPanel.clearAnimation();
            mControllerPanel.setVisibility(VISIBLE);
            mFunPanelFullScreenContainer.removeView(mFunPanel);
            mFunPanelSmallScreenContainer.addView(mFunPanel);
            hideFullScreenGift();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoPlayLayout.getLayoutParams();
            // In window mode the video gets 5 dp side margins and the content is pushed 40 dp
            // down; full screen sets both to 0.
            int margin = Utils.dp2px(getContext(), 5.0F);
            layoutParams.setMargins(margin, 0, margin, 0);
            videoPlayLayout.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLiveContextLayout.getLayoutParams();
            params.topMargin = Utils.dp2px(getContext(), 40.0F);
            mLiveContextLayout.setLayoutParams(params);

            LoganHelper.IXPlayerModuleReport("WindowModeBtnClick", "window");
            liveViewHelper.switchGreetRootView(mChatView,"TOP");
        }
    }

    @Override
    public void showToast(CompatWebView webView, String content) {
        toastShort(content);
    }

    @Override
    public void showDialog(CompatWebView webView, String title, String content, String okBtnText, String cancelBtnText, String cmdID) {
        DialogHelperInstance.getInstance().showWebDialog(getContext(), title, content, okBtnText, cancelBtnText, aBoolean -> webView.dialogCallback(aBoolean, cmdID));
    }

    @Override
    public JSONObject getParameterJson(CompatWebView webView, String nativeID) {
        // The parameters returned depend on which web view asks, matched by its view id; an id not
        // listed gets null.
        if (webView.getId() == R.id.web_view_rank_id) {
            return getRankParameterJson();
        } else if (webView.getId() == R.id.web_view_schedule_id) {
            return getScheduleParameterJson();
        }else if (webView.getId() == R.id.web_view_common_dialog_id) {
            return getLotteryParameterJson();
        }else if (webView.getId() == R.id.web_view_game_box_dialog) {
            return  getGameBoxParameterJson();
        }else  if(webView.getId() == R.id.web_view_sliver_task_dialog_id || webView.getId() == R.id.web_view_deal_history_dialog){
            return getTokenParameterJson();
        }else {
            return null;
        }
    }

    @Override
    public void closeWebView(CompatWebView webView, String reason, String message) {
        int webViewId = webView.getId();
        // The common and silver task web views both close the rank dialog, not a dialog of their
        // own.
        if (webViewId == R.id.web_view_common_dialog_id || webViewId == R.id.web_view_sliver_task_dialog_id){
            // Dismissal is posted to this view's thread because web view callbacks may arrive on
            // another thread.
            post(() -> {
                if (gameRankDlg != null && gameRankDlg.isShowing()) {
                    gameRankDlg.dismiss();
                }
            });
        }else  if (webViewId == R.id.web_view_rtm_dialog) {
            post(() -> {
                if (mCommonH5Dialog != null && mCommonH5Dialog.isShowing()) {
                    mCommonH5Dialog.dismiss();
                }
            });
        }else if(webViewId == R.id.web_view_deal_history_dialog){
            post(() -> {
                if (mDealHistoryDialog != null && mDealHistoryDialog.isShowing()) {
                    mDealHistoryDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void openModuleView(int moduleType, String param) {
        post(() -> {
            // Only module type 4 is handled; it opens page 258 with the streamer id and name. A
            // missing key or malformed JSON is caught and logged, and nothing opens.
            if (moduleType == 4) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    OpenVideoDetails openVideoDetails = new OpenVideoDetails();
                    openVideoDetails.setStreamerId(jsonObject.getString("streamerId"));
                    openVideoDetails.setStreamerName(jsonObject.getString("streamerName"));
                    GSSLib.openPage(258, openVideoDetails);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void openModuleView(String detailsUrl) {
        // The JSON is parsed on the calling thread and only the page opening is posted; bad input
        // is logged and ignored.
        try {
            JSONObject jsonObject = new JSONObject(detailsUrl);
            String url = jsonObject.getString("url");
            post(() -> openUserCentreWeb(url));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String message) {
        toastShort(message);
    }

    @Override
    public void openLotteryDetails(RTMLotteryBean rtmLotteryBean) {
        if (rtmLotteryBean == null) return;
        // The bean is kept so the lottery parameters can be built later when the common dialog web
        // view asks for them.
        lotteryBean = rtmLotteryBean;
        showRightPartDialog(lotteryBean.getResultUrl(), R.id.web_view_common_dialog_id);
    }

    @Override
    public void onSubscribe(String streamerId) {
        RequestUtils.requestSubscribeApi(getContext(), owner, streamerId, 1, new RequestUtils.StateInterface() {
            @Override
            public void onSuccess() {
                ToastUtils.toastVideoCenter(getContext(),GSSLiveView.this,getString("gss_res_toast_schedule_success"));
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.toastVideoCenter(getContext(), GSSLiveView.this, getString("gss_res_toast_schedule_fail"));
            }
        });
    }
    @Override
    public void onSendChat(String content) {
        sendChatMessage(content,"","");
    }

    @Override
    public void playerStatusChange(AgoraVideoView view, PlayerStatus playerStatus, int viewTag, String decription) {
        // The pause button is visible only while playing.
        mPauseBtn.setVisibility(playerStatus == PlayerStatus.PLAYING ?
                VISIBLE : GONE);
        if (playerStatus == PlayerStatus.END){
            if (mGameBoxManager !=null){
                mGameBoxManager.clearViews();
            }
            // The game-live flag follows player status: END clears it and clears game box views,
            // PLAYING or LOADING sets it, and other states leave it unchanged.
            gameLiveIsPlay = false;
        }else if (playerStatus == PlayerStatus.PLAYING || playerStatus == PlayerStatus.LOADING){
            gameLiveIsPlay = true;
        }
    }

    @Override
    public void onAgoraUserJoin() {
        // The Agora user can join while the host activity is in the background; in that case the
        // player is put straight into the paused state instead of starting to play unseen.
        boolean needPauseAgoraPlayer = mActivityState == ActivityStatus.PAUSED;
        if(needPauseAgoraPlayer){
            // Pause status is updated before pause(true) is called, so the player records this
            // pause before it happens.
            mPlayerView.updatePlayerPauseStatus();
        }
        mPlayerView.pause(needPauseAgoraPlayer);
    }

    public GSSLiveView(Context context, AttributeSet attrs) {
        // The attrs constructor passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    private boolean isInLiveMode() {
        return GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio
                || GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video;
    }

    public void onActivityResumed() {
        mActivityState = ActivityStatus.RESUMED;
        LogHelper.i(TAG, "gss-attached activity has been resumed.");
        LoganHelper.w("FE_ACTIVITY_STATUS: Resumed");
        // The player is touched only while audio or video is streaming; in other modes the state
        // is recorded and nothing else runs.
        if (!isInLiveMode()) {
            return;
        }
        PlayerStatus playerStatus = mPlayerView.getPlaybackState();
        // LOADING and END are included with PAUSING, so a stream stalled or ended while in the
        // background is rejoined on return instead of being left in that state.
        if (playerStatus == PlayerStatus.PAUSING || playerStatus == PlayerStatus.LOADING || playerStatus == PlayerStatus.END) {
            refreshChannel();
            LoganHelper.IXPlayerModuleReport("StopBtnClick", "SuspendLive - ActivityResumed");
        }
    }

    public void onActivityPaused() {
        mActivityState = ActivityStatus.PAUSED;
        LogHelper.i(TAG, "gss-attached activity has been paused.");
        LoganHelper.w("FE_ACTIVITY_STATUS: Paused");
        // The animation, page and greeting cleanup runs before the live-mode check, so it happens
        // on every pause, whether or not anything is streaming.
        cleanAnime();
        resetLivePage();
        clearGreetMessage();
        if (!isInLiveMode()) {
            return;
        }
        PlayerStatus playerStatus = mPlayerView.getPlaybackState();
        // END and LOADING are paused as well as PLAYING, so a stream that is reconnecting or
        // finishing does not resume on its own in the background.
        if (playerStatus == PlayerStatus.PLAYING || playerStatus == PlayerStatus.LOADING || playerStatus == PlayerStatus.END) {
            // The flag records whether the user had already paused before the activity paused;
            // only PAUSING sets it to true.
            mIsPausedBeforeAcitivityPaused = false;
            mPlayerView.pause(true);
            LoganHelper.IXPlayerModuleReport("PlayBtnClick", "GoOnPlayingLive - ActivityPaused");
        } else if (playerStatus == PlayerStatus.PAUSING) {
            mIsPausedBeforeAcitivityPaused = true;
            LoganHelper.IXPlayerModuleReport("PlayBtnClick", "GoOnPlayingLive - ActivityPaused");
        }
    }

    private void updateChannel(ChannelInfoBean bean) {
        LogHelper.i(TAG, "updateChannel");
        BIEventHelper.getInstance().updateChannel();
        BIEventHelper.getInstance().reportEvent("session_start");
        // The default channel is updated before joinChannel is called, so later refreshes, which
        // join mDefautlChannel's id, go to the new channel.
        mDefautlChannel.setChannelID(bean.getChannelID());
        mDefautlChannel.setChannelName(bean.getChannelName());
        BehaviorControllerConfig.getInstance(mContext).setChannelId(bean.getChannelID());
        LogHelper.i(TAG, "joinChannel");
        joinChannel(bean.getChannelID(), false);
        // Danmakus from the previous channel are removed after the join is started.
        mPlayerControlLayout.removeAllDanmakus(true);
    }

    private void rtmSetRoomId(long channelId) {
        GssRTMClient.getInstance().setRoomId(channelId, answer -> {
            // Callbacks arrive after the request; they are dropped when the handler is gone or the
            // channel join has not succeeded, so a late answer from an abandoned join cannot drive
            // the UI.
            if (mHandler == null || !mJoinChannelResult) return;
            if (answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                // message 10: RTM room entered for this channel
                mHandler.removeMessages(10);
                Message msg = mHandler.obtainMessage();
                // Message 10 carries the channel id so the handler can check it against the
                // channel it is on; any earlier pending 10 is removed first, so only the latest
                // room entry is delivered.
                msg.what = 10;
                msg.obj = channelId;
                // The 50 ms delay plus the removeMessages call above collapse answers that arrive
                // back to back into one handled message.
                mHandler.sendMessageDelayed(msg, 50);
                LogHelper.i(TAG, "updateChannel - RTM true");
            } else {
                // message 11: RTM room request failed
                mHandler.removeMessages(11);
                Message msg = mHandler.obtainMessage();
                msg.what = 11;
                mHandler.sendMessageDelayed(msg, 50);
                LogHelper.i(TAG, "updateChannel - RTM fail");
                LoganHelper.w("IX_RTM_ENTER_ROOM_ERROR: code = " + answer.errorCode + ", msg = " + answer.errorMsg);
            }
        });
    }

    public void updateChannelForPlayer() {
        // The Closed state returns early; of the remaining states only Video, Audio and Float
        // prepare a data source, and the rest do nothing.
        if (GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Closed) {
            return;
        }
        switch (GSSLib.getCurrentStreamingStatus()){
            case GSS_StreamingStatus_Video:
            case GSS_StreamingStatus_Audio:
            case GSS_StreamingStatus_Float:
                preparePlayerDataSource();
                break;
            default:
                break;
        }
    }
}
