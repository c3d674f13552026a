package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSListPopupWindow;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabPageView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DoubleClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LivePlayConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameMSCallBack;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.LinearGameBoxView;
import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {
    private final DoubleClickListener doubleClickListener;
    private LinearLayout mLiveContextLayout;
    private List<String> mResolutions;

    private Handler mHandler;
    private RelativeLayout mRightPartContainer;
    private TextView mRightInputBtn;
    private CompatChatView mChatView;
    FrameLayout mGifContainer;
    private CompatWebView userCentreWebLayout;
    private View userCentreLayout;
    private ArrayDeque<AnimeBundle> mAnimFiles;
    private RelativeLayout mRightTabContainer;
    private TextView mLiveTabBtn;
    private TextView mRankingTabBtn;
    private TextView mScheduleTabBtn;
    private ViewPager mTabViewPager;

    private List<Integer> mExoPlayerMaxBitrates;

    private GSSPlayerControlLayout mPlayerControlLayout;
    private ImageView mPauseBtn;
    private FrameLayout videoPlayLayout;
    // container for full-screen panel items
    private ViewGroup mControllerPanel;
    private View mControllerPanelBg;
    private View mControllerTitleLayout;
    private View mControlChannelLayout;
    private AgoraVideoView mPlayerView;
    AnimView mAnimView;
    private GiftRootLayout giftRootLayout;
    private GiftGrabPageView mGiftGrabContainer;
    private LotteryView lotteryView;
    private LinearGameBoxView mLinearGameBoxView;
    private GameBoxManager mGameBoxManager;
    public RTMGameBoxBean currentMessage;
    private FrameLayout mGameButtonGroup;
    private FrameLayout mTopWebLayout;
    private GSSListPopupWindow mReportMenu;
    private View reportRedDotView;

    private final Context mContext;
    private final ChannelInfo mDefautlChannel;
    private final LiveViewHelper liveViewHelper;

    /**
     * Wires up child views and listeners. It expects the layout to be inflated already and
     * mContext, liveViewHelper and doubleClickListener to be set, because every findViewById
     * result is used without a null check.
     */
    private void initView(Context context) {
        // A tap on the root view that no child consumes closes any open player-control panel.
        setOnClickListener(v -> mPlayerControlLayout.functionalDismiss());
        reportRedDotView = findViewById(R.id.view_report_red_dot);
        mPlayerView = findViewById(R.id.video_player_view);
        mPlayerView.setPlayerViewInterface(this);
        // The refresh and resume actions of the player view both go through pauseCompatView, which
        // picks rejoin, retry or resume from the current player state.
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

            @Override
            public void onVideoComplete() {
                // Another gift animation is still queued, so playback is stopped and message 6005
                // is posted with a 50 ms delay instead of starting the next file from inside this
                // completion callback. When the queue is empty the view is hidden; that happens
                // through ThreadPool.runOnUi because this callback is not assumed to run on the
                // main thread.
                if (!mAnimFiles.isEmpty()) {
                    mAnimView.stopPlay();
                    // mHandler is read when the callback fires, not when initView runs, so it must
                    // be assigned before any animation can finish playing.
                    mHandler.sendEmptyMessageDelayed(6005, 50);
                } else {
                    ThreadPool.runOnUi(() -> mAnimView.setVisibility(GONE));
                }
            }

            @Override
            public void onVideoDestroy() {

            }

            @Override
            public boolean onVideoConfigReady(AnimConfig config) {
                // Returning true lets every animation config go ahead; none is rejected here.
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
        final LinearLayout gold_toast = findViewById(R.id.gold_toast);
        mGameBoxManager = new GameBoxManager(mContext, mLinearGameBoxView, mTopWebLayout);
        mGameBoxManager.setGameMSCallBack(new GameMSCallBack() {
            @Override
            public void sendMs(String str) {
                // The game text is sent as a danmu first. It is echoed into the local barrage only
                // when user info exists, so with no logged-in user nothing appears locally.
                sendDanmu(true, str, null);
                UserInfoBean userInfo = GSSLib.getUserInfo();
                if (userInfo != null) {
                    String localName = getSelfName(userInfo);
                    List tagsBeans = userInfo.getTagsForUser();
                    // The local echo uses barrage type 9 and is built off the UI thread on the
                    // pool.
                    BarrageEntity titleBarrage = new BarrageEntity(9);
                    titleBarrage.chatText = str;
                    ThreadPool.runOnPool(() -> setAnchorMsgBarrageList(tagsBeans, localName, titleBarrage));
                }
            }

            @Override
            public void sendMs2(String en, String zh_CN, String zh_TW) {

                // 切换中英时修改按钮属性
                if (currentMessage != null && currentMessage.getButtons() != null) {
                    // On a language switch every button of the current game-box message is set to
                    // "off" and gets a new local title carrying all three language strings. Null
                    // buttons are skipped, and nothing happens when there is no current message or
                    // it has no buttons.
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

            @Override
            public void receiveRTM(String str, String str2) {
                try {
                    JSONObject jo = new JSONObject(str);
                    // optInt and optString fall back to 0 and "" when a key is absent, so a
                    // message without "toId" goes to the whole room. Only malformed JSON reaches
                    // the catch.
                    int type = jo.optInt("messageType");
                    int toId = jo.optInt("toId");
                    String buffer = jo.optString("attrs");
                    // The send result is ignored.
                    GssRTMClient.SendRTMMessageCallback sendCallback = success -> {};

                    // A positive toId sends the message peer-to-peer; zero or a negative value
                    // broadcasts it to the room.
                    if (toId > 0) {
                        // The cast to byte keeps only the low 8 bits of messageType, so 300 is
                        // sent as 44. The "" + buffer concatenation turns a null into the text
                        // "null"; optString itself never returns null.
                        GssRTMClient.getInstance().sendGameMessageP2P(toId, "message:test", (byte) type, "" + buffer, sendCallback);
                    } else {
                        GssRTMClient.getInstance().sendGameMessageRoom("message:test", (byte) type, "" + buffer, sendCallback);
                    }
                    Log.e("aaa", "receiveRTM:" + str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void postCoin(String str, int status) {
                LinearLayout gold_toast_lin = findViewById(R.id.gold_toast_lin);
                StrokeTextView gold_toast_text = findViewById(R.id.gold_toast_text);
                StrokeTextView gold_toast_num = findViewById(R.id.gold_toast_num);
                ImageView gold_toast_img2 = findViewById(R.id.gold_toast_img2);
                // In the success toast the amount row is shown and the error icon is hidden. The
                // status value is displayed as the amount.
                gold_toast_lin.setVisibility(View.VISIBLE);
                gold_toast_img2.setVisibility(View.GONE);
                gold_toast_num.setText(status + "");
                gold_toast_text.setText(str + "");
                gold_toast.setVisibility(View.VISIBLE);
                // View.getHandler() is null while the view is detached. In that case no hide is
                // scheduled and the toast stays visible.
                Handler handler = GSSLiveView.this.getHandler();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 2000 ms the hide is posted onto this view's queue.
                            post(() -> gold_toast.setVisibility(GONE));
                        }
                    }, 2000);
                }
            }

            @Override
            public void postCoinError(String str) {
                // 扣费失败
                StrokeTextView gold_toast_text = findViewById(R.id.gold_toast_text);
                LinearLayout gold_toast_lin = findViewById(R.id.gold_toast_lin);
                ImageView gold_toast_img2 = findViewById(R.id.gold_toast_img2);
                // The error toast is the reverse of the success toast: the amount row is hidden
                // and the error icon shown. It hides on the same 2-second timer as the success
                // toast.
                gold_toast_lin.setVisibility(View.GONE);
                gold_toast_img2.setVisibility(View.VISIBLE);
                gold_toast_text.setText(str + "");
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

            @Override
            public void openGiftListModule(String str) {
                post(() -> {
                    try {
                        JSONObject jo = new JSONObject(str);
                        // getInt throws when a key is missing, so a payload without both flags
                        // logs the exception and opens no dialog. Only the value 1 counts as
                        // enabled.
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
        initTabLayout();
        boolean isEnabled;
        // Chat input is enabled only when both the chat switch and the chat function switch are
        // on.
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
        initCommonH5Dialg(context);

        mGifContainer.setOnClickListener(v -> {
            // The container is hidden at once and the exit animation is attached to it afterwards.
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
        mGifEntry.setOnClickListener(v -> {
            mGifContainer.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_bottom);
            mGifContainer.setAnimation(animation);
            // The progress bar is shown before getGifs so it is visible while the list loads.
            FrameLayout mGifProgressBar = mGifContainer.findViewById(R.id.gif_progress_bar);
            mGifProgressBar.setVisibility(VISIBLE);
            getGifs();
        });
        AuthCheckConfig authCheckConfig = AuthCheckConfig.getInstance(context);
        // The GIF entry is only ever made visible here; when the function is off it keeps the
        // visibility given by the layout.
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
        // The access token goes into the "token" query parameter. Uri.Builder encodes the value.
        builder.appendQueryParameter("token", access_token);
        String userUrl = builder.build().toString();
        userCentreWebLayout.loadPage(userUrl);
    }

    private void pauseCompatView() {
        // The checks run in order. A network error rejoins the default channel. An ERROR state
        // marks a retry and updates the channel for the player. Any other state resumes playback
        // and reports it.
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
}
