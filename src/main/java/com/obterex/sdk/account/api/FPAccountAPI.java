/*
 * Sends the SDK's account-service HTTP requests and turns their JSON replies into FPResult objects
 * delivered on the UI thread. These cover config, verification codes, the login variants, account
 * binding, game and role lists, captcha checks and login info. Each public method fills a
 * JSONObject with shared app and device fields via setBaseParams, adds its own fields, and wraps
 * the body with buildAccountRequest against the configured ServerUrl. It then pairs the request
 * with a FunCallback from one of the obtain factories, which reads code, msg and data from the
 * reply. On failure, handleFailureResponse uses the server's JSON error body or falls back to a
 * network-error code. getConfig chains into getCscList, and both write shared state into
 * ConfigManager.
 */
package com.obterex.sdk.account.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.presenter.FPLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members, so requests share no per-instance state; the SDK-wide values come
 * from FPAccountSDK and ConfigManager singletons.
 */
public class FPAccountAPI {

    private static final String CONFIG = "/api/get_config";
    private static final String SEND_CODE = "/api/send_code";
    private static final String SEND_CODE_SESSION = "/api/send_code_session";
    private static final String SEND_CODE_UID = "/api/send_code_fpuid";
    private static final String LOGIN = "/api/login";
    private static final String BIND_ACCOUNT = "/api/bind";
    private static final String SWITCH_BIND_CHECKED = "/api/switch_check";
    private static final String SWITCH_BIND = "/api/switch_bind";
    private static final String UID_LOGIN = "/api/fpuid_login";
    private static final String SESSION_LOGIN = "/api/session_login";
    private static final String PWD_LOGIN = "/api/password_login";
    private static final String GET_LOGIN_INFO = "/api/get_login_info";

    /**
     * Role endpoints sit under a different path prefix but go through the same AES request builder
     * and the same base fields as the account endpoints.
     */
    private static final String GET_GAME_LIST = "/rolesapi/get_fp_game_list";
    private static final String GET_ROLE_LIST = "/rolesapi/get_fp_game_role_list";
    private static final String VERIFY_CAPTCHA = "/api/behavior_verify";

    /**
     * Receives every outcome, success or failure; every callback factory in this class posts
     * onResult through ThreadUtil.runOnUI, so implementations may touch views directly.
     */
    public interface ApiCallback<T> {
        void onResult(FPResult<T> callback);
    }

    /**
     * country_code comes from the SIM or locale; the reply is handled by obtainConfigApiCallback,
     * which also starts the CSC list download.
     */
    public static void getConfig(ApiCallback<FPConfig> apiCallback) {

        JSONObject data = new JSONObject();
        FunJson.put(data, "country_code", getCountryCode());
        setBaseParams(data);

        FunHttpHelper.send(buildAccountRequest(CONFIG, data), obtainConfigApiCallback(apiCallback));
    }

    private static FunCallback obtainConfigApiCallback(ApiCallback<FPConfig> apiCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse fr) {
                FunLog.i("[FPApiHelper|obtainConfigApiCallback] body:[{0}]", fr.bodyString());
                JSONObject obj = fr.bodyJson();
                String msg = FunJson.optString(obj, "msg");
                // A reply without a code field yields -1, which callers see as a non-success
                // result.
                int code = obj.optInt("code", -1);
                JSONObject dataObj = FunJson.optJObject(obj, "data");
                // The config bean is parsed and delivered whatever the code is, so callers must
                // check FPResult's code before trusting its fields.
                FPConfig bean = new FPConfig().parseFromResponseBodyData(dataObj);
                if (apiCallback != null)
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(new FPResult<>(code, msg).setData(bean)));
                // The CSC list fetch starts on every parsed reply, not just code 0, using the URL
                // taken from the bean just parsed.
                getCscList(bean.mobileCscUrl);

                // Only a successful reply is persisted, so an error reply leaves the previously
                // saved config in place.
                if (code == 0) {
                    ConfigManager.getInstance().saveConfig(dataObj.toString());
                }
            }

            @Override
            public void onFailure(FunHttpException httpException) {
                FunLog.e("[FPApiHelper|obtainConfigApiCallback] failure, {0}", httpException.httpInfo(), httpException);
                // On a transport failure nothing is saved and getCscList is not started; the
                // caller gets only the mapped error.
                FPResult<FPConfig> result = handleFailureResponse(httpException);
                if (apiCallback != null) {
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(result));
                }
            }
        };
    }

    /**
     * Fetches a JSON array of objects with csc and name keys, with an 8000 ms timeout and the
     * reply routed to the UI thread by toUIThread. On success it replaces the in-memory list and
     * saves the raw array; on failure it rebuilds the list from the last saved copy.
     */
    public static void getCscList(String url) {
        FunRequest req = new FunRequest.Builder().url(url).toUIThread().get().timeout(8000).build();
        FunHttpHelper.send(req, new FunCallback() {
            @Override
            public void onResponse(FunResponse fr) {
                JSONArray arr = FunJson.toJArray(fr.bodyString());
                // An empty array changes nothing, so an empty reply never wipes a list loaded
                // earlier.
                if (arr.length() > 0) {
                    List<FPConfig.CscCountry> countries = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.optJSONObject(i);
                        countries.add(new FPConfig.CscCountry(item.optString("csc"), item.optString("name")));
                    }
                    // The in-memory list is replaced as a whole, then the raw array text is saved;
                    // that text is what onFailure reads back later.
                    ConfigManager.getInstance().getConfig().cscList = countries;
                    ConfigManager.getInstance().saveCscList(arr.toString());
                }
            }

            @Override
            public void onFailure(FunHttpException httpException) {
                // Falls back to the array saved by an earlier successful fetch; nothing is written
                // back here, and an empty saved copy leaves the current list untouched.
                JSONArray arr = FunJson.toJArray(ConfigManager.getInstance().getFpCscList());
                if (arr.length() > 0) {
                    List<FPConfig.CscCountry> countries = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.optJSONObject(i);
                        countries.add(new FPConfig.CscCountry(item.optString("csc"), item.optString("name")));
                    }
                    ConfigManager.getInstance().getConfig().cscList = countries;
                }
            }
        });

    }

    /**
     * bind_type 101 sends the account as mobile together with the country code csc; any other
     * value sends it as email and drops csc. codeType is forwarded unchanged.
     */
    public static void sendCode(int bind_type, String account, String csc, int codeType, ApiCallback<String> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "bind_type", bind_type);
        if (bind_type == 101) {
            FunJson.put(data, "mobile", account);
            FunJson.put(data, "csc", csc);
        } else {
            FunJson.put(data, "email", account);
        }
        FunJson.put(data, "code_type", codeType);
        FunHttpHelper.send(buildAccountRequest(SEND_CODE, data), obtainSendCodeApiCallback(apiCallback));
    }

    /**
     * 当前session 发送验证码
     */
    public static void sendCodeSession(int bind_type, int codeType, String session_key, ApiCallback<String> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        // The account is identified by session_key, so no mobile or email field is sent; the
        // server picks the destination from bind_type.
        FunJson.put(data, "session_key", session_key);
        FunJson.put(data, "bind_type", bind_type);
        FunJson.put(data, "code_type", codeType);
        FunHttpHelper.send(buildAccountRequest(SEND_CODE_SESSION, data), obtainSendCodeApiCallback(apiCallback));
    }

    /**
     * 当前任意uid 发送验证码
     */
    public static void sendCodeUid(int bind_type, long fpUid, int codeType, ApiCallback<String> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        // The account is addressed by fp_uid instead of a session or an address typed by the user.
        FunJson.put(data, "fp_uid", fpUid);
        FunJson.put(data, "bind_type", bind_type);
        FunJson.put(data, "code_type", codeType);
        FunHttpHelper.send(buildAccountRequest(SEND_CODE_UID, data), obtainSendCodeApiCallback(apiCallback));
    }

    /**
     * Shared by the three send-code calls; success carries an empty string as data, so callers
     * rely only on code and msg.
     */
    private static FunCallback obtainSendCodeApiCallback(ApiCallback<String> apiCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse fr) {
                FunLog.i("[FPApiHelper|obtainSendCodeApiCallback] body:[{0}]", fr.bodyString());
                JSONObject obj = fr.bodyJson();
                String msg = FunJson.optString(obj, "msg");
                int code = FunJson.optInt(obj, "code", -1);
                if (apiCallback != null)
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(new FPResult<>(code, msg).setData("")));
            }

            @Override
            public void onFailure(FunHttpException httpException) {
                FunLog.e("[FPApiHelper|obtainSendCodeApiCallback] failure, {0}", httpException.httpInfo(), httpException);
                FPResult<String> result = handleFailureResponse(httpException);
                if (apiCallback != null) {
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(result));
                }
            }
        };
    }

    /**
     * Uses the same mobile/email split as sendCode; bind_type is also written onto the returned
     * FPUser as loginType.
     */
    public static void login(int bind_type, String account, String csc, String code, ApiCallback<FPUser> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "bind_type", bind_type);
        if (bind_type == 101) {
            FunJson.put(data, "mobile", account);
            FunJson.put(data, "csc", csc);
        } else {
            FunJson.put(data, "email", account);
        }
        FunJson.put(data, "code", code);
        FunHttpHelper.send(buildAccountRequest(LOGIN, data), obtainLoginApiCallback(bind_type, apiCallback));
    }

    /**
     * 密码登录
     */
    public static void loginPwd(String account, String pwd, ApiCallback<FPUser> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "username", account);
        FunJson.put(data, "password", pwd);
        // The request carries no bind_type field; 114 is passed only so the parsed user's
        // loginType records a password login, the same value fpUIDLogin treats as a password.
        FunHttpHelper.send(buildAccountRequest(PWD_LOGIN, data), obtainLoginApiCallback(114, apiCallback));
    }

    /**
     * uid登录
     */
    public static void fpUIDLogin(int bind_type, long fpUid, String codeOrPwd, ApiCallback<FPUser> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        // 114 means codeOrPwd is a password and is sent as password; every other bind_type sends
        // it as a verification code.
        if (bind_type == 114) {
            FunJson.put(data, "password", codeOrPwd);
        } else {
            FunJson.put(data, "code", codeOrPwd);
        }
        FunJson.put(data, "fp_uid", fpUid);
        FunJson.put(data, "bind_type", bind_type);
        FunHttpHelper.send(buildAccountRequest(UID_LOGIN, data), obtainLoginApiCallback(bind_type, apiCallback));
    }

    /**
     * session登录
     */
    public static void sessionLogin(int bind_type, String session_key, ApiCallback<FPUser> apiCallback) {
        // The loading view shown here is dismissed by obtainLoginApiCallback on both success and
        // failure.
        FPLoadingView.showView();
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "session_key", session_key);
        // bind_type is not sent to the server; it only sets loginType on the user parsed from the
        // reply.
        FunHttpHelper.send(buildAccountRequest(SESSION_LOGIN, data), obtainLoginApiCallback(bind_type, apiCallback));
    }

    /**
     * Shared by login, loginPwd, fpUIDLogin, sessionLogin, bind and switchBind. It dismisses the
     * loading view first on both paths, including for callers that never showed it. The FPUser is
     * parsed whatever the code, so callers must check the code.
     */
    private static FunCallback obtainLoginApiCallback(int bind_type, ApiCallback<FPUser> apiCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse fr) {
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", fr.bodyString());
                JSONObject obj = fr.bodyJson();
                String msg = FunJson.optString(obj, "msg");
                int code = FunJson.optInt(obj, "code", -1);
                JSONObject dataObj = FunJson.optJObject(obj, "data");
                FPUser bean = new FPUser().parseFromResponseBodyData(dataObj);
                // Overwrites whatever parsing left in loginType with the caller's bind_type, so
                // the result reflects how the request was made.
                bean.loginType = bind_type;
                if (apiCallback != null)
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(new FPResult<>(code, msg).setData(bean)));
            }

            @Override
            public void onFailure(FunHttpException httpException) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", httpException.httpInfo(), httpException);
                FPResult<FPUser> result = handleFailureResponse(httpException);
                if (apiCallback != null) {
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(result));
                }
            }
        };
    }

    /**
     * Lists games for the account behind session_key; the reply is parsed by
     * obtainGamesApiCallback.
     */
    public static void getGames(String session_key, ApiCallback<List<FPGame>> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "session_key", session_key);

        FunHttpHelper.send(buildAccountRequest(GET_GAME_LIST, data), obtainGamesApiCallback(apiCallback));
    }

    private static FunCallback obtainGamesApiCallback(ApiCallback<List<FPGame>> apiCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse fr) {
                FunLog.i("[FPApiHelper|obtainGamesApiCallback] body:[{0}]", fr.bodyString());
                JSONObject obj = fr.bodyJson();
                String msg = FunJson.optString(obj, "msg");
                int code = FunJson.optInt(obj, "code", -1);
                // Data stays null for any nonzero code, so callers get null rather than an empty
                // list on a server error.
                List<FPGame> bean = null;
                if (code == 0) {
                    JSONObject data = FunJson.optJObject(obj, "data");
                    JSONArray gamesArr = data.optJSONArray("games");
                    bean = FPGame.parseJsonArray(gamesArr);
                }
                List<FPGame> finalBean = bean;
                if (apiCallback != null)
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(new FPResult<>(code, msg).setData(finalBean)));
            }

            @Override
            public void onFailure(FunHttpException httpException) {
                FunLog.e("[FPApiHelper|obtainGamesApiCallback] failure, {0}", httpException.httpInfo(), httpException);
                FPResult<List<FPGame>> result = handleFailureResponse(httpException);
                if (apiCallback != null) {
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(result));
                }
            }
        };
    }

    /**
     * Lists roles for one game under the account behind session_key.
     */
    public static void getRoles(String appId, String session_key, ApiCallback<List<FPGameRole>> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "session_key", session_key);
        // appId names the game being searched and is sent as search_app_id; the request's own
        // app_id still comes from setBaseParams.
        FunJson.put(data, "search_app_id", appId);

        FunHttpHelper.send(buildAccountRequest(GET_ROLE_LIST, data), obtainRolesApiCallback(apiCallback));
    }

    private static FunCallback obtainRolesApiCallback(ApiCallback<List<FPGameRole>> apiCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse fr) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", fr.bodyString());
                JSONObject obj = fr.bodyJson();
                String msg = FunJson.optString(obj, "msg");
                int code = FunJson.optInt(obj, "code", -1);
                // As with games, the list is parsed only for code 0 and stays null otherwise.
                List<FPGameRole> bean = null;
                if (code == 0) {
                    JSONObject data = FunJson.optJObject(obj, "data");
                    JSONArray rolesArr = data.optJSONArray("roles");
                    bean = FPGameRole.parseJsonArray(rolesArr);
                }
                List<FPGameRole> finalBean = bean;
                if (apiCallback != null)
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(new FPResult<>(code, msg).setData(finalBean)));
            }

            @Override
            public void onFailure(FunHttpException httpException) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", httpException.httpInfo(), httpException);
                FPResult<List<FPGameRole>> result = handleFailureResponse(httpException);
                if (apiCallback != null) {
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(result));
                }
            }
        };
    }

    /**
     * Called by every request in this class, so these fields go with each call. The keys that
     * callers add afterwards are all distinct from them, so nothing is overwritten.
     */
    private static void setBaseParams(JSONObject data) {
        setBaseParams(FPAccountSDK.getInstance().getFpInfo().AppId, data);
    }

    /**
     * Values are read from FPAccountSDK's FpInfo on each call, so a change to lang or fpDeviceId
     * takes effect on the next request.
     */
    private static void setBaseParams(String appId, JSONObject data) {
        FunJson.put(data, "app_id", appId);
        FunJson.put(data, "device_id", FunDevice.getDeviceId());
        FunJson.put(data, "from", "sdk");
        FunJson.put(data, "lang", FPAccountSDK.getInstance().getFpInfo().lang);
        FunJson.put(data, "device_uuid", FunDevice.getDeviceUUID());
        FunJson.put(data, "fp_device_id", FPAccountSDK.getInstance().getFpInfo().fpDeviceId);
        FunJson.put(data, "device_info", FunDevice.obtainApiDeviceInfo());
    }

    /**
     * Nests rid inside a verify_data object and fixes captcha_channel to sm; the reply carries no
     * data payload.
     */
    public static void verifySmCaptcha(String rid, ApiCallback<String> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        JSONObject verifyData = new JSONObject();
        FunJson.put(verifyData, "rid", rid);
        FunJson.put(data, "verify_data", verifyData);
        FunJson.put(data, "captcha_channel", "sm");
        FunHttpHelper.send(buildAccountRequest(VERIFY_CAPTCHA, data), obtainVerifyCaptchaApiCallback(apiCallback));
    }

    /**
     * Also reused by switchBindChecked; the result carries only code and msg, with no data set on
     * success.
     */
    private static FunCallback obtainVerifyCaptchaApiCallback(ApiCallback<String> apiCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse fr) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", fr.bodyString());
                JSONObject obj = fr.bodyJson();
                String msg = FunJson.optString(obj, "msg");
                int code = FunJson.optInt(obj, "code", -1);
                if (apiCallback != null)
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(new FPResult<>(code, msg)));
            }

            @Override
            public void onFailure(FunHttpException httpException) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", httpException.httpInfo(), httpException);
                FPResult<String> result = handleFailureResponse(httpException);
                if (apiCallback != null) {
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(result));
                }
            }
        };
    }

    /**
     * Uses the same mobile/email split as sendCode; the reply goes through the login callback, so
     * a successful bind yields an FPUser with loginType set to bind_type.
     */
    public static void bind(String session_key, int bind_type, String account, String csc, String codeOrPwd, ApiCallback<FPUser> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "session_key", session_key);
        FunJson.put(data, "bind_type", bind_type);
        if (bind_type == 101) {
            FunJson.put(data, "mobile", account);
            FunJson.put(data, "csc", csc);
        } else {
            FunJson.put(data, "email", account);
        }
        FunJson.put(data, "code", codeOrPwd);
        FunHttpHelper.send(buildAccountRequest(BIND_ACCOUNT, data), obtainLoginApiCallback(bind_type, apiCallback));
    }

    /**
     * Sends only the session, bind_type and code, with no address fields; the reply is handled as
     * code and msg only, through the captcha callback.
     */
    public static void switchBindChecked(String session_key, int bind_type, String codeOrPwd, ApiCallback<String> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "session_key", session_key);
        FunJson.put(data, "bind_type", bind_type);
        FunJson.put(data, "code", codeOrPwd);
        FunHttpHelper.send(buildAccountRequest(SWITCH_BIND_CHECKED, data), obtainVerifyCaptchaApiCallback(apiCallback));
    }

    /**
     * Builds the same body as bind but posts it to SWITCH_BIND, and likewise parses the reply as
     * an FPUser.
     */
    public static void switchBind(String session_key, int bind_type, String account, String csc, String codeOrPwd, ApiCallback<FPUser> apiCallback) {
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "session_key", session_key);
        FunJson.put(data, "bind_type", bind_type);
        if (bind_type == 101) {
            FunJson.put(data, "mobile", account);
            FunJson.put(data, "csc", csc);
        } else {
            FunJson.put(data, "email", account);
        }
        FunJson.put(data, "code", codeOrPwd);
        FunHttpHelper.send(buildAccountRequest(SWITCH_BIND, data), obtainLoginApiCallback(bind_type, apiCallback));
    }


    public static void getLoginInfo(long fp_uid, ApiCallback<FPLoginInfo> apiCallback) {
        // Shows the loading view; obtainLoginInfoApiCallback dismisses it on both success and
        // failure.
        FPLoadingView.showView();
        JSONObject data = new JSONObject();
        setBaseParams(data);
        FunJson.put(data, "fp_uid", fp_uid);

        FunHttpHelper.send(buildAccountRequest(GET_LOGIN_INFO, data), obtainLoginInfoApiCallback(apiCallback));
    }

    /**
     * FPLoginInfo is parsed and delivered whatever the code is, so callers must check the code
     * before using its fields.
     */
    private static FunCallback obtainLoginInfoApiCallback(ApiCallback<FPLoginInfo> apiCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse fr) {
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", fr.bodyString());
                JSONObject obj = fr.bodyJson();
                String msg = FunJson.optString(obj, "msg");
                int code = FunJson.optInt(obj, "code", -1);
                JSONObject dataObj = FunJson.optJObject(obj, "data");
                FPLoginInfo bean = new FPLoginInfo().parseFromResponseBodyData(dataObj);
                if (apiCallback != null)
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(new FPResult<>(code, msg).setData(bean)));
            }

            @Override
            public void onFailure(FunHttpException httpException) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", httpException.httpInfo(), httpException);
                FPResult<FPLoginInfo> result = handleFailureResponse(httpException);
                if (apiCallback != null) {
                    ThreadUtil.runOnUI(() -> apiCallback.onResult(result));
                }
            }
        };
    }


    /**
     * Joins ServerUrl and the path by plain concatenation, so the path's leading slash supplies
     * the separator. The body is built by FPRequestHelper.buildAesRequestBuilder with a 10000 ms
     * timeout, longer than the 8000 ms CSC fetch.
     */
    private static FunRequest buildAccountRequest(String url, JSONObject data) {
        return FPRequestHelper.buildAesRequestBuilder(FPAccountSDK.getInstance().getFpInfo().ServerUrl + url, data).timeout(10000).build();
    }

    /**
     * Maps a failed call to an FPResult. When isParseErr holds, the server's own code and msg are
     * copied; for example, an HTTP 500 with body {"code":12,"msg":"x"} yields code 12 and msg x.
     * Anything else, such as a timeout with no body, yields code 101000 and the localized
     * network-error string.
     */
    public static <T> FPResult<T> handleFailureResponse(FunHttpException exception) {
        FPResult<T> result = new FPResult<>();
        if (isParseErr(exception)) {
            JSONObject errObj = exception.response().bodyJson();
            result.code = FunJson.optInt(errObj, "code");
            result.msg = FunJson.optString(errObj, "msg");
        } else {
            result.code = 101000;
            result.msg = FunResUtil.getString("fp_account_ui__network_err");
        }
        return result;
    }

    /**
     * Only 400, 403 and 500 qualify, so a 404 or 502 goes to the network-error branch even with a
     * JSON body. The brace check tests only the first and last characters and does not parse the
     * body.
     */
    public static boolean isParseErr(FunHttpException exception) {
        int httpCode = exception.httpCode();
        return (httpCode == 400 || httpCode == 403 || httpCode == 500) && exception.bodyString() != null && exception.bodyString().startsWith("{") && exception.bodyString().endsWith("}");
    }

    /**
     * Prefers the SIM's country ISO code; any throwable from the activity or the telephony service
     * is caught and printed, which leaves the empty default.
     */
    private static String getCountryCode() {
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) FunSdk.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Reached when no SIM code was found; falls back to the country of the activity's current
        // configuration locale.
        if (countryCode.isEmpty()) {
            countryCode = FunSdk.getActivity().getResources().getConfiguration().locale.getCountry();
        }

        return countryCode;

    }

}
