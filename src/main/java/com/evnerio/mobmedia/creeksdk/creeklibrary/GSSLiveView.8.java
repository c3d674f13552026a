package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.google.gson.JsonSyntaxException;
import com.solrilor.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PopupBannerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMDialogBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMH5PageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMAnchorShiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChannelShutBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChatBanBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMEnterMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStateShiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStreamConfBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMaintenanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMPmBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSubscribeNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSystemMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMToastBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PopupBannerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PrivilegeDialogView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import java.util.ArrayList;
import java.util.HashMap;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {
    public RTMGameBoxBean currentMessage;
    private final String TAG = GSSLiveView.class.getSimpleName();
    private final Context mContext;

    private Handler mHandler;
    private PopupBannerView popupBannerView;
    private PrivilegeDialogView privilegeDialogView;
    private final ChannelInfo mDefautlChannel;
    private final LiveViewHelper liveViewHelper;

    enum ActivityStatus {RESUMED, PAUSED}

    private ActivityStatus mActivityState;
    private FrameLayout mGameButtonGroup;
    private RelativeLayout mRightTabContainer;
    private View reportRedDotView;
    private CompatChatView mChatView;
    private GSSPlayerControlLayout mPlayerControlLayout;
    private AgoraVideoView mPlayerView;

    /**
     * Dispatches one RTM push by the integer subtype in its attrs JSON; the payload for every
     * subtype is the nested "m" JSON string. Only JsonSyntaxException is caught, so a
     * NullPointerException from a branch that dereferences a parsed bean without a null check
     * escapes to the caller.
     */
    private void parseRTMComplexMessage(RTMStruct.RTMMessage message) {
        Log.e("aaa", "=======");
        try {
            RTMAttrBean mAttrBean = GsonUtils.json2Bean(message.attrs, RTMAttrBean.class);
            // A missing attrs object or subtype means the message cannot be routed at all, so it
            // is logged with its id, type and raw text and dropped.
            if (mAttrBean == null || mAttrBean.getSubtype() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MALFORM_MSG messageId: " + message.messageId + ", mType: "
                        + (int) message.messageType + ", message: " + message.stringMessage);
                return;
            }
            // Every branch below parses getM(), so a message without "m" is rejected once here
            // instead of in each branch.
            if (mAttrBean.getM() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MISSING_M messageId: " + message.messageId + ", mType: "
                        + (int) message.messageType + ", message: " + message.stringMessage);
                return;
            }

            // Greeting messages are ignored while the host is paused or only audio is streaming,
            // so no entry effects pile up for a hidden or audio-only view.
            if (mAttrBean.getSubtype() == 1) {//登陆房间
                //停止状态
                if (mActivityState == ActivityStatus.PAUSED) {
                    return;
                }
                //音频模式时不受理房间行为
                if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio) {
                    return;
                }

                GreetMsgBean bean = GsonUtils.json2Bean(mAttrBean.getM(), GreetMsgBean.class);
                if (null == bean || null == bean.userInfoBean) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MISSING_M USERINFO messageId: "
                            + message.messageId + ", mType: " + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                // The handler may not exist yet or may already be released; without it the
                // greeting has nowhere to go and is dropped after parsing.
                if (mHandler == null) {
                    return;
                }
                // Handed to the handler as what 6000 so the greeting is shown on the handler's
                // thread, not on the RTM callback thread.
                Message msg = mHandler.obtainMessage();
                msg.what = 6000;
                msg.obj = bean;
                mHandler.sendMessage(msg);
            } else if (mAttrBean.getSubtype() == 2) {
                // The banner view is created lazily on the UI thread because it attaches to
                // mGameButtonGroup, which may only be touched there.
                post(() -> {
                    PopupBannerBean bean = GsonUtils.json2Bean(mAttrBean.getM(), PopupBannerBean.class);
                    if (popupBannerView == null) {
                        popupBannerView = new PopupBannerView(mGameButtonGroup);
                    }
                    popupBannerView.addPopupBannerData(bean);
                });
            } else if (mAttrBean.getSubtype() == 4) {//更新房间信息
                RTMMChannelBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMChannelBean.class);
                // Channel updates for any other channel are ignored; a null id counts as another
                // channel.
                Long channelID = bean.getChannelID();
                if (channelID == null || !channelID.equals(mDefautlChannel.getChannelID())) {
                    return;
                }
                String viewers = bean.getViewers();
                Boolean isLive = bean.getLive();
                // isThisChannel stays true when the message carries no live flag, so only a real
                // change in live state triggers a join or stop below.
                boolean isThisChannel = true;
                String channelName = bean.getChannelName();
                mDefautlChannel.setChannelName(channelName);
                mDefautlChannel.setView(viewers);
                if (isLive != null) {
                    // Compared before setLive overwrites the stored flag; for example stored false
                    // and incoming true gives isThisChannel false, which leads to joinChannel.
                    isThisChannel = isLive.equals(mDefautlChannel.isLive());
                }
                if (isLive != null) mDefautlChannel.setLive(isLive);
                // LiveData.setValue must run on the main thread, hence the post.
                post(() -> getLiveViewModel().getChannelInfoMutableLiveData().setValue(mDefautlChannel));
                if (!isThisChannel) {
                    // Here isLive is non-null, because isThisChannel can only become false when
                    // isLive was present.
                    if (isLive) {
                        LogHelper.i(TAG, "joinChannel");
                        joinChannel(mDefautlChannel.getChannelID(), false);
                    } else {
                        // Stopping the player and showing the offline state touch views, so both
                        // run on the UI thread in this order.
                        ThreadPool.runOnUi(() -> {
                            stopPlayer();
                            liveVideoOfflineStatue();
                        });
                    }
                }
            } else if (mAttrBean.getSubtype() == 5) {//更新主播
                RTMMAnchorShiftBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMAnchorShiftBean.class);
                final Long channelID = bean.getChannelID();
                final String streamID = bean.getStreamID();
                final String streamUrl = bean.getStreamUrl();
                final String streamStatus = bean.getStreamState();
                final String avatar = bean.getStreamerAvatar();
                final String streamerName = bean.getStreamerName();
                // The fields are read before the channel check, but nothing is stored unless the
                // message is for the current channel.
                if (channelID == null || !channelID.equals(mDefautlChannel.getChannelID())) {
                    return;
                }

                mDefautlChannel.setStreamID(streamID);
                mDefautlChannel.setStreamState(streamStatus);
                mDefautlChannel.setLiveUrl(streamUrl);
                mDefautlChannel.setOwnerAvatar(avatar);
                mDefautlChannel.setOwnerName(streamerName);
                post(() -> getLiveViewModel().getChannelInfoMutableLiveData().setValue(mDefautlChannel));

                // The order of checks decides the outcome: not live shows offline; live with no
                // stream id, no URL or state "OFF" is treated as the anchor leaving; only a
                // complete stream goes on to join.
                if (!mDefautlChannel.isLive()) {      //未开播
                    liveVideoOfflineStatue();
                } else if (TextUtils.isEmpty(streamID)) {
                    if (mHandler == null) {
                        return;
                    }
                    sendJoinChannelAnchorLeave();
                } else if (TextUtils.isEmpty(streamUrl)) {
                    if (mHandler == null) {
                        return;
                    }
                    sendJoinChannelAnchorLeave();
                } else if (streamStatus.equals("OFF")) {         //下播
                    if (mHandler == null) {
                        return;
                    }
                    sendJoinChannelAnchorLeave();
                } else {
                    // The is-living listener is told only when the stream id actually changes, so
                    // repeated pushes for the same stream do not fire it again.
                    if (!TextUtils.equals(GSSLib.getStreamId(), streamID)) {
                        GSSIsLivingListener listener = GSSLib.getIsLiveListener();
                        GSSLib.setStreamId(streamID);
                        if (listener != null) {
                            String streamIDNew = GSSLib.getLatestStreamId();
                            // streamID is already known non-empty in this branch, so this reset
                            // cannot happen here; the same guard in subtype 6 can apply.
                            if (TextUtils.isEmpty(streamID))
                                streamIDNew = null;
                            final String finalStreamIDNew = streamIDNew;
                            post(() -> {
                                listener.isLiving(GSSLib.getRegionId(), mDefautlChannel.getOwnerAvatar(), GSSLib.getIsLive(), finalStreamIDNew);
                            });
                            LoganHelper.w("FE_ISLIVING_CALLBACK [RTM]: regionID="
                                    + GSSLib.getRegionId() + ", streamID=" + streamIDNew + ", avatar="
                                    + GSSLib.getAvatarUrl() + ", isLive=" + GSSLib.getIsLive());
                        }
                    }
                    Log.e("aaa", "playerConnectionStatus6");
                    joinChannel(mDefautlChannel.getChannelID(), false);
                }
            } else if (mAttrBean.getSubtype() == 6) {//推流状态变更
                RTMMStateShiftBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMStateShiftBean.class);
                Log.e("aaa", "stateShiftBean::" + bean.getStreamState());
                // This runs before the channel check, so an "ON" push for any channel re-sends
                // currentMessage as 0x1009 with its RTM flag set; currentMessage must be non-null
                // by then.
                if ("ON".equals(bean.getStreamState())) {
                    Log.e("aaa", "stateShiftBean2::" + bean.getStreamState());
                    currentMessage.setRTM(true);
                    Message msg2 = new Message();
                    msg2.what = 0x1009;
                    msg2.obj = currentMessage;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg2);
                    }
                }
                Long channelID = bean.getChannelID();
                final String streamID = bean.getStreamID();
                final String streamStatus = bean.getStreamState();
                if (channelID == null || !channelID.equals(mDefautlChannel.getChannelID())) {
                    return;
                }

                // The same stream-change notification as in subtype 5, except that the avatar
                // passed to the listener comes from GSSLib instead of the channel.
                if (!TextUtils.equals(GSSLib.getStreamId(), streamID)) {
                    GSSIsLivingListener listener = GSSLib.getIsLiveListener();
                    GSSLib.setStreamId(streamID);
                    if (listener != null) {
                        String streamIDNew = GSSLib.getLatestStreamId();
                        if (TextUtils.isEmpty(streamID))
                            streamIDNew = null;
                        final String finalStreamIDNew = streamIDNew;
                        post(() -> {
                            listener.isLiving(GSSLib.getRegionId(), GSSLib.getAvatarUrl(), GSSLib.getIsLive(), finalStreamIDNew);
                        });
                        LoganHelper.w("FE_ISLIVING_CALLBACK [RTM]: regionID="
                                + GSSLib.getRegionId() + ", streamID=" + streamIDNew + ", avatar="
                                + GSSLib.getAvatarUrl() + ", isLive=" + GSSLib.getIsLive());
                    }
                }

                // streamStatus must be non-null; any value other than "ON" or "OFF" is ignored.
                if (streamStatus.equals("ON")) {        //上播
                    if (TextUtils.isEmpty(mDefautlChannel.getLiveUrl())) {
                        if (mHandler == null) {
                            return;
                        }
                        sendJoinChannelAnchorLeave();
                    } else {
                        // Joins only on a switch from "OFF" to "ON"; a repeated "ON" returns early
                        // so the player is not joined twice.
                        if (mDefautlChannel.getStreamState().equals("OFF")) {
                            mDefautlChannel.setStreamState("ON");
                        } else {
                            return;
                        }
                        if (mHandler == null) {
                            return;
                        }

                        Log.e("aaa", "playerConnectionStatus5");
                        joinChannel(mDefautlChannel.getChannelID(), false);
                    }
                } else if (streamStatus.equals("OFF")) {      //下播
                    mDefautlChannel.setStreamState("OFF");
                    sendJoinChannelAnchorLeave();
                }
            } else if (mAttrBean.getSubtype() == 7) {//禁言
                RTMMChatBanBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMChatBanBean.class);
                // getChannelID() is called without a null check, so a ban message without a
                // channel id throws NullPointerException.
                if (!bean.getChannelID().equals(mDefautlChannel.getChannelID())) {
                    return;
                }
                setBanMsgBarrageList(getBanMessage(bean));
            } else if (mAttrBean.getSubtype() == 20) {
                parseRTMSubType20Message(mAttrBean.getM(), message);
            } else if (mAttrBean.getSubtype() == 41) {//房间关播
                // The channel id is only checked for presence; the shutdown always acts on the
                // current channel whatever id the message carries.
                RTMMChannelShutBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMChannelShutBean.class);
                if (bean.getChannelID() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_SUB41_ERROR: CHANNELID messageId: " + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                // The teardown order matters: leave the channel and clear chat and page state
                // first, then stop the player and animations, stop the heartbeat, and only then
                // show the end text and the chat error panel.
                ThreadPool.runOnUi(() -> {
                    leaveChannel(mDefautlChannel.getChannelID());
                    clearChatMsg();                                                 //清理弹幕等
                    resetLivePage();
                    clearResolutionList();
                    stopPlayer();
                    cleanAnime();
                    //关闭心跳
                    GSSLib.sendTickChannel(null, "Video");
                    mPlayerView.updatePlayerEndStatus(getString("gss_res_channel_off_hint"));
                    setChatPanelError();
                });
            } else if (mAttrBean.getSubtype() == 40) {//功能开关总控
                RTMMStreamConfBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMStreamConfBean.class);

                // Each switch must be present, because the Boolean values are unboxed further
                // down; a missing field is reported and the whole message dropped.
                if (bean.getGameID() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: GAMEID messageId: " + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                if (bean.getAllFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: ALL FUNCTION ON OFF messageId: " + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                if (bean.getChatFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: CHAT FUNCTION ON OFF messageId: " + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                if (bean.getTipsFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: TIPS FUNCTION ON OFF messageId: " + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                String regionID = bean.getRegionID();
                Long gameId = bean.getGameID();

                Boolean allFunctionOnOff = bean.getAllFunctionOnoff();
                Boolean chatFunctionOnOff = bean.getChatFunctionOnoff();
                Boolean tipFunctionOnOff = bean.getTipsFunctionOnoff();

                // The three switches are stored before the game and region checks, so they are
                // saved even when the message is for another game or region.
                AuthCheckConfig authConfig = AuthCheckConfig.getInstance(mContext);
                authConfig.setAllFuncSwitch(allFunctionOnOff);
                authConfig.setChatFuncSwitch(chatFunctionOnOff);
                authConfig.setTipFuncSwitch(tipFunctionOnOff);

                if (gameId.longValue() != authConfig.getGameId()) {
                    return;
                }
                // The region filter passes an empty region, the literal "ALL_REGIONS", or a
                // case-insensitive match with the current region.
                if (!TextUtils.isEmpty(regionID) && !regionID.equalsIgnoreCase(GSSLib.getRegionId())
                        && !TextUtils.equals(regionID, "ALL_REGIONS")) {
                    return;
                }

                // With the master switch off, the user gets the exit notice and the chat and tip
                // switches are not applied to the UI.
                if (allFunctionOnOff) {
                    ThreadPool.runOnUi(() -> {
                        AuthCheckConfig.getInstance(mContext).setChatSwitch(chatFunctionOnOff);
                        refreshEditBoxText(chatFunctionOnOff);
                        refreshRightInputBtnText(chatFunctionOnOff);
                        if (chatFunctionOnOff) {
                            //聊天可用
                            mChatView.setLive(true);
                            mPlayerControlLayout.updateDanmakusStatus();
                        } else {
                            setChatPanelError();
                        }
                        AuthCheckConfig.getInstance(mContext).setTipFuncSwitch(tipFunctionOnOff);
                    });
                } else {
                    sendShowExitNoticeDialogMsg(getString("gss_res_exit_dialog_not_available"));
                }
            } else if (mAttrBean.getSubtype() == 42) {//服务维护
                RTMMaintenanceBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMaintenanceBean.class);
                // A maintenance status other than "ON" or "OFF" does nothing; a null status throws
                // NullPointerException.
                if (mHandler == null || bean == null) {
                    return;
                }
                if (bean.getStatus().equals("ON")) {        //服务维护
                    getMaintenanceMessage();
                } else if (bean.getStatus().equals("OFF")) { //服务恢复
                    compatViewRefreshListener();
                }
            } else if (mAttrBean.getSubtype() == 71) {//弹窗
                if (mHandler == null) {
                    return;
                }
                RTMDialogBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMDialogBean.class);
                Message msg6 = mHandler.obtainMessage();
                msg6.obj = bean;
                msg6.what = 6071;
                mHandler.sendMessage(msg6);
            } else if (mAttrBean.getSubtype() == 72) {//toast气泡
                RTMToastBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMToastBean.class);
                // Unlike subtypes 71 and 30, the handler is not null-checked in this branch or the
                // next.
                Message msg6 = mHandler.obtainMessage();
                msg6.obj = bean;
                msg6.what = 6072;
                mHandler.sendMessage(msg6);
            } else if (mAttrBean.getSubtype() == 73) {//H5活动页
                RTMH5PageBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMH5PageBean.class);
                Message msg6 = mHandler.obtainMessage();
                msg6.obj = bean;
                msg6.what = 6073;
                mHandler.sendMessage(msg6);
            } else if (mAttrBean.getSubtype() == 30) {//预约通知
                if (mHandler == null) {
                    return;
                }
                RTMSubscribeNotificationBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMSubscribeNotificationBean.class);
                Message msg6 = mHandler.obtainMessage();
                msg6.obj = bean;
                msg6.what = 6075;
                mHandler.sendMessage(msg6);
            } else if (mAttrBean.getSubtype() == 70) {
                if (mHandler == null) {
                    return;
                }
                RTMPmBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMPmBean.class);
                Message msg6 = mHandler.obtainMessage();
                // Only the private message content is forwarded as msg.obj; a null bean throws
                // NullPointerException here.
                msg6.obj = bean.getContent();
                msg6.what = 6070;
                mHandler.sendMessage(msg6);
            } else if (mAttrBean.getSubtype() == 80) {//进场消息
                RTMMEnterMsgBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMEnterMsgBean.class);
                if (bean == null) return;
                if (bean.getUserInfo() == null) return;
                post(() -> {
                    HomeViewModel homeViewModel = RequestUtils.getHomeViewModel();
                    // The login auth value must already be set before enter messages arrive; it is
                    // dereferenced here without a null check.
                    BaseModel<AuthBean> loginAuth = homeViewModel.getLoginAuthLiveData().getValue();
                    if (loginAuth.isSuccess() && loginAuth.getData() != null) {
                        loginAuth.getData().setUserInfo(bean.getUserInfo());
                        // The same BaseModel instance is set again after its user info is changed,
                        // so observers are notified of the update.
                        homeViewModel.getLoginAuthLiveData().setValue(loginAuth);
                    }
                    if (!LiveCheckConfig.getInstance().isPrivilegeUnlockTipsFunctionOnoff()) return;
                    ArrayList<Integer> unlockList = bean.getUnlockList();
                    if (unlockList == null || unlockList.isEmpty()) return;
                    if (privilegeDialogView == null) {
                        privilegeDialogView = new PrivilegeDialogView(getContext(), mRightTabContainer);
                    }
                    privilegeDialogView.addUnlockData(unlockList);
                    // Unlock id 5 also turns on the privilege red dot, both in the LiveData cache
                    // and in saved storage.
                    if (unlockList.contains(5)) {
                        HashMap<String, Boolean> redDotStatusMap = getLiveViewModel().getRedDotDataCache().getValue();
                        // An absent cache is replaced by a new map so this flag can still be
                        // recorded and saved.
                        if (redDotStatusMap == null) redDotStatusMap = new HashMap<>();
                        redDotStatusMap.put("user_privilege_red_dot", true);
                        getLiveViewModel().getRedDotDataCache().setValue(redDotStatusMap);
                        liveViewHelper.saveRedDotStatus(redDotStatusMap);
                        Log.e("aaa", "========RTM_MSG_KEY_M_SUBTYPE_80_USER_INFO");
                    }
                });
            } else if (mAttrBean.getSubtype() == 81) {//系统消息
                RTMSystemMsgBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMSystemMsgBean.class);
                if (bean == null) return;
                if (bean.getNotifier() == null) return;
                if (bean.getUserInfo() == null) return;
                UserInfoBean userBean = bean.getUserInfo();
                UserInfoBean managerBean = bean.getNotifier();
                String userName = getSelfName(userBean);
                Log.e("aaa", "========RTM_MSG_KEY_M_SUBTYPE_81_SYSTEM_INFO");
                BarrageEntity barrageEntity = new BarrageEntity(7);
                // The template receives the upgraded user's display name and VIP level; the
                // barrage is then shown under the notifier's tags and nickname.
                barrageEntity.chatText = String.format(LanguageUtils.getInstance().getString("gss_res_rtm_system_user_upgrade_string"), userName, userBean.getIgsVipLevel());
                setAnchorMsgBarrageList(managerBean.getTagsForUser(), managerBean.getNickname(), barrageEntity);
            } else if (mAttrBean.getSubtype() == 90) {
                // Subtype 90 only does something while the mini-streamer feature is on; it then
                // marks and saves that red dot and shows reportRedDotView on the UI thread.
                if (LiveCheckConfig.getInstance().isMiniStreamerFunctionOnoff()) {
                    Log.e("aaa", "========RTM_MSG_KEY_M_SUBTYPE_90_FRAGMENT");
                    post(() -> {
                        HashMap<String, Boolean> redDotStatusMap = getLiveViewModel().getRedDotDataCache().getValue();
                        if (redDotStatusMap == null) redDotStatusMap = new HashMap<>();
                        redDotStatusMap.put("user_mini_streamer_red_dot", true);
                        getLiveViewModel().getRedDotDataCache().setValue(redDotStatusMap);
                        liveViewHelper.saveRedDotStatus(redDotStatusMap);
                        reportRedDotView.setVisibility(VISIBLE);
                    });
                }
            }
        } catch (JsonSyntaxException e) {
            LoganHelper.w("IX_RTM_MESSAGE_PARSE_ERROR: " + e.getMessage()
                    + ", mtype: " + (int) message.messageType + ", attr: " + message.attrs);
        }
    }

}
