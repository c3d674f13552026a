/*
 * Base class that each SDK module extends: initialize receives the module's JSON config, and every
 * other hook for user, payment, lifecycle, activity-result and install-referrer events has an
 * empty body, so a module overrides only the events it handles. This class never sets the
 * moduleInitialized flag itself; it is only stored and read through its setter and getter.
 */
package com.obterex.sdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

/**
 * 所有模块的基类: ObterexSdk 通过反射加载 com.obterex.sdk.<m>.Obterex<M>.getInstance(),
 * 用远程配置中该模块的配置初始化, 并把生命周期和用户事件分发给每个已启用的模块.
 */
public abstract class BaseModule {

    protected JSONObject moduleConfig;
    protected boolean moduleInitialized;

    /**
     * A subclass may throw to report a failed setup; the exception goes to whoever calls
     * initialize.
     */
    public abstract void initialize(JSONObject moduleConfig) throws Exception;

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    public void setModuleInitialized(boolean moduleInitialized) {
        this.moduleInitialized = moduleInitialized;
    }

    /**
     * 需要登录后才初始化的模块返回 true, 安装时先挂起, 登录后再初始化.
     */
    public boolean isUserLoginRequired() {
        return false;
    }

    public boolean isHelperEnabled(String helperName) {
        // By default every named helper reports as disabled; a module overrides this to turn on
        // the helpers it supports.
        return false;
    }

    public void onNewUser(String userId) {
    }

    public void onUserLogin(String userId) {
    }

    public void onUserLogout() {
    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {
    }

    public void onUserInfoUpdate(JSONObject userInfo) {
    }

    public void onPayment(String orderId, String amount, String currency, JSONObject receipt) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }
}
