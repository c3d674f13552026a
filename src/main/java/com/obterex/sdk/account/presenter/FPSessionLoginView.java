/*
 * Shows a panel that logs in again for a fixed account id (fpUID) through a SessionLoginView, then
 * routes by fromType: TYPE_SESSION_LOGIN opens the user center, TYPE_ACCOUNT_VERIFY reports
 * verification success. showLoginView builds it on the UI thread. The constructor lays out a
 * slogan half and a content half holding the child view, whose listener is onViewListener.
 * Requesting a code calls sendCodeUid and, on success, starts a 60-second timer that drives the
 * child's countdown text; submitting calls fpUIDLogin. Either request is repeated after a captcha
 * when the server returns 110011.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.SessionLoginView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPSessionLoginView extends FunViewGroup<FPLoginView> {

    /**
     * These values of fromType are checked after a successful login. 1 opens the user center for
     * roleID. 2 marks account verification as succeeded, and closeCurrentView also fires the
     * verify callback only for 2.
     */
    public static final int TYPE_SESSION_LOGIN = 1;
    public static final int TYPE_ACCOUNT_VERIFY = 2;
    /**
     * The constructor always overwrites -1. Any value other than the two TYPE constants makes a
     * successful login just close the view.
     */
    private int fromType = -1;
    private final long fpUID;
    private final long roleID;
    private final FPLoginInfo loginInfo;
    /**
     * Registered under the "fp-user-center" group in the constructor.
     */
    private static final String PAGE_ID = "fp-session-login";
    /**
     * Holds the timer from the latest startCountDownTimer call; its onFinish reads this field to
     * cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Right-hand pane whose only child is the current SessionLoginView; switchToLogin empties it
     * and adds a replacement.
     */
    private FrameLayout contentLayout;
    /**
     * The API callbacks read this field when they run, not when they were issued, so after
     * switchToLogin they act on the new child.
     */
    private SessionLoginView sessionLoginView;

    /**
     * The same listener instance is attached to every SessionLoginView this panel creates,
     * including those built by switchToLogin.
     */
    public SessionLoginView.OnPwdLoginListener onViewListener = new SessionLoginView.OnPwdLoginListener() {
        @Override
        public void onNext(final int bindType, String value) {
            // value is sent unchanged with the fixed fpUID. bindType is final so the captcha retry
            // can resend the identical request.
            FPAccountAPI.fpUIDLogin(bindType, fpUID, value, new FPAccountAPI.ApiCallback<FPUser>() {
                @Override
                public void onResult(FPResult<FPUser> result) {
                    if (result.code == 0) {
                        // The role passed here is null. The user is stored before routing so that
                        // the next view is shown only after loginSuccess has run.
                        AccountManager.getInstance().loginSuccess(null, result.data);
                        if (fromType == TYPE_SESSION_LOGIN) {
                            FPUserCenterView.showView(roleID);
                        } else if (fromType == TYPE_ACCOUNT_VERIFY) {
                            CallbackManager.getInstance().setVerifyAccountSuccess();
                        }
                        // Runs after the route on purpose: for TYPE_ACCOUNT_VERIFY,
                        // closeCurrentView calls callVerifyAccount, so setVerifyAccountSuccess has
                        // already been called by then.
                        closeCurrentView();
                        return;
                    }
                    // Shows the captcha over this view. On success it calls onNext again with the
                    // same arguments, so a second 110011 shows the captcha again.
                    if (result.code == 110011) {
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPSessionLoginView.this, getSizeAdapter(), new SMCaptchaManager.OnSmCaptchaListener() {
                            @Override
                            public void onSuccess() {
                                onNext(bindType, value);
                            }
                        });
                    } else if (result.code == 110017) {
                        // Toasts the server message and stops the child's button animation; the
                        // final else branch does the same for every other nonzero code.
                        FPToast.show(result.msg, false);
                        if (sessionLoginView != null) {
                            sessionLoginView.stopButtonAnimation();
                        }
                    } else {
                        FPToast.show(result.msg, false);
                        if (sessionLoginView != null) {
                            sessionLoginView.stopButtonAnimation();
                        }
                    }
                }
            });
        }

        @Override
        public void toLogin(int defaultBindType) {
            // Replaces the content pane with a fresh SessionLoginView that uses the chosen bind
            // type.
            switchToLogin(defaultBindType);
        }

        @Override
        public void onGetCode(final int bindType, final String value) {
            // The loading view stays up for the request and is dismissed first in the callback,
            // whatever the result.
            FPLoadingView.showView();
            // Only bindType, fpUID and a literal 1 are sent. value is not part of this request; it
            // is kept only so the captcha retry can call onGetCode with the same arguments.
            FPAccountAPI.sendCodeUid(bindType, fpUID, 1,
                    new FPAccountAPI.ApiCallback<String>() {
                        @Override
                        public void onResult(FPResult<String> result) {
                            FPLoadingView.dismissView();
                            if (result.code == 0) {
                                // The countdown starts only after the server accepts the send,
                                // never on failure.
                                startCountDownTimer();
                                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                                return;
                            }
                            if (result.code == 110011) {
                                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPSessionLoginView.this,
                                        getSizeAdapter(),
                                        new SMCaptchaManager.OnSmCaptchaListener() {
                                            @Override
                                            public void onSuccess() {
                                                // Re-entering onGetCode shows the loading view again
                                                // before resending.
                                                onGetCode(bindType, value);
                                            }
                                        });
                            } else {
                                FPToast.show(result.msg, false);
                            }
                        }
                    });
        }

        @Override
        public void onToolbarClosed() {
            // Closes every view in the "fp-user-center" group, not only this panel.
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * All fields are assigned before initView because initView passes fromType and loginInfo to
     * SessionLoginView. setAxureSize runs first as well, since initView sizes children through
     * getSizeAdapter().
     */
    public FPSessionLoginView(Context context, int fromType, long fpUID, long roleID, FPLoginInfo loginInfo) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.fromType = fromType;
        this.fpUID = fpUID;
        this.loginInfo = loginInfo;
        this.roleID = roleID;
        initView();
    }

    /**
     * Construction, showing and the slide-in animation all happen inside ThreadUtil.runOnUI, with
     * FunSdk.getActivity() as the context.
     */
    public static void showLoginView(final int fromType, final long fpUID, final long roleID, final FPLoginInfo loginInfo) {
        ThreadUtil.runOnUI(() -> {
            FPSessionLoginView view = new FPSessionLoginView(FunSdk.getActivity(), fromType, fpUID, roleID, loginInfo);
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    /**
     * Children stack in this order: black background, the full-size image from createSloganView,
     * then a horizontal row. Both row children are MATCH_PARENT with weight 1, so they split the
     * width equally. For example, at 1332 px each gets 1332 − 1332/2 = 666.
     */
    private void initView() {
        this.setBackgroundColor(Color.parseColor("#000000"));
        createSloganView();
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        View sloganView = new SloganView().create(getContext(), getSizeAdapter());
        LinearLayout.LayoutParams sloganLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sloganLayoutParams.weight = 1;
        linearLayout.addView(sloganView, sloganLayoutParams);

        contentLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutParams.weight = 1;
        linearLayout.addView(contentLayout, contentLayoutParams);

        sessionLoginView = new SessionLoginView(getContext(), fromType, loginInfo);
        contentLayout.addView(sessionLoginView);
        // The listener is set after the child is added; it is the same onViewListener instance
        // that switchToLogin reattaches.
        sessionLoginView.setOnPwdLoginListener(onViewListener);


        addView(linearLayout);
    }

    /**
     * Scale type follows layout direction, FIT_START for LTR and FIT_END otherwise. In the CN area
     * it is then overridden to FIT_XY, stretching the CN background over the panel. Outside CN, a
     * logo is added instead: 262×66 design units via realSize, with a 40 start margin and a 25
     * bottom margin, placed at bottom-start.
     */
    private void createSloganView() {
        ImageView sloganView = new ImageView(getContext());
        sloganView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (FunLanguageUtils.isLTR()) {
            sloganView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            sloganView.setScaleType(ImageView.ScaleType.FIT_END);
        }
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            sloganView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        addView(sloganView);
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png").asDrawable().autoMirrored().into(sloganView);
        } else {
            ImageView logoView = new ImageView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(262), getSizeAdapter().realSize(66));
            ImgLoader.load("android_asset://fp_res/fp__background.png").asDrawable().autoMirrored().into(sloganView);
            layoutParams.setMarginStart(getSizeAdapter().realSize(40));
            layoutParams.bottomMargin = getSizeAdapter().realSize(25);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(logoView);
            addView(logoView, layoutParams);
        }
    }

    private void switchToLogin(int defaultBindType) {
        // Writes into the FPLoginInfo given to the constructor, so the changed defaultBindType
        // also applies to any later view built from it.
        loginInfo.defaultBindType = defaultBindType;
        // sessionLoginView is reassigned before the old child is removed, so pending API callbacks
        // reach the new child.
        sessionLoginView = new SessionLoginView(getContext(), fromType, loginInfo);
        contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1, 0.3f));
        contentLayout.removeAllViews();
        sessionLoginView.bringToFront();
        contentLayout.addView(sessionLoginView);
        sessionLoginView.setOnPwdLoginListener(this.onViewListener);
        sessionLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
    }

    /**
     * Runs 60000 ms with 1000 ms ticks. Each tick shows whole seconds left; for example, 59400 /
     * 1000 = 59 plus the localized unit.
     */
    private void startCountDownTimer() {
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                if (sessionLoginView != null) {
                    sessionLoginView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (sessionLoginView != null) {
                    sessionLoginView.stopCountDown();
                }
            }
        };
        countDownTimer.start();
        // The child enters countdown mode right after the timer starts; onFinish leaves it through
        // stopCountDown.
        if (sessionLoginView != null) {
            sessionLoginView.startCountDown();
        }
    }

    @Override
    public void closeCurrentView() {
        // The slide-out starts at once. Removal of viewImpl() from its parent is posted, so it
        // runs on a later message-queue pass rather than synchronously.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = FPSessionLoginView.this.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
        // Fires on every call with TYPE_ACCOUNT_VERIFY, whether or not setVerifyAccountSuccess was
        // called before.
        if (this.fromType == TYPE_ACCOUNT_VERIFY) {
            CallbackManager.getInstance().callVerifyAccount();
        }
    }
}
