/*
 * Shows the email bind dialog and drives its server calls for three page types. Step 1 is a plain
 * bind, step 2 confirms the currently bound email before a switch, and any other step (opened as
 * 3) binds the new email in a switch. BindEmailView reports code requests and submissions through
 * its listener, and each is routed by step code to sendCode or one of the bind calls. Successful
 * binds update AccountManager and close the dialog. A send-code reply asking for the captcha opens
 * SMCaptchaManager's overlay on this view and repeats the same request once the captcha passes. A
 * successful send starts a 60-second countdown on the form.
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
import com.obterex.sdk.account.view.user_center.BindEmailView;

public class FPBindEmailView extends FunViewGroup<FPBindEmailView> {

    private static final String PAGE_ID = "fp-bind-email-dialog";
    private BindEmailView bindEmailView;
    private CountDownTimer countDownTimer;

    public FPBindEmailView(Context context, int pageType) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId(ConstantInternal.ViewGroup.GROUP_ID, PAGE_ID);
        setCancelable(true);
        initView(pageType);
    }


    /**
     * Builds and shows the dialog on the UI thread, attached to the SDK's current activity;
     * switchBindChecked uses it to reopen the dialog as page type 3.
     */
    public static void showView(int pageType) {
        ThreadUtil.runOnUI(() -> {
            FPBindEmailView bindEmailView = new FPBindEmailView(FunSdk.getActivity(), pageType);
            FunViewManager.showView(bindEmailView);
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
        // The form receives the user's existing email bind info, looked up by the email login
        // type, so AccountManager must already hold a user.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL);
        this.bindEmailView = new BindEmailView(getContext(), pageType, bindInfo);

        rootLayout.addView(bindEmailView, params);


        bindEmailView.setOnViewListener(new BindEmailView.OnViewListener() {
            @Override
            public void onGetCode(int stepCode, String email) {
                // An empty email only shows a tip; no request is sent and no countdown starts.
                if (email.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }
                // Step 2 asks for an unbind code through the session request, which sends the
                // session key instead of the typed email; steps 1 and 3 ask for a bind code for
                // the typed address.
                if (stepCode == 1) {
                    sendCode(false, email, ConstantInternal.VerifyCode.KEY_CODE_BIND);
                } else if (stepCode == 2) {
                    sendCode(true, email, ConstantInternal.VerifyCode.KEY_CODE_UNBIND);
                } else {
                    sendCode(false, email, ConstantInternal.VerifyCode.KEY_CODE_BIND);
                }
            }

            @Override
            public void onNext(int stepCode, String email, String code) {
                // The button animation is stopped so the submit button is usable again; the server
                // failure branches below do the same.
                if (email.isEmpty() || code.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    if (bindEmailView != null) {
                        bindEmailView.stopButtonAnimation();
                    }
                    return;
                }
                // Step 1 binds directly, step 2 checks the old email's code, and any other step
                // performs the switch to the new email.
                if (stepCode == 1) {
                    bindAccount(code, email);
                } else if (stepCode == 2) {
                    switchBindChecked(code);
                } else {
                    switchBindAccount(code, email);
                }
            }

            @Override
            public void onToolbarClosed() {
                closeCurrentView();
            }
        });

    }


    /**
     * Shows the loading view, requests a code and dismisses the loading view in the callback;
     * isNeedSession selects the session request used for the unbind code. On the captcha code, the
     * overlay is shown over this dialog. Once it passes, the same call is repeated with the same
     * arguments, which shows the loading view again.
     */
    private void sendCode(boolean isNeedSession, String email, int codeType) {
        FPLoadingView.showView();
        //内部第一步请求带 session
        if (isNeedSession) {
            FPAccountAPI.sendCodeSession(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL,
                    codeType, AccountManager.getInstance().getFpUser().sessionKey, result -> {
                FPLoadingView.dismissView();
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                    SMCaptchaManager.getInstance().showSmCaptcha(this.getContext(), this, getSizeAdapter(), () -> {
                        sendCode(true, email, codeType);
                    });
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        } else {
            // The empty string fills the country-code slot that the phone view uses.
            FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email, "",
                    codeType, result -> {
                FPLoadingView.dismissView();
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                    SMCaptchaManager.getInstance().showSmCaptcha(this.getContext(), this, getSizeAdapter(), () -> {
                        sendCode(false, email, codeType);
                    });
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        }

    }

    //步骤2：绑定账号
    private void bindAccount(String code, String email) {
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email, "",
                code, result -> {
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                // false marks a first bind; switchBindAccount passes true for a switch.
                AccountManager.getInstance().bindActionSuccess((FPUser) result.data, false);
                closeCurrentView();
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
            } else {
                FPToast.show(result.msg, false);
                if (bindEmailView != null) {
                    bindEmailView.stopButtonAnimation();
                }
            }
        });
    }

    //换绑第3步：换绑接口
    private void switchBindAccount(String code, String email) {
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email, "",
                code, result -> {
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                AccountManager.getInstance().bindActionSuccess((FPUser) result.data, true);
                closeCurrentView();
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
            } else {
                FPToast.show(result.msg, false);
                if (bindEmailView != null) {
                    bindEmailView.stopButtonAnimation();
                }
            }
        });
    }

    //换绑第2步：解绑接口
    private void switchBindChecked(String code) {
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, code,
                result -> {
            // A passed check closes this dialog and opens a new one on page type 3, whose submit
            // goes to switchBindAccount.
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                closeCurrentView();
                showView(3);
            } else {
                FPToast.show(result.msg, false);
                if (bindEmailView != null) {
                    bindEmailView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * Starts a 60-second countdown that ticks once per second and puts the form into countdown
     * state. Each tick shows the whole seconds left, truncated: 59,400 ms remaining shows 59. At
     * the end the form leaves countdown state.
     */
    private void startCountDownTimer() {
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                long time = l / 1000;
                if (bindEmailView != null) {
                    bindEmailView.refreshCountDownText(time + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (bindEmailView != null) {
                    bindEmailView.stopCountDown();
                }
            }
        };
        countDownTimer.start();
        if (bindEmailView != null) {
            bindEmailView.startCountDown();
        }

    }



}
