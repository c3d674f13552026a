/*
 * Keeps one Flow per account flow in a lazily created singleton. A flow's callback is registered
 * with attach, its outcome is recorded with the matching success or fail setter, and the call
 * method delivers it; on success the user passed on is the one AccountManager holds at the moment
 * of the call. The expected order is attach, set, call, and a call without a recorded result
 * reports the default closed-by-user code.
 */
package com.obterex.sdk.account.impl;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;

/**
 * Holds the caller's callback of each flow (login, switch, bind role, verify) and its outcome.
 * set...Success/Fail records the outcome; call... delivers it once, with the account user on
 * success, and forgets the callback.
 */
public class CallbackManager {

    private static CallbackManager instance;

    private final Flow login = new Flow("login");
    private final Flow switchAccount = new Flow("switch");
    private final Flow bindRole = new Flow("bind");
    private final Flow verify = new Flow("verify");

    public static CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    public void attachLoginCallback(FPAccountVerifyCallback callback) {
        login.attach(callback);
    }

    public void attachSwitchCallback(FPAccountVerifyCallback callback) {
        switchAccount.attach(callback);
    }

    public void attachBindCallback(FPAccountVerifyCallback callback) {
        bindRole.attach(callback);
    }

    public void attachVerifyCallback(FPAccountVerifyCallback callback) {
        verify.attach(callback);
    }

    public void setLoginAccountSuccess() {
        login.setResult(true, 0);
    }

    public void setLoginAccountFail(int reason) {
        login.setResult(false, reason);
    }

    public void setSwitchAccountSuccess() {
        switchAccount.setResult(true, 0);
    }

    public void setSwitchAccountFail(int reason) {
        switchAccount.setResult(false, reason);
    }

    public void setBindRoleSuccess() {
        bindRole.setResult(true, 0);
    }

    public void setBindRoleFail(int reason) {
        bindRole.setResult(false, reason);
    }

    public void setVerifyAccountSuccess() {
        verify.setResult(true, 0);
    }

    public void setVerifyAccountFail(int reason) {
        verify.setResult(false, reason);
    }

    public void callLoginAccount() {
        login.call();
    }

    public void callSwitchAccount() {
        switchAccount.call();
    }

    public void callBindRole() {
        bindRole.call();
    }

    public void callVerifyAccount() {
        verify.call();
    }

    private static class Flow {
        private final String name;
        private FPAccountVerifyCallback callback;
        private boolean success;
        // A flow closed before any result counts as closed by the user.
        private int reason = ConstantInternal.Code.CODE_BIND_VIEW_CLOSED;

        Flow(String name) {
            this.name = name;
        }

        void attach(FPAccountVerifyCallback callback) {
            // Attaching again drops any earlier callback and resets the outcome, so a result
            // recorded before attach is lost.
            this.callback = callback;
            this.success = false;
            this.reason = ConstantInternal.Code.CODE_BIND_VIEW_CLOSED;
        }

        void setResult(boolean success, int reason) {
            // The outcome survives call; only the next attach resets it.
            this.success = success;
            this.reason = reason;
        }

        void call() {
            FPAccountVerifyCallback cb = callback;
            // The field is cleared before delivery, so a second call only logs, and a callback
            // that attaches a new one from onSuccess or onFail keeps that new one.
            callback = null;
            FunLog.d("[CallbackManager|call] {0} success={1} reason={2}", name, success, reason);
            if (cb == null) {
                return;
            }
            if (success) {
                // For example, attach, then setLoginAccountFail(5), then callLoginAccount gives
                // onFail(5); calling again only logs.
                cb.onSuccess(AccountManager.getInstance().getFpUser());
            } else {
                cb.onFail(reason);
            }
        }
    }
}
