/*
 * Runs the live-stream screen. It inflates the layout, wires the click handlers, and observes two
 * LiveData streams from a LiveViewModel held in GSSLib.globalViewModelStore: channel info, which
 * fills the title, viewer count, owner name and avatar, and a map from stream ID to subscribed
 * flag, which switches the follow widget. Page lifecycle callbacks are passed on to the
 * GSSLiveView, which also supplies the back object when the page stops. The float button moves the
 * root ViewAnimator to its second child and hands the stream to LiveFloatView after saving the
 * current streaming status, which callBackLiveRoom later restores.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LiveFloatWarnView;

import java.util.HashMap;

/**
 * Implements LiveFloatViewInterface so the float view can call back into this page to return to
 * the full live room.
 */
public class LivePage extends BasePage implements View.OnClickListener, LiveFloatView.LiveFloatViewInterface {

    private TextView mLiveTitle, mLiveName;
    private ImageView mLiveHeadImage;
    private GSSLiveView liveLayout;
    private TextView mFollowTv;
    private TextView mLiveViewerCounts;

    // Child indexes of subscribeLayout
    private final int SUBSCRIBE_LOADING = 0, SUBSCRIBE_FOLLOW = 1, SUBSCRIBE_SUCCESS = 2;

    /**
     * Child 0 holds the full live room and child 1 is shown while in float mode; onClick and
     * callBackLiveRoom switch between them.
     */
    private ViewAnimator rootLayout;
    private LinearLayout mLiveInfoLayout;
    private ViewAnimator subscribeLayout;

    private LiveFloatView mFloatLiveView;
    private LiveFloatWarnView mFloatWarnView;

    /**
     * Set lazily by getLiveViewModel, so read it through that method rather than directly.
     */
    private LiveViewModel liveViewModel;

    // Streaming status to restore when leaving float mode
    private GSSLib.StreamingStatus oldStatus;

    protected LivePage(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.gss_res_live_page_layout);
        rootLayout = findViewById(R.id.va_root_layout);
        mFloatLiveView = findViewById(R.id.lfv_live_float_view);
        mFloatLiveView.setLiveFloatViewInterface(this);
        liveLayout = findViewById(R.id.glv_live_layout);
        liveLayout.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.view_subscribe_btn).setOnClickListener(this);
        mLiveTitle = findViewById(R.id.tv_live_title);
        mLiveName = findViewById(R.id.iv_live_user_name);
        mLiveHeadImage = findViewById(R.id.iv_live_user_image);
        mFollowTv = findViewById(R.id.follow_tv);
        mFollowTv.setOnClickListener(this);
        mLiveViewerCounts = findViewById(R.id.tv_live_viewer_counts);
        mLiveInfoLayout = findViewById(R.id.ll_live_info_layout);
        subscribeLayout = findViewById(R.id.va_subscribe_layout);
        liveLayout.initData(this);

        ImageView mFloatBtnImage = findViewById(R.id.iv_float_btn_image);
        mFloatBtnImage.setOnClickListener(this);

        mFloatWarnView = findViewById(R.id.fl_float_warning);

        // Passing this as the owner ties both observers to the page's lifecycle; the first call
        // here also creates the shared view model.
        getLiveViewModel().getSubsLiveDataCache().observe(this, this::subscribeChange);
        getLiveViewModel().getChannelInfoMutableLiveData().observe(this, this::updateTitleInfo);

        // When the picture-in-picture config switch is off, the float button is hidden, so float
        // mode cannot be entered from this page.
        mFloatBtnImage.setVisibility(LiveCheckConfig.getInstance().isPipLiveFunctionOnoff() ? View.VISIBLE : View.GONE);

        ImageView audioOnlyBtn = findViewById(R.id.audio_only_btn);
        audioOnlyBtn.setOnClickListener(this);

        // One CenterCrop serves both loads; the WebpDrawableTransformation wrapper applies the
        // same crop to animated WebP drawables, which the plain optional transform does not cover.
        CenterCrop options = new CenterCrop();
        Glide.with(context)
                .load(R.drawable.gss_res_float_live_btn_icon)
                .optionalTransform(options)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(options))
                .into(mFloatBtnImage);

        Glide.with(context)
                .load(R.drawable.gss_res_audio_mode_icon)
                .optionalTransform(options)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(options))
                .into(audioOnlyBtn);
    }

    @Override
    protected void onStartView(int status) {
        super.onStartView(status);
        // Only a ChannelInfoBean argument sets the title and auth state here; any other
        // extentObject leaves the title for updateTitleInfo to fill.
        if (extentObject instanceof ChannelInfoBean) {
            ChannelInfoBean bean = (ChannelInfoBean) extentObject;
            mLiveTitle.setText(bean.getChannelName());
            liveLayout.setAuthed(bean);
        }
        mFloatLiveView.initPlayer();
    }


    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        liveLayout.onActivityResumed();
        // In float mode the Agora video follows the activity: pause(false) is called on resume
        // here and pause(true) on pause below.
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
            AgoraVideoInstance.getInstance().pause(false);
        }
    }

    @Override
    protected void enterAudioMode() {
        super.enterAudioMode();
        liveLayout.enterAudioMode();
    }

    @Override
    protected void exitAudioMode() {
        super.exitAudioMode();
        liveLayout.exitAudioMode();
    }

    @Override
    protected void onActivityPaused() {
        super.onActivityPaused();
        liveLayout.onActivityPaused();
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
            AgoraVideoInstance.getInstance().pause(true);
        }
    }

    @Override
    protected void onStopView() {
        super.onStopView();
        // The status is read before stopView runs, so backObject records the state the live view
        // had while still running.
        this.backObject = liveLayout.getLiveViewStatus();
        liveLayout.stopView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        liveLayout.closeLive();
        getLiveViewModel().getSubsLiveDataCache().removeObserver(this::subscribeChange);
        getLiveViewModel().getChannelInfoMutableLiveData().removeObserver(this::updateTitleInfo);

        mFloatLiveView.releasePlayer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBack();
        } else if (id == R.id.view_subscribe_btn) {
            ChannelInfo channelInfo = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
            // The unfollow dialog opens only for a subscribed channel; a tap while not subscribed
            // does nothing.
            if (isSubscribed(channelInfo)) {
                DialogHelperInstance.getInstance().showWebDialog(context, getString("gss_res_un_follow_string"),
                        getString("gss_res_is_un_foloow_string") + " " + channelInfo.getOwnerName() + "?",
                        getString("gss_res_no_string"), getString("gss_res_yes_string"),
                        confirm -> {
                            if (confirm) {
                                // Neither callback changes the widget; in this class it changes
                                // only when the observed subscription map updates through
                                // subscribeChange.
                                if (channelInfo != null && !TextUtils.isEmpty(channelInfo.getStreamID())) {
                                    RequestUtils.requestUnSubscribeApi(context, this, channelInfo.getStreamID(), new RequestUtils.StateInterface() {
                                        @Override
                                        public void onSuccess() {
                                            ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_un_schedule_success"));
                                        }

                                        @Override
                                        public void onFailure(String errorMessage) {
                                            ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_un_schedule_fail"));
                                        }
                                    });
                                }
                            }
                        });

            }
        } else if (id == R.id.follow_tv) {
            ChannelInfo channelInfo = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
            // The loading child is shown before the request; on success nothing here leaves it, so
            // the switch to success comes from subscribeChange, while failure puts the follow
            // button back.
            if (channelInfo != null && !isSubscribed(channelInfo)) {
                showSubscribeStatus(SUBSCRIBE_LOADING);
                RequestUtils.requestSubscribeApi(context, this, channelInfo.getStreamID(),
                        1, new RequestUtils.StateInterface() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_schedule_success"));
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_schedule_fail"));
                                showSubscribeStatus(SUBSCRIBE_FOLLOW);
                                // The follow view is also made visible again on failure.
                                subscribeLayout.setVisibility(View.VISIBLE);
                            }
                        });

            }
        } else if (id == R.id.iv_float_btn_image) {
            ChannelInfo mCurrentChannelInfo = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
            // Float needs a streamer camera UID above zero: a UID of 0 gives the not-float-live
            // warning, while a valid UID with isShowFloatLive false gives the float error warning
            // instead.
            if (mCurrentChannelInfo != null && mCurrentChannelInfo.getStreamerCameraUid() > 0) {
                if (mFloatLiveView.isShowFloatLive()) {
                    // The status is saved before it is overwritten with Float, so callBackLiveRoom
                    // can put it back.
                    oldStatus = GSSLib.getCurrentStreamingStatus();
                    rootLayout.setDisplayedChild(1);
                    liveLayout.enterLiveFloatMode();
                    mFloatLiveView.startVideoPlayer(mCurrentChannelInfo.getStreamerCameraUid());
                    GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Float);
                } else {
                    mFloatWarnView.showWarning(getString("gss_res_float_live_error_text"));
                }
            } else {
                mFloatWarnView.showWarning(getString("gss_res_not_float_live_warn_text"));
            }
        } else if (id == R.id.audio_only_btn) {
            GSSLib.enterAudioMode();
        }
    }

    /**
     * Observer for the subscription map; it looks up the current channel's stream ID, and a
     * missing entry or false both lead to the follow button.
     */
    private void subscribeChange(HashMap<Long, Boolean> map) {
        ChannelInfo channelInfo = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
        if (channelInfo == null) {
            return;
        }
        String streamID = channelInfo.getStreamID();
        if (TextUtils.isEmpty(streamID)) {
            return;
        }
        // The string ID is parsed to the map's Long key, so a non-numeric stream ID makes
        // Long.valueOf throw here.
        Boolean isSubs = map.get(Long.valueOf(streamID));
        // The null check comes first because unboxing a missing entry would throw.
        if (isSubs != null && isSubs) {
            showSubscribeStatus(SUBSCRIBE_SUCCESS);
        } else {
            showSubscribeBtn();
        }
    }

    /**
     * Observer for channel info. A null channel or an empty owner name hides the owner section and
     * forces the count to "1", even if a count was set above; for example a view count of "120"
     * with no owner name shows "1".
     */
    public void updateTitleInfo(ChannelInfo channelInfo) {
        if (channelInfo != null) {
            // The float view gets the streamer UID even when the owner section ends up hidden.
            mFloatLiveView.setUid(channelInfo.getStreamerCameraUid());
            String viewerCounts = channelInfo.getView();
            mLiveTitle.setText(channelInfo.getChannelName());
            // An empty view count shows as "1".
            mLiveViewerCounts.setText(TextUtils.isEmpty(viewerCounts) ? "1" : viewerCounts);
            String ownerName = channelInfo.getOwnerName();
            if (!TextUtils.isEmpty(ownerName)) {
                mLiveName.setText(ownerName);
                mLiveInfoLayout.setVisibility(View.VISIBLE);
                // The follow widget is set from the view model's stored flag as well as from
                // subscribeChange, so either update can switch it.
                if (isSubscribed(channelInfo)) {
                    showSubscribeStatus(SUBSCRIBE_SUCCESS);
                } else {
                    showSubscribeBtn();
                }
                // With an empty avatar URL no load is started and the image view keeps whatever it
                // showed before; on a failed load the default circle image is used.
                if (!TextUtils.isEmpty(channelInfo.getOwnerAvatar())) {
                    Glide.with(rootView)
                            .load(channelInfo.getOwnerAvatar())
                            .circleCrop()
                            .placeholder(R.drawable.gss_res_head_default_circle_image)
                            .error(R.drawable.gss_res_head_default_circle_image)
                            .into(mLiveHeadImage);
                }
            } else {
                mLiveViewerCounts.setText("1");
                mLiveInfoLayout.setVisibility(View.GONE);
            }
        } else {
            mLiveViewerCounts.setText("1");
            mLiveInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a null channel or an empty stream ID; otherwise it asks the view model
     * with the ID parsed as a long.
     */
    private boolean isSubscribed(ChannelInfo channelInfo) {
        if (channelInfo == null) {
            return false;
        }
        String streamID = channelInfo.getStreamID();
        if (TextUtils.isEmpty(streamID)) {
            return false;
        }
        return getLiveViewModel().getSubscribeData(Long.parseLong(streamID));
    }

    /**
     * Uses the library-wide GSSLib.globalViewModelStore instead of this page, so the LiveViewModel
     * returned is whatever that store holds and is shared with any other code reading it;
     * NewInstanceFactory builds it through its no-argument constructor.
     */
    private LiveViewModel getLiveViewModel() {
        if (liveViewModel == null) {
            ViewModelProvider.NewInstanceFactory viewModelFactory = new ViewModelProvider.NewInstanceFactory();
            liveViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, viewModelFactory).get(LiveViewModel.class);
        }
        return liveViewModel;
    }

    private void showSubscribeBtn() {
        // The label is " + " followed by the localized follow string.
        String follow = " + " + getString("gss_res_follow_tv");
        mFollowTv.setText(follow);
        showSubscribeStatus(SUBSCRIBE_FOLLOW);
    }

    /**
     * Switches the displayed child and sizes the widget: success becomes an 18dp square, follow
     * keeps wrap-content width at 18dp height, and loading keeps whatever size was last set.
     */
    private void showSubscribeStatus(int status) {
        subscribeLayout.setDisplayedChild(status);
        if (status == SUBSCRIBE_SUCCESS) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dp2px(context, 18f), Utils.dp2px(context, 18f));
            subscribeLayout.setLayoutParams(params);
        } else if (status == SUBSCRIBE_FOLLOW) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dp2px(context, 18f));
            subscribeLayout.setLayoutParams(params);
        }
    }

    /**
     * Undoes float entry in reverse: the room layout is shown again, the live view leaves float
     * mode, and the status saved in onClick is restored.
     */
    @Override
    public void callBackLiveRoom() {
        rootLayout.setDisplayedChild(0);
        liveLayout.exitLiveFloatMode();
        GSSLib.setStreamingStatus(oldStatus);
    }

    /**
     * Leaving float mode from the float view follows the same path as returning to the room.
     */
    @Override
    public void exitLiveFloatMode() {
        callBackLiveRoom();
    }

    /**
     * Fixed ID for this page type; VideoPage returns 258.
     */
    @Override
    int getPageId() {
        return 257;
    }

    /**
     * Never consumes touch events, so they pass on to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
