/*
 * Base class for SDK pages that inflate a root view, attach it full-size into a parent container,
 * and drive an androidx LifecycleRegistry from their own create, start, stop and destroy callbacks
 * so observers can bind to a page. The isStop and isDestroy flags record how far teardown has
 * gone, and releaseView uses them to run whichever of stop and destroy remain. The page swallows
 * every touch on an inflated root, tracks the host activity's paused or resumed state, and, on
 * leaving audio mode, may show a ranking dialog once.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

public abstract class BasePage implements LifecycleOwner, View.OnTouchListener {
    public static final int GSS_PAGE_HOME_FLAG = 0x100;

    public static final int GSS_PAGE_LIVE_FLAG = 0x101;

    public static final int GSS_PAGE_VIDEO_FLAG = 0x102;

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract int getPageId();


    protected Object extentObject;
    protected GameLiveView.ActivityStatus mActivityState;
    protected Object backObject;
    protected View rootView;
    /**
     * Cleared by onCreateView and onStartView, set by onDestroy and onStopView; releaseView reads
     * both to skip steps already done.
     */
    boolean  isStop = false,isDestroy = false;

    /**
     * Uses the runtime class, so log lines name the concrete subclass.
     */
    private final String TAG = getClass().getName();
    protected Context context;
    protected LifecycleRegistry lifecycleRegistry;

    protected BasePage(Context context) {
        this.context = context;
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    protected void onCreateView() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        LogHelper.i(TAG, "page activity -onCreateView");
        isDestroy = false;
    }

    protected void onStartView(int startupMode) {
        isStop = false;
        // Sends ON_RESUME rather than ON_START; from CREATED the registry still dispatches
        // ON_START first, then ON_RESUME.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        LogHelper.i(TAG, "page activity -onStartView");
    }

    protected void onActivityResumed() {
        mActivityState = GameLiveView.ActivityStatus.RESUMED;
    }

    protected void enterAudioMode() {
    }

    protected void exitAudioMode() {
        // Only an audio stream is switched back to video; any other status is left alone.
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio) {
            GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Video);
        }
        showRankDialog();
    }

    protected void onActivityPaused() {
        mActivityState = GameLiveView.ActivityStatus.PAUSED;
    }

    protected void onStopView() {
        isStop = true;
        // ON_PAUSE leaves the registry in STARTED; ON_STOP is only dispatched later, as part of
        // moving to DESTROYED in onDestroy.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        LogHelper.i(TAG, "page activity -onStopView");
    }

    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        LogHelper.i(TAG, "page activity -onDestroy");
        isDestroy = true;
    }

    /**
     * Recurses at most once: a running page runs onStopView, then the second call sees isStop and
     * runs onDestroy; a destroyed page does nothing.
     */
    protected void releaseView() {
        if(isDestroy) return;
        if(isStop) {
            onDestroy();
            return;
        }
        onStopView();
        releaseView();
    }

    protected void onBack() {
        GSSLib.onBackPage();
    }

    protected void setContentView(int layoutId) {
        // Inflated with no parent, so the layout's root params are dropped; show supplies
        // MATCH_PARENT instead.
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        rootView.setOnTouchListener(this);
    }

    public void setRootView(View view) {
        // Unlike setContentView, this does not attach the touch listener to the view.
        rootView = view;
    }

    protected <T extends View> T findViewById(int id) {
        // Requires a root view from setContentView or setRootView, otherwise this throws a
        // NullPointerException.
        return rootView.findViewById(id);
    }

    public void setExtentObject(Object extentObject) {
        this.extentObject = extentObject;
    }

    public void setBackObject(Object object) {
        this.backObject = object;
    }

    /**
     * LifecycleOwner接口函数，用于绑定扩展组件。
     * @return 返回一个Lifecycle接口对象
     */
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    public void show(ViewGroup fatherView) {
        if (rootView != null){
            fatherView.addView(rootView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            // Pages must set a root view before being shown.
            throw new IllegalThreadStateException("BasePage:root view is null");
        }
    }

    public void exitLiveFloatMode() {

    }

    protected void showRankDialog() {
        if (TextUtils.equals(GSSLib.path, "4000")) {
            // Cleared before the URL check, so the dialog is attempted at most once per time path
            // is set.
            GSSLib.path = null;
            String url = AuthCheckConfig.getInstance(context).getClentRankingIcon();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            DialogHelperInstance.getInstance().showGuideRechargeDialog(context, url, true);
        }
    }

    // 消费所有触摸事件，避免穿透到下层视图
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
