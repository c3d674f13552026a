/*
 * Connects the SDK's module config to the account and role-management SDKs. initialize builds an
 * FPInfo from JSON and returns early if the config is unchanged. Otherwise it initializes
 * FPAccountSDK and FunRole and routes their BI events into ObterexBi. login runs a session switch
 * and then the role picker, and hands uid, token, fpid and name to the ObterexCallback.
 * openUserCenter, unBind and bind wrap the matching FPAccountSDK calls and turn results into JSON
 * or ObterexError codes.
 */
package com.obterex.sdk.account;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BiUtil;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.Config;
import com.obterex.sdk.role_management.interfaces.OnRoleCallback;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import org.json.JSONObject;

public class ObterexFpHelper {

    private static ObterexFpHelper instance;
    private String configJson = "";

    private ObterexFpHelper() {
        try {
            // Calls FunBaseAgent.getInstance by reflection. If the class is absent or the call
            // throws, construction goes on.
            ReflectionUtils.invokeStaticMethod(
                    "com.obterex.sdk.fun.FunBaseAgent", "getInstance", null);
        } catch (Exception e) {
            //do nothing
        }
    }

    public static synchronized ObterexFpHelper getInstance() {
        if (instance == null) {
            instance = new ObterexFpHelper();
        }
        return instance;
    }

    public void initialize(JSONObject json) {
        // A String "lang" property wins over the JSON value. Property "en" with JSON "de" gives
        // "en"; no property with JSON "de" gives "de".
        Object value = KGTools.getProperties("lang");

        String lang = json.optString("lang");
        if (!TextUtils.isEmpty(lang) && !(value instanceof String)) {
            value = lang;
        }
        String area = json.optString("area");
        FPInfo fpInfo = new FPInfo();
        fpInfo.AppId = json.optString("app_id");
        fpInfo.ServerUrl = json.optString("base_server");
        fpInfo.ApiKey = json.optString("api_key");
        fpInfo.AppSecret = json.optString("app_secret");
        String apiIV = json.optString("api_iv");
        // A missing api_iv gives "" and so an empty array, which FPInfo.merge ignores because it
        // needs more than 8 bytes.
        fpInfo.ApiIV = apiIV.getBytes();


        fpInfo.lang = (String) value;


        fpInfo.SmVAppid = json.optString("sm_app_id");
        fpInfo.SmVOrganization = json.optString("sm_organization");

        //渠道隔离
        try {
            // If the channel lookup fails, pkgChannel stays null and merge keeps any earlier
            // channel.
            fpInfo.pkgChannel = ObterexSdk.getPackageChannel();
        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "FPAccount Version low，no support pkgChannel: " + e.getMessage());
        }


        FPAccountAreaEnum gameArea = FPAccountAreaEnum.GLOBAL;
        // The four listed app ids are always CN. Any other id is CN only when area equals "cn",
        // ignoring case: app "1000" with area "CN" gives CN, and with area "" gives GLOBAL.
        switch (fpInfo.AppId) {
            case "2062":
            case "2067":
            case "2071":
            case "2075":
                gameArea = FPAccountAreaEnum.CN;
                break;
            default:
                if ("cn".equalsIgnoreCase(area)) {
                    gameArea = FPAccountAreaEnum.CN;
                }
                break;
        }
        fpInfo.gameArea = gameArea;

        // This snapshot drives change detection. It omits pkgChannel and the area, so a config
        // that differs only in those is treated as unchanged.
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "app_id", fpInfo.AppId);
        JsonUtil.put(object, "base_server", fpInfo.ServerUrl);
        JsonUtil.put(object, "api_key", fpInfo.ApiKey);
        JsonUtil.put(object, "app_secret", fpInfo.AppSecret);
        JsonUtil.put(object, "api_iv", apiIV);
        JsonUtil.put(object, "lang", fpInfo.lang);
        JsonUtil.put(object, "sm_app_id", fpInfo.SmVAppid);
        JsonUtil.put(object, "sm_organization", fpInfo.SmVOrganization);

        // skip re-initialization when the config is unchanged
        String temp = object.toString();
        if (temp.equals(configJson)) {
            return;
        }
        // configJson starts empty, so the first call always goes through.
        this.configJson = temp;

        FPAccountSDK.getInstance().init(fpInfo);

        // FPRole SDK
        Config config = new Config()
                .setServerUrl(fpInfo.ServerUrl)
                .setAppId(fpInfo.AppId)
                .setAppSecret(fpInfo.AppSecret)
                .setApiKey(fpInfo.ApiKey)
                .setApiIv(apiIV)
                .setLang(fpInfo.lang);
        try {
            config.setPkgChannel(ObterexSdk.getPackageChannel());
        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "FPRole Version low，no support pkgChannel: " + e.getMessage());
        }


        // FunRole gets the same server, credentials and language, plus the IV as the original
        // string.
        FunRole.getInstance().init(ContextUtils.getCurrentActivity(), config);

        handleUserCenterBi();
    }

    private void handleUserCenterBi() {

        // Each initialization that is not skipped replaces the BI interface. Event JSON that fails
        // to parse or trace is logged at debug level and dropped.
        FunSdk.setBiInterface(new BIInterface() {
            @Override
            public void onBiCallback(String event, String json) {
                KGLog.d("sdk-log-account", "onBiCallback: event= " + event + "\t detail= " + json);
                try {
                    ObterexBi.getInstance().traceEvent(event, JsonUtil.buildJSONObject(json));
                } catch (Throwable e) {
                    KGLog.d("sdk-log-account", "onBiCallback ", e);
                }
            }
        });

    }

    public void login(ObterexCallback obterexCallback) {
        // One Callback object serves the account and role SDKs. It passes itself to
        // showRoleManager and to switchAccount, so the whole flow ends in this object.
        FPAccountSDK.getInstance().switchAccountWithSession(new Callback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                // role
                com.obterex.sdk.role_management.bean.FPUser user = new com.obterex.sdk.role_management.bean.FPUser();
                user.setFpUid(fpUser.fpUid);
                // displayName is used only if setting userDisplayName throws.
                try {
                    user.setAccountName(fpUser.userDisplayName);
                } catch (Exception ignored) {
                    try {
                        user.setAccountName(fpUser.displayName);
                    } catch (Exception e) {
                    }
                }
                user.setSessionKey(fpUser.sessionKey);
                // The role picker gets -1 when the session has no usable fpid.
                user.setLoggedRoleId(getFpid());
                FunRole.getInstance().showRoleManager(ContextUtils.getCurrentActivity(), user, this);
            }

            @Override
            public void onFail(int reason) {
                obterexCallback.onError(ObterexError.LoginFailed);
            }

            @Override
            public void onSwitchAccount() {
                // Switching account from the role picker restarts the switch without the session
                // flag. Its success returns to onSuccess and opens the picker again.
                FPAccountSDK.getInstance().switchAccount(this);
            }

            @Override
            public void onSwitchRole(long role_id, com.obterex.sdk.role_management.bean.FPUser user) {

                // A zero role, a null user or a zero uid counts as a cancel and reports
                // UserCanceledAction.
                if (role_id == 0 || user == null || user.getFpUid() == 0) {
                    onCancel();
                    return;
                }
                BiUtil.saveLastUse();
                JSONObject object = new JSONObject();
                // The ids are sent as strings, for example uid 42 as "42".
                JsonUtil.put(object, "uid", user.getFpUid() + "");
                JsonUtil.put(object, "access_token", user.getSessionKey());
                JsonUtil.put(object, "fpid", role_id + "");
                JsonUtil.put(object, "name", user.getAccountName());
                obterexCallback.onSuccess(object);
            }

            @Override
            public void onCancel() {
                obterexCallback.onError(ObterexError.UserCanceledAction);
            }
        });
    }

    /**
     * The fpid is parsed as an int, so a missing session, a non-numeric fpid or one beyond int
     * range gives -1.
     */
    private long getFpid() {
        int fpid;
        try {
            fpid = Integer.parseInt(ObterexAccount.getInstance().getSession().getFpid());
        } catch (Exception e) {
            return -1L;
        }
        return fpid;
    }

    /**
     * Opens the user center only for a bound LorlaBex account, fetching social info first if
     * none is cached.
     */
    public void openUserCenter() {

        // Checks cached social info first. A null result triggers a fetch, and the runnable reads
        // the session again afterwards.
        SocialUserData userData = ObterexAccount.getInstance().getSession().getSocialInfo(SocialType.LorlaBex);
        Runnable showUserCenter = new Runnable() {
            @Override
            public void run() {
                SocialUserData socialUserData = ObterexAccount.getInstance().getSession().getSocialInfo(SocialType.LorlaBex);
                // Without a bound LorlaBex account nothing opens and nothing calls back.
                if (socialUserData == null || !socialUserData.isBinding()) {
                    return;
                }
                try {
                    // A non-numeric social id throws here and is swallowed, so the user center
                    // does not open.
                    long uid = Long.parseLong(socialUserData.getSocialId());
                    // Switch account in the user centre ends in this switch callback: the new
                    // account logs in as a KG login does, through the role picker and social_login.
                    // Posted, so the user-centre views still being closed are gone before it starts.
                    CallbackManager.getInstance().attachSwitchCallback(new FPAccountVerifyCallback() {
                        @Override
                        public void onSuccess(FPUser fpUser) {
                            ThreadUtil.runOnUI(() -> ObterexAccount.getInstance().switchAccount(ObterexAccountType.LorlaBex));
                        }

                        @Override
                        public void onFail(int reason) {
                        }
                    });
                    // The fpid is -1 when the session has none.
                    FPAccountSDK.getInstance().openUserCenter(uid, getFpid());
                } catch (Exception ignored) {
                }
            }
        };


        if (userData == null) {
            // A fetch error is ignored and the user center is not opened.
            ObterexAccount.getInstance().getCurrentUserSocialInfo(new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Posted to the UI thread because it opens views.
                    ThreadUtil.runOnUI(showUserCenter);
                }

                @Override
                public void onError(ObterexError error) {

                }
            });
        } else {
            showUserCenter.run();
        }
    }

    /**
     * Verifies the LorlaBex account given as "kg:" plus a numeric uid; any other form, or uid 0,
     * fails at once.
     */
    public void unBind(String userId, ObterexCallback callback) {
        // from server, e.g. "kg:<uid>"
        long uid = 0;
        // "kg:123" gives uid 123. "kg:abc", "fb:1" or an empty id leaves 0, which reports
        // LorlaBexLoginFailed.
        if (!TextUtils.isEmpty(userId) && userId.startsWith("kg:")) {
            try {
                uid = Long.parseLong(userId.replaceFirst("kg:", ""));
            } catch (Exception ignored) {
            }
        }
        if (uid != 0) {
            FPAccountSDK.getInstance().verifyAccount(uid, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpUser) {
                    // A success without a user is routed to onFail, which reports
                    // LorlaBexAuthFailed.
                    if (fpUser != null) {
                        JSONObject jsonObject = new JSONObject();
                        JsonUtil.put(jsonObject, "uid", fpUser.fpUid);
                        callback.onSuccess(jsonObject);
                    } else {
                        onFail(-1);
                    }
                }

                @Override
                public void onFail(int reason) {
                    callback.onError(ObterexError.LorlaBexAuthFailed);
                }
            });
        } else {
            //参数错误
            callback.onError(ObterexError.LorlaBexLoginFailed);
        }
    }

    public void bind(String userId, ObterexCallback callback) {
        FPRole role = new FPRole();
        // The nickname and avatar come from the current game user, so ContextUtils must have one.
        role.nickName = ContextUtils.getCurrentUser().getGameUserName();
        role.avatar = ContextUtils.getCurrentUser().getGameUserAvatar();
        FPAccountSDK.getInstance().bind(role, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                JSONObject jsonObject = new JSONObject();
                // On success the caller gets the uid as a string, the session key as access_token,
                // and displayName as name.
                JsonUtil.put(jsonObject, "uid", fpUser.fpUid + "");
                JsonUtil.put(jsonObject, "access_token", fpUser.sessionKey);
                JsonUtil.put(jsonObject, "name", fpUser.displayName);
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onFail(int reason) {
                callback.onError(ObterexError.LoginFailed);
            }
        });
    }

    /**
     * Merges the role and account callbacks so that login can pass a single object to both SDKs.
     */
    interface Callback extends OnRoleCallback, FPAccountVerifyCallback {

    }
}
