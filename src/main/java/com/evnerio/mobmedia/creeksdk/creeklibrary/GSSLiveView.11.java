package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.JWTInterceptor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExitNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameRankDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabPageView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.tencent.qgame.animplayer.AnimView;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    private ExitNoticeDialog mExitNoticeDialog;
    private GiftGrabPageView mGiftGrabContainer;
    private GSSPlayerControlLayout mPlayerControlLayout;
    private GiftListDialog mGiftListDialog;
    private GameBoxManager mGameBoxManager;
    private GameRankDialog gameRankDlg;
    private List<View> mTabViews;
    private TreasureBoxDialog mTreasureBoxDialog;
    private AgoraVideoView mPlayerView;
    Call<ChannelBean> joinChannelRequst;
    AnimView mAnimView;
    private final HashMap<String, Boolean> chatRecordMap;
    boolean mJoinChannelResult;
    private Handler mHandler;
    private final RTMQuestProcessor.Callback mRtmMessageCallback;
    private final Context mContext;
    private final ChannelInfo mDefautlChannel;

    private int gameStatus;

    private final String TAG = GSSLiveView.class.getSimpleName();

    private void refreshChannel() {
        JoinChannelBody body = new JoinChannelBody();
        body.channelID = mDefautlChannel.getChannelID();
        Call<ChannelBean> call = RequestClient.getApi(AuthApi.class, mContext).refreshChannel(GSSLib.getAccessToken(), body);
        call.enqueue(new retrofit2.Callback<ChannelBean>() {
            @Override
            public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ChannelBean bean = response.body();
                    if (bean.getCode() == 0 && bean.getData() != null) {
                        //更新 Status
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "SUCCESS: " + bean.getCode() + ", reponse: " + response.toString());
                        // The server can answer with a different channel than the one this view
                        // holds, for example after a switch. Such a reply is dropped before any
                        // field of mDefautlChannel is touched, so stale data never overwrites the
                        // current channel.
                        if (bean.getData().getChannelID() == null || !bean.getData().getChannelID().equals(mDefautlChannel.getChannelID())) {
                            LoganHelper.DataStoreModuleReport("UpdateChannel", "RESULT: CHANNEL ID NOT SAME");
                            return;
                        }
                        // The live flag is stored before the offline check. Later readers of
                        // mDefautlChannel then see false even though the method returns early.
                        mDefautlChannel.setLive(bean.getData().isLive());
                        if (!bean.getData().isLive()) {
                            //下播提示
                            liveVideoOfflineStatue();
                            LoganHelper.DataStoreModuleReport("UpdateChannel", "RESULT: ISLIVE FALSE");
                            return;
                        }
                        // The stream state is only checked once the channel is known to be live. A
                        // live channel with stream state "OFF" takes the anchor-leave path, and
                        // the player update below is skipped.
                        if (TextUtils.equals(bean.getData().getStreamState(), "OFF")) {
                            sendJoinChannelAnchorLeave();
                            LoganHelper.DataStoreModuleReport("UpdateChannel", " STREAMSTATE OFF");
                            return;
                        }
                        ChannelBean.DataBean data = bean.getData();
                        //更新 Agora
                        mDefautlChannel.setStreamID(bean.getData().getStreamID());
                        mDefautlChannel.setLiveUrl(bean.getData().getStreamUrl());
                        mDefautlChannel.setView(bean.getData().getView());
                        mDefautlChannel.setOwnerName(bean.getData().getStreamerName());
                        mDefautlChannel.setOwnerAvatar(bean.getData().getStreamerAvatar());

                        String agoraToken = data.getAgoraChannelName();
                        String agoraStreamerID = data.getAgoraChannelName();
                        // The player data source is only prepared again when the Agora channel
                        // name has changed and both values are non-empty. The unchanged case falls
                        // through to the same field updates and the player update message.
                        if (!mDefautlChannel.getAgoraChannelName().equals(data.getAgoraChannelName()) && !TextUtils.isEmpty(agoraStreamerID) && !TextUtils.isEmpty(agoraToken)) {
                            mDefautlChannel.setAgoraToken(agoraToken);
                            mDefautlChannel.setAgoraChannelName(agoraStreamerID);
                            mDefautlChannel.setAgoraStreamerID(bean.getData().getAgoraStreamerID());
                            preparePlayerDataSource();
                        }
                        mDefautlChannel.setAgoraToken(agoraToken);
                        mDefautlChannel.setAgoraChannelName(agoraStreamerID);
                        mDefautlChannel.setAgoraStreamerID(bean.getData().getAgoraStreamerID());
                        // Status 1 is posted through the handler, so the player update runs on the
                        // handler's thread and not on the Retrofit callback thread.
                        sendUpdatePlayerMsg(1);

                    } else if (bean.getCode() == 20001 || bean.getCode() == 20005 || bean.getCode() == 20012) {
                        LogHelper.e(TAG, "error code: " + bean.getCode() + ", errormsg: " + bean.getMessage());
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR code: " + bean.getCode() + ", msg : " + bean.getMessage());
                        sendJoinChannelErrorMsg(bean.getMessage());

                    } else if (bean.getCode() == 20013) {
                        Log.e("aaa", "playerConnectionStatus4");
                        // Code 20013 starts a fresh join of the same channel id instead of
                        // reporting an error. The second argument is passed as false.
                        joinChannel(mDefautlChannel.getChannelID(), false);
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR: NOT IN A CHANNEL code. -- " + bean.getCode() + ", msg : " + bean.getMessage());
                    } else if (bean.getCode() == 20022) {
                        // If the view was closed, mHandler is null and the message is dropped. Any
                        // earlier pending message 17 is removed so only the latest server text is
                        // shown.
                        if (mHandler == null) return;
                        mHandler.removeMessages(17);
                        Message message = mHandler.obtainMessage();
                        message.what = 17;
                        message.obj = bean.getMessage();
                        mHandler.sendMessage(message);
                    } else if (bean.getCode() == 20023) {
                        joinChannelError(bean);
                    } else {
                        toastShortDebugMode(bean.getMessage());
                        LogHelper.e(TAG, "error code: " + bean.getCode() + ", errormsg: " + bean.getMessage());
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR code: " + bean.getCode() + ", msg : " + bean.getMessage());
                        sendJoinChannelErrorMsg(bean.getMessage());
                    }
                } else {
                    LogHelper.e(TAG, response.message());
                    LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR: message = " + response.message());
                    sendJoinChannelErrorMsg("");
                }
                // The timing report runs after every branch that does not return early, including
                // server error codes. Missing "x-cost" and "x-logid" headers fall back to "0" and
                // "".
                LoganHelper.DataStoreModuleReport("UpdateChannel", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
            }

            @Override
            public void onFailure(Call<ChannelBean> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR : message = " + t.getMessage());
                // Network failures report an empty message, the same as a non-successful HTTP
                // response.
                sendJoinChannelErrorMsg("");
            }
        });
    }

    private void sendShowExitNoticeDialogMsg(String message) {
        // Every send helper below follows one pattern. It returns quietly once closeLive has set
        // mHandler to null, and it removes queued messages of the same kind first. A burst of
        // calls therefore leaves at most one pending message of each kind, carrying the newest
        // payload.
        if (mHandler == null) return;
        mHandler.removeMessages(9);
        Message msg = mHandler.obtainMessage();
        msg.what = 9;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }
    private void sendJoinChannelSuccess() {
        // send rtm rtt
        GssRTMClient.getInstance().requestRTT(5);
        if (mHandler == null) return;
        mHandler.removeMessages(4097);
        mHandler.sendEmptyMessage(4097);
    }
    private void sendJoinChannelErrorMsg(String message) {
        if (mHandler == null) return;
        mHandler.removeMessages(6);
        Message msg = mHandler.obtainMessage();
        msg.what = 6;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }
    private void sendJoinChannelAnchorLeave() {
        if (mHandler == null) return;
        mHandler.removeMessages(8);
        Message message = mHandler.obtainMessage();
        message.what = 8;
        mHandler.sendMessage(message);
    }
    private void sendUpdatePlayerMsg(int playerStatus) {
        if (mHandler == null) return;
        mHandler.removeMessages(5);
        Message msg = mHandler.obtainMessage();
        msg.what = 5;
        msg.obj = playerStatus;
        mHandler.sendMessage(msg);
    }

    /**
     * This releases gift, dialog, game box, danmaku and web view resources. It then clears every
     * pending handler message and sets the handler to null, which makes all later send helpers
     * no-ops. It is meant to be called once the view is no longer used.
     */
    public void closeLive() {

        if (mGiftGrabContainer != null) {
            mGiftGrabContainer.resetGiftGrab();
            mGiftGrabContainer.release();
        }
        if (mGiftListDialog != null) {
            mGiftListDialog.release();
        }
        DialogManager.getInstance().release();
        if (mGameBoxManager != null) {
            mGameBoxManager.clearViews();
        }
        mPlayerControlLayout.release();
        LoganHelper.w("IX_Danmaku_Release");
        releaseWebView();
        if (mHandler != null) {
            // A null token removes all callbacks and messages of the handler, not just one kind.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        LoganHelper.w("IX_CLOSE_STREAMING");
    }

    /**
     * This returns null when no player view exists.
     */
    public PlayerStatus getLiveViewStatus() {
        if (mPlayerView != null) {
            return mPlayerView.getPlaybackState();
        }
        return null;
    }

    /**
     * Order matters here. The RTM room is left and the message callback is removed before chat
     * state is cleared, so no late message refills chatRecordMap. The player is stopped before it
     * is released.
     */
    public void stopView() {
        clearGreetMessage();
        updateChatMsg();
        mPlayerControlLayout.functionalDismiss();
        GssRTMClient.getInstance().leaveRtmRoom();
        if (GssRTMClient.getInstance().getRTMQuestProcessor() != null) {
            GssRTMClient.getInstance().getRTMQuestProcessor().removeCallback(mRtmMessageCallback);
        }
        chatRecordMap.clear();
        if (mGameBoxManager != null){
            mGameBoxManager.clearViews();
        }
        stopPlayer();
        mPlayerView.release();
        LoganHelper.w("FE_Player_Stop");
        cleanAnime();
        mAnimView.removeAllViews();

        // leave channel
        if (isInLiveMode() && mJoinChannelResult) {
            leaveChannel(mDefautlChannel.getChannelID());
        }

        if (joinChannelRequst != null) {
            joinChannelRequst.cancel();
        }
        resetLivePage();
    }

    private void releaseWebView() {
        // Only tab views that are CompatWebView instances hold web resources to release. Other tab
        // views are skipped.
        for (View view : mTabViews) {
            if (view instanceof CompatWebView) {
                ((CompatWebView)view).release();
            }
        }
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    private void initTreasureBoxDialog() {
        // The dialog is built once and reused. Cancel, dismiss and back-key-up all route through
        // hideTreasureBoxDialog.
        if (mTreasureBoxDialog == null) {
            mTreasureBoxDialog = new TreasureBoxDialog(mContext);
            String url = GSSLib.H5_BASE_URL + "/gameLive/reward";
            LogHelper.e(TAG, "webview url =" + url);
            mTreasureBoxDialog.loadPage(url, JWTInterceptor.getAdditionalHttpHeaders(mContext));
            mTreasureBoxDialog.setOnCancelListener(dialog -> hideTreasureBoxDialog());
            mTreasureBoxDialog.setOnDismissListener(dialog -> hideTreasureBoxDialog());
            mTreasureBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                // Only the key-up of BACK is consumed, so the key-down still reaches the dialog's
                // default handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideTreasureBoxDialog();
                    return true;
                }
                return false;
            });
        }
    }

    private void showTreasureBoxDialog(String url, Long id) {
        // If the dialog is already visible, only its data is reloaded and the page is not
        // recreated. The report tag differs so re-shows can be told apart.
        if (mTreasureBoxDialog != null && mTreasureBoxDialog.isShowing()) {
            loadWebViewData(url, id);
            LoganHelper.IXPlayerModuleReport("RewardDialog_reShow", "Show");
        } else {
            // The dialog is shown before data is loaded. loadWebViewData relies on
            // mTreasureBoxDialog being non-null, which initTreasureBoxDialog ensures.
            initTreasureBoxDialog();
            mTreasureBoxDialog.show();
            loadWebViewData(url, id);
            LoganHelper.IXPlayerModuleReport("RewardDialog", "Show");
        }
    }

    private void hideTreasureBoxDialog() {
        if (mTreasureBoxDialog != null && mTreasureBoxDialog.isShowing()) {
            mTreasureBoxDialog.dismiss();
        }
        // Hide is reported even when the dialog was not showing.
        LoganHelper.IXPlayerModuleReport("RewardDialog", "Hide");
    }

    private void loadWebViewData(String url, Long id) {
        if (mTreasureBoxDialog != null) {
            mTreasureBoxDialog.updateRewardId(url);
            mTreasureBoxDialog.updateChannelId(id);
            mTreasureBoxDialog.addEventListenerCallback();
        }
    }

    private void initExitNoticeDialog() {
        if (mExitNoticeDialog == null) {
            mExitNoticeDialog = new ExitNoticeDialog(mContext);
            mExitNoticeDialog.setOnCancelListener(dialog -> hideExitNoticeDialog());
            mExitNoticeDialog.setOnDismissListener(dialog -> hideExitNoticeDialog());
            mExitNoticeDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideExitNoticeDialog();
                    return true;
                }
                return false;
            });
            mExitNoticeDialog.setExitClickListener(v -> hideExitNoticeDialog());
        }
    }

    boolean hasDialogInAudioMode;

    private void showExitNoticeDialog(final String message) {
        // An already visible dialog only gets its text updated, and shutDownLive is not triggered
        // again.
        if (mExitNoticeDialog != null && mExitNoticeDialog.isShowing()) {
            mExitNoticeDialog.updateNotAvailableText(message);
            LoganHelper.w("IX_EXITNOTICEDIALOG_SHOW: " + message);
            return;
        }
        initExitNoticeDialog();
        mExitNoticeDialog.updateNotAvailableText(message);
        // Outside video streaming the dialog is not shown. Instead hasDialogInAudioMode records
        // that it is pending.
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
            mExitNoticeDialog.show();
        } else {
            hasDialogInAudioMode = true;
        }
        LoganHelper.w("IX_EXITNOTICEDIALOG_SHOW: " + message);

    }

    private void hideExitNoticeDialog() {
        // The pending audio-mode flag is cleared on every hide. shutDownLive runs only when a
        // visible dialog is actually dismissed.
        hasDialogInAudioMode = false;
        if (mExitNoticeDialog != null && mExitNoticeDialog.isShowing()) {
            mExitNoticeDialog.dismiss();
            LoganHelper.ixReportLoganMessage("ExitNoticeDialog", "Hide");
            // This is reached from the exit button, back key, cancel and dismiss listeners. The
            // isShowing check keeps the dismiss callback re-entering here from shutting down
            // twice.
            shutDownLive();
        }
        LoganHelper.w("IX_EXITNOTICEDIALOG_HIDE");
    }

    private void showRightPartDialog(String url, int webview) {
        // The rank dialog is created lazily and reused. Only the web view id and url change per
        // call.
        if (gameRankDlg == null) {
            gameRankDlg = new GameRankDialog(getContext());
            gameRankDlg.setWebViewInfoInterface(this);
            gameRankDlg.setFrameLayoutClickListener(v -> {
                // A click on the sliver task web view area dismisses the gift list dialog if it
                // exists.
                if (v.getId() == R.id.web_view_sliver_task_dialog_id) {
                    if (mGiftListDialog != null) {
                        mGiftListDialog.dismiss();
                    }
                }
            });
        }
        gameRankDlg.setWebViewId(webview);
        gameRankDlg.show(url);
    }

    private RTMLotteryBean lotteryBean;

    /**
     * This returns null when no lottery bean is held. If a put fails, it returns the partly filled
     * object.
     */
    private JSONObject getLotteryParameterJson() {
        JSONObject jsonParams = null;
        if (lotteryBean != null) {
            try {
                jsonParams = new JSONObject();
                jsonParams.put("token", GSSLib.getAccessToken());
                jsonParams.put("id", lotteryBean.getId());
                jsonParams.put("eventID", lotteryBean.getEventID());
                jsonParams.put("flowID", lotteryBean.getFlowID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonParams;
    }

    /**
     * The suid is sent as a string, built by concatenating it with "".
     */
    private JSONObject getGameBoxParameterJson() {
        JSONObject jsonParams = null;
        try {
            jsonParams = new JSONObject();
            jsonParams.put("token", GSSLib.getAccessToken());
            jsonParams.put("language", GSSLib.geLanguage());
            jsonParams.put("suid", GSSLib.getsSUid() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }

    private JSONObject getTokenParameterJson() {
        JSONObject jsonParams = null;
        try {
            jsonParams = new JSONObject();
            jsonParams.put("token", GSSLib.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }
    private JSONObject getRankParameterJson() {
        JSONObject jsonParams = null;
        // This returns null without a channel. A missing user info yields empty name and avatar
        // strings rather than omitting the keys.
        if (mDefautlChannel != null) {
            try {
                jsonParams = new JSONObject();
                jsonParams.put("token", GSSLib.getAccessToken());
                jsonParams.put("channelId", mDefautlChannel.getChannelID());
                jsonParams.put("liveStatus", mDefautlChannel.getStreamStatus());
                jsonParams.put("region", GSSLib.getRegionId());
                jsonParams.put("streamerId", mDefautlChannel.getStreamID());
                jsonParams.put("gameStatus", gameStatus);
                UserInfoBean bean = GSSLib.getUserInfo();
                JSONObject userInfo = new JSONObject();
                userInfo.put("name", bean == null?"" : bean.getNickname());
                userInfo.put("avatar",bean == null?"" : bean.getAvatar());
                jsonParams.put("userInfo", userInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonParams;
    }

    /**
     * This reads mDefautlChannel without a null check, unlike getRankParameterJson.
     */
    private JSONObject getScheduleParameterJson() {
        JSONObject jsonParams = null;
        try {
            jsonParams = new JSONObject();
            jsonParams.put("channelId", mDefautlChannel.getChannelID());
            jsonParams.put("token", GSSLib.getAccessToken());
            jsonParams.put("gameStatus", gameStatus);
            jsonParams.put("liveStatus", mDefautlChannel.getStreamStatus());
            jsonParams.put("shortVideo", AuthCheckConfig.getInstance(getContext()).isVideoFunctionOnoff());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }

}
