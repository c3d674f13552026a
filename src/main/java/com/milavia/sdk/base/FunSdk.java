/*
 * Static entry point for the host app: every method except setLogEnable forwards to the single
 * FunSdkInternal instance, and setLogEnable goes to FunLog instead. The host is expected to call
 * the onXxx methods from its activity's own lifecycle overrides, and each call fans out to the
 * callbacks registered with registerLifecycleCallback. The app context, current activity,
 * foreground flag and reporting interface all live in that shared instance, so any caller of this
 * class sees the same state.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;

/**
 * 基础sdk
 */
@SuppressWarnings("unused")
public final class FunSdk {
    /**
     * The context is stored as given; if it is never set, getAppContext falls back to the
     * application context of the current activity.
     */
    public static void setAppContext(Context ctx) {
        FunSdkInternal.sdk.setAppContext(ctx);
    }

    public static Context getAppContext() {
        return FunSdkInternal.sdk.getAppContext();
    }

    public static void setActivity(Activity activity) {
        FunSdkInternal.sdk.setActivity(activity);
    }

    public static Activity getActivity() {
        return FunSdkInternal.sdk.getActivity();
    }

    /**
     * The map change is posted to the UI thread, so a callback registered off the main thread is
     * only dispatched to once that post has run. Registering again with the same owner replaces
     * the earlier callback.
     */
    public static void registerLifecycleCallback(Object owner, FunLifecycle.ILifecycleCallback callback) {
        FunSdkInternal.sdk.registerLifecycleCallback(owner, callback);
    }

    public static void unregisterLifecycleCallback(Object owner) {
        FunSdkInternal.sdk.unregisterLifecycleCallback(owner);
    }

    /**
     * 打印日志开关
     */
    public static void setLogEnable(boolean enable) {
        FunLog.setLogEnable(enable);
    }
    /**
     * Besides dispatching, this records the activity as current, so getActivity returns it without
     * a separate setActivity call.
     */
    public static void onCreated(Activity activity, Bundle savedInstanceState) {
        FunSdkInternal.sdk.onCreated(activity, savedInstanceState);
    }
    public static void onNewIntent(Intent intent) {
        FunSdkInternal.sdk.onNewIntent(intent);
    }
    public static void onStarted() {
        FunSdkInternal.sdk.onStarted();
    }
    public static void onRestarted() {
        FunSdkInternal.sdk.onRestarted();
    }
    /**
     * onResumed sets the foreground flag to true and onPaused sets it to false, so
     * isAppInForeground reflects whichever of the two ran last.
     */
    public static void onResumed() {
        FunSdkInternal.sdk.onResumed();
    }
    public static void onPaused() {
        FunSdkInternal.sdk.onPaused();
    }
    public static void onStopped() {
        FunSdkInternal.sdk.onStopped();
    }
    public static void onDestroyed() {
        FunSdkInternal.sdk.onDestroyed();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        FunSdkInternal.sdk.onConfigurationChanged(newConfig);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FunSdkInternal.sdk.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        FunSdkInternal.sdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 设置上报信息的接口
     */
    public static void setBiInterface(BIInterface biInterface) {
        FunSdkInternal.sdk.setBiInterface(biInterface);
    }

    /**
     * 获取上报信息的接口
     */
    public static BIInterface getBiInterface() {
        return FunSdkInternal.sdk.getBiInterface();
    }
    /**
     * Returns false until the first onResumed call.
     */
    public static boolean isAppInForeground(){
        return FunSdkInternal.sdk.isAppInForeground();
    }

}
