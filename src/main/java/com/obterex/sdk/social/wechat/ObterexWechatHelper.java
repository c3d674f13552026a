/*
 * Runs a WeChat OAuth login and turns its result into a SocialUser for the caller. initialize
 * reads the app id and key from the config and registers them with the WeChat API object, and
 * login stores the callback and opens WeChat's authorization screen. The code WeChat returns must
 * then be handed to onReceivedWechatAuthCode. That method chains two GET requests: the code is
 * exchanged for an access token and openid, and those fetch the profile. The profile is passed as
 * JSON to loginCallback. Every failure along the chain is reported to that same callback as
 * WechatGetUserDataFailed.
 */
package com.obterex.sdk.social.wechat;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.lorlabex.tools.KGLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * A lazily created singleton whose instance fields hold one login flow at a time. A second login
 * before the first finishes replaces loginCallback, so responses from both flows report to the
 * newer callback.
 */
public final class ObterexWechatHelper extends BaseSocialHelper {

    private static final String LOG_TAG = ObterexWechatHelper.class.getSimpleName();

    /**
     * Null until an initialize call gets past the id and key check; every WeChat SDK call in login
     * goes through it.
     */
    public IWXAPI api = null;

    private static ObterexWechatHelper instance;

    /**
     * Static and shared by every caller. Both values are assigned before the emptiness check in
     * initialize, so even a failed initialize overwrites them.
     */
    private static String APP_ID;
    private static String APP_SECRET;

    // WeChat OAuth API host; a host or test points it elsewhere (e.g. a stand-in backend).
    public static String apiHost = "https://api.weixin.qq.com";

    /**
     * Overwritten on each step of each login. authToken is read by the profile response handler
     * when it runs, not captured when that request is built.
     */
    private String authCode = null;
    private String authToken = null;
    private String authOpenId = null;

    /**
     * Public and possibly null; every path that reports a result checks it for null first.
     */
    public ObterexCallback loginCallback = null;

    private SocialUser user;

    /**
     * Returns the same object on every call after the first; the first call creates it.
     */
    public static ObterexWechatHelper getInstance() {
        if (instance == null) {
            instance = new ObterexWechatHelper();
        }

        return instance;
    }

    @Override
    public void initialize(final JSONObject helperConfig) throws Exception {

        // Once initialized, later calls return here and ignore any new config.
        if (isHelperInitialized()) {
            return;
        }

        // helperConfig must be non-null here, since toString is called on it before anything else.
        KGLog.i(LOG_TAG, "ObterexWechatHelper initialize config = " + helperConfig.toString());


        // getString throws JSONException when a key is absent, and the method's throws clause lets
        // that reach the caller.
        APP_ID =helperConfig.getString("app_id");
        APP_SECRET = helperConfig.getString("app_key");

        // When either value is empty, this throws before api is created and without marking the
        // helper initialized, so a later initialize call can run again. login relies on api having
        // been created here.
        if (TextUtils.isEmpty(APP_ID) || TextUtils.isEmpty(APP_SECRET)) {
            throw new Exception("wechar appid or appkey not set");
        }
        KGLog.e(LOG_TAG,"appid"+APP_ID);
        // The WeChat API object is bound to whichever activity is current at initialization time.
        api = WXAPIFactory.createWXAPI(ContextUtils.getCurrentActivity(), APP_ID);
        api.registerApp(APP_ID);

        this.helperConfig = helperConfig;
        helperInitialized = true;
    }

    @Override
    public void login(ObterexCallback callback) {
        KGLog.i(LOG_TAG, "ObterexWechatHelper login.");

        // The callback is stored even when WeChat is not installed, but that branch never invokes
        // it.
        loginCallback = callback;

        if (!api.isWXAppInstalled()) {

            // Only a long toast is shown here; no auth request is sent and the callback gets
            // neither success nor error.
            Toast.makeText(ContextUtils.getCurrentActivity(), "请安装微信客户端", Toast.LENGTH_LONG).show();
        } else {
            /* 调起授权界面 */
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for profile access, which the later /sns/userinfo request
            // needs. WeChat echoes state back with the auth response.
            req.scope = "snsapi_userinfo";
            req.state = "fp_wechat_sdk";
            api.sendReq(req);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KGLog.i(LOG_TAG, "ObterexWechatHelper onActivityResult = " +
                requestCode + " " + resultCode);
    }

    /**
     * Entry point for the code from WeChat's auth response. A null code is stored but starts no
     * request, so the login callback is never called for it.
     */
    public void onReceivedWechatAuthCode(final String code) {
        KGLog.i(LOG_TAG, "setWechatAuthCode code = " + code);

        authCode = code;

        if (authCode != null) {
            requestWechatTokenWithCode(authCode);
        }
    }


    /**
     * The code and stored credentials are concatenated into the query string unchanged and sent as
     * a GET.
     */
    public void requestWechatTokenWithCode(final String code) {
        String url = apiHost + "/sns/oauth2/access_token?appid=" +
                APP_ID + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        // Masks the secret for logging by textual replacement: with a secret of abc, "&secret=abc"
        // becomes "&secret=***" in the logged URL.
        KGLog.i(LOG_TAG, "requestWechatTokenWithCode url = " + url.replace("&secret=" + APP_SECRET, "&secret=***"));

        ObterexStringRequest stringRequest = new ObterexStringRequest(Request.Method.GET, url, null,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        KGLog.i(LOG_TAG, "requestWechatTokenWithCode response = " + response);

                        // The raw token response body is handed on; parsing and any failure
                        // reporting happen in getWechatUserInfo.
                        getWechatUserInfo(response);
                    }
                }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Uses the same error code as profile failures, so the callback cannot tell
                    // which stage failed.
                    if (loginCallback != null) {
                        loginCallback.onError(ObterexError.WechatGetUserDataFailed);
                    }
                    ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[" + LOG_TAG + "] requestWechatTokenWithCode onErrorResponse error = " + error.toString());
                }
        }
        );
        // Both requests in the chain use a 20-second timeout.
        stringRequest.setTimeoutMillis(20000);
        NetworkUtils.add(stringRequest);
    }


    /**
     * Parses the token response and starts the profile request. A body lacking access_token or
     * openid throws at these getString calls and lands in the outer catch, which reports
     * WechatGetUserDataFailed.
     */
    public void getWechatUserInfo(String response) {
        try {
            JSONObject tokenResult = new JSONObject(response);
            authToken = tokenResult.getString("access_token");
            authOpenId = tokenResult.getString("openid");

            String url = apiHost + "/sns/userinfo?openid=" +
                    authOpenId + "&access_token=" + authToken;
            KGLog.i(LOG_TAG, "getWechatUserInfo url = " + url);

            ObterexStringRequest stringRequest = new ObterexStringRequest(Request.Method.GET, url, null,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                // Turns each char back into one byte and re-reads the bytes as
                                // UTF-8. This restores text that was UTF-8 on the wire but decoded
                                // as Latin-1. For example, the two chars Ã© (bytes C3 A9) become
                                // é.
                                response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                KGLog.i(LOG_TAG, "getWechatUserInfo response = " + response);

                                JSONObject userInfo = new JSONObject(response);
                                String openId = userInfo.getString("openid");
                                String userName = userInfo.getString("nickname");
                                KGLog.i(LOG_TAG, "getWechatUserInfo userName = " + userName);
                                // getString coerces a numeric value to text, so a sex of 1 becomes
                                // "1".
                                String gender = userInfo.getString("sex");
                                String token = authToken;
                                String picUrl = userInfo.getString("headimgurl");

                                user = new SocialUser(openId, picUrl, userName, gender, "", token);

                                KGLog.i(LOG_TAG, "Wechat get user info user.toJson = " + user.toJson());
                                if (loginCallback != null) {
                                    loginCallback.onSuccess(user.toJson());
                                }
                            } catch (Exception e) {
                                if (loginCallback != null) {
                                    loginCallback.onError(ObterexError.WechatGetUserDataFailed);
                                }
                                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[" + LOG_TAG + "] getWechatUserInfo onResponse2 exception");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (loginCallback != null) {
                        loginCallback.onError(ObterexError.WechatGetUserDataFailed);
                    }
                    ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[" + LOG_TAG + "] getWechatUserInfo onErrorResponse = " + error.toString());
                }
            }
            );
            stringRequest.setTimeoutMillis(20000);
            NetworkUtils.add(stringRequest);
        } catch (Exception e) {
            if (loginCallback != null) {
                loginCallback.onError(ObterexError.WechatGetUserDataFailed);
            }
            e.printStackTrace();
            ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[" + LOG_TAG + "] getWechatUserInfo onResponse1 exception");
        }
    }


    @Override
    public String getPlatformName() {
        return "wx";
    }

    @Override
    public boolean isUserLoggedIn() {
        return true;
    }

    @Override
    public void logout() {

    }
}
