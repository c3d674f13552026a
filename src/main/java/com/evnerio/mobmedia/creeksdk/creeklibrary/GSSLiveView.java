package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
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
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.WarningDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DoubleClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.LinearGameBoxView;
import com.tencent.qgame.animplayer.AnimView;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Live room view covering player, chat, gift, game box and RTM state.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface,
        LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    // A queued gift animation file with its playback options.
    private class AnimeBundle {
        /**
         * Each queued animation keeps its own loop count and local switch, so the options stay
         * attached to the file that was queued with them.
         */
        public File animeFile;
        public boolean localSwitch;
        public int loop;
    }

    /**
     * The lifecycle state of the host activity, either resumed or paused.
     */
    enum ActivityStatus {
        RESUMED,
        PAUSED
    }

    /**
     * Sentinel stream id held before any Agora stream has been assigned; it is negative so it
     * cannot be confused with an id the stream actually gets.
     */
    public static final int AGORA_INIT_STREAM_ID = -10000;
    private final static String H5_DEAL_HISTORY_MODULE = "/gameLive/flowList";
    private final static String H5_SLIVER_TASK_LIST_MODULE = "/gameLive/task";
    private final static String H5_USER_CENTRE_MODULE = "/gameLive/userCenter";
    /**
     * The REQ_TASK_* and REQ_MAINTENANCE_MODE codes are distinct values from 13 to 17; a new code
     * needs its own number so it cannot be read as one of the others.
     */
    private static final int REQ_MAINTENANCE_MODE = 17;
    private static final int REQ_TASK_BOTH_FAILED = 16;
    private static final int REQ_TASK_FETCHCHANNEL_FAILED = 15;
    private static final int REQ_TASK_RTM_FAILED = 14;
    private static final int REQ_TASK_SUCCESS = 13;
    private ChannelInfoBean channelInfoBean;
    public RTMGameBoxBean currentMessage;
    private ImageView fullScrIcon;
    private GameRankDialog gameRankDlg;
    private int gameStatus;
    private GameTipView gameTipView;
    private GiftBoxAnimationView giftBoxAnimationView;
    private GiftDialogViewModel giftDialogViewModel;
    private GiftRootLayout giftRootLayout;
    Call<ChannelBean> joinChannelRequst;
    private LiveViewModel liveViewModel;
    private RTMLotteryBean lotteryBean;
    private LotteryView lotteryView;
    /**
     * Gift animation files are queued in arrival order so they play one at a time rather than on
     * top of each other.
     */
    private ArrayDeque<AnimeBundle> mAnimFiles;
    AnimView mAnimView;
    private BarrageAdapter mBarrageAdapter;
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
    private List<Integer> mExoPlayerMaxBitrates;
    private FrameLayout mFullScreenGift;
    private GameBoxManager mGameBoxManager;
    private FrameLayout mGameButtonGroup;
    FrameLayout mGifContainer;
    private GiftGrabPageView mGiftGrabContainer;
    private GiftListDialog mGiftListDialog;
    /**
     * A deque of H5 page paths, so pages can be added or removed at either end.
     */
    private ArrayDeque<String> mH5Pages;
    private InputBoxDialog mInputBoxDialog;
    private boolean mIsChatScrollBtnLastShow;
    private boolean mIsRankingTabBtnClicked;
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
    private long selectChannelId;
    private View userCentreLayout;
    private CompatWebView userCentreWebLayout;
    private FrameLayout videoPlayLayout;
    private WarningDialog warningDialog;
    /**
     * Uses the simple class name so log lines carry only the short name.
     */
    private final String TAG = GSSLiveView.class.getSimpleName();
    /**
     * These final fields have no initializer here, so every constructor has to assign each of them
     * exactly once or the class will not compile.
     */
    private final String H5_RANK_PATH;
    private final String H5_SCHEDULE_PATH;
    private final String H5_REWARD_PATH;
    private final String PAY_ACCOUNT_NOT_BUND_ERROR_MAGIC_CODE;
    private final String PAY_ACCOUNT_NOT_BUND_SUCCESS_MAGIC_CODE;
    /**
     * The message ids from here on are instance finals rather than static constants, so each is
     * fixed per instance by the constructor.
     */
    private final int UPDATE_PLAYER;
    private final int JOIN_CHANNEL_MSG_SUCCESS;
    private final int JOIN_LOTTERY_MESSAGE;
    private final int GAME_BOX_MESSAGE;
    private final int GAME_BOX_MESSAGE_SEND;
    private final int JOIN_CHANNEL_MSG_ERROR_VIEW;
    private final int JOIN_CHANNEL_MSG_ANOCHOR_LEAVE;
    private final int SHOW_EXIT_NOTICE_DIALOG_MSG;
    private final int RTM_ENTER_ROOM_SUCCESS;
    private final int RTM_ENTER_ROOM_FAILED;
    private final int RTM_GIFT_INFO;
    private final int RTM_OTHER_VIEWER_ENTER_MSG;
    private final int MSG_GIFT_ANIME;
    private final int MSG_RTM_70_PM_REQ;
    private final int MSG_RTM_71_DIALOG_REQ;
    private final int MSG_RTM_72_TOAST_REQ;
    private final int MSG_RTM_73_H5_REQ;
    private final int MSG_RTM_73_H5_SHOW_PAGE;
    private final int MSG_RTM_75_SUBSCRIBE_NOTIFICATION;
    /**
     * Upper bound for chat messages shown at once; it is final, so the limit cannot change after
     * construction.
     */
    private final int CHAT_MESSAGE_DISPLAY_MAX_COUNT;
    private boolean mIsReceivedWelcomeInfo;
    private long mSendBtnClickLastTime;
    /**
     * Map from a string key to a boolean flag; the reference is final but the entries can still
     * change.
     */
    private final HashMap<String, Boolean> chatRecordMap;
    /**
     * This flag, the stream id, the join result and the last channel id are kept together as the
     * state of the current Agora channel join.
     */
    boolean mIsJoiningAgoraChannel;
    private int mAgoraStreamId;
    /**
     * Records whether playback was already paused before the activity paused.
     */
    private boolean mIsPausedBeforeAcitivityPaused;
    boolean mJoinChannelResult;
    long mLastChannelId;
    /**
     * Set while a room change is in progress.
     */
    private boolean mIsChangingRoom;
    private final StickerListAdapter.OnItemClickListener mStickerClickListener;
    private boolean mIsChatError;
    public boolean gameLiveIsPlay;
    boolean mIsMaintenanceMode;
    /**
     * A single handler for this view; the message ids above are meant to be sent through it and
     * need distinct values.
     */
    private Handler mHandler;
    private int mResolutionListSelectedPosition;
    private final RTMQuestProcessor.Callback mRtmMessageCallback;
    private boolean isGameHost;
    private long curTime;
    /**
     * Two separate channel callbacks: one for the switch from audio to video and one for the first
     * channel setup.
     */
    private final retrofit2.Callback<ChannelBean> fromAudio2VideoCallback;
    private final retrofit2.Callback<ChannelBean> channelInitCallback;
    /**
     * These two ids tell apart a player update that comes from joining a channel and one that
     * comes from refreshing it.
     */
    private final int UPDATE_PLAYER_JOINCHANNEL;
    private final int UPDATE_PLAYER_REFRESHCHANNEL;
    boolean hasDialogInAudioMode;
    private boolean mIsFullScreen;
    private final DoubleClickListener doubleClickListener;
    private final Context mContext;
    private final LiveViewHelper liveViewHelper;
    private final LinearLayout mFunPanelSmallScreenContainer;
    private final LinearLayout mFunPanel;
    private final LinearLayout mFunPanelFullScreenContainer;
    private final Resources mResources;
    /**
     * The default channel is final and set once in the constructor.
     */
    private final ChannelInfo mDefautlChannel;
    /**
     * Starts out null until the activity first reports resumed or paused.
     */
    private ActivityStatus mActivityState;
}
