/*
 * Builds a password login screen entirely in code: a toolbar, a linked account hint, account and
 * password fields with a show/hide toggle, a forgot link, a login button, a row of other login
 * icons and an agreement area. Input reaches the owner through OnPwdLoginListener. The login
 * button passes both field texts to onNext once agreement is given, each icon passes its type code
 * to toLogin, and the toolbar close calls onToolbarClosed. Agreement lives in isChecked, plus
 * three separate flags in Korea mode, and is written back to the SDK's shared info after every
 * toggle. Text edits and checkbox toggles both run refreshNextOnClick, which only restyles the
 * button, so the click handler checks agreement again itself.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPDialog;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The root is a RelativeLayout, and most children are placed with BELOW rules against generated
 * ids. A view that another view anchors to must get its id before the dependent LayoutParams read
 * it with getId().
 */
public class PwdLoginView extends RelativeLayout {

    /**
     * Extends the toolbar listener so one object receives both close events and login requests.
     * Every call site checks for a null listener first, so with no listener set, taps are simply
     * ignored.
     */
    public interface OnPwdLoginListener extends OnToolbarListener {
        /**
         * Receives the raw field text, untrimmed. Either string may be empty, because the click
         * handler checks agreement but never checks field contents.
         */
        void onNext(String account, String pass);

        /**
         * Receives the same integer code that chose the icon in init: 10, 13, 16, 101 or 102.
         */
        void toLogin(int loginType);
    }

    private EditText etUser;
    private EditText etPass;
    /**
     * Overall agreement flag that gates the login button. In Korea mode it is recomputed as the
     * AND of the three flags below; elsewhere the single checkbox toggles it directly.
     */
    private boolean isChecked = false;
    /**
     * True while the eye is in its open state. It starts false to match the closed-eye image that
     * createEye loads.
     */
    private boolean isEye = false;
    /**
     * Korea-only flags, one per checkbox. init sets all three to the starting value of isChecked,
     * so their AND agrees with isChecked from the start.
     */
    private boolean isKrCheckedPrivacy = false;
    private boolean isKrCheckedUser = false;
    private boolean isKrCheckedAge = false;
    private OnPwdLoginListener onPwdLoginListener;
    private ButtonView nextView;

    /**
     * Shared scaler; every dimension in this class goes through it. Its results are used as pixel
     * values, for example text sizes set with COMPLEX_UNIT_PX.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    /**
     * Builds the whole view tree at once. The listener can be set afterwards because every
     * callback reads onPwdLoginListener at tap time, not at build time.
     */
    public PwdLoginView(Context context, List<Integer> loginTypes) {
        super(context);
        init(context, loginTypes);
    }

    public void init(Context context, List<Integer> loginTypes) {
        // The starting agreement comes from the SDK's shared info object, which is the same field
        // the toggle handlers below write back to.
        isChecked = FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree;
        // Copies the overall flag into all three Korea flags. Their AND then starts equal to
        // isChecked, so the first Korea toggle recomputes from a consistent state.
        if (isChecked) {
            isKrCheckedPrivacy = true;
            isKrCheckedUser = true;
            isKrCheckedAge = true;
        } else {
            isKrCheckedPrivacy = false;
            isKrCheckedUser = false;
            isKrCheckedAge = false;
        }
        // Width wraps the content and height fills the parent.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A full-size grey backdrop, added first so every later child draws above it.
        View viewTop = new View(context);
        viewTop.setId(FunResUtil.generateViewId());
        viewTop.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(viewTop, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        //toolbar
        ToolbarView toolbarView = new ToolbarView(
                context,
                FunResUtil.getString("fp_account_ui__login_pwd"),
                funSizeAdapter,
                false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Close is only forwarded to the listener; this view does not hide or remove itself.
        toolbarView.setOnClosedListener(view -> {
            if (onPwdLoginListener != null) {
                onPwdLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);
        //account tips
        LayoutParams lp4 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp4.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp4.addRule(BELOW, toolbarView.getId());
        // The negative top margin pulls the hint text up by 20 scaled units, so it overlaps the
        // lower edge of the toolbar instead of starting below it.
        lp4.topMargin = -funSizeAdapter.realSize(20);
        TextView localTv = new TextView(getContext());
        localTv.setId(FunResUtil.generateViewId());
        localTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        localTv.setTextColor(Color.parseColor("#FF999999"));
        addView(localTv, lp4);
        // Only the CN area picks the separate account-name string; every other area uses the
        // general one.
        String accountName = FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN ?
                FunResUtil.getString("fp_account_ui__obterex_account_cn") :
                FunResUtil.getString("fp_account_ui__obterex_account");
        // Only the account name at the start of source becomes a link; the tip text appended after
        // it stays plain.
        String source = accountName + FunResUtil.getString("fp_account_ui__login_kg_tips");
        SpannableString spannableString2 = new SpannableString(source);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is read from the config at tap time, so a config change after
                // construction is picked up.
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        try {
            // source begins with accountName, so indexOf finds it at the start; for example, a
            // 7-character name gives a span over [0, 7). The bounds check and the try/catch let
            // setup continue with plain text if the span cannot be applied.
            int startIndex2 = source.indexOf(accountName);
            if (startIndex2 >= 0) {
                int endIndex = startIndex2 + accountName.length();
                spannableString2.setSpan(clickableSpan2, startIndex2, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // LinkMovementMethod is what routes taps to ClickableSpan.onClick. Without it the span is
        // drawn but does nothing.
        localTv.setMovementMethod(LinkMovementMethod.getInstance());
        localTv.setText(spannableString2);

        // Each field sits in its own shadow card. The card is 110 units tall, while the field
        // inside it is 100.
        ShadowViewCard viewShadow1 = new ShadowViewCard(context,
                funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6),
                Color.parseColor("#05000000"));

        viewShadow1.setId(FunResUtil.generateViewId());
        LayoutParams lp1 = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(110));
        // This card is anchored below the toolbar, not below the hint text. The two are placed
        // independently, and only their margins keep them apart.
        lp1.addRule(BELOW, toolbarView.getId());
        lp1.setMargins(
                funSizeAdapter.realSize(60),
                funSizeAdapter.realSize(40),
                funSizeAdapter.realSize(60),
                0);
        addView(viewShadow1, lp1);

        etUser = createInput(context);
        etUser.setId(FunResUtil.generateViewId());
        LayoutParams lp2 = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(100));
        viewShadow1.addView(etUser, lp2);

        ShadowViewCard viewShadow2 = new ShadowViewCard(context,
                funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6),
                Color.parseColor("#05000000"));
        viewShadow2.setId(FunResUtil.generateViewId());
        LayoutParams lp3 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(110));
        // The second card chains below the first. The forgot row, button, divider, icon row and
        // agreement area each chain below the one before, so removing a view means re-pointing the
        // next BELOW rule.
        lp3.addRule(BELOW, viewShadow1.getId());
        lp3.setMargins(funSizeAdapter.realSize(60),
                funSizeAdapter.realSize(20),
                funSizeAdapter.realSize(60),
                0);
        addView(viewShadow2, lp3);

        etPass = createPassword(context);
        etPass.setId(FunResUtil.generateViewId());
        LayoutParams lp6 = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(100));
        viewShadow2.addView(etPass, lp6);

        // The eye is added inside the password card, centered and aligned to the end, on top of
        // the field. createPassword gives the field an 80-unit end padding so typed text stays
        // clear of the icon.
        final ImageView eyeView = createEye();
        LayoutParams eyeLp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        eyeLp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        eyeLp.addRule(ALIGN_PARENT_END);
        viewShadow2.addView(eyeView, eyeLp);
        // Each tap flips isEye, swaps the eye image and switches the field between the two input
        // types paired with the open and closed images.
        eyeView.setOnClickListener(v -> {
            isEye = !isEye;
            if (isEye) {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_true.png").into(eyeView);
                etPass.setInputType(144);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(eyeView);
                etPass.setInputType(129);
            }
            // After the input type changes, the cursor is placed back at the end of the current
            // text.
            etPass.setSelection(etPass.getText().toString().length());
        });
        //forget
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setId(FunResUtil.generateViewId());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.END);
        LayoutParams layoutParams2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(BELOW, viewShadow2.getId());
        layoutParams2.addRule(ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParams2.topMargin = funSizeAdapter.realSize(15);
        addView(linearLayout, layoutParams2);

        ImageView imageView = new ImageView(getContext());
        ImgLoader.load("android_asset://fp_res/fp__forget_pwd.png").into(imageView);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                funSizeAdapter.realSize(27), funSizeAdapter.realSize(27));
        layoutParams4.setMarginEnd(funSizeAdapter.realSize(12));
        linearLayout.addView(imageView, layoutParams4);

        TextView textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.setMarginEnd(funSizeAdapter.realSize(65));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(22));
        textView.setTextColor(Color.parseColor("#FFFE6918"));
        textView.setText(FunResUtil.getString("fp_account_ui__forget"));
        // setFlags replaces every existing paint flag with UNDERLINE_TEXT_FLAG, which drops
        // anti-aliasing; the next line turns it back on.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        linearLayout.addView(textView, layoutParams3);
        // Forgot only shows a dialog with a tip string; it never calls the listener.
        textView.setOnClickListener(v -> {
            FPDialog.showView(FunResUtil.getString("fp_account_ui__forget_tips"));
        });

        nextView = new ButtonView(context,
                FunResUtil.getString("fp_account_ui__login"),
                funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        // The button starts in the muted orange of the not-ready state. refreshNextOnClick
        // switches it to white once agreement is given and both fields hold text.
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        LayoutParams layoutParams5 = new LayoutParams(
                LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        layoutParams5.addRule(BELOW, linearLayout.getId());
        layoutParams5.setMargins(funSizeAdapter.realSize(60),
                funSizeAdapter.realSize(15),
                funSizeAdapter.realSize(60),
                0);
        addView(nextView, layoutParams5);
        // Checks run in order. Missing agreement shows a toast and returns; a fast repeat tap logs
        // and returns; otherwise the field texts go to onNext. Each early return calls stop() on
        // the button before leaving.
        nextView.setOnButtonClickListener(view -> {
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }
            if (FPClickUtils.isFastClick()) {
                nextView.stop();
                FunLog.e("[EmailLoginView|getCode] fast click");
                return;
            }
            if (onPwdLoginListener != null) {
                if (etUser != null && etPass != null) {
                    onPwdLoginListener.onNext(etUser.getText().toString(), etPass.getText().toString());
                }
            }
        });

        // Both fields restyle the button after every edit; only afterTextChanged does any work.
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

        etPass.addTextChangedListener(new TextWatcher() {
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

        LinearLayout orLayout = new LinearLayout(context);
        orLayout.setId(FunResUtil.generateViewId());
        orLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParamsOr = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParamsOr.addRule(BELOW, nextView.getId());
        layoutParamsOr.setMargins(funSizeAdapter.realSize(60),
                funSizeAdapter.realSize(12),
                funSizeAdapter.realSize(60),
                0);
        addView(orLayout, layoutParamsOr);
        View viewLeft = new View(context);
        viewLeft.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams orlppLeft = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(1));
        orlppLeft.weight = 1.0f;
        orlppLeft.setMarginEnd(funSizeAdapter.realSize(34));
        orLayout.addView(viewLeft, orlppLeft);
        TextView tvOr = new TextView(context);
        tvOr.setText("OR");
        tvOr.setTextColor(Color.parseColor("#FFC3C3C5"));
        orLayout.addView(tvOr);
        View viewRight = new View(context);
        viewRight.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams orlppRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(1));
        orlppRight.weight = 1.0f;
        orlppRight.setMarginStart(funSizeAdapter.realSize(34));
        orLayout.addView(viewRight, orlppRight);

        // ThirdView builds the icon row. The row is attached here first, and icons are added to it
        // afterwards in the loop below.
        ThirdView thirdView = new ThirdView();
        LinearLayout thirdLayout = thirdView.createView(context);
        thirdLayout.setId(FunResUtil.generateViewId());
        LayoutParams layoutParams6 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams6.addRule(BELOW, orLayout.getId());
        layoutParams6.topMargin = funSizeAdapter.realSize(10);
        layoutParams6.setMarginStart(funSizeAdapter.realSize(60));
        layoutParams6.setMarginEnd(funSizeAdapter.realSize(60));
        addView(thirdLayout, layoutParams6);
        // A null list is treated as empty, which leaves the icon row in place with no icons.
        if (loginTypes == null) {
            loginTypes = new ArrayList<>();
        }
        // Each recognized code adds one icon whose tap passes that same code to toLogin, in list
        // order. Unknown codes are skipped, and a repeated code calls addThird again.
        for (int i : loginTypes) {
            if (i == 10) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_facebook.png", Gravity.CENTER, view -> {
                    if (onPwdLoginListener != null) {
                        onPwdLoginListener.toLogin(10);
                    }
                });
            } else if (i == 13) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_google.png", Gravity.CENTER, view -> {
                    if (onPwdLoginListener != null) {
                        onPwdLoginListener.toLogin(13);
                    }
                });
            } else if (i == 16) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_tw.png", Gravity.CENTER, view -> {
                    if (onPwdLoginListener != null) {
                        onPwdLoginListener.toLogin(16);
                    }
                });
            } else if (i == 101) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_phone.png", Gravity.CENTER, view -> {
                    if (onPwdLoginListener != null) {
                        onPwdLoginListener.toLogin(101);
                    }
                });
            } else if (i == 102) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_email.png", Gravity.CENTER, view -> {
                    if (onPwdLoginListener != null) {
                        onPwdLoginListener.toLogin(102);
                    }
                });
            }
        }
        // Korea mode gets three separate checkboxes built by drawKoreaPrivacy; every other region
        // gets one checkbox that toggles isChecked directly.
        if (ConfigManager.getInstance().isKorea()) {
            LinearLayout layout_kr = drawKoreaPrivacy();
            LayoutParams layoutParams7 = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams7.addRule(BELOW, thirdLayout.getId());
            layoutParams7.topMargin = funSizeAdapter.realSize(10);
            layoutParams7.setMarginStart(funSizeAdapter.realSize(80));
            addView(layout_kr, layoutParams7);
        } else {
            // Wrapper that holds the checkbox and the note text side by side, placed below the
            // icon row.
            RelativeLayout layoutArea = new RelativeLayout(context);
            RelativeLayout.LayoutParams rlp_privacy = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp_privacy.addRule(RelativeLayout.BELOW, thirdLayout.getId());
            rlp_privacy.topMargin = funSizeAdapter.realSize(30);
            rlp_privacy.setMarginStart(funSizeAdapter.realSize(80));
            addView(layoutArea, rlp_privacy);
            ImageView cbView = new ImageView(context);
            cbView.setId(FunResUtil.generateViewId());
            cbView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The first image must match isChecked, because refreshCheckedView redraws only on
            // taps.
            if (isChecked) {
                ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(cbView);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(cbView);
            }
            RelativeLayout.LayoutParams rlpCb = new RelativeLayout.LayoutParams(
                    (int) funSizeAdapter.realSize(34),
                    (int) funSizeAdapter.realSize(34));
            layoutArea.addView(cbView, rlpCb);
            cbView.setOnClickListener(v -> {
                refreshCheckedView(cbView);
            });


            TextView privacyView2 = new TextView(context);
            privacyView2.setTextColor(Color.parseColor("#FF999999"));
            // The localized note is searched for the localized privacy and user-agreement phrases,
            // and each phrase found becomes its own link.
            setPrivacyText(privacyView2,
                    FunResUtil.getString("fp_account_ui__user_agreement_note"),
                    false);
            privacyView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
            privacyView2.setIncludeFontPadding(false);
            privacyView2.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams rlp_privacy_tv = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp_privacy_tv.setMarginStart(funSizeAdapter.realSize(18));
            rlp_privacy_tv.topMargin = funSizeAdapter.realSize(2);
            // END_OF places the text after the checkbox on the end side, so the pair also lays out
            // correctly right to left.
            rlp_privacy_tv.addRule(RelativeLayout.END_OF, cbView.getId());
            layoutArea.addView(privacyView2, rlp_privacy_tv);
        }
    }

    /**
     * Builds the Korea agreement block. The first row holds the privacy checkbox and text followed
     * by the user-terms checkbox and text; the second row holds the age checkbox and its text.
     * Each checkbox image comes from its own flag, and each tap goes to its own refresh method.
     * The block is returned unattached, and init places it below the icon row.
     */
    private LinearLayout drawKoreaPrivacy() {
        LinearLayout layout_kr = new LinearLayout(getContext());
        layout_kr.setOrientation(LinearLayout.VERTICAL);
        //privacy
        LinearLayout layout_line1 = new LinearLayout(getContext());
        layout_line1.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_line1.setLayoutParams(layoutParams1);
        layout_kr.addView(layout_line1);

        ImageView cbPrivacy = new ImageView(getContext());
        cbPrivacy.setId(FunResUtil.generateViewId());
        cbPrivacy.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lppCb = new LinearLayout.LayoutParams(
                (int) funSizeAdapter.realSize(34),
                (int) funSizeAdapter.realSize(34));
        layout_line1.addView(cbPrivacy, lppCb);
        // The starting image comes from the flag set in init; refreshPrivacyCheckedView redraws it
        // on every later tap.
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(cbPrivacy);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(cbPrivacy);
        }
        cbPrivacy.setOnClickListener(v -> {
            refreshPrivacyCheckedView(cbPrivacy);
        });

        TextView privacyView = new TextView(getContext());
        privacyView.setTextColor(Color.parseColor("#FF999999"));
        // With isKr true, setPrivacyText searches for fixed Korean phrases instead of the
        // localized ones. This string must contain those exact phrases for its links to appear.
        setPrivacyText(privacyView,
                FunResUtil.getString("fp_account_ui__user_agreement_privacy"),
                true);
        privacyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        privacyView.setIncludeFontPadding(false);
        privacyView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lppPrivacy = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lppPrivacy.setMarginStart(funSizeAdapter.realSize(18));
        lppPrivacy.topMargin = funSizeAdapter.realSize(2);
        layout_line1.addView(privacyView, lppPrivacy);

        ImageView cbUser = new ImageView(getContext());
        cbUser.setId(FunResUtil.generateViewId());
        cbUser.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lppCb2 = new LinearLayout.LayoutParams(
                (int) funSizeAdapter.realSize(34),
                (int) funSizeAdapter.realSize(34));
        lppCb2.setMarginStart(funSizeAdapter.realSize(18));
        layout_line1.addView(cbUser, lppCb2);
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(cbUser);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(cbUser);
        }
        cbUser.setOnClickListener(v -> {
            refreshUserCheckedView(cbUser);
        });

        TextView userView = new TextView(getContext());
        userView.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(userView,
                FunResUtil.getString("fp_account_ui__user_agreement_user"),
                true);
        userView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        userView.setIncludeFontPadding(false);
        userView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lppPrivacy2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lppPrivacy2.setMarginStart(funSizeAdapter.realSize(18));
        lppPrivacy2.topMargin = funSizeAdapter.realSize(2);
        layout_line1.addView(userView, lppPrivacy2);
        //age
        LinearLayout layout_line2 = new LinearLayout(getContext());
        layout_line2.setOrientation(LinearLayout.HORIZONTAL);
        // A top padding of 10 units separates the second row from the first.
        layout_line2.setPadding(0, (int) funSizeAdapter.realSize(10), 0, 0);
        ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_line2.setLayoutParams(layoutParams2);
        layout_kr.addView(layout_line2);

        ImageView cbAge = new ImageView(getContext());
        cbAge.setId(FunResUtil.generateViewId());
        cbAge.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lppAge = new LinearLayout.LayoutParams(
                (int) funSizeAdapter.realSize(34),
                (int) funSizeAdapter.realSize(34));
        layout_line2.addView(cbAge, lppAge);
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(cbAge);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(cbAge);
        }
        cbAge.setOnClickListener(v -> {
            refreshAgeCheckedView(cbAge);
        });

        TextView ageView = new TextView(getContext());
        ageView.setTextColor(Color.parseColor("#FF999999"));
        // The age line also goes through setPrivacyText, so either Korean phrase it contains
        // becomes a link as well.
        setPrivacyText(ageView,
                FunResUtil.getString("fp_account_ui__user_agreement_all"),
                true);
        ageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        ageView.setIncludeFontPadding(false);
        ageView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lppAge2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lppAge2.setMarginStart(funSizeAdapter.realSize(18));
        lppAge2.topMargin = funSizeAdapter.realSize(2);
        layout_line2.addView(ageView, lppAge2);
        return layout_kr;
    }

    /**
     * Turns sourceText into spanned text. The first occurrence of privacyStr opens the privacy
     * agreement and the first occurrence of privacyStrTag opens the user agreement. Example: for
     * "Read A and B" with phrases "A" and "B", the spans cover [5, 6) and [11, 12). A phrase that
     * is not found simply gets no link.
     */
    private void setPrivacyText(TextView target, String sourceText, boolean isKr) {
        String privacyStr = FunResUtil.getString("fp_account_ui__privacy_note");
        String privacyStrTag = FunResUtil.getString("fp_account_ui__privacy_user_note");
        if (isKr) {
            // Whenever isKr is true, fixed Korean literals replace both search phrases, whatever
            // the device language.
            privacyStr = "개인정보 처리방침";
            privacyStrTag = "사용자 이용약관";
        }
        SpannableString spannableString = new SpannableString(sourceText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Without a call to super, this blue without underline fully replaces the default
                // link look; both links share the same style.
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int startIndex = sourceText.indexOf(privacyStr);
            if (startIndex > -1) {
                int endIndex = startIndex + privacyStr.length();
                spannableString.setSpan(clickableSpan, startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int startIndex2 = sourceText.indexOf(privacyStrTag);
            if (startIndex2 > -1) {
                int endIndex2 = startIndex2 + privacyStrTag.length();
                spannableString.setSpan(clickableSpan2, startIndex2, endIndex2,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Without LinkMovementMethod the two spans would never receive taps.
        target.setMovementMethod(LinkMovementMethod.getInstance());
        target.setText(spannableString);
    }

    /**
     * Flips the privacy flag and redraws its box. isChecked is then recomputed as the AND of all
     * three flags, the button is restyled and isChecked is written back to shared info. Example:
     * with privacy and user checked and age unchecked, isChecked is false; a tap on age makes it
     * true.
     */
    private void refreshPrivacyCheckedView(ImageView checkedView) {
        isKrCheckedPrivacy = !isKrCheckedPrivacy;
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkedView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkedView);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Same steps as refreshPrivacyCheckedView, applied to the user-terms flag.
     */
    private void refreshUserCheckedView(ImageView checkedView) {
        isKrCheckedUser = !isKrCheckedUser;
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkedView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkedView);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Same steps as refreshPrivacyCheckedView, applied to the age flag.
     */
    private void refreshAgeCheckedView(ImageView checkedView) {
        isKrCheckedAge = !isKrCheckedAge;
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkedView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkedView);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Non-Korea toggle: flips isChecked directly, redraws, restyles the button and writes
     * isChecked back. The three Korea flags are left as they are.
     */
    private void refreshCheckedView(ImageView checkedView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkedView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkedView);
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Account field: a white rounded rectangle, single-line plain text. IME_FLAG_NO_FULLSCREEN
     * stops the keyboard from switching to its fullscreen editing mode, and DONE is set as the
     * action key.
     */
    private EditText createInput(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(gradientDrawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPadding(funSizeAdapter.realSize(30),
                0,
                funSizeAdapter.realSize(30),
                0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHint(FunResUtil.getString("fp_account_ui__input_account_hint"));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        editText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    /**
     * Same look as createInput, but with password input. Its start/end padding of 30/80 units
     * keeps text clear of the eye icon placed over the field's end.
     */
    private EditText createPassword(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(gradientDrawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPaddingRelative(funSizeAdapter.realSize(30),
                0,
                funSizeAdapter.realSize(80),
                0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    /**
     * Starts with the closed-eye image, matching isEye being false and the password input type set
     * by createPassword.
     */
    private ImageView createEye() {
        ImageView eye = new ImageView(getContext());
        eye.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = (int) funSizeAdapter.realSize(16);
        eye.setPadding(padding, padding, padding, padding);
        ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(eye);
        return eye;
    }

    /**
     * Builds a centered TextView carrying the login label, with a background image loaded through
     * ImgLoader as a drawable.
     */
    private TextView createNextButton(Context context) {
        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.parseColor("#FFFFAD80"));
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);
        textView.setText(FunResUtil.getString("fp_account_ui__login"));
        return textView;
    }

    /**
     * The button is styled as ready only when agreement is given and both fields are non-empty:
     * white text and a press shrink to 0.95 over 150 ms. Otherwise it gets orange text and a scale
     * of 1 with zero duration, so a press does not change its size. isEmpty counts spaces as
     * content, so a field holding only blanks counts as filled. Clicks are never enabled or
     * disabled here.
     */
    private void refreshNextOnClick() {
        if (nextView == null) {
            return;
        }
        if (isChecked
                && !etUser.getText().toString().isEmpty()
                && !etPass.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1f, 0);
        }
    }

    /**
     * setOnTouchListener replaces any earlier listener on v, so each refresh leaves exactly one
     * scale behavior in place. A press animates to scale; release or cancel animates back to 1
     * over the same duration.
     */
    private void addClickScale(View v, float scale, long duration) {
        if (v == null) {
            return;
        }
        v.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1).scaleY(1).setDuration(duration).start();
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        });
    }

    /**
     * Lets the owner call stop() on the login button, the same call the click handler makes on its
     * early returns. It does nothing while nextView is null.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    /**
     * Can be set or replaced at any time after construction. Passing null turns every callback
     * into a no-op.
     */
    public void setOnPwdLoginListener(OnPwdLoginListener onPwdLoginListener) {
        this.onPwdLoginListener = onPwdLoginListener;
    }
}
