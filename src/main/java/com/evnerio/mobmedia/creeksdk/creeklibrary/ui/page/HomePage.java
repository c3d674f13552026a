/*
 * Drives the audience home screen. After authentication it fetches the channel list, loads the
 * first channel into the main Agora player and fills the recommended list, while a full-list
 * overlay and a small floating player let the viewer keep watching a stream. Lifecycle hooks steer
 * the flow: onStartView either reuses the stored AuthBean or logs in first and then starts RTM,
 * the channel list and the player, pause and resume leave or rejoin whichever player is showing,
 * and onStopView releases both players and unregisters the RTM callback. Channel error codes and
 * RTM login failure reach the user through a main-looper Handler that shows at most one dialog,
 * after which isNext refuses navigation. RTM pushes of type 99 update feature switches, reload the
 * current channel, refresh the user info or set a red-dot flag.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fpnn.sdk.ErrorCode;
import com.google.gson.JsonSyntaxException;
import com.solrilor.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMEnterMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStreamConfBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMaintenanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.live.LiveRecListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveListAllView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveListRecommendView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;

import io.agora.rtc.RtcEngine;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   home page layer to display the audience-side video stream
 */
public class HomePage extends BasePage implements  LiveRecListAdapter.ChannelSelectListener,
        View.OnClickListener, LiveListAllView.LiveListInterface, AgoraVideoView.PlayerViewInterface {


    /**
     * Sent as arg1 of MSG_ERROR_INIT_WHAT when getChannel answers code 20022; the handler then
     * shows the maintenance dialog with the server message.
     */
    private static final int ERROR_GET_JOIN_CHANNEL_20020 = 0x00010001; // update info code: maintenance.
    /**
     * Sent as arg1 when getChannel answers code 20023; the handler expects the message to be JSON
     * holding "button" and "content" for the warning dialog.
     */
    private static final int ERROR_GET_JOIN_CHANNEL_20023 = 0x00010002; // shows a warning dialog


    /**
     * The channel currently shown or chosen. It is set by getChannelInfo and onItemClick, and read
     * by goLivePage, the player's refresh listener and the RTM maintenance push; while it is null
     * those paths do nothing.
     */
    private ChannelInfoBean channelInfoBean;


    /**
     * Also gets this page as its selection listener in updateChannelList, so a tap lands in
     * onSelectChannel.
     */
    private LiveListRecommendView channelListView; // LiveListRecommendView display the recommended streamer.
    private View moreLayout;
    private View goLiveLayout;
    /**
     * Main player of the page; its view id R.id.agora_player_view is how playerStatusChange tells
     * it apart from floatAgoraPlayer.
     */
    private AgoraVideoView mAgoraPlayerView; // AgoraVideoView is agora SDK's wrapper
    /**
     * Its visibility decides, in onStartView, onActivityPaused and onActivityResumed, whether the
     * main player or the floating player is the one being driven.
     */
    private LiveListAllView mLiveListAllView; // display the whole list of streamers

    /**
     * Created lazily by getHomeViewModel; use that accessor rather than this field.
     */
    private HomeViewModel homeViewModel;
    // RTM login failed
    private static final int ERROR_RTM_INIT = 0x00010003;

    /**
     * Protected, so instances come from the page framework rather than from outside callers.
     */
    protected HomePage(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        // Layout must be set before initView looks up views, and initData must follow initView
        // because it uses mAgoraPlayerView and floatAgoraPlayer.
        super.onCreateView();
        setContentView(R.layout.gss_res_home_page_layout);
        initView();
        initData();
    }

    /**
     * Initialize the main page,
     * CloseBtnClick
     * VideoModuleOpen linked to multimedia page
     *
     */
    private void initView(){
        TextView goLiveText = (TextView) findViewById(R.id.tv_go_live_text);
        goLiveText.setText(getString("gss_res_watch_home_live_string"));
        goLiveLayout = findViewById(R.id.ll_go_live_layout);
        goLiveLayout.setOnClickListener(this);

        View closeButton = findViewById(R.id.view_home_close_button);
        mLiveListAllView = (LiveListAllView) findViewById(R.id.gss_id_live_all);
        mLiveListAllView.setOwner(this);
        mLiveListAllView.setLiveListInterface(this);

        // Close hides the main player's surface before GSSLib.closeGameStreaming, after logging
        // the click.
        closeButton.setOnClickListener(v -> {
            LoganHelper.IXPlayerModuleReport("CloseBtnClick", "ShutDownLive");
            if(mAgoraPlayerView != null){
                mAgoraPlayerView.hideSurfaceView();
            }
            GSSLib.closeGameStreaming();
        });
        // show / hide the content layer
        moreLayout = findViewById(R.id.fl_channels_more_layout);

        TextView liveTab = (TextView) findViewById(R.id.live_tab);
        liveTab.setText(getString("gss_res_live_tab"));
        TextView videoTab = (TextView) findViewById(R.id.video_tab);
        videoTab.setText(getString("gss_res_video_tab"));

        // The video module entry is hidden unless the stored auth config switches the video
        // function on.
        boolean haveVideo = AuthCheckConfig.getInstance(context).isVideoFunctionOnoff();
        View videoLayout = findViewById(R.id.ll_video_module_layout);
        videoLayout.setVisibility(haveVideo ? View.VISIBLE : View.GONE);
        videoLayout.setOnClickListener(this);

        channelListView = (LiveListRecommendView) findViewById(R.id.fl_channel_list_layout);

        TextView subtitleTextView = (TextView) findViewById(R.id.text_sub_title);
        subtitleText = subtitleTextView;
        subtitleText.setText(getString("gss_res_watch_all_live_string"));

        mAgoraPlayerView = (AgoraVideoView) findViewById(R.id.agora_player_view);
        // Tapping the main player opens the live page for channelInfoBean, through the same isNext
        // gate as the go-live button.
        mAgoraPlayerView.setOnClickListener(v -> {
            goLivePage();
        });
        // Refresh re-requests the current channel's info and token; with no channel chosen yet it
        // is ignored.
        mAgoraPlayerView.setRefreshListener(v -> {
            if(channelInfoBean != null){
                getChannelInfo(channelInfoBean);
            }
        });
        // Floating mini-player and its overlay views; playerStatusChange swaps the spinner,
        // continue image and continue text as the floating player's status changes.
        mFloatLayout = findViewById(R.id.fl_agora_float_layout);
        floatAgoraPlayer = (AgoraVideoView) findViewById(R.id.avv_agora_video_layout);
        // The floating player shows its state through the overlay views below instead of its own
        // status display.
        floatAgoraPlayer.setPlayerStatusVisible(false);
        floatAgoraPlayer.setOnClickListener(this);
        findViewById(R.id.iv_float_close_view).setOnClickListener(this);
        mFloatContinueText = (TextView) findViewById(R.id.tv_float_continue_text);
        mFloatContinueText.setText(getString("gss_res_float_video_warning_string"));
        mFloatVideoBar = findViewById(R.id.progress_bar_float_video);
        mFloatContinueImage = findViewById(R.id.iv_float_player_continue);

        ImageView imageView = (ImageView) findViewById(R.id.iv_all_live_list_btn_image);

        // Opening the full list clears isOnStartView, so a later close() only hides the floating
        // window and does not re-init the main player. The list is loaded only the first time,
        // when its adapter is missing or empty.
        imageView.setOnClickListener(v -> {

            if(!isNext()){
                return;
            }
            isOnStartView = false;
            mLiveListAllView.setVisibility(View.VISIBLE);
            if(mLiveListAllView.getLiveAllListAdapter() != null
                    && mLiveListAllView.getLiveAllListAdapter().getItemCount() > 0){
                return;
            }
            mLiveListAllView.load();
        });

        // One CenterCrop instance serves both calls: optionalTransform applies it to plain
        // bitmaps, and the WebpDrawableTransformation wrapper applies it to animated WebP frames.
        CenterCrop imageCrop = new CenterCrop();
        Glide.with(context).load(R.drawable.gss_res_all_live_btn_bg)
                .placeholder(R.drawable.gss_res_bg_video_list_subtitle)
                .optionalTransform(imageCrop)
                .optionalTransform(WebpDrawable.class,new WebpDrawableTransformation(imageCrop) )
                .into(imageView);

    }

    private TextView subtitleText;

    private void initData(){
        // mAgoraPlayerView both as controller and view in play the stream
        mAgoraPlayerView.initData(this);
        // Both players report status to playerStatusChange on this page.
        mAgoraPlayerView.setPlayerViewInterface(this);
        floatAgoraPlayer.setPlayerViewInterface(this);

        // Observed with this page as lifecycle owner; each new channel value goes to
        // channelInfoChange, which starts the main player.
        getHomeViewModel().getChannelInfoData().observe(this, this::channelInfoChange);
    }
    /**
     * Set by the first error message the handler accepts. From then on the handler ignores further
     * errors, so only one dialog appears, and isNext returns false.
     */
    private boolean isInitFailed = false;
    private static final int MSG_ERROR_INIT_WHAT = 0x100;
    /**
     * Bound to the main looper so RTM and network callbacks, whatever thread they run on, show
     * dialogs and toasts on the UI thread. The logic sits after super.dispatchMessage, so it runs
     * for every message dispatched here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(isInitFailed){
                return;
            }
            // Only MSG_ERROR_INIT_WHAT is handled; arg1 picks the dialog and obj carries the
            // server text.
            if(msg.what == MSG_ERROR_INIT_WHAT){
                // just show one error dialog.
                isInitFailed = true;
                if(msg.arg1 == ERROR_GET_JOIN_CHANNEL_20020){
                    if(msg.obj instanceof String){
                        // show the maintenance dialog with the error message.
                        DialogHelperInstance.getInstance().showMaintenanceDialog(HomePage.this.context, (String)msg.obj);
                    }
                }else if(msg.arg1 == ERROR_GET_JOIN_CHANNEL_20023){
                    if(msg.obj instanceof String){
                        try {
                            // For example, an obj of {"button":"OK","content":"Paused"} gives a
                            // warning dialog with text Paused and button OK. A missing key throws
                            // JSONException, which is only printed, yet isInitFailed stays true,
                            // so no dialog appears for that session.
                            JSONObject jsonObject = new JSONObject((String)msg.obj);
                            String button = jsonObject.getString("button");
                            String content = jsonObject.getString("content");
                            DialogHelperInstance.getInstance().showWarningDialog(HomePage.this.context, content, button);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(msg.arg1 == ERROR_RTM_INIT){
                    // RTM login failure shows an exit-notice dialog and a toast with the same
                    // text.
                    String message = getString("gss_res_rtm_login_error");
                    DialogHelperInstance.getInstance().showExitNoticeDialog(HomePage.this.context, message);
                    ToastUtils.toastShort(HomePage.this.context, message);
                }

            }
        }
    };

    private void initRtm(){
        // Uses the application context for the shared RTM client. The answer counts as success
        // only when it is non-null and its errorCode equals FPNN_EC_OK.
        GssRTMClient.getInstance().init(context.getApplicationContext(), answer -> {
           if(answer != null  && answer.errorCode == ErrorCode.FPNN_EC_OK.value()){
               // RTM login ok
               LoganHelper.RTMModuleReport("Login", "SUCCESS");
               RTMQuestProcessor questProcessor =
                       GssRTMClient.getInstance().getRTMQuestProcessor();
               if(questProcessor != null){
                   // Push handling begins only after a successful login, and only if the client
                   // already has a quest processor.
                   questProcessor.addCallback(callback);
               }

           }else {
               // Any other answer, null included, becomes one ERROR_RTM_INIT message for the
               // handler.
               Message msg = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
               msg.arg1 = ERROR_RTM_INIT;
               mHandler.sendMessage(msg);
           }
        });
    }


    /**
     * True after onStartView and false once the full list is opened from its button; close()
     * checks it to decide whether to restart the main player.
     */
    private boolean isOnStartView = false;
    /*
     *   Auth first, get AgoraToken to initialize mAgoraPlayerView, open stream
     */
    @Override
    protected void onStartView(int behavior) {
        super.onStartView(behavior);

        isOnStartView = true;
        // Resets the recommended list's selection each time the page starts.
        channelListView.clearListPosition();
        AuthBean authBean = GSSLib.getAuthBean();
        // A stored AuthBean skips login: the RTM callback is attached to the existing processor,
        // and initRtm is not called on this path.
        if(authBean != null) {
            // auth success
            // register the RTM callback
            RTMQuestProcessor questProcessor = GssRTMClient.getInstance().getRTMQuestProcessor();
            if(questProcessor != null){
                questProcessor.addCallback(callback);
            }
            RtcEngine rtcEngine =
                    AgoraVideoInstance.getInstance().initStreamComponent(context, authBean.getAgoraAppID());
            // If the engine cannot be created, nothing further starts on this path.
            if(rtcEngine != null){
                // display the streamer list in the all-streamer module, start the float window.
                if(mLiveListAllView.getVisibility() == View.VISIBLE){
                    startFloatVideo(rtcEngine, behavior);
                } else  {
                    mAgoraPlayerView.init(rtcEngine);
                    // refresh channellist.
                    getChannelList(false);
                }

            }

        }else{

            // Without an AuthBean, login runs first; only its success starts RTC, RTM and the
            // channel list.
            RequestUtils.requestLogin(context, this, GSSLib.getGameAccessToken(), new RequestUtils.StateInterface() {
                @Override
                public void onSuccess() {
                    // Streaming status becomes Authed before the login data is read, so a null
                    // result that falls through to onFailure then sets Auth_Fail.
                    GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Authed);

                    // The login result is read back from the home view model's LiveData; a missing
                    // value is treated as a failure with an empty message.
                    BaseModel<AuthBean> data = getHomeViewModel().getLoginAuthLiveData().getValue();
                    if(data == null){
                        onFailure("");
                    }else{
                        AuthBean authBean = data.getData();

                        // RTC initialized, start the stream. then show live list
                        RtcEngine rtcEngine =
                                AgoraVideoInstance.getInstance().initStreamComponent(context, authBean.getAgoraAppID());
                        if(rtcEngine != null){
                            // A null engine leaves the main player uninitialised, but RTM login
                            // and the channel list still run.
                            mAgoraPlayerView.init(rtcEngine);
                        }
                        // login in rtm
                        initRtm();
                        // get channel-list
                        getChannelList(false);
                        LoganHelper.GssModuleReport("OpenGameStreaming", "Auth Success.");
                    }


                }

                @Override
                public void onFailure(String msg) {
                    // Failure hides the list, subtitle and go-live views, sets status Auth_Fail
                    // and shows an exit-notice dialog with the authentication error text.
                    showError();

                    LoganHelper.GssModuleReport("OpenGameStreaming", "Auth Fail");
                    // mark the auth failure
                    GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Auth_Fail);
                    // show the exit notice dialog
                    String errorTitle = getString("gss_res_authentication_error");
                    DialogHelperInstance.getInstance().showExitNoticeDialog(HomePage.this.context, errorTitle);
                }
            });
        }
    }

    // start the floating window and watch the streamer.
    private void startFloatVideo(RtcEngine rtcEngine, int behavior){
        // Only behavior 257, the id goLivePage passes to GSSLib.openPage, starts the floating
        // player; any other value leaves it hidden.
        if(rtcEngine == null){
            return;
        }
        switch (behavior) {
            case 257: {

                boolean contineute = false;
                // If backObject holds a PlayerStatus, LOADING, END or ERROR show no floating
                // window, and PAUSING marks the stream to be shown frozen rather than rejoined. A
                // backObject that is not a PlayerStatus falls through as not paused.
                if(backObject instanceof PlayerStatus){
                    PlayerStatus status = (PlayerStatus)backObject;
                    if(status == PlayerStatus.LOADING || status == PlayerStatus.END
                            || status == PlayerStatus.ERROR){
                        return;
                    }

                    contineute = status == PlayerStatus.PAUSING;
                }

                // The channel comes from the live view model, not channelInfoBean; without one, or
                // when it is not live, no floating window is shown.
                ChannelInfo channelInfo =
                        RequestUtils.getLiveViewModel().getChannelInfoMutableLiveData().getValue();
                if(channelInfo == null || !channelInfo.isLive()){
                    return;
                }
                mFloatLayout.setVisibility(View.VISIBLE);
                // The floating player gets the engine in both branches, before either the end
                // status or a new data source is set.
                floatAgoraPlayer.init(rtcEngine);
                if(contineute){
                    // when pause in full screen, then open float window, don't restart the stream, just need to display the same frame.
                    floatAgoraPlayer.updatePlayerEndStatus("");
                }else{
                    // open new stream.
                    floatAgoraPlayer.setTag(channelInfo);
                    floatAgoraPlayer.preparePlayerDataSource(
                            channelInfo.getAgoraUid(),channelInfo.getAgoraStreamerID(),
                            channelInfo.getAgoraToken(),channelInfo.getAgoraChannelName());

                    // Reports watching this channel with the "Layer" tag, unlike "Preview" for the
                    // main player.
                    GSSLib.sendTickChannel(channelInfo.getChannelID(), "Layer");
                }

                break;
            }
        }
    }

    @Override
    protected void onActivityPaused() {
        super.onActivityPaused();
        // the play will be paused while not be seen.
        if(mLiveListAllView.getVisibility() != View.VISIBLE){
            mAgoraPlayerView.leaveChannel();
        }else{
            if(mFloatLayout.getVisibility() == View.VISIBLE){
                if(floatAgoraPlayer != null){
                    floatAgoraPlayer.leaveChannel();
                }
            }
        }
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        // With the main player in use, resuming fetches the channel list again rather than
        // rejoining, so the first channel is reloaded.
        if(mLiveListAllView.getVisibility() != View.VISIBLE){
            // if the 'mAgoraPlayerView' is replaced with another stream, need to request the channel-list again!!!
            this.getChannelList(false);
        }else{
            if(mFloatLayout.getVisibility() == View.VISIBLE){
                if(floatAgoraPlayer != null){
                    // play same stream
                    Object tag = floatAgoraPlayer.getTag();
                    // The floating window rejoins the ChannelInfo stored in its tag; without one
                    // it is closed, which also leaves and releases that player.
                    if(tag instanceof ChannelInfo){
                        ChannelInfo channelInfo = (ChannelInfo)tag;
                        floatAgoraPlayer.preparePlayerDataSource(
                                channelInfo.getAgoraUid(),channelInfo.getAgoraStreamerID(),
                                channelInfo.getAgoraToken(), channelInfo.getAgoraChannelName());
                    }else{
                        this.hideFloatView();
                    }
                }
            }
        }

    }

    @Override
    protected void onStopView() {
        super.onStopView();

        // no playing behavior.
        setBackObject(null);
        floatAgoraPlayer.setTag(null);
        mAgoraPlayerView.leaveChannel(); // release the agora video stream.
        mAgoraPlayerView.release(); // release the agora
        hideFloatView(); // hides the float window
        RTMQuestProcessor questProcessor = GssRTMClient.getInstance().getRTMQuestProcessor();
        if(questProcessor != null){
            // Stops RTM pushes reaching this page; onStartView or initRtm add the callback again.
            questProcessor.removeCallback(callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**** streamer list ****/
    private void updateChannelList(List<ChannelInfoBean> channelInfoBeans){
        // Fills the recommended list and routes its selection back to onSelectChannel.
        channelListView.setData(channelInfoBeans);
        channelListView.onSelectChannel(this);
    }

    /**** observe the change of this streamer into mAgoraPlayerView, it's agora SDK related ****/
    private void channelInfoChange(ChannelBean.DataBean channelInfo){
        // A null value, for example an empty LiveData, is ignored.
        if(channelInfo == null){
            return;
        }
        // display the rank info dialog.
        showRankDialog();
        // Joins the channel with the uid, streamer id, token and channel name from the data bean,
        // then reports it with the "Preview" tick.
        mAgoraPlayerView.preparePlayerDataSource(channelInfo.getAgoraUid(), channelInfo.getAgoraStreamerID(),
                channelInfo.getAgoraToken(),channelInfo.getAgoraChannelName());

        // Creek SDK RTM, watch behavior
        GSSLib.sendTickChannel(channelInfo.getChannelID(), "Preview");
    }


    // view model initialize
    private HomeViewModel getHomeViewModel(){
        if(homeViewModel == null){
            // Built on GSSLib.globalViewModelStore, so ViewModelProvider.get returns the instance
            // already held in that store for HomeViewModel instead of one tied to this page.
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            ViewModelProvider viewModelProvider = new ViewModelProvider(GSSLib.globalViewModelStore, factory);
            homeViewModel = viewModelProvider.get(HomeViewModel.class);
        }
        return homeViewModel;
    }

    /**
     * isRetry is passed through to synChannels; playerStatusChange passes true after the main
     * player ends or fails, the other callers pass false.
     */
    private void getChannelList(boolean isRetry){
        RequestUtils.synChannels(HomePage.this.context, "", isRetry,
                HomePage.this, new RequestUtils.DataStateInterface() {
                    @Override
                    public void onSuccess(BaseModel data) {
                        Object res = data.getData();
                        // Data of any other type leaves the page unchanged.
                        if(res instanceof ChannelInfoList){
                            ChannelInfoList info = (ChannelInfoList)res;
                            List<ChannelInfoBean> channelList = info.getChannelInfoBeans();
                            // With at least one channel, status becomes Video, the list is filled
                            // and the first channel is loaded into the main player. For a list of
                            // three channels, index 0 is requested.
                            if(channelList != null && channelList.size() > 0){
                                GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Video);
                                updateChannelList(channelList);
                                getChannelInfo(channelList.get(0));
                                if(channelListView != null){
                                    channelListView.clearListPosition();
                                }
                                showContent();
                            }else{
                                // no channel!!! update error-status
                                if(mAgoraPlayerView != null){
                                    // An empty list marks the main player offline and hides the
                                    // list area.
                                    mAgoraPlayerView.updatePlayerOfflineStatus();
                                }
                                showError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // no channel!!! update error-status
                        if(mAgoraPlayerView != null){
                            // A failed request shows the "no content" text in the main player and
                            // hides the list area.
                            mAgoraPlayerView.updatePlayerEndStatus(HomePage.this.getString("gss_res_channel_no_content"));
                        }
                        showError();
                    }
                });

    }

    // display streaming  channelID, get agora-token.
    private void getChannelInfo(ChannelInfoBean channelInfo) {
        // Stores the channel before the request, so goLivePage and refresh use it even if the
        // request fails.
        if(channelInfo == null){
            return;
        }
        this.channelInfoBean = channelInfo;
        RequestUtils.getChannel(context, channelInfo.getChannelID(), HomePage.this,
                new RequestUtils.DataStateInterface() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        // A successful model returns at once; this callback only handles failure
                        // codes.
                        if (model.isSuccess()) return;
                        int code = model.getCode();
                        // Codes 20001, 20005 and 20012 are logged and sent to onFailure with the
                        // server message. 20013 sends the fixed text NOT IN A CHANNEL; 20022 and
                        // 20023 go to the handler for a dialog instead of a player error; any
                        // other code is logged and sent to onFailure like the first three.
                        if (code != 20001
                                && code != 20005
                                && code != 20012) {
                            // 20013: not in a channel.
                            if (code == 20013) {
                                LoganHelper.DataStoreModuleReport("UpdateChannel",
                                        "ERROR: NOT IN A CHANNEL code. -- "
                                                + code + ", msg : " + model.getMessage());
                                onFailure("NOT IN A CHANNEL");
                            } else if (code == 20022) {
                                Message msg = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
                                // Code 20022 goes out under ERROR_GET_JOIN_CHANNEL_20020, which
                                // the handler maps to the maintenance dialog.
                                msg.arg1 = ERROR_GET_JOIN_CHANNEL_20020;
                                msg.obj = model.getMessage();
                                mHandler.sendMessage(msg); // display maintance info.
                            } else if (code == 20023) {
                                Message msg = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
                                msg.arg1 = ERROR_GET_JOIN_CHANNEL_20023;
                                msg.obj = model.getMessage();
                                // display the warning dialog.
                                mHandler.sendMessage(msg);
                            } else {
                                LoganHelper.DataStoreModuleReport("UpdateChannel",
                                        "ERROR code: " + code + ", msg : " + model.getMessage());
                                onFailure(model.getMessage());
                            }
                        } else {
                            LoganHelper.DataStoreModuleReport("UpdateChannel",
                                    "ERROR code: " + code + ", msg : " + model.getMessage());
                            onFailure(model.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (mAgoraPlayerView != null) {
                            // An empty or null message falls back to the localized join-channel
                            // error text.
                            if (TextUtils.isEmpty(msg)) {
                                mAgoraPlayerView.updatePlayerErrorStatus(HomePage.this.getString("gss_res_join_channel_error"));
                            } else {
                                mAgoraPlayerView.updatePlayerErrorStatus(msg);
                            }
                        }
                    }
                });
    }


    @Override
    public void onSelectChannel(ChannelInfoBean channelInfo, int index) {
        // Leaves the current channel before requesting the newly selected one, so the main player
        // never holds both.
        mAgoraPlayerView.leaveChannel();
        this.getChannelInfo(channelInfo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ll_go_live_layout){
            // open the live page
            goLivePage();
        }else if(id == R.id.ll_video_module_layout){
            if(!isNext()){
                return;
            }
            // display GSS side video.
            LoganHelper.IXPlayerModuleReport("VideoModuleOpen", " click to show.");
            // Opens page 258 with a video request that names the home source and carries no ids.
            GSSLib.openPage(258, new OpenVideoBean(null, null, "home_live_stream", false));
        }else {
            // The remaining ids belong to the floating window: its close button hides and releases
            // it, and a tap on its player opens the live page.
            if(id == R.id.iv_float_close_view){
                hideFloatView();
            }else if(id == R.id.avv_agora_video_layout){
                goLivePage();
            }
        }
    }

    // open the live page of the selected channel
    private void goLivePage() {
        // Both the gate and a chosen channel are needed before page 257 opens with
        // channelInfoBean.
        if(!isNext()){
            return;
        }
        if(channelInfoBean == null){
            return;
        }
        GSSLib.openPage(257, channelInfoBean);
    }


    /**
     * Blocks navigation when the network is down (with a toast), when there is no AuthBean, or
     * after a handled init error; the last two fail silently.
     */
    private boolean isNext() {
        // check the network.
        if(!NetworkUtils.isNetworkAvaialble(context)){
            ToastUtils.toastShort(context, getString("gss_res_network_error"));
            return false;
        }
        // check the auth
        AuthBean authBean = GSSLib.getAuthBean();
        if(authBean == null){
            return false;
        }
        // check the rtm login
        if(isInitFailed){
            return false;
        }
        return true;
    }

    // rtm push message
    private final RTMQuestProcessor.Callback callback = new RTMQuestProcessor.Callback() {
        @Override
        public void setPushRoomMessage(RTMStruct.RTMMessage message) {
            if(message.messageType == 99){
                // parse the complex type
                parseRTMComplexMessage(message);
            }
        }

        @Override
        public void setPushBroadcastMessage(RTMStruct.RTMMessage message) {
            if(message.messageType == 99){
                parseRTMComplexMessage(message);
            }
        }

        @Override
        public void setPushP2PMessage(RTMStruct.RTMMessage message) {
            if(message.messageType == 99){
                parseRTMComplexMessage(message);
            }
        }
    };
    private void parseRTMComplexMessage(RTMStruct.RTMMessage message) {
        try{
            // The attrs JSON must carry a subtype and an "m" payload; malformed messages are
            // logged with their id and text and dropped.
            RTMAttrBean bean = GsonUtils.json2Bean(message.attrs, RTMAttrBean.class);
            if(bean == null || bean.getSubtype() == null){
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MALFORM_MSG messageId: "
                        + message.messageId + ", mType: " + message.messageType
                        + ", message: " + message.stringMessage);
                return;
            }
            if(bean.getM() == null){
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MISSING_M messageId: "
                        + message.messageId + ", mType: " + message.messageType
                        + ", message: " + message.stringMessage);
                return;
            }
            // Subtype 40 is a feature-switch update. gameID and the all, chat and tips switches
            // must all be present; the first missing one is logged and the message dropped, and
            // only the three switches are written to AuthCheckConfig.
            if(bean.getSubtype() == 40){
                RTMMStreamConfBean clazz = GsonUtils.json2Bean(bean.getM(), RTMMStreamConfBean.class);
                if(clazz.getGameID() == null){
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: GAMEID messageId: "
                            + message.messageId + ", mType: " + message.messageType
                            + ", message: "
                            + message.stringMessage);
                    return;
                }
                if(clazz.getAllFunctionOnoff() == null){
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: ALL FUNCTION ON OFF messageId: "
                            + message.messageId + ", mType: " + message.messageType
                            + ", message: "
                            + message.stringMessage);
                    return;
                }
                if(clazz.getChatFunctionOnoff() == null){
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg",
                            "99_SUB40_ERROR: CHAT FUNCTION ON OFF messageId: "
                                    + message.messageId + ", mType: " + message.messageType
                                    + ", message: "
                                    + message.stringMessage);
                    return;
                }
                if(clazz.getTipsFunctionOnoff() == null){
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg",
                            "99_SUB40_ERROR: TIPS FUNCTION ON OFF messageId: "
                                    + message.messageId + ", mType: " + message.messageType
                                    + ", message: "
                                    + message.stringMessage);
                    return;
                }

                Boolean allOnOff = clazz.getAllFunctionOnoff();
                Boolean chatOnOff = clazz.getChatFunctionOnoff();
                Boolean tipOnOff = clazz.getTipsFunctionOnoff();

                AuthCheckConfig checkConfig = AuthCheckConfig.getInstance(context);
                checkConfig.setAllFuncSwitch(allOnOff);
                checkConfig.setChatFuncSwitch(chatOnOff);
                checkConfig.setTipFuncSwitch(tipOnOff);
            }else if(bean.getSubtype() == 42){
               // Subtype 42 reloads the current channel's info, so a maintenance response can
               // reach the handler; a null channelInfoBean makes this a no-op.
               RTMMaintenanceBean clazz =  GsonUtils.json2Bean(bean.getM(), RTMMaintenanceBean.class);
               if(clazz == null){
                   return;
               }
                getChannelInfo(channelInfoBean);
            }else if(bean.getSubtype() == 80){
                // update the user info of the logged-in user
                RTMMEnterMsgBean clazz = GsonUtils.json2Bean(bean.getM(), RTMMEnterMsgBean.class);
                if(clazz == null || clazz.getUserInfo() == null){
                    return;
                }
                HomeViewModel viewModel = RequestUtils.getHomeViewModel();
                BaseModel<AuthBean> data = viewModel.getLoginAuthLiveData().getValue();
                if(data == null || !data.isSuccess() || data.getData() == null){
                    return;
                }
                AuthBean authBean = data.getData();
                authBean.setUserInfo(clazz.getUserInfo());
                // Sets the same object back into the LiveData so observers of the login data see
                // the new user info.
                viewModel.getLoginAuthLiveData().setValue(data);

            }else if(bean.getSubtype() == 90){
                // 红点提示

                String redDotData = BehaviorControllerConfig.getInstance(context).getRedDotData();

                HashMap<String, Boolean> data = null;
                if(TextUtils.isEmpty(redDotData)){
                    data = new HashMap<>();
                }else{
                    data = GsonUtils.json2Bean(redDotData, HashMap.class);
                }
                data.put("user_mini_streamer_red_dot", true);
                // set value. for cache.
                RequestUtils.getLiveViewModel().getRedDotDataCache().setValue(data);
                // set cache
                BehaviorControllerConfig.getInstance(rootView.getContext()).
                        saveRedDotData(GsonUtils.bean2Json(data));

            }

        }catch (JsonSyntaxException e){
            // Only Gson syntax errors are caught here; they are logged with the message type and
            // raw attrs.
            LoganHelper.w("IX_RTM_MESSAGE_PARSE_ERROR: " + e.getMessage()
                    + ", mtype: " + message.messageType
                    + ", attr: " + message.attrs);
        }
    }

    @Override
    int getPageId() {
        // This page's id; the live page it opens uses 257 and the video module 258.
        return 256;
    }

    // LiveListAllView callback close main player.
    @Override
    public void onItemClick(ChannelInfoBean firstBean, int position) {
        // A tap in the full list replaces the current channel before opening its live page,
        // through the same isNext gate.
        channelInfoBean = firstBean;
        goLivePage();
    }

    @Override
    public void close() {
        // Closing the full list always hides the floating window. The main player restarts only if
        // the page came straight from onStartView and auth is present.
        hideFloatView();
        if(!isOnStartView){
            return;
        }
        AuthBean authBean = GSSLib.getAuthBean();
        if(authBean != null) {
            // auth ok.
            RtcEngine rtcEngine =
                    AgoraVideoInstance.getInstance().initStreamComponent(context, authBean.getAgoraAppID());
            mAgoraPlayerView.init(rtcEngine);
            // refresh channel-list
            getChannelList(false);
        }
    }

    /**
     * Hides the four list-area views together; showContent brings back the same set.
     */
    private void showError(){
        moreLayout.setVisibility(View.GONE);
        channelListView.setVisibility(View.GONE);
        goLiveLayout.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
    }

    private void showContent(){
        moreLayout.setVisibility(View.VISIBLE);
        channelListView.setVisibility(View.VISIBLE);
        goLiveLayout.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.VISIBLE);
    }
    private View mFloatVideoBar;
    private View mFloatContinueImage;
    private TextView mFloatContinueText;
    private View mFloatLayout;
    private AgoraVideoView floatAgoraPlayer;


    private void hideFloatView(){
        mFloatLayout.setVisibility(View.GONE);
        // Closing the floating window leaves and releases its player and reports a "Preview" tick
        // with no channel id.
        floatAgoraPlayer.leaveChannel();
        floatAgoraPlayer.release();
        GSSLib.sendTickChannel(null, "Preview");
    }

    @Override
    public void playerStatusChange(AgoraVideoView player, PlayerStatus status, int progress, String description) {

        // Main player updates are ignored while the floating window shows. Otherwise END or ERROR
        // refetches the channel list with isRetry true, unless the activity is paused.
        if(player.getId() == R.id.agora_player_view){
            if(mFloatLayout != null && (mFloatLayout.getVisibility() == View.VISIBLE)){
                // while show the small-floating-window, don't update the status.
                return;
            }
            // error or close callback list.
            if(status == PlayerStatus.END || status == PlayerStatus.ERROR){
                // 播放器已经关闭。
                if(mActivityState != GameLiveView.ActivityStatus.PAUSED){
                    getChannelList(true);  // 需要再获取频道相关信息
                }
            }
        }else if(player.getId() == R.id.avv_agora_video_layout){
            // Floating-player updates count only while its window is visible; each status shows
            // exactly one of spinner, continue text or continue image.
            if(mFloatLayout != null && mFloatLayout.getVisibility() == View.GONE){
                return;
            }
            switch (status){
                case LOADING:
                    mFloatContinueImage.setVisibility(View.GONE);
                    mFloatContinueText.setVisibility(View.GONE);
                    mFloatVideoBar.setVisibility(View.VISIBLE);
                    break;
                case PLAYING:
                    mFloatContinueImage.setVisibility(View.GONE);
                    mFloatContinueText.setVisibility(View.VISIBLE);
                    mFloatVideoBar.setVisibility(View.GONE);
                    break;
                case PAUSING:
                case ERROR:
                case END:
                    mFloatContinueImage.setVisibility(View.VISIBLE);
                    mFloatContinueText.setVisibility(View.GONE);
                    mFloatVideoBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
