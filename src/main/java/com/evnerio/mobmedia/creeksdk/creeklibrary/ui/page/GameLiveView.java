/*
 * Hosts a stack of in-SDK pages inside one frame, along with a pulsing warning overlay, a
 * repeating channel heartbeat and teardown of the streaming session. openPage creates pages by id
 * and keeps them in innLinkList in opening order. nextPageView swaps a page into rootPageView, and
 * onBack pops the last page and reshows the one beneath it. A main-looper handler drives two
 * timers: the heartbeat that reports channelId and mode to the server, and the five-second warning
 * timeout. Lifecycle callbacks registered on attach forward resume and pause to the visible page,
 * and both detaching and destroying the host activity run shutDownLive.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSGameStoreRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.TickChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;

import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Response;

public class GameLiveView extends FrameLayout {

    private static final String TAG = GameLiveView.class.getName();
    private View gameWarningButton;
    private View gameWarningImage;

    enum ActivityStatus {
        RESUMED,
        PAUSED
    }

    /**
     * Page stack, oldest first. openPage adds a page only when getInnLink finds none with that id,
     * so an id appears at most once.
     */
    private final LinkedList<BasePage> innLinkList = new LinkedList<>();
    private BasePage currentPage;
    private FrameLayout rootPageView;
    /**
     * Id of the page shown before the current one, handed to the incoming page's onStartView.
     */
    private int oldPageFlag;

    public final static String MODE_TICK_CHANNEL_AUDIO = "Audio";
    public final static String MODE_TICK_CHANNEL_VIDEO = "Video";
    public final static String MODE_TICK_CHANNEL_LAYER = "Layer";
    public final static String MODE_TICK_CHANNEL_PREVIEW = "Preview";

    /**
     * Set by tickChannelMsg and read on every heartbeat; a null channelId ends the repeating tick
     * at its next message.
     */
    private Long channelId;
    private String mode;
    /**
     * The two message codes differ, so removeMessages for one timer leaves the other timer's
     * pending message in place.
     */
    private final int TICK_CHANNEL_MSG = 0x1100;
    private final int TICK_WARNING_TIME_MSG = 0x1200;

    public GameLiveView(Context context) {
        super(context);
        initView();
    }

    public GameLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.gss_res_live_root_view, this);
        rootPageView = findViewById(R.id.fl_root_page_view);
        gameWarningImage = findViewById(R.id.view_game_warning_image);
        gameWarningButton = findViewById(R.id.iv_game_warning_button);
        // Does nothing; showGameWarning installs the real listener each time it shows a warning.
        gameWarningButton.setOnClickListener(v -> {
        });
        // The view must be focusable and hold focus to receive the back key; reacting only to
        // ACTION_UP runs onBack once per press, and its return value decides whether the key is
        // consumed.
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                return onBack();
            }
            return false;
        });
    }

    /**
     * Passing null hides the overlay and stops its pulse. A warning is ignored while streaming is
     * in float or audio status. Otherwise the overlay pulses and a five-second timeout is armed;
     * each call rearms it, so a second warning within five seconds extends the display.
     */
    public void showGameWarning(WarningBean warningBean) {
        if (warningBean == null) {
            gameWarningImage.clearAnimation();
            gameWarningImage.setVisibility(GONE);
            gameWarningButton.setVisibility(GONE);
            return;
        }
        GSSLib.StreamingStatus streamingStatus = GSSLib.getCurrentStreamingStatus();
        if (streamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float || streamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio) {
            return;
        }
        Animation animation = getWarningAnimation();
        gameWarningImage.setVisibility(VISIBLE);
        gameWarningButton.setVisibility(VISIBLE);
        gameWarningImage.setAnimation(animation);
        animation.start();
        sendWarningTimeMsg(5 * 1000);
        // Acts only when the warning has a non-empty path: hides the overlay, leaves video by
        // switching to audio mode or else closes the streaming, then asks the game store listener,
        // if one is set, to navigate to the path.
        gameWarningButton.setOnClickListener(view -> {
            String path = warningBean.getPath();
            if (!TextUtils.isEmpty(path)) {
                showGameWarning(null);
                if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
                    enterAudioMode();
                } else {
                    GSSLib.closeGameStreaming();
                }
                GSSGameStoreRequestListener gameStoreRequestListener = GSSLib.getGamestoreListener();
                if (gameStoreRequestListener != null) {
                    gameStoreRequestListener.OnNavigateTo(path);
                }
            }
        });
    }

    /**
     * Fades from full to 10% opacity in one second and back, repeating forever, so only
     * clearAnimation stops it.
     */
    private Animation getWarningAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        return alphaAnimation;
    }

    private void sendWarningTimeMsg(long delayedTime) {
        if (mHandler == null) {
            return;
        }
        // Clearing the pending timeout first keeps a single timeout queued.
        mHandler.removeMessages(TICK_WARNING_TIME_MSG);
        mHandler.sendEmptyMessageDelayed(TICK_WARNING_TIME_MSG, delayedTime);
    }

    /**
     * Returns false only when the stack is empty, letting the key reach the host. Otherwise it
     * pops and destroys the top page and reshows the page beneath it with the popped page's
     * backObject. If no page remains, it closes the streaming.
     */
    public boolean onBack() {
        if (innLinkList.size() > 0) {
            BasePage basePage = innLinkList.pollLast();
            if (basePage != null) {
                basePage.onStopView();
                basePage.onDestroy();
                // Setting currentPage to null stops nextPageView from stopping the already-stopped
                // page again. oldPageFlag keeps the popped page's id: with stack [256, 257], back
                // reshows 256 with onStartView(257).
                oldPageFlag = currentPage.getPageId();
                currentPage = null;
                BasePage previousPage = innLinkList.peekLast();
                if (previousPage != null) {
                    previousPage.setBackObject(basePage.backObject);
                    nextPageView(previousPage);
                    return true;
                }
            }
            GSSLib.closeGameStreaming();
            return true;
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Callbacks are registered only when the context is an Activity. shutDownLive unregisters
        // them under the same check.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
        // 256 is the home page
        openPage(256, null);
    }

    /**
     * An id already in the stack is reshown as is: it is not re-created, its extent object is not
     * updated and its position in the list does not change. An id that newInstance does not know
     * does nothing.
     */
    public void openPage(int pageId, Object extentObject) {
        BasePage basePage = getInnLink(pageId);
        if (basePage == null) {
            basePage = newInstance(pageId);
            if (basePage == null) {
                return;
            }
            basePage.onCreateView();
            basePage.setExtentObject(extentObject);
            innLinkList.add(basePage);
        }
        nextPageView(basePage);
    }

    /**
     * Maps 256, 257 and 258 to the home, live and video pages; any other id yields null.
     */
    private BasePage newInstance(int pageId) {
        if (pageId == 256) {
            return new HomePage(getContext());
        }
        if (pageId == 257) {
            return new LivePage(getContext());
        }
        if (pageId == 258) {
            return new VideoPage(getContext());
        }
        return null;
    }

    /**
     * Stops the outgoing page and records its id. Emptying the container first keeps exactly one
     * page view attached before the new page is shown and started.
     */
    private void nextPageView(BasePage basePage) {
        if (currentPage != null) {
            currentPage.onStopView();
            oldPageFlag = currentPage.getPageId();
        }
        rootPageView.removeAllViews();
        basePage.show(rootPageView);
        currentPage = basePage;
        currentPage.onStartView(oldPageFlag);
    }

    /**
     * Linear scan that returns the first page with a matching id, or null.
     */
    private BasePage getInnLink(int pageId) {
        for (BasePage basePage : innLinkList) {
            if (basePage.getPageId() == pageId) {
                return basePage;
            }
        }
        return null;
    }

    /**
     * Notifies the page, then grows the view from GSSLib.mEntryPos to its own bounds while fading
     * it in over 200 ms and makes it visible. The streaming status is left unchanged here.
     */
    public void exitAudioMode() {
        if (currentPage != null) {
            currentPage.exitAudioMode();
        }

        ScaleAnimation scaleAnimation = Utils.scaleAnim(false, GSSLib.mEntryPos, new Rect(getLeft(), getTop(), getRight(), getBottom()));
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(200);
        setAnimation(animationSet);
        setVisibility(VISIBLE);
    }

    /**
     * Does nothing when already in audio. Only a Video status is switched to Audio; other statuses
     * stay as they are. The view shrinks toward GSSLib.mEntryPos and fades out over 200 ms, then
     * is set to GONE.
     */
    public void enterAudioMode() {
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio) {
            return;
        }

        if (currentPage != null) {
            currentPage.enterAudioMode();
        }

        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
            GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Audio);
        }
        ScaleAnimation scaleAnimation = Utils.scaleAnim(true, new Rect(getLeft(), getTop(), getRight(), getBottom()), GSSLib.mEntryPos);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(200);
        setAnimation(animationSet);
        setVisibility(GONE);
    }

    public void exitLiveFloatMode() {
        if (currentPage != null) {
            currentPage.exitLiveFloatMode();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Teardown runs before the framework detach.
        shutDownLive();
        super.onDetachedFromWindow();
    }

    /**
     * Both timers run on the main looper, so their handlers can touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == TICK_CHANNEL_MSG) {
                if (channelId == null) {
                    return;
                }
                // With no network the request is skipped but the tick is still rescheduled, so
                // reports resume once connectivity returns.
                if (NetworkUtils.isNetworkAvaialble(getContext())) {
                    tickChannel(channelId, mode);
                }
                sendTickChannelMsg();
            } else if (msg.what == TICK_WARNING_TIME_MSG) {
                if (gameWarningButton != null) {
                    gameWarningButton.setVisibility(GONE);
                }
                if (gameWarningImage != null) {
                    gameWarningImage.clearAnimation();
                    gameWarningImage.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * The interval is re-read on every tick and is in seconds, so 30 schedules the next tick in
     * 30000 ms. A value of zero or less leaves no tick pending, which stops the heartbeat.
     */
    private void sendTickChannelMsg() {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(TICK_CHANNEL_MSG);
        long channelTickInterval = AuthCheckConfig.getInstance(getContext()).getChannelTickInterval();
        if (channelTickInterval > 0) {
            mHandler.sendEmptyMessageDelayed(TICK_CHANNEL_MSG, channelTickInterval * 1000);
        }
    }

    /**
     * The first report goes out after one full interval, not immediately.
     */
    public void tickChannelMsg(Long channelId, String mode) {
        this.channelId = channelId;
        this.mode = mode;
        sendTickChannelMsg();
    }

    /**
     * Removing all handler messages cancels both timers. Every page is released and the stack is
     * emptied, so a later onBack returns false. The video engine, dialogs, downloads and RTM
     * session are then released, and the lifecycle callbacks are unregistered.
     */
    private void shutDownLive() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (gameWarningImage != null) {
            gameWarningImage.clearAnimation();
        }

        for (BasePage page : innLinkList) {
            page.releaseView();
        }
        innLinkList.clear();
        AgoraVideoInstance.getInstance().engineRelease();
        DialogHelperInstance.getInstance().dialogRelease();
        DownloadTaskManage.getInstance(getContext()).release();
        bye();
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }

    }

    private void bye() {
        LoganHelper.w("FE_RTM_BYE");
        GssRTMClient.getInstance().bye();
    }

    private void tickChannel(Long channelID, String mode) {
        TickChannelBody body = new TickChannelBody();
        body.channelID = channelID;
        body.mode = mode;
        // Sends the heartbeat asynchronously with the current access token. Success and failure
        // are only logged, and no retry happens here because the handler has already scheduled the
        // next tick.
        RequestClient.getApi(AuthApi.class, getContext()).tickChannel(GSSLib.getAccessToken(), body).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    LogHelper.e(TAG, response.message());
                    LoganHelper.DataStoreModuleReport("TickChannel", "Error: message =" + response.message());
                } else {
                    LoganHelper.DataStoreModuleReport("TickChannel", "Success: " + new Gson().toJson(response.body()));
                }
                // Total cost is the time between sending the request and receiving the response,
                // in milliseconds. Missing x-cost and x-logid headers are reported as "0" and an
                // empty string.
                LoganHelper.DataStoreModuleReport("TickChannel", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                LoganHelper.DataStoreModuleReport("TickChannel", "ResponseError: message =" + t.getMessage());
            }

        });
    }

    /**
     * Resume and pause are forwarded to the visible page only for the activity this view lives in;
     * the other events are logged.
     */
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogHelper.i(TAG, "gss-attached activity has been created.");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogHelper.i(TAG, "gss-attached activity has been started.");
            LoganHelper.w("FE_ACTIVITY_STATUS: Started");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (null != currentPage && activity == getContext()) {
                currentPage.onActivityResumed();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (null != currentPage && activity == getContext()) {
                currentPage.onActivityPaused();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogHelper.i(TAG, "gss-attached activity has been stopped.");
            LoganHelper.w("FE_ACTIVITY_STATUS: Stopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        // Matches by activity instance, so only destroying the host activity shuts this view down.
        @Override
        public void onActivityDestroyed(Activity activity) {

            Context context = getContext();
            if (context instanceof Activity) {
                Activity currentActivity = (Activity) context;

                if (currentActivity == activity) {
                    LogHelper.i(TAG, "gss-attached activity has been destroyed.");
                    LoganHelper.w("FE_ACTIVITY_STATUS: Destroyed");
                    shutDownLive();
                }
            }
        }
    };

}
