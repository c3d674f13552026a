/*
 * Full-screen login page of the "fp-user-center" view group. Its background and optional logo sit
 * under a two-pane row, with an optional slogan on one side and a content frame on the other. The
 * constructor's loginType picks which form fills the frame (phone, email, password or
 * saved-session list). Each form reports through one of the listener fields, which call
 * FPAccountAPI, store a successful login through AccountManager and, depending on pageType, notify
 * CallbackManager, close the whole group or open role binding. switchToLogin swaps the frame's
 * single child when a form asks for another method. closeCurrentView fires the pageType's
 * CallbackManager call.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.PhoneLoginView;
import com.obterex.sdk.account.view.login.PwdLoginView;
import com.obterex.sdk.account.view.login.QuickLoginView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

/**
 * @description FP登录页面
 */
public class FPLoginView extends FunViewGroup<FPLoginView> {
    private final static String PAGE_ID = "fp-login";
    /**
     * Chooses what happens after a successful login and which callback closeCurrentView fires (1
     * switch account, 2 bind role, 4 login account; onSelectLogin also handles 3). It is also
     * passed to every analytics event and to FPVerifyCodeView.
     */
    private final int pageType;
    /**
     * Initial form code, matched against 101, 102, 114 and 10086; any other value leaves the
     * content frame empty.
     */
    private final int loginType;
    private final FPRole role;
    /**
     * Holds exactly one form at a time; switchToLogin animates its child 0 before clearing it, so
     * it relies on the frame already holding a form.
     */
    private FrameLayout contentLayout;
    /**
     * Saved sessions, loaded lazily and cached; may stay null if AccountManager returns none.
     */
    private List<LoginHistory> loginHistories;
    /**
     * The four form references are kept so the async callbacks can stop the pressed button's
     * animation; switchToLogin replaces them with fresh instances.
     */
    private EmailLoginView emailLoginView;
    private PwdLoginView pwdLoginView;
    private PhoneLoginView phoneLoginView;
    private QuickLoginView quickLoginView;
    /**
     * Count of saved sessions still listed; deleteAccount decrements it and switches to the
     * default form when it reaches 0.
     */
    private int historySize = 0;

    public FPLoginView(Context context, int pageType, FPRole role, int loginType, boolean isShowSloganView) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
        // Cancelable, unlike the loading overlay, so closeCurrentView and its pageType callback
        // can run on dismissal.
        setCancelable(true);
        this.pageType = pageType;
        this.loginType = loginType;
        this.role = role;
        initView(isShowSloganView);
    }

    /**
     * 显示 FPLoginView
     */
    public static void showLoginView(int pageType, FPRole role, int loginType, boolean isShowSloganView) {
        // Built on the UI thread with the current SDK activity, then slid in from the right.
        ThreadUtil.runOnUI(() -> {
            FPLoginView fpLoginView = new FPLoginView(FunSdk.getActivity(), pageType, role, loginType, isShowSloganView);
            FunViewManager.showView(fpLoginView);
            fpLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView(boolean isShowSloganView) {
        setBackgroundColor(Color.parseColor("#000000"));

        // Background and logo are added directly to this view before the row added at the end of
        // initView, so the row draws on top of them.
        createSloganView();

        //横排布局
        LinearLayout horizontalLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams horizontalParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        horizontalLayout.setLayoutParams(horizontalParams);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        // When the slogan is hidden an empty View still takes the left pane, keeping the form in
        // the right half.
        View sloughView;
        if (isShowSloganView) {
            sloughView = new SloganView().create(getContext(), getSizeAdapter());
        } else {
            sloughView = new View(getContext());
        }

        // Both panes use weight 1 in a horizontal LinearLayout, so each gets half the width.
        LinearLayout.LayoutParams leftViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftViewParams.weight = 1;
        horizontalLayout.addView(sloughView, leftViewParams);

        //内容布局
        contentLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams rightViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightViewParams.weight = 1;
        horizontalLayout.addView(contentLayout, rightViewParams);

        // Any failure while building the form, such as a missing config, skips adding the row and
        // closes the page through closeCurrentView, which also fires the pageType callback.
        try {
            switch (loginType) {
                case 101: // phone
                    phoneLoginView = new PhoneLoginView(getContext(),
                            ConfigManager.getInstance().getConfig().defaultMobileCsc,
                            ConfigManager.getInstance().getConfig().getCscList(),
                            ConfigManager.getInstance().getConfig().loginSupportTypeList);
                    phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);
                    contentLayout.addView(phoneLoginView);
                    FunBiUtils.showLogin("phone", pageType);
                    break;
                case 102: // email
                    emailLoginView = new EmailLoginView(getContext(), ConfigManager.getInstance().getConfig().loginSupportTypeList);
                    emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                    contentLayout.addView(emailLoginView);
                    FunBiUtils.showLogin("mail", pageType);
                    break;
                case 114: // password
                    pwdLoginView = new PwdLoginView(getContext(), ConfigManager.getInstance().getConfig().loginSupportTypeList);
                    pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                    contentLayout.addView(pwdLoginView);
                    FunBiUtils.showLogin("code", pageType);
                    break;
                // historySize is seeded from the loaded list; a null list leaves it at 0 and
                // QuickLoginView receives null.
                case 10086: // login history (session)
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    if (loginHistories != null) {
                        historySize = loginHistories.size();
                    }
                    quickLoginView = new QuickLoginView(getContext(), loginHistories);
                    quickLoginView.setOnViewListener(onViewListener);
                    contentLayout.addView(quickLoginView);
                    FunBiUtils.showLogin("session", pageType);
                    break;
            }

            addView(horizontalLayout);
        } catch (Throwable e) {
            e.printStackTrace();
            closeCurrentView();
        }
    }

    /**
     * Area CN gets a stretched CN background and no logo; every other area gets a direction-aware,
     * auto-mirrored background plus a logo at the bottom start corner.
     */
    private void createSloganView() {
        ImageView sloganView = new ImageView(getContext());
        sloganView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_START anchors the image at the start edge for left-to-right languages, FIT_END for
        // right-to-left.
        if (FunLanguageUtils.isLTR()) {
            sloganView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            sloganView.setScaleType(ImageView.ScaleType.FIT_END);
        }

        // Overrides the direction-based choice above, stretching the CN background to fill both
        // axes.
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            sloganView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        addView(sloganView);

        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ImgLoader
                    .load("android_asset://fp_res/fp__background_cn.png")
                    .asDrawable()
                    .autoMirrored()
                    .into(sloganView);
        } else {
            ImgLoader
                    .load("android_asset://fp_res/fp__background.png")
                    .asDrawable()
                    .autoMirrored()
                    .into(sloganView);

            ImageView logoView = new ImageView(getContext());
            // Logo is 262×66 design units, inset 40 from the start edge and 25 from the bottom.
            RelativeLayout.LayoutParams logoViewParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(262f), getSizeAdapter().realSize(66f));
            logoViewParams.setMarginStart(getSizeAdapter().realSize(40f));
            logoViewParams.bottomMargin = getSizeAdapter().realSize(25f);
            logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(logoView);
            addView(logoView, logoViewParams);
        }
    }

    /**
     * Phone flow: checks the number, requests a code of type 101 and, on success, opens
     * FPVerifyCodeView with the same number and display code while this page stays underneath.
     */
    private final PhoneLoginView.OnPhoneLoginListener onPhoneLoginListener = new PhoneLoginView.OnPhoneLoginListener() {
        @Override
        public void onNext(String disPlayCode, String phone) {
            // Only emptiness is checked here; the button animation is stopped so the user can edit
            // and retry.
            if (phone.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
                if (phoneLoginView != null) {
                    phoneLoginView.stopButtonAnimation();
                }
                return;
            }

            FPAccountAPI.sendCode(101, phone, disPlayCode, 1, result -> {
                if (result.code == 0) {
                    if (phoneLoginView != null) {
                        phoneLoginView.stopButtonAnimation();
                    }

                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                    // The trailing 1 matches the value given to sendCode, so the verify page
                    // requests codes for the same case.
                    FPVerifyCodeView.showView(pageType, role, 101, phone, disPlayCode, 1);
                } else if (result.code == 110011) {
                    // captcha required, retry after it is passed
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(disPlayCode, phone));
                } else {
                    FPToast.show(result.msg, false);
                    if (phoneLoginView != null) {
                        phoneLoginView.stopButtonAnimation();
                    }
                }
            });
        }

        @Override
        public void toLogin(int type) {
            switchToLogin(type);
        }

        @Override
        public void onToolbarClosed() {
            // Closes every view in the group, not only this page.
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * Email flow: same as the phone flow with type 102 and an empty display code.
     */
    private final EmailLoginView.OnEmailLoginListener onEmailLoginListener = new EmailLoginView.OnEmailLoginListener() {
        @Override
        public void onNext(String mailAddress) {
            if (mailAddress.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error"), false);
                if (emailLoginView != null) {
                    emailLoginView.stopButtonAnimation();
                }
                return;
            }

            // Email has no region, so an empty display code is sent and later passed to
            // FPVerifyCodeView.
            FPAccountAPI.sendCode(102, mailAddress, "", 1, result -> {
                if (result.code == 0) {
                    if (emailLoginView != null) {
                        emailLoginView.stopButtonAnimation();
                    }

                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                    FPVerifyCodeView.showView(pageType, role, 102, mailAddress, "", 1);
                } else if (result.code == 110011) {
                    // After the captcha passes, onNext runs again with the same address and
                    // repeats the whole send; the button animation keeps running meanwhile.
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(mailAddress));
                } else {
                    FPToast.show(result.msg, false);
                    if (emailLoginView != null) {
                        emailLoginView.stopButtonAnimation();
                    }
                }
            });
        }

        @Override
        public void toLogin(int type) {
            switchToLogin(type);
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * Password flow: logs in directly with no verify-code step and handles the outcome by
     * pageType.
     */
    private final PwdLoginView.OnPwdLoginListener onPwdLoginListener = new PwdLoginView.OnPwdLoginListener() {
        @Override
        public void onNext(String username, String pwd) {
            // TextUtils.isEmpty also treats null as empty, so a missing field takes the same error
            // path.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                FPToast.show(FunResUtil.getString("fp_account_ui__username_pwd_error"), false);
                if (pwdLoginView != null) {
                    pwdLoginView.stopButtonAnimation();
                }
                return;
            }

            FPAccountAPI.loginPwd(username, pwd, result -> {
                if (result.code == 0) {
                    if (pwdLoginView != null) {
                        pwdLoginView.stopButtonAnimation();
                    }

                    // Stored before branching on pageType, so every branch sees the new account; a
                    // pageType outside 1, 2 and 4 stores the login but neither notifies nor closes
                    // anything here.
                    AccountManager.getInstance().loginSuccess(role, result.data);
                    switch (pageType) {
                        case 1: // switch account
                            CallbackManager.getInstance().setSwitchAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                            break;
                        case 2: // bind role
                            // Role binding opens on top and the group stays open, unlike pageTypes
                            // 1 and 4.
                            FPBindRoleView.showView();
                            FunBiUtils.showBind(String.valueOf(result.data.fpUid), "code", role.nickName);
                            break;
                        case 4: // login account
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                            break;
                    }

                    FunBiUtils.clickLogin(String.valueOf(result.data.fpUid), "code", pageType, "success", "");
                } else if (result.code == 110011) {
                    // The failure is recorded before the captcha result is known; a passed captcha
                    // reruns onNext and records its own event.
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(username, pwd));
                    FunBiUtils.clickLogin("","code", pageType, "fail", result.msg);
                } else if (result.code == 110017) {
                    FPToast.show(result.msg, false);
                    if (pwdLoginView != null) {
                        pwdLoginView.stopButtonAnimation();
                    }
                } else {
                    FPToast.show(result.msg, false);
                    if (pwdLoginView != null) {
                        pwdLoginView.stopButtonAnimation();
                    }

                    FunBiUtils.clickLogin("", "code", pageType, "fail", result.msg);
                }
            });
        }

        @Override
        public void toLogin(int type) {
            switchToLogin(type);
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    private final QuickLoginView.OnViewListener onViewListener = new QuickLoginView.OnViewListener() {
        @Override
        public void onSelectLogin(LoginHistory loginHistory) {
            // pageType 3 and 1 behave the same here: store the login, report a switch and close
            // the group. pageType 4 reports a login; any other pageType goes to role binding.
            FPAccountAPI.sessionLogin(loginHistory.type, loginHistory.session, result -> {
                if (result.code == 0) {
                    if (pageType == 3) {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if (pageType == 1) {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if (pageType == 4) {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        CallbackManager.getInstance().setLoginAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        FPBindRoleView.showView();
                        FunBiUtils.showBind(String.valueOf(result.data.fpUid), "session", role.nickName);
                    }
                } else if (result.code == 110002) {
                    // Falls back to the configured default form, replacing the session list,
                    // before showing the server message.
                    switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                    FPToast.show(result.msg, false);
                } else if (result.code == 110017) {
                    switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                    FPToast.show(result.msg, false);
                } else {
                    // Any other failure keeps the session list so another entry can be picked.
                    FPToast.show(result.msg, false);
                }

                // Recorded for every outcome, using the chosen history entry's fpUid even when the
                // login failed.
                FunBiUtils.clickLogin(String.valueOf(loginHistory.fpUid), "session", pageType, result.code == 0 ? "success" : "fail", result.msg);
            });
        }

        @Override
        public void onNewAccount() {
            switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
        }

        @Override
        public void deleteAccount(long fpUid) {
            // Decremented before deleting; for example, with 2 saved sessions, deleting both takes
            // it to 1 and then 0, and the second delete opens the default form.
            historySize -= 1;
            AccountManager.getInstance().deleteHistoryAccount(fpUid);
            if (historySize == 0) {
                //moving to new Account.
                switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
            }
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * Returns silently without config. Each case builds a fresh form, fades out the current child,
     * clears the frame, adds the new form with a slide-in and logs the form's analytics event; an
     * unknown type changes nothing.
     */
    private void switchToLogin(int type) {
        if (ConfigManager.getInstance().getConfig() == null) {
            return;
        }

        switch (type) {
            case 101: // phone
                phoneLoginView = new PhoneLoginView(getContext(),
                        ConfigManager.getInstance().getConfig().defaultMobileCsc,
                        ConfigManager.getInstance().getConfig().getCscList(),
                        ConfigManager.getInstance().getConfig().loginSupportTypeList);
                // Requires the frame to hold a child; getChildAt(0) returns null on an empty
                // frame.
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1f, 0f));
                contentLayout.removeAllViews();
                phoneLoginView.bringToFront();
                contentLayout.addView(phoneLoginView);
                phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);
                phoneLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("phone", pageType);
                break;
            case 102: // email
                emailLoginView = new EmailLoginView(getContext(), ConfigManager.getInstance().getConfig().loginSupportTypeList);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1f, 0f));
                contentLayout.removeAllViews();
                contentLayout.addView(emailLoginView);
                emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                emailLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("mail", pageType);
                break;
            case 114: // password
                pwdLoginView = new PwdLoginView(getContext(), ConfigManager.getInstance().getConfig().loginSupportTypeList);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1f, 0f));
                contentLayout.removeAllViews();
                contentLayout.addView(pwdLoginView);
                pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                pwdLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("code", pageType);
                break;
            case 10086: // login history (session)
                // Loaded only when not already cached, so historySize keeps its decremented count
                // across switches.
                if (loginHistories == null) {
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    if (loginHistories != null) {
                        historySize = loginHistories.size();
                    }
                }
                quickLoginView = new QuickLoginView(getContext(), loginHistories);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1f, 0f));
                contentLayout.removeAllViews();
                contentLayout.addView(quickLoginView);
                quickLoginView.setOnViewListener(onViewListener);
                quickLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("session", pageType);
                break;
        }
    }

    @Override
    public void closeCurrentView() {
        // The slide-out starts at once; removal is posted so it runs on a later pass of the UI
        // message loop rather than inside this call.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            // Removes viewImpl() rather than this, and only when a ViewGroup parent still exists,
            // so a repeated close is skipped.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });

        // Fires the pageType's CallbackManager call; pageType 3, and any other value, fires
        // nothing.
        switch (pageType) {
            case 4: // login account
                CallbackManager.getInstance().callLoginAccount();
                break;
            case 2: // bind role
                CallbackManager.getInstance().callBindRole();
                break;
            case 1: // switch account
                CallbackManager.getInstance().callSwitchAccount();
                break;
        }

        // Runs after every close, whatever the pageType.
        FPAccountSDK.getInstance().getFpInfo().restoreAgreePrivacy();
    }
}
