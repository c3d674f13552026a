/*
 * Runs the account entry flows: login, account switch, role binding, user center and account
 * verification. Each flow first calls checkInit, which makes sure a config is loaded from the
 * server or the cache, or is not needed. The flow then either logs in again with the session
 * stored by AccountManager or opens a login view. Results go through callbacks registered on
 * CallbackManager, with -10000 as the failure code when no config can be obtained. The isFinish
 * flags, together with FPClickUtils.isFastClick in most flows, drop a new call while the same flow
 * is still running.
 */
package com.obterex.sdk.account.impl;

import android.app.Activity;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.presenter.FPLoadingView;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.presenter.FPSessionLoginView;
import com.obterex.sdk.account.presenter.FPUserCenterView;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;

import java.util.List;

public class AccountInternal {

    public interface OnCheckInitListener {
        void onResult(boolean result);
    }

    /**
     * Becomes true once a config is set or found unnecessary; checkInit skips all loading when it
     * is already true.
     */
    private boolean isInit = false;

    /**
     * Each isFinish flag is false while its flow is in progress and is set back to true when that
     * flow ends or fails, so a repeated call is ignored until then.
     */
    private boolean isFinishLoginAccount = true;

    private boolean isFinishSwitchAccount = true;

    private boolean isFinishBindRole = true;

    private boolean isFinishOpenUserCenter = true;

    /**
     * Starts loading the config early. When the server must be asked, isInit turns true only
     * inside the asynchronous response, so a flow started before that goes through checkInit's own
     * request. Without a server result or a cache, isInit stays false and only an error is logged.
     */
    public void init() {
        FunLog.e("[AccountInternal|init]");
        final Activity activity = FunSdk.getActivity();
        if (ConfigManager.getInstance().isNeedHttpRequest()) {
            FPAccountAPI.getConfig(resultBean -> {
                if (resultBean.code == 0 && resultBean.data != null) {
                    ConfigManager.getInstance().setConfig((FPConfig) resultBean.data);
                    isInit = true;
                } else {
                    FPConfig config = ConfigManager.getInstance().getFpConfigCache();
                    if (config == null) {
                        FunLog.e("[AccountInternal|init] getConfig fail: plz check server");
                    } else {
                        ConfigManager.getInstance().setConfig(config);
                        isInit = true;
                    }
                }
            });
        } else {
            isInit = true;
        }

        // Language setup runs at once, whatever the config result, and only when an activity
        // exists and a non-empty language is configured.
        if (activity != null && FPAccountSDK.getInstance().getFpInfo().lang != null
                && !FPAccountSDK.getInstance().getFpInfo().lang.isEmpty()) {
            FunLanguageUtils.init(activity, FPAccountSDK.getInstance().getFpInfo().lang);
        }
    }

    /**
     * Resolves true when a config is already loaded, is not needed, or comes from the server, or
     * from the cache after a server failure. It resolves false only when the server fails and no
     * cache exists. The listener may be null, and then only isInit is updated.
     */
    private void checkInit(final OnCheckInitListener onCheckInitListener) {
        if (isInit) {
            if (onCheckInitListener != null) {
                onCheckInitListener.onResult(true);
            }
            return;
        }
        if (ConfigManager.getInstance().isNeedHttpRequest()) {
            FPAccountAPI.getConfig(resultBean -> {
                if (resultBean.code == 0 && resultBean.data != null) {
                    ConfigManager.getInstance().setConfig((FPConfig) resultBean.data);
                    isInit = true;
                    if (onCheckInitListener != null) {
                        onCheckInitListener.onResult(true);
                    }
                } else {
                    FPConfig config = ConfigManager.getInstance().getFpConfigCache();
                    if (config == null) {
                        if (onCheckInitListener != null) {
                            onCheckInitListener.onResult(false);
                        }
                        FunLog.e("[AccountInternal|checkInit] getConfig fail: plz check server");
                    } else {
                        // Falls back to the last cached config so the flows can still run when the
                        // config request fails.
                        FunLog.e("[AccountInternal|checkInit] getConfig fail: start use cache");
                        ConfigManager.getInstance().setConfig(config);
                        isInit = true;
                        if (onCheckInitListener != null) {
                            onCheckInitListener.onResult(true);
                        }
                    }
                }
            });
        } else {
            isInit = true;
            if (onCheckInitListener != null) {
                onCheckInitListener.onResult(true);
            }
        }
    }

    /**
     * Tries a silent session login with the stored current account. With no stored account it
     * opens the login view. When the session is rejected it hands over to switchAccount without a
     * session attempt, which shows the login view and registers the callback as the switch
     * callback.
     */
    public void login(final FPAccountVerifyCallback callback) {
        FunLog.e("[AccountInternal|verify]");
        // The callback is attached before the reentry check, so it is registered even when this
        // call is then dropped.
        CallbackManager.getInstance().attachLoginCallback(callback);
        if (FPClickUtils.isFastClick() || !isFinishLoginAccount) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }
        isFinishLoginAccount = false;
        checkInit(result -> {
            if (result) {
                LoginHistory history = AccountManager.getInstance().getCurrentLogin();
                if (history == null) {
                    FPLoginView.showLoginView(4, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                } else {
                    FPAccountAPI.sessionLogin(history.type, history.session, resultBean -> {
                        if (resultBean.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, (FPUser) resultBean.data);
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            CallbackManager.getInstance().callLoginAccount();
                        } else {
                            switchAccount(false, callback);
                        }
                    });
                }
                // Reached right after the login view is opened or the session request is started,
                // so the flag is cleared without waiting for the server response.
                isFinishLoginAccount = true;
            } else {
                isFinishLoginAccount = true;
                CallbackManager.getInstance().setLoginAccountFail(-10000);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    /**
     * With isSession true and a stored current account, shows a loading view while it tries a
     * session login. Otherwise, or when that login fails, it opens the login view. Only the flag
     * guards reentry here; there is no fast-click check.
     */
    public void switchAccount(final boolean isSession, FPAccountVerifyCallback callback) {
        if (!isFinishSwitchAccount) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }
        isFinishSwitchAccount = false;
        FunLog.e("[AccountInternal|switchAccount]");
        CallbackManager.getInstance().attachSwitchCallback(callback);
        checkInit(result -> {
            if (result) {
                LoginHistory history = AccountManager.getInstance().getCurrentLogin();
                if (history != null && isSession) {
                    FPLoadingView.showView();
                    FPAccountAPI.sessionLogin(history.type, history.session, resultBean -> {
                        FPLoadingView.dismissView();
                        if (resultBean.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, (FPUser) resultBean.data);
                            CallbackManager.getInstance().setSwitchAccountSuccess();
                            CallbackManager.getInstance().callSwitchAccount();
                        } else {
                            // The login view gets 10086 as login type when any history exists,
                            // otherwise the configured default; the same choice recurs below and
                            // in bindRole.
                            if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                                FPLoginView.showLoginView(1, null, 10086, true);
                            } else {
                                FPLoginView.showLoginView(1, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                            }
                        }
                        // On the session path the flag is cleared only when the response arrives,
                        // which keeps the flow blocked for the whole request.
                        isFinishSwitchAccount = true;
                    });
                } else {
                    if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                        FPLoginView.showLoginView(1, null, 10086, true);
                    } else {
                        FPLoginView.showLoginView(1, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                    }
                    isFinishSwitchAccount = true;
                }
            } else {
                isFinishSwitchAccount = true;
                CallbackManager.getInstance().setSwitchAccountFail(-10000);
                CallbackManager.getInstance().callSwitchAccount();
            }
        });
    }

    /**
     * Clears the stored current account before opening the login view for binding, so a later
     * login call finds no current account and shows the login view instead of trying a session
     * login.
     */
    public void bindRole(final FPRole role, final FPAccountVerifyCallback callback) {
        if (FPClickUtils.isFastClick() || !isFinishBindRole) {
            FunLog.e("[AccountInternal|bindRole] fast click");
            return;
        }
        isFinishBindRole = false;
        FunLog.d("[AccountInternal|bindRole]");
        CallbackManager.getInstance().attachBindCallback(callback);
        checkInit(result -> {
            if (result) {
                AccountManager.getInstance().clearCurrentLogin();
                if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                    FPLoginView.showLoginView(2, role, 10086, true);
                } else {
                    FPLoginView.showLoginView(2, role, ConfigManager.getInstance().getDefaultLoginType(), true);
                }
                isFinishBindRole = true;
                FPClickUtils.isFastClick();
            } else {
                isFinishBindRole = true;
                CallbackManager.getInstance().setBindRoleFail(-10000);
                CallbackManager.getInstance().callBindRole();
            }
        });
    }

    /**
     * Looks up a stored history entry for fpUid. If one is found, a session login with its session
     * opens the user center. If the session is rejected or no entry exists, the account's login
     * info is fetched to show the session login view, and a failed info request only shows the
     * server message as a toast.
     */
    public void openUserCenter(final long fpUid, final long payChannel) {
        FunLog.d("[AccountInternal|openUserCenter]");
        if (FPClickUtils.isFastClick() || !isFinishOpenUserCenter) {
            FunLog.e("[AccountInternal|openUserCenter] fast click");
            return;
        }
        isFinishOpenUserCenter = false;
        checkInit(result -> {
            if (result) {
                LoginHistory history = null;
                List<LoginHistory> histories = AccountManager.getInstance().getLoginHistory();
                // The loop does not stop at a match, so with duplicate uids the last matching
                // entry is used.
                for (LoginHistory loginHistory : histories) {
                    if (loginHistory.fpUid == fpUid) {
                        history = loginHistory;
                    }
                }
                if (history != null) {
                    FPAccountAPI.sessionLogin(history.type, history.session, resultBean -> {
                        if (resultBean.code == 0) {
                            // The flag is cleared only in the final response of each branch, after
                            // any nested request finishes.
                            isFinishOpenUserCenter = true;
                            AccountManager.getInstance().loginSuccess(null, (FPUser) resultBean.data);
                            FPUserCenterView.showView(payChannel);
                        } else {
                            FPAccountAPI.getLoginInfo(fpUid, infoResult -> {
                                isFinishOpenUserCenter = true;
                                if (infoResult.code == 0) {
                                    FPSessionLoginView.showLoginView(1, fpUid, payChannel, (FPLoginInfo) infoResult.data);
                                } else {
                                    FPToast.show(infoResult.msg, false);
                                }
                            });
                        }
                    });
                } else {
                    FPAccountAPI.getLoginInfo(fpUid, resultBean -> {
                        isFinishOpenUserCenter = true;
                        if (resultBean.code == 0) {
                            FPSessionLoginView.showLoginView(1, fpUid, payChannel, (FPLoginInfo) resultBean.data);
                        } else {
                            FPToast.show(resultBean.msg, false);
                        }
                    });
                }
            } else {
                isFinishOpenUserCenter = true;
                CallbackManager.getInstance().setBindRoleFail(-10000);
            }
        });
    }

    /**
     * Has no reentry guard. A successful info request shows the session login view with 2 as first
     * argument and -1 as pay channel. A failed one shows the message and reports the server's
     * error code to the verify callback.
     */
    public void verifyAccount(final long fpuid, final FPAccountVerifyCallback callback) {
        CallbackManager.getInstance().attachVerifyCallback(callback);
        checkInit(result -> {
            if (result) {
                FPAccountAPI.getLoginInfo(fpuid, resultBean -> {
                    if (resultBean.code == 0) {
                        FPSessionLoginView.showLoginView(2, fpuid, -1L, (FPLoginInfo) resultBean.data);
                    } else {
                        FPToast.show(resultBean.msg, false);
                        CallbackManager.getInstance().setVerifyAccountFail(resultBean.code);
                        CallbackManager.getInstance().callVerifyAccount();
                    }
                });
            } else {
                CallbackManager.getInstance().setVerifyAccountFail(-10000);
                CallbackManager.getInstance().callVerifyAccount();
            }
        });
    }
}
