package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.CheckTypeDeserializer;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExitNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSListPopupWindow;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StickerViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TabIconLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    private final String TAG= GSSLiveView.class.getSimpleName();

    private ChannelInfoBean channelInfoBean;

    private AgoraVideoView mPlayerView;
    private ViewGroup mControllerPanel;
    private RecyclerView mBarrageRecycler;

    private TextView mLiveTabBtn;
    private TextView mScheduleTabBtn;
    private TextView mRankingTabBtn;
    private ViewPager mTabViewPager;
    private PagerAdapter mPagerAdapter;
    private List<View> mTabViews;

    private TextView mRightInputBtn;
    private GSSPlayerControlLayout mPlayerControlLayout;
    private GSSListPopupWindow mReportMenu;
    private boolean mIsFullScreen;
    private CompatChatView mChatView;

    private boolean mIsRankingTabBtnClicked;

    private List<BarrageEntity> mBarrageMsgList;
    private BarrageAdapter mBarrageAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private int mLastVisibleItemPosition;

    private ImageView mRightPartGift;
    private FrameLayout mFullScreenGift;
    private ImageView fullScrIcon;

    private GiftListDialog mGiftListDialog;

    private GiftDialogViewModel giftDialogViewModel;
    private CommonH5Dialog mCommonH5Dialog;


    private Handler mHandler;
    private ArrayDeque<String> mH5Pages;

    boolean mIsMaintenanceMode;

    boolean hasDialogInAudioMode;

    private ExitNoticeDialog mExitNoticeDialog;

    FrameLayout mGifContainer;
    private final StickerListAdapter.OnItemClickListener mStickerClickListener;

    /**
     * Loads the sticker packs for the current game and language and builds one tab per pack, each
     * with a cover icon. The header shows the creator and sticker name of the selected pack.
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
                        // The progress bar is hidden before any result check, so it disappears on
                        // success, on an empty body and on a parse error alike.
                        FrameLayout progressBar = mGifContainer.findViewById(R.id.gif_progress_bar);
                        progressBar.setVisibility(GONE);
                        // Every failure path still installs an adapter built with null data and
                        // attaches the tabs, so the pager is never left without an adapter after
                        // the request ends.
                        if (!response.isSuccessful() || responseBean == null || responseBean.getData() == null) {
                            viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                            tabs.setupWithViewPager(viewPager);
                            return;
                        }
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        try {
                            gsonBuilder.registerTypeAdapter(TypeInterface.class, new CheckTypeDeserializer());
                            final Gson mGson = gsonBuilder.create();
                            final TypeInterface[] result = mGson.fromJson(mGson.toJson(responseBean.getData().getStickers()), TypeInterface[].class);
                            if (result == null || result.length == 0) {
                                viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                                tabs.setupWithViewPager(viewPager);
                                return;
                            }
                            // The listener is added on every call without removing earlier ones,
                            // so each call of getGifs adds one more listener to the same
                            // TabLayout.
                            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    Object objTag = tab.getTag();
                                    if (objTag != null) {
                                        int tag = (int) objTag;
                                        // Tags are the loop indexes set below, so this range check
                                        // only matters if a tab exists that was never tagged; tabs
                                        // with no tag are ignored entirely.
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
                            // The index only advances when a tab exists at that position, so icons
                            // and tags stay aligned with the tab order that setupWithViewPager
                            // produced from the adapter.
                            int i = 0;
                            for (TypeInterface sticker : result) {
                                TabIconLayout tabIconLayout = new TabIconLayout(mContext);
                                ImageView iconView = tabIconLayout.findViewById(R.id.tab_icon_img);
                                Glide.with(mContext).load(sticker.getCover())
                                        .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                                        .error(R.drawable.gss_resicon_gift_lift_item_error)
                                        .fitCenter().into(iconView);
                                // Tabs come from setupWithViewPager on the line above, so this
                                // lookup depends on the adapter already being set; reversing the
                                // order would leave getTabAt returning null for every index.
                                TabLayout.Tab tab = tabs.getTabAt(i);
                                if (tab != null) {
                                    tab.setTag(i);
                                    tab.setCustomView(tabIconLayout);
                                    i++;
                                }
                            }
                            // result is known to be non-empty here, so index 0 is valid; the
                            // header is filled for the first sticker because onTabSelected may not
                            // fire for the tab that is already selected.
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
     * Creates the shared H5 dialog and the queue of pending pages. When the dialog closes with
     * pages still queued, message 6074 is posted after 200 ms so the next page can be shown by the
     * handler.
     */
    private void initCommonH5Dialg(Context context) {
        mH5Pages = new ArrayDeque<>();
        mCommonH5Dialog = new CommonH5Dialog(context);
        mCommonH5Dialog.setWebViewInfoInterface(this);
        mCommonH5Dialog.setWebViewId(R.id.web_view_rtm_dialog);
        mCommonH5Dialog.setOnDismissListener(dialog -> {
            // pages still queued: let the handler continue after a short delay
            if (!mH5Pages.isEmpty()) {
                // Without a handler nothing is posted, and the queued pages stay in mH5Pages until
                // something else drains them.
                if (mHandler == null) {
                    return;
                }
                mHandler.sendEmptyMessageDelayed(6074, 200);
            }
        });
    }

    private final Context mContext;
    private final ChannelInfo mDefautlChannel;
    private final LiveViewHelper liveViewHelper;

    private void shutDownLive(){
        GSSLib.closeGameStreaming();
    }

    private void initTextView(){
        mRankingTabBtn.setText(getString("gss_res_tag_ranking"));
        mScheduleTabBtn.setText(getString("gss_res_tag_schedule"));
    }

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
     * Stops the player and clears animations, the greeting and dialogs before the view shrinks to
     * float mode. exitLiveFloatMode only restarts the player and does not restore what was cleared
     * here.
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
     * Audio mode is allowed from the video state and also from the auth-failure state. The
     * streaming status only moves to audio when coming from video, so an auth-failure session
     * keeps its status while the player still switches to audio.
     */
    public void enterAudioMode() {
        LoganHelper.IXPlayerModuleReport("AudioBtnClick", "SwitchToAudioMode");
        // 确保在视频播放状态才调用
        if (GSSLib.sCurrentStreamingStatus != GSSLib.StreamingStatus.GSS_StreamingStatus_Video &&
                GSSLib.sCurrentStreamingStatus != GSSLib.StreamingStatus.GSS_StreamingStatus_Auth_Fail) {
            LoganHelper.IXPlayerModuleReport("AudioBtnClick", " ERROR - not in video mode");
            // The log is flushed before returning so that the rejected attempt is recorded.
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
     * This only acts when the status already reads video; from any other status the call does
     * nothing.
     */
    public void exitAudioMode() {
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
            // The exit notice is shown only if a dialog was raised during audio mode.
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
            // Unlike the stream ID above, mDefautlChannel is not null-checked on this line, so a
            // null default channel fails here.
            joinChannel(mDefautlChannel.getChannelID(),true);
        }
    }

    /**
     * Maintenance mode blocks the gift entrance silently. When the tip switch is off, a toast is
     * shown instead of the list.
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
     * The full-screen gift button needs both the tip switch and full-screen mode; either one being
     * false hides it.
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
     * The dialog is looked up and its listener attached only once; later calls reuse the same
     * instance.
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
     * Returns the cached gift list only when the last response succeeded. Otherwise it fires a new
     * request and returns null, so callers must handle null and wait for the live data to update.
     * A missing channel sends streamer ID 0.
     */
    private GiftListEntity giftListEntity() {
        if (giftDialogViewModel == null) {
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            // The view model lives in the library-wide store, so the cached gift list is shared
            // across GSSLiveView instances.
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

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // After the ranking tab is clicked, the first scroll event restores the last
                // position seen before the switch. The bounds check skips this when the list has
                // since shrunk, or when the stored value is -1 (no visible item).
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
                // The scroll-to-bottom button shows while the last item is not fully reached; for
                // example, with 10 items and the last visible one at 8, it stays visible.
                if (lastVisibleItemPosition < itemCount - 1) {
                    showChatScrollBtn();
                } else {
                    hideChatScrollBtn();
                }
            }
        });
        initChatScrollBtn();
        // The chat list starts hidden, and something else must make it visible.
        mBarrageRecycler.setVisibility(GONE);

        mTabViews.add(mChatView);
        initScheduleView();
        initRankView();

        // The pager reuses views held in mTabViews, so destroyItem only detaches a view and
        // instantiateItem adds the same object back. Each view can only have one parent at a time.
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

            @Override
            public void onPageSelected(int position) {
                // Page positions are fixed as 0 for live, 1 for schedule and anything else for
                // ranking. This matches the order the views are added above and the tab button
                // indexes below.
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
        // A limit of 2 keeps all three pages attached, so switching tabs never destroys and
        // re-adds the chat list.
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

        // The tab buttons are shown only when more than one page exists; with the chat view alone,
        // the tab row stays hidden.
        boolean isShowTabLayout = mTabViews.size() > 1;
        refreshTabBtn(isShowTabLayout);
    }

}
