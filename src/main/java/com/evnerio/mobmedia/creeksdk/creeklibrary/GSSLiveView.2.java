package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonElement;
import com.solrilor.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.Gift;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GameBoxConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftExtBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMDialogBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGiftInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMH5PageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSubscribeNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMToastBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameTipView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.MaintenanceDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SimpleRtmDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DoubleClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.tencent.qgame.animplayer.AnimView;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Live-room view that owns the player, chat panel, gift animations and H5 dialogs, and turns RTM
 * pushes and join-channel responses into UI work through mHandler so that all view changes happen
 * on the handler's looper.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener,
        AgoraVideoView.PlayerViewInterface {

    private GSSPlayerControlLayout mPlayerControlLayout;

    private CompatChatView mChatView;

    FrameLayout mGifContainer;

    AnimView mAnimView;
    /**
     * Gift animation files queue here: new bundles go in with addFirst and MSG_GIFT_ANIME takes
     * them with pollLast, so they play oldest first.
     */
    private ArrayDeque<AnimeBundle> mAnimFiles;
    /**
     * H5 page URLs queue here: addFirst on arrival and pollFirst on display, so the newest queued
     * page is the one shown next.
     */
    private ArrayDeque<String> mH5Pages;

    private GameTipView gameTipView;

    /**
     * 送礼物动画容器
     */
    private GiftRootLayout giftRootLayout;

    private AgoraVideoView mPlayerView;
    private MaintenanceDialog mMaintenanceDialog;

    private long selectChannelId;

    private ChannelInfoBean channelInfoBean;

    private final String TAG = GSSLiveView.class.getSimpleName();
    private final String H5_RANK_PATH = "/gameLive/ranklist";
    private final String H5_SCHEDULE_PATH = "/gameLive/schedule";
    private final String H5_REWARD_PATH = "/gameLive/reward";
    /**
     * Compared as a string against a payment-binding result code; "-10000" marks an unbound
     * account and "0" a bound one.
     */
    private final String PAY_ACCOUNT_NOT_BUND_ERROR_MAGIC_CODE = "-10000";
    private final String PAY_ACCOUNT_NOT_BUND_SUCCESS_MAGIC_CODE = "0";
    /**
     * The UPDATE_PLAYER message carries an Integer in obj. UPDATE_PLAYER_JOINCHANNEL makes the
     * handler rebind the player to the channel, and any other value pauses the player.
     */
    private final int UPDATE_PLAYER = 5;
    /**
     * These message codes share one handler with the bare literals 13 to 17 and 4112, so a new
     * code must not reuse any of those values.
     */
    private final int JOIN_CHANNEL_MSG_SUCCESS = 0x1001;
    private final int JOIN_LOTTERY_MESSAGE = 0x1002;
    private final int GAME_BOX_MESSAGE = 0x1009;
    private final int GAME_BOX_MESSAGE_SEND = 0x1008;
    private final int JOIN_CHANNEL_MSG_ERROR_VIEW = 6;
    private final int JOIN_CHANNEL_MSG_ANOCHOR_LEAVE = 8;
    private final int SHOW_EXIT_NOTICE_DIALOG_MSG = 9;
    private final int RTM_ENTER_ROOM_SUCCESS = 10;
    private final int RTM_ENTER_ROOM_FAILED = 11;
    private final int RTM_GIFT_INFO = 12;
    private final int RTM_OTHER_VIEWER_ENTER_MSG = 6000;
    private final int MSG_GIFT_ANIME = 6005;
    private final int MSG_RTM_70_PM_REQ = 6070;
    private final int MSG_RTM_71_DIALOG_REQ = 6071;
    private final int MSG_RTM_72_TOAST_REQ = 6072;
    private final int MSG_RTM_73_H5_REQ = 6073;
    private final int MSG_RTM_73_H5_SHOW_PAGE = 6074;
    private final int MSG_RTM_75_SUBSCRIBE_NOTIFICATION = 6075;

    /**
     * Most chat messages the panel keeps on display.
     */
    private final int CHAT_MESSAGE_DISPLAY_MAX_COUNT = 100;

    private boolean mIsReceivedWelcomeInfo = false;

    private long mSendBtnClickLastTime = 0;
    private final HashMap<String, Boolean> chatRecordMap = new HashMap<>();

    boolean mIsJoiningAgoraChannel = false;
    /**
     * -10000 stands for "no stream id assigned yet".
     */
    private int mAgoraStreamId = -10000;
    private boolean mIsPausedBeforeAcitivityPaused = false;
    boolean mJoinChannelResult = false;

    /**
     * -1 means no channel has been entered yet, so the first RTM room entry always reloads chat
     * history.
     */
    long mLastChannelId = -1;

    private boolean mIsChangingRoom = false;

    private GiftListDialog mGiftListDialog;

    /**
     * One queued gift animation: the file to play, whether it may play locally, and how many times
     * it loops.
     */
    private class AnimeBundle {
        public File animeFile;
        public boolean localSwitch;
        public int loop;
    }

    private FrameLayout mGameButtonGroup;

    private final StickerListAdapter.OnItemClickListener mStickerClickListener = new StickerListAdapter.
            OnItemClickListener() {

        @Override
        public void OnItemClick(StickerListAdapter.ResourceUrl url) {

            Animation mSlideOutBottomAnima = android.view.animation.
                    AnimationUtils.loadAnimation(getContext(), R.anim.
                            gss_res_out_to_bottom);

            // The container is hidden first, then the slide-out animation is attached, so the
            // panel leaves at once while the exit animation plays.
            mGifContainer.setVisibility(GONE);
            mGifContainer.setAnimation(mSlideOutBottomAnima);

            sendChatMessage("Sticker", url.getApng(), url.getWebp());
        }
    };

    private boolean mIsChatError = false;
    public boolean gameLiveIsPlay = true;

    /**
     * The layout is inflated before LiveViewHelper and the findViewById lookups because those
     * panels only exist after inflation. initView runs last, once mDefautlChannel and
     * mActivityState are set.
     */
    public GSSLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflate(context, R.layout.gss_res_main_live_frame_layout, this);
        liveViewHelper = new LiveViewHelper(getContext(), mHandler);
        mFunPanelSmallScreenContainer = findViewById(R.id.fun_panel_container);
        mFunPanel = findViewById(R.id.fun_panel);
        mFunPanelFullScreenContainer = findViewById(R.id.fun_panel_fs_container);
        mResources = context.getResources();
        mDefautlChannel = new ChannelInfo();
        mActivityState = ActivityStatus.RESUMED;

        initView(context);
    }

    boolean mIsMaintenanceMode = false;

    /**
     * Bound to the looper of the constructing thread; requireNonNull fails fast if that thread has
     * no looper. Handler cases touch views, so the view must be built on the UI thread.
     */
    private Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PLAYER:
                    // The unboxing throws if obj is null or not an Integer; every sender of
                    // UPDATE_PLAYER must set an Integer.
                    if ((Integer) msg.obj == UPDATE_PLAYER_JOINCHANNEL) {
                        updateChannelForPlayer();
                    } else {
                        if (mPlayerView != null) {
                            mPlayerView.pause(mIsPausedBeforeAcitivityPaused);
                        }
                    }
                    break;
                case JOIN_CHANNEL_MSG_SUCCESS:
                    // Publishes the refreshed channel before the tab checks below, so observers
                    // see it even when the early return runs.
                    getLiveViewModel().getChannelInfoMutableLiveData().setValue(mDefautlChannel);
                    resetRightInputBtnText();
                    if (mTabViewPager == null) {
                        return;
                    }
                    // When the stream is down and the schedule page is switched on, the tab moves
                    // to index 1 (the schedule). Otherwise the web page on the current tab is
                    // asked to reload its parameters.
                    if (mDefautlChannel != null && !mDefautlChannel.getStreamStatus() && AuthCheckConfig.getInstance(
                            getContext()).getSchedulePageSwitch() && mTabViewPager.getCurrentItem() != 1) {
                        mTabViewPager.setCurrentItem(1);
                    } else {
                        final int currentItem = mTabViewPager.getCurrentItem();
                        View v = mTabViews.get(currentItem);
                        if (v instanceof CompatWebView) {
                            ((CompatWebView) v).getParameterCallback();
                        }
                    }
                    break;
                case GAME_BOX_MESSAGE:
                    if (msg.obj instanceof RTMGameBoxBean) {
                        RTMGameBoxBean rtmGameBoxBean = (RTMGameBoxBean) msg.obj;
                        // Playback changes only for boxes that have a non-empty open URL. "on"
                        // resumes, "off" pauses and "audio-only" switches to audio mode. The box
                        // view is shown in every case.
                        if (rtmGameBoxBean != null && rtmGameBoxBean.getOpenUrl() != null && !"".equals(rtmGameBoxBean.getOpenUrl())) {
                            if ("on".equals(rtmGameBoxBean.getLiveStatus())) {
                                if (mPlayerView != null) {
                                    mPlayerView.pause(false);
                                }
                            }
                            if ("off".equals(rtmGameBoxBean.getLiveStatus())) {
                                if (mPlayerView != null) {
                                    mPlayerView.pause(true);
                                }
                            }
                            if ("audio-only".equals(rtmGameBoxBean.getLiveStatus())) {
                                if (mPlayerView != null) {
                                    mPlayerView.setAudioMode(true);
                                }
                            }
                        }
                    }
                    if (mGameBoxManager != null) {
                        // Dereferences mDefautlChannel without a null check; this relies on it
                        // being final and set in the constructor.
                        mGameBoxManager.showGameBoxView(mGameButtonGroup, msg.obj, mDefautlChannel.getChannelID(), isGameHost);
                    }
                    break;
                case GAME_BOX_MESSAGE_SEND:
                    String json = (String) msg.obj;
                    if (mGameBoxManager != null && !TextUtils.isEmpty(json)) {
                        try {
                            Log.e("aaa", "GAME_BOX_MESSAGE_SEND::" + json);
                            mGameBoxManager.nativeToH5(new JSONObject(json), "RTM_receiveRTMMessage && RTM_receiveRTMMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case JOIN_LOTTERY_MESSAGE:
                    Object lotteryData = msg.obj;
                    Long channelID = mDefautlChannel.getChannelID();
                    // lotteryView is used without a null check, so initView must have set it
                    // before any lottery message arrives. obj may be null when the channel has no
                    // lottery.
                    lotteryView.setLotteryData(lotteryData, channelID);
                    break;
                case JOIN_CHANNEL_MSG_ERROR_VIEW:
                    String errorMsg = (String) msg.obj;
                    String url = errorMsg;
                    // With an empty message, localised defaults are used both for the toast and
                    // for the player error text.
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getString("gss_res_data_is_null");
                        url = getString("gss_res_join_channel_error");
                    }
                    toastShortDebugMode(errorMsg);
                    mPlayerView.updatePlayerErrorStatus(url);
                    setChatPanelNullError();
                    // Clearing the global stream id keeps later calls from acting on the failed
                    // channel's stream.
                    GSSLib.setStreamId("");
                    break;
                case JOIN_CHANNEL_MSG_ANOCHOR_LEAVE:
                    stopPlayer();
                    mPlayerView.updatePlayerLeaveStatus();
                    refreshRankList();
                    if (gameTipView != null) {
                        gameTipView.clearInfoData();
                    }
                    break;
                case RTM_GIFT_INFO:
                    final RTMGiftInfoBean rtmGiftInfo = (RTMGiftInfoBean) msg.obj;
                    if (rtmGiftInfo == null) {
                        break;
                    }
                    final RTMGiftInfoBean.GiftBean rtmGift = rtmGiftInfo.getGift();
                    final UserInfoBean userInfo = rtmGiftInfo.getUserInfo();
                    if (rtmGift == null || userInfo == null) {
                        break;
                    }
                    // Marks whether the local user sent this gift. The sender always gets the
                    // barrage line and the animation; other users get them depending on their
                    // settings.
                    boolean mIsPayer = TextUtils.equals(userInfo.getUid(), GSSLib.getUserInfo().getUid());
                    boolean mIsSilverGift = rtmGift.getSilver() != null && rtmGift.getSilver() > 0;
                    // A silver gift from someone else is only flagged when the silver-effect
                    // setting is on. A flagged gift is shown as neither a barrage nor an
                    // animation.
                    if (!mIsPayer && AuthCheckConfig.getInstance(getContext()).getGiftSliverEffect() && mIsSilverGift) {
                        mIsSilverGift = true;
                    } else {
                        mIsSilverGift = false;
                    }
                    if (rtmGift.isRecord() && !mIsSilverGift) {
                        ThreadPool.runOnPool(() -> {
                            String userName = getSelfName(userInfo);
                            // Entity type 6 is the gift barrage row. The label is built on the
                            // pool, and the list call is expected to hop back to the UI thread
                            // itself.
                            BarrageEntity barrageEntity = new BarrageEntity(6);

                            barrageEntity.url = rtmGift.getIcon();
                            barrageEntity.chatText = "x" + rtmGift.getCombo();
                            barrageEntity.giftStage = rtmGift.getStage();

                            List<JsonElement> tags = userInfo.getTagsForUser();

                            setAnchorMsgBarrageList(tags, userName, barrageEntity);

                        });
                    }
                    //不播放动画
                    if (!mIsPayer) {
                        // For other users' gifts, the gift-effect switch decides whether the
                        // animation plays.
                        mIsPayer = AuthCheckConfig.getInstance(getContext()).getGiftEffectSwitch();
                    }
                    // Animations play only for the sender or when effects are enabled, never in
                    // maintenance mode, and only while video is streaming.
                    if (!mIsPayer || mIsMaintenanceMode || GSSLib.getCurrentStreamingStatus() != GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
                        break;
                    }
                    if (rtmGift.isAnimation() && !mIsSilverGift) {
                        Gift gift = new Gift();
                        gift.setUserName(userInfo.getNickname());
                        gift.setGiftImage(rtmGift.getIcon());
                        gift.setGiftAnimeImage(rtmGift.getAnimeicon());
                        gift.setGroup(rtmGift.getCombo());
                        // The sort key is the current time minus a fixed 2,160,000,000 ms offset,
                        // which keeps it small but still increasing with time.
                        gift.setSortNum(System.currentTimeMillis() - 2160000000L);
                        gift.setGiftName(rtmGift.getName());
                        gift.setUserAvatar(userInfo.getAvatar());
                        GiftExtBean giftExtBean = rtmGift.getGiftExtBean();
                        if (giftExtBean != null && giftExtBean.getMana() > 0) {
                            gift.setManaNum(giftExtBean.getMana());
                        }
                        giftRootLayout.loadGift(gift);

                        // The animation plays only when a file for this md5 is already downloaded
                        // and present on disk; otherwise only the gift banner shows.
                        String path = DownloadTaskManage.getInstance(mContext).getPath(rtmGiftInfo.getGift().getMd5());
                        if (!TextUtils.isEmpty(path)) {
                            File animeFile = new File(path);
                            AnimeBundle bundle = new AnimeBundle();
                            bundle.animeFile = animeFile;
                            // Always true at this point, because the break above has already
                            // filtered out the false case.
                            bundle.localSwitch = mIsPayer;
                            bundle.loop = rtmGift.getCurNum();
                            if (animeFile.exists()) {
                                mAnimFiles.addFirst(bundle);
                                // The short delay lets several gifts arriving close together queue
                                // up. Nothing new starts while an animation is still running.
                                if (!mAnimView.isRunning() && mHandler != null) {
                                    mHandler.sendEmptyMessageDelayed(MSG_GIFT_ANIME, 50);
                                }
                            }
                        }
                    }

                    break;
                case MSG_GIFT_ANIME:
                    if (!mAnimFiles.isEmpty()) {
                        // Plays one bundle per message. Later bundles need another MSG_GIFT_ANIME
                        // to be sent; the only sender here is a new gift arriving while the view
                        // is idle.
                        final AnimeBundle bundle = mAnimFiles.pollLast();
                        if (bundle != null) {
                            if (bundle.localSwitch) {
                                mAnimView.setVisibility(VISIBLE);
                                if (bundle.animeFile != null) {
                                    mAnimView.setLoop(bundle.loop);
                                    mAnimView.startPlay(bundle.animeFile);
                                }
                            }
                        }
                    }
                    break;
                case RTM_OTHER_VIEWER_ENTER_MSG:
                    final GreetMsgBean greetMsg = (GreetMsgBean) msg.obj;
                    // Greetings are skipped while a non-chat tab is in front in a visible right
                    // panel.
                    if (mTabViewPager != null && mTabViewPager.getCurrentItem() != 0 && mRightTabContainer.getVisibility() != GONE) {
                        break;
                    }
                    if (greetMsg.userInfoBean != null) {
                        greetMsg.userName = getSelfName(greetMsg.userInfoBean);
                        // A greeting with an entrance effect uses the effect view only and is
                        // never added to the chat label.
                        if (greetMsg.enterEffects && greetMsg.greetEffectsAttr != null) {
                            if (liveViewHelper != null) {
                                liveViewHelper.showGreetView(greetMsg);
                            }
                            break;
                        }
                        if (mRightTabContainer.getVisibility() != VISIBLE) {
                            break;
                        }
                        ThreadPool.runOnPool(() -> {
                            String userName = greetMsg.userName;
                            // long names are cut to 12 characters
                            String shortName = userName.length() > 12 ? userName.substring(0, 12) + "..." : userName;
                            SpannableStringBuilder builder = getLabelSpannableString(greetMsg.userInfoBean.getTagsForUser(), shortName);
                            if (builder == null) {
                                return;
                            }
                            // The label is built off the UI thread, and the chat view is only
                            // updated back on the UI thread.
                            ThreadPool.runOnUi(() -> mChatView.startShowingLabel(builder));
                        });
                    }
                    break;
                // Maintenance tears the room down: chat, page, resolutions, player and animations
                // are all cleared. When a message is present, a dialog shows it, and closing that
                // dialog while in maintenance mode ends the live view.
                case 17: // maintenance notice
                    final String mErrorMsg = (String) msg.obj;
                    clearChatMsg();
                    resetLivePage();
                    clearResolutionList();
                    stopPlayer();
                    cleanAnime();
                    mPlayerView.updatePlayerEndStatus(getString("gss_res_channel_off_hint"));
                    setChatPanelError();
                    if (!TextUtils.isEmpty(mErrorMsg)) {
                        // The dialog and its dismiss listener are created once and reused for
                        // every later maintenance notice.
                        if (mMaintenanceDialog == null) {
                            mMaintenanceDialog = new MaintenanceDialog(getContext());
                            mMaintenanceDialog.setOnDismissListener(dialog -> {
                                if (mIsMaintenanceMode) {
                                    shutDownLive();
                                }
                            });
                        }
                        // Set before show(), so the dismiss listener sees maintenance mode and H5
                        // pages and dialogs are held back from now on.
                        mIsMaintenanceMode = true;
                        mMaintenanceDialog.show(getString("gss_maintenance_dlg_title"), mErrorMsg);
                    }
                    break;
                case RTM_ENTER_ROOM_SUCCESS:
                    // The room change is over, so the RTM callbacks start handling chat, gift and
                    // lottery pushes again.
                    mIsChangingRoom = false;
                    // The welcome barrage and chat start-up run only once per view, so re-entering
                    // a room skips them.
                    if (mIsReceivedWelcomeInfo) {
                        break;
                    }
                    if (AuthCheckConfig.getInstance(mContext).getChatSwitch() && AuthCheckConfig.getInstance(
                            mContext).getChatFuncSwitch()) {
                        mChatView.setLive(true);
                        mPlayerControlLayout.startDanmakus();
                        // Chat history is reloaded only when the room differs from the last one
                        // entered. obj must be a Long.
                        if (mLastChannelId != (Long) msg.obj) {
                            updateChatMsg();
                            mLastChannelId = (Long) msg.obj;
                        }
                        ThreadPool.runOnPool(() -> {
                            final UserInfoBean userInfo2 = GSSLib.getUserInfo();

                            String userName = getSelfName(userInfo2);
                            List<JsonElement> tags = userInfo2.getTagsForUser();

                            setLabelBarrageList(tags, userName);

                        });
                        mIsReceivedWelcomeInfo = true;
                    }

                    break;
                case RTM_ENTER_ROOM_FAILED:
                    setChatPanelError();
                    break;
                case MSG_RTM_70_PM_REQ:
                    String label =  (String) msg.obj;
                    if(!TextUtils.isEmpty(label)){
                        setLabelRtmBarrageList(label);
                    }
                    break;
                case MSG_RTM_71_DIALOG_REQ:
                    RTMDialogBean rtmDialogBean = (RTMDialogBean) msg.obj;
                    if (rtmDialogBean == null) {
                        break;
                    }
                    if (mIsMaintenanceMode) {
                        break;
                    }
                    SimpleRtmDialog dialog = new SimpleRtmDialog(mContext);
                    dialog.initDialog(rtmDialogBean.getContent(), rtmDialogBean.getBtnText());
                    dialog.show();
                    break;
                case MSG_RTM_72_TOAST_REQ:
                    RTMToastBean rtmToastBean = (RTMToastBean) msg.obj;
                    if (rtmToastBean == null) {
                        break;
                    }
                    // Content with a TTL of 4 or less uses a short toast; longer TTLs use a long
                    // toast.
                    if (rtmToastBean.getTtl() <= 4) {
                        ToastUtils.toastShort(mContext, rtmToastBean.getContent());
                    } else {
                        ToastUtils.toastLong(mContext, rtmToastBean.getContent());
                    }
                    break;
                case MSG_RTM_73_H5_REQ:
                    RTMH5PageBean rtmH5PageBean = (RTMH5PageBean) msg.obj;
                    if (rtmH5PageBean == null) {
                        break;
                    }
                    if (mIsMaintenanceMode) {
                        break;
                    }
                    // An INCOME page also refreshes the balance in an open gift dialog before the
                    // page itself is queued.
                    if (!TextUtils.isEmpty(rtmH5PageBean.getType()) && TextUtils.equals(rtmH5PageBean.getType(), "INCOME")) {
                        if (mGiftListDialog != null) {
                            mGiftListDialog.updateBalance();
                        }
                    }
                    if (!TextUtils.isEmpty(rtmH5PageBean.getUrl())) {
                        mH5Pages.addFirst(rtmH5PageBean.getUrl());
                        // Showing is delayed and goes through the queue, so pages that arrive
                        // together do not overlap.
                        mHandler.sendEmptyMessageDelayed(MSG_RTM_73_H5_SHOW_PAGE, 100);
                    }
                    break;
                case MSG_RTM_73_H5_SHOW_PAGE://H5页面延迟显示
                    if (mH5Pages.isEmpty()) {
                        break;
                    }
                    // While a page is already showing, the queued URL stays put. Nothing here
                    // sends another show message when the dialog closes.
                    if (mCommonH5Dialog.isShowing()) {
                        break;
                    }
                    if (mIsMaintenanceMode) {
                        break;
                    }
                    mCommonH5Dialog.loadDelayedPage(mH5Pages.pollFirst());
                    break;
                case MSG_RTM_75_SUBSCRIBE_NOTIFICATION:
                    RTMSubscribeNotificationBean bean = (RTMSubscribeNotificationBean) msg.obj;
                    UserInfoBean userInfoBean = bean.getUserInfo();
                    String userName = getUserNameString(userInfoBean);
                    String followed = getString("gss_res_followed_streamer");
                    addSubscribeNotification(userName + followed, bean.getStreamerID());

                    break;
                case SHOW_EXIT_NOTICE_DIALOG_MSG:
                    mPlayerView.leaveChannel();
                    showExitNoticeDialog((String) msg.obj);
                    break;
                case 4112: // guide to follow the streamer
                    String dataJson = (String) msg.obj;
                    if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
                        // The second argument is true when a tab other than chat (index 0) is
                        // current.
                        mChatView.showGuideFollow(dataJson, mTabViewPager.getCurrentItem() == 0 ? false : true);
                    }
                    break;
                case 13: // refresh channel info and report user settings
                    if (channelInfoBean != null) {
                        updateChannel(channelInfoBean);
                    }


                    if (BehaviorControllerConfig.getInstance(getContext()).getShowDanmu()) {
                        LoganHelper.UserConfigureModuleReport("Barrage", "ON");
                    } else {
                        LoganHelper.UserConfigureModuleReport("Barrage", "OFF");
                    }

                    AuthCheckConfig instance = AuthCheckConfig.getInstance(getContext());
                    if (instance.getGiftSliverEffect()) {
                        LoganHelper.UserConfigureModuleReport("SilverGiftMessage", "ON");
                    } else LoganHelper.UserConfigureModuleReport("SilverGiftMessage", "OFF");

                    // The gift-effect switch is reported inverted: a set switch is logged as
                    // animation "OFF".
                    if (instance.getGiftEffectSwitch()) {
                        LoganHelper.UserConfigureModuleReport("GiftAnimation", "OFF");
                    } else LoganHelper.UserConfigureModuleReport("GiftAnimation", "ON");

                    break;
                case 14: // RTM login failed
                    setChatPanelNullError();
                    setAuthError(getString("gss_res_rtm_login_error"));
                    break;
                case 15: // channel request failed
                    setChatPanelNullError();
                    setAuthError(getString("gss_res_get_channel_error"));
                    break;
                case 16: // live request failed
                    setChatPanelNullError();
                    setAuthError(getString("gss_res_get_live_error"));
                    break;
                default:
                    break;
            }
        }
    };

    private final RTMQuestProcessor.Callback mRtmMessageCallback = new RTMQuestProcessor.Callback() {
        @Override
        public void setPushRoomMessage(final RTMStruct.RTMMessage msg) {
            gameBoxMs(msg);
            // Type 66 is a chat message, 67 a sticker, 88 a lottery, 73 a gift and 99 a complex
            // message. Chat, sticker, lottery and gift pushes are dropped while a room change is
            // in progress.
            if (msg.messageType == 66) {
                if (mIsChangingRoom) {
                    return;
                }
                // json2Bean's result is dereferenced without a null check; the message is dropped
                // only when the user info or nickname is missing.
                final RTMChatAttrBean rtmChatAttrBean = GsonUtils.json2Bean(msg.attrs, RTMChatAttrBean.class);
                if (rtmChatAttrBean.getUserInfo() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: USERINFO" + msg.messageId +
                            ", mType: " + msg.messageType + ", message: " + msg.stringMessage);

                    return;
                } else if (rtmChatAttrBean.getUserInfo().getNickname() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: MISS USERINFO_NICKNAME" +
                            msg.messageId + ", mType: " + msg.messageType + ", message: " + msg.stringMessage);
                    return;
                }

                String richName;
                // World channels use the world rich name; otherwise the normal rich name is used,
                // and either one falls back to the nickname when empty.
                if (mDefautlChannel.isWorldChannel()) {
                    richName = rtmChatAttrBean.getUserInfo().getWorldRichName();
                } else {
                    richName = rtmChatAttrBean.getUserInfo().getRichName();
                }
                richName = TextUtils.isEmpty(richName) ? rtmChatAttrBean.getUserInfo().getNickname() : richName;
                final RTMChatAttrBean.StyleBean style = rtmChatAttrBean.getStyle();

                final List<JsonElement> tags = rtmChatAttrBean.getUserInfo().getTagsForUser();

                BarrageEntity barrageEntity = new BarrageEntity(2);

                barrageEntity.style = style;
                barrageEntity.chatText = msg.stringMessage;

                setAnchorMsgBarrageList(tags, richName, barrageEntity);
                // The same text goes both to the chat list and to the on-video danmaku.
                sendDanmu(false, msg.stringMessage, style);

            } else if (msg.messageType == 67) {
                if (mIsChangingRoom) {
                    return;
                }
                final RTMStickerBean sticker = GsonUtils.json2Bean(msg.attrs, RTMStickerBean.class);
                if (sticker.getUserInfo() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: USERINFO" + msg.messageId +
                            ", mType: " + msg.messageType + ", message: " + msg.stringMessage);
                    return;
                } else if (sticker.getUserInfo().getNickname() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: MISS USERINFO_NICKNAME" +
                            msg.messageId + ", mType: " + msg.messageType + ", message: " + msg.stringMessage);
                    return;
                } else if (sticker.getS2() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: MISS_Webp" + msg.messageId
                            + ", mType: " + msg.messageType + ", message: " + msg.stringMessage);
                    return;
                }

                String richName = getUserNameString(sticker.getUserInfo());

                final List<JsonElement> tags = sticker.getUserInfo().getTagsForUser();

                BarrageEntity barrageEntity = new BarrageEntity(4);

                barrageEntity.url = sticker.getS2();

                setAnchorMsgBarrageList(tags, richName, barrageEntity);

            } else if (msg.messageType == 99) {
                parseRTMComplexMessage(msg);
            } else if (msg.messageType == 88) {
                if (mIsChangingRoom) {
                    return;
                }
                // This arrives on the RTM callback thread, so the lottery is handed to mHandler to
                // be applied on the UI thread.
                RTMLotteryBean rtmLotteryBean = GsonUtils.json2Bean(msg.attrs, RTMLotteryBean.class);
                Message message = new Message();
                message.what = JOIN_LOTTERY_MESSAGE;
                message.obj = rtmLotteryBean;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            } else if (msg.messageType == 73) {
                if (mIsChangingRoom) {
                    return;
                }
                final RTMGiftInfoBean rtmGiftInfoBean = GsonUtils.json2Bean(msg.attrs, RTMGiftInfoBean.class);
                GiftListEntity giftListEntity = giftListEntity();
                if (giftListEntity == null || giftListEntity.giftIds == null || rtmGiftInfoBean == null) {
                    LogHelper.i(TAG, "No Gift Info");
                    return;
                }

                // With the tip feature switched off, gift pushes are dropped completely.
                if (!AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
                    return;
                }

                RTMGiftInfoBean.GiftBean mRtmGiftBean = rtmGiftInfoBean.getGift();

                if (mRtmGiftBean == null) {
                    LogHelper.i(TAG, "No Gift Info Error");
                    return;
                }

                // Gift display data comes from the locally cached gift list when the id is known,
                // so the server-pushed gift needs only its id.
                if (giftListEntity.giftsData.containsKey(mRtmGiftBean.getId())) {
                    final GiftBean cloudGift = giftListEntity.giftsData.get(mRtmGiftBean.getId());
                    mRtmGiftBean.setIcon(cloudGift.getIcon());
                    mRtmGiftBean.setAnimeicon(cloudGift.getList_webp());
                    mRtmGiftBean.setName(cloudGift.getName().getString());
                    mRtmGiftBean.setMd5(cloudGift.getHash());
                    mRtmGiftBean.setGold(cloudGift.getGold());
                    mRtmGiftBean.setSilver(cloudGift.getSilver());
                }

                if (mHandler != null) {
                    Message giftmsg = new Message();
                    giftmsg.what = RTM_GIFT_INFO;
                    giftmsg.obj = rtmGiftInfoBean;
                    mHandler.sendMessage(giftmsg);
                }
            }
        }

        @Override
        public void setPushBroadcastMessage(final RTMStruct.RTMMessage msg) {

            gameBoxMs(msg);

            LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "message - " + msg.stringMessage);
            if (msg.messageType == 99) {
                parseRTMComplexMessage(msg);
                LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "message - " + msg.stringMessage);
            }
        }

        @Override
        public void setPushP2PMessage(RTMStruct.RTMMessage msg) {

            gameBoxMs(msg);

            LoganHelper.RTMModuleReport("RecieveP2PMsg", "message - " + msg.stringMessage);
            if (msg.messageType == 99) {
                parseRTMComplexMessage(msg);
                LoganHelper.RTMModuleReport("RecieveP2PMsg", "message - " + msg.stringMessage);
            }
        }
    };


    private RelativeLayout mRightTabContainer;

    private CommonH5Dialog mCommonH5Dialog;

    private ViewPager mTabViewPager;

    private GameBoxManager mGameBoxManager;
    private LotteryView lotteryView;
    private List<View> mTabViews;

    enum ActivityStatus {
        RESUMED, PAUSED
    }

    private boolean isGameHost = false;

    private long curTime = 0;

    private final Resources mResources;
    private final ChannelInfo mDefautlChannel;

    private ActivityStatus mActivityState;
    private final LinearLayout mFunPanelSmallScreenContainer;
    private final LinearLayout mFunPanel;
    private final LinearLayout mFunPanelFullScreenContainer;
    private final LiveViewHelper liveViewHelper;
    private final Context mContext;
    private boolean mIsFullScreen = false;


    /**
     * Only records timing for an audio-to-video join. On failure it clears mJoinChannelResult and
     * nothing more.
     */
    private final retrofit2.Callback<ChannelBean> fromAudio2VideoCallback = new retrofit2.Callback<ChannelBean>() {
        @Override
        public void onResponse(final Call<ChannelBean> call, final Response<ChannelBean> response) {
            LogHelper.i(TAG, "joinChannel Api: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()));
            LoganHelper.DataStoreModuleReport("JoinChannel", "fromAudio TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                    + ", x-cost = " + response.raw().header("x-cost", "0")
                    + ", x-logid = " + response.raw().header("x-logid", ""));
        }

        @Override
        public void onFailure(final Call<ChannelBean> call, final Throwable t) {
            LogHelper.e(TAG, t.getMessage());
            mJoinChannelResult = false;
            LoganHelper.DataStoreModuleReport("JoinChannel", "fromAudio" + " ERROR : message = " + t.getMessage());
        }
    };

    private final retrofit2.Callback<ChannelBean> channelInitCallback = new retrofit2.Callback<ChannelBean>() {
        @Override
        public void onResponse(final Call<ChannelBean> call, final Response<ChannelBean> response) {
            String logId = response.raw().header("x-logid", "");

            if (response.isSuccessful() && response.body() != null) {
                final ChannelBean result = response.body();
                if (result.getCode() == 0) {
                    if (result.getData() == null) {
                        LogHelper.e(TAG, "joinChannel() JoinChannel is null");
                        LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR: JoinChannel is null");

                        sendJoinChannelErrorMsg("");
                        return;
                    }
                    ChannelBean.DataBean channelInfo = result.getData();
                    // A response for a channel other than the one currently selected is ignored,
                    // so a late reply cannot overwrite a newer room.
                    if (channelInfo.getChannelID() != selectChannelId) {
                        return;
                    }
                    mJoinChannelResult = true;
                    LogHelper.e(TAG, "joinChannel() success.");
                    mDefautlChannel.setView(channelInfo.getView());
                    mDefautlChannel.setWorldChannel(channelInfo.isWorldChannel());
                    mDefautlChannel.setLiveUrl(channelInfo.getStreamUrl() == null ? "" : channelInfo.getStreamUrl());
                    mDefautlChannel.setStreamState(channelInfo.getStreamState() == null ? "" : channelInfo.getStreamState());
                    mDefautlChannel.setStreamID(channelInfo.getStreamID() == null ? "" : channelInfo.getStreamID());
                    mDefautlChannel.setLive(channelInfo.isLive());
                    mDefautlChannel.setOwnerAvatar(channelInfo.getStreamerAvatar());
                    mDefautlChannel.setOwnerName(channelInfo.getStreamerName());
                    mDefautlChannel.setCommentTips(channelInfo.getCommentTips());
                    mDefautlChannel.setSubscribed(channelInfo.isSubscribed());
                    mDefautlChannel.setStreamerCameraUid(channelInfo.getStreamerCameraUid());

                    LoganHelper.DataStoreModuleReport("JoinChannel", "Success-logid" + logId);

                    GSSLib.setStreamId(result.getData().getStreamID());

                    final GSSIsLivingListener listener = GSSLib.getIsLiveListener();
                    if (listener != null) {
                        String streamID = GSSLib.getLatestStreamId();
                        // An empty stream id is passed on to the listener as null.
                        streamID = TextUtils.isEmpty(streamID) ? null : streamID;
                        String finalStreamID = streamID;

                        // The listener is called through post, so it runs on the UI thread even
                        // though this callback may not.
                        post(() -> {
                            listener.isLiving(GSSLib.getRegionId(), mDefautlChannel.getOwnerAvatar(), GSSLib.getIsLive(), finalStreamID);
                        });

                        LoganHelper.w("FE_ISLIVING_CALLBACK [joinChannel]: regionID=" + GSSLib.getRegionId() + ", streamID=" + streamID + ", avatar=" + GSSLib.getAvatarUrl() + ", isLive=" + GSSLib.getIsLive());
                    }

                    //agora推流部分setting 信息
                    mDefautlChannel.setAgoraUid(channelInfo.getAgoraUid());
                    mDefautlChannel.setAgoraChannelName(channelInfo.getAgoraChannelName());
                    mDefautlChannel.setAgoraToken(channelInfo.getAgoraToken());
                    mDefautlChannel.setAgoraStreamerID(channelInfo.getAgoraStreamerID());

                    String streamID = channelInfo.getStreamID();
                    if (!TextUtils.isEmpty(streamID)) {
                        if (liveViewHelper != null) {
                            liveViewHelper.addGuideFollow(streamID);
                        }
                        // Long.parseLong throws on a non-numeric stream id, which would stop the
                        // rest of the join.
                        getLiveViewModel().changeSubscribeData(Long.parseLong(streamID), channelInfo.isSubscribed());


                    }

                    // Offline beats a missing stream, which beats an active stream. Only state
                    // "ON" starts the player, and getStreamState must not be null at this point.
                    if (!mDefautlChannel.isLive()) {
                        liveVideoOfflineStatue();
                    } else if (TextUtils.isEmpty(mDefautlChannel.getStreamID())) {
                        sendJoinChannelAnchorLeave();
                    } else if (result.getData().getStreamState().equals("ON")) {
                        sendUpdatePlayerMsg(UPDATE_PLAYER_JOINCHANNEL);
                    }
                    rtmSetRoomId(mDefautlChannel.getChannelID());
                    GSSLib.sendTickChannel(mDefautlChannel.getChannelID(),
                            (GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio) ?
                                    "Audio" : "Video");
                    sendJoinChannelSuccess();

                    //lottery
                    Message message = new Message();
                    message.what = JOIN_LOTTERY_MESSAGE;
                    message.obj = channelInfo.getLottery();
                    // When there is no handler, the method returns here, so game box setup and the
                    // timing log are skipped.
                    if (mHandler == null) {
                        return;
                    }
                    mHandler.sendMessage(message);

                    // A game box config marks this user as game host and is turned into html5
                    // buttons, with the name used for every locale. A missing config clears host
                    // status.
                    if (channelInfo.getGameBoxConfig() != null) {
                        isGameHost = true;
                        RTMGameBoxBean rtmGameBoxBean = new RTMGameBoxBean();
                        List<RTMGameBoxBean.Button> buttons = new ArrayList<>();
                        for (GameBoxConfig gameBoxConfig : channelInfo.getGameBoxConfig()) {
                            RTMGameBoxBean.Button button = rtmGameBoxBean.new Button();
                            button.setAction("html5");
                            button.setHtmlUrl(gameBoxConfig.getUrl());
                            button.setIcon(gameBoxConfig.getIcon());
                            button.setTitle(gameBoxConfig.getName());
                            RTMGameBoxBean.Button.LocalParams localParams = button.new LocalParams();
                            localParams.setEn(gameBoxConfig.getName());
                            localParams.setZh_TW(gameBoxConfig.getName());
                            localParams.setZh_CN(gameBoxConfig.getName());
                            button.setLocal_title(localParams);
                            buttons.add(button);
                        }
                        rtmGameBoxBean.setButtons(buttons);
                        rtmGameBoxBean.setRTM(false);

                        Message message1 = new Message();
                        message1.what = GAME_BOX_MESSAGE;
                        message1.obj = rtmGameBoxBean;

                        if (mHandler != null) {
                            mHandler.sendMessage(message1);
                        }
                    } else {
                        isGameHost = false;
                    }

                } else if (result.getCode() == 20001 || result.getCode() == 20005 || result.getCode() == 20012) {
                    mJoinChannelResult = false;
                    LogHelper.e(TAG, "error code: " + result.getCode() + ", errormsg: " + result.getMessage());
                    LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR code: " + result.getCode()
                            + ", msg : " + result.getMessage());
                    sendJoinChannelErrorMsg(result.getMessage());

                } else if (result.getCode() == 20008) {
                    mJoinChannelResult = false;
                    sendShowExitNoticeDialogMsg(getString("gss_res_exit_dialog_not_available"));
                } else if (result.getCode() == 20022) {
                    if (mHandler == null) {
                        return;
                    }
                    mJoinChannelResult = true;
                    rtmSetRoomId(mDefautlChannel.getChannelID());

                    // show the maintenance notice
                    mHandler.removeMessages(17);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 17;
                    msg.obj = result.getMessage();
                    mHandler.sendMessage(msg);
                } else if (result.getCode() == 20023) {
                    mJoinChannelResult = false;
                    joinChannelError(result);
                } else {
                    mJoinChannelResult = false;
                    LogHelper.e(TAG, "error code: " + result.getCode() + ", errormsg: " + result.getMessage());
                    LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR code: " + result.getCode()
                            + ", msg : " + result.getMessage());
                    sendJoinChannelErrorMsg("");
                }
            } else {
                mJoinChannelResult = false;
                LogHelper.e(TAG, response.message());
                LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR: message = " + response.message());

                sendJoinChannelErrorMsg("");
            }
            LogHelper.i(TAG, "joinChannel Api: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()));
            LoganHelper.DataStoreModuleReport("JoinChannel", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                    + ", x-cost = " + response.raw().header("x-cost", "0")
                    + ", x-logid = " + response.raw().header("x-logid", ""));
        }

        @Override
        public void onFailure(final Call<ChannelBean> call, final Throwable t) {
            LogHelper.e(TAG, t.getMessage());
            mJoinChannelResult = false;
            LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR : message = " + t.getMessage());
            // A network failure clears the global stream id, so nothing keeps pointing at a stale
            // stream.
            GSSLib.setStreamId("");
            sendJoinChannelErrorMsg("");

        }
    };

    /**
     * Values of msg.obj for UPDATE_PLAYER.
     */
    private final int UPDATE_PLAYER_JOINCHANNEL = 0;
    private final int UPDATE_PLAYER_REFRESHCHANNEL = 1;

    boolean hasDialogInAudioMode = false;

    /**
     * A double tap toggles full screen, and a single tap is passed on to the player controls.
     */
    final private DoubleClickListener doubleClickListener = new DoubleClickListener() {
        @Override
        protected void onDoubleclick(View v) {
            switchScreenStatus();
        }

        @Override
        protected void onSingleClick(View v) {
            if (mPlayerControlLayout != null) {
                mPlayerControlLayout.onSingleClick();
            }
        }
    };

    private int mResolutionListSelectedPosition = 0;

}
