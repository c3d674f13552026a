/*
 * Shows a code-entry panel, submits the entered code with FPAccountAPI.login, and resends codes on
 * demand. The constructor starts a 60-second countdown at once, and isCountDownFinish makes
 * onTimeViewClick do nothing until the countdown ends. On success the user is stored with the
 * given role, and pageType picks the next step: 4 and 1 close the whole "fp-user-center" group
 * with different success callbacks, while 2 opens role binding. Code 110011 repeats the request
 * after a captcha.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.InputCodeView;

public class FPVerifyCodeView extends FunViewGroup<FPVerifyCodeView> {

    /**
     * Chooses routing after login. Values other than 1, 2 and 4 only store the login and log the
     * click.
     */
    private final int pageType;
    private static final String PAGE_ID = "fp-verify-code";
    private InputCodeView inputCodeView;
    private CountDownTimer countDownTimer;
    /**
     * False while a countdown runs. Only onFinish sets it true, and startCountDownTimer resets it.
     */
    private boolean isCountDownFinish = false;

    /**
     * initView must run before startCountDownTimer because ticks write into inputCodeView.
     */
    public FPVerifyCodeView(Context context, int pageType, FPRole role, int loginType,
                            String loginValue,
                            String csc, int codeType) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.pageType = pageType;
        initView(role, loginType, loginValue, csc, codeType);
        startCountDownTimer();
    }

    /**
     * @param loginType  101 为手机号，否则为邮箱
     * @param loginValue 邮箱或手机号
     */
    public static void showView(final int pageType, final FPRole role, final int loginType,
                                final String loginValue,
                                final String csc,
                                final int codeType) {
        // Shown without the slide-in animation the other panels start.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPVerifyCodeView(
                FunSdk.getActivity(), pageType, role, loginType, loginValue, csc, codeType)));
    }

    private void initView(final FPRole role, final int loginType, final String loginValue,
                          final String csc, final int codeType) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);


        // An empty View fills the left half and inputCodeView the right. Both are MATCH_PARENT
        // with weight 1, so each gets half the width.
        View view = new View(getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        linearLayout.addView(view, llp);


        inputCodeView = new InputCodeView(getContext(), loginType, loginValue);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pp.weight = 1;
        linearLayout.addView(inputCodeView, pp);
        inputCodeView.setOnViewListener(new InputCodeView.OnViewListener() {
            @Override
            public void onNext(final String code) {
                // code is final so the captcha retry resubmits the same code with the same
                // loginType, loginValue and csc.
                FPAccountAPI.login(loginType, loginValue, csc, code, new FPAccountAPI.ApiCallback<FPUser>() {
                    @Override
                    public void onResult(FPResult<FPUser> result) {
                        if (result.code == 0) {
                            AccountManager.getInstance().loginSuccess(role, result.data);
                            // 4 and 1 differ only in which CallbackManager success is set before
                            // closing the whole group.
                            switch (pageType) {
                                case 4:
                                    CallbackManager.getInstance().setLoginAccountSuccess();
                                    FunViewManager.closeAllView("fp-user-center");
                                    break;
                                case 1:
                                    CallbackManager.getInstance().setSwitchAccountSuccess();
                                    FunViewManager.closeAllView("fp-user-center");
                                    break;
                                case 2:
                                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                                    FPBindRoleView.showView();
                                    // Dereferences role.nickName, so pageType 2 needs a non-null
                                    // role. 101 is logged as "phone" and anything else as "mail".
                                    FunBiUtils.showBind(String.valueOf(result.data.fpUid), loginType == 101 ? "phone" : "mail", role.nickName);
                                    break;
                            }
                            // Logged as success for every pageType, including values not handled
                            // by the switch.
                            FunBiUtils.clickLogin(String.valueOf(result.data.fpUid), loginType == 101 ? "phone" : "mail", pageType, "success", "");
                        } else if (result.code == 110011) {
                            // Logs a failure now, and the captcha retry may log a success later,
                            // so one submission can produce both.
                            SMCaptchaManager.getInstance().showSmCaptcha(getContext(),
                                    FPVerifyCodeView.this, getSizeAdapter(), new SMCaptchaManager.OnSmCaptchaListener() {
                                        @Override
                                        public void onSuccess() {
                                            onNext(code);
                                        }
                                    });
                            FunBiUtils.clickLogin("", loginType == 101 ? "phone" : "mail", pageType, "fail", result.msg);
                        } else if (result.code == 110017) {
                            // Toasts and closes only this page, and logs no click for this code.
                            FPToast.show(result.msg, false);
                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                        } else {
                            FPToast.show(result.msg, false);
                            FunBiUtils.clickLogin("", loginType == 101 ? "phone" : "mail", pageType, "fail", result.msg);
                        }
                    }
                });
            }

            @Override
            public void onTimeViewClick() {
                // Taps before the countdown ends are ignored. After it ends, the loading view is
                // shown here, and sendCode's callback dismisses it.
                if (isCountDownFinish) {
                    FPLoadingView.showView();
                    sendCode(loginType, loginValue, csc, codeType);
                }

            }

            @Override
            public void onBack() {
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeAllView("fp-user-center");
            }
        });
        addView(linearLayout);
    }

    /**
     * 发送验证码
     *
     * @param loginType 101 为手机号，否则为邮箱
     */
    private void sendCode(final int loginType, final String loginValue, final String csc, final int codeType) {
        // 101 selects phone, otherwise email. On success the countdown restarts, which sets
        // isCountDownFinish back to false and blocks further resends.
        FPAccountAPI.sendCode(loginType, loginValue, csc, codeType, new FPAccountAPI.ApiCallback<String>() {
            @Override
            public void onResult(FPResult<String> result) {
                FPLoadingView.dismissView();
                if (result.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(),
                            FPVerifyCodeView.this, getSizeAdapter(), new SMCaptchaManager.OnSmCaptchaListener() {
                                @Override
                                public void onSuccess() {
                                    // The retry calls sendCode directly, so the loading view is
                                    // not shown again, though the callback still calls
                                    // dismissView.
                                    sendCode(loginType, loginValue, csc, codeType);
                                }
                            });
                } else {
                    FPToast.show(result.msg, false);
                }
            }
        });
    }

    private void startCountDownTimer() {
        isCountDownFinish = false;
        // Runs 60000 ms with 1000 ms ticks. A tick at 30500 ms shows 30500 / 1000 = 30 plus the
        // unit string.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                if (inputCodeView != null) {
                    inputCodeView.refreshCountDownText(second +
                            FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                // Re-enables onTimeViewClick and replaces the seconds with the "send again" text.
                isCountDownFinish = true;
                countDownTimer.cancel();
                inputCodeView.refreshCountDownText(FunResUtil.getString("fp_account_ui__send_code_again"));
            }
        };
        countDownTimer.start();
    }
}
