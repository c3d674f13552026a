/*
 * Builds a slide captcha, shows it over a host view, and checks a passed result with the server
 * before telling the caller. showSmCaptcha wraps a view from getView in a full-screen dimmed
 * container and adds it to the given root view. A widget error or a successful server check
 * removes the container; a failed check shows the server message and reloads the puzzle in place.
 * The instance is created lazily and keeps the last captcha view in a field so the server callback
 * can reload it.
 */
package com.obterex.sdk.account.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.utils.FPToast;
import com.ishumei.sdk.captcha.SmCaptchaWebView;

import java.util.HashMap;

public class SMCaptchaManager {
    private static final String TAG = "SMCaptchaManager";
    private static SMCaptchaManager instance;
    /**
     * Most recently created captcha view; the verification callback reloads this one after a
     * failed server check.
     */
    private SmCaptchaWebView captchaView;


    public static SMCaptchaManager getInstance() {
        if (instance == null) {
            instance = new SMCaptchaManager();
        }
        return instance;
    }


    /**
     * Creates a captcha web view configured with the organization and app id from the SDK's info,
     * slide mode, a localized tip and the "en" language option. An init failure is only logged, so
     * the view is still returned.
     */
    public SmCaptchaWebView getView(Context context, SmCaptchaWebView.ResultListener resultListener) {

        SmCaptchaWebView smCaptchaWebView = new SmCaptchaWebView(context);
        SmCaptchaWebView.SmOption option = new SmCaptchaWebView.SmOption();
        option.setOrganization(FPAccountSDK.getInstance().getFpInfo().SmVOrganization);
        option.setAppId(FPAccountSDK.getInstance().getFpInfo().SmVAppid);
        option.setMode("slide"); // "slide"--滑动验证码

        //设置验证码的 tip 消息
        option.setTipMessage(FunResUtil.getString("fp_account_ui__sm_verify_tips"));
        HashMap<String, Object> extOptions = new HashMap<>();
        extOptions.put("lang", "en");
        option.setExtOption(extOptions);

        int code = smCaptchaWebView.initWithOption(option, resultListener);
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != code) {
            Log.e(TAG, "init failed:"+code);
        }

        return smCaptchaWebView;
    }


    public void showSmCaptcha(Context activity, ViewGroup rootView, FunSizeAdapter sizeAdapter, OnSmCaptchaListener listener) {
        RelativeLayout containLayout = new RelativeLayout(activity);
        containLayout.setBackgroundColor(Color.parseColor("#90000000"));
        containLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The width is whatever sizeAdapter.realSize gives for 500, and the height keeps a 2.9 : 2
        // ratio; for example, a width of 580 px gives 580 / 2.9 * 2 = 400 px.
        int maxWidth = sizeAdapter.realSize(500);
        int w = maxWidth, h = (int) (w / 2.9f * 2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        try {
            rootView.removeView(containLayout);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        containLayout.addView(captchaView = SMCaptchaManager.getInstance().getView(activity, new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
                FunLog.d(TAG, "showSmCaptcha | onReady");
            }

            @Override
            public void onError(int code) {
                FunLog.d(TAG, "showSmCaptcha | onError: " + code);
                rootView.removeView(containLayout);
            }

            @Override
            public void onSuccess(CharSequence charSequence, boolean isPass) {
                FunLog.d(TAG, "showSmCaptcha | onSuccess charSequence:" + charSequence + "   isPass:" + isPass);
                // A result without isPass is ignored, leaving the captcha on screen for another
                // attempt.
                if (isPass) {
                    // Only a success code from the server closes the overlay and calls the
                    // listener; any other code shows the message and loads a fresh puzzle.
                    FPAccountAPI.verifySmCaptcha(charSequence.toString(), result -> {
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            rootView.removeView(containLayout);
                        } else {
                            FPToast.show(result.msg, false);
                            if (captchaView != null) {
                                captchaView.reloadCaptcha();
                            }
                        }
                    });
                }
            }
        }), layoutParams);
        rootView.addView(containLayout);
    }

    /**
     * Called after the server accepts the captcha; the bind views use it to repeat the request
     * that asked for the captcha.
     */
    public interface OnSmCaptchaListener {
        void onSuccess();
    }
}
