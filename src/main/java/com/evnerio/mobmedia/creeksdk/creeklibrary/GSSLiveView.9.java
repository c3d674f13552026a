package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.solrilor.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChatBanBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMTreasureBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabPageView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface,
        LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    private final String TAG = GSSLiveView.class.getSimpleName();
    private final Context mContext;

    private final Resources mResources;

    private BarrageAdapter mBarrageAdapter;

    private List<BarrageEntity> mBarrageMsgList;

    private RecyclerView mBarrageRecycler;

    private LinearLayoutManager mLinearLayoutManager;


    private GiftBoxAnimationView giftBoxAnimationView;

    private GSSPlayerControlLayout mPlayerControlLayout;

    private RelativeLayout mRightTabContainer;

    private long mSendBtnClickLastTime;


    private boolean mIsReceivedWelcomeInfo;

    private boolean mIsChatError;

    private TextView mChatScrollBtn;

    private final ChannelInfo mDefautlChannel;

    private GiftGrabPageView mGiftGrabContainer;

    private final HashMap<String, Boolean> chatRecordMap;
    private boolean mIsChangingRoom;


    private boolean blankNeeded() {
        return LanguageUtils.getLocale().equals(Locale.ENGLISH);
    }

    private String getBanMessage(RTMMChatBanBean bean) {
        long duration = bean.getDuration();
        long btype = bean.getBtype();
        String time = "";
        if (btype == 1) {
            // Durations are in seconds. Common presets get fixed labels; for example, 3600 s
            // becomes "1" plus the hour unit.
            long minute = (duration / 60);
            if (minute == 5) {
                time = "5" + getString("gss_res_ban_time_minute");
            } else if (minute == 10) {
                time = "10" + getString("gss_res_ban_time_minute");
            } else if (minute == 30) {
                time = "30" + getString("gss_res_ban_time_minute");
            } else if (minute == 60) {
                time = "1" + getString("gss_res_ban_time_hour");
            } else if (minute == 1440) {
                time = "24" + getString("gss_res_ban_time_hour");
            } else {
                // Any other duration is split into h/m/s. For example, 3725 s gives 1 hour, 2
                // minutes and 5 seconds, and zero parts are skipped. In English a space separates
                // the parts; a duration under an hour starts with that space.
                long hour = bean.getDuration() / 3600;
                long minuteByBean = bean.getDuration() / 60 % 60;
                long second = bean.getDuration() % 60;
                if (hour > 0) {
                    time = hour + getString("gss_res_ban_time_hour");
                }
                if (minuteByBean > 0) {
                    time += (blankNeeded() ? " " : "") + minuteByBean + getString("gss_res_ban_time_minute");
                }
                if (second > 0) {
                    time += (blankNeeded() ? " " : "") + second + getString("gss_res_ban_time_second");
                }
            }
        } else if (bean.getBtype() == 2) {
            time = getString("gss_res_ban_consist_message");
        }
        String label = LanguageUtils.getBanReasonMessage(bean.getReasonCode());
        String message;
        // The owner's own ban uses the message without a nickname. Others' bans include their
        // nickname.
        if (bean.getUid().equals(Long.valueOf(GssRTMClient.getInstance().getSUid()))) {
            message = String.format(getString("gss_res_ban_owner_message"), getString(label), time);
        } else {
            message = String.format(getString("gss_res_ban_other_message"), bean.getNickname(), getString(label), time);
        }
        return message;
    }

    /**
     * 发放打赏礼物
     * 20
     */
    private void parseRTMSubType20Message(String rtmMessage, RTMStruct.RTMMessage rtmMessageBean) {
        // Pushes are ignored while chat is in error or a room switch is in progress. This keeps
        // rewards from an old room out of the new one.
        if (mIsChatError) return;
        if (mIsChangingRoom) return;
        final RTMMTreasureBean treasureBean = GsonUtils.json2Bean(rtmMessage, RTMMTreasureBean.class);
        // The reward id, delay and valid time are all required. A message missing any one of them
        // is logged with its RTM id and dropped before any UI work.
        if (treasureBean.getRewardID() == null) {
            LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_SUB20_ERROR: BOXID messageId: " + rtmMessageBean.messageId + ", mType: " + rtmMessageBean.messageType + ", message: " + rtmMessageBean.stringMessage);
            return;
        }
        if (treasureBean.getDelay() == null) {
            LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_SUB20_ERROR: DELAY messageId: " + rtmMessageBean.messageId + ", mType: " + rtmMessageBean.messageType + ", message: " + rtmMessageBean.stringMessage);
            return;
        }
        if (treasureBean.getValidTime() == null) {
            LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_SUB20_ERROR: VALID TIME messageId: " + rtmMessageBean.messageId + ", mType: " + rtmMessageBean.messageType + ", message: " + rtmMessageBean.stringMessage);
            return;
        }
        final String boxRewardID = treasureBean.getRewardID();
        final Long delayTime = treasureBean.getDelay();
        final Long expireTime = treasureBean.getValidTime();
        final String url = treasureBean.getRewardIcon() != null ? treasureBean.getRewardIcon() : "";
        ThreadPool.runOnUi(() -> {
            RewardBean bean = new RewardBean(boxRewardID, "", url, delayTime, expireTime, mDefautlChannel.getChannelID());
            // When the right tab container is visible, the box animation is shown. The view is
            // created lazily once and reused. Otherwise the reward goes straight to the grab
            // container with a delay of 0.
            if (mRightTabContainer != null && mRightTabContainer.getVisibility() == VISIBLE) {
                if (giftBoxAnimationView == null) {
                    giftBoxAnimationView = new GiftBoxAnimationView(getContext());
                    giftBoxAnimationView.setRootView(mRightTabContainer);
                    giftBoxAnimationView.setGiftBoxAnimationInterface(new GiftBoxAnimationView.GiftBoxAnimationInterface() {
                        @Override
                        public void giftBoxListener(RewardBean rewardBean, long l) {
                            mGiftGrabContainer.appendRewardBean(rewardBean, l);
                        }

                        @Override
                        public void giftBoxOnClick(RewardBean rewardBean, boolean isExpire) {
                            if (!isExpire) {
                                // Expired boxes do nothing on click. Live ones need a network
                                // connection before the dialog opens.
                                if (!NetworkUtils.isNetworkAvaialble(getContext())) {
                                    toastShort(LanguageUtils.getInstance().getString("gss_res_network_error"));
                                    return;
                                }
                                showTreasureBoxDialog(rewardBean.getRewardID(), rewardBean.getChannelId());
                            }
                        }
                    });
                }
                giftBoxAnimationView.addGreetView(bean);
            } else {
                mGiftGrabContainer.appendRewardBean(bean, 0L);
            }
        });
    }

    @Override
    public void sendChatMessage(String inputText, String sticker1, String sticker2) {
        if (TextUtils.isEmpty(inputText)) {
            toastShort(getString("gss_res_can_not_send_blank_message"));
            LoganHelper.IXPlayerModuleReport("SendBtnClick", "CanNotSendBlankMessage");
            return;
        }
        if (!GssRTMClient.getInstance().isLogin()) {
            LogHelper.e(TAG, "RTM login failure, can not send danmu, please relogin");
            toastShort(getString("gss_res_can_not_send_danmu_tip"));
            hideKeyboard();
            LoganHelper.IXPlayerModuleReport("SendBtnClick", "CanNotSendBarrageWhenLoginFailure");
            return;
        }
        // This is a throttle on elapsed real time, which is unaffected by wall-clock changes. With
        // a chat interval of 3 seconds, a second send within 3000 ms (inclusive) is rejected. The
        // timestamp below is only updated for sends that pass every check.
        if ((SystemClock.elapsedRealtime() - mSendBtnClickLastTime) <= (AuthCheckConfig.getInstance(mContext).getChatInterval() * 1000L)) {
            toastShort(getString("gss_res_send_chat_message_very_frequently"));
            LoganHelper.w("IX_SendBtn_ClickSentChatMessageVeryFrequently");
            LoganHelper.IXPlayerModuleReport("SendBtnClick", "SentChatMessageVeryFrequently");
            return;
        }
        // This is set before the request is made, so a send that fails on the network still counts
        // toward the interval.
        mSendBtnClickLastTime = SystemClock.elapsedRealtime();

        long mType;
        String attrs;
        // A sticker is sent when both sticker ids are present or the text is exactly "Sticker".
        // Otherwise the message is plain text. The mType values 67 and 66 are also used in
        // sendMessage to decide how the echoed message is shown.
        if ((!TextUtils.isEmpty(sticker1) && !TextUtils.isEmpty(sticker2)) || TextUtils.equals(inputText, "Sticker")) {
            RTMStickerBean bean;
            mType = 67L;
            bean = new RTMStickerBean();
            bean.setUserInfo(GSSLib.getUserInfo());
            bean.setS1(sticker1);
            bean.setS2(sticker2);
            attrs = GsonUtils.bean2Json(bean);
        } else {
            RTMChatAttrBean bean;
            mType = 66L;
            bean = new RTMChatAttrBean();
            bean.setUserInfo(GSSLib.getUserInfo());
            bean.setStyle(LiveCheckConfig.getInstance().geSelectDanmuStyle(getContext()));
            attrs = GsonUtils.bean2Json(bean);
        }
        sendMessage(inputText, mType, attrs);

        hideKeyboard();
    }

    private void sendMessage(String inputText, long mType, String attrs) {
        RoomMessageBody body = new RoomMessageBody();
        body.setMessage(inputText);
        body.setAttrs(attrs);
        body.setMtype(mType);
        body.setRoomID(mDefautlChannel.getChannelID());
        RequestClient.getApi(AuthApi.class, mContext).sendRoomMessage(body).enqueue(new retrofit2.Callback<RoomMessageBean>() {
            @Override
            public void onResponse(Call<RoomMessageBean> call, Response<RoomMessageBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 0) {
                        // Records that the user has chatted in this stream, keyed by stream id. It
                        // is only set when the server returns code 0.
                        chatRecordMap.put(mDefautlChannel.getStreamID(), true);
                        final String selfName = getSelfName(GSSLib.getUserInfo());
                        // The attrs JSON built in sendChatMessage is parsed back into the same
                        // bean type that mType selected, so both branches must stay paired with
                        // their mType.
                        if (mType == 67L) {
                            RTMStickerBean bean;
                            bean = GsonUtils.json2Bean(attrs, RTMStickerBean.class);
                            UserInfoBean userInfo = bean.getUserInfo();
                            List<JsonElement> tagsForUser = userInfo.getTagsForUser();
                            // 4: sticker item
                            final BarrageEntity barrageEntity = new BarrageEntity(4);
                            barrageEntity.url = bean.getS2();
                            ThreadPool.runOnPool(() -> {
                                setAnchorMsgBarrageList(tagsForUser, selfName, barrageEntity);
                            });
                        } else {
                            RTMChatAttrBean bean;
                            bean = GsonUtils.json2Bean(attrs, RTMChatAttrBean.class);
                            // Text messages show the message returned by the server, not the raw
                            // input. This lets them show any server-side changes.
                            final String message = response.body().getData().getMessage();
                            RTMChatAttrBean.StyleBean style = bean.getStyle();
                            sendDanmu(true, message, style);
                            UserInfoBean userInfo = bean.getUserInfo();
                            List<JsonElement> tagsForUser = userInfo.getTagsForUser();
                            // 2: text item
                            final BarrageEntity barrageEntity = new BarrageEntity(2);
                            barrageEntity.style = style;
                            barrageEntity.chatText = message;
                            ThreadPool.runOnPool(() -> setAnchorMsgBarrageList(tagsForUser, selfName, barrageEntity));
                        }
                        clearInput();
                        resetEditContainer();
                        LoganHelper.IXPlayerModuleReport("SendRoomMessage", "SendMessageSuccessfully");
                    } else if (response.body().getCode() == 20014) {
                        toastShort(response.body().getMessage());
                        LoganHelper.IXPlayerModuleReport("SendRoomMessage", "SendMessageFailed:: Banned!");
                    }
                } else {
                    toastShort(getString("gss_res_can_not_send_danmu_tip"));
                    LoganHelper.IXPlayerModuleReport("SendRoomMessage", "Error -" + (response.body() == null ? "" : response.body().getCode() + ", message: " + response.body().getMessage()));
                }
                // Round-trip time in ms, taken from the raw OkHttp response timestamps.
                LogHelper.i(TAG, "check Api: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()));
                LoganHelper.DataStoreModuleReport("SendRoomMessage", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
            }

            @Override
            public void onFailure(Call<RoomMessageBean> call, Throwable t) {
                toastShort(getString("gss_res_can_not_send_danmu_tip"));
                LoganHelper.IXPlayerModuleReport("SendMessage", "Error -" + t.getMessage());
            }
        });
    }

    private void sendDanmu(boolean isSelf, String chatMessage, RTMChatAttrBean.StyleBean style) {
        // Posted to this view's handler so danmaku are added on the main thread. The Retrofit
        // callback thread is not assumed.
        post(() -> mPlayerControlLayout.addDanmaku(isSelf, chatMessage, style));
    }

    private void updateChatMsg() {
        clearChatMsg();
        String systemMsg = AuthCheckConfig.getInstance(mContext).getSystemMsg();
        if (!TextUtils.isEmpty(systemMsg)) {
            // 0: system message item
            refreshBarrageRecyclerView(new BarrageEntity(new SpannableStringBuilder(systemMsg), 0), true);
        }
    }

    private void clearChatMsg() {
        if (null != mBarrageMsgList) {
            mBarrageMsgList.clear();
        }
        // Clearing resets this flag so a welcome entry can be shown again for the new content.
        mIsReceivedWelcomeInfo = false;
    }

    private void refreshBarrageRecyclerView(BarrageEntity barrageEntity, boolean welcome) {
        if (mBarrageAdapter != null) {
            mBarrageAdapter.addData(barrageEntity, welcome);
        }

        // The 50 ms delay lets the adapter lay out the new item first. Auto-scroll only happens
        // when the "scroll to new" button is hidden, meaning the user is already at the bottom. An
        // empty list is never scrolled.
        postDelayed(() -> {
            boolean atBottom = mChatScrollBtn.getVisibility() != VISIBLE;
            if (atBottom && null != mBarrageRecycler && null != mLinearLayoutManager) {
                int mDataPosition = mLinearLayoutManager.getItemCount() - 1;
                if (mDataPosition >= 0) {
                    mBarrageRecycler.smoothScrollToPosition(mDataPosition);
                }
            }
        }, 50);
    }

    private void removeExtraMessage() {
        // Checked before each append, so with 100 or more entries the oldest goes first. An empty
        // or short list is left untouched.
        if (mBarrageMsgList.size() >= 100) {
            for (BarrageEntity barrageEntity : mBarrageMsgList) {
                // Only the head element is removed, and the loop breaks right after, so the
                // for-each iterator is never advanced past a removal. This keeps the list at about
                // 100 entries by dropping one per insert.
                if (barrageEntity == mBarrageMsgList.get(0)) {
                    mBarrageMsgList.remove(barrageEntity);
                    break;
                }
            }
        }
    }

    private void addSubscribeNotification(String name, String streamerId) {
        SpannableStringBuilder notificationSpannableString = new SpannableStringBuilder(name);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gss_rescolor_E4D9BD));
        notificationSpannableString.setSpan(foregroundColorSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 3: subscribe item
        BarrageEntity barrageEntity = new BarrageEntity(notificationSpannableString, 3);
        // An empty streamer id is looked up as 0. A non-numeric id throws NumberFormatException.
        long parseStreamerId = 0;
        if (!TextUtils.isEmpty(streamerId)) {
            parseStreamerId = Long.parseLong(streamerId);
        }
        boolean subscribe = getLiveViewModel().getSubscribeData(parseStreamerId);
        // A follow prompt only keeps the streamer id when the user is not yet subscribed. The
        // adapter's stored id is then cleared.
        barrageEntity.streamerId = subscribe ? null : streamerId;
        removeExtraMessage();
        if (barrageEntity.streamerId != null && mBarrageAdapter != null) {
            mBarrageAdapter.clearSteamerId();
        }
        refreshBarrageRecyclerView(barrageEntity, false);
    }


    private String getSelfName(UserInfoBean bean) {
        String richName = null;
        if (bean != null) {
            // World channels use the world rich name. It falls back to the nickname, then to the
            // RTM user id when both are empty.
            if (mDefautlChannel.isWorldChannel()) {
                richName = bean.getWorldRichName();
            } else {
                richName = bean.getRichName();
            }
            if (TextUtils.isEmpty(richName)) {
                richName = bean.getNickname();
            }
        }
        if (richName == null || richName.isEmpty()) {
            richName = String.valueOf(GssRTMClient.getInstance().getSUid());
        }
        return richName;
    }
    // =================中间弹幕布局==========//

    /**
     * 禁言提示
     */
    private void setBanMsgBarrageList(String nickName) {
        final SpannableStringBuilder charSequence = new SpannableStringBuilder(nickName);
        charSequence.setSpan(
                new ForegroundColorSpan(mResources.getColor(R.color.gss_resbarrage_regular_self_author_text_color)),
                0,
                charSequence.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // List trimming and adapter updates run on the UI thread. The span is built on the
        // caller's thread.
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            refreshBarrageRecyclerView(new BarrageEntity(charSequence, 1), false);
        });
    }

    /**
     * 标签:欢迎 %1s 进入房间
     */
    private void setLabelBarrageList(List<JsonElement> tagsForUser, String name) {

        SpannableStringBuilder labelLeftInfoSpan = getLabelSpannableString(tagsForUser, name);
        if (labelLeftInfoSpan == null) return;
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            refreshBarrageRecyclerView(new BarrageEntity(labelLeftInfoSpan, 1), false);
        });
    }

    private SpannableStringBuilder getLabelSpannableString(List<JsonElement> tagsForUser, String name) {
        String labelInfoWithoutName = getString("gss_res_welcome_other_user_enter_channel");
        // The lookup is of the literal "%1s" (a valid Java format that pads the argument to width
        // 1). If the localized string lacks it, null is returned and the caller shows nothing for
        // this user.
        int index = labelInfoWithoutName.indexOf("%1s");
        if (index < 0) return null;
        SpannableStringBuilder labelSpannableString = new SpannableStringBuilder(String.format(labelInfoWithoutName, name));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.gss_restab_selected_text_color));
        labelSpannableString.setSpan(foregroundColorSpan, 0, labelSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder labelLeftInfoSpan = getUserInfoSpannable(tagsForUser, name, false);
        // The replacement starts where "%1s" stood and spans name.length(), so it covers exactly
        // the formatted name. This assumes nothing before the placeholder changes length when
        // formatted. The colored user-info span then takes the place of the plain name.
        labelSpannableString.replace(index, index + name.length(), labelLeftInfoSpan);
        return labelSpannableString;
    }


    private void setLabelRtmBarrageList(String message) {
        SpannableStringBuilder charSequence = new SpannableStringBuilder(message);
        charSequence.setSpan(
                new ForegroundColorSpan(mResources.getColor(R.color.gss_restab_selected_text_color)),
                0,
                charSequence.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            refreshBarrageRecyclerView(new BarrageEntity(charSequence, 1), false);
        });
    }

}
