/*
 * Builds a login screen for one already known account. It holds a toolbar, a grey read-only
 * account box, a code or password field and a main button. When other bind types exist, it adds a
 * row of icons for switching method. The constructor reads the default bind type from the login
 * info and calls init, which must create the account box and the input field before it hooks text
 * watchers on them. Each edit runs refreshNextOnClick, which enables the main button only when
 * both the account text and the entered code are non-empty, and user actions go out through
 * OnPwdLoginListener.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;

public class SessionLoginView extends RelativeLayout {

    /**
     * Entered code or password; created in createInput and read by refreshNextOnClick and by the
     * main button click.
     */
    private EditText codeEdit;
    /**
     * Read-only account text filled from the default bind info; created in createAccount, it stays
     * empty when there is no default info, which keeps the main button disabled.
     */
    private TextView etUser;
    /**
     * Get-code label; stays null when loginType is 114, so the count-down methods then do nothing.
     */
    private TextView sendCodeTxt;
    private final FPLoginInfo fpLoginInfo;
    /**
     * Copied from fpLoginInfo.defaultBindType at construction; it picks the input mode and is
     * passed back in onNext and onGetCode.
     */
    private final int loginType;
    /**
     * 2 selects the unbind strings for the title and main button; any other value selects the
     * login strings.
     */
    private final int fromType;
    private ButtonView nextView;
    /**
     * Every pixel size in this view passes through its realSize.
     */
    FunSizeAdapter funSizeAdapter;
    /**
     * May stay null; every callback checks it before use.
     */
    private OnPwdLoginListener onPwdLoginListener;

    /**
     * fpLoginInfo must not be null, since defaultBindType is read here and init reads the object
     * further; the whole view tree is built during this call.
     */
    public SessionLoginView(Context context, int fromType, FPLoginInfo fpLoginInfo) {
        super(context);
        this.fromType = fromType;
        this.fpLoginInfo = fpLoginInfo;
        this.loginType = fpLoginInfo.defaultBindType;
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        init(context);
    }

    /**
     * Children are stacked with BELOW rules, so each view gets its generated id before the next
     * view's rule refers to it.
     */
    public void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 背景
        View bgView = new View(context);
        bgView.setId(FunResUtil.generateViewId());
        bgView.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(bgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Toolbar
        String titleStr;
        // fromType 2 shows the unbind title, any other value the current-account login title.
        if (fromType == 2) {
            titleStr = FunResUtil.getString("fp_account_ui__account_unbind");
        } else {
            titleStr = FunResUtil.getString("fp_account_ui__login_current_account");
        }
        ToolbarView toolbarView = new ToolbarView(context, titleStr, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // A toolbar close is forwarded as onToolbarClosed only when a listener is set.
        toolbarView.setOnClosedListener(v -> {
            if (onPwdLoginListener != null) {
                onPwdLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        // tips
        TextView tipsTxt = new TextView(getContext());
        tipsTxt.setId(FunResUtil.generateViewId());
        tipsTxt.setTextColor(Color.parseColor("#FF999999"));
        tipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipsTxt.setText(FunResUtil.getString("fp_account_ui__uif_login_tips"));
        RelativeLayout.LayoutParams tipsTxtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsTxtParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(30), funSizeAdapter.realSize(60), 0);
        tipsTxtParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        addView(tipsTxt, tipsTxtParams);

        // 账户
        ShadowViewCard accountCard = new ShadowViewCard(context, funSizeAdapter.realSize(10), funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
        accountCard.setId(FunResUtil.generateViewId());
        // The card is 110 design units tall while the account content inside is 100, leaving room
        // for the card's shadow settings.
        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        cardParams.addRule(RelativeLayout.BELOW, tipsTxt.getId());
        cardParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(18), funSizeAdapter.realSize(60), 0);
        addView(accountCard, cardParams);

        // createAccount also assigns etUser, which the watcher below needs, so this call must stay
        // before the watcher setup.
        View accountView = createAccount(context);
        accountView.setId(FunResUtil.generateViewId());
        accountCard.addView(accountView, new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100)));

        // 验证码
        View inputView = createInput();
        // createInput above assigns codeEdit and, unless loginType is 114, sendCodeTxt.
        inputView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams inputTxtParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(98));
        inputTxtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inputTxtParams.addRule(RelativeLayout.BELOW, accountCard.getId());
        inputTxtParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(14), funSizeAdapter.realSize(60), 0);
        addView(inputView, inputTxtParams);

        // 下一步
        String nextStr;
        if (fromType == 2) {
            nextStr = FunResUtil.getString("fp_account_ui__account_unbind");
        } else {
            nextStr = FunResUtil.getString("fp_account_ui__login");
        }
        nextView = new ButtonView(context, nextStr, funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        nextParams.addRule(RelativeLayout.BELOW, inputView.getId());
        nextParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(64), funSizeAdapter.realSize(60), 0);
        addView(nextView, nextParams);
        // Watchers are attached only after nextView exists and after the account text was already
        // set, so no refresh runs during construction and the button gets no click listener from
        // this class until the first edit.
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick();
            }
        });

        // 其他登录
        if (fpLoginInfo.getLoginType().size() > 0) {
            // The alternate-login section is built only when getLoginType() returns at least one
            // entry.
            LinearLayout otherLogin = new LinearLayout(context);
            otherLogin.setId(FunResUtil.generateViewId());
            otherLogin.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams otherLoginParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            otherLoginParams.addRule(RelativeLayout.BELOW, nextView.getId());
            otherLoginParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
            addView(otherLogin, otherLoginParams);

            // Two weight-1 lines share the width left over by the OR label equally, each kept 34
            // design units away from it.
            View left = new View(context);
            left.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            lineParams.weight = 1;
            lineParams.setMarginEnd(funSizeAdapter.realSize(34));
            otherLogin.addView(left, lineParams);

            TextView orTxt = new TextView(context);
            orTxt.setText("OR");
            orTxt.setTextColor(Color.parseColor("#FFC3C3C5"));
            otherLogin.addView(orTxt);

            View right = new View(context);
            right.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            LinearLayout.LayoutParams rRlineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            rRlineParams.weight = 1;
            rRlineParams.setMarginStart(funSizeAdapter.realSize(34));
            otherLogin.addView(right, rRlineParams);

            // The icon row is placed below the OR divider row and filled by the loop further down.
            ThirdView thirdView = new ThirdView();
            LinearLayout otherView = thirdView.createView(context);
            otherView.setId(FunResUtil.generateViewId());
            RelativeLayout.LayoutParams otherParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            otherParams.addRule(RelativeLayout.BELOW, otherLogin.getId());
            otherParams.topMargin = funSizeAdapter.realSize(15);
            otherParams.setMarginStart(funSizeAdapter.realSize(60));
            otherParams.setMarginEnd(funSizeAdapter.realSize(60));
            addView(otherView, otherParams);

            if (fpLoginInfo.bindInfo == null) {
                fpLoginInfo.bindInfo = new ArrayList<>();
            }
            // Each entry with bindType 101, 102 or 114 adds one icon whose click calls toLogin
            // with that same type, while any other type adds nothing; e.g. entries 101, 120, 114
            // give two icons sharing the row equally.
            for (FPUser.BindInfo bindInfo : fpLoginInfo.getLoginType()) {
                switch (bindInfo.bindType) {
                    case 101:
                        thirdView.addThird("android_asset://fp_res/fp__login_type_phone.png", Gravity.CENTER, v -> {
                            if (onPwdLoginListener != null) {
                                onPwdLoginListener.toLogin(101);
                            }
                        });
                        break;
                    case 102:
                        thirdView.addThird("android_asset://fp_res/fp__login_type_email.png", Gravity.CENTER, v -> {
                            if (onPwdLoginListener != null) {
                                onPwdLoginListener.toLogin(102);
                            }
                        });
                        break;
                    case 114:
                        thirdView.addThird("android_asset://fp_res/fp__login_type_pwd.png", Gravity.CENTER, v -> {
                            if (onPwdLoginListener != null) {
                                onPwdLoginListener.toLogin(114);
                            }
                        });
                        break;
                    default:
                }
            }
        }
    }


    /**
     * Builds the grey rounded account box and assigns etUser. With no default bind info, the box
     * stays empty and etUser is never attached, but it still exists for the watchers and for
     * onGetCode.
     */
    private View createAccount(Context context) {

        GradientDrawable bgWhite = new GradientDrawable();
        bgWhite.setShape(GradientDrawable.RECTANGLE);
        bgWhite.setCornerRadius(funSizeAdapter.realSize(20));
        bgWhite.setColor(Color.parseColor("#FFE7E7E7"));

        RelativeLayout accountLayout = new RelativeLayout(getContext());
        accountLayout.setId(FunResUtil.generateViewId());
        accountLayout.setBackground(bgWhite);

        final TextView typeTxt = new TextView(context);
        typeTxt.setId(FunResUtil.generateViewId());
        typeTxt.setTextColor(Color.parseColor("#FF999999"));
        typeTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        typeTxt.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams typePhoneParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        typePhoneParams.addRule(RelativeLayout.CENTER_VERTICAL);
        typePhoneParams.setMarginStart(funSizeAdapter.realSize(18));

        etUser = new TextView(context);
        etUser.setId(FunResUtil.generateViewId());
        etUser.setSingleLine();
        etUser.setBackground(bgWhite);
        etUser.setGravity(Gravity.CENTER_VERTICAL);
        etUser.setPadding(funSizeAdapter.realSize(10), 0, funSizeAdapter.realSize(30), 0);
        etUser.setTextColor(Color.parseColor("#FF999999"));
        etUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final FPUser.BindInfo bindInfo = fpLoginInfo.getDefaultInfo();
        if (bindInfo != null) {
            etUser.setText(bindInfo.displayName);
            // Type 101 adds a "+" prefix from info.name, then a vertical divider END_OF it, then
            // etUser END_OF the divider; e.g. info.name "1" shows "+1 | " before the display name.
            // Other types let etUser fill the whole box.
            if (bindInfo.bindType == 101) {
                typeTxt.setText("+" + bindInfo.info.name);
                accountLayout.addView(typeTxt, typePhoneParams);

                View line = new View(getContext());
                line.setId(FunResUtil.generateViewId());
                line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1), ViewGroup.LayoutParams.MATCH_PARENT);
                lineParams.addRule(RelativeLayout.END_OF, typeTxt.getId());
                lineParams.setMargins(funSizeAdapter.realSize(30),
                        funSizeAdapter.realSize(25), funSizeAdapter.realSize(20), funSizeAdapter.realSize(25));
                accountLayout.addView(line, lineParams);
                userParams.addRule(RelativeLayout.END_OF, line.getId());
                accountLayout.addView(etUser, userParams);
            } else {
                accountLayout.addView(etUser, userParams);
            }
        }
        return accountLayout;
    }

    /**
     * Builds the white rounded input box and assigns codeEdit. Type 114 makes it a masked text
     * field with no get-code label. Any other type makes it a numeric field limited to 6
     * characters, with a get-code label at the end and a divider before it.
     */
    private View createInput() {
        GradientDrawable bgWhite = new GradientDrawable();
        bgWhite.setShape(GradientDrawable.RECTANGLE);
        bgWhite.setCornerRadius(funSizeAdapter.realSize(20));
        bgWhite.setColor(Color.parseColor("#FFFFFFFF"));

        final RelativeLayout inputLayout = new RelativeLayout(getContext());
        inputLayout.setId(FunResUtil.generateViewId());
        inputLayout.setBackground(bgWhite);
        codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setMaxLines(1);
        codeEdit.setPadding(funSizeAdapter.realSize(20), 0, 0, 0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        inputLayout.addView(codeEdit, nameParams);
        if (loginType == 114) {
            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
        } else {
            codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
            codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            // LengthFilter keeps input to 6 characters; e.g. pasting 8 digits into the empty field
            // keeps the first 6.
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(6)};
            codeEdit.setFilters(filters);
            sendCodeTxt = new TextView(getContext());
            sendCodeTxt.setId(FunResUtil.generateViewId());
            sendCodeTxt.setTextColor(Color.parseColor("#FFFE6918"));
            sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            sendCodeTxt.setTypeface(Typeface.DEFAULT_BOLD);
            sendCodeTxt.setGravity(Gravity.CENTER);
            LayoutParams sendCodeTxtParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(160), funSizeAdapter.realSize(90));
            sendCodeTxtParams.addRule(RelativeLayout.CENTER_VERTICAL);
            sendCodeTxtParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            sendCodeTxtParams.setMarginEnd(funSizeAdapter.realSize(30));
            inputLayout.addView(sendCodeTxt, sendCodeTxtParams);
            // Fits the label text into the 160 by 90 design-unit box taken from the params, the
            // same size the count-down methods reuse.
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"),
                    sendCodeTxtParams.width, sendCodeTxtParams.height);
            View line = new View(getContext());
            line.setId(FunResUtil.generateViewId());
            line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1), ViewGroup.LayoutParams.MATCH_PARENT);
            lineParams.addRule(RelativeLayout.START_OF, sendCodeTxt.getId());
            lineParams.setMargins(funSizeAdapter.realSize(20),
                    funSizeAdapter.realSize(25), funSizeAdapter.realSize(20), funSizeAdapter.realSize(25));
            inputLayout.addView(line, lineParams);

            // Requests a code for the shown account text; startCountDown later removes this
            // listener.
            sendCodeTxt.setOnClickListener(v -> {
                if (onPwdLoginListener != null) {
                    onPwdLoginListener.onGetCode(loginType, etUser.getText().toString());
                }
            });
        }
        return inputLayout;
    }


    /**
     * Returns a padded ImageView stretched to fit, showing the closed-eye asset.
     */
    private ImageView createEye() {
        ImageView eye = new ImageView(getContext());
        eye.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = funSizeAdapter.realSize(16);
        eye.setPadding(padding, padding, padding, padding);
        ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(eye);
        return eye;
    }

    /**
     * Builds a plain TextView button with the asset background and the same fromType-based text
     * that init gives nextView.
     */
    private TextView createNextButton(Context context) {
        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.parseColor("#FFFFAD80"));
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);
        if (fromType == 2) {
            textView.setText(FunResUtil.getString("fp_account_ui__account_unbind"));
        } else {
            textView.setText(FunResUtil.getString("fp_account_ui__login"));
        }
        return textView;
    }

    /**
     * Runs on each text change of either field. With an empty account or code, the text turns
     * orange, the click listener is cleared, and scale 1 with duration 0 makes a press show no
     * shrink. With both filled, the text turns white, a press shrinks to 0.95 over 150 ms, and a
     * click sends onNext.
     */
    private void refreshNextOnClick() {
        if (nextView == null) return;
        if (etUser.getText().toString().isEmpty()
                || codeEdit.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            nextView.setOnButtonClickListener(null);
            addClickScale(nextView, 1f, 0);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
            nextView.setOnButtonClickListener(v -> {
                // Without a listener, the button's stop is called and nothing is sent.
                if (onPwdLoginListener == null || etUser == null || codeEdit == null) {
                    nextView.stop();
                    return;
                }
                // Only the code text is sent; the account is not passed with it.
                onPwdLoginListener.onNext(loginType, codeEdit.getText().toString());
            });
        }
    }

    /**
     * Replaces any earlier touch listener on view, so the latest refresh decides the press effect.
     * Down animates to scale; up or cancel animate back to 1.0 over the same duration.
     */
    private void addClickScale(final View view, final float scale, final long during) {
        if (view == null) return;
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().scaleX(scale).scaleY(scale)
                                .setDuration(during).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate().scaleX(1.0F).scaleY(1.0F)
                                .setDuration(during).start();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's normal click
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Only removes the get-code click, so taps do nothing during the count-down;
     * refreshCountDownText changes the shown text and stopCountDown restores it.
     */
    public void startCountDown() {
        if (sendCodeTxt != null) {
            sendCodeTxt.setOnClickListener(null);
        }
    }

    /**
     * Restores the default get-code text, fitted to the label's layout size, and re-attaches the
     * same onGetCode click that createInput set.
     */
    public void stopCountDown() {
        if (sendCodeTxt != null) {
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"),
                    sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
            sendCodeTxt.setOnClickListener(v -> {
                if (onPwdLoginListener != null) {
                    onPwdLoginListener.onGetCode(loginType, etUser.getText().toString());
                }
            });
        }
    }


    /**
     * Sets the text, then refits it with autoFitMoreLine into the label's layout width and height,
     * the same box used in createInput.
     */
    public void refreshCountDownText(final String text) {
        if (sendCodeTxt != null) {
            sendCodeTxt.setText(text);
            FunTvUtil.autoFitMoreLine(sendCodeTxt, text, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
        }
    }

    /**
     * Lets the caller call stop on the main button, as the click handler does when no listener is
     * set.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    public void setOnPwdLoginListener(OnPwdLoginListener onPwdLoginListener) {
        this.onPwdLoginListener = onPwdLoginListener;
    }

    /**
     * onNext receives loginType and the entered code, toLogin receives 101, 102 or 114 from the
     * icon row, and onGetCode receives loginType and the account text; onToolbarClosed comes from
     * OnToolbarListener.
     */
    public interface OnPwdLoginListener extends OnToolbarListener {
        // next
        void onNext(int type, String code);

        void toLogin(int type);

        void onGetCode(int type, String account);
    }
}
