/*
 * Runs a live-stream room inside one FrameLayout: an Agora video player, a chat list with a
 * danmaku overlay, gift, sticker and game-box panels, H5 tab pages and many dialogs. The host
 * calls initData and then setAuthed, which posts message 13 to join the channel. The join response
 * fills the shared ChannelInfo in mDefautlChannel, queues player preparation and enters the RTM
 * room, whose answer enables chat. RTM pushes reach mRtmMessageCallback, pass through gameBoxMs,
 * are parsed by type and are mostly forwarded as messages to mHandler. stopView and closeLive tear
 * the room down; once mHandler is null, the paths that check it do nothing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.ListPopupWindowAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GameTipBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.Gift;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoDetails;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PopupBannerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.SettingPopupBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.CheckTypeDeserializer;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.JWTInterceptor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GameBoxConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftExtBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMDialogBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameCacheBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameClearCacheBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGiftInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMH5PageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMAnchorShiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChannelShutBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChatBanBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMEnterMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStateShiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStreamConfBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMTreasureBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMaintenanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMPmBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSubscribeNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSystemMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMToastBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExitNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSListPopupWindow;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameRankDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameTipView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabPageView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveMiniStreamerDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.MaintenanceDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PayerrorDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PopupBannerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PrivilegeDialogView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ReportDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SettingsDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SimpleRtmDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StickerViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TabIconLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.WarningDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BIEventHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DoubleClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LivePlayConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.ImageBackgroundSpan;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameMSCallBack;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.LinearGameBoxView;
import com.fpnn.sdk.ErrorCode;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrilor.RTMStruct;
import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;
import io.agora.rtc.RtcEngine;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Live room view covering player, chat, gift, game box and RTM state.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface,
        LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    // A queued gift animation file with its playback options.
    private class AnimeBundle {
        /**
         * File passed to mAnimView.startPlay. A bundle is queued only when this file exists on
         * disk, so MSG_GIFT_ANIME is never handed a missing file.
         */
        public File animeFile;
        /**
         * Gate checked by MSG_GIFT_ANIME: when false the bundle is taken off the queue but not
         * played. RTM_GIFT_INFO copies it from mIsPayer, which is already true at that point
         * because a false value breaks out of that case earlier.
         */
        public boolean localSwitch;
        /**
         * Loop count handed to AnimView.setLoop, copied from the gift's getCurNum when the bundle
         * is queued.
         */
        public int loop;
    }

    /**
     * Host activity state kept by onActivityResumed and onActivityPaused. While PAUSED,
     * onAgoraUserJoin keeps the player paused and subtype-1 greeting pushes are dropped.
     */
    enum ActivityStatus {
        RESUMED,
        PAUSED
    }

    /**
     * Same value as the starting value of mAgoraStreamId.
     */
    public static final int AGORA_INIT_STREAM_ID = -10000;
    /**
     * Page paths appended to GSSLib.H5_BASE_URL. The deal-history, silver-task and user-centre
     * URLs built further down use the same strings as literals.
     */
    private final static String H5_DEAL_HISTORY_MODULE = "/gameLive/flowList";
    private final static String H5_SLIVER_TASK_LIST_MODULE = "/gameLive/task";
    private final static String H5_USER_CENTRE_MODULE = "/gameLive/userCenter";
    /**
     * Handler what-codes for the auth and join outcome. The handler switch and the code that sends
     * these messages use the bare numbers 13 to 17, which equal these constants.
     */
    private static final int REQ_MAINTENANCE_MODE = 17;
    private static final int REQ_TASK_BOTH_FAILED = 16;
    private static final int REQ_TASK_FETCHCHANNEL_FAILED = 15;
    private static final int REQ_TASK_RTM_FAILED = 14;
    private static final int REQ_TASK_SUCCESS = 13;

    /**
     * Channel handed in by setAuthed. Message 13 joins its channel id, and the gift-list requests
     * pass its streamer id, or 0 while it is null.
     */
    private ChannelInfoBean channelInfoBean;
    /**
     * Latest game-box description from a type-52 push. A subtype-6 stream-ON push replays it as
     * GAME_BOX_MESSAGE, and sendMs2 rewrites its button titles in place when the language changes.
     */
    public RTMGameBoxBean currentMessage;
    private ImageView fullScrIcon;
    private GameRankDialog gameRankDlg;
    /**
     * Last data.status value seen in a type-54 push. The rank and schedule pages receive it as
     * gameStatus; it stays 0 until such a push arrives.
     */
    private int gameStatus;

    private GameTipView gameTipView;
    private GiftBoxAnimationView giftBoxAnimationView;
    private GiftDialogViewModel giftDialogViewModel;

    /**
     * 送礼物动画容器
     */
    private GiftRootLayout giftRootLayout;
    /**
     * Most recent join call, whichever callback it uses. stopView cancels it so a late answer
     * cannot refill the channel after teardown.
     */
    Call<ChannelBean> joinChannelRequst;
    private LiveViewModel liveViewModel;
    private RTMLotteryBean lotteryBean;
    private LotteryView lotteryView;
    /**
     * Pending full-screen gift animations. Producers call addFirst and MSG_GIFT_ANIME calls
     * pollLast, so bundles play in arrival order. cleanAnime empties it.
     */
    private ArrayDeque<AnimeBundle> mAnimFiles;

    AnimView mAnimView;
    private BarrageAdapter mBarrageAdapter;
    /**
     * Backing list shared with mBarrageAdapter. removeExtraMessage trims it so that, after each
     * add, it holds at most 100 entries.
     */
    private List<BarrageEntity> mBarrageMsgList;
    private RecyclerView mBarrageRecycler;
    private TextView mChatScrollBtn;

    private CompatChatView mChatView;

    private CommonH5Dialog mCommonH5Dialog;
    private View mControlChannelLayout;
    private ViewGroup mControllerPanel;
    private Animation mControllerPanelAnimationIn;
    private Animation mControllerPanelAnimationOut;
    private View mControllerPanelBg;
    private View mControllerTitleLayout;
    private CommonH5Dialog mDealHistoryDialog;
    private ExitNoticeDialog mExitNoticeDialog;
    /**
     * Resolution bitrates and, below, their labels. clearResolutionList empties both and resets
     * the selected index when a channel is shut or enters maintenance.
     */
    private List<Integer> mExoPlayerMaxBitrates;
    private FrameLayout mFullScreenGift;

    private GameBoxManager mGameBoxManager;

    private FrameLayout mGameButtonGroup;

    FrameLayout mGifContainer;
    private GiftGrabPageView mGiftGrabContainer;

    private GiftListDialog mGiftListDialog;
    /**
     * H5 pages pushed by RTM subtype 73. addFirst and pollFirst both work on the head, so the
     * newest page shows first: pushes A then B show B, then A after B's dialog closes.
     */
    private ArrayDeque<String> mH5Pages;
    private InputBoxDialog mInputBoxDialog;
    private boolean mIsChatScrollBtnLastShow;
    /**
     * Set when the user leaves the chat tab. The next scroll event clears it and scrolls back to
     * mLastVisibleItemPosition, restoring where the user was reading.
     */
    private boolean mIsRankingTabBtnClicked;
    /**
     * Last visible chat row, saved on every scroll event and used to restore the position after a
     * tab switch.
     */
    private int mLastVisibleItemPosition;
    private LinearGameBoxView mLinearGameBoxView;
    private LinearLayoutManager mLinearLayoutManager;
    private LinearLayout mLiveContextLayout;
    private TextView mLiveTabBtn;
    private MaintenanceDialog mMaintenanceDialog;
    private PagerAdapter mPagerAdapter;
    private ImageView mPauseBtn;
    PayerrorDialog mPayerrorDialog;

    private GSSPlayerControlLayout mPlayerControlLayout;

    private AgoraVideoView mPlayerView;
    private CompatWebView mRankView;
    private TextView mRankingTabBtn;
    private ReportDialog mReportDialog;
    private GSSListPopupWindow mReportMenu;
    private List<String> mResolutions;
    private TextView mRightInputBtn;
    private RelativeLayout mRightPartContainer;
    private ImageView mRightPartGift;


    private RelativeLayout mRightTabContainer;
    private TextView mScheduleTabBtn;
    private SettingsDialog mSettingsDialog;

    private ViewPager mTabViewPager;
    private List<View> mTabViews;
    private FrameLayout mTopWebLayout;
    private TreasureBoxDialog mTreasureBoxDialog;
    private LiveMiniStreamerDialog miniStreamerDialog;
    private LifecycleOwner owner;
    private PopupBannerView popupBannerView;
    private PrivilegeDialogView privilegeDialogView;
    private View reportRedDotView;

    /**
     * Channel id of the newest joinChannel call. channelInitCallback drops a response whose
     * channel id differs, so only the latest request can update the room.
     */
    private long selectChannelId;
    private View userCentreLayout;
    private CompatWebView userCentreWebLayout;
    private FrameLayout videoPlayLayout;
    private WarningDialog warningDialog;
    private final String TAG = GSSLiveView.class.getSimpleName();
    /**
     * H5 module paths under H5_BASE_URL for the rank, schedule and reward pages.
     */
    private final String H5_RANK_PATH = "/gameLive/ranklist";
    private final String H5_SCHEDULE_PATH = "/gameLive/schedule";
    private final String H5_REWARD_PATH = "/gameLive/reward";
    /**
     * Bill codes matched by setBillResult, which compares against the same literals: -10000 is
     * handled silently and 0 counts as success.
     */
    private final String PAY_ACCOUNT_NOT_BUND_ERROR_MAGIC_CODE = "-10000";
    private final String PAY_ACCOUNT_NOT_BUND_SUCCESS_MAGIC_CODE = "0";
    /**
     * What-code for player updates; msg.obj holds UPDATE_PLAYER_JOINCHANNEL or
     * UPDATE_PLAYER_REFRESHCHANNEL.
     */
    private final int UPDATE_PLAYER = 5;
    /**
     * 0x1001 equals 4097, the what-code that sendJoinChannelSuccess sends.
     */
    private final int JOIN_CHANNEL_MSG_SUCCESS = 0x1001;
    private final int JOIN_LOTTERY_MESSAGE = 0x1002;
    /**
     * 0x1009 equals 4105 and 0x1008 equals 4104, the what-codes that gameBoxMs sends for type-52
     * and type-53/56 pushes.
     */
    private final int GAME_BOX_MESSAGE = 0x1009;
    private final int GAME_BOX_MESSAGE_SEND = 0x1008;
    /**
     * The constants from here to MSG_RTM_75 name what-codes that other methods send as bare
     * numbers, such as 6, 8, 9, 10, 11, 6000, 6005 and 6070 to 6075.
     */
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
     * Chat list cap; removeExtraMessage uses the same 100 as a literal.
     */
    private final int CHAT_MESSAGE_DISPLAY_MAX_COUNT = 100;

    /**
     * True once the welcome line for the current room is shown. popupKeyboard refuses input until
     * then, and clearChatMsg resets it, so a new room needs a fresh RTM enter before chat input
     * opens.
     */
    private boolean mIsReceivedWelcomeInfo = false;

    /**
     * elapsedRealtime of the last accepted send; sendChatMessage rejects sends that come within
     * the configured chat interval of it.
     */
    private long mSendBtnClickLastTime = 0;
    /**
     * Maps a stream id to whether the user has sent a chat on that stream. resetRightInputBtnText
     * uses it to pick the input hint, and stopView clears it.
     */
    private final HashMap<String, Boolean> chatRecordMap = new HashMap<>();
    boolean mIsJoiningAgoraChannel = false;
    private int mAgoraStreamId = -10000;
    /**
     * Whether the user had already paused the player when the activity paused. The refresh branch
     * of UPDATE_PLAYER passes it to pause, so a user pause survives a background and resume cycle.
     */
    private boolean mIsPausedBeforeAcitivityPaused = false;
    /**
     * True after a join answered code 0 or the maintenance code 20022. RTM room answers are
     * ignored while false, and stopView sends leaveChannel only when it is true.
     */
    boolean mJoinChannelResult = false;

    /**
     * Channel whose chat list was last loaded; -1 means none. RTM_ENTER_ROOM_SUCCESS reloads the
     * chat only when the entered channel differs, so re-entering the same room keeps its messages.
     */
    long mLastChannelId = -1;
    /**
     * While true, chat, sticker, lottery, gift and reward pushes are dropped;
     * RTM_ENTER_ROOM_SUCCESS sets it back to false.
     */
    private boolean mIsChangingRoom = false;

    /**
     * Sticker tap handler. It hides the sticker panel and sends the literal text "Sticker" with
     * the APNG and WebP URLs, which sendChatMessage turns into a type-67 message.
     */
    private final StickerListAdapter.OnItemClickListener mStickerClickListener = new StickerListAdapter.
            OnItemClickListener() {

        @Override
        public void OnItemClick(StickerListAdapter.ResourceUrl url) {

            Animation mSlideOutBottomAnima = android.view.animation.
                    AnimationUtils.loadAnimation(getContext(), R.anim.
                            gss_res_out_to_bottom);

            mGifContainer.setVisibility(GONE);
            mGifContainer.setAnimation(mSlideOutBottomAnima);

            sendChatMessage("Sticker", url.getApng(), url.getWebp());
        }
    };

    /**
     * Set by setChatPanelError and cleared by joinChannel; while set, subtype-20 reward pushes are
     * ignored.
     */
    private boolean mIsChatError = false;
    /**
     * False after the player reports END and true again on PLAYING or LOADING. While false,
     * gameBoxMs only records type-52 messages and skips the rest of its game-box handling.
     */
    public boolean gameLiveIsPlay = true;

    /**
     * Set when the maintenance dialog opens and cleared by a subtype-42 OFF push. While set it
     * blocks gift sending, RTM dialogs, H5 pages and gift animations, and dismissing the
     * maintenance dialog closes streaming.
     */
    boolean mIsMaintenanceMode = false;

    /**
     * Cross-thread UI work funnels through this handler. It binds to the looper of the thread that
     * constructs the view, and Objects.requireNonNull throws if that thread has none. closeLive
     * sets it to null, which is why senders check it first.
     */
    private Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PLAYER:
                    // The join value prepares the Agora data source. Any other value, such as
                    // UPDATE_PLAYER_REFRESHCHANNEL from refreshChannel, resumes the player or
                    // keeps it paused, depending on whether the user had paused it before the
                    // activity paused.
                    if ((Integer) msg.obj == UPDATE_PLAYER_JOINCHANNEL) {
                        updateChannelForPlayer();
                    } else {
                        if (mPlayerView != null) {
                            mPlayerView.pause(mIsPausedBeforeAcitivityPaused);
                        }
                    }
                    break;
                case JOIN_CHANNEL_MSG_SUCCESS:
                    // Publishes the filled channel to LiveData observers and resets the input hint
                    // before the tab logic, which returns early when the pager is missing.
                    getLiveViewModel().getChannelInfoMutableLiveData().setValue(mDefautlChannel);
                    resetRightInputBtnText();
                    if (mTabViewPager == null) {
                        return;
                    }
                    // An offline stream with the schedule page enabled jumps to page 1, which is
                    // the schedule page because initScheduleView adds it right after chat.
                    // Otherwise the current page, if it is a web view, re-reads its parameters for
                    // the new channel.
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
                    // When the box message carries an open URL, its live status drives the player:
                    // on resumes, off pauses and audio-only switches to audio mode. Any other
                    // value leaves the player alone.
                    if (msg.obj instanceof RTMGameBoxBean) {
                        RTMGameBoxBean rtmGameBoxBean = (RTMGameBoxBean) msg.obj;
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
                        // Buttons are shown whether or not the player step ran; isGameHost tells
                        // the manager whether the buttons came from the join response.
                        mGameBoxManager.showGameBoxView(mGameButtonGroup, msg.obj, mDefautlChannel.getChannelID(), isGameHost);
                    }
                    break;
                case GAME_BOX_MESSAGE_SEND:
                    // Raw JSON from a type-53 or type-56 push, forwarded into the game H5 page.
                    // Text that is not a JSON object is caught and only printed.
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
                    // obj is either an RTMLotteryBean from a type-88 push or the lottery field of
                    // the join response; the view receives it together with the current channel
                    // id.
                    Object lotteryData = msg.obj;
                    Long channelID = mDefautlChannel.getChannelID();
                    lotteryView.setLotteryData(lotteryData, channelID);
                    break;
                case JOIN_CHANNEL_MSG_ERROR_VIEW:
                    // An empty message falls back to default texts for both the toast and the
                    // player; a non-empty one is shown as given in both places.
                    String errorMsg = (String) msg.obj;
                    String url = errorMsg;
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getString("gss_res_data_is_null");
                        url = getString("gss_res_join_channel_error");
                    }
                    toastShortDebugMode(errorMsg);
                    mPlayerView.updatePlayerErrorStatus(url);
                    setChatPanelNullError();
                    // Clearing the global stream id marks that no stream is active for the rest of
                    // the library.
                    GSSLib.setStreamId("");
                    break;
                case JOIN_CHANNEL_MSG_ANOCHOR_LEAVE:
                    // The stream ended while the room stays open: the player leaves its channel
                    // and shows the left state, the rank page refreshes and game tips are cleared.
                    stopPlayer();
                    mPlayerView.updatePlayerLeaveStatus();
                    refreshRankList();
                    if (gameTipView != null) {
                        gameTipView.clearInfoData();
                    }
                    break;
                case RTM_GIFT_INFO:
                    // Gift push whose data was already filled from the cached gift list. It may be
                    // written into chat and may then play as a banner and a full-screen animation.
                    final RTMGiftInfoBean rtmGiftInfo = (RTMGiftInfoBean) msg.obj;
                    if (rtmGiftInfo == null) {
                        break;
                    }
                    final RTMGiftInfoBean.GiftBean rtmGift = rtmGiftInfo.getGift();
                    final UserInfoBean userInfo = rtmGiftInfo.getUserInfo();
                    if (rtmGift == null || userInfo == null) {
                        break;
                    }
                    // The sender is the current user when the uids match; own gifts bypass the
                    // effect setting checked below.
                    boolean mIsPayer = TextUtils.equals(userInfo.getUid(), GSSLib.getUserInfo().getUid());
                    boolean mIsSilverGift = rtmGift.getSilver() != null && rtmGift.getSilver() > 0;
                    // mIsSilverGift ends true only for someone else's silver gift while the
                    // silver-effect setting returns true; such gifts are neither recorded nor
                    // animated. Example: another user's gift with silver 10 is hidden under that
                    // setting, while the same gift sent by the user still shows.
                    if (!mIsPayer && AuthCheckConfig.getInstance(getContext()).getGiftSliverEffect() && mIsSilverGift) {
                        mIsSilverGift = true;
                    } else {
                        mIsSilverGift = false;
                    }
                    // The chat entry is built on the pool because the gift icon and the user
                    // badges are loaded with blocking Glide calls.
                    if (rtmGift.isRecord() && !mIsSilverGift) {
                        ThreadPool.runOnPool(() -> {
                            String userName = getSelfName(userInfo);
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
                        // For gifts from others the gift-effect switch decides; own gifts keep
                        // true. Nothing is animated during maintenance or outside video mode.
                        mIsPayer = AuthCheckConfig.getInstance(getContext()).getGiftEffectSwitch();
                    }
                    if (!mIsPayer || mIsMaintenanceMode || GSSLib.getCurrentStreamingStatus() != GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
                        break;
                    }
                    if (rtmGift.isAnimation() && !mIsSilverGift) {
                        Gift gift = new Gift();
                        gift.setUserName(userInfo.getNickname());
                        gift.setGiftImage(rtmGift.getIcon());
                        gift.setGiftAnimeImage(rtmGift.getAnimeicon());
                        gift.setGroup(rtmGift.getCombo());
                        gift.setSortNum(System.currentTimeMillis() - 2160000000L);
                        gift.setGiftName(rtmGift.getName());
                        gift.setUserAvatar(userInfo.getAvatar());
                        GiftExtBean giftExtBean = rtmGift.getGiftExtBean();
                        // Mana is shown only when it is positive.
                        if (giftExtBean != null && giftExtBean.getMana() > 0) {
                            gift.setManaNum(giftExtBean.getMana());
                        }
                        giftRootLayout.loadGift(gift);

                        // The full-screen animation needs the file downloaded under the gift's
                        // md5. Without a path or an existing file only the banner above plays.
                        String path = DownloadTaskManage.getInstance(mContext).getPath(rtmGiftInfo.getGift().getMd5());
                        if (!TextUtils.isEmpty(path)) {
                            File animeFile = new File(path);
                            AnimeBundle bundle = new AnimeBundle();
                            bundle.animeFile = animeFile;
                            bundle.localSwitch = mIsPayer;
                            bundle.loop = rtmGift.getCurNum();
                            if (animeFile.exists()) {
                                // Queued at the head and taken from the tail, so arrival order is
                                // kept. A play is scheduled here only while the view is idle;
                                // onVideoComplete chains the rest.
                                mAnimFiles.addFirst(bundle);
                                if (!mAnimView.isRunning() && mHandler != null) {
                                    mHandler.sendEmptyMessageDelayed(MSG_GIFT_ANIME, 50);
                                }
                            }
                        }
                    }

                    break;
                case MSG_GIFT_ANIME:
                    // Plays one bundle. onVideoComplete schedules the next after 50 ms until the
                    // queue is empty, then hides the view.
                    if (!mAnimFiles.isEmpty()) {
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
                    // Greetings are dropped while a non-chat tab shows in window mode. In full
                    // screen the right panel is GONE, so they pass this check.
                    final GreetMsgBean greetMsg = (GreetMsgBean) msg.obj;
                    if (mTabViewPager != null && mTabViewPager.getCurrentItem() != 0 && mRightTabContainer.getVisibility() != GONE) {
                        break;
                    }
                    if (greetMsg.userInfoBean != null) {
                        greetMsg.userName = getSelfName(greetMsg.userInfoBean);
                        // Greetings with entry effects go to liveViewHelper; plain ones appear as
                        // a chat label only while the right panel is visible.
                        if (greetMsg.enterEffects && greetMsg.greetEffectsAttr != null) {
                            if (liveViewHelper != null) {
                                liveViewHelper.showGreetView(greetMsg);
                            }
                            break;
                        }
                        if (mRightTabContainer.getVisibility() != VISIBLE) {
                            break;
                        }
                        // The label is built on the pool because badge images load synchronously;
                        // only the display call goes back through runOnUi. A 15-character name
                        // keeps its first 12 characters plus "...".
                        ThreadPool.runOnPool(() -> {
                            String userName = greetMsg.userName;
                            // long names are cut to 12 characters
                            String shortName = userName.length() > 12 ? userName.substring(0, 12) + "..." : userName;
                            SpannableStringBuilder builder = getLabelSpannableString(greetMsg.userInfoBean.getTagsForUser(), shortName);
                            if (builder == null) {
                                return;
                            }
                            ThreadPool.runOnUi(() -> mChatView.startShowingLabel(builder));
                        });
                    }
                    break;
                case 17: // maintenance notice
                    // Maintenance notice: clears chat, dialogs, resolutions, the player and
                    // animations and shows the channel-off state. The dialog opens, and
                    // maintenance mode starts, only when the server sent a message.
                    final String mErrorMsg = (String) msg.obj;
                    clearChatMsg();
                    resetLivePage();
                    clearResolutionList();
                    stopPlayer();
                    cleanAnime();
                    mPlayerView.updatePlayerEndStatus(getString("gss_res_channel_off_hint"));
                    setChatPanelError();
                    if (!TextUtils.isEmpty(mErrorMsg)) {
                        if (mMaintenanceDialog == null) {
                            mMaintenanceDialog = new MaintenanceDialog(getContext());
                            // The listener is set once. A dismiss while still in maintenance
                            // closes streaming; a subtype-42 OFF push clears the flag first, so
                            // its dismiss keeps the room.
                            mMaintenanceDialog.setOnDismissListener(dialog -> {
                                if (mIsMaintenanceMode) {
                                    shutDownLive();
                                }
                            });
                        }
                        mIsMaintenanceMode = true;
                        mMaintenanceDialog.show(getString("gss_maintenance_dlg_title"), mErrorMsg);
                    }
                    break;
                case RTM_ENTER_ROOM_SUCCESS:
                    // RTM room entered. Once the welcome line has been shown nothing more happens
                    // here; chat is enabled only when both chat switches are on, otherwise the
                    // panel keeps its current state.
                    mIsChangingRoom = false;
                    if (mIsReceivedWelcomeInfo) {
                        break;
                    }
                    if (AuthCheckConfig.getInstance(mContext).getChatSwitch() && AuthCheckConfig.getInstance(
                            mContext).getChatFuncSwitch()) {
                        mChatView.setLive(true);
                        mPlayerControlLayout.startDanmakus();
                        // msg.obj is the channel id that rtmSetRoomId put into the message.
                        if (mLastChannelId != (Long) msg.obj) {
                            updateChatMsg();
                            mLastChannelId = (Long) msg.obj;
                        }
                        // Welcome line for the current user, built off the UI thread because badge
                        // images load synchronously.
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
                    // Text from a subtype-70 push is shown as a plain chat label; empty text is
                    // skipped.
                    String label =  (String) msg.obj;
                    if(!TextUtils.isEmpty(label)){
                        setLabelRtmBarrageList(label);
                    }
                    break;
                case MSG_RTM_71_DIALOG_REQ:
                    // Server dialogs are skipped during maintenance.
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
                    // Time-to-live picks the toast length: ttl 4 gives a short toast and ttl 5 a
                    // long one.
                    if (rtmToastBean.getTtl() <= 4) {
                        ToastUtils.toastShort(mContext, rtmToastBean.getContent());
                    } else {
                        ToastUtils.toastLong(mContext, rtmToastBean.getContent());
                    }
                    break;
                case MSG_RTM_73_H5_REQ:
                    // A page of type INCOME first refreshes the gift dialog balance. Any URL is
                    // then queued and shown 100 ms later.
                    RTMH5PageBean rtmH5PageBean = (RTMH5PageBean) msg.obj;
                    if (rtmH5PageBean == null) {
                        break;
                    }
                    if (mIsMaintenanceMode) {
                        break;
                    }
                    if (!TextUtils.isEmpty(rtmH5PageBean.getType()) && TextUtils.equals(rtmH5PageBean.getType(), "INCOME")) {
                        if (mGiftListDialog != null) {
                            mGiftListDialog.updateBalance();
                        }
                    }
                    if (!TextUtils.isEmpty(rtmH5PageBean.getUrl())) {
                        mH5Pages.addFirst(rtmH5PageBean.getUrl());
                        mHandler.sendEmptyMessageDelayed(MSG_RTM_73_H5_SHOW_PAGE, 100);
                    }
                    break;
                case MSG_RTM_73_H5_SHOW_PAGE://H5页面延迟显示
                    // The next page shows only when no page is showing and maintenance is off.
                    // Otherwise the URL stays queued and the dialog's dismiss listener re-sends
                    // this code after 200 ms.
                    if (mH5Pages.isEmpty()) {
                        break;
                    }
                    if (mCommonH5Dialog.isShowing()) {
                        break;
                    }
                    if (mIsMaintenanceMode) {
                        break;
                    }
                    mCommonH5Dialog.loadDelayedPage(mH5Pages.pollFirst());
                    break;
                case MSG_RTM_75_SUBSCRIBE_NOTIFICATION:
                    // Chat notice that a user followed a streamer; addSubscribeNotification
                    // decides whether the entry keeps a streamer id.
                    RTMSubscribeNotificationBean bean = (RTMSubscribeNotificationBean) msg.obj;
                    UserInfoBean userInfoBean = bean.getUserInfo();
                    String userName = getUserNameString(userInfoBean);
                    String followed = getString("gss_res_followed_streamer");
                    addSubscribeNotification(userName + followed, bean.getStreamerID());

                    break;
                case SHOW_EXIT_NOTICE_DIALOG_MSG:
                    // Leaves the Agora channel before the notice. Outside video mode
                    // showExitNoticeDialog defers the notice instead of showing it.
                    mPlayerView.leaveChannel();
                    showExitNoticeDialog((String) msg.obj);
                    break;
                case 4112: // guide to follow the streamer
                    String dataJson = (String) msg.obj;
                    // The follow guide appears only in video mode; the second argument is true
                    // when a tab other than chat is selected.
                    if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
                        mChatView.showGuideFollow(dataJson, mTabViewPager.getCurrentItem() == 0 ? false : true);
                    }
                    break;
                case 13: // refresh channel info and report user settings
                    // Sent by setAuthed: joins the channel from channelInfoBean, then reports the
                    // barrage, silver-gift and gift-animation settings.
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

                    if (instance.getGiftEffectSwitch()) {
                        LoganHelper.UserConfigureModuleReport("GiftAnimation", "OFF");
                    } else LoganHelper.UserConfigureModuleReport("GiftAnimation", "ON");

                    break;
                case 14: // RTM login failed
                    // Codes 14 to 16 show the player's end state with a login or request error and
                    // put the chat panel into its empty error state.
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

    private int mResolutionListSelectedPosition = 0;

    /**
     * Receiver for RTM pushes, registered in setAuthed and removed in stopView. Each of its three
     * methods first hands the message to gameBoxMs and then handles its own message types.
     */
    private final RTMQuestProcessor.Callback mRtmMessageCallback = new RTMQuestProcessor.Callback() {
        @Override
        public void setPushRoomMessage(final RTMStruct.RTMMessage msg) {
            gameBoxMs(msg);
            // Type 66 is a chat text. Messages without user info or nickname are logged and
            // dropped; the name shown prefers the world or regular rich name by channel type and
            // falls back to the nickname.
            if (msg.messageType == 66) {
                if (mIsChangingRoom) {
                    return;
                }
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
                // Other users' chat also becomes a danmaku, marked as not sent by the user.
                sendDanmu(false, msg.stringMessage, style);

            } else if (msg.messageType == 67) {
                if (mIsChangingRoom) {
                    return;
                }
                // Type 67 is a sticker. Besides the user checks it needs S2, the URL shown in the
                // chat list.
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
                // Type 99 carries a subtype and a payload m; parseRTMComplexMessage dispatches on
                // the subtype.
                parseRTMComplexMessage(msg);
            } else if (msg.messageType == 88) {
                if (mIsChangingRoom) {
                    return;
                }
                // Type 88 lottery data reaches the lottery view through JOIN_LOTTERY_MESSAGE.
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
                // Type 73 is a gift. It needs the cached gift list: giftListEntity starts a
                // request and returns null when nothing is cached, so gifts that arrive before the
                // list loads are dropped. Gifts are also ignored while the tip switch is off.
                final RTMGiftInfoBean rtmGiftInfoBean = GsonUtils.json2Bean(msg.attrs, RTMGiftInfoBean.class);
                GiftListEntity giftListEntity = giftListEntity();
                if (giftListEntity == null || giftListEntity.giftIds == null || rtmGiftInfoBean == null) {
                    LogHelper.i(TAG, "No Gift Info");
                    return;
                }

                if (!AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
                    return;
                }

                RTMGiftInfoBean.GiftBean mRtmGiftBean = rtmGiftInfoBean.getGift();

                if (mRtmGiftBean == null) {
                    LogHelper.i(TAG, "No Gift Info Error");
                    return;
                }

                // Local gift data overrides icon, animation icon, name, md5 and prices by gift id;
                // unknown ids keep the pushed values.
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

        // Broadcast pushes only handle type 99 after gameBoxMs; other types end after the log.
        @Override
        public void setPushBroadcastMessage(final RTMStruct.RTMMessage msg) {

            gameBoxMs(msg);

            LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "message - " + msg.stringMessage);
            if (msg.messageType == 99) {
                parseRTMComplexMessage(msg);
                LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "message - " + msg.stringMessage);
            }
        }

        // P2P pushes follow the same path as broadcasts: game-box check, then type 99 only.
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

    /**
     * True when the join response carried game-box config; passed to the game-box manager with
     * each GAME_BOX_MESSAGE.
     */
    private boolean isGameHost = false;

    /**
     * createTime of the last accepted game-box message; gameBoxMs drops messages older than it.
     */
    private long curTime = 0;


    /**
     * Callback for the join sent by exitAudioMode. It only logs timing and does not refresh
     * channel state; a failure clears mJoinChannelResult.
     */
    private final retrofit2.Callback<ChannelBean> fromAudio2VideoCallback = new retrofit2.Callback<ChannelBean>() {
        @Override
        public void onResponse(final Call<ChannelBean> call, final Response<ChannelBean> response) {
            // Request time is the receive time minus the send time in milliseconds, for example
            // 1250 - 1000 = 250.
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

    /**
     * Callback for the normal join. Code 0 fills mDefautlChannel, notifies the host, starts the
     * player and enters RTM; other codes lead to the error, exit, maintenance or warning paths.
     */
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
                    // Stale-answer guard: if the user joined 5 and then 7, a late answer for 5
                    // finds selectChannelId at 7 and is ignored.
                    if (channelInfo.getChannelID() != selectChannelId) {
                        return;
                    }
                    mJoinChannelResult = true;
                    LogHelper.e(TAG, "joinChannel() success.");
                    mDefautlChannel.setView(channelInfo.getView());
                    mDefautlChannel.setWorldChannel(channelInfo.isWorldChannel());
                    // Null URL, state and stream id become empty strings so later emptiness and
                    // equality checks work on them.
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

                    // The host listener learns the new live state on the UI thread; an empty
                    // stream id is reported as null.
                    final GSSIsLivingListener listener = GSSLib.getIsLiveListener();
                    if (listener != null) {
                        String streamID = GSSLib.getLatestStreamId();
                        streamID = TextUtils.isEmpty(streamID) ? null : streamID;
                        String finalStreamID = streamID;

                        post(() -> {
                            listener.isLiving(GSSLib.getRegionId(), mDefautlChannel.getOwnerAvatar(), GSSLib.getIsLive(), finalStreamID);
                        });

                        LoganHelper.w("FE_ISLIVING_CALLBACK [joinChannel]: regionID=" + GSSLib.getRegionId() + ", streamID=" + streamID + ", avatar=" + GSSLib.getAvatarUrl() + ", isLive=" + GSSLib.getIsLive());
                    }

                    //agora推流部分setting 信息
                    mDefautlChannel.setAgoraUid(channelInfo.getAgoraUid());
                    // The Agora fields set here must be in place before the UPDATE_PLAYER message
                    // below runs, because preparePlayerDataSource reads them from mDefautlChannel.
                    mDefautlChannel.setAgoraChannelName(channelInfo.getAgoraChannelName());
                    mDefautlChannel.setAgoraToken(channelInfo.getAgoraToken());
                    mDefautlChannel.setAgoraStreamerID(channelInfo.getAgoraStreamerID());

                    String streamID = channelInfo.getStreamID();
                    // With a stream id the follow guide is prepared and the subscribe cache is
                    // seeded. Long.parseLong needs the id to be numeric and throws
                    // NumberFormatException otherwise.
                    if (!TextUtils.isEmpty(streamID)) {
                        if (liveViewHelper != null) {
                            liveViewHelper.addGuideFollow(streamID);
                        }
                        getLiveViewModel().changeSubscribeData(Long.parseLong(streamID), channelInfo.isSubscribed());


                    }

                    // Offline beats a missing stream, which beats an active stream. Only state
                    // "ON" starts the player; a missing state does not.
                    if (!mDefautlChannel.isLive()) {
                        liveVideoOfflineStatue();
                    } else if (TextUtils.isEmpty(mDefautlChannel.getStreamID())) {
                        sendJoinChannelAnchorLeave();
                    } else if ("ON".equals(result.getData().getStreamState())) {
                        sendUpdatePlayerMsg(UPDATE_PLAYER_JOINCHANNEL);
                    }
                    // RTM room entry, the heartbeat and the success message run for every live
                    // state, including offline, so chat works without a stream.
                    rtmSetRoomId(mDefautlChannel.getChannelID());
                    GSSLib.sendTickChannel(mDefautlChannel.getChannelID(),
                            (GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio) ?
                                    "Audio" : "Video");
                    sendJoinChannelSuccess();

                    //lottery
                    Message message = new Message();
                    message.what = JOIN_LOTTERY_MESSAGE;
                    message.obj = channelInfo.getLottery();
                    // Without a handler the lottery and game-box steps are skipped.
                    if (mHandler == null) {
                        return;
                    }
                    mHandler.sendMessage(message);

                    // Each box config becomes an html5 button whose title is the config name in
                    // all three locales; setRTM(false) marks the box as coming from the join
                    // response.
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
                    // 20008 opens the exit notice with the not-available text.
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
            GSSLib.setStreamId("");
            sendJoinChannelErrorMsg("");

        }
    };

    /**
     * Values carried in UPDATE_PLAYER's obj: 0 prepares a new data source, 1 only resumes or
     * pauses.
     */
    private final int UPDATE_PLAYER_JOINCHANNEL = 0;
    private final int UPDATE_PLAYER_REFRESHCHANNEL = 1;

    /**
     * Set when an exit notice arrives outside video mode. exitAudioMode shows the notice, and
     * hideExitNoticeDialog clears the flag.
     */
    boolean hasDialogInAudioMode = false;
    /**
     * Current full-screen state, flipped by switchScreenStatus and read by the gift-button and
     * controller-panel code.
     */
    private boolean mIsFullScreen = false;

    /**
     * Click handler of the video area: a double tap toggles full screen and a single tap goes to
     * the control layout.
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
    private final Context mContext;
    private final LiveViewHelper liveViewHelper;
    /**
     * mFunPanel moves between this and the full-screen container in zoomPlayer.
     */
    private final LinearLayout mFunPanelSmallScreenContainer;
    private final LinearLayout mFunPanel;
    private final LinearLayout mFunPanelFullScreenContainer;

    private final Resources mResources;
    /**
     * One ChannelInfo reused for every channel. Join, refresh and RTM pushes overwrite its fields
     * instead of replacing it, so every reader sees the latest values.
     */
    private final ChannelInfo mDefautlChannel;
    private ActivityStatus mActivityState;

    /**
     * Field initializers, including mHandler, run before this body, so LiveViewHelper receives a
     * live handler. The layout is inflated before any findViewById, and initView runs last because
     * it reads mResources and mDefautlChannel.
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

    /**
     * Delegates to the two-argument form, which passes -1 as defStyleAttr.
     */
    public GSSLiveView(Context context) {
        this(context, null);
    }

    /**
     * Player refresh button: rejoins the current channel through the normal join callback.
     */
    private void compatViewRefreshListener() {
        toastShortDebugMode("Refreshing ...");
        LoganHelper.IXPlayerModuleReport("JoinChannelRefreshBtnClick", "RefreshChannel");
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
            // A view can have only one parent, so the panel is removed from its container before
            // being added to the other.
            mFunPanelSmallScreenContainer.removeView(mFunPanel);
            mFunPanelFullScreenContainer.addView(mFunPanel);
            showOrHideFullScreenGift();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoPlayLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            videoPlayLayout.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLiveContextLayout.getLayoutParams();
            params.topMargin = 0;
            mLiveContextLayout.setLayoutParams(params);

            LoganHelper.IXPlayerModuleReport("WindowModeBtnClick", "overlay");
            liveViewHelper.switchGreetRootView(videoPlayLayout,"BOTTOM");
            // Reward-box animations reload their list for the full-screen layout.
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

    /**
     * The web dialog result goes back to the page together with the command id that opened the
     * dialog.
     */
    @Override
    public void showDialog(CompatWebView webView, String title, String content, String okBtnText, String cancelBtnText, String cmdID) {
        DialogHelperInstance.getInstance().showWebDialog(getContext(), title, content, okBtnText, cancelBtnText, aBoolean -> webView.dialogCallback(aBoolean, cmdID));
    }

    /**
     * Parameters for a page are chosen by its web view id: rank, schedule, lottery, game box, or a
     * token-only set for the silver-task and deal-history pages. Other ids get null.
     */
    @Override
    public JSONObject getParameterJson(CompatWebView webView, String nativeID) {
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

    /**
     * Pages ask to close their host dialog, and the dismissal is posted to the UI thread. Lottery
     * and silver-task pages share gameRankDlg.
     */
    @Override
    public void closeWebView(CompatWebView webView, String reason, String message) {
        int webViewId = webView.getId();
        if (webViewId == R.id.web_view_common_dialog_id || webViewId == R.id.web_view_sliver_task_dialog_id){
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

    /**
     * Only moduleType 4 is handled. param must be JSON with streamerId and streamerName, which are
     * passed to GSSLib.openPage; parse errors are printed and ignored.
     */
    @Override
    public void openModuleView(int moduleType, String param) {
        post(() -> {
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

    /**
     * detailsUrl is JSON; its url field goes to openUserCentreWeb, which only acts on the profile
     * URI.
     */
    @Override
    public void openModuleView(String detailsUrl) {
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

    /**
     * Stores the lottery so getLotteryParameterJson can build the result page's parameters.
     */
    @Override
    public void openLotteryDetails(RTMLotteryBean rtmLotteryBean) {
        if (rtmLotteryBean == null) return;
        lotteryBean = rtmLotteryBean;
        showRightPartDialog(lotteryBean.getResultUrl(), R.id.web_view_common_dialog_id);
    }

    /**
     * Shows a toast near the video on success or failure of the subscribe request.
     */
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

    /**
     * The pause button shows only while playing. END clears the game-box views and stops game-box
     * handling; PLAYING and LOADING resume it; other states leave the flag unchanged.
     */
    @Override
    public void playerStatusChange(AgoraVideoView view, PlayerStatus playerStatus, int viewTag, String decription) {
        mPauseBtn.setVisibility(playerStatus == PlayerStatus.PLAYING ?
                VISIBLE : GONE);
        if (playerStatus == PlayerStatus.END){
            if (mGameBoxManager !=null){
                mGameBoxManager.clearViews();
            }
            gameLiveIsPlay = false;
        }else if (playerStatus == PlayerStatus.PLAYING || playerStatus == PlayerStatus.LOADING){
            gameLiveIsPlay = true;
        }
    }

    /**
     * If the streamer joins while the activity is paused, the player shows its paused state and
     * stays paused; otherwise it resumes.
     */
    @Override
    public void onAgoraUserJoin() {
        boolean needPauseAgoraPlayer = mActivityState == ActivityStatus.PAUSED;
        if(needPauseAgoraPlayer){
            mPlayerView.updatePlayerPauseStatus();
        }
        mPlayerView.pause(needPauseAgoraPlayer);
    }

    /**
     * defStyleAttr -1 is passed on to FrameLayout.
     */
    public GSSLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Live means audio or video mode; float and closed states do not count.
     */
    private boolean isInLiveMode() {
        return GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio
                || GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video;
    }

    /**
     * On resume in live mode, a paused, loading or ended player triggers refreshChannel, which
     * re-checks the stream and resumes or keeps pausing through UPDATE_PLAYER.
     */
    public void onActivityResumed() {
        mActivityState = ActivityStatus.RESUMED;
        LogHelper.i(TAG, "gss-attached activity has been resumed.");
        LoganHelper.w("FE_ACTIVITY_STATUS: Resumed");
        if (!isInLiveMode()) {
            return;
        }
        PlayerStatus playerStatus = mPlayerView.getPlaybackState();
        if (playerStatus == PlayerStatus.PAUSING || playerStatus == PlayerStatus.LOADING || playerStatus == PlayerStatus.END) {
            refreshChannel();
            LoganHelper.IXPlayerModuleReport("StopBtnClick", "SuspendLive - ActivityResumed");
        }
    }

    /**
     * Dialogs, animations and greetings are cleared in every mode. In live mode a playing, loading
     * or ended player is paused and marked not user-paused; an already paused one is marked
     * user-paused. Example: the user pauses, the app goes to the background and returns, and the
     * refresh keeps the player paused.
     */
    public void onActivityPaused() {
        mActivityState = ActivityStatus.PAUSED;
        LogHelper.i(TAG, "gss-attached activity has been paused.");
        LoganHelper.w("FE_ACTIVITY_STATUS: Paused");
        cleanAnime();
        resetLivePage();
        clearGreetMessage();
        if (!isInLiveMode()) {
            return;
        }
        PlayerStatus playerStatus = mPlayerView.getPlaybackState();
        if (playerStatus == PlayerStatus.PLAYING || playerStatus == PlayerStatus.LOADING || playerStatus == PlayerStatus.END) {
            mIsPausedBeforeAcitivityPaused = false;
            mPlayerView.pause(true);
            LoganHelper.IXPlayerModuleReport("PlayBtnClick", "GoOnPlayingLive - ActivityPaused");
        } else if (playerStatus == PlayerStatus.PAUSING) {
            mIsPausedBeforeAcitivityPaused = true;
            LoganHelper.IXPlayerModuleReport("PlayBtnClick", "GoOnPlayingLive - ActivityPaused");
        }
    }

    /**
     * Sets id and name on the shared channel, reports a session start, joins, and removes danmakus
     * left from the previous channel.
     */
    private void updateChannel(ChannelInfoBean bean) {
        LogHelper.i(TAG, "updateChannel");
        BIEventHelper.getInstance().updateChannel();
        BIEventHelper.getInstance().reportEvent("session_start");
        mDefautlChannel.setChannelID(bean.getChannelID());
        mDefautlChannel.setChannelName(bean.getChannelName());
        BehaviorControllerConfig.getInstance(mContext).setChannelId(bean.getChannelID());
        LogHelper.i(TAG, "joinChannel");
        joinChannel(bean.getChannelID(), false);
        mPlayerControlLayout.removeAllDanmakus(true);
    }

    /**
     * Enters the RTM room. The answer is dropped after closeLive or a failed join; otherwise code
     * 10 with the channel id, or code 11, is sent after 50 ms, replacing a pending one.
     */
    private void rtmSetRoomId(long channelId) {
        GssRTMClient.getInstance().setRoomId(channelId, answer -> {
            if (mHandler == null || !mJoinChannelResult) return;
            if (answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                // message 10: RTM room entered for this channel
                mHandler.removeMessages(10);
                Message msg = mHandler.obtainMessage();
                msg.what = 10;
                msg.obj = channelId;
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

    /**
     * Only video, audio and float modes prepare the player; every other state returns without
     * action.
     */
    public void updateChannelForPlayer() {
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

    private void initView(Context context) {
        // Tapping empty parts of this view closes open controls.
        setOnClickListener(v -> mPlayerControlLayout.functionalDismiss());
        reportRedDotView = findViewById(R.id.view_report_red_dot);
        mPlayerView = findViewById(R.id.video_player_view);
        mPlayerView.setPlayerViewInterface(this);
        // The refresh button rejoins; the resume button goes through pauseCompatView, which picks
        // rejoin, retry or resume.
        mPlayerView.setRefreshListener(v -> compatViewRefreshListener());
        mPlayerView.setResumeListener(v -> pauseCompatView());
        mPauseBtn = findViewById(R.id.play_pause_btn);
        mPauseBtn.setOnClickListener(v -> {
            LoganHelper.IXPlayerModuleReport("StopBtnClick", "SuspendLive");
            mPlayerView.pause(true);
        });
        mPlayerControlLayout = findViewById(R.id.pcl_player_control_layout);
        videoPlayLayout = findViewById(R.id.fl_video_play_layout);
        videoPlayLayout.setOnClickListener(doubleClickListener);
        mLiveTabBtn = findViewById(R.id.live_tab_btn);
        mRankingTabBtn = findViewById(R.id.ranking_tab_btn);
        mScheduleTabBtn = findViewById(R.id.schedule_tab_btn);
        mTabViewPager = findViewById(R.id.live_extra_panel);
        mGameButtonGroup = findViewById(R.id.game_button_layout);
        mPlayerControlLayout.setPlayerControlListener(this);
        mAnimView = findViewById(R.id.gift_anim);
        mAnimView.setScaleType(ScaleType.CENTER_CROP);
        mAnimFiles = new ArrayDeque<>();
        mAnimView.setAnimListener(new IAnimListener() {
            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoRender(int frameIndex, AnimConfig config) {

            }

            // With more bundles queued, the finished play is stopped and code 6005 starts the next
            // after 50 ms; otherwise the view hides.
            @Override
            public void onVideoComplete() {
                if (!mAnimFiles.isEmpty()) {
                    mAnimView.stopPlay();
                    mHandler.sendEmptyMessageDelayed(6005, 50);
                } else {
                    ThreadPool.runOnUi(() -> mAnimView.setVisibility(GONE));
                }
            }

            @Override
            public void onVideoDestroy() {

            }

            // Returning true accepts every animation config.
            @Override
            public boolean onVideoConfigReady(AnimConfig config) {
                return true;
            }

            @Override
            public void onFailed(int errorType, String errorMsg) {
                LoganHelper.w("GiftAnmieFailure - Code = " + errorType + ", reason = " + errorMsg);
            }
        });
        mTopWebLayout = findViewById(R.id.fl_top_web_view_layout);
        mControllerPanel = findViewById(R.id.controller_panel_container);
        mControllerPanelBg = findViewById(R.id.fl_panel_bg_layout);
        mControllerTitleLayout = findViewById(R.id.controller_live_title_container);
        mControlChannelLayout = findViewById(R.id.cl_channel_control_layout);
        mGifContainer = findViewById(R.id.gif_input_container);
        mLiveContextLayout = findViewById(R.id.ll_live_context_layout);
        mRightTabContainer = findViewById(R.id.right_part_container);
        mRightInputBtn = findViewById(R.id.right_part_input_view);
        mRightPartContainer = findViewById(R.id.right_part_input_container);
        giftRootLayout = findViewById(R.id.gift_banner_container);
        mResolutions = new ArrayList<>();
        mExoPlayerMaxBitrates = new ArrayList<>();
        mReportMenu = new GSSListPopupWindow(mContext);
        lotteryView = findViewById(R.id.lv_lottery_view);
        userCentreLayout = findViewById(R.id.rl_user_centre_layout);
        userCentreWebLayout = findViewById(R.id.web_user_centre_layout);

        final TextView userTitleView = findViewById(R.id.tv_user_title_view);
        userTitleView.setText(getString("gss_res_profile"));
        findViewById(R.id.iv_user_back_btn).setOnClickListener(v -> userCentreLayout.setVisibility(GONE));
        mLinearGameBoxView = findViewById(R.id.lv_game_box_view);
        // Toast container shared by postCoin and postCoinError.
        final LinearLayout gold_toast = findViewById(R.id.gold_toast);
        // The manager owns the box view and the top web layout used for game pages.
        mGameBoxManager = new GameBoxManager(mContext, mLinearGameBoxView, mTopWebLayout);
        mGameBoxManager.setGameMSCallBack(new GameMSCallBack() {
            // Game text is sent as the user's own danmaku and, when user info exists, added to
            // chat as a type-9 entry built on the pool.
            @Override
            public void sendMs(String text) {
                sendDanmu(true, text, null);
                UserInfoBean userInfo = GSSLib.getUserInfo();
                if (userInfo != null) {
                    String localName = getSelfName(userInfo);
                    List tagsBeans = userInfo.getTagsForUser();
                    BarrageEntity titleBarrage = new BarrageEntity(9);
                    titleBarrage.chatText = text;
                    ThreadPool.runOnPool(() -> setAnchorMsgBarrageList(tagsBeans, localName, titleBarrage));
                }
            }

            // Language change: marks every button of the current box message off and gives it one
            // title per locale.
            @Override
            public void sendMs2(String en, String zh_CN, String zh_TW) {

                // 切换中英时修改按钮属性
                if (currentMessage != null && currentMessage.getButtons() != null) {
                    for (com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean.Button btn : currentMessage.getButtons()) {
                        if (btn != null) {
                            btn.setOnclick("off");
                            com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean.Button.LocalParams local_param = btn.new LocalParams();
                            local_param.setEn(en);
                            local_param.setZh_CN(zh_CN);
                            local_param.setZh_TW(zh_TW);
                            btn.setLocal_title(local_param);
                        }
                    }
                }
            }

            // The page sends an RTM message as JSON with messageType, toId and attrs. toId above 0
            // goes peer-to-peer, otherwise to the room. The type is cast to byte, so 200 becomes
            // -56. Send results are ignored.
            @Override
            public void receiveRTM(String message, String callback) {
                try {
                    JSONObject jo = new JSONObject(message);
                    int type = jo.optInt("messageType");
                    int toId = jo.optInt("toId");
                    String buffer = jo.optString("attrs");
                    GssRTMClient.SendRTMMessageCallback sendCallback = success -> {};

                    if (toId > 0) {
                        GssRTMClient.getInstance().sendGameMessageP2P(toId, "message:test", (byte) type, "" + buffer, sendCallback);
                    } else {
                        GssRTMClient.getInstance().sendGameMessageRoom("message:test", (byte) type, "" + buffer, sendCallback);
                    }
                    Log.e("aaa", "receiveRTM:" + message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The toast hides again after 2 s. getHandler returns null while the view is detached,
            // and then no hide is scheduled.
            @Override
            public void postCoin(String desc, int costNum) {
                LinearLayout gold_toast_lin = findViewById(R.id.gold_toast_lin);
                StrokeTextView gold_toast_text = findViewById(R.id.gold_toast_text);
                StrokeTextView gold_toast_num = findViewById(R.id.gold_toast_num);
                ImageView gold_toast_img2 = findViewById(R.id.gold_toast_img2);
                // In the success toast the amount row is shown and the error icon is hidden. The
                // costNum value is displayed as the amount.
                gold_toast_lin.setVisibility(View.VISIBLE);
                gold_toast_img2.setVisibility(View.GONE);
                gold_toast_num.setText(costNum + "");
                gold_toast_text.setText(desc + "");
                gold_toast.setVisibility(View.VISIBLE);
                Handler handler = GSSLiveView.this.getHandler();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            post(() -> gold_toast.setVisibility(GONE));
                        }
                    }, 2000);
                }
            }

            // Failure toast: amount row hidden, error icon shown, hidden again after 2 s under the
            // same handler rule.
            @Override
            public void postCoinError(String message) {
                // 扣费失败
                StrokeTextView gold_toast_text = findViewById(R.id.gold_toast_text);
                LinearLayout gold_toast_lin = findViewById(R.id.gold_toast_lin);
                ImageView gold_toast_img2 = findViewById(R.id.gold_toast_img2);
                gold_toast_lin.setVisibility(View.GONE);
                gold_toast_img2.setVisibility(View.VISIBLE);
                gold_toast_text.setText(message + "");
                gold_toast.setVisibility(View.VISIBLE);
                Handler handler = GSSLiveView.this.getHandler();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            post(() -> gold_toast.setVisibility(GONE));
                        }
                    }, 2000);
                }
            }

            // paymentEnable and customQuantitiesEnable equal to 1 turn those options on; the gift
            // dialog opens with its history button and is raised above the game layers.
            @Override
            public void openGiftListModule(String json) {
                post(() -> {
                    try {
                        JSONObject jo = new JSONObject(json);
                        int paymentEnable = jo.getInt("paymentEnable");
                        int customQuantitiesEnable = jo.getInt("customQuantitiesEnable");
                        popupGiftListDialog(true, paymentEnable == 1, customQuantitiesEnable == 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void gameOverCallback(String str) {
            }
        });
        lotteryView.setLotteryListener(this);
        mGiftGrabContainer = findViewById(R.id.gift_grab_container);
        mGiftGrabContainer.setOnGrabPageClickListener(new GiftGrabPageView.OnGrabPageClickListener() {
            @Override
            public void onClaimClick(String id, Long time) {
                showTreasureBoxDialog(id, time);
            }

            @Override
            public void toast(String msg) {
                toastShort(msg);
            }
        });
        // initTabLayout creates mChatView, which switchGreetRootView at the end of this method
        // needs.
        initTabLayout();
        // Chat counts as usable only when both chat switches are on; otherwise both edit boxes
        // show the error text.
        boolean isEnabled;
        if (!AuthCheckConfig.getInstance(mContext).getChatSwitch() || !AuthCheckConfig.getInstance(mContext).getChatFuncSwitch()) {
            isEnabled = false;
        } else {
            isEnabled = true;
        }
        refreshEditBoxText(isEnabled);
        refreshRightInputBtnText(isEnabled);
        initListener();
        initTextView();
        initTreasureBoxDialog();
        initExitNoticeDialog();
        // Creates mH5Pages and the RTM page dialog that handler codes 6073 and 6074 use.
        initCommonH5Dialg(context);

        mGifContainer.setOnClickListener(v -> {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_bottom);
            mGifContainer.setVisibility(GONE);
            mGifContainer.setAnimation(animation);
        });

        ImageView mEmojiKeyboard = findViewById(R.id.emoji_keyboard);
        mEmojiKeyboard.setOnClickListener(v -> {
            popupKeyboard();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_bottom);
            mGifContainer.setVisibility(GONE);
            mGifContainer.setAnimation(animation);
        });

        FrameLayout mGifEntry = findViewById(R.id.gif_enty);
        // Opens the sticker panel with its progress bar and reloads the stickers on every open.
        mGifEntry.setOnClickListener(v -> {
            mGifContainer.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_bottom);
            mGifContainer.setAnimation(animation);
            FrameLayout mGifProgressBar = mGifContainer.findViewById(R.id.gif_progress_bar);
            mGifProgressBar.setVisibility(VISIBLE);
            getGifs();
        });
        AuthCheckConfig authCheckConfig = AuthCheckConfig.getInstance(context);
        // The sticker entry is made visible only when the gif function is on.
        if (authCheckConfig.isGifFunctionOnoff()) {
            mGifEntry.setVisibility(View.VISIBLE);
        }

        liveViewHelper.switchGreetRootView(mChatView, "TOP");
    }

    private void openUserCentreWeb(String userUri) {
        if (userCentreLayout.getVisibility() == VISIBLE) {
            return;
        }

        if (!TextUtils.equals("gss://user/profile", userUri)) {
            return;
        }
        String userCentrelUrl = GSSLib.H5_BASE_URL + "/gameLive/userCenter";
        userCentreLayout.setVisibility(VISIBLE);
        Uri uri = Uri.parse(userCentrelUrl);
        Uri.Builder builder = uri.buildUpon();
        String access_token = GSSLib.getAccessToken();
        builder.appendQueryParameter("token", access_token);
        String userUrl = builder.build().toString();
        userCentreWebLayout.loadPage(userUrl);
    }

    /**
     * A network error rejoins the channel; a player error counts a retry and prepares the data
     * source again; otherwise the player simply resumes.
     */
    private void pauseCompatView() {
        if (mPlayerView.isPlayNetWorkError()) {
            joinChannel(mDefautlChannel.getChannelID(), false);
        } else if (mPlayerView.getPlaybackState() == PlayerStatus.ERROR) {
            LivePlayConfig.getInstance(mContext).setRetryCount(true);
            updateChannelForPlayer();
        } else {
            mPlayerView.pause(false);
            LoganHelper.IXPlayerModuleReport("PlayBtnClick", "GoOnPlayingLive");
        }
    }

    /**
     * Loads stickers for the game and language. A failure, an empty result or a parse error leaves
     * an empty pager; otherwise each sticker gets a tab with its cover icon and the header shows
     * the first sticker.
     */
    void getGifs() {
        TabLayout tabs = findViewById(R.id.emoji_tabs);
        ViewPager viewPager = findViewById(R.id.emoji_viewpager);
        TextView title = findViewById(R.id.emoji_title);
        TextView stickerName = findViewById(R.id.emoji_title_label);
        RequestClient.getApi(DataApi.class, mContext).getGifs(GSSLib.DATA_URL,
                GSSLib.getGameId(), LanguageUtils.getInstance().getLanguageStr())
                .enqueue(new Callback<BaseModel<StickerBean>>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseModel<StickerBean>> call,
                                           @NonNull Response<BaseModel<StickerBean>> response) {
                        LogHelper.i("devtag", response.message());
                        BaseModel<StickerBean> responseBean = response.body();
                        FrameLayout progressBar = mGifContainer.findViewById(R.id.gif_progress_bar);
                        progressBar.setVisibility(GONE);
                        if (!response.isSuccessful() || responseBean == null || responseBean.getData() == null) {
                            viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                            tabs.setupWithViewPager(viewPager);
                            return;
                        }
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        try {
                            gsonBuilder.registerTypeAdapter(TypeInterface.class, new CheckTypeDeserializer());
                            final Gson mGson = gsonBuilder.create();
                            // Stickers are serialized and parsed again so CheckTypeDeserializer
                            // can pick the concrete TypeInterface class for each element.
                            final TypeInterface[] result = mGson.fromJson(mGson.toJson(responseBean.getData().getStickers()), TypeInterface[].class);
                            if (result == null || result.length == 0) {
                                viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                                tabs.setupWithViewPager(viewPager);
                                return;
                            }
                            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    Object objTag = tab.getTag();
                                    if (objTag != null) {
                                        int tag = (int) objTag;
                                        // Tab tags are indexes into result; tags outside its range
                                        // are ignored.
                                        if (tag < 0 || tag >= result.length) {
                                            return;
                                        }
                                        title.setText(result[tag].getCreator_name());
                                        stickerName.setText(result[tag].getSticker_name().getString());
                                    }
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });
                            viewPager.setAdapter(new StickerViewPager(mContext, result, mStickerClickListener));
                            tabs.setupWithViewPager(viewPager);
                            int i = 0;
                            for (TypeInterface sticker : result) {
                                TabIconLayout tabIconLayout = new TabIconLayout(mContext);
                                ImageView iconView = tabIconLayout.findViewById(R.id.tab_icon_img);
                                Glide.with(mContext).load(sticker.getCover())
                                        .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                                        .error(R.drawable.gss_resicon_gift_lift_item_error)
                                        .fitCenter().into(iconView);
                                // i advances only when a tab exists, so tags stay equal to tab
                                // positions.
                                TabLayout.Tab tab = tabs.getTabAt(i);
                                if (tab != null) {
                                    tab.setTag(i);
                                    tab.setCustomView(tabIconLayout);
                                    i++;
                                }
                            }
                            title.setText(result[0].getCreator_name());
                            stickerName.setText(result[0].getSticker_name().getString());
                        } catch (JsonParseException e) {
                            viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                            tabs.setupWithViewPager(viewPager);
                            LogHelper.i(TAG, "Gif parse error: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseModel<StickerBean>> call, @NonNull Throwable t) {
                        FrameLayout progressBar = mGifContainer.findViewById(R.id.gif_progress_bar);
                        progressBar.setVisibility(GONE);
                        viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                        tabs.setupWithViewPager(viewPager);
                    }
                });
    }

    /**
     * Page dialog for RTM H5 pushes; closing it lets queued pages continue.
     */
    private void initCommonH5Dialg(Context context) {
        mH5Pages = new ArrayDeque<>();
        mCommonH5Dialog = new CommonH5Dialog(context);
        mCommonH5Dialog.setWebViewInfoInterface(this);
        mCommonH5Dialog.setWebViewId(R.id.web_view_rtm_dialog);
        mCommonH5Dialog.setOnDismissListener(dialog -> {
            // pages still queued: let the handler continue after a short delay
            if (!mH5Pages.isEmpty()) {
                if (mHandler == null) {
                    return;
                }
                mHandler.sendEmptyMessageDelayed(6074, 200);
            }
        });
    }

    private void shutDownLive(){
        GSSLib.closeGameStreaming();
    }

    private void initTextView(){
        mRankingTabBtn.setText(getString("gss_res_tag_ranking"));
        mScheduleTabBtn.setText(getString("gss_res_tag_schedule"));
    }

    /**
     * Wires the two gift buttons, the input button and the report button, and loads the configured
     * gift image into both gift icons.
     */
    private void initListener(){

        mRightPartGift = findViewById(R.id.right_part_gift);
        mRightPartGift.setOnClickListener(view -> {
            LoganHelper.w("IX_RightPartGiftBtn_Click");
            sendGiftClick();
            mPlayerControlLayout.functionalDismiss();
        });
        String giftEntranceWebpImg = AuthCheckConfig.getInstance(mContext).getGiftEntranceWebpImg();
        if (!TextUtils.isEmpty(giftEntranceWebpImg)) {
            FitCenter fitCenter = new FitCenter();
            // The WebP transform keeps animated WebP scaled with FitCenter like static images.
            Glide.with(mContext).load(giftEntranceWebpImg)
                    .placeholder(R.drawable.gss_resicon_gift)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class,
                            new WebpDrawableTransformation(fitCenter))
                    .into(mRightPartGift);
        }
        mFullScreenGift = findViewById(R.id.full_screen_gift_btn);
        mFullScreenGift.setOnClickListener(view -> {
            LoganHelper.w("IX_FullScreenGiftBtn_Click");
            sendGiftClick();
            mPlayerControlLayout.functionalDismiss();
        });
        fullScrIcon = findViewById(R.id.full_screen_gift_icon);
        if (!TextUtils.isEmpty(giftEntranceWebpImg)) {
            FitCenter fitCenter = new FitCenter();
            Glide.with(mContext).load(giftEntranceWebpImg)
                    .placeholder(R.drawable.gss_resicon_gift)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class,
                            new WebpDrawableTransformation(fitCenter))
                    .into(fullScrIcon);
        }
        showOrHideRightPartGift();
        hideFullScreenGift();

        mRightInputBtn.setOnClickListener(view -> {
            LoganHelper.IXPlayerModuleReport("ChatRoomInputTap", "PopUpKeyboard");
            popupKeyboard();
            mPlayerControlLayout.functionalDismiss();
        });

        // The report button toggles the menu; the menu only opens while the controller panel is
        // visible.
        findViewById(R.id.report_btn).setOnClickListener(view -> {
            mPlayerControlLayout.functionalDismiss();
            if (mReportMenu.isShow()) {
                reportMenuDismiss();
            } else if (mControllerPanel.getVisibility() == View.VISIBLE) {
                showReportMenu(mContext, view);
                LoganHelper.IXPlayerModuleReport("ToolBtnClick", "ShowSettingsAndReport");
            }
        });
    }

    /**
     * Float mode stops the player, animations, greetings and managed dialogs; exitLiveFloatMode
     * restarts the player.
     */
    public void enterLiveFloatMode() {
        if (mPlayerView != null) {
            mPlayerView.stopLivePlayer();
        }
        cleanAnime();
        clearGreetMessage();
        DialogManager.getInstance().hide();
    }

    public void exitLiveFloatMode() {
        if (mPlayerView != null) {
            mPlayerView.startLivePlayer();
        }
    }

    /**
     * Allowed from video or auth-fail state; only video switches the status to audio. The player
     * goes to audio mode and animations, greetings and dialogs are cleared.
     */
    public void enterAudioMode() {
        LoganHelper.IXPlayerModuleReport("AudioBtnClick", "SwitchToAudioMode");
        // 确保在视频播放状态才调用
        if (GSSLib.sCurrentStreamingStatus != GSSLib.StreamingStatus.GSS_StreamingStatus_Video &&
                GSSLib.sCurrentStreamingStatus != GSSLib.StreamingStatus.GSS_StreamingStatus_Auth_Fail) {
            LoganHelper.IXPlayerModuleReport("AudioBtnClick", " ERROR - not in video mode");
            LoganHelper.f();
            return;
        }

        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
            GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Audio);
        }

        if (mPlayerView != null) {
            mPlayerView.setAudioMode(true);
        }
        // 点击控制栏按钮就隐藏它
        mPlayerControlLayout.functionalDismiss();
        cleanAnime();
        // 隐藏欢迎语
        clearGreetMessage();
        DialogManager.getInstance().hide();
        // 提交日志
        LoganHelper.f();
    }

    /**
     * Acts only once the status is back to video. Shows an exit notice deferred during audio mode,
     * resumes video, restores the follow guide and rejoins through the audio-return callback.
     */
    public void exitAudioMode() {
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
            if (hasDialogInAudioMode) {
                mExitNoticeDialog.show();
            }
            if (mPlayerView != null) {
                mPlayerView.setAudioMode(false);
                mPlayerView.pause(false);
            }
            if (mDefautlChannel != null && !TextUtils.isEmpty(mDefautlChannel.getStreamID())) {
                if (liveViewHelper != null) {
                    liveViewHelper.addGuideFollow(mDefautlChannel.getStreamID());
                }
            }
            Log.e("aaa","playerConnectionStatus2");
            joinChannel(mDefautlChannel.getChannelID(),true);
        }
    }

    /**
     * Blocked during maintenance; with tips off a toast explains instead.
     */
    private void sendGiftClick() {
        if (mIsMaintenanceMode) {
            return;
        }
        if (!AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
            toastShort(getString("gss_res_send_gift_module"));
            return;
        }
        popupGiftListDialog();
    }

    private void showOrHideRightPartGift() {
        refreshRightPartGift(AuthCheckConfig.getInstance(mContext).getTipFuncSwitch());
    }

    private void showOrHideFullScreenGift() {
        refreshFullScreenGift(AuthCheckConfig.getInstance(mContext).getTipFuncSwitch());
    }

    private void refreshRightPartGift(boolean show) {
        mRightPartGift.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The full-screen gift button appears only in full screen with tips on.
     */
    private void refreshFullScreenGift(boolean show) {
        if (show && mIsFullScreen) {
            mFullScreenGift.setVisibility(VISIBLE);
        } else {
            hideFullScreenGift();
        }
    }

    private void hideFullScreenGift() {
        mFullScreenGift.setVisibility(GONE);
    }

    /**
     * The dialog is a child of this layout, looked up once; its silver-task link opens the task
     * page in the right-part dialog.
     */
    private void initGiftDialog() {
        if (mGiftListDialog == null) {
            mGiftListDialog = findViewById(R.id.gift_list_dialog);
            mGiftListDialog.setOnRefreshListener(new GiftListDialog.OnRefreshListenr() {
                @Override
                public void showSliverTaskDialog() {
                    String url = GSSLib.H5_BASE_URL + "/gameLive/task";
                    showRightPartDialog(url, R.id.web_view_sliver_task_dialog_id);
                }
            });
        }
    }

    /**
     * Returns cached gift data from the shared view model when the last load succeeded. Otherwise
     * it starts a load for the channel's streamer and returns null, so callers must handle null
     * and try again later.
     */
    private GiftListEntity giftListEntity() {
        if (giftDialogViewModel == null) {
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            ViewModelProvider mViewModelProvider = new ViewModelProvider(GSSLib.globalViewModelStore, factory);
            giftDialogViewModel = mViewModelProvider.get(GiftDialogViewModel.class);
        }
        BaseModel<GiftListEntity> rt = giftDialogViewModel.getGiftListLiveDataCache().getValue();
        if (rt != null) {
            if (rt.isSuccess()) {
                return rt.getData();
            }
        }
        giftDialogViewModel.requestGiftList(getContext(), channelInfoBean != null ? channelInfoBean.getStreamerID() : 0L);
        return null;
    }


    /**
     * Pages are chat, then schedule and rank when each is enabled, in that order. The chat list
     * shows mBarrageMsgList through mBarrageAdapter.
     */
    private void initTabLayout() {
        mTabViews = new ArrayList<View>();
        mBarrageMsgList = new ArrayList<BarrageEntity>();

        mChatView = new CompatChatView(mContext);
        mChatView.setFadeOutListener(new CompatChatView.LabelOutListener() {
            @Override
            public void onShowFollowGuide(String itemData) {
                if (GSSLiveView.this.liveViewHelper != null) {
                    GSSLiveView.this.liveViewHelper.setGuideFollowStatus(itemData);
                }
            }
        });
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mBarrageRecycler = mChatView.getLiveView();
        mBarrageRecycler.setLayoutManager(mLinearLayoutManager);
        mBarrageRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mBarrageRecycler.setVerticalFadingEdgeEnabled(false);
        mBarrageAdapter = new BarrageAdapter(mContext, mBarrageMsgList);
        mBarrageAdapter.setBarrageOnclickListener(this);
        mBarrageRecycler.setAdapter(mBarrageAdapter);

        mBarrageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // After a tab switch the first scroll restores the saved row. Each scroll then shows
            // the back-to-latest button unless the last row is visible: with 50 items and row 47
            // last visible, the button shows.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(mIsRankingTabBtnClicked){
                    mIsRankingTabBtnClicked = false;
                    if (mLastVisibleItemPosition >= 0 && mLastVisibleItemPosition <= mLinearLayoutManager.getItemCount() - 1) {
                        mBarrageRecycler.smoothScrollToPosition(mLastVisibleItemPosition);
                    }
                }

                int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                int itemCount = mLinearLayoutManager.getItemCount();
                LogHelper.e(TAG, "onScrolled: lastVisibleItemPosition = " + lastVisibleItemPosition);
                LogHelper.e(TAG, "onScrolled: itemCount = " + itemCount);
                mLastVisibleItemPosition = lastVisibleItemPosition;
                if (lastVisibleItemPosition < itemCount - 1) {
                    showChatScrollBtn();
                } else {
                    hideChatScrollBtn();
                }
            }
        });
        initChatScrollBtn();
        mBarrageRecycler.setVisibility(GONE);

        mTabViews.add(mChatView);
        initScheduleView();
        initRankView();

        // Pages are the views in mTabViews themselves, added and removed as they are;
        // isViewFromObject compares identity.
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mTabViews.size();
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = mTabViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        mTabViewPager.setAdapter(mPagerAdapter);
        mTabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Position 0 runs the chat handler, 1 the schedule handler and any other the rank
            // handler; greetings are cleared away from the chat tab.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    updateLiveTabContainer();
                } else if (position == 1) {
                    updateScheduleTabContainer();
                } else {
                    updateRankingTabContainer();
                }
                if(position != 0) {
                    clearGreetMessage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to two pages on each side alive, so all three pages keep their loaded web
        // content when switching.
        mTabViewPager.setOffscreenPageLimit(2);

        mLiveTabBtn.setText(getString("gss_res_tag_live"));
        mLiveTabBtn.setOnClickListener(view -> {
            setTabViewPagerCurrentItem(0);
        });
        mScheduleTabBtn.setOnClickListener(view -> {
            setTabViewPagerCurrentItem(1);
        });
        mRankingTabBtn.setOnClickListener(view -> {
            setTabViewPagerCurrentItem(2);
        });

        // Tab buttons act as tabs only when there are pages beyond chat.
        boolean isShowTabLayout = mTabViews.size() > 1;
        refreshTabBtn(isShowTabLayout);
    }

    private void clearGreetMessage(){
        if(mChatView!=null){
            mChatView.clearLabelAnimation();
        }
        if(liveViewHelper!=null){
            liveViewHelper.clearGreetView();
        }
        if(giftBoxAnimationView!=null){
            giftBoxAnimationView.clearViewData();
        }


    }

    /**
     * The schedule page is created and loaded only when enabled, and its button visibility
     * follows.
     */
    private void initScheduleView() {
        AuthCheckConfig mAuthCheckConfig = AuthCheckConfig.getInstance(mContext);
        boolean schedulePageSwitch = mAuthCheckConfig.getSchedulePageSwitch();

        if (schedulePageSwitch) {
            CompatWebView webView = new CompatWebView(getContext());
            webView.setId(R.id.web_view_schedule_id);
            webView.setTag("aaaa");
            webView.setWebViewInfoInterface(this);
            String schedule = GSSLib.H5_BASE_URL + "/gameLive/schedule";

            webView.loadPage(schedule);
            mTabViews.add(webView);
            mScheduleTabBtn.setVisibility(VISIBLE);
        } else {
            mScheduleTabBtn.setVisibility(GONE);
        }
    }

    /**
     * Asks the schedule page to re-read its parameters when there is more than one page.
     */
    private void refreshScheduleView() {
        if (mTabViews.size() > 1) {
            for (View view : mTabViews) {
                if (view.getId() == R.id.web_view_schedule_id) {
                    ((CompatWebView) view).getParameterCallback();
                }
            }
        }
    }

    /**
     * The rank page is created only with tips on and appended last; refreshRankList tries creation
     * again later.
     */
    private void initRankView() {
        AuthCheckConfig mAuthCheckConfig = AuthCheckConfig.getInstance(mContext);
        boolean tipFuncSwitch = mAuthCheckConfig.getTipFuncSwitch();
        if (tipFuncSwitch) {
            mRankView = new CompatWebView(mContext);
            mRankView.setId(R.id.web_view_rank_id);
            mRankView.setWebViewInfoInterface(this);

            String ranking = GSSLib.H5_BASE_URL + "/gameLive/ranklist";
            mRankView.loadPage(ranking);
            mTabViews.add(mTabViews.size(), mRankView);

            mRankingTabBtn.setVisibility(VISIBLE);
        } else {
            mRankingTabBtn.setVisibility(GONE);
        }
    }

    /**
     * The parameter is the has-more-pages flag. With chat alone the live button becomes an
     * unclickable label with a chat icon.
     */
    private void refreshTabBtn(boolean mAuthCheckConfig){
        if(mAuthCheckConfig){
            updateLiveTabBtn(true);
            mLiveTabBtn.setClickable(true);
            mLiveTabBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mLiveTabBtn.setCompoundDrawablePadding(0);
            mLiveTabBtn.setGravity(Gravity.CENTER);
        }else{
            mLiveTabBtn.setSelected(false);
            mLiveTabBtn.setClickable(false);
            Drawable drawable = ResourcesCompat.getDrawable(mResources, R.drawable.gss_resicon_live_chat, null );
            mLiveTabBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            mLiveTabBtn.setCompoundDrawablePadding(Utils.dp2px(getContext(),2.0F));
            mLiveTabBtn.setPadding(Utils.dp2px(getContext(),7.0F),0,0,0);
            mLiveTabBtn.setGravity(Gravity.LEFT | Gravity.CENTER);
        }
    }

    /**
     * Closes open controls, then animates the pager to the tab.
     */
    private void setTabViewPagerCurrentItem(int tab) {
        mPlayerControlLayout.functionalDismiss();
        if (null != mTabViewPager) {
            mTabViewPager.setCurrentItem(tab, true);
        }
    }

    private void updateLiveTabBtn(boolean selected) {
        if (mLiveTabBtn != null) {
            mLiveTabBtn.setSelected(selected);
            mLiveTabBtn.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    private void updateRankingTabBtn(boolean selected) {
        if (mRankingTabBtn != null) {
            mRankingTabBtn.setSelected(selected);
            mRankingTabBtn.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    private void updateScheduleTabBtn(boolean selected) {
        if (mScheduleTabBtn != null) {
            mScheduleTabBtn.setSelected(selected);
            mScheduleTabBtn.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * The chat tab restores the input area and the scroll button state saved by the last show or
     * hide.
     */
    private void updateLiveTabContainer() {
        LoganHelper.w("IX_LiveTagBtn_Click");

        mRightPartContainer.setVisibility(VISIBLE);
        if (mIsChatScrollBtnLastShow) {
            mChatScrollBtn.setVisibility(VISIBLE);
        } else {
            mChatScrollBtn.setVisibility(INVISIBLE);
        }
        mChatView.refreshView();
        updateLiveTabBtn(true);
        updateRankingTabBtn(false);
        updateScheduleTabBtn(false);
    }

    /**
     * The rank tab refreshes its page, hides the input area and arms the scroll restore for the
     * return to chat.
     */
    private void updateRankingTabContainer() {
        refreshRankList();

        LoganHelper.w("IX_RankingTagBtn_Click");

        updateLiveTabBtn(false);
        updateRankingTabBtn(true);
        updateScheduleTabBtn(false);

        mRightPartContainer.setVisibility(GONE);
        mChatScrollBtn.setVisibility(INVISIBLE);
        mIsRankingTabBtnClicked = true;
    }

    /**
     * The schedule tab works like the rank tab and refreshes the schedule page.
     */
    private void updateScheduleTabContainer() {
        LoganHelper.w("IX_ScheduleTagBtn_Click");

        updateLiveTabBtn(false);
        updateRankingTabBtn(false);
        updateScheduleTabBtn(true);

        mRightPartContainer.setVisibility(GONE);
        mChatScrollBtn.setVisibility(INVISIBLE);
        mIsRankingTabBtnClicked = true;

        refreshScheduleView();
    }

    /**
     * Error text in both chat and inputs, with danmakus hidden.
     */
    private void setChatPanelError() {
        setChatPanelError(getString("gss_res_error"), getString("gss_res_error"));

        mPlayerControlLayout.danmakusHide();
    }

    /**
     * Chat shows no text while the disabled inputs show the comment hint.
     */
    private void setChatPanelNullError() {
        String genericError = getString("gss_res_write_a_comment");
        setChatPanelError("", genericError);
    }

    /**
     * Marks chat as failed until the next joinChannel, disables the right input with the given
     * text and shows it in the control layout.
     */
    private void setChatPanelError(String chatViewMsg, String textContainerMsg) {
        mIsChatError = true;

        mChatView.setError(chatViewMsg);

        mPlayerControlLayout.danmakusHide();

        // right part container
        mRightInputBtn.setVisibility(VISIBLE);
        updateRightInputBtnTextWhenNotAvailable(textContainerMsg);

        // player control layout
        mPlayerControlLayout.updateEditBoxTextWhenNotAvailable(textContainerMsg);
    }

    /**
     * Creates the rank page if missing, then asks it to re-read parameters; with tips off there is
     * no page and nothing happens.
     */
    private void refreshRankList() {
        if (null == mRankView) {
            initRankView();
        }

        if (null != mRankView) {
            mRankView.getParameterCallback();
        }
    }

    /**
     * Back-to-latest scrolls to the last row and hides the button after 100 ms.
     */
    private void initChatScrollBtn() {
        mChatScrollBtn = mChatView.getSmoothBar();
        mChatScrollBtn.setText(getString("gss_res_back_to_the_latest"));
        mChatScrollBtn.setOnClickListener(v -> {
            mPlayerControlLayout.functionalDismiss();
            if (mHandler == null) {
                return;
            }

            mBarrageRecycler.smoothScrollToPosition(mLinearLayoutManager.getItemCount() - 1);
            mHandler.postDelayed(this::hideChatScrollBtn, 100);
        });
    }

    /**
     * Both show and hide record the state so the chat tab can restore it.
     */
    private void showChatScrollBtn() {
        if (mChatScrollBtn == null) {
            initChatScrollBtn();
        }

        mChatScrollBtn.setVisibility(VISIBLE);
        mIsChatScrollBtnLastShow = true;
    }

    private void hideChatScrollBtn() {
        if (mChatScrollBtn == null) {
            initChatScrollBtn();
        }

        mChatScrollBtn.setVisibility(GONE);
        mIsChatScrollBtnLastShow = false;
    }

    /**
     * The settings dialog is created once; cancel, dismiss, the back key and an outside tap all go
     * through hideSettingsDialog.
     */
    private void popupSettingsDialog() {
        if (mSettingsDialog != null && mSettingsDialog.isShowing()) {
            return;
        }

        if (mSettingsDialog == null) {
            mSettingsDialog = new SettingsDialog(mContext);

            mSettingsDialog.setOnCancelListener(dialog -> hideSettingsDialog());

            mSettingsDialog.setOnDismissListener(dialog -> hideSettingsDialog());

            mSettingsDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideSettingsDialog();
                    return true;
                }
                return false;
            });

            mSettingsDialog.setOnContainerClickListener(view -> hideSettingsDialog());
        }
        LoganHelper.IXPlayerModuleReport("SettingsMenuClick", "ShowSettingsMenu");

        mSettingsDialog.show();
    }

    /**
     * Dismissal is posted and re-checks isShowing because several listeners may call this for one
     * close.
     */
    private void hideSettingsDialog() {
        LoganHelper.IXPlayerModuleReport("SettingsMenuClick", "HideSettingsMenu");
        post(() -> {
            if (mSettingsDialog != null && mSettingsDialog.isShowing()) {
                mSettingsDialog.dismiss();
            }
        });
    }

    private void popupGiftListDialog() {
        popupGiftListDialog(false, true,true);
    }

    /**
     * From API 21 the dialog's Z is raised to 1 only when opened with the history button, putting
     * it above the animation and top web layers; older APIs use bringChildToFront instead.
     */
    private void popupGiftListDialog(boolean historyButtonShow, boolean problemButtonShow,boolean floatingAdvertShow) {
        if (null == mGiftListDialog) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (historyButtonShow) {
                bringChildToFront(mGiftListDialog);
            }
        } else {
            if (historyButtonShow) {
                mAnimView.setZ(0);
                mTopWebLayout.setZ(0);
                mGiftListDialog.setZ(1);
            } else {
                mAnimView.setZ(0);
                mTopWebLayout.setZ(0);
                mGiftListDialog.setZ(0);
            }
        }

        mGiftListDialog.show(historyButtonShow, problemButtonShow,floatingAdvertShow);
    }

    /**
     * The input dialog is created once. On cancel or dismiss any draft stays in both edit boxes,
     * or they reset when empty; sending checks the network first.
     */
    private void showInputBoxDialog() {
        if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
            return;
        }

        if (mInputBoxDialog == null) {
            mInputBoxDialog = new InputBoxDialog(mContext);
            mInputBoxDialog.setOnCancelListener(dialog -> {
                if (null != mInputBoxDialog) {
                    String inputText = mInputBoxDialog.getInputText();
                    if (TextUtils.isEmpty(inputText)) {
                        resetEditContainer();
                    } else {
                        updateEditContainer(inputText);
                    }
                }
            });

            mInputBoxDialog.setOnDismissListener(dialog -> {
                if (null != mInputBoxDialog) {
                    String inputText = mInputBoxDialog.getInputText();
                    if (TextUtils.isEmpty(inputText)) {
                        resetEditContainer();
                    } else {
                        updateEditContainer(inputText);
                    }
                }
            });

            mInputBoxDialog.setOnSendClickListener(v -> {
                if (NetworkUtils.isNetworkAvaialble(mContext, false)) {
                    LoganHelper.IXPlayerModuleReport("BottomSendBtnClick", "SendMessageSuccessfully");
                    sendChatMessage(mInputBoxDialog.getInputText(),"","");
                } else {
                    toastShort(getString("gss_res_network_error"));
                    hideKeyboard();
                }
            });

            mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (null != mInputBoxDialog && mInputBoxDialog.isShowing()) {
                        mInputBoxDialog.dismiss();
                        return true;
                    }
                }
                return false;
            });
        }
        mInputBoxDialog.showBarrageSetting();
    }

    /**
     * The keyboard opens only after the welcome line and only with both chat switches on.
     */
    @Override
    public void popupKeyboard() {
        if (!mIsReceivedWelcomeInfo) {
            return;
        }

        if (AuthCheckConfig.getInstance(mContext).getChatSwitch()
                && AuthCheckConfig.getInstance(mContext).getChatFuncSwitch()) {
            post(this::showInputBoxDialog);
        } else {
            toastShort(getString("gss_res_coming_soon"));
        }
    }

    /**
     * Turning effects on restarts queued animations; turning them off clears everything.
     */
    @Override
    public void giftEffectSwitch(boolean status) {
        if (status) {
            if (!mAnimFiles.isEmpty() && null != mHandler) {
                // message that plays the next queued gift animation
                mHandler.sendEmptyMessageDelayed(6005, 50);
            }
        } else {
            cleanAnime();
        }
    }

    /**
     * Clears banners, empties the queue, removes pending play messages, stops a running play and
     * hides the animation view.
     */
    private void cleanAnime() {
        giftRootLayout.clearDate();
        mAnimFiles.clear();
        if (mHandler != null) {
            mHandler.removeMessages(6005);
        }
        if (mAnimView.isRunning()) {
            mAnimView.stopPlay();
        }
        mAnimView.setVisibility(GONE);
    }

    /**
     * Returns false while a popup is open; in window mode clicks are consumed without panel
     * animation.
     */
    @Override
    public boolean onSinglePlayerClick(boolean hasFocus) {
        if (isPopupMenuShow()) {
            return false;
        }

        if (!mIsFullScreen) {
            return true;
        }

        if (hasFocus) {
            startControllerPanelAnimationIn();
        } else {
            startControllerPanelAnimationOut();
        }

        return true;
    }

    /**
     * Animations are loaded once and reused; the out-animation hides the panel when it ends.
     */
    private void startControllerPanelAnimationIn() {
        if (mControllerPanelAnimationIn == null) {
            mControllerPanelAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_top);
            mControllerPanelAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mControllerPanel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        mControllerPanel.startAnimation(mControllerPanelAnimationIn);
    }

    private void startControllerPanelAnimationOut() {
        if (mControllerPanelAnimationOut == null) {
            mControllerPanelAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_top);
            mControllerPanelAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mControllerPanel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mControllerPanel.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mControllerPanel.startAnimation(mControllerPanelAnimationOut);
    }

    @Override
    public void hideKeyboard() {
        post(() -> {
            if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                mInputBoxDialog.dismiss();
            }
        });
    }

    /**
     * Reset and update both post to the UI thread and change both edit boxes together.
     */
    private void resetEditContainer() {
        post(() -> {
            // player control layout
            mPlayerControlLayout.resetEditBoxText();
            // right partContainer
            resetRightInputBtnText();
        });
    }

    private void updateEditContainer(String message) {
        post(() -> {
            // player control layout
            mPlayerControlLayout.updateEditBoxText(message);
            // right partContainer
            updateRightInputBtnText(message);
        });
    }

    /**
     * Hint rules: not live gives the common hint; live with a chat already sent on this stream
     * gives the interaction hint; live without one gives the channel's comment tips.
     */
    private void resetRightInputBtnText() {
        mRightInputBtn.setTextColor(mResources.getColor(R.color.gss_rescolor_ff7b7b7b));
        mRightInputBtn.setEnabled(true);

        String defaultText = getString("gss_res_write_a_comment");
        if (mDefautlChannel != null) {
            if(this.mDefautlChannel.isLive() && this.mDefautlChannel.getStreamStatus()){
                Boolean is_chat = chatRecordMap.get(mDefautlChannel.getStreamID());
                if(is_chat != null && is_chat){
                    defaultText = getString("gss_res_chat_interaction_default_string");
                }else{
                    defaultText = mDefautlChannel.getCommentTips();
                }
            }else{
                defaultText = getString("gss_res_chat_interaction_common_string");
            }
        }
        mRightInputBtn.setText(defaultText);
    }

    private boolean isLiveOn(){
        return mDefautlChannel != null && this.mDefautlChannel.isLive() && this.mDefautlChannel.getStreamStatus();
    }

    private void updateRightInputBtnText(String message) {
        mRightInputBtn.setText(message);
        mRightInputBtn.setTextColor(mResources.getColor(android.R.color.white));
        mRightInputBtn.setEnabled(true);
    }

    /**
     * Disabled grey state with the error as its text.
     */
    private void updateRightInputBtnTextWhenNotAvailable(String error) {
        mRightInputBtn.setText(error);
        mRightInputBtn.setTextColor(mResources.getColor(R.color.gss_rescolor_ff7b7b7b));
        mRightInputBtn.setEnabled(false);
    }

    private void refreshEditBoxText(boolean isLoadSuccess) {
        if (isLoadSuccess) {
            mPlayerControlLayout.resetEditBoxText();
        } else {
            mPlayerControlLayout.updateEditBoxTextWhenNotAvailable(getString("gss_res_error"));
        }
    }

    private void refreshRightInputBtnText(boolean isLoadSuccess) {
        if (isLoadSuccess) {
            resetRightInputBtnText();
        } else {
            updateRightInputBtnTextWhenNotAvailable(getString("gss_res_error"));
        }
    }


    /**
     * Closes every menu and dialog of the room.
     */
    private void resetLivePage() {
        if (mReportMenu != null) {
            mReportMenu.dismiss();
        }

        if (mGiftListDialog != null && mGiftListDialog.isShowing()) {
            mGiftListDialog.dismiss();
        }

        if (mInputBoxDialog != null) {
            mInputBoxDialog.dismiss();
        }

        if (mSettingsDialog != null) {
            mSettingsDialog.dismiss();
        }

        if (mTreasureBoxDialog != null) {
            mTreasureBoxDialog.dismiss();
        }

        if (mExitNoticeDialog != null) {
            mExitNoticeDialog.dismiss();
        }

        if (mReportDialog != null) {
            mReportDialog.dismiss();
        }

        if (mDealHistoryDialog != null) {
            mDealHistoryDialog.dismiss();
        }

        DialogHelperInstance.getInstance().dialogDismiss();
    }

    /**
     * Resets the resolution choices and the selected index.
     */
    private void clearResolutionList() {
        mResolutionListSelectedPosition = 0;

        if (mResolutions != null) {
            mResolutions.clear();
        }
        if (mExoPlayerMaxBitrates != null) {
            mExoPlayerMaxBitrates.clear();
        }
    }

    private void stopPlayer() {
       mPlayerView.leaveChannel();
    }

    /**
     * Passes the Agora uid, streamer id, token and channel name stored on the shared channel to
     * the player.
     */
    private void preparePlayerDataSource() {

        String agoraUid = mDefautlChannel.getAgoraUid();
        mPlayerView.preparePlayerDataSource(agoraUid, mDefautlChannel.getAgoraStreamerID(),
                mDefautlChannel.getAgoraToken(), mDefautlChannel.getAgoraChannelName());
    }


    /**
     * True when the report menu or the settings dialog is showing.
     */
    private boolean isPopupMenuShow() {
        boolean showFlag = false;
        if (mReportMenu == null || !mReportMenu.isShow()) {

            if (mSettingsDialog == null || !mSettingsDialog.isShowing()) {
                showFlag = false;
            } else {
                showFlag = true;
            }
        } else {
            showFlag = true;
        }
        return showFlag;
    }

    /**
     * Name fallback: world or regular rich name by channel type, then nickname, then uid.
     */
    private String getUserNameString(UserInfoBean userBean) {
        String name = "";
        if (mDefautlChannel.isWorldChannel()) {
            name = userBean.getWorldRichName();
        } else {
            name = userBean.getRichName();
        }
        if (TextUtils.isEmpty(name)) {
            name = userBean.getNickname();
        }
        if (name == null || name.isEmpty()) {
            name = String.valueOf(userBean.getUid());
        }
        return name;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LoganHelper.f();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LoganHelper.w("FE_onDetachedFromWindow");
        LogHelper.w(TAG, "onDetachedFromWindow");

    }

    //显示设置菜单弹窗
    private void showReportMenu(Context context, View anchorView) {

        // Items are rebuilt on every open from the current config, and clicks are matched by
        // comparing the clicked label with the localized strings.
        mReportMenu.setBackgroundDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.gss_reslist_pop_window_bg, null));

        List<SettingPopupBean> list = new ArrayList<>();
        list.add(new SettingPopupBean(getString("gss_res_live_setting_title"), ""));

        if (LiveCheckConfig.getInstance().isPrivilegeSettingsFunctionOnoff())
            list.add(new SettingPopupBean(getString("gss_res_perk_settings_string"), "user_privilege_red_dot"));
        if (LiveCheckConfig.getInstance().isMiniStreamerFunctionOnoff()) {
            list.add(new SettingPopupBean(getString("gss_res_Mini_streamer"), "user_mini_streamer_red_dot"));
        } else {
            // With mini-streamer off, its red dot is cleared and saved so the report dot can go
            // away.
            HashMap<String, Boolean> value = (HashMap<String, Boolean>) getLiveViewModel().getRedDotDataCache().getValue();

            if (value != null) {
                Boolean last = value.get("user_mini_streamer_red_dot");
                if (last != null && last) {
                    value.put("user_mini_streamer_red_dot", false);
                    getLiveViewModel().getRedDotDataCache().setValue(value);
                    liveViewHelper.saveRedDotStatus(value);
                }
            }

        }
        if (AuthCheckConfig.getInstance(getContext()).getTagGssSerialsOnStatus()) {
            list.add(new SettingPopupBean(getString("gss_res_deal_history"), ""));
        }
        list.add(new SettingPopupBean(getString("gss_res_profile"), "user_profile_red_dot"));
        list.add(new SettingPopupBean(getString("gss_res_report_label"), ""));

        ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(context, list);

        adapter.updateSelectedPosition(-1);
        adapter.setOnItemClickListener((v, pos) -> {

            reportMenuDismiss();

            if (TextUtils.equals(v, getString("gss_res_report_label"))) {
                if (mReportDialog == null || !mReportDialog.isShowing()) {
                    if (mReportDialog == null) {
                        mReportDialog = new ReportDialog(this, mContext);
                    }
                    // The report dialog reports the current channel id.
                    mReportDialog.show(String.valueOf(mDefautlChannel.getChannelID()), ReportDialog.ReportType.LIVE);
                    LoganHelper.ixReportLoganMessage("Setting_Menu", "IX_Report_Dialog_show");
                } else {
                    reportMenuDismiss();
                }
            } else if (TextUtils.equals(v, getString("gss_res_live_setting_title"))) {
                popupSettingsDialog();
                LoganHelper.ixReportLoganMessage("Setting_Menu", "IX_setting_show");
            } else if (TextUtils.equals(v, getString("gss_res_deal_history"))) {
                showDealHistory(GSSLib.H5_BASE_URL + "/gameLive/flowList");
            } else if (TextUtils.equals(v, "About")) {
                SimpleRtmDialog dialog = new SimpleRtmDialog(mContext);
                dialog.initDialog("CreekLib Code Name is - ", "Close");
                dialog.show();
            } else if (TextUtils.equals(v, getString("gss_res_profile"))) {
                // Profile opens the user centre and clears its red dot.
                openUserCentreWeb("gss://user/profile");
                HashMap<String, Boolean> value = (HashMap<String, Boolean>) getLiveViewModel().getRedDotDataCache().getValue();
                if (value != null) {
                    Boolean last = value.get("user_profile_red_dot");
                    if (last != null && last) {
                        value.put("user_profile_red_dot", false);
                        getLiveViewModel().getRedDotDataCache().setValue(value);
                        liveViewHelper.saveRedDotStatus(value);
                    }
                }
            } else if (TextUtils.equals(v, getString("gss_res_perk_settings_string"))) {
                HashMap<String, Boolean> value = (HashMap<String, Boolean>) getLiveViewModel().getRedDotDataCache().getValue();
                if (value != null) {
                    value.put("user_privilege_red_dot", false);
                    getLiveViewModel().getRedDotDataCache().setValue(value);
                }
                DialogHelperInstance.getInstance().showPerkSettingDialog(getContext());
            } else if (TextUtils.equals(v, getString("gss_res_Mini_streamer"))) {
                HashMap<String, Boolean> value = (HashMap<String, Boolean>) getLiveViewModel().getRedDotDataCache().getValue();

                if (value != null) {
                    Boolean last = value.get("user_mini_streamer_red_dot");
                    if (last != null && last) {
                        value.put("user_mini_streamer_red_dot", false);
                        getLiveViewModel().getRedDotDataCache().setValue(value);
                        liveViewHelper.saveRedDotStatus(value);
                    }
                }

                if (miniStreamerDialog == null) {
                    miniStreamerDialog = new LiveMiniStreamerDialog(getContext());
                    miniStreamerDialog.setWebViewInfoInterface(this);
                    miniStreamerDialog.setFrameLayoutClickListener(view -> {
                        if (miniStreamerDialog != null) {
                            miniStreamerDialog.dismiss();
                        }
                    });
                }
                // The mini-streamer page gets the access token in its query.
                miniStreamerDialog.show(GSSLib.H5_BASE_URL + "/gameLive/ministreamer" + "?token=" + GSSLib.getAccessToken());
            }
        });
        // Centers the menu under its anchor: width 300 and anchor 100 give an offset of -(300 -
        // 100) / 2 = -100.
        int itemWidth = adapter.getMeasureView();

        mReportMenu.setAdapter(adapter);


        if (liveViewModel.getRedDotDataCache().getValue() != null) {
            for (String k : ((HashMap<String, Boolean>) liveViewModel.getRedDotDataCache().getValue()).keySet()) {
                Log.e("aaa", "k" + k + "-" + ((HashMap<String, Boolean>) liveViewModel.getRedDotDataCache().getValue()).get(k));
            }
        }

        mReportMenu.setWidth(itemWidth);
        mReportMenu.setAnchorView(anchorView);
        mReportMenu.setHorizontalOffset(-(itemWidth - anchorView.getWidth()) / 2);
        mReportMenu.setModal(false);

        mReportMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mReportMenu.setOnDismissListener(() -> {
            reportMenuDismiss();
        });

        mReportMenu.show();

        LoganHelper.IXPlayerModuleReport("ReportMenuClick", "ShowReportMenu");
    }

    /**
     * The deal-history dialog is created once; the page reloads on every call.
     */
    private void showDealHistory(String url) {

        if (mDealHistoryDialog == null) {
            mDealHistoryDialog = new CommonH5Dialog(getContext());
            mDealHistoryDialog.setWebViewId(R.id.web_view_deal_history_dialog);
            mDealHistoryDialog.setWebViewInfoInterface(this);
        }
        mDealHistoryDialog.loadPage(url);

        if (!mDealHistoryDialog.isShowing()) {
            mDealHistoryDialog.show();
        }
    }

    /**
     * Dismisses after 150 ms so the current click finishes first.
     */
    private void reportMenuDismiss() {
        postDelayed(() -> {
            if (mReportMenu != null) {
                mReportMenu.dismiss();
            }
        }, 150);
    }


    /**
     * Returns true when the message falls outside its Android version range. Example: min 120 with
     * SDK 110 is filtered out. A version that fails to parse stays 0: a min of 0 never filters, a
     * max of 0 filters any positive SDK code.
     */
    private boolean matchFilterVersionCode(RTMGameBoxBean gameBoxBean) {
        boolean outOfRange = false;
        if (gameBoxBean != null) {
            boolean low = false, high = false;
            int sdkVersionCode = DeviceUtils.getSDKversionCode();
            if (gameBoxBean.getMinVersion() != null && !TextUtils.isEmpty(gameBoxBean.getMinVersion().getAndroid())) {
                int minVersion = 0;
                try {
                    minVersion = Integer.parseInt(gameBoxBean.getMinVersion().getAndroid());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (minVersion > sdkVersionCode) {
                    low = true;
                }
            }


            if (gameBoxBean.getMaxVersion() != null && !TextUtils.isEmpty(gameBoxBean.getMaxVersion().getAndroid())) {
                int maxVersion = 0;
                try {
                    maxVersion = Integer.parseInt(gameBoxBean.getMaxVersion().getAndroid());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (maxVersion < sdkVersionCode) {
                    high = true;
                }
            }
            if (low || high) {
                outOfRange = true;
            } else {
                outOfRange = false;
            }
        } else {
            outOfRange = false;
        }
        return outOfRange;
    }

    /**
     * Game-box filter for every push. Type 52 is recorded first, then handling stops while the
     * game is not playing. Returning here ends only game-box handling; the caller still processes
     * the message.
     */
    private void gameBoxMs(RTMStruct.RTMMessage message) {

        if (message.messageType == 52) {
            currentMessage = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);

        }

        if (!gameLiveIsPlay) {
            Log.e("aaa", "message::" + gameLiveIsPlay + "-" + (int) message.messageType + "---" + message.attrs);
            return;
        }


        // Every push is read as a game-box bean to get its createTime and version limits.
        RTMGameBoxBean gameBoxBean = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);


        // Older messages are dropped: with curTime 1000 a message at 900 is ignored. createTime 0
        // skips the check and also resets curTime to 0.
        if (gameBoxBean != null && gameBoxBean.getCreateTime() != 0L && gameBoxBean.getCreateTime() < curTime) {
            return;
        }


        if (gameBoxBean != null) {
            curTime = gameBoxBean.getCreateTime();
        }


        if (matchFilterVersionCode(gameBoxBean)) {
            return;
        }

        // Types 53 and 56 forward the message info to the game page through GAME_BOX_MESSAGE_SEND.
        if (message.messageType == 53 || message.messageType == 56) {
            Message msg = new Message();
            msg.what = 4104;
            msg.obj = message.getInfo();
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        }


        // Type 57 carries a subtype and JSON m. For subtypes 1, 2 and 4, channelId 0 applies to
        // every channel; subtype 3 needs an exact channel match.
        if (message.messageType == 57) {
            RTMGameAttrBean gameAttrBean = GsonUtils.json2Bean(message.attrs, RTMGameAttrBean.class);
            if (gameAttrBean != null) {
                Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE1");
                String m = gameAttrBean.getM();
                if (TextUtils.isEmpty(m)) {
                    return;
                }
                try {

                    switch (gameAttrBean.getSubtype()) {
                        // Preloads the page at openUrl.
                        case 1:

                            Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE");
                            RTMGameCacheBean gameCacheBean = GsonUtils.json2Bean(m, RTMGameCacheBean.class);
                            if (gameCacheBean.channelId != 0 && mDefautlChannel.getChannelID().longValue() != gameCacheBean.channelId) {
                                break;
                            }

                            if (gameCacheBean.openUrl != null && !"".equals(gameCacheBean.openUrl)) {
                                if (mGameBoxManager != null) {
                                    Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE:" + gameCacheBean.openUrl);
                                    post(() -> mGameBoxManager.cacheH5(gameCacheBean.openUrl));
                                }
                            }
                            break;
                        // Clears game web views when the action is clearwebview.
                        case 2:
                            RTMGameClearCacheBean gameClearCacheBean = GsonUtils.json2Bean(m, RTMGameClearCacheBean.class);
                            if (gameClearCacheBean.channelId == 0 || mDefautlChannel.getChannelID().longValue() == gameClearCacheBean.channelId) {
                                if ("clearwebview".equals(gameClearCacheBean.action) && mGameBoxManager != null) {
                                    post(() -> mGameBoxManager.clearViews2());
                                }
                            }

                            break;
                        // Opens openUrl in the game button's H5 view.
                        case 4:
                            Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_WEB");
                            RTMGameCacheBean gameWebBean = GsonUtils.json2Bean(m, RTMGameCacheBean.class);
                            if (gameWebBean.channelId != 0 && mDefautlChannel.getChannelID().longValue() != gameWebBean.channelId) {
                                break;
                            }
                            if (gameWebBean.openUrl != null && !"".equals(gameWebBean.openUrl)) {
                                if (mGameBoxManager != null && mGameBoxManager.getGameButton() != null) {
                                    Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE:" + gameWebBean.openUrl);
                                    post(() -> mGameBoxManager.getGameButton().showH5(gameWebBean.openUrl, null, true));
                                }

                            }

                            break;
                        // Shows the tip list over the game buttons, creating the tip view once.
                        case 3:
                            if (!TextUtils.isEmpty(m) && gameAttrBean.getChannelId() == mDefautlChannel.getChannelID().longValue()) {
                                List<GameTipBean> tipBeans = (List<GameTipBean>) GsonUtils.json2Bean(m, new TypeToken<List<GameTipBean>>() {
                                }.getType());
                                post(() -> {
                                    if (gameTipView == null) {
                                        gameTipView = new GameTipView(mGameButtonGroup);
                                    }
                                    if (mGameBoxManager != null) {
                                        gameTipView.setGameButton(mGameBoxManager.getGameButton());
                                    }

                                    gameTipView.showInfo(tipBeans);
                                });
                            }
                            break;
                        // Reloads the gift list, passing 1 for game users and 0 otherwise.
                        case 5:
                            if (giftDialogViewModel != null) {
                                giftDialogViewModel.requestGiftList(getContext(), channelInfoBean != null ? channelInfoBean.getStreamerID() : 0L, (mGiftListDialog != null && mGiftListDialog.isGameUser()) ? 1L : 0L);
                            }
                            break;
                        default:
                            LogHelper.i("", "");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Type 52 is stored with the RTM flag set and shown through GAME_BOX_MESSAGE.
        if (message.messageType == 52) {
            RTMGameBoxBean rtmGameBoxBean = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);
            if (rtmGameBoxBean != null) {
                currentMessage = rtmGameBoxBean;
                currentMessage.setRTM(true);
                Message msg = new Message();
                msg.what = 4105;
                msg.obj = rtmGameBoxBean;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        } else if (message.messageType == 54) {
            try {
                JSONObject baseObj = new JSONObject(message.attrs);
                JSONObject dataObj = baseObj.optJSONObject("data");
                if (dataObj != null) {
                    gameStatus = dataObj.optInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Dispatches type-99 subtypes. A missing subtype or m is logged and dropped, and malformed
     * JSON is caught at the end.
     */
    private void parseRTMComplexMessage(RTMStruct.RTMMessage message) {
        Log.e("aaa", "=======");
        try {
            RTMAttrBean mAttrBean = GsonUtils.json2Bean(message.attrs, RTMAttrBean.class);
            if (mAttrBean == null || mAttrBean.getSubtype() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MALFORM_MSG messageId: " + message.messageId + ", mType: "
                        + (int) message.messageType + ", message: " + message.stringMessage);
                return;
            }
            if (mAttrBean.getM() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MISSING_M messageId: " + message.messageId + ", mType: "
                        + (int) message.messageType + ", message: " + message.stringMessage);
                return;
            }

            // Viewer greeting, ignored while the activity is paused or in audio mode.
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
                if (mHandler == null) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 6000;
                msg.obj = bean;
                mHandler.sendMessage(msg);
            } else if (mAttrBean.getSubtype() == 2) {
                post(() -> {
                    PopupBannerBean bean = GsonUtils.json2Bean(mAttrBean.getM(), PopupBannerBean.class);
                    if (popupBannerView == null) {
                        popupBannerView = new PopupBannerView(mGameButtonGroup);
                    }
                    popupBannerView.addPopupBannerData(bean);
                });
            } else if (mAttrBean.getSubtype() == 4) {//更新房间信息
                RTMMChannelBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMChannelBean.class);
                Long channelID = bean.getChannelID();
                if (channelID == null || !channelID.equals(mDefautlChannel.getChannelID())) {
                    return;
                }
                String viewers = bean.getViewers();
                Boolean isLive = bean.getLive();
                boolean isThisChannel = true;
                String channelName = bean.getChannelName();
                mDefautlChannel.setChannelName(channelName);
                mDefautlChannel.setView(viewers);
                if (isLive != null) {
                    isThisChannel = isLive.equals(mDefautlChannel.isLive());
                }
                if (isLive != null) mDefautlChannel.setLive(isLive);
                post(() -> getLiveViewModel().getChannelInfoMutableLiveData().setValue(mDefautlChannel));
                if (!isThisChannel) {
                    if (isLive) {
                        LogHelper.i(TAG, "joinChannel");
                        joinChannel(mDefautlChannel.getChannelID(), false);
                    } else {
                        ThreadPool.runOnUi(() -> {
                            stopPlayer();
                            liveVideoOfflineStatue();
                        });
                    }
                }
            } else if (mAttrBean.getSubtype() == 5) {//更新主播
                // Streamer change: updates fields, then shows offline, shows the leave state for a
                // missing id, URL or OFF, or otherwise notifies the host of a new stream id and
                // rejoins.
                RTMMAnchorShiftBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMAnchorShiftBean.class);
                final Long channelID = bean.getChannelID();
                final String streamID = bean.getStreamID();
                final String streamUrl = bean.getStreamUrl();
                final String streamStatus = bean.getStreamState();
                final String avatar = bean.getStreamerAvatar();
                final String streamerName = bean.getStreamerName();
                if (channelID == null || !channelID.equals(mDefautlChannel.getChannelID())) {
                    return;
                }

                mDefautlChannel.setStreamID(streamID);
                mDefautlChannel.setStreamState(streamStatus);
                mDefautlChannel.setLiveUrl(streamUrl);
                mDefautlChannel.setOwnerAvatar(avatar);
                mDefautlChannel.setOwnerName(streamerName);
                post(() -> getLiveViewModel().getChannelInfoMutableLiveData().setValue(mDefautlChannel));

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
                    if (!TextUtils.equals(GSSLib.getStreamId(), streamID)) {
                        GSSIsLivingListener listener = GSSLib.getIsLiveListener();
                        GSSLib.setStreamId(streamID);
                        if (listener != null) {
                            String streamIDNew = GSSLib.getLatestStreamId();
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
                // currentMessage as 0x1009 with its RTM flag set, once a game-box message has
                // been received.
                if ("ON".equals(bean.getStreamState()) && currentMessage != null) {
                    Log.e("aaa", "stateShiftBean2::" + bean.getStreamState());
                    currentMessage.setRTM(true);
                    Message msg2 = new Message();
                    msg2.what = 0x1009;
                    msg2.obj = currentMessage;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg2);
                    }
                }
                // The remaining steps run only for this channel.
                Long channelID = bean.getChannelID();
                final String streamID = bean.getStreamID();
                final String streamStatus = bean.getStreamState();
                if (channelID == null || !channelID.equals(mDefautlChannel.getChannelID())) {
                    return;
                }

                // The host is notified only when the stream id changed.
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

                // ON without a URL shows the leave state; with a URL only an OFF to ON change
                // rejoins, and a repeated ON is ignored.
                if (streamStatus.equals("ON")) {        //上播
                    if (TextUtils.isEmpty(mDefautlChannel.getLiveUrl())) {
                        if (mHandler == null) {
                            return;
                        }
                        sendJoinChannelAnchorLeave();
                    } else {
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
                    // OFF marks the stream state so a later ON rejoins, then shows the leave
                    // state.
                    mDefautlChannel.setStreamState("OFF");
                    sendJoinChannelAnchorLeave();
                }
            } else if (mAttrBean.getSubtype() == 7) {//禁言
                // Ban notice, shown only for this channel.
                RTMMChatBanBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMChatBanBean.class);
                if (!bean.getChannelID().equals(mDefautlChannel.getChannelID())) {
                    return;
                }
                setBanMsgBarrageList(getBanMessage(bean));
            } else if (mAttrBean.getSubtype() == 20) {
                parseRTMSubType20Message(mAttrBean.getM(), message);
            } else if (mAttrBean.getSubtype() == 41) {//房间关播
                // Channel shut: leaves, clears everything, stops the heartbeat with a null channel
                // and shows the off state.
                RTMMChannelShutBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMChannelShutBean.class);
                if (bean.getChannelID() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_SUB41_ERROR: CHANNELID messageId: " + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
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
                // Needs the game id and all three switches; any missing one is logged and dropped.
                RTMMStreamConfBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMStreamConfBean.class);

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

                AuthCheckConfig authConfig = AuthCheckConfig.getInstance(mContext);
                if (gameId.longValue() != authConfig.getGameId()) {
                    return;
                }
                // The three switches are stored after the game check and before the region
                // check, so they are saved even when the message is for another region.
                authConfig.setAllFuncSwitch(allFunctionOnOff);
                authConfig.setChatFuncSwitch(chatFunctionOnOff);
                authConfig.setTipFuncSwitch(tipFunctionOnOff);

                // Region filter: empty, ALL_REGIONS, or the current region compared ignoring case
                // pass.
                if (!TextUtils.isEmpty(regionID) && !regionID.equalsIgnoreCase(GSSLib.getRegionId())
                        && !TextUtils.equals(regionID, "ALL_REGIONS")) {
                    return;
                }

                // With all functions on, the chat and tip switches are applied to the UI; with all
                // off, the exit notice opens.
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
                // ON fetches the maintenance text through getMaintenanceMessage; OFF also rejoins
                // the channel after the steps below.
                RTMMaintenanceBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMaintenanceBean.class);
                if (mHandler == null || bean == null) {
                    return;
                }
                if (bean.getStatus().equals("ON")) {        //服务维护
                    getMaintenanceMessage();
                } else if (bean.getStatus().equals("OFF")) { //服务恢复
                    // Cleared before the notice closes, so its dismiss listener does not shut the live down.
                    ThreadPool.runOnUi(() -> {
                        mIsMaintenanceMode = false;
                        if (mMaintenanceDialog != null) {
                            mMaintenanceDialog.dismiss();
                        }
                    });
                    compatViewRefreshListener();
                }
            } else if (mAttrBean.getSubtype() == 71) {//弹窗
                // Subtypes 71, 72, 73, 30 and 70 are parsed here and handled on the handler.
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
                msg6.obj = bean.getContent();
                msg6.what = 6070;
                mHandler.sendMessage(msg6);
            } else if (mAttrBean.getSubtype() == 80) {//进场消息
                // Copies the pushed user info into the cached login result and republishes it.
                // With unlock tips on, unlocks go to the privilege dialog, and a list containing 5
                // sets the privilege red dot.
                RTMMEnterMsgBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMMEnterMsgBean.class);
                if (bean == null) return;
                if (bean.getUserInfo() == null) return;
                post(() -> {
                    HomeViewModel homeViewModel = RequestUtils.getHomeViewModel();
                    BaseModel<AuthBean> loginAuth = homeViewModel.getLoginAuthLiveData().getValue();
                    if (loginAuth.isSuccess() && loginAuth.getData() != null) {
                        loginAuth.getData().setUserInfo(bean.getUserInfo());
                        homeViewModel.getLoginAuthLiveData().setValue(loginAuth);
                    }
                    if (!LiveCheckConfig.getInstance().isPrivilegeUnlockTipsFunctionOnoff()) return;
                    ArrayList<Integer> unlockList = bean.getUnlockList();
                    if (unlockList == null || unlockList.isEmpty()) return;
                    if (privilegeDialogView == null) {
                        privilegeDialogView = new PrivilegeDialogView(getContext(), mRightTabContainer);
                    }
                    privilegeDialogView.addUnlockData(unlockList);
                    if (unlockList.contains(5)) {
                        HashMap<String, Boolean> redDotStatusMap = getLiveViewModel().getRedDotDataCache().getValue();
                        if (redDotStatusMap == null) redDotStatusMap = new HashMap<>();
                        redDotStatusMap.put("user_privilege_red_dot", true);
                        getLiveViewModel().getRedDotDataCache().setValue(redDotStatusMap);
                        liveViewHelper.saveRedDotStatus(redDotStatusMap);
                        Log.e("aaa", "========RTM_MSG_KEY_M_SUBTYPE_80_USER_INFO");
                    }
                });
            } else if (mAttrBean.getSubtype() == 81) {//系统消息
                // System notice shown under the notifier's badges and nickname, with the user's
                // name and VIP level formatted in.
                RTMSystemMsgBean bean = GsonUtils.json2Bean(mAttrBean.getM(), RTMSystemMsgBean.class);
                if (bean == null) return;
                if (bean.getNotifier() == null) return;
                if (bean.getUserInfo() == null) return;
                UserInfoBean userBean = bean.getUserInfo();
                UserInfoBean managerBean = bean.getNotifier();
                String userName = getSelfName(userBean);
                Log.e("aaa", "========RTM_MSG_KEY_M_SUBTYPE_81_SYSTEM_INFO");
                BarrageEntity barrageEntity = new BarrageEntity(7);
                barrageEntity.chatText = String.format(LanguageUtils.getInstance().getString("gss_res_rtm_system_user_upgrade_string"), userName, userBean.getIgsVipLevel());
                setAnchorMsgBarrageList(managerBean.getTagsForUser(), managerBean.getNickname(), barrageEntity);
            } else if (mAttrBean.getSubtype() == 90) {
                // Mini-streamer red dot, only with that function on.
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


    /**
     * Parts of a duration get spaces only for English.
     */
    private boolean blankNeeded() {
        return LanguageUtils.getLocale().equals(Locale.ENGLISH);
    }

    /**
     * btype 1 takes duration in seconds. Integer minutes pick fixed labels, so 330 s reads as 5
     * minutes. Other values read as hours, minutes and seconds: 5430 s gives 1 h 30 min 30 s.
     * btype 2 uses a fixed text; other btypes have no time.
     */
    private String getBanMessage(RTMMChatBanBean bean) {
        long duration = bean.getDuration();
        long btype = bean.getBtype();
        String time = "";
        if (btype == 1) {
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
        // The own-uid template leaves out the nickname; the other template includes it.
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
        // Reward box: needs reward id, delay and valid time. With the right panel visible it plays
        // the box animation, whose view is created once; otherwise it goes straight to the grab
        // container.
        if (mIsChatError) return;
        if (mIsChangingRoom) return;
        final RTMMTreasureBean treasureBean = GsonUtils.json2Bean(rtmMessage, RTMMTreasureBean.class);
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

    /**
     * Checks run in order: empty text, RTM login, then throttle. With interval 3, last send 10000
     * and now 12500, 2500 <= 3000 rejects it. The time updates only when accepted.
     */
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
        if ((SystemClock.elapsedRealtime() - mSendBtnClickLastTime) <= (AuthCheckConfig.getInstance(mContext).getChatInterval() * 1000L)) {
            toastShort(getString("gss_res_send_chat_message_very_frequently"));
            LoganHelper.w("IX_SendBtn_ClickSentChatMessageVeryFrequently");
            LoganHelper.IXPlayerModuleReport("SendBtnClick", "SentChatMessageVeryFrequently");
            return;
        }
        mSendBtnClickLastTime = SystemClock.elapsedRealtime();

        long mType;
        String attrs;
        // Sticker when both URLs are present or the text is "Sticker"; otherwise text with the
        // selected danmaku style.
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

    /**
     * Sends over HTTP to the current channel. On code 0 the stream is marked as chatted, the
     * message is echoed into chat, and the input resets.
     */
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
                        chatRecordMap.put(mDefautlChannel.getStreamID(), true);
                        final String selfName = getSelfName(GSSLib.getUserInfo());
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
                            // The text shown is the one returned by the server.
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

    /**
     * Danmakus are posted so the control layout is changed on the UI thread.
     */
    private void sendDanmu(boolean isSelf, String chatMessage, RTMChatAttrBean.StyleBean style) {
        post(() -> mPlayerControlLayout.addDanmaku(isSelf, chatMessage, style));
    }

    /**
     * Chat restarts with only the system message, added as a welcome item.
     */
    private void updateChatMsg() {
        clearChatMsg();
        String systemMsg = AuthCheckConfig.getInstance(mContext).getSystemMsg();
        if (!TextUtils.isEmpty(systemMsg)) {
            // 0: system message item
            refreshBarrageRecyclerView(new BarrageEntity(new SpannableStringBuilder(systemMsg), 0), true);
        }
    }

    /**
     * Also resets the welcome flag, so input waits for the next room enter.
     */
    private void clearChatMsg() {
        if (null != mBarrageMsgList) {
            mBarrageMsgList.clear();
        }
        mIsReceivedWelcomeInfo = false;
    }

    /**
     * After 50 ms the list scrolls to the end only when the scroll button is hidden, so a user
     * reading older rows keeps their place.
     */
    private void refreshBarrageRecyclerView(BarrageEntity barrageEntity, boolean welcome) {
        if (mBarrageAdapter != null) {
            mBarrageAdapter.addData(barrageEntity, welcome);
        }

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

    /**
     * At 100 items the first is removed, so after the caller adds one the list holds 100 again.
     */
    private void removeExtraMessage() {
        if (mBarrageMsgList.size() >= 100) {
            for (BarrageEntity barrageEntity : mBarrageMsgList) {
                if (barrageEntity == mBarrageMsgList.get(0)) {
                    mBarrageMsgList.remove(barrageEntity);
                    break;
                }
            }
        }
    }

    /**
     * The entry keeps the streamer id only when not yet subscribed. An empty id is parsed as 0; a
     * non-numeric one throws.
     */
    private void addSubscribeNotification(String name, String streamerId) {
        SpannableStringBuilder notificationSpannableString = new SpannableStringBuilder(name);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gss_rescolor_E4D9BD));
        notificationSpannableString.setSpan(foregroundColorSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 3: subscribe item
        BarrageEntity barrageEntity = new BarrageEntity(notificationSpannableString, 3);
        long parseStreamerId = 0;
        if (!TextUtils.isEmpty(streamerId)) {
            parseStreamerId = Long.parseLong(streamerId);
        }
        boolean subscribe = getLiveViewModel().getSubscribeData(parseStreamerId);
        barrageEntity.streamerId = subscribe ? null : streamerId;
        removeExtraMessage();
        if (barrageEntity.streamerId != null && mBarrageAdapter != null) {
            mBarrageAdapter.clearSteamerId();
        }
        refreshBarrageRecyclerView(barrageEntity, false);
    }


    /**
     * Name fallback: world or regular rich name, then nickname, then the user's own RTM uid.
     */
    private String getSelfName(UserInfoBean bean) {
        String richName = null;
        if (bean != null) {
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
        // Ban text in the author color, added as a label through runOnUi.
        final SpannableStringBuilder charSequence = new SpannableStringBuilder(nickName);
        charSequence.setSpan(
                new ForegroundColorSpan(mResources.getColor(R.color.gss_resbarrage_regular_self_author_text_color)),
                0,
                charSequence.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            refreshBarrageRecyclerView(new BarrageEntity(charSequence, 1), false);
        });
    }

    /**
     * 标签:欢迎 %1s 进入房间
     */
    private void setLabelBarrageList(List<JsonElement> tagsForUser, String name) {

        // Welcome line with badges; skipped when the template has no %1s.
        SpannableStringBuilder labelLeftInfoSpan = getLabelSpannableString(tagsForUser, name);
        if (labelLeftInfoSpan == null) return;
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            refreshBarrageRecyclerView(new BarrageEntity(labelLeftInfoSpan, 1), false);
        });
    }

    /**
     * The formatted name starts where %1s was. With "Welcome %1s!" index is 8 and "Ann" fills 8 to
     * 11, which is replaced by the badges plus name.
     */
    private SpannableStringBuilder getLabelSpannableString(List<JsonElement> tagsForUser, String name) {
        String labelInfoWithoutName = getString("gss_res_welcome_other_user_enter_channel");
        int index = labelInfoWithoutName.indexOf("%1s");
        if (index < 0) return null;
        SpannableStringBuilder labelSpannableString = new SpannableStringBuilder(String.format(labelInfoWithoutName, name));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.gss_restab_selected_text_color));
        labelSpannableString.setSpan(foregroundColorSpan, 0, labelSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder labelLeftInfoSpan = getUserInfoSpannable(tagsForUser, name, false);
        labelSpannableString.replace(index, index + name.length(), labelLeftInfoSpan);
        return labelSpannableString;
    }


    /**
     * Plain label in the selected tab color.
     */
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

    /**
     * Colon after the name except for types 6 and 7. A styled text with a bubble becomes type 5
     * without appended text. Type 6 adds send text, icon, combo count and, at stage 3, a combo
     * image.
     */
    private void setAnchorMsgBarrageList(List<JsonElement> bodyAttrList, String userName, BarrageEntity newBarrageEntity) {
        SpannableStringBuilder spannableString = getUserInfoSpannable(bodyAttrList, userName, newBarrageEntity.type != 6 && newBarrageEntity.type != 7);
        if (newBarrageEntity.type == 2) {
            String target = newBarrageEntity.chatText;
            if (newBarrageEntity.style != null) {
                RTMChatAttrBean.BubbleStyleBean bubbleStyleBean = newBarrageEntity.style.getBubble();
                if (bubbleStyleBean == null) {
                    spannableString.append(target);
                    spannableString.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(newBarrageEntity.style.getColor())), spannableString.length() - target.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    RTMChatAttrBean.BubbleStyleBean newBubbleStyleBean = new RTMChatAttrBean.BubbleStyleBean(bubbleStyleBean.getType(), bubbleStyleBean.getColor(), bubbleStyleBean.getImage(), newBarrageEntity.style.getColor());
                    newBarrageEntity.style.setBubble(newBubbleStyleBean);
                    newBarrageEntity.type = 5;
                }
            } else {
                spannableString.append(target);
            }
        } else if (newBarrageEntity.type == 6) {
            spannableString.append("  ").append(getString("gss_res_send_out_string")).append("  ");
            if (!TextUtils.isEmpty(newBarrageEntity.url)) {
                try {
                    int widthHeight = Utils.dp2px(getContext(), 16);
                    Bitmap bitmap = Glide.with(this)
                            .asBitmap()
                            .load(newBarrageEntity.url)
                            .submit(widthHeight, widthHeight).get();
                    // The image replaces the trailing space of the send text.
                    spannableString.setSpan(new ImageSpan(getContext(), bitmap), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.append(' ');
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }

            }
            spannableString.append(newBarrageEntity.chatText);
            spannableString.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.gss_resbarrage_regular_self_author_text_color)), spannableString.length() - newBarrageEntity.chatText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (newBarrageEntity.giftStage == 3) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.gss_res_pic_chat_combo);
                if (drawable != null) {
                    spannableString.append(" *");
                    drawable.setBounds(0, 0, Utils.dp2px(getContext(), 34), Utils.dp2px(getContext(), 14));
                    spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        } else if (newBarrageEntity.type == 7) {
            spannableString.append(newBarrageEntity.chatText);
        }
        newBarrageEntity.text = spannableString;
        // Text and bubble entries pass repetitionChatMsg before being added.
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            if (mBarrageAdapter != null && (newBarrageEntity.type == 2 || newBarrageEntity.type == 5)) {
                mBarrageAdapter.repetitionChatMsg(newBarrageEntity);
            }
            refreshBarrageRecyclerView(newBarrageEntity, false);
        });
    }

    /**
     * Tag types: 2 an image badge, clickable with a click URL; 1 colored text needing color and
     * value; 3 a score name over its icon. Other types are skipped. Glide's blocking get must not
     * run on the main thread, so callers use the pool.
     */
    private SpannableStringBuilder getUserInfoSpannable(List<JsonElement> bodyAttrList, String userName, boolean withColon) {
        int widthHeight = Utils.dp2px(getContext(), 14);
        SpannableStringBuilder barrageTextBuilder = new SpannableStringBuilder();
        if (bodyAttrList != null && !bodyAttrList.isEmpty()) {
            for (JsonElement element : bodyAttrList) {
                JsonObject jsonObject = element.getAsJsonObject();
                String type = jsonObject.get("type").getAsString();
                String text;
                if (TextUtils.equals(type, "2")) {
                    // image badge, optionally clickable
                    text = "";
                    if (jsonObject.has("value")) {
                        text = jsonObject.get("value").getAsString();
                    }
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            barrageTextBuilder.append(" ");
                            Bitmap bitmap = Glide.with(this)
                                    .asBitmap()
                                    .load(text)
                                    .submit(0, widthHeight).get();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                LogHelper.i(TAG, "flag bitmap size ,with =" + bitmap.getWidth() + ",height =" + bitmap.getHeight() + ", target height =" + widthHeight);
                                barrageTextBuilder.setSpan(new ImageSpan(getContext(), bitmap), barrageTextBuilder.length() - 1, barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                String url = null;
                                if (jsonObject.has("click")) {
                                    url = jsonObject.get("click").getAsString();
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    final String click = url;
                                    barrageTextBuilder.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View view) {
                                            openUserCentreWeb(click);
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(ds.linkColor);
                                            ds.setUnderlineText(false);
                                        }
                                    }, barrageTextBuilder.length() - 1, barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                barrageTextBuilder.append(' ');
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (TextUtils.equals(type, "1")) {
                    // colored text
                    String colorStr = null;
                    if (jsonObject.has("color")) {
                        colorStr = jsonObject.get("color").getAsString();
                    }
                    text = "";
                    if (jsonObject.has("value")) {
                        text = jsonObject.get("value").getAsString();
                    }
                    if (!TextUtils.isEmpty(colorStr) && !TextUtils.isEmpty(text)) {
                        barrageTextBuilder.append(text);
                        int colorFlag = ColorUtils.parseColor(colorStr);
                        barrageTextBuilder.setSpan(new ForegroundColorSpan(colorFlag), barrageTextBuilder.length() - text.length(), barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        barrageTextBuilder.append(' ');
                    }

                } else if (TextUtils.equals(type, "3")) {
                    // score name drawn over its icon
                    String scoreIcon = null;
                    if (jsonObject.has("scoreIcon")) {
                        scoreIcon = jsonObject.get("scoreIcon").getAsString();
                    }
                    String scoreName = "";
                    if (jsonObject.has("scoreName")) {
                        scoreName = jsonObject.get("scoreName").getAsString();
                    }
                    if (!TextUtils.isEmpty(scoreIcon) && !TextUtils.isEmpty(scoreName)) {
                        try {
                            barrageTextBuilder.append(scoreName);
                            Bitmap bitmap = Glide.with(this)
                                    .asBitmap()
                                    .load(scoreIcon)
                                    .submit(0, widthHeight).get();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                barrageTextBuilder.setSpan(new ImageBackgroundSpan(getContext(), bitmap), barrageTextBuilder.length() - scoreName.length(), barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                barrageTextBuilder.append(' ');
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                }
            }

        }
        if (withColon) {
            userName = userName + ": ";
        }
        barrageTextBuilder.append(userName);
        barrageTextBuilder.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.gss_resbarrage_regular_self_author_text_color)), barrageTextBuilder.length() - userName.length(), barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return barrageTextBuilder;
    }


    private void clearInput() {
        post(() -> {
            if (mInputBoxDialog != null) {
                mInputBoxDialog.clearInput();
            }
        });
    }

    /**
     * Toast centered on the video area, posted to the UI thread.
     */
    private void toastShort(String content) {
        post(() -> ToastUtils.toastVideoCenter(this.getContext(), videoPlayLayout, content));
    }

    /**
     * Shows the player's end state with the message.
     */
    private void setAuthError(String message) {
        mPlayerView.updatePlayerEndStatus(message);
    }

    /**
     * Call before setAuthed: getLiveViewModel registers its observers with owner on its first run.
     */
    public void initData(LifecycleOwner owner) {
        this.owner = owner;
        getLiveViewModel();
        if (mChatView != null) {
            mChatView.initData(owner);
        }
        if (mPlayerView != null) {
            mPlayerView.initData(owner);
        }
    }

    /**
     * Starts Agora, switches to video mode, primes gifts, sends message 13 to join, loads red dots
     * and registers the RTM callback.
     */
    public void setAuthed(ChannelInfoBean channelInfoBean) {
        this.channelInfoBean = channelInfoBean;
        AuthBean authBean = GSSLib.getAuthBean();
        if (authBean != null) {
            RtcEngine engine = AgoraVideoInstance.getInstance().initStreamComponent(getContext(), authBean.getAgoraAppID());
            if (engine != null) {
                mPlayerView.init(engine);
            }
        }
        GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Video);
        giftListEntity();
        initGiftDialog();
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = 13;
            mHandler.sendMessage(message);
        }
        if (liveViewHelper != null) {
            liveViewHelper.initRedDotData();
        }
        if (GssRTMClient.getInstance().getRTMQuestProcessor() != null) {
            GssRTMClient.getInstance().getRTMQuestProcessor().addCallback(mRtmMessageCallback);
        }

    }

    /**
     * Null ids are ignored. The normal path clears the channel LiveData first; the audio-return
     * path does not.
     */
    private void joinChannel(Long id, boolean isWatchInVideo) {
        if (id == null) {
            return;
        }
        selectChannelId = id;
        mIsChatError = false;
        JoinChannelBody joinChannelBody = new JoinChannelBody();
        joinChannelBody.channelID = id;
        joinChannelRequst = RequestClient.getApi(AuthApi.class, mContext).joinChannel(joinChannelBody);
        if (!isWatchInVideo) {
            post(() -> getLiveViewModel().getChannelInfoMutableLiveData().setValue(null));
            joinChannelRequst.enqueue(channelInitCallback);
        } else {
            joinChannelRequst.enqueue(fromAudio2VideoCallback);
        }
    }

    /**
     * Posted offline state: clears game views and tips, refreshes the rank page and input hint,
     * and redraws chat.
     */
    private void liveVideoOfflineStatue() {
        post(() -> {
            if (mPlayerView != null) {
                mPlayerView.updatePlayerOfflineStatus();
            }
            if (mGameBoxManager != null) {
                mGameBoxManager.clearViews();
            }

            if (mBarrageAdapter != null) {
                mBarrageAdapter.clearSteamerId();
                mBarrageAdapter.notifyDataSetChanged();
            }
            refreshRankList();
            resetRightInputBtnText();
            if (gameTipView != null) {
                gameTipView.clearInfoData();
            }
        });
    }

    /**
     * content becomes the warning title and button the second argument; bad JSON shows nothing.
     */
    private void joinChannelError(ChannelBean channelBean) {
        String message = channelBean.getMessage();
        try {
            JSONObject jsonObject = new JSONObject(message);
            String btText = jsonObject.getString("button");
            String Title = jsonObject.getString("content");
            post(() -> {
                showWarningDialog(Title, btText);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * mJoinChannelResult is cleared before the request so later RTM room answers are ignored.
     */
    private void leaveChannel(Long id) {
        if (mGameBoxManager != null) {
            mGameBoxManager.clearViews();
        }
        JoinChannelBody joinChannelBody = new JoinChannelBody();
        joinChannelBody.channelID = id;
        mJoinChannelResult = false;
        RequestClient.getApi(AuthApi.class, mContext).leaveChannel(GSSLib.getAccessToken(), joinChannelBody).enqueue(new retrofit2.Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<Object> channelBean = response.body();
                    if (channelBean.isSuccess()) {
                        GSSLib.setStreamId("");
                        LoganHelper.DataStoreModuleReport("LeaveChannel", "SUCCESS: " + response.toString());
                    } else {
                        LogHelper.e(TAG, channelBean.getMessage());
                        LoganHelper.DataStoreModuleReport("LeaveChannel", "ERROR: message =" + channelBean.getMessage());
                    }
                } else {
                    LogHelper.e(TAG, response.message());
                    LoganHelper.DataStoreModuleReport("LeaveChannel", "ERROR: message =" + response.message());
                    toastShortDebugMode(response.message());

                }
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                LoganHelper.DataStoreModuleReport("LeaveChannel", "NetworkError: message =" + t.getMessage());
                toastShortDebugMode(t.getMessage());
            }
        });
    }

    /**
     * Only a 20022 answer queues the maintenance notice; failures are silent.
     */
    private void getMaintenanceMessage() {
        JoinChannelBody joinChannelBody = new JoinChannelBody();
        joinChannelBody.channelID = mDefautlChannel.getChannelID();

        RequestClient.getApi(AuthApi.class, mContext).refreshChannel(GSSLib.getAccessToken(), joinChannelBody).enqueue(new retrofit2.Callback<ChannelBean>() {
            @Override
            public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ChannelBean channelBean = response.body();
                    if (channelBean.getCode() == 20022) {
                        mHandler.removeMessages(17);
                        Message message = mHandler.obtainMessage();
                        message.what = 17;
                        message.obj = channelBean.getMessage();
                        mHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChannelBean> call, Throwable t) {
            }
        });
    }

    /**
     * Ignores a response for another channel. Offline or OFF end early; otherwise fields update
     * and UPDATE_PLAYER carries 1. 20013 rejoins, 20022 queues maintenance, 20023 warns.
     */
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
                        if (bean.getData().getChannelID() == null || !bean.getData().getChannelID().equals(mDefautlChannel.getChannelID())) {
                            LoganHelper.DataStoreModuleReport("UpdateChannel", "RESULT: CHANNEL ID NOT SAME");
                            return;
                        }
                        mDefautlChannel.setLive(bean.getData().isLive());
                        if (!bean.getData().isLive()) {
                            //下播提示
                            liveVideoOfflineStatue();
                            LoganHelper.DataStoreModuleReport("UpdateChannel", "RESULT: ISLIVE FALSE");
                            return;
                        }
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

                        String agoraToken = data.getAgoraToken();
                        String agoraStreamerID = data.getAgoraChannelName();
                        // A new channel name with token re-prepares the player right away.
                        if (!mDefautlChannel.getAgoraChannelName().equals(data.getAgoraChannelName()) && !TextUtils.isEmpty(agoraStreamerID) && !TextUtils.isEmpty(agoraToken)) {
                            mDefautlChannel.setAgoraToken(agoraToken);
                            mDefautlChannel.setAgoraChannelName(agoraStreamerID);
                            mDefautlChannel.setAgoraStreamerID(bean.getData().getAgoraStreamerID());
                            preparePlayerDataSource();
                        }
                        mDefautlChannel.setAgoraToken(agoraToken);
                        mDefautlChannel.setAgoraChannelName(agoraStreamerID);
                        mDefautlChannel.setAgoraStreamerID(bean.getData().getAgoraStreamerID());
                        sendUpdatePlayerMsg(1);

                    } else if (bean.getCode() == 20001 || bean.getCode() == 20005 || bean.getCode() == 20012) {
                        LogHelper.e(TAG, "error code: " + bean.getCode() + ", errormsg: " + bean.getMessage());
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR code: " + bean.getCode() + ", msg : " + bean.getMessage());
                        sendJoinChannelErrorMsg(bean.getMessage());

                    } else if (bean.getCode() == 20013) {
                        Log.e("aaa", "playerConnectionStatus4");
                        joinChannel(mDefautlChannel.getChannelID(), false);
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR: NOT IN A CHANNEL code. -- " + bean.getCode() + ", msg : " + bean.getMessage());
                    } else if (bean.getCode() == 20022) {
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
                LoganHelper.DataStoreModuleReport("UpdateChannel", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
            }

            @Override
            public void onFailure(Call<ChannelBean> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR : message = " + t.getMessage());
                sendJoinChannelErrorMsg("");
            }
        });
    }

    /**
     * These senders remove a pending message of the same code first, so only the newest is queued.
     */
    private void sendShowExitNoticeDialogMsg(String message) {
        if (mHandler == null) return;
        mHandler.removeMessages(9);
        Message msg = mHandler.obtainMessage();
        msg.what = 9;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }
    /**
     * Requests RTT before the success message.
     */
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
     * Releases panels, dialogs and web views, then nulls the handler so later sends are skipped.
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
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        LoganHelper.w("IX_CLOSE_STREAMING");
    }

    public PlayerStatus getLiveViewStatus() {
        if (mPlayerView != null) {
            return mPlayerView.getPlaybackState();
        }
        return null;
    }

    /**
     * Clears greetings and chat, leaves RTM, stops the player and animations, leaves the channel
     * when joined in live mode, cancels a pending join and closes dialogs.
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

    /**
     * Releases every web view page.
     */
    private void releaseWebView() {
        for (View view : mTabViews) {
            if (view instanceof CompatWebView) {
                ((CompatWebView)view).release();
            }
        }
    }

    /**
     * All UI text goes through LanguageUtils keys.
     */
    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * Created once; the reward page loads with JWT headers.
     */
    private void initTreasureBoxDialog() {
        if (mTreasureBoxDialog == null) {
            mTreasureBoxDialog = new TreasureBoxDialog(mContext);
            String url = GSSLib.H5_BASE_URL + "/gameLive/reward";
            LogHelper.e(TAG, "webview url =" + url);
            mTreasureBoxDialog.loadPage(url, JWTInterceptor.getAdditionalHttpHeaders(mContext));
            mTreasureBoxDialog.setOnCancelListener(dialog -> hideTreasureBoxDialog());
            mTreasureBoxDialog.setOnDismissListener(dialog -> hideTreasureBoxDialog());
            mTreasureBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideTreasureBoxDialog();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * url is the reward id. A showing dialog only gets new data.
     */
    private void showTreasureBoxDialog(String url, Long id) {
        if (mTreasureBoxDialog != null && mTreasureBoxDialog.isShowing()) {
            loadWebViewData(url, id);
            LoganHelper.IXPlayerModuleReport("RewardDialog_reShow", "Show");
        } else {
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
        LoganHelper.IXPlayerModuleReport("RewardDialog", "Hide");
    }

    private void loadWebViewData(String url, Long id) {
        if (mTreasureBoxDialog != null) {
            mTreasureBoxDialog.updateRewardId(url);
            mTreasureBoxDialog.updateChannelId(id);
            mTreasureBoxDialog.addEventListenerCallback();
        }
    }

    /**
     * Back, exit and dismiss go through hideExitNoticeDialog.
     */
    private void initExitNoticeDialog() {
        if (mExitNoticeDialog == null) {
            mExitNoticeDialog = new ExitNoticeDialog(mContext);
            // A cancel (a tap outside) has closed the dialog before this runs, so it shuts down here.
            mExitNoticeDialog.setOnCancelListener(dialog -> {
                hideExitNoticeDialog();
                shutDownLive();
            });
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

    /**
     * A showing notice only updates its text; outside video mode the notice is deferred.
     */
    private void showExitNoticeDialog(final String message) {
        if (mExitNoticeDialog != null && mExitNoticeDialog.isShowing()) {
            mExitNoticeDialog.updateNotAvailableText(message);
            LoganHelper.w("IX_EXITNOTICEDIALOG_SHOW: " + message);
            return;
        }
        initExitNoticeDialog();
        mExitNoticeDialog.updateNotAvailableText(message);
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
            mExitNoticeDialog.show();
        } else {
            hasDialogInAudioMode = true;
        }
        LoganHelper.w("IX_EXITNOTICEDIALOG_SHOW: " + message);

    }

    /**
     * Clears the deferred flag; a still-showing notice is dismissed and streaming closes.
     */
    private void hideExitNoticeDialog() {
        hasDialogInAudioMode = false;
        if (mExitNoticeDialog != null && mExitNoticeDialog.isShowing()) {
            mExitNoticeDialog.dismiss();
            LoganHelper.ixReportLoganMessage("ExitNoticeDialog", "Hide");
            shutDownLive();
        }
        LoganHelper.w("IX_EXITNOTICEDIALOG_HIDE");
    }

    /**
     * One dialog for several pages; the web view id picks parameters and close handling.
     */
    private void showRightPartDialog(String url, int webview) {
        if (gameRankDlg == null) {
            gameRankDlg = new GameRankDialog(getContext());
            gameRankDlg.setWebViewInfoInterface(this);
            gameRankDlg.setFrameLayoutClickListener(v -> {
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

    /**
     * Null until a lottery is stored.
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
     * Token, language and suid for game pages.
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
    /**
     * User name and avatar are empty when there is no user info.
     */
    private JSONObject getRankParameterJson() {
        JSONObject jsonParams = null;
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
     * Schedule page gets channel, token, game status, live status and the short-video flag.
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

    /**
     * A failure with a message other than -10000 shows the error as message(code), e.g. x(3).
     * Every non-zero code is logged; all but -10000 go to the gift dialog.
     */
    public void setBillResult(BillBean data) {
        if (data == null) return;
        String code = data.getCode();
        String message = data.getMsg();
        if (!TextUtils.equals(code, "0")) {
            if (!TextUtils.equals(code, "-10000") && !TextUtils.isEmpty(message)) {
                if (mGiftListDialog != null) {
                    mGiftListDialog.dismiss();
                }
                if (mPayerrorDialog == null) {
                    mPayerrorDialog = new PayerrorDialog(getContext());
                }
                mPayerrorDialog.show(message + "(" + code + ")");
            }
            LoganHelper.DataStoreModuleReport("rechargeList", "pay for " + data.getProductId() + " failure for " + code + " error");
        }

        if (!TextUtils.equals(code, "-10000") && mGiftListDialog != null)
            mGiftListDialog.setBillResult(data);
    }

    /**
     * Confirming the warning closes streaming.
     */
    private void showWarningDialog(String title, String content) {
        if (warningDialog == null) {
            warningDialog = new WarningDialog(getContext());
            warningDialog.setWarningListener(this::shutDownLive);
        }
        if (!warningDialog.isShowing())
            warningDialog.showDialog(title, content);
    }

    /**
     * Created once from the global store; later calls return it.
     */
    private LiveViewModel getLiveViewModel() {
        if (liveViewModel == null) {
            ViewModelProvider.NewInstanceFactory newInstanceFactory = new ViewModelProvider.NewInstanceFactory();
            liveViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, newInstanceFactory).get(LiveViewModel.class);

            liveViewModel.getSubsLiveDataCache().observe(owner,
                    this::subscribeState);
            liveViewModel.getRedDotDataCache().observe(owner,
                    this::redDotData);
            liveViewModel.getPrivilegeDataCache().observe(owner,
                    this::privilegeData);
            liveViewModel.getBillBeanMutableLiveData().observe(owner, this::setBillResult);

        }
        return liveViewModel;
    }

    /**
     * On success the privilege dialog ends its animation.
     */
    private void privilegeData(BaseModel<PrivilegeBean> privilegeBeanBaseModel) {
        if (privilegeBeanBaseModel == null || !privilegeBeanBaseModel.isSuccess()) return;
        if (privilegeDialogView != null) {
            privilegeDialogView.onAnimationEnd();
        }

    }

    /**
     * Any true entry shows the report dot.
     */
    private void redDotData(HashMap<String, Boolean> data) {
        if (data == null) return;
        boolean newReportStatus = false;
        for (Map.Entry<String, Boolean> stringBooleanEntry : data.entrySet()) {
            Boolean value = stringBooleanEntry.getValue();
            if (value == null) continue;
            if (value) {
                newReportStatus = true;
                break;
            }
        }
        reportRedDotView.setVisibility(newReportStatus ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears streamerId on subscribed chat entries, then sends the current stream's status to
     * every web page.
     */
    private void subscribeState(HashMap<Long, Boolean> data) {
        if (data == null) return;
        if (mBarrageAdapter != null) {
            List<BarrageEntity> dataList =
                    mBarrageAdapter.getDataList();
            boolean isChangeData = false;
            for (BarrageEntity barrageEntity : dataList) {
                if (TextUtils.isEmpty(barrageEntity.streamerId)) continue;
                long streamerId = Long.parseLong(barrageEntity.streamerId);
                if (!data.containsKey(streamerId)) continue;

                Boolean aBoolean = data.get(streamerId);
                if (aBoolean == null || !aBoolean) continue;
                barrageEntity.streamerId = null;
                isChangeData = true;
            }
            if (isChangeData)
                mBarrageAdapter.notifyDataSetChanged();
        }

        if (mDefautlChannel != null && !TextUtils.isEmpty(mDefautlChannel.getStreamID())) {
            long streamID = Long.parseLong(mDefautlChannel.getStreamID());
            Boolean aBoolean = data.get(streamID);
            JSONObject eventData = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("streamerId", streamID);
                jsonObject.put("status", aBoolean == null ? false : aBoolean.booleanValue());
                eventData = jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (View mTabView : mTabViews) {
                if (mTabView instanceof CompatWebView) {
                    ((CompatWebView) mTabView).eventExecute("Subscribe_Status_Change", eventData);
                }
            }
        }

    }


    /**
     * Flips and applies the mode here and in the control layout.
     */
    @Override
    public void switchScreenStatus() {
        mIsFullScreen = !mIsFullScreen;
        zoomPlayer(mIsFullScreen);
        if (mPlayerControlLayout != null) {
            mPlayerControlLayout.zoomPlayer(mIsFullScreen);
        }
    }


    private void toastShortDebugMode(String toast) {
    }


    @Override
    public void closeLoading(CompatWebView webView, String tag) {

    }

    @Override
    public void rtm(CompatWebView webView, String logic, String params) {

    }
}
