/*
 * Puts device fingerprinting, device-ID lookup, event tracking and a captcha dialog behind one
 * lazily created singleton, and reports outcomes as JSON objects with code, message and type
 * fields, plus data or validate where relevant. initWithConfig stores the one callback that
 * results go to and starts fingerprinting with the host activity, so it should run before anything
 * else. sendMessageToSdk then parses JSON commands and dispatches on their method name. The
 * captcha is built and shown on the UI thread, and its listener turns the library's error codes
 * into this class's ERROR_ constants before reporting them.
 */
package com.lorlabex.guard;

import com.milavia.sdk.base.FunSdk;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.ishumei.smantifraud.SmAntiFraud;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import org.json.JSONObject;

public final class KGGuard {

    /**
     * The guard's Unity bridge uses this log tag too.
     */
    public static final String _TAG = "[sdk-log-guard]";

    /**
     * The one receiver for all results. Each initWithConfig call replaces it, so only the most
     * recent listener is notified.
     */
    private OnGuardCallback mCallback;

    /**
     * Holds the singleton, which is built on the first Instance call.
     */
    private static KGGuard INSTANCE;

    /*验证失败*/
    public static final int ERROR_VALIDATE = 1005;
    /*初始化失败*/
    public static final int ERROR_INIT_FAILED = 1001;
    /*execute timeout*/
    public static final int ERROR_TIMEOUT = 1002;
    /*execute no network*/
    public static final int ERROR_NO_NETWORK = 1003;
    /**
     * Reported when the captcha listener's onError receives code 501.
     */
    public static final int ERROR_REQUEST_GET = 1004;
    /*Sm error*/
    public static final int ERROR_SM_GET_VALUE = 1006;

    /**
     * Fallback for any captcha error code that onError's switch does not list.
     */
    public static final int ERROR_UNKNOWN = 1000;



    /**
     * The outer null test skips locking once the instance exists. The second test inside the lock
     * keeps two threads that both saw null from each building their own instance.
     */
    public static KGGuard Instance() {
        if (INSTANCE == null) {
            synchronized (KGGuard.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KGGuard();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Results from every other operation are reported through the callback stored here, so this
     * call should come first. Fingerprint results arrive later through the DeviceFingerCallback
     * below.
     */
    public void initWithConfig(final String config, OnGuardCallback onGuardCallback) {
        KGLog.i(_TAG, "[KGGuard|initWithConfig]==> config: ", config);

        this.mCallback = onGuardCallback;

        // Gives FunSdk the current host activity before fingerprint initialization starts.
        FunSdk.setActivity(KGTools.getActivity());
        FPDeviceFinger.initDeviceFinger(config, new DeviceFingerCallback(){
            @Override
            public void onDeviceId(String deviceId) {
                // Success result: code 0, message "ok", the fingerprint ID in data, tagged
                // fp_deviceId.
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "code",            0);
                JsonUtil.put(jsonObject, "message",         "ok");
                JsonUtil.put(jsonObject, "data",            deviceId);
                JsonUtil.put(jsonObject, "type",            "fp_deviceId");
                KGGuard.this.mCallback.onCallback(jsonObject);
            }

            // Tokens are tagged sm_device_id, the same type getSmDeviceId reports, so a receiver
            // sees both under one type.
            @Override
            public void onDeviceToken(String s) {
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "code",            0);
                JsonUtil.put(jsonObject, "message",         "ok");
                JsonUtil.put(jsonObject, "data",            s);
                JsonUtil.put(jsonObject, "type",            "sm_device_id");
                KGGuard.this.mCallback.onCallback(jsonObject);
            }

            // Fingerprint failures are only logged, and no JSON reaches the callback for them.
            @Override
            public void onError(String s) {
                KGLog.d("[sdk-log-guard]", "FPDeviceFinger onError:" + s);
            }
        });

    }

    /**
     * Expects JSON such as {"method":"displayCaptcha","parameters":{...}}. A missing method key,
     * or a missing parameters object for displayCaptcha, makes the getter throw into the outer
     * catch, which logs and returns without reporting anything. A method name that matches no
     * branch does nothing.
     */
    public void sendMessageToSdk(String json) {
        JSONObject jsonObject = JsonUtil.buildJSONObject(json);
        try {
            String method = jsonObject.getString("method");
            if ("displayCaptcha".equals(method)){
                JSONObject params = jsonObject.getJSONObject("parameters");
                // Defaults when keys are absent: an empty captcha ID, the close button hidden, and
                // English.
                String captchaID = params.optString("captchaId", "");
                boolean isHideCloseBtn = params.optBoolean("isHideCloseButton", true);
                String lang = params.optString("lang", "en");
                // The language is resolved before posting. An unlisted code such as "xx" gives
                // English.
                CaptchaConfiguration.LangType hintText = getLangTypeFromGameLang(lang);
                // Building and showing the dialog is posted to the UI thread.
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        KGGuard.this.showVerificationCode(captchaID, isHideCloseBtn, hintText);
                    }
                });
            } else if ("getSmDeviceId".equals(method)) {
                // Catching Throwable turns anything SmAntiFraud throws at call time into an
                // ERROR_SM_GET_VALUE result. A successful ID arrives later through onResult.
                try {
                    SmAntiFraud.getDeviceId(new SmAntiFraud.IDeviceIdCallback() {
                        @Override
                        public void onResult(String s) {
                            JSONObject jsonObject = new JSONObject();
                            JsonUtil.put(jsonObject, "code",            0);
                            JsonUtil.put(jsonObject, "message",         "ok");
                            JsonUtil.put(jsonObject, "data",            s);
                            JsonUtil.put(jsonObject, "type",            "sm_device_id");
                            KGGuard.this.mCallback.onCallback(jsonObject);
                        }
                    });
                } catch (Throwable e) {
                    KGLog.w(_TAG, "[KGGuard|sendMessageToSdk|getSmDeviceId]==> getSmDeviceId failed", e);

                    JSONObject jsonObject0 = new JSONObject();
                    // Unlike the success reports, this one has no data key and carries the
                    // throwable's message instead.
                    JsonUtil.put(jsonObject0, "code", ERROR_SM_GET_VALUE);
                    JsonUtil.put(jsonObject0, "message", e.getMessage());
                    JsonUtil.put(jsonObject0, "type", "sm_device_id");

                    mCallback.onCallback(jsonObject0);
                }
            } else if ("smTrack".equals(method)){
                // Tracking sends nothing back. Failures, including a missing parameters object,
                // are only logged.
                try {
                    JSONObject params = jsonObject.getJSONObject("parameters");
                    // Absent eventId or viewId values become empty strings through optString.
                    SmAntiFraud.track(params.optString("eventId"), params.optString("viewId"), null);
                } catch (Throwable e) {
                    KGLog.w(_TAG, "[KGGuard|sendMessageToSdk|smTrack]==> smTrack failed", e);
                }
            }
        }  catch (Exception e) {
            KGLog.e(_TAG, "[KGGuard|sendMessageToSdk]==> parse message failed", e);
        }
    }

    /**
     * Builds a one-shot captcha configuration bound to the current activity and starts validation
     * right away. sendMessageToSdk calls it on the UI thread. The listener drops all results while
     * no callback is stored.
     */
    public void showVerificationCode(final String captchaID, final boolean hideCloseButton, final CaptchaConfiguration.LangType hintText) {
        // 创建二次验证的配置信息

        CaptchaConfiguration cc = new CaptchaConfiguration.Builder()
                // 二次验证业务场景的captchaId
                .captchaId(captchaID)
                //  指定客户端语种类型
                .languageType(hintText)
                // 是否隐藏关闭按钮
                .hideCloseButton(hideCloseButton)
                // 不支持点击灰色区域(除了验证图片部分)关闭验证码
                .touchOutsideDisappear(false)
                // 不使用默认降级方案
                .useDefaultFallback(false)
                // 验证结果和验证过程回调监听
                .listener(new CaptchaListener() {
                    @Override
                    public void onReady() {
                        // 验证码初始化完成后回调
                        KGLog.i(_TAG, "[KGGuard|showVerificationCode]==> onReady");
                    }

                    @Override
                    public void onValidate(String result, String validate, String msg) {
                        // result: 是否验证成功标识，true代表验证成功
                        // validate: 验证成功后返回的二次校验参数
                        // msg: 验证结果信息
                        KGLog.i_F(_TAG, "[KGGuard|showVerificationCode|onValidate]==> result:{0}, validate:{1}, msg:{2}", result, validate, msg);
                        // Validation results are discarded if initWithConfig has never stored a
                        // callback.
                        if (KGGuard.this.mCallback == null) return;
                        // The comparison ignores case, so "True" also counts as success. Any other
                        // text is treated as a failure.
                        if ("true".equals(result.toLowerCase())) {
                            JSONObject jsonObject = new JSONObject();
                            JsonUtil.put(jsonObject, "code",            0);
                            JsonUtil.put(jsonObject, "message",         msg);
                            // The validate value is included only in the success report.
                            JsonUtil.put(jsonObject, "validate",        validate);
                            JsonUtil.put(jsonObject, "type",            "verification_success");
                            KGGuard.this.mCallback.onCallback(jsonObject);
                        } else {
                            // 验证错误
                            JSONObject jsonObject = new JSONObject();
                            // A failed check reports ERROR_VALIDATE (1005) with no validate field.
                            JsonUtil.put(jsonObject, "code",            ERROR_VALIDATE);
                            JsonUtil.put(jsonObject, "message",         msg);
                            JsonUtil.put(jsonObject, "type",            "verification_error");
                            KGGuard.this.mCallback.onCallback(jsonObject);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String s2) {
                        // 错误回调，包括加载错误、本地校验错误以及服务端校验错误
                        KGLog.e_F(_TAG, "[KGGuard|showVerificationCode|onError]==> code: {0}, msg: {1}", errorCode, s2);
                        if (KGGuard.this.mCallback != null) {
                            int errorCodeInner;
                            // Translates the library's codes. For example, 502 or 503 become
                            // ERROR_TIMEOUT (1002), an incoming 1004 becomes ERROR_INIT_FAILED
                            // (1001), and a code not listed, such as 0, becomes ERROR_UNKNOWN
                            // (1000). The incoming 1004 is unrelated to ERROR_REQUEST_GET, even
                            // though that constant also has the value 1004.
                            switch (errorCode) {
                                case 2001:
                                    errorCodeInner = ERROR_NO_NETWORK;
                                    break;
                                case 501:
                                    errorCodeInner = ERROR_REQUEST_GET;
                                    break;
                                case 502:
                                case 503:
                                    errorCodeInner = ERROR_TIMEOUT;
                                    break;
                                case 1004:
                                    errorCodeInner = ERROR_INIT_FAILED;
                                    break;
                                default:
                                    errorCodeInner = ERROR_UNKNOWN;
                            }
                            JSONObject jsonObject = new JSONObject();
                            JsonUtil.put(jsonObject, "code",            errorCodeInner);
                            JsonUtil.put(jsonObject, "message",         s2);
                            // Errors share the verification_error type with failed validation, so
                            // receivers can only tell them apart by code.
                            JsonUtil.put(jsonObject, "type",            "verification_error");
                            KGGuard.this.mCallback.onCallback(jsonObject);
                        }
                    }

                    // Closing is only logged, so a dialog dismissed without validating produces no
                    // callback.
                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        // 验证码关闭回调
                        KGLog.i(_TAG, "[KGGuard|showVerificationCode|onClose]==> closeType: ", closeType);
                    }

                })
                // 构建一个验证码配置信息对象
                .build(KGTools.getActivity());
        //SDK对象初始化并开始验证
        Captcha.getInstance().init(cc).validate();
    }

    /**
     * Matches the game's language code exactly and case-sensitively. Inputs such as "EN", "zh" or
     * "pt-BR" all fall to the default, English.
     */
    private CaptchaConfiguration.LangType getLangTypeFromGameLang(String gameLang) {
        switch (gameLang) {
            case "ja" : return CaptchaConfiguration.LangType.LANG_JA;
            case "ko" : return CaptchaConfiguration.LangType.LANG_KO;
            case "en" : return CaptchaConfiguration.LangType.LANG_EN;
            case "es" : return CaptchaConfiguration.LangType.LANG_ES;
            case "de" : return CaptchaConfiguration.LangType.LANG_DE;
            case "fr" : return CaptchaConfiguration.LangType.LANG_FR;
            case "it" : return CaptchaConfiguration.LangType.LANG_IT;
            case "pt" : return CaptchaConfiguration.LangType.LANG_PT;
            case "ru" : return CaptchaConfiguration.LangType.LANG_RU;
            case "zh-CN" : return CaptchaConfiguration.LangType.LANG_ZH_CN;
            case "zh-TW" : return CaptchaConfiguration.LangType.LANG_ZH_TW;
            case "th" : return CaptchaConfiguration.LangType.LANG_TH;
            case "ar" : return CaptchaConfiguration.LangType.LANG_AR;
            case "vi" : return CaptchaConfiguration.LangType.LANG_VI;
            case "tr" : return CaptchaConfiguration.LangType.LANG_TR;
            case "pl" : return CaptchaConfiguration.LangType.LANG_PL;
            case "id" : return CaptchaConfiguration.LangType.LANG_ID;
            default   : return CaptchaConfiguration.LangType.LANG_EN;
        }
    }
}
