/*
 * Shows the phone bind dialog and runs the same three-step flow as the email one, with a country
 * code alongside the number. Step 1 binds, step 2 verifies the currently bound phone, and any
 * other step (opened as 3) binds the new phone in a switch. BindPhoneView's listener sends code
 * requests and submissions here, routed by step code. When the server asks for the captcha,
 * SMCaptchaManager's overlay is shown on this view and the request is repeated after it passes. A
 * sent code starts a 60-second countdown, and a successful bind updates AccountManager and closes
 * the dialog.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.BindPhoneView;

public class FPBindPhoneView extends FunViewGroup<FPBindPhoneView> {

    private static final String PAGE_ID = "fp-bind-phone-dialog";
    private BindPhoneView bindPhoneView;
    private CountDownTimer countDownTimer;

    public FPBindPhoneView(Context context, int pageType) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId(ConstantInternal.ViewGroup.GROUP_ID, PAGE_ID);
        setCancelable(true);
        initView(pageType);
    }


    /**
     * Runs on the UI thread and attaches to the SDK's current activity; switchBindChecked calls it
     * with 3 to open the switch step.
     */
    public static void showView(int pageType) {
        ThreadUtil.runOnUI(() -> {
            FPBindPhoneView bindPhoneView = new FPBindPhoneView(FunSdk.getActivity(), pageType);
            FunViewManager.showView(bindPhoneView);
        });
    }

    private void initView(int pageType) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.parseColor("#90000000"));

        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The form gets the user's current phone bind info, keyed by the phone login type, so a
        // user must already be held by AccountManager.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE);
        this.bindPhoneView = new BindPhoneView(getContext(), pageType, bindInfo);
        rootLayout.addView(bindPhoneView, params);

        bindPhoneView.setOnViewListener(new BindPhoneView.OnViewListener() {
            @Override
            public void onGetCode(int stepCode, String mcc, String phone) {
                // Only the phone number is checked for emptiness; the country code goes through as
                // given.
                if (phone.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }
                // Step 2 requests an unbind code tied to the session, while steps 1 and 3 request
                // a bind code for the typed number and country code.
                if (stepCode == 1) {
                    sendCode(false, phone, mcc, ConstantInternal.VerifyCode.KEY_CODE_BIND);
                } else if (stepCode == 2) {
                    sendCode(true, phone, mcc, ConstantInternal.VerifyCode.KEY_CODE_UNBIND);
                } else {
                    sendCode(false, phone, mcc, ConstantInternal.VerifyCode.KEY_CODE_BIND);
                }
            }

            @Override
            public void onNext(int stepCode, String mcc, String phone, String code) {
                // Stopping the button animation on empty input lets the user submit again; every
                // failed server reply below does the same.
                if (phone.isEmpty() || code.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    if (bindPhoneView != null) {
                        bindPhoneView.stopButtonAnimation();
                    }
                    return;
                }
                // Step 1 binds, step 2 checks the code sent to the old phone, and any other step
                // switches to the new phone.
                if (stepCode == 1) {
                    bindAccount(code, phone, mcc);
                } else if (stepCode == 2) {
                    switchBindChecked(code);
                } else {
                    switchBindAccount(code, phone, mcc);
                }
            }

            @Override
            public void onToolbarClosed() {
                closeCurrentView();
            }
        });
    }

    /**
     * Shows the loading view before the request and dismisses it when the reply arrives. On the
     * captcha code, it retries with identical arguments after the overlay reports success; any
     * other failure shows the server message.
     */
    private void sendCode(boolean isNeedSession, String phone, String mcc, int codeType) {
        FPLoadingView.showView();
        //内部第一步请求带 session
        if (isNeedSession) {
            // The session request sends neither phone nor country code; both are kept only for the
            // captcha retry.
            FPAccountAPI.sendCodeSession(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE,
                    codeType, AccountManager.getInstance().getFpUser().sessionKey, result -> {
                FPLoadingView.dismissView();
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                    SMCaptchaManager.getInstance().showSmCaptcha(this.getContext(), this, getSizeAdapter(), () -> {
                        sendCode(true, phone, mcc, codeType);
                    });
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        } else {
            // The country code is passed next to the number; the email view puts an empty string
            // in this slot.
            FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, mcc,
                    codeType, result -> {
                FPLoadingView.dismissView();
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                    SMCaptchaManager.getInstance().showSmCaptcha(this.getContext(), this, getSizeAdapter(), () -> {
                        sendCode(false, phone, mcc, codeType);
                    });
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        }

    }

    //步骤2：绑定账号
    private void bindAccount(String code, String phone, String mcc) {
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, mcc, code, result -> {
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                // false marks a first bind, while switchBindAccount passes true.
                AccountManager.getInstance().bindActionSuccess((FPUser) result.data, false);
                closeCurrentView();
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
            } else {
                FPToast.show(result.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    //换绑第2步：解绑接口
    private void switchBindChecked(String code) {
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, code,
                result -> {
            // On success this dialog closes and a fresh one opens on page type 3, which routes the
            // next submit to switchBindAccount.
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                closeCurrentView();
                FPBindPhoneView.showView(3);
            } else {
                FPToast.show(result.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    //换绑第3步：换绑接口
    private void switchBindAccount(String code, String phone, String mcc) {
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, mcc, code,
                result -> {
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                AccountManager.getInstance().bindActionSuccess((FPUser) result.data, true);
                closeCurrentView();
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
            } else {
                FPToast.show(result.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * Counts down 60 seconds in one-second ticks and shows the truncated seconds left, so 30,900
     * ms remaining is shown as 30. When the timer finishes, the form leaves its countdown state.
     */
    private void startCountDownTimer() {
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                long time = l / 1000;
                if (bindPhoneView != null) {
                    bindPhoneView.refreshCountDownText(time + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (bindPhoneView != null) {
                    bindPhoneView.stopCountDown();
                }
            }
        };
        countDownTimer.start();
        if (bindPhoneView != null) {
            bindPhoneView.startCountDown();
        }

    }


}
