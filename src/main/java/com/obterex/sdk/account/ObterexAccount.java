/*
 * Drives the account lifecycle through one shared ObterexAccount: it reads module configuration,
 * opens the session, and runs login, registration, bind, unbind, switch and password flows, then
 * reports each outcome to a game-supplied Delegate or to the windows stacked in WindowManager.
 * Most flows build a parameter map and pass it to ObterexSession.authenticate or unbind, or send
 * it through RequestHelper. Social and LorlaBex flows first obtain credentials from
 * ObterexSdk.callApi or ObterexLoginHelp. Many asynchronous callbacks capture lifeId when their
 * request starts and do nothing if it has changed by the time they return. When the server reports
 * is_sdk_account_manager, the class also answers the KGUIAccount views by event code, keeps a
 * cached list of LorlaBex accounts in local storage, and pushes status codes into
 * KGUIAccountUserData. setDelegate and openSession must come before login, and the configuration
 * flags keep their defaults until initialize runs.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.lorlabex.kgsocial.KGSocial;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.user.CurrentRoleListData;
import com.lorlabex.ui.account.user.KGUIAccountUserData;
import com.lorlabex.ui.account.user.KGUIStatus;
import com.lorlabex.ui.account.user.LorlaBexUserData;
import com.lorlabex.ui.account.user.RoleData;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a single instance through getInstance. It implements the KGUIAccount callback, so the
 * account-manager views deliver their button events to onKGUIAccountCallback, and the status
 * methods near the end push results back into the same UI data.
 */
public class ObterexAccount extends BaseModule implements KGUIAccount.KGUIAccountCallback {
    public static final String LOG_TAG = "sdk-log-account";
    /**
     * Created eagerly. Anonymous listeners reach shared state through getInstance() rather than an
     * outer reference, so they always read the current lifeId and flags.
     */
    private static final ObterexAccount instance = new ObterexAccount();
    /**
     * Holds delegate notifications that are deferred while the user center is on the window stack.
     * onBindAccountSuccess and onBindAccountError clear it before adding, so at most one job
     * waits. runJobsInQueue drains it, and a module reset empties it.
     */
    private static final JobQueue jobQueue = new JobQueue();
    /**
     * Generation stamp in epoch milliseconds. Callbacks copy it as requestId when their request
     * starts and ignore the result if it differs on return. initialize and a reset to
     * uninitialized both replace it, which cuts off every callback started before.
     */
    public long lifeId;
    /**
     * Local storage key of a JSON array of cached LorlaBex accounts. saveLorlaBexUserDataToLocale
     * writes it, and showAccountManagerView and clearNotKeepLoginKGAccountCache read it.
     */
    public static final String KEY_KG_ACCOUNT_INFO = "LORLABEX_ACCOUNT_INFO";
    /**
     * onLogout writes "1" under this key on every completed logout.
     */
    private static final String KEY_SESSION_REFRESH_FLAG = "OBTEREX_ACCOUNT_SESSION_REFRESH_FLAG";
    /**
     * Static cache of the sign-in methods returned by retrieve_signin_methods. It stays null until
     * the first successful lookup, and setModuleInitialized(false) sets it back to null.
     */
    private static Set<ObterexAccountType> availableAccountTypes;
    /**
     * Set when openSessionSuccess starts a forced bind. While it is set, the bind outcome, success
     * or error, is reported to the delegate as a login success instead of a bind result. The first
     * outcome clears it.
     */
    private boolean forceBindingFlag;
    private Delegate delegate;
    private boolean enableWelcomeMessage = true;
    private boolean enableForceBinding = false;
    /**
     * Defaults to three days: 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms. A config value
     * force_binding_after_seconds of 86400 replaces it with 86,400,000 ms.
     */
    private long forceBindingAfterMillis = 1000L * 60 * 60 * 24 * 3;
    private boolean enableBindAccountInUserCenter = true;
    private boolean enableSwitchAccountInUserCenter = true;
    private boolean enableLogoutInUserCenter = true;
    private boolean enableSwitchToBoundAccount = true;
    private boolean enableChangePassword = true;
    private boolean enableFanpage = false;
    private String fanpageUrl;
    private boolean enableCheckSession = true;
    /**
     * Local storage key for the session JSON saved just before a switch. onSwitchAccountError
     * reads it back to restore the previous user when the switch fails.
     */
    private static final String KEY_RECENTLY_SESSION = "CONTEXT_UTILS_RECENTLY_SESSION";
    public long accountCacheTimeout = 0;
    public boolean accountSessionRefreshable = false;
    /**
     * True while a switch started by switchAccount or socialLogin is under way. It routes failures
     * to onSwitchAccountError instead of onLoginError, and it keeps onLogout from logging the
     * intermediate logout. onLoginSuccess and the login error paths reset it.
     */
    public boolean isSwitchAccountLogin = false;
    /**
     * Mirrors is_sdk_account_manager from onUserInfoUpdate. While it is false, every KGUIAccount
     * status method returns at once, showAccountManagerView does nothing, and
     * getCurrentUserSocialInfo skips its UI pass.
     */
    public boolean isUseUIAccount = false;

    public static ObterexAccount getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        // A second call returns at once and keeps the first configuration and lifeId.
        if (isModuleInitialized()) {
            KGLog.w(LOG_TAG, "ObterexAccount.initialize() is called more than once, please check your codes.");
            return;
        }

        // A fresh stamp at start-up, so callbacks from any earlier life are already stale.
        lifeId = System.currentTimeMillis();

        if (moduleConfig.has("enable_welcome_msg")) {
            enableWelcomeMessage = moduleConfig.getBoolean("enable_welcome_msg");
        }

        // force_binding_after_seconds is read only inside this block. Without
        // enable_force_binding_window it is ignored and the three-day default stays.
        if (moduleConfig.has("enable_force_binding_window")) {
            enableForceBinding = moduleConfig.getBoolean("enable_force_binding_window");
            if (moduleConfig.has("force_binding_after_seconds")) {
                forceBindingAfterMillis = moduleConfig.getLong("force_binding_after_seconds") * 1000;
            }
        }

        if (moduleConfig.has("enable_bind_account")) {
            enableBindAccountInUserCenter = moduleConfig.getBoolean("enable_bind_account");
        }

        if (moduleConfig.has("enable_switch_account")) {
            enableSwitchAccountInUserCenter = moduleConfig.getBoolean("enable_switch_account");
        }

        if (moduleConfig.has("enable_change_password")) {
            enableChangePassword = moduleConfig.getBoolean("enable_change_password");
        }

        if (moduleConfig.has("enable_logout")) {
            enableLogoutInUserCenter = moduleConfig.getBoolean("enable_logout");
        }

        if (moduleConfig.has("enable_switch_to_bound_account")) {
            enableSwitchToBoundAccount = moduleConfig.getBoolean("enable_switch_to_bound_account");
        }

        // Both keys must be present. With only one of them, enableFanpage and fanpageUrl keep
        // their previous values.
        if (moduleConfig.has("enable_fanpage") && moduleConfig.has("fanpage_url")) {
            enableFanpage = moduleConfig.getBoolean("enable_fanpage");
            fanpageUrl = moduleConfig.getString("fanpage_url");
        }

        if (moduleConfig.has("enable_check_session")) {
            enableCheckSession = moduleConfig.getBoolean("enable_check_session");
        }

        // Stored and flagged only after every present key has parsed.
        this.moduleConfig = moduleConfig;
        moduleInitialized = true;

        // Runs last, after the flags and moduleConfig are set, so ObterexLoginHelp is initialized
        // only on a successful first call.
        ObterexLoginHelp.getInstance().init(ObterexSdk.fpUserCenter);
    }

    @Override
    public void setModuleInitialized(boolean moduleInitialized) {
        try {
            super.setModuleInitialized(moduleInitialized);
            if (moduleInitialized) {
                return;
            }
            // Taking a new stamp here makes every request still in flight stale. It also empties
            // the pending delegate jobs and drops the cached sign-in types, so nothing from the previous
            // life leaks into the next one.
            lifeId = System.currentTimeMillis();
            if (null != jobQueue) {
                jobQueue.clear();
            }
            if (null != availableAccountTypes) {
                availableAccountTypes = null;
            }
        } catch (Throwable tr) {
            Log.w(LOG_TAG, "setModuleInitialized error", tr);
        }
    }

    /**
     * Most outcomes are sent to this delegate, and many paths call it without a null check, so it
     * must be set before openSession, which enforces this.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Refuses to start without a delegate, because the open result comes back through
     * onOpenSession and then delegate.onOpenSession.
     */
    public void openSession() {
        if (delegate == null) {
            KGLog.e(LOG_TAG, "Delegate not set, please call setDelegate() first.");
            return;
        }

        ObterexSession.getInstance().open();
    }

    /**
     * Clean session, player will be kicked out in next login request
     */
    public void cleanSession() {
        ObterexSession.getInstance().cleanSession();
    }

    /**
     * With no account type, login shows the login window, provided a session is open and no user
     * is active.
     */
    public void login() {
        login(null, null);
    }

    public void getCurrentUserSocialInfo() {
        getCurrentUserSocialInfo(null);
    }

    /**
     * 获取当前登录账号所有绑定第三方社交账号的ID
     */
    public void getCurrentUserSocialInfo(final RequestHelper.OnRequestListener listener) {
        KGLog.i(LOG_TAG, "getCurrentUserSocialInfo: ");
        Map<String, String> params = new HashMap<>();
        params.put("method", "get_social_info");
        params.put("auth_token", getSession().getAuthToken());
        final long requestId = getInstance().lifeId;
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // A result from an earlier life is ignored: no delegate call, no listener call and
                // no session update.
                if (requestId != getInstance().lifeId) {
                    return;
                }

                try {
                    KGLog.i("[sdk-log-account]", "[ObterexAccount | getCurrentUserSocialInfo] ==> ", data);
                    if (data.has("social_infos")) {
                        JSONArray userArray = data.getJSONArray("social_infos");
                        // Delivered before any item is parsed, with the session's current fpid.
                        delegate.onGetCurrentUserSocialInfo(getSession().getFpid(), userArray.toString());
                        List<SocialUserData> bindList = new ArrayList<>();
                        for (int i = 0; i < userArray.length(); i++) {
                            JSONObject item = userArray.getJSONObject(i);
                            if (null == item) {
                                continue;
                            }
                            String socialType = item.getString("social_type");
                            String socialId = item.getString("social_id");
                            // Only Facebook, GooglePlus, VK, WeChat and LorlaBex map to a
                            // SocialType. Any other string leaves type null and the item is
                            // skipped.
                            ObterexAccountType accountType = ObterexAccountType.fromString(socialType);
                            SocialType type = null;
                            if (accountType == ObterexAccountType.Facebook) {
                                type = SocialType.Facebook;
                            } else if (accountType == ObterexAccountType.GooglePlus) {
                                type = SocialType.Google;
                            } else if (accountType == ObterexAccountType.VK) {
                                type = SocialType.VK;
                            } else if (accountType == ObterexAccountType.WeChat) {
                                type = SocialType.Wechat;
                            } else if (accountType == ObterexAccountType.LorlaBex) {
                                type = SocialType.LorlaBex;
                            }

                            if (null != type) {
                                SocialUserData userData = new SocialUserData(type);
                                // Only the id is recorded, and the second argument is passed as
                                // null.
                                userData.update(socialId, null);
                                bindList.add(userData);
                            }
                        }
                        // After the loop the session holds every recognised social binding (none
                        // when the answer has none); unknown types are left out of the list.
                        getSession().updateSocialInfo(bindList, true);
                        if (null != listener) {
                            listener.onSuccess(data);
                        }
                        // The second pass repeats the mapping for the account-manager UI and is
                        // skipped unless the UI account is active.
                        if (!isUseUIAccount) {
                            return;
                        }
                        boolean bind = false;
                        int count = userArray.length();
                        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                        // The UI social list is cleared first, so bindings missing from this
                        // answer disappear from the UI.
                        userData.resetSocialList();
                        for (int i = 0; i < count; i++) {
                            JSONObject item = userArray.getJSONObject(i);

                            String socialType = item.getString("social_type");
                            String socialId = item.getString("social_id");
                            ObterexAccountType accountType = ObterexAccountType.fromString(socialType);
                            SocialType type = null;
                            if (accountType == ObterexAccountType.Facebook) {
                                type = SocialType.Facebook;
                            } else if (accountType == ObterexAccountType.GooglePlus) {
                                type = SocialType.Google;
                            } else if (accountType == ObterexAccountType.VK) {
                                type = SocialType.VK;
                            } else if (accountType == ObterexAccountType.WeChat) {
                                type = SocialType.Wechat;
                            } else if (accountType == ObterexAccountType.LorlaBex) {
                                type = SocialType.LorlaBex;
                            }

                            if (null != type) {
                                bind = true;
                                userData.getSocialUserDataByType(type).setSocialId(socialId);
                            }
                        }
                        // The UI is notified only when at least one recognised binding was found.
                        // With none, the cleared list is left without a notify.
                        if (bind) {
                            userData.notifyUpdate();
                        }

                    }
                } catch (Exception e) {
                    KGLog.w("[sdk-log-account]", "[ObterexAccount | getCurrentUserSocialInfo] ==> data parse failed", e);
                    delegate.onGetCurrentUserSocialInfo(getSession().getFpid(), null);
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != getInstance().lifeId) {
                    return;
                }
                // The caller's listener hears the error before the delegate receives null.
                if (null != listener) {
                    listener.onError(error);
                }
                KGLog.w("[sdk-log-account]", "[ObterexAccount | getCurrentUserSocialInfo | onError] ==> " + error.getErrorMsg());
                delegate.onGetCurrentUserSocialInfo(getSession().getFpid(), null);
            }
        });
    }

    public void login(ObterexAccountType accountType) {
        login(accountType, null);
    }

    /**
     * Entry point for every login kind. It returns with only a log line when a user is already
     * active or no session is open. A null type shows the login window, and LorlaBex goes through
     * ObterexLoginHelp. Social types first get a token from Social.login. Every other type, such
     * as Express or Email, is authenticated directly with method device_login and the caller's
     * params.
     */
    public void login(final ObterexAccountType accountType, Map<String, String> params) {

        if (isUserLoggedIn()) {
            KGLog.i("[sdk-log]", "[ObterexAccount|login]==> isUserLoggedIn = true");
            // already logged in
            return;
        }

        if (!getSession().isOpened()) {
            KGLog.e(LOG_TAG, "Session not open, please call openSession() first().");
            return;
        }

        if (accountType == null) {
            // display login window
            WindowManager.getInstance().showLogin();
            return;
        }

        if (accountType == ObterexAccountType.LorlaBex) {
            lorlaBexAccountLogin(accountType);
            return;
        }

        // The social call supplies uid and access_token, which become a social_login request. Its
        // platform_id joins the social platform and the uid with a colon, so uid 42 becomes
        // "<platform>:42".
        if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            // social login
            Bundle socialParams = new Bundle();
            socialParams.putString("social_type", accountType.getSocialType());
            // A final alias of the bundle, so the callback can read social_type when it reports a
            // failure.
            final Bundle bundle = socialParams;
            // Captured before the asynchronous call, so a reset while the social dialog is open
            // makes both callbacks return without effect.
            final long requestId = getInstance().lifeId;
            ObterexSdk.callApi("Social.login", socialParams, new ObterexCallback() {
                public void onSuccess(JSONObject user) {
                    KGLog.i(LOG_TAG, "Social Login Success uid = ", user.optString("uid"));
                    if (requestId != getInstance().lifeId) {
                        return;
                    }
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("method", "social_login");
                        params.put("social_type", accountType.getSocialPlatform());
                        params.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid")));
                        params.put("access_token", user.getString("access_token"));

                        if (user.has("email")) {
                            params.put("platform_email", user.getString("email"));
                        }

                        // platform_user_info is this JSON, Base64-encoded with NO_WRAP so it
                        // contains no line breaks. It holds socialType and socialId, plus
                        // socialName when the provider returned a name.
                        JSONObject data = new JSONObject();
                        data.put("socialType", accountType.getSocialPlatform());
                        data.put("socialId", String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid")));
                        if (user.has("name")) {
                            params.put("platform_name", user.getString("name"));
                            data.put("socialName", user.getString("name"));
                        }
                        String userDataString = data.toString();
                        params.put("platform_user_info", Base64.encodeToString(userDataString.getBytes(), Base64.NO_WRAP));
                        getSession().authenticate(accountType, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String socialType = bundle.getString("social_type");
                        // The failure is sent to the KG UI before the generic error path. Social
                        // types are reported as a social-switch failure and LorlaBex as a
                        // role-switch failure.
                        if (ObterexAccountType.Facebook.name().equals(socialType) ||
                                ObterexAccountType.GooglePlus.name().equals(socialType) ||
                                ObterexAccountType.VK.name().equals(socialType) ||
                                ObterexAccountType.WeChat.name().equals(socialType) ||
                                ObterexAccountType.Twitter.name().equals(socialType)) {
                            getInstance().switchOtherSocialAccountFailed(ObterexError.ErrorUnspecific);
                        } else if (ObterexAccountType.LorlaBex.name().equals(socialType)) {
                            getInstance().switchRoleFailed(ObterexError.ErrorUnspecific);
                        }
                        // The switch flag decides the error path. A failed switch goes to
                        // onSwitchAccountError, which restores the session saved before logout.
                        if (!isSwitchAccountLogin) {
                            KGLog.i(LOG_TAG, "[ObterexAccount | login | catch] ==> onLoginError");
                            onLoginError(ObterexError.ErrorUnspecific);
                        } else {
                            KGLog.i(LOG_TAG, "[ObterexAccount | login | catch] ==> onSwitchAccountError");
                            onSwitchAccountError(ObterexError.ErrorUnspecific);
                        }
                        isSwitchAccountLogin = false;
                    }
                }

                public void onError(ObterexError error) {
                    if (requestId != getInstance().lifeId) {
                        return;
                    }
                    // Cancellations are not traced. Every other failure goes to the monitoring log
                    // under social_auth with its code, message and channel.
                    if (error != ObterexError.UserCanceledAction) {
                        JSONObject tempJson = new JSONObject();
                        JsonUtil.put(tempJson, "error_code", error.getIntValue());
                        JsonUtil.put(tempJson, "error_message", error.getErrorMsg());
                        JsonUtil.put(tempJson, "channel", accountType.getSocialPlatform());
                        ObterexBi.getInstance().traceMonitoringLog("social_auth", tempJson.toString());
                    }
                    String socialType = bundle.getString("social_type");

                    if (ObterexAccountType.Facebook.name().equals(socialType) ||
                            ObterexAccountType.GooglePlus.name().equals(socialType) ||
                            ObterexAccountType.VK.name().equals(socialType) ||
                            ObterexAccountType.WeChat.name().equals(socialType) ||
                            ObterexAccountType.Twitter.name().equals(socialType)) {
                        getInstance().switchOtherSocialAccountFailed(error);
                    } else if (ObterexAccountType.LorlaBex.name().equals(socialType)) {
                        getInstance().switchRoleFailed(error);
                    }
                    // Same routing as the parse-failure path: a switch restores the saved session,
                    // a plain login reports onLoginError.
                    if (!isSwitchAccountLogin) {
                        KGLog.w(LOG_TAG, "[ObterexAccount | login | onError] ==> onLoginError");
                        onLoginError(error);
                    } else {
                        KGLog.w(LOG_TAG, "[ObterexAccount | login | onError] ==> onSwitchAccountError");
                        onSwitchAccountError(error);
                    }
                    // Reset here so a later plain login failure is not treated as part of a
                    // switch.
                    isSwitchAccountLogin = false;
                }
            });
        } else {
            // express or email login
            if (params == null) {
                params = new HashMap<>();
            }

            params.put("method", "device_login");
            getSession().authenticate(accountType, params);
        }
    }

    /**
     * Follows the social branch of login, but the credentials come from ObterexLoginHelp.login.
     * The request can also carry fpid, and platform_user_info can also carry level. Failures use
     * the same switch-or-login routing and social_auth tracing.
     */
    private void lorlaBexAccountLogin(final ObterexAccountType accountType) {
        final long requestId = getInstance().lifeId;
        ObterexLoginHelp.getInstance().login(new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                if (requestId != getInstance().lifeId) {
                    return;
                }
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("method", "social_login");
                    params.put("social_type", accountType.getSocialPlatform());
                    params.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(),
                            user.getString("uid")));
                    params.put("access_token", user.getString("access_token"));

                    if (user.has("email")) {
                        params.put("platform_email", user.getString("email"));
                    }

                    // Forwarded only when the helper's answer contains one.
                    if (user.has("fpid")) {
                        params.put("fpid", user.getString("fpid"));
                    }

                    JSONObject data = new JSONObject();
                    data.put("socialType", accountType.getSocialPlatform());
                    data.put("socialId", String.format("%s:%s", accountType.getSocialPlatform(),
                            user.getString("uid")));

                    if (user.has("name")) {
                        params.put("platform_name", user.getString("name"));
                        data.put("socialName", user.getString("name"));
                    }

                    if (user.has("level")) {
                        data.put("level", user.getString("level"));
                    }

                    String userDataString = data.toString();
                    params.put("platform_user_info", Base64.encodeToString(
                            userDataString.getBytes(), Base64.NO_WRAP));
                    getSession().authenticate(accountType, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!isSwitchAccountLogin) {
                        onLoginError(ObterexError.ErrorUnspecific);
                    } else {
                        onSwitchAccountError(ObterexError.ErrorUnspecific);
                    }
                    isSwitchAccountLogin = false;
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != getInstance().lifeId) {
                    return;
                }
                if (error != ObterexError.UserCanceledAction) {
                    JSONObject tempJson = new JSONObject();
                    JsonUtil.put(tempJson, "error_code", error.getIntValue());
                    JsonUtil.put(tempJson, "error_message", error.getErrorMsg());
                    JsonUtil.put(tempJson, "channel", accountType.getSocialPlatform());
                    ObterexBi.getInstance().traceMonitoringLog("social_auth", tempJson.toString());
                }
                if (!isSwitchAccountLogin) {
                    onLoginError(error);
                } else {
                    onSwitchAccountError(error);
                }
                isSwitchAccountLogin = false;
            }
        });
    }

    /**
     * Logs in again with what the session already holds. The method is the account type's API
     * name. Non-Express types add the stored platform id and whichever of email, name and access
     * token are non-null. A good answer fills the session, marks it Active, saves it and reports
     * onLoginSuccess. A missing fpid, session_key or session_expire_in gives
     * FailedToParseAccountResponse.
     */
    private void loginWithCurrentAccountType() {
        Map<String, String> params = new HashMap<>();
        params.put("method", getSession().getAccountType().getApi());
        if (getSession().getAccountType() != ObterexAccountType.Express) {
            params.put("platform_id", getSession().getSnsId());

            if (getSession().getEmail() != null) {
                params.put("platform_email", getSession().getEmail());
            }

            if (getSession().getSnsName() != null) {
                params.put("platform_name", getSession().getSnsName());
            }

            if (getSession().getSnsAccessToken() != null) {
                params.put("access_token", getSession().getSnsAccessToken());
            }
        }

        final long requestId = getInstance().lifeId;
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            public void onSuccess(JSONObject object) {
                if (requestId != getInstance().lifeId) {
                    return;
                }
                try {
                    getSession().setFpid(object.getString("fpid"));
                    getSession().setSessionKey(object.getString("session_key"));
                    if (object.has("game_id")) {
                        getSession().setGameId(object.optString("game_id"));
                    }
                    if (object.has("server_time")) {
                        // Stored unchanged under fp_session_ts, only when the server sent it.
                        LocalStorageUtils.save("fp_session_ts", object.getString("server_time"));
                    }
                    // session_expire_in is relative seconds and is turned into an absolute epoch
                    // second. At 1,000,000 s with session_expire_in 3600, the session expires at
                    // 1,003,600.
                    getSession().setExpireOn((System.currentTimeMillis() / 1000)
                            + object.getLong("session_expire_in"));
                    getSession().state = ObterexSession.State.Active;

                    if (object.has("is_new")) {
                        getSession().setNew(object.getBoolean("is_new"));
                    }

                    // Saved before onLoginSuccess, so the delegate already sees the persisted
                    // session.
                    getSession().save();
                    onLoginSuccess(getSession());
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoginError(ObterexError.FailedToParseAccountResponse);
                }
            }

            public void onError(ObterexError error) {
                if (requestId != getInstance().lifeId) {
                    return;
                }
                onLoginError(error);
            }
        });
    }

    /**
     * Register new Email account.
     */
    public void register(String email, String password) {
        // With a user already active or no open session, the call only logs and returns, with no
        // callback.
        if (isUserLoggedIn()) {
            KGLog.e(LOG_TAG, "User has already logged in, try to logout first.");
            return;
        }

        if (!getSession().isOpened()) {
            KGLog.e(LOG_TAG, "Session not open, please call openSession() first.");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("method", "signup");
        params.put("email", email);
        params.put("password", password);
        // The result arrives through the session's authenticate flow like any other login.
        getSession().authenticate(ObterexAccountType.Email, params);
    }

    public void createNewExpressAccount() {
        // All nulls, so no passport, channel, BI app id or game credentials are added.
        createNewExpressAccount(null, null, null,null,null);
    }

    public void createNewExpressAccount(String passport, String gameId, String gameKey,String pkgChannel,String biAppId) {
        // Every call stores a new guid: the MD5 of the Android id followed by the current
        // millisecond, so two calls never reuse a value unless they fall in the same millisecond.
        LocalStorageUtils.save("guid", DeviceUtils.md5(DeviceUtils.getAndroidId(ContextUtils.getCurrentActivity()) + System.currentTimeMillis()));
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(passport)) {
            if (!passport.startsWith("http")) {
                passport = "https://" + passport;
            }

            if (passport.endsWith("/")) {
                passport += "client_api.php";
            } else {
                passport += "/client_api.php";
            }

            params.put("passport", passport);

        }

        if(!TextUtils.isEmpty(pkgChannel)){
            params.put("pkg_channel",pkgChannel);
        }

        if(!TextUtils.isEmpty(biAppId)){
            params.put("bi_app_id",biAppId);
        }

        // game_id and game_key are added only as a pair. If either is null, neither is sent.
        if (null != gameId && null != gameKey) {
            params.put("game_id", gameId);
            params.put("game_key", gameKey);
        }

        newAccount(params);
    }

    @Deprecated
    public void createNewExpressAccount(String passport, String gameId) {

    }
    /**
     * Requests a new Express account: the given params plus method new_account. A null map becomes
     * an empty one.
     */
    private void newAccount(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("method", "new_account");
        getSession().authenticate(ObterexAccountType.Express, params);
    }

    public void logout() {
        ObterexSession session = getSession();
        ObterexAccountType accountType = session.getAccountType();
        // The Facebook sign-in is cleared whenever its service is supported, whatever the current
        // account type.
        if (ObterexSdk.isSupportFacebookService) {
            KGLog.i(LOG_TAG, "ObterexAccount logout: facebook logout");
            ObterexFacebookHelper.getInstance().logout();
        }

        // Only social account types also get a Social.logout call. The session itself is logged
        // out last in every case.
        if (null != accountType && ObterexAccountType.Group.Social.equals(accountType.getGroup())) {
            // social logout
            Bundle bundle = new Bundle();
            bundle.putString("social_type", accountType.getSocialType());
            ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, bundle);
        }
        session.logout();

    }

    public void bind() {
        bind(null, null);
    }

    public void bind(ObterexAccountType accountType) {
        bind(accountType, null);
    }

    /**
     * Attaches another login method to the logged-in user. A null type shows the bind window, and
     * LorlaBex goes through lorlaBexAccountBind. Express is refused with ErrorUnspecific. Social
     * types sign in through Social.login and send method bind with the current auth token. The
     * remaining types, such as Email, are sent as signup carrying the current fpid, which ties the
     * new credentials to the existing user.
     */
    public void bind(final ObterexAccountType accountType, Map<String, String> params) {

        if (!isUserLoggedIn()) {
            KGLog.e(LOG_TAG, "User is not logged in.");
            return;
        }

        if (accountType == null) {
            // display bind window
            WindowManager.getInstance().showBind();
            return;
        }

        if (accountType == ObterexAccountType.LorlaBex) {
            lorlaBexAccountBind(accountType, params);
            return;
        }

        if (accountType.equals(ObterexAccountType.Express)) {
            // can not bind express account
            onBindAccountError(ObterexError.ErrorUnspecific);
        } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            // bind social account
            Bundle bundle = new Bundle();
            bundle.putString("social_type", accountType.getSocialType());
            // The Facebook sign-in is cleared before Social.login for every social type being
            // bound.
            if (ObterexSdk.isSupportFacebookService) {
                KGLog.i(LOG_TAG, "ObterexAccount bind: facebook logout");
                ObterexFacebookHelper.getInstance().logout();
            }
            // Captured so that a bind started before a module reset cannot change the new life's
            // session or windows.
            final long requestId = getInstance().lifeId;
            ObterexSdk.callApi("Social.login", bundle, new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject user) {
                    if (requestId != getInstance().lifeId) {
                        return;
                    }
                    try {
                        KGLog.i(LOG_TAG, "Social Login Success uid = ", user.optString("uid"));
                        Map<String, String> params = new HashMap<>();
                        params.put("method", "bind");
                        params.put("auth_token", getSession().getAuthToken());
                        params.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(),
                                user.getString("uid")));
                        params.put("access_token", user.getString("access_token"));

                        if (user.has("email")) {
                            params.put("platform_email", user.getString("email"));
                        }

                        JSONObject data = new JSONObject();
                        data.put("socialType", accountType.getSocialPlatform());
                        data.put("socialId", String.format("%s:%s", accountType.getSocialPlatform(),
                                user.getString("uid")));

                        if (user.has("name")) {
                            params.put("platform_name", user.getString("name"));
                            data.put("socialName", user.getString("name"));
                        }

                        String userDataString = data.toString();
                        params.put("platform_user_info", Base64.encodeToString(userDataString.getBytes(),
                                Base64.NO_WRAP));
                        getSession().authenticate(accountType, params);
                    } catch (JSONException e) {
                        // A parse failure and a social error both report FailedToBindWithSocialID,
                        // first to the KG UI and then to the bind window or the delegate, whatever
                        // the original cause was.
                        KGLog.e("[sdk-log-account]", "[ObterexAccount|bind|onSuccess]==> bind failed: ", e);
                        getInstance().bindOtherAccountFailed(ObterexError.FailedToBindWithSocialID);
                        onBindAccountError(ObterexError.FailedToBindWithSocialID);
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    if (requestId != getInstance().lifeId) {
                        return;
                    }
                    KGLog.e(LOG_TAG, "ObterexSdk CallApi Social.login error = " + error.toString());
                    // Cancellation is still reported as a bind failure, but it is not traced to
                    // the monitoring log.
                    if (ObterexError.UserCanceledAction != error) {
                        JSONObject tempJson = new JSONObject();
                        JsonUtil.put(tempJson, "error_code", error.getIntValue());
                        JsonUtil.put(tempJson, "error_message", error.getErrorMsg());
                        JsonUtil.put(tempJson, "channel", accountType.getSocialPlatform());
                        ObterexBi.getInstance().traceMonitoringLog("social_auth", tempJson.toString());
                    }

                    getInstance().bindOtherAccountFailed(ObterexError.FailedToBindWithSocialID);

                    onBindAccountError(ObterexError.FailedToBindWithSocialID);
                }
            });
        } else {
            // bind Email account
            if (params == null) {
                params = new HashMap<>();
            }

            params.put("method", "signup");
            params.put("fpid", getSession().getFpid());
            getSession().authenticate(accountType, params);
        }
    }

    /**
     * The optional KGLoginMethod entry of params selects the method passed to
     * ObterexLoginHelp.auth. With null params it is null. Success builds the same bind request as
     * the social branch, with level added to platform_user_info. Both failure paths report
     * FailedToBindWithSocialID without updating the KG UI.
     */
    private void lorlaBexAccountBind(final ObterexAccountType accountType, Map<String, String> params) {
        String method = null;
        if (null != params) {
            method = params.get("KGLoginMethod");
        }
        final long requestId = getInstance().lifeId;
        ObterexLoginHelp.getInstance().auth(method, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                KGLog.i(LOG_TAG, "Social Login Success uid = ", user.optString("uid"));
                if (requestId != getInstance().lifeId) {
                    return;
                }
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("method", "bind");
                    params.put("auth_token", getSession().getAuthToken());
                    params.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(),
                            user.getString("uid")));
                    params.put("access_token", user.getString("access_token"));

                    if (user.has("email")) {
                        params.put("platform_email", user.getString("email"));
                    }

                    JSONObject data = new JSONObject();
                    data.put("socialType", accountType.getSocialPlatform());
                    data.put("socialId", String.format("%s:%s", accountType.getSocialPlatform(),
                            user.getString("uid")));

                    if (user.has("name")) {
                        params.put("platform_name", user.getString("name"));
                        data.put("socialName", user.getString("name"));
                    }

                    if (user.has("level")) {
                        data.put("level", user.getString("level"));
                    }

                    String userDataString = data.toString();
                    params.put("platform_user_info", Base64.encodeToString(userDataString.getBytes(),
                            Base64.NO_WRAP));
                    getSession().authenticate(accountType, params);
                } catch (JSONException e) {
                    KGLog.e("[sdk-log-account]", "[ObterexAccount|lorlaBexAccountBind|onSuccess]==> kg account bind failed: ", e);
                    onBindAccountError(ObterexError.FailedToBindWithSocialID);
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != getInstance().lifeId) {
                    return;
                }
                onBindAccountError(ObterexError.FailedToBindWithSocialID);
            }
        });
    }

    /**
     * Works out what to unbind from the session: the stored email for the Email group, or the
     * stored social id for a social type equal to the session's own account type. A missing email
     * or a type mismatch reports the matching error to the delegate and stops.
     */
    public void unbind(ObterexAccountType type) {
        KGLog.i(LOG_TAG, "FuplusAccount: unbind accountType = ", type);
        if (!isUserLoggedIn()) {
            KGLog.e(LOG_TAG, "User is not logged in.");
            delegate.onUnbindAccountError(ObterexError.UserNotLoggedIn);
            return;
        }

        String params = null;
        if (type.getGroup().equals(ObterexAccountType.Group.Email)) {
            if (ObterexSession.getInstance().getEmail() == null) {
                KGLog.e(LOG_TAG, "Unbind with email called when email in session is null");
                delegate.onUnbindAccountError(ObterexError.EmailNotFound);
                return;
            }

            params = ObterexSession.getInstance().getEmail();
        } else if (type.getGroup().equals(ObterexAccountType.Group.Social)) {
            // This overload can unbind a social type only when it is the type the user is
            // currently logged in with. Other bindings must pass their id to unbind(type, params).
            if (!ObterexSession.getInstance().getAccountType().equals(type) ||
                    ObterexSession.getInstance().getSnsId() == null) {
                KGLog.e(LOG_TAG, "Unbind with " + type + "called, when current accountType is " + ObterexSession.getInstance().getAccountType());
                delegate.onUnbindAccountError(ObterexError.BadPlatformType);
                return;
            }

            params = ObterexSession.getInstance().getSnsId();

        } else {
            KGLog.e(LOG_TAG, "Unbind dont support this accountType: " + type);
            delegate.onUnbindAccountError(ObterexError.UnknownAccountType);
        }

        unbind(type, params);
    }

    /**
     * params is a social platform id or an email. LorlaBex is handed to kgAccountUnbind. A social
     * id without a colon gets the platform prefix, so "12345" becomes "<platform>:12345". Other
     * groups are refused with UnknownAccountType. The request carries the auth token, plus device
     * fields when an Android id is available, and is sent through ObterexSession.unbind.
     */
    public void unbind(ObterexAccountType type, String params) {
        KGLog.i(LOG_TAG, "FuplusAccount: unbind accountType = " + type + " platformIdOrEmail = " + params);
        if (!isUserLoggedIn()) {
            KGLog.e(LOG_TAG, "User is not logged in when trying to unbind");
            delegate.onUnbindAccountError(ObterexError.UserNotLoggedIn);
            return;
        }
        if (type == ObterexAccountType.LorlaBex) {
            kgAccountUnbind(params);
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (type.getGroup().equals(ObterexAccountType.Group.Social)) {
            if (!params.contains(":")) {
                params = type.getSocialPlatform() + ":" + params;
            }
            map.put("platform_id", params);
        } else if (type.getGroup().equals(ObterexAccountType.Group.Email)) {
            map.put("email", params);
        } else {
            KGLog.e(LOG_TAG, "Unbind dont support this accountType: " + type);
            delegate.onUnbindAccountError(ObterexError.UnknownAccountType);
            return;
        }
        map.put("method", "unbind");
        map.put("auth_token", getSession().getAuthToken());

        // origin_guid is the MD5 of the Android id followed by the MAC address, or of the Android
        // id alone when no MAC address is returned. A null digest is sent as an empty string. When
        // there is no Android id, none of the three device fields are sent.
        Activity activity = ContextUtils.getCurrentActivity();
        final String androidId = DeviceUtils.getAndroidId(activity);
        final String macAddress = DeviceUtils.getMacAddress(activity);
        if (null != androidId) {
            String originStr;
            if (null != macAddress) {
                originStr = androidId + macAddress;
            } else {
                originStr = androidId;
            }

            map.put("android_id", androidId);
            String origin = DeviceUtils.md5(originStr);
            map.put("origin_guid", null == origin ? "" : origin);

            String guid = SdkTool.obtainGuid();
            map.put("guid", guid);
        }
        getSession().unbind(type, map);
    }


    /**
     * Verifies the LorlaBex uid through ObterexLoginHelp, then sends unbind with platform_id "kg:"
     * plus the verified uid, so uid 42 becomes "kg:42", with the same device fields as
     * unbind(type, params). An exception while building the request is only logged, and the
     * delegate then gets no callback.
     */
    public void kgAccountUnbind(String params) {
        KGLog.i("[sdk-log-account]", "[ObterexAccount|kgAccountUnbind] ==> kgUid=", params);
        final long requestId = getInstance().lifeId;
        ObterexLoginHelp.getInstance().verify(params, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                if (requestId != getInstance().lifeId) {
                    return;
                }
                try {
                    KGLog.i("[sdk-log-account]", "[ObterexAccount|kgAccountUnbind|onSuccess]==> ", user);
                    Map<String, String> map = new HashMap<>();
                    map.put("platform_id", "kg:" + user.getString("uid"));
                    map.put("method", "unbind");
                    map.put("auth_token", getSession().getAuthToken());
                    Activity activity = ContextUtils.getCurrentActivity();
                    final String androidId = DeviceUtils.getAndroidId(activity);
                    final String macAddress = DeviceUtils.getMacAddress(activity);
                    if (null != androidId) {
                        String originStr;
                        if (null != macAddress) {
                            originStr = androidId + macAddress;
                        } else {
                            originStr = androidId;
                        }

                        map.put("android_id", androidId);
                        if (null != originStr) {
                            map.put("origin_guid", DeviceUtils.md5(originStr));
                        }

                        String guid = SdkTool.obtainGuid();
                        map.put("guid", guid);
                    }
                    getSession().unbind(ObterexAccountType.LorlaBex, map);
                } catch (Exception e) {
                    KGLog.w("[sdk-log-account]", "[ObterexAccount|kgAccountUnbind|onSuccess|catch]", e);
                }
            }

            @Override
            public void onError(ObterexError error) {
                KGLog.w("[sdk-log-account]", "[ObterexAccount|kgAccountUnbind|onError]==> " + error.getLocalizedErrorMsg());
                onUnbindAccountError(error);
            }
        });
    }

    /**
     * Receives the JSON built by auth on success, or the social error unchanged.
     */
    public interface AuthCallback {

        void onSuccess(JSONObject user);

        void onError(ObterexError error);
    }

    /**
     * Signs out of the given social type, then signs in again, and hands the caller a JSON object.
     * It holds socialType as the integer from toIntType, socialId, socialName, socialEmail,
     * socialToken and platformId as "<platform>:<uid>". Absent fields become empty strings. This
     * is the shape socialLogin reads back. Nothing is sent to the account server here.
     */
    public void auth(ObterexAccountType type , final AuthCallback callback) {
        Log.i(LOG_TAG, "auth type: " + type.name());
        Bundle logoutBundle = new Bundle();
        logoutBundle.putString("social_type", type.getSocialType());
        ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, logoutBundle);

        final long requestId = getInstance().lifeId;
        Bundle bundle = new Bundle();
        bundle.putString("social_type", type.getSocialType());
        ObterexSdk.callApi("Social.login", bundle, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                KGLog.i(LOG_TAG, "auth: Social auth Success uid: ", user.optString("uid"));
                if (requestId != getInstance().lifeId) {
                    return;
                }
                JSONObject json = new JSONObject();
                String uid = user.optString("uid", "");
                JsonUtil.put(json, "socialType", ObterexAccountType.toIntType(type));
                JsonUtil.put(json, "socialId", uid);
                JsonUtil.put(json, "socialName", user.optString("name", ""));
                JsonUtil.put(json, "socialEmail", user.optString("email", ""));
                JsonUtil.put(json, "socialToken", user.optString("access_token", ""));
                JsonUtil.put(json, "platformId", String.format("%s:%s", type.getSocialPlatform(), uid));
                callback.onSuccess(json);
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != getInstance().lifeId) {
                    return;
                }
                // The caller hears the error before it is traced to the monitoring log.
                callback.onError(error);
                if (error != ObterexError.UserCanceledAction) {
                    JSONObject tempJson = new JSONObject();
                    JsonUtil.put(tempJson, "error_code", error.getIntValue());
                    JsonUtil.put(tempJson, "error_message", error.getErrorMsg());
                    JsonUtil.put(tempJson, "channel", ObterexAccountType.Facebook.getSocialPlatform());
                    ObterexBi.getInstance().traceMonitoringLog("social_auth", tempJson.toString());
                }
            }
        });
    }

    /**
     * Completes a switch to a social account described by data, normally the JSON that auth
     * produced. The integer socialType is turned back into an account type, the current session is
     * saved under KEY_RECENTLY_SESSION, the user is logged out, and a social_login for the given
     * fpid is authenticated. The switch flag, set first, sends a failure to onSwitchAccountError,
     * which restores the saved session.
     */
    public void socialLogin(String fpid, String data) {

        JSONObject json = JsonUtil.buildJSONObject(data);
        int socialType = json.optInt("socialType");
        String socialName = json.optString("socialName", "");
        String socialEmail = json.optString("socialEmail", "");
        String socialToken = json.optString("socialToken", "");
        String platformId = json.optString("platformId", "");

        ObterexAccountType accountType = ObterexAccountType.fromIntType(socialType);

        isSwitchAccountLogin = true;
        String recentlySession = ObterexSession.getInstance().toJsonString();
        // An empty serialisation is not stored, so an older saved session under the key stays in
        // place.
        if (!TextUtils.isEmpty(recentlySession)) {
            LocalStorageUtils.save(KEY_RECENTLY_SESSION, recentlySession);
        }
        logout();

        JSONObject tempObject = new JSONObject();
        JsonUtil.put(tempObject, "socialType", accountType.getSocialPlatform());
        JsonUtil.put(tempObject, "socialId", platformId);
        JsonUtil.put(tempObject, "socialName", socialName);
        String userData = Base64.encodeToString(tempObject.toString().getBytes(), Base64.NO_WRAP);

        Map<String, String> params = new HashMap<>();
        params.put("method", "social_login");
        params.put("social_type", accountType.getSocialPlatform());
        params.put("platform_id", platformId);
        params.put("platform_email", socialEmail);
        params.put("platform_name", socialName);
        params.put("access_token", socialToken);
        params.put("platform_user_info", userData);
        params.put("fpid", fpid);
        getSession().authenticate(accountType, params);
    }


    /**
     * Saves the current session, logs out and logs in with the given type. logout has to come
     * first because login returns early while a user is still active. The switch flag makes a
     * failure restore the saved session instead of reporting a plain login error.
     */
    public void switchAccount(ObterexAccountType accountType) {
        isSwitchAccountLogin = true;
        String recentlySession = ObterexSession.getInstance().toJsonString();
        if (!TextUtils.isEmpty(recentlySession)) {
            LocalStorageUtils.save(KEY_RECENTLY_SESSION, recentlySession);
        }
        logout();
        login(accountType);
    }

    /**
     * Sends change_password for the session's fpid with the game credentials. Both outcomes reach
     * only the change-password window, and nothing is reported when that window is not on the
     * stack. There is no lifeId check.
     */
    public void changePassword(String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("game_key", ContextUtils.getGameKey());
        params.put("method", "change_password");
        params.put("fpid", ObterexSession.getInstance().getFpid());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    KGLog.i(LOG_TAG, "changePassword success = ", data);
                    // A success without fpid is treated as FailedChangePassword.
                    onChangePasswordPending(data.getString("fpid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onChangePasswordError(ObterexError.FailedChangePassword);
                }
            }

            @Override
            public void onError(ObterexError error) {
                KGLog.i(LOG_TAG, "changePassword error = ", error);
                onChangePasswordError(error);
            }
        });
    }

    /**
     * Requests a password reset for the email. The fpid in the answer, or the error, goes to the
     * reset window when it is on the stack, and to the delegate otherwise. An answer without fpid
     * becomes FailedToParseAccountResponse.
     */
    public void resetPassword(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "reset_password");
        params.put("email", email);
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JSONObject resultDataJson = data;
                    onResetPasswordPending(resultDataJson.getString("fpid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResetPasswordError(ObterexError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(ObterexError error) {
                onResetPasswordError(error);
            }
        });
    }

    /**
     * Only a logged-in user gets the user center, which ObterexLoginHelp shows.
     */
    public void showUserCenter() {
        if (!isUserLoggedIn()) {
            KGLog.e(LOG_TAG, "User is not logged in.");
            return;
        }
        ObterexLoginHelp.getInstance().showUserCenter();
    }

    public interface OnGetAccountTypesListener {
        void onSuccess(Set<ObterexAccountType> accountTypeList);

        void onError(ObterexError error);
    }

    /**
     * Answers at once from the static cache when it is present. Otherwise it fetches
     * retrieve_signin_methods for the current game and fills the cache on success. Each name is
     * lowercased before lookup. Unknown names are logged and skipped, and a social type is kept
     * only when its social module helper is enabled.
     */
    public void getAvailableAccountTypes(final OnGetAccountTypesListener listener) {
        if (null != availableAccountTypes) {
            listener.onSuccess(availableAccountTypes);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("method", "retrieve_signin_methods");
            params.put("game_id", ContextUtils.getGameId());
            RequestHelper.request(params, new RequestHelper.OnRequestListener() {
                public void onSuccess(JSONObject data) {
                    try {
                        JSONObject resultDataJson = data;
                        // A missing or non-array signin_methods throws JSONException and ends in
                        // FailedToParseAccountResponse.
                        JSONArray accountTypeArray = resultDataJson.getJSONArray("signin_methods");
                        if (accountTypeArray == null) {
                            listener.onError(ObterexError.FailedToParseAccountResponse);
                            return;
                        }
                        availableAccountTypes = new HashSet<ObterexAccountType>();
                        for (int i = 0; i < accountTypeArray.length(); i++) {
                            String accountTypeString = accountTypeArray.getString(i).toLowerCase();
                            ObterexAccountType accountType = ObterexAccountType.fromString(accountTypeString);
                            if (accountType == null) {
                                KGLog.w(LOG_TAG, "Unrecognized account type: " + accountTypeString);
                            } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                                // The module name checked is the enum name in lower case, so
                                // GooglePlus is checked as googleplus.
                                if (ObterexSdk.isModuleHelperEnabled("social", accountType.name().toLowerCase())) {
                                    availableAccountTypes.add(accountType);
                                } else {
                                    KGLog.w(LOG_TAG, String.format("Social module %s not enabled.", accountType.name()));
                                }
                            } else {
                                availableAccountTypes.add(accountType);
                            }
                        }
                        listener.onSuccess(availableAccountTypes);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(ObterexError.FailedToParseAccountResponse);
                    }
                }

                public void onError(ObterexError error) {
                    listener.onError(error);
                }
            });
        }
    }

    /**
     * Logged in means the shared session is active. login, register, bind, both unbind overloads
     * and showUserCenter all gate on it.
     */
    public boolean isUserLoggedIn() {
        return getSession().isActive();
    }

    public ObterexSession getSession() {
        return ObterexSession.getInstance();
    }

    public void needSocialReLogin() {
        WindowManager.getInstance().showSwitchToBoundAccount();
    }

    /**
     * Signs in again with the session's social type. If the returned platform id equals the stored
     * snsId, the same user is re-authenticated with the type's API method. Otherwise the new
     * identity is stored and the mismatch window lets the user choose. A parse failure or a social
     * error reports a failed session open.
     */
    public void socialReLogin() {
        final ObterexAccountType accountType = getSession().getAccountType();
        Bundle bundle = new Bundle();
        bundle.putString("social_type", accountType.getSocialType());

        ObterexSdk.callApi("Social.login", bundle, new ObterexCallback() {
            public void onSuccess(JSONObject user) {
                try {
                    ObterexSession session = getSession();
                    String platformId = String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid"));
                    String accessToken = user.getString("access_token");
                    String email = user.has("email") ? user.getString("email") : null;
                    String name = user.has("name") ? user.getString("name") : null;
                    // The stored snsId uses the same "<platform>:<uid>" form, so plain string
                    // equality shows that the same social user signed in.
                    if (platformId.equals(getSession().getSnsId())) {
                        Map<String, String> params = new HashMap<>();
                        params.put("method", accountType.getApi());
                        params.put("platform_id", platformId);
                        params.put("access_token", accessToken);

                        if (email != null) {
                            params.put("platform_email", email);
                        }

                        if (name != null) {
                            params.put("platform_name", name);
                        }

                        session.authenticate(accountType, params);
                    } else {
                        // Kept in the session so onAccountMismatchContinue can authenticate with
                        // this new identity.
                        session.setSnsId(platformId);
                        session.setSnsAccessToken(accessToken);
                        session.setSnsName(name);
                        WindowManager.getInstance().showAccountMismatch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onOpenSession(false);
                }
            }

            public void onError(ObterexError error) {
                if (error != ObterexError.UserCanceledAction) {
                    JSONObject tempJson = new JSONObject();
                    JsonUtil.put(tempJson, "error_code", error.getIntValue());
                    JsonUtil.put(tempJson, "error_message", error.getErrorMsg());
                    JsonUtil.put(tempJson, "channel", accountType.getSocialPlatform());
                    ObterexBi.getInstance().traceMonitoringLog("social_auth", tempJson.toString());
                }
                onOpenSession(false);
            }
        });
    }

    /**
     * Continues as an Express account. The account type is changed and saved, then the delegate
     * hears both a successful session open and a login success.
     */
    public void onSwitchToSocialLoginCancel() {
        ObterexSession session = getSession();
        session.setAccountType(ObterexAccountType.Express);
        session.save();
        delegate.onOpenSession(true);
        onLoginSuccess(session);
    }

    public void onAccountMismatchCancel() {
        // Cancelling the mismatch restarts the social sign-in instead of giving up.
        socialReLogin();
    }

    /**
     * Authenticates with the identity socialReLogin stored on a mismatch, so it must run after
     * that method has filled snsId and snsAccessToken.
     */
    public void onAccountMismatchContinue() {
        ObterexSession session = getSession();
        ObterexAccountType accountType = session.getAccountType();
        Map<String, String> params = new HashMap<>();
        params.put("method", accountType.getApi());
        params.put("platform_id", session.getSnsId());
        params.put("access_token", session.getSnsAccessToken());
        if (session.getSnsName() != null) {
            params.put("platform_name", session.getSnsName());
        }

        session.authenticate(accountType, params);
    }

    /**
     * A failure goes straight to the delegate. A success also goes through the forced-binding
     * check.
     */
    protected void onOpenSession(boolean success) {
        if (!success) {
            delegate.onOpenSession(success);
        } else {
            openSessionSuccess();
        }
    }

    /**
     * Reports the open session, then chooses between a login success and a forced bind. With
     * forced binding on and a first login older than the limit, bind() shows the bind window, and
     * forceBindingFlag makes its outcome count as the login. Example: first login four days ago
     * against the default limit gives 345,600,000 ms > 259,200,000 ms, so the bind window appears.
     */
    private void openSessionSuccess() {
        delegate.onOpenSession(true);

        long currentMillis = System.currentTimeMillis();

        long loginDuration = currentMillis - getSession().getFirstLoginMillis();

        if (enableForceBinding && loginDuration > forceBindingAfterMillis) {
            forceBindingFlag = true;
            bind();
        } else {
            onLoginSuccess(getSession());
        }
    }

    /**
     * Clears the switch flag and remembers the fpid as the most recent user. It then closes any
     * account windows, logs the login with ObterexSdk, informs the delegate and finally shows the
     * welcome popup. A popup failure is only logged, so it cannot disturb the login that was
     * already reported.
     */
    protected void onLoginSuccess(ObterexSession session) {
        isSwitchAccountLogin = false;
        LocalStorageUtils.save("CONTEXT_UTILS_RECENTLY_USERID", session.getFpid());

        if (WindowManager.getInstance().getStackSize() != 0) {
            WindowManager.getInstance().onLoginSuccess();
        }

        ObterexSdk.logUserLogin(session.getFpid());
        delegate.onLoginSuccess(session);

        if (enableWelcomeMessage) {
            try {
                showLoginWelcome();
            } catch (Throwable tr) {
                KGLog.e(LOG_TAG, "[ObterexAccount|onLoginSuccess]==> show login welcome failed", tr);
            }
        }
    }

    /**
     * When the main login window is on the stack, it alone receives the error and the delegate is
     * not called.
     */
    protected void onLoginError(ObterexError error) {
        if (WindowManager.getInstance().isMainLoginInStack()) {
            WindowManager.getInstance().onLoginError(error);
        } else {
            delegate.onLoginError(error);
        }
    }

    /**
     * With no user center underneath, the bind windows close and the delegate is told at once, as
     * a login success if this bind was forced. With the user center open, the delegate call is
     * queued and runs when runJobsInQueue is called. Clearing first leaves only this newest result
     * waiting.
     */
    protected void onBindAccountSuccess(final ObterexSession session) {
        if (!WindowManager.getInstance().isUserCenterInStack()) {
            // no user center under the bind windows: close them
            WindowManager.getInstance().onBindAccountSuccess();
            if (forceBindingFlag) {
                forceBindingFlag = false;
                delegate.onLoginSuccess(session);
            } else {
                delegate.onBindAccountSuccess(session);
            }
        } else {
            jobQueue.clear();
            jobQueue.add(new JobQueue.Job() {
                @Override
                public void run() {
                    delegate.onBindAccountSuccess(session);
                }
            });
            WindowManager.getInstance().onBindAccountSuccess();
        }
    }

    protected void onBindAccountError(final ObterexError error) {
        if (!WindowManager.getInstance().isUserCenterInStack()) {
            // A failed forced bind is not an error for the game. The windows close as after a
            // login, and the delegate gets onLoginSuccess with the current session.
            if (forceBindingFlag) {
                forceBindingFlag = false;
                WindowManager.getInstance().onLoginSuccess();
                delegate.onLoginSuccess(getSession());
            } else {
                WindowManager.getInstance().onBindAccountError(error);
                delegate.onBindAccountError(error);
            }
        } else {
            // Same deferral as for a success, so the delegate hears the error only when the queue
            // is drained.
            jobQueue.clear();
            jobQueue.add(new JobQueue.Job() {
                @Override
                public void run() {
                    delegate.onBindAccountError(error);
                }
            });
            WindowManager.getInstance().onBindAccountError(error);
        }
    }

    protected void onUnbindAccountSuccess(ObterexSession session) {
        delegate.onUnbindAccountSuccess(session);
    }

    protected void onUnbindAccountError(ObterexError error) {
        delegate.onUnbindAccountError(error);
    }

    /**
     * Restores the session saved before the switch, if one exists. Each field present in the saved
     * JSON is copied back, the state is set Active, and the session is saved and logged as a
     * login. Any exception during the restore is printed, and the delegate still receives the
     * error together with whatever the session holds afterwards.
     */
    protected void onSwitchAccountError(ObterexError error) {
        String recentlySession = LocalStorageUtils.retrieve(KEY_RECENTLY_SESSION, null);
        KGLog.i(LOG_TAG, "recentlySession", recentlySession);
        if (recentlySession != null) {
            try {
                JSONObject session = new JSONObject(recentlySession);

                // Marks the restored session as coming from cache rather than from a fresh login.
                ObterexSession.getInstance().setFromCache(true);
                ObterexSession.getInstance().setFpid(session.getString("fpid"));
                ObterexSession.getInstance().setSessionKey(session.getString("session_key"));
                // toJsonString() writes the auth token under "session_key".
                ObterexSession.getInstance().setAuthToken(session.getString("session_key"));
                ObterexSession.getInstance().setState(ObterexSession.State.Active);
                if (session.has("game_id")) {
                    ObterexSession.getInstance().setGameId(session.optString("game_id"));
                }

                if (session.has("is_new")) {
                    ObterexSession.getInstance().setNew(session.getBoolean("is_new"));
                }

                // account_type is looked up with fromString. Without it the session's type is left
                // as it was and only a warning is logged.
                if (session.has("account_type")) {
                    ObterexAccountType accountType = ObterexAccountType.fromString(session.getString("account_type"));
                    ObterexSession.getInstance().setAccountType(accountType);
                } else {
                    KGLog.w(LOG_TAG, "DebugAccountType ObterexAccount retrieve accountType = null");
                }
                if (session.has("email")) {
                    ObterexSession.getInstance().setEmail(session.getString("email"));
                }

                if (session.has("expire_on")) {
                    // expire_on is read as a string and parsed to a long. A non-numeric value
                    // throws and abandons the rest of the restore.
                    ObterexSession.getInstance().setExpireOn(Long.parseLong(session.getString("expire_on")));
                }

                if (session.has("sns_name")) {
                    ObterexSession.getInstance().setSnsName(session.getString("sns_name"));
                }

                if (session.has("sns_id")) {
                    ObterexSession.getInstance().setSnsId(session.getString("sns_id"));
                }

                if (session.has("sns_platform")) {
                    ObterexSession.getInstance().setSnsPlatform(session.getString("sns_platform"));
                }

                ObterexSession.getInstance().save();
                ObterexSdk.logUserLogin(ObterexSession.getInstance().getFpid());
                KGLog.i(LOG_TAG, ContextUtils.getCurrentUser().getUid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        KGLog.i(LOG_TAG, "currency session", ObterexSession.getInstance().toString());
        delegate.onSwitchAccountError(error, ObterexSession.getInstance());
    }

    /**
     * binding_ref_id carries the fpid from the change_password answer.
     */
    protected void onChangePasswordPending(String binding_ref_id) {
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordPending(binding_ref_id);
        }
    }

    protected void onChangePasswordError(ObterexError error) {
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordError(error);
        }
    }

    protected void onResetPasswordPending(String binding_ref_id) {
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordPending(binding_ref_id);
        } else {
            delegate.onResetPasswordPending(binding_ref_id);
        }
    }

    protected void onResetPasswordError(ObterexError error) {
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordError(error);
        } else {
            delegate.onResetPasswordError(error);
        }
    }

    /**
     * Handles a completed logout. It closes the user center if it is open, sets the refresh flag,
     * and logs the logout with ObterexSdk except during a switch. It tells the delegate only when
     * one is set, so it can run before setDelegate.
     */
    protected void onLogout() {
        if (WindowManager.getInstance().isUserCenterInStack()) {
            WindowManager.getInstance().onLogout();
        }
        LocalStorageUtils.save(KEY_SESSION_REFRESH_FLAG, "1");
        if (!isSwitchAccountLogin) {
            ObterexSdk.logUserLogout();
        }
        if (null != delegate) {
            delegate.onLogout();
        }
    }

    public void onCloseUserCenter() {
        delegate.onCloseUserCenter();
    }

    /**
     * Shows a 200 px high popup at the top of the current activity for about 3 seconds. Its text
     * is the welcome string with "{}" replaced by the fpid for Express, the email for Email, and
     * the social name, or failing that the fpid, for social accounts. Nothing is shown when the
     * window is missing, the activity is finishing, the session is not opened or has no account
     * type, or the app is in the background.
     */
    private void showLoginWelcome() {
        final Activity activity = ContextUtils.getCurrentActivity();

        final Window window = activity.getWindow();
        if (window == null) {
            KGLog.w(LOG_TAG, "Could not get current active window.");
            return;
        }

        if (activity.isFinishing()) {
            KGLog.w(LOG_TAG, "current activity is finished.");
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity
                .getBaseContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                );
        // Inflated before the session check, so an unusable session returns after this step
        // without showing anything.
        final View popupView = inflater.inflate(R.layout.fp__account_login_welcome, null);

        String welcomeText = activity.getResources().getString(R.string.fp__account_login_welcome);

        ObterexSession session = getSession();
        if (!session.isOpened() || session.getAccountType() == null) {
            return;
        }

        switch (session.getAccountType().getGroup()) {
            case Express:
                welcomeText = welcomeText.replace("{}", session.getFpid());
                break;
            case Email:
                welcomeText = welcomeText.replace("{}", session.getEmail());
                break;
            case Social:
                if (session.getSnsName() == null) {
                    welcomeText = welcomeText.replace("{}", session.getFpid());
                } else {
                    welcomeText = welcomeText.replace("{}", session.getSnsName());
                }
                break;
            default:
                KGLog.e(LOG_TAG, "Error in showLoginWelcome(): Unknown login type.");
                break;
        }
        TextView tv = (TextView) popupView.findViewById(R.id.fp__account_login_welcome_msg);
        tv.setText(welcomeText);

        final PopupWindow welcomePopup = new PopupWindow(popupView);
        try {
            welcomePopup.setClippingEnabled(false);
            // Width is the screen width plus 300 px, so 1080 becomes 1380. Clipping is off, so the
            // popup may extend past the screen edges. If either call throws, the width falls back
            // to MATCH_PARENT.
            welcomePopup.setWidth(activity.getResources().getDisplayMetrics().widthPixels + 300);
        } catch (Exception e) {
            welcomePopup.setWidth(LayoutParams.MATCH_PARENT);
        }

        welcomePopup.setHeight(200);
        welcomePopup.setAnimationStyle(R.style.fp__account_login_welcome_popup_slide);
        Handler handler = new Handler(Looper.getMainLooper());
        // The dismiss is posted before the popup is shown and re-checks isShowing and the
        // activity, so it does nothing when the popup never appeared or the activity is finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!activity.isFinishing() &&
                            welcomePopup != null &&
                            welcomePopup.isShowing()) {
                        welcomePopup.dismiss();
                    }
                } catch (Throwable tr) {
                    KGLog.w(LOG_TAG, "[ObterexAccount|showLoginWelcome|run]==> dismiss failed", tr);
                }
            }
        }, 3000);

        try {
            Rect rect = new Rect();
            // rect.top is the top of the visible display frame, so the popup's y offset places it
            // just below what covers the top of the window.
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            if (ContextUtils.getIsAppInForeground()) {
                welcomePopup.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.TOP, 0, rect.top);
            }
        } catch (Throwable tr) {
            KGLog.w(LOG_TAG, "[ObterexAccount|showLoginWelcome]==> show failed", tr);
        }
    }

    public boolean isEnableBindAccountInUserCenter() {
        return enableBindAccountInUserCenter;
    }

    public boolean isEnableSwitchAccountInUserCenter() {
        return enableSwitchAccountInUserCenter;
    }

    public boolean isEnableChangePassword() {
        return enableChangePassword;
    }

    public boolean isEnableLogoutInUserCenter() {
        return enableLogoutInUserCenter;
    }

    public boolean isEnableFanpage() {
        return enableFanpage;
    }

    public String getFanpageUrl() {
        return fanpageUrl;
    }

    public boolean isEnableSwitchToBoundAccount() {
        return enableSwitchToBoundAccount;
    }

    public boolean isEnableCheckSession() {
        return enableCheckSession;
    }

    @Override
    public void onPause() {
        WindowManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        WindowManager.getInstance().onResume();
    }

    /**
     * Runs and removes jobs until poll returns null. A job that throws stops the loop and leaves
     * later jobs queued.
     */
    public void runJobsInQueue() {
        JobQueue.Job job = null;
        while ((job = jobQueue.poll()) != null) {
            job.run();
        }
    }

    /**
     * Game-side receiver of account outcomes. onSwitchAccountError also carries the session as it
     * stands after the restore attempt, and onAccountManagerCallback receives UI events 4001 to
     * 4003 unchanged.
     */
    public interface Delegate {

        void onOpenSession(boolean success);

        void onLoginSuccess(ObterexSession session);

        void onLoginError(ObterexError error);

        void onSwitchAccountError(ObterexError error, ObterexSession session);

        void onBindAccountSuccess(ObterexSession session);

        void onBindAccountError(ObterexError error);

        void onUnbindAccountSuccess(ObterexSession session);

        void onUnbindAccountError(ObterexError error);

        void onResetPasswordPending(String binding_ref_id);

        void onResetPasswordError(ObterexError error);

        void onLogout();

        void onGetCurrentUserSocialInfo(String fpid, String userString);

        void onCloseUserCenter();

        void onAccountManagerCallback(JSONObject info);
    }

    @Override
    public void onUserInfoUpdate(JSONObject data) {
        KGLog.i("[sdk-log-account]", "[ObterexAccount|onUserInfoUpdate]");
        try {
            boolean isUiAccount = data.optBoolean("is_sdk_account_manager");
            isUseUIAccount = isUiAccount;
            if (!isUiAccount) {
                return;
            }
            JSONObject config = new JSONObject();
            config.put("gameId", ContextUtils.getGameId());
            config.put("lang", ObterexSdk.gameLanguageCode);
            config.put("pkgChannel", ObterexSdk.getPackageChannel());

            config.put("baseUrl", ObterexSdk.kgAccountServerUrl);

            config.put("socialTypes", data.optJSONArray("socialTypes"));
            KGUIAccount.getInstance().initKGUIAccount(config, this);
            initKGSocialLorlaBex();
            clearNotKeepLoginKGAccountCache();
        } catch (JSONException e) {
            KGLog.w("[sdk-log-account]", "[ObterexAccount | onUserInfoUpdate] ==> build UIAccount config failed", e);
        }
    }

    /**
     * Drops cached LorlaBex accounts whose isKeepLogin is false and rewrites the cache only when
     * at least one was dropped. An entry without isKeepLogin, or cache text that is not a JSON
     * array, wipes the whole cache.
     */
    private void clearNotKeepLoginKGAccountCache() {
        KGLog.i("[sdk-log-account]", "[ObterexAccount|clearNotKeepLoginKGAccountCache]");
        String cacheStr = LocalStorageUtils.retrieve(KEY_KG_ACCOUNT_INFO, null);
        // A stored value of two characters or fewer, such as "[]", holds no accounts and is left
        // alone.
        if (TextUtils.isEmpty(cacheStr) || cacheStr.length() <= 2) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(cacheStr);
            JSONArray keepKGAccountList = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject accountInfo = jsonArray.getJSONObject(i);
                if (accountInfo.getBoolean("isKeepLogin")) {
                    keepKGAccountList.put(accountInfo);
                }
            }
            if (keepKGAccountList.length() < jsonArray.length()) {
                LocalStorageUtils.save(KEY_KG_ACCOUNT_INFO, keepKGAccountList.toString());
            }
        } catch (JSONException e) {
            KGLog.w("[sdk-log-account]", "[ObterexAccount|clearNotKeepLoginKGAccountCache] ==> parse local cache failed", e);
            LocalStorageUtils.wipe(KEY_KG_ACCOUNT_INFO);
        }
    }

    /**
     * Sets up KGSocial with the game id, server URL and device identity. A config error is only
     * logged and setup goes on with the fields already put. The callback records the account from
     * every event, and then handles event 1001 as success and 1002 as cancel.
     */
    private void initKGSocialLorlaBex() {
        JSONObject config = new JSONObject();
        try {
            config.put("gameId", ContextUtils.getGameId());
            config.put("kgSocialBaseUrl", ObterexSdk.kgAccountServerUrl);
            config.put("deviceId", DeviceUtils.getDeviceUUID(ContextUtils.getCurrentActivity()));
            config.put("deviceName", DeviceUtils.getDeviceName());
        } catch (JSONException e) {
            KGLog.w("[sdk-log-account]", "[ObterexAccount|initKGSocialLorlaBex]==>build KGSocial config failed", e);
        }
        KGSocial.getInstance().initKGSocial(config, new KGSocial.KGSocialCallback() {
            @Override
            public void onKGSocialCallback(JSONObject data) {
                try {
                    KGLog.i("[sdk-log-account]", "[ObterexAccount|onKGSocialCallback] ==> eventCode: ", data.optInt("eventCode"));
                    // A missing eventCode or parameters object throws and the event is dropped
                    // with a warning.
                    int eventCode = data.getInt("eventCode");
                    JSONObject parameters = data.getJSONObject("parameters");
                    String uid = parameters.optString("uid");
                    String token = parameters.optString("token");
                    String name = parameters.optString("nickName");
                    String level = parameters.optString("level");
                    String pictureUrl = parameters.optString("pictureUrl");
                    // addLorlaBexAccount runs before the event code is examined, and its result
                    // decides which branch of the success case runs.
                    boolean result = addLorlaBexAccount(uid, name, token, level, pictureUrl);
                    KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                    if (eventCode == 1001) { // success
                        if (result) {
                            // Two updates are pushed in turn, 5001 and then 1105, each with its
                            // own notify, before the role list is reset and fetched with event
                            // code 1001.
                            userData.getKGUIStatus().setStatusCode(5001);
                            userData.notifyUpdate();
                            userData.getKGUIStatus().setStatusCode(1105);
                            userData.notifyUpdate();
                            CurrentRoleListData roleListData = userData.getCurrentRoleListData();
                            roleListData.setUid(uid);
                            roleListData.setRoleNum("0");
                            roleListData.getRoleList().clear();
                            getCurrentAccountRoleList(uid, token, 1001);
                        } else {
                            userData.getKGUIStatus().setStatusCode(1111);
                            userData.notifyUpdate();
                        }
                    } else if (eventCode == 1002) { // cancel
                        // The cancel branch sets 1106 and resets the role list to this uid before
                        // a single notify.
                        userData.getKGUIStatus().setStatusCode(1106);
                        CurrentRoleListData roleListData = userData.getCurrentRoleListData();
                        roleListData.setUid(uid);
                        roleListData.setRoleNum("0");
                        roleListData.getRoleList().clear();
                        userData.notifyUpdate();
                    }
                } catch (JSONException e) {
                    KGLog.w("[sdk-log-account]", "[ObterexAccount | initKGSocialLorlaBex] ==> data parse failed", e);
                }
            }
        });
    }

    /**
     * Marks uid as the only current account in the UI list, updating its fields or inserting it at
     * the front, and persists the list when it changed. Returns true for a new account and for one
     * that was not current before.
     */
    private boolean addLorlaBexAccount(String uid, String name, String token, String level, String pictureUrl) {
        List<LorlaBexUserData> kgAccountList = KGUIAccount.getInstance().getKGUIAccountData()
                .getKingsGroupsList();
        boolean isBind = false;
        boolean isCurrent = false;
        int index = -1;
        // The whole list is walked, so every other account loses its current mark in the same
        // pass.
        for (int i = 0; i < kgAccountList.size(); i++) {
            LorlaBexUserData accountData = kgAccountList.get(i);
            if (accountData.getUid().equals(uid)) {
                isCurrent = accountData.isCurrent();
                accountData.setName(name);
                accountData.setToken(token);
                accountData.setLevel(level);
                accountData.setUid(uid);
                accountData.setIsCurrent(true);
                // The stored picture URL is the UI base URL followed by the given path.
                accountData.setPictureUrl(KGUIAccount.getInstance().getKGUIAccountData().getBaseUrl() + pictureUrl);
                index = i;
                isBind = !(TextUtils.equals(accountData.getToken(), token) &&
                        TextUtils.equals(accountData.getName(), name) &&
                        TextUtils.equals(accountData.getLevel(), level) &&
                        TextUtils.equals(accountData.getPictureUrl(), pictureUrl));
            } else {
                accountData.setIsCurrent(false);
            }
        }

        if (index < 0) {
            KGLog.d("[sdk-log-account]", "[ObterexAccount | addLorlaBexAccount] ==> add lorlabex account: " + name);
            LorlaBexUserData accountData = new LorlaBexUserData();
            accountData.setUid(uid);
            accountData.setName(name);
            accountData.setToken(token);
            accountData.setLevel(level);
            accountData.setIsCurrent(true);
            accountData.setPictureUrl(KGUIAccount.getInstance().getKGUIAccountData().getBaseUrl() + pictureUrl);
            // A new account stays logged in only while fewer than five are stored. With four it
            // gets true, and with five or more it gets false, so clearNotKeepLoginKGAccountCache
            // drops it on the next start.
            accountData.setIsKeepLogin(kgAccountList.size() < 5);
            kgAccountList.add(0, accountData);
            isBind = true;
            saveLorlaBexUserDataToLocale(kgAccountList);
        } else if (!isCurrent) {
            isBind = true;
            saveLorlaBexUserDataToLocale(kgAccountList);
        } else if (isBind) {
            KGLog.i("[sdk-log-account]", "[ObterexAccount|addLorlaBexAccount]==> kg account changed");
            saveLorlaBexUserDataToLocale(kgAccountList);
        }
        return isBind;
    }

    /**
     * UI-only refresh of social bindings. It sends the same get_social_info request and applies
     * the same mapping as the UI pass of getCurrentUserSocialInfo, but without the delegate, the
     * session or a lifeId check. Errors are only logged.
     */
    private void getUserSocialInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "get_social_info");
        params.put("auth_token", getSession().getAuthToken());

        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    KGLog.i("[sdk-log-account]", "[ObterexAccount | getUserSocialInfo] ==> ", data);
                    if (data.has("social_infos")) {
                        JSONArray userArray = data.getJSONArray("social_infos");
                        boolean bind = false;
                        int count = userArray.length();
                        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                        userData.resetSocialList();
                        for (int i = 0; i < count; i++) {
                            JSONObject item = userArray.getJSONObject(i);

                            String socialType = item.getString("social_type");
                            String socialId = item.getString("social_id");
                            ObterexAccountType accountType = ObterexAccountType.fromString(socialType);
                            SocialType type = null;
                            if (accountType == ObterexAccountType.Facebook) {
                                type = SocialType.Facebook;
                            } else if (accountType == ObterexAccountType.GooglePlus) {
                                type = SocialType.Google;
                            } else if (accountType == ObterexAccountType.VK) {
                                type = SocialType.VK;
                            } else if (accountType == ObterexAccountType.WeChat) {
                                type = SocialType.Wechat;
                            } else if (accountType == ObterexAccountType.LorlaBex) {
                                type = SocialType.LorlaBex;
                            }

                            if (null != type) {
                                bind = true;
                                userData.getSocialUserDataByType(type).setSocialId(socialId);
                            }
                        }
                        if (bind) {
                            userData.notifyUpdate();
                        }

                    }
                } catch (Exception e) {
                    KGLog.w("[sdk-log-account]", "[ObterexAccount | getUserSocialInfo] ==> data parse failed", e);
                }
            }

            @Override
            public void onError(ObterexError error) {
                KGLog.w("[sdk-log-account]", "[ObterexAccount | getUserSocialInfo | onError] ==> " + error.getErrorMsg());
            }
        });
    }


    /**
     * Requires the UI account. It starts a social-info refresh, loads the cached LorlaBex accounts
     * into the UI list, and opens the view without waiting for the refresh, which notifies the UI
     * data on its own when it succeeds.
     */
    public void showAccountManagerView() {
        if (!isUseUIAccount) {
            KGLog.w("[sdk-log-account]", "[ObterexAccount|showAccountManagerView]==> isUseUIAccount=false");
            return;
        }
        getUserSocialInfo();
        // Defaults to "[]", so an empty cache skips parsing. An entry missing name, token, uid or
        // level aborts the load, and the UI keeps the list it had before.
        String cacheStr = LocalStorageUtils.retrieve(KEY_KG_ACCOUNT_INFO, "[]");
        if (!TextUtils.isEmpty(cacheStr) && cacheStr.length() > 2) {
            try {
                JSONArray jsonArray = new JSONArray(cacheStr);
                List<LorlaBexUserData> list = new ArrayList<>(jsonArray.length());
                LorlaBexUserData userData;
                JSONObject object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);
                    userData = new LorlaBexUserData();
                    userData.setName(object.getString("name"));
                    userData.setToken(object.getString("token"));
                    userData.setUid(object.getString("uid"));
                    userData.setLevel(object.getString("level"));
                    userData.setIsKeepLogin(object.optBoolean("isKeepLogin"));
                    userData.setIsCurrent(object.optBoolean("isCurrent"));
                    userData.setPictureUrl(object.optString("pictureUrl"));
                    list.add(userData);
                }
                KGUIAccount.getInstance().getKGUIAccountData().setKingsGroupsList(list);
            } catch (JSONException e) {
                KGLog.w("[sdk-log-account]", "[ObterexAccount|showAccountManagerView]==> parse kgAccount cache failed", e);
            }
        }
        KGUIAccount.getInstance().showUIAccountView(ContextUtils.getCurrentActivity());
    }

    @Override
    public void onKGUIAccountCallback(JSONObject data) {
        int eventCode = data.optInt("eventCode");
        KGLog.i("[sdk-log-account]", "[ObterexAccount|onKGUIAccountCallback]==> eventCode = ", eventCode);
        if (1001 == eventCode) { // LorlaBex login button click
            try {
                JSONObject object = new JSONObject();
                object.put("method", "login");
                object.put("lang", ObterexSdk.gameLanguageCode);
                JSONObject parameters = data.optJSONObject("parameters");
                if (null != parameters) {
                    // When parameters exist, the UI's kgAccountName is offered as
                    // defaultKGAccount.
                    object.put("defaultKGAccount", parameters.optString("kgAccountName"));
                }
                KGSocial.getInstance().sendMessage(ContextUtils.getCurrentActivity(), object);
            } catch (JSONException e) {
                KGLog.w("[sdk-log-account]", "[ObterexAccount|onKGUIAccountCallback|login]", e);
            }

        } else if (1002 == eventCode) { // LorlaBex register button click
            try {
                JSONObject object = new JSONObject();
                object.put("method", "register");
                object.put("lang", ObterexSdk.gameLanguageCode);
                KGSocial.getInstance().sendMessage(ContextUtils.getCurrentActivity(), object);
            } catch (JSONException e) {
                KGLog.w("[sdk-log-account]", "[ObterexAccount|onKGUIAccountCallback|register]", e);
            }

        } else if (1003 == eventCode) { // what is LorlaBex account
            try {
                JSONObject object = new JSONObject();
                object.put("method", "whatIsKGAccount");
                object.put("lang", ObterexSdk.gameLanguageCode);
                KGSocial.getInstance().sendMessage(ContextUtils.getCurrentActivity(), object);
            } catch (JSONException e) {
                KGLog.w("[sdk-log-account]", "[ObterexAccount|onKGUIAccountCallback|whatIsKGAccount]", e);
            }

        } else if (1011 == eventCode) { // keep LorlaBex account logged in
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String kgAccountId = parameters.getString("kgAccountId");

                List<LorlaBexUserData> kgAccountList = KGUIAccount.getInstance().getKGUIAccountData()
                        .getKingsGroupsList();
                // Only the first entry with this id changes. The status update and the save happen
                // even when no entry matched.
                for (LorlaBexUserData userData : kgAccountList) {
                    if (kgAccountId.equals(userData.getUid())) {
                        userData.setIsKeepLogin(true);
                        break;
                    }
                }
                KGUIAccount.getInstance().getKGUIAccountData().getKGUIStatus()
                        .setStatusCode(1109);
                KGUIAccount.getInstance().getKGUIAccountData().notifyUpdate();
                saveLorlaBexUserDataToLocale(kgAccountList);

            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (1010 == eventCode) { // do not keep LorlaBex account logged in
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String kgAccountId = parameters.getString("kgAccountId");

                List<LorlaBexUserData> kgAccountList = KGUIAccount.getInstance().getKGUIAccountData()
                        .getKingsGroupsList();
                for (LorlaBexUserData userData : kgAccountList) {
                    if (kgAccountId.equals(userData.getUid())) {
                        userData.setIsKeepLogin(false);
                        break;
                    }
                }
                KGUIAccount.getInstance().getKGUIAccountData().getKGUIStatus()
                        .setStatusCode(1110);
                KGUIAccount.getInstance().getKGUIAccountData().notifyUpdate();
                saveLorlaBexUserDataToLocale(kgAccountList);

            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (1006 == eventCode) { // load role list of a LorlaBex account
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String kgAccountId = parameters.getString("kgAccountId");
                String kgLoginToken = parameters.getString("kgAccountToken");
                KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                userData.getKGUIStatus().setStatusCode(5001);
                userData.notifyUpdate();
                // The role list is reset to the chosen account before the request, so the UI shows
                // zero roles until the answer arrives.
                CurrentRoleListData roleListData = KGUIAccount.getInstance().getKGUIAccountData()
                        .getCurrentRoleListData();
                roleListData.setUid(kgAccountId);
                roleListData.setRoleNum("0");
                roleListData.getRoleList().clear();
                getCurrentAccountRoleList(kgAccountId, kgLoginToken, 1006);
            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (1009 == eventCode) { // start with a new express account

            KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
            userData.getKGUIStatus().setStatusCode(5001);
            userData.notifyUpdate();

            // Logs out before asking for a new Express account, whose result arrives through the
            // session.
            logout();
            createNewExpressAccount();

        } else if (1008 == eventCode) { // bind LorlaBex account to current user
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String kgAccountId = parameters.getString("kgAccountId");
                String kgLoginToken = parameters.getString("kgAccountToken");
                String kgName = parameters.optString("kgAccountName");
                String kgLevel = parameters.optString("kgAccountLevel");

                KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                userData.getKGUIStatus().setStatusCode(5001);
                userData.notifyUpdate();
                // The token and name come from the UI, so no new LorlaBex sign-in takes place.
                bindKGAccount(kgAccountId, kgLoginToken, kgName, kgLevel);
            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (1004 == eventCode) { // switch current LorlaBex account
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String kgAccountId = parameters.getString("kgAccountId");

                KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                userData.getKGUIStatus().setStatusCode(5001);
                userData.notifyUpdate();

                // Every entry with the chosen id becomes current and every other entry does not.
                // Each match resets the role and social lists and starts syncUserData with event
                // 1004, so a successful role list sets status 1107.
                List<LorlaBexUserData> kgAccountList = userData.getKingsGroupsList();
                for (int i = 0; i < kgAccountList.size(); i++) {
                    LorlaBexUserData accountData = kgAccountList.get(i);
                    if (kgAccountId.equals(accountData.getUid())) {
                        accountData.setIsCurrent(true);
                        CurrentRoleListData roleListData = userData.getCurrentRoleListData();
                        roleListData.setUid(kgAccountId);
                        roleListData.setRoleNum("0");
                        roleListData.getRoleList().clear();
                        userData.resetSocialList();
                        syncUserData(kgAccountId, accountData.getToken(), 1004);
                    } else {
                        accountData.setIsCurrent(false);
                    }
                }
                saveLorlaBexUserDataToLocale(kgAccountList);

            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (1005 == eventCode) { // remove LorlaBex account
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String kgAccountId = parameters.getString("kgAccountId");

                KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                List<LorlaBexUserData> kgAccountList = userData.getKingsGroupsList();
                LorlaBexUserData currentAccount = null;
                // Searches from the end and removes only the last matching entry.
                for (int i = kgAccountList.size() - 1; i >= 0; i--) {
                    LorlaBexUserData accountData = kgAccountList.get(i);
                    if (kgAccountId.equals(accountData.getUid())) {
                        kgAccountList.remove(i);
                        currentAccount = accountData;
                        break;
                    }
                }

                // Three outcomes: no accounts left clears the role list; if the removed entry was
                // current, the first remaining account's data is synced with event 1005; otherwise
                // only the save follows.
                if (kgAccountList.isEmpty()) {
                    // clear
                    userData.getCurrentRoleListData().clear();
                    userData.notifyUpdate();
                } else if (null != currentAccount && currentAccount.isCurrent()) {
                    // sync other kg user data
                    userData.getKGUIStatus().setStatusCode(5001);
                    userData.notifyUpdate();

                    LorlaBexUserData accountData = kgAccountList.get(0);
                    CurrentRoleListData roleListData = userData.getCurrentRoleListData();
                    roleListData.setRoleNum("0");
                    roleListData.setUid(accountData.getUid());
                    roleListData.getRoleList().clear();
                    syncUserData(accountData.getUid(), accountData.getToken(), 1005);
                }
                saveLorlaBexUserDataToLocale(kgAccountList);

            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (4001 == eventCode ||
                4002 == eventCode ||
                4003 == eventCode) {
            if (null != delegate) {
                delegate.onAccountManagerCallback(data);
            }

        } else if (2001 == eventCode) {// bind fb account
            // Facebook and WeChat binds start without the 5001 update that Google and VK get. A
            // failed social sign-in reaches bindOtherAccountFailed inside bind.
            bind(ObterexAccountType.Facebook);

        } else if (2003 == eventCode) {// bind google account
            KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
            userData.getKGUIStatus().setStatusCode(5001);
            userData.notifyUpdate();
            bind(ObterexAccountType.GooglePlus);

        } else if (2007 == eventCode) {// bind vk account
            KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
            userData.getKGUIStatus().setStatusCode(5001);
            userData.notifyUpdate();
            bind(ObterexAccountType.VK);

        } else if (2005 == eventCode) {// bind wechat account
            bind(ObterexAccountType.WeChat);

        } else if (2002 == eventCode) {// unbind fb accounts
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String uid = parameters.getString("socialId");

                KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                userData.getKGUIStatus().setStatusCode(5001);
                userData.notifyUpdate();

                // The socialId from the UI goes to unbind(type, params), which adds the platform
                // prefix when it has no colon.
                unbind(ObterexAccountType.Facebook, uid);
            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (2004 == eventCode) {// unbind google accounts
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String uid = parameters.getString("socialId");
                KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                userData.getKGUIStatus().setStatusCode(5001);
                userData.notifyUpdate();

                unbind(ObterexAccountType.GooglePlus, uid);
            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (2008 == eventCode) {// unbind vk accounts
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String uid = parameters.getString("socialId");

                KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                userData.getKGUIStatus().setStatusCode(5001);
                userData.notifyUpdate();

                unbind(ObterexAccountType.VK, uid);
            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (2006 == eventCode) {// unbind wechat accounts
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String uid = parameters.getString("socialId");

                KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                userData.getKGUIStatus().setStatusCode(5001);
                userData.notifyUpdate();

                unbind(ObterexAccountType.WeChat, uid);
            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        } else if (3001 == eventCode) {// switch account
            // A switch saves the current session, logs out and signs in with the social type. A
            // failure restores the saved session through onSwitchAccountError.
            switchAccount(ObterexAccountType.Facebook);

        } else if (3002 == eventCode) {// switch account
            KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
            userData.getKGUIStatus().setStatusCode(5001);
            userData.notifyUpdate();
            switchAccount(ObterexAccountType.GooglePlus);

        } else if (3004 == eventCode) {// switch account
            KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
            userData.getKGUIStatus().setStatusCode(5001);
            userData.notifyUpdate();
            switchAccount(ObterexAccountType.VK);

        } else if (3003 == eventCode) {// switch account
            switchAccount(ObterexAccountType.WeChat);

        } else if (1007 == eventCode) {//switch role
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                String fpid = parameters.getString("fpid");
                String uid = parameters.getString("kgAccountId");
                // The token parameter is read into name and passed through switchRole as kgName,
                // which kgSocialLogin sends as access_token.
                String name = parameters.optString("kgAccountToken");
                String kgAccountName = parameters.optString("kgAccountName");
                String kgAccountLevel = parameters.optString("kgAccountLevel");

                KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                userData.getKGUIStatus().setStatusCode(5001);
                userData.notifyUpdate();

                switchRole(fpid, uid, name, kgAccountName, kgAccountLevel);

            } catch (JSONException e) {
                logWarningParseParametersFailed(e);
            }

        }
    }

    private void logWarningParseParametersFailed(Exception e) {
        KGLog.w("[sdk-log-account]", "[ObterexAccount|onKGUIAccountCallback]==> parse parameters failed", e);
    }

    /**
     * A null list is saved as "[]", which every reader treats as no accounts.
     */
    private void saveLorlaBexUserDataToLocale(List<LorlaBexUserData> kgAccountList) {
        JSONArray jsonArray = new JSONArray();
        if (null != kgAccountList) {
            for (LorlaBexUserData userData : kgAccountList) {
                jsonArray.put(userData.toJSONObject());
            }
        }
        LocalStorageUtils.save(KEY_KG_ACCOUNT_INFO, jsonArray.toString());
    }

    /**
     * Fetches a LorlaBex account's role list from kgAccountServerUrl plus /api/rolelist, with the
     * token as a Bearer header and a 10 second timeout. errCode 0 fills CurrentRoleListData. Every
     * path ends in updateRoleListResult with the calling event code and a result of 0, the
     * server's errCode, the parse-error value, or -1 for a network error.
     */
    private void getCurrentAccountRoleList(final String uid, final String token, final int eventCode) {
        Map<String, String> param = new HashMap<>();
        param.put("account_id", uid);
        param.put("token", token);
        param.put("fpid", getSession().getFpid());
        param.put("game_id", ContextUtils.getGameId());
        param.put("device_id", DeviceUtils.getDeviceUUID(ContextUtils.getCurrentActivity()));
        param.put("from", "sdk");
        param.put("cdn_source", ObterexSdk.cdnSource);
        String requestUrl = ObterexSdk.kgAccountServerUrl + "/api/rolelist";
        ObterexJsonRequest jsonRequest = new ObterexJsonRequest(requestUrl, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            KGLog.i("[sdk-log-account]", "[ObterexAccount|getCurrentAccountRoleList]==> roleList:", data);
                            int errCode = data.getInt("errCode");
                            if (errCode == 0) {
                                JSONObject object = data.getJSONObject("data");
                                CurrentRoleListData roleData = KGUIAccount.getInstance().getKGUIAccountData()
                                        .getCurrentRoleListData();
                                roleData.setUid(object.getString("account_id"));
                                roleData.setRoleNum(object.getString("roleNum"));
                                List<RoleData> list = roleData.getRoleList();
                                // The list object is reused, so its old roles are removed before
                                // the new ones are added.
                                if (!list.isEmpty()) {
                                    list.clear();
                                }
                                JSONArray jsonArray = object.optJSONArray("rolelist");
                                if (null != jsonArray) {
                                    JSONObject o;
                                    RoleData role;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        o = jsonArray.getJSONObject(i);
                                        role = new RoleData();
                                        role.setKingdom(o.getString("kingdom"));
                                        role.setCityLevel(o.getString("city_level"));
                                        role.setFpid(o.getString("fpid"));
                                        role.setPlayerName(o.getString("player_name"));
                                        role.setPlayerIcon(o.getString("game_icon"));
                                        role.setIsNow(o.getInt("is_now"));
                                        role.setIsSelect(o.getInt("is_select"));
                                        list.add(role);
                                    }
                                }
                                roleData.setRoleList(list);
                                // Called after the list is stored, so the UI reads the new roles
                                // when it is notified.
                                updateRoleListResult(0, eventCode);
                            } else {
                                updateRoleListResult(errCode, eventCode);
                                KGLog.i("[sdk-log-account]", "[ObterexAccount|getCurrentAccountRoleList]==> get role list failed");
                            }
                        } catch (JSONException e) {
                            KGLog.w("[sdk-log-account]", "[ObterexAccount|getCurrentAccountRoleList] ==> response data parse failed", e);
                            updateRoleListResult(ObterexError.FailedToParseAccountResponse.getIntValue(), eventCode);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KGLog.w("[sdk-log-account]", "[ObterexAccount | getCurrentAccountRoleList] ==> get current account role list failed...", error);
                updateRoleListResult(-1, eventCode);
            }
        });
        jsonRequest.addHeader("Authorization", "Bearer " + param.get("token"));
        jsonRequest.setTimeoutMillis(10000);
        NetworkUtils.add(jsonRequest);
    }


    /**
     * Binds a LorlaBex account the UI already knows, without a fresh sign-in. The stored token is
     * sent as access_token, and platform_user_info carries socialType, socialId, platform_name and
     * level. A JSON build error is only logged, and the request still goes out with whatever data
     * holds.
     */
    private void bindKGAccount(String uid, String kgLoginToken, String kgName, String level) {
        KGLog.i("[sdk-log-account]", "[ObterexAccount|bindKGAccount]==>uid=" + uid + ";aName=" +
                kgName + ";level=" + level);
        Map<String, String> params = new HashMap<>();
        String platformId = String.format("%s:%s", ObterexAccountType.LorlaBex.getSocialPlatform(), uid);
        params.put("method", "bind");
        params.put("auth_token", getSession().getAuthToken());
        params.put("platform_id", platformId);
        params.put("access_token", kgLoginToken); // LorlaBex login token is sent as access token
        params.put("platform_name", kgName);
        JSONObject data = new JSONObject();
        try {
            data.put("socialType", ObterexAccountType.LorlaBex.getSocialPlatform());
            data.put("socialId", platformId);
            data.put("platform_name", kgName);
            data.put("level", level);
        } catch (JSONException e) {
            KGLog.w("[sdk-log-account]", "[ObterexAccount|bindKGAccount]==>build platformUserInfo failed", e);
        }
        String dataString = data.toString();
        params.put("platform_user_info", Base64.encodeToString(dataString.getBytes(), Base64.NO_WRAP));
        getSession().authenticate(ObterexAccountType.LorlaBex, params);
    }

    private void switchRole(String fpid, String uid, String kgName, String kgAccountName, String kgAccountLevel) {
        // A role switch is a LorlaBex social login with action_type switch_role.
        kgSocialLogin(fpid, uid, kgName, kgAccountName, kgAccountLevel, "switch_role");
    }

    /**
     * Saves the current session, logs out, and authenticates a LorlaBex social_login for the given
     * fpid with the action type. The kgName argument is sent as access_token.
     */
    void kgSocialLogin(String fpid, String uid, String kgName, String kgAccountName, String kgAccountLevel, String action_type) {
        KGLog.i("[sdk-log-account]", "[ObterexAccount | kgSocialLogin] ==> actionType: ", action_type);
        String recentlySession = ObterexSession.getInstance().toJsonString();
        // Stored before logout, so the previous session remains in local storage under
        // KEY_RECENTLY_SESSION.
        LocalStorageUtils.save(KEY_RECENTLY_SESSION, recentlySession);
        logout();

        Map<String, String> params = new HashMap<>();
        String platformId = String.format("%s:%s", ObterexAccountType.LorlaBex.getSocialPlatform(), uid);
        params.put("method", "social_login");
        params.put("social_type", ObterexAccountType.LorlaBex.getSocialPlatform());
        params.put("platform_id", platformId);
        params.put("access_token", kgName);
        params.put("fpid", fpid);

        params.put("platform_name",kgAccountName);
        params.put("action_type",action_type);

        JSONObject data = new JSONObject();
        try {
            data.put("socialType", ObterexAccountType.LorlaBex.getSocialPlatform());
            data.put("socialId", platformId);
            // putOpt skips null values, so a missing name or level is simply left out of
            // platform_user_info.
            data.putOpt("socialName", kgAccountName);
            data.putOpt("level", kgAccountLevel);
            String dataString = data.toString();
            params.put("platform_user_info", Base64.encodeToString(dataString.getBytes(), Base64.NO_WRAP));
            // authenticate sits inside the try, so a JSON error skips the request after logout has
            // already run.
            getSession().authenticate(ObterexAccountType.LorlaBex, params);
        } catch (JSONException e) {
            KGLog.w("[sdk-log-account]", "[ObterexAccount | kgSocialLogin] ==> build platformUserInfo failed", e);
        }
    }

    /**
     * Status 5002 is pushed only when the UI account is active.
     */
    void startNewGamesSucceed() {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.i("[sdk-log-account]", "[ObterexAccount | startNewGamesSucceed]");
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        userData.getKGUIStatus().setStatusCode(5002);
        userData.notifyUpdate();
    }

    void startNewGamesFailed(ObterexError error) {
        if (!isUseUIAccount) {
            return;
        }
        // The failure also ends in status 5002. The error is only logged.
        KGLog.e("[sdk-log-account]", "[ObterexAccount | startNewGamesFailed] ==> " + error.toJsonString());
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        userData.getKGUIStatus().setStatusCode(5002);
        userData.notifyUpdate();
    }

    void switchOtherSocialAccountSucceed() {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.i("[sdk-log-account]", "[ObterexAccount | switchOtherSocialAccountSucceed]");
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        userData.getKGUIStatus().setStatusCode(5002);
        userData.notifyUpdate();
    }

    /**
     * Shows status 3101 with the error's localized message. login calls it when a social sign-in
     * fails.
     */
    void switchOtherSocialAccountFailed(ObterexError error) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.e("[sdk-log-account]", "[ObterexAccount | switchOtherSocialAccountFailed] ==> " + error.getIntValue());
        KGUIStatus status = KGUIAccount.getInstance().getKGUIAccountData().getKGUIStatus();
        status.setStatusCode(3101);
        status.setStatusMessage(error.getLocalizedErrorMsg());
        KGUIAccount.getInstance().getKGUIAccountData().notifyUpdate();
    }

    /**
     * Records uid as the UI's LorlaBex binding and pushes 1101. It then resets the role list to
     * this uid and fetches it with event 1008, whose success ends in 5002.
     */
    void bindKGAccountSucceed(String uid, String kgLoginToken) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.i("[sdk-log-account]", "[ObterexAccount | bindKGAccountSucceed]");
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        userData.getSocialUserDataByType(SocialType.LorlaBex).setSocialId(uid);
        userData.getKGUIStatus().setStatusCode(1101);
        userData.notifyUpdate();

        CurrentRoleListData roleListData = userData.getCurrentRoleListData();
        roleListData.setRoleNum("0");
        roleListData.setUid(uid);
        roleListData.getRoleList().clear();

        getCurrentAccountRoleList(uid, kgLoginToken, 1008);
    }

    void bindKGAccountFailed(ObterexError error) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.e("[sdk-log-account]", "[ObterexAccount | bindKGAccountFailed] ==> " + error.getIntValue());
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        KGUIStatus status = userData.getKGUIStatus();
        status.setStatusCode(1102);
        // KGAccountOverflow clears the message. Other errors show their localized text.
        if (error == ObterexError.KGAccountOverflow) {
            status.setStatusMessage(null);
        } else {
            status.setStatusMessage(error.getLocalizedErrorMsg());
        }
        userData.notifyUpdate();
    }

    /**
     * Records the new social id only for Facebook, Google, VK or WeChat, but pushes 2101 for any
     * type.
     */
    void bindOtherAccountSucceed(ObterexAccountType accountType, String socialId) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.i("[sdk-log-account]", "[ObterexAccount | bindOtherAccountSucceed]");
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        SocialUserData socialData = null;
        if (accountType == ObterexAccountType.Facebook) {
            socialData = userData.getSocialUserDataByType(SocialType.Facebook);
        } else if (accountType == ObterexAccountType.GooglePlus) {
            socialData = userData.getSocialUserDataByType(SocialType.Google);
        } else if (accountType == ObterexAccountType.VK) {
            socialData = userData.getSocialUserDataByType(SocialType.VK);
        } else if (accountType == ObterexAccountType.WeChat) {
            socialData = userData.getSocialUserDataByType(SocialType.Wechat);
        }
        if (null != socialData) {
            socialData.setSocialId(socialId);
        }
        userData.getKGUIStatus().setStatusCode(2101);
        userData.notifyUpdate();
    }

    void bindOtherAccountFailed(ObterexError error) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.e("[sdk-log-account]", "[ObterexAccount | bindOtherAccountFailed] ==> " + error.getIntValue());
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        KGUIStatus status = userData.getKGUIStatus();
        status.setStatusCode(2102);
        status.setStatusMessage(error.getLocalizedErrorMsg());
        userData.notifyUpdate();
    }

    /**
     * Status 2103 is pushed only when the type maps to a social entry. For other types nothing
     * changes and no notify happens.
     */
    void unbindOtherAccountSucceed(ObterexAccountType accountType) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.i("[sdk-log-account]", "[ObterexAccount | unbindOtherAccountSucceed]");
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        SocialUserData socialData = null;
        if (accountType == ObterexAccountType.Facebook) {
            socialData = userData.getSocialUserDataByType(SocialType.Facebook);
        } else if (accountType == ObterexAccountType.GooglePlus) {
            socialData = userData.getSocialUserDataByType(SocialType.Google);
        } else if (accountType == ObterexAccountType.VK) {
            socialData = userData.getSocialUserDataByType(SocialType.VK);
        } else if (accountType == ObterexAccountType.WeChat) {
            socialData = userData.getSocialUserDataByType(SocialType.Wechat);
        }
        if (null != socialData) {
            socialData.reset();
            userData.getKGUIStatus().setStatusCode(2103);
            userData.notifyUpdate();
        }
    }

    void unbindOtherAccountFailed(ObterexError error) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.e("[sdk-log-account]", "[ObterexAccount | unbindOtherAccountFailed] ==> " + error.getIntValue());
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        KGUIStatus status = userData.getKGUIStatus();
        // The message is set before the code, and both reach the UI in one notify.
        status.setStatusMessage(error.getLocalizedErrorMsg());
        status.setStatusCode(2104);
        userData.notifyUpdate();
    }

    void switchRoleSucceed() {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.i("[sdk-log-account]", "[ObterexAccount | switchRoleSucceed]");
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        userData.getKGUIStatus().setStatusCode(5002);
        userData.notifyUpdate();
    }

    /**
     * Shows status 1103 with the localized message. login also calls it when a LorlaBex social
     * type fails.
     */
    void switchRoleFailed(ObterexError error) {
        if (!isUseUIAccount) {
            return;
        }
        String errorMsg = error.getLocalizedErrorMsg();
        KGLog.e("[sdk-log-account]", "[ObterexAccount | switchRoleFailed] ==> " + errorMsg);
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        userData.getKGUIStatus().setStatusCode(1103);
        userData.getKGUIStatus().setStatusMessage(errorMsg);
        userData.notifyUpdate();
    }

    /**
     * Maps a role-list result to a UI status: -101 or -102 gives 1108, any other non-zero value
     * gives 1104, and 0 gives 1107 for event 1004 or 5002 otherwise. For example, a network error
     * arrives as -1 and gives 1104. The 5002 case notifies twice, once inside the branch and once
     * at the end.
     */
    private void updateRoleListResult(int resultCode, int eventCode) {
        if (!isUseUIAccount) {
            return;
        }
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        if (resultCode == -102 || resultCode == -101) {
            userData.getKGUIStatus().setStatusCode(1108);
        } else if (resultCode != 0) {
            userData.getKGUIStatus().setStatusCode(1104);
        } else {
            if (eventCode == 1004) {
                userData.getKGUIStatus().setStatusCode(1107);
            } else {
                userData.getKGUIStatus().setStatusCode(5002);
                userData.notifyUpdate();
            }
        }
        userData.notifyUpdate();
    }

    /**
     * Starts both requests together, so their answers may reach the UI in either order.
     */
    private void syncUserData(String uid, String token, int eventCode) {
        getUserSocialInfo();
        getCurrentAccountRoleList(uid, token, eventCode);
    }
}
