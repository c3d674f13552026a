/*
 * Builds a phone-number login screen entirely in code: a toolbar, a tappable title line, a
 * country-code selector beside a phone field, a get-code button, an OR divider, third-party login
 * icons and an agreement area. Sizes go through funSizeAdapter. The chosen country code lives only
 * in cscText's text, which the country popup rewrites and the button click reads back. The button
 * click checks isChecked, then the fast-click guard, and then hands the code without '+' and the
 * raw phone text to the OnPhoneLoginListener. Agreement checkboxes keep isChecked in step with the
 * shared FpInfo.isDefaultPrivacyAgree flag, which also seeds it on construction; Korea configs get
 * three checkboxes that must all be ticked, and other configs get one.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.FPClickUtils;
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
 * RelativeLayout that owns every child view and the agreement state. The host must call
 * setOnPhoneLoginListener to receive toolbar-close, next and third-party login events, because
 * every callback site checks for a null listener and otherwise does nothing.
 */
public class PhoneLoginView extends RelativeLayout {
    /**
     * Obtained once in the constructor from the pair 1332, 750. Every realSize and realSizeF call
     * in this class goes through it, so it must be set before init runs.
     */
    FunSizeAdapter funSizeAdapter;

    /**
     * Country code shown at first; createCountryCode prepends '+' to it for display.
     */
    private final String defaultCsc;
    /**
     * The same list is handed to the popup's CscListView and is indexed by click position, so
     * popup item positions map directly to entries here.
     */
    private final List<FPConfig.CscCountry> cscCountries;
    /**
     * Built lazily on the first country tap and reused afterwards, so its width stays at the
     * measurement taken that first time.
     */
    PopupWindow popupWindow;

    /**
     * Gate for the get-code button. In the non-Korea layout the single checkbox flips it directly;
     * in the Korea layout it is true only while all three Kr flags are true.
     */
    private boolean isChecked = false;

    /**
     * Per-checkbox states for the Korea layout, each seeded from isChecked in init and toggled by
     * its own refresh method.
     */
    private boolean isKrCheckedPrivacy = false;
    private boolean isKrCheckedUser = false;
    private boolean isKrCheckedAge = false;


    /**
     * Assigned inside createCountryCode and holds the displayed code with a '+', e.g. "+82"; both
     * the popup and the button read and write the code through this text.
     */
    TextView cscText;
    EditText etPhone;
    /**
     * Null until init creates it, which is why refreshNextOnClick returns early while it is null.
     */
    ButtonView nextView;

    /**
     * Assigns defaultCsc and cscCountries before calling init, because createCountryCode reads the
     * first during init and showCscPop reads the second later. loginTypes may be null.
     */
    public PhoneLoginView(Context context, String csc, List<FPConfig.CscCountry> cscCountries, List<Integer> loginTypes) {
        super(context);
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        this.defaultCsc = csc;
        this.cscCountries = cscCountries;
        init(context, loginTypes);
    }

    public void init(Context context, List<Integer> loginTypes) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Reads the shared agreement flag, so a choice stored by an earlier instance carries over.
        // The three Korea flags copy it: a stored true shows all three boxes ticked, and a stored
        // false shows none.
        this.isChecked = FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree;
        if (isChecked) {
            isKrCheckedPrivacy = true;
            isKrCheckedUser = true;
            isKrCheckedAge = true;
        } else {
            isKrCheckedPrivacy = false;
            isKrCheckedUser = false;
            isKrCheckedAge = false;
        }
        View viewBg = new View(context);
        viewBg.setId(FunResUtil.generateViewId());
        // Full-size grey backdrop, added first so later children draw over it.
        viewBg.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(viewBg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_phone"), funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // The toolbar close action is forwarded to onToolbarClosed, inherited from
        // OnToolbarListener.
        toolbarView.setOnClosedListener(view -> {
            if (onPhoneLoginListener != null) {
                onPhoneLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_HORIZONTAL);
        // The title sits below the toolbar and is centered; the country card further down anchors
        // to the toolbar as well, not to the title.
        titleParams.addRule(BELOW, toolbarView.getId());

        TextView title = new TextView(getContext());
        title.setId(FunResUtil.generateViewId());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        title.setTextColor(Color.parseColor("#FF999999"));
        addView(title, titleParams);

        // Account label chosen by game area; CN uses its own string resource.
        final String fp;
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            fp = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            fp = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // valueKG starts with fp, so indexOf finds it at 0 and the link covers just the account
        // label. For example, a 10-character label gives a span of 0..10, and the tips text after
        // it stays plain.
        String valueKG = fp + FunResUtil.getString("fp_account_ui__login_kg_tips");
        SpannableString spanntableBind = new SpannableString(valueKG);

        // Tapping the label opens tipsUrl from the current ConfigManager config in a browser.
        // updateDrawState sets only the underline, so the label keeps the title's text colour.
        ClickableSpan kgDaCreate = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        try {
            int start = valueKG.indexOf(fp);
            if (start >= 0) {
                spanntableBind.setSpan(kgDaCreate, start, start + fp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // LinkMovementMethod routes taps to the ClickableSpan; without it the label would be drawn
        // but would not respond.
        title.setMovementMethod(LinkMovementMethod.getInstance());
        title.setText(spanntableBind);

        // Card holding the country-code selector, pinned left under the toolbar; the phone card
        // aligns its top to this card.
        ShadowViewCard layoutLCsc = new ShadowViewCard(context, funSizeAdapter.realSize(20), funSizeAdapter.realSize(0), funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
        layoutLCsc.setId(FunResUtil.generateViewId());
        LayoutParams cscParams = new LayoutParams((int) ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(110));
        cscParams.addRule(BELOW, toolbarView.getId());
        cscParams.addRule(ALIGN_PARENT_LEFT);
        cscParams.leftMargin = funSizeAdapter.realSize(60);
        cscParams.topMargin = funSizeAdapter.realSize(80);
        cscParams.rightMargin = funSizeAdapter.realSize(10);
        addView(layoutLCsc, cscParams);

        LinearLayout layoutLPhone = new LinearLayout(context);
        layoutLPhone.setId(FunResUtil.generateViewId());
        layoutLPhone.setOrientation(LinearLayout.HORIZONTAL);
        layoutLPhone.setGravity(Gravity.CENTER);
        // Inside the card, a centered horizontal row holds only the country-code view.
        layoutLCsc.addView(layoutLPhone, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(100)));

        View viewCountry = createCountryCode(context);
        layoutLPhone.addView(viewCountry, new LinearLayout.LayoutParams(funSizeAdapter.realSize(120), funSizeAdapter.realSize(100)));

        ShadowViewCard layoutL = new ShadowViewCard(context, funSizeAdapter.realSize(20), funSizeAdapter.realSize(0), funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
        layoutL.setId(FunResUtil.generateViewId());
        LayoutParams layoutLParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        layoutLParams.leftMargin = funSizeAdapter.realSize(10);
        layoutLParams.rightMargin = funSizeAdapter.realSize(70);
        layoutLParams.addRule(BELOW, toolbarView.getId());
        layoutLParams.addRule(RIGHT_OF, layoutLCsc.getId());
        layoutLParams.addRule(ALIGN_TOP, layoutLCsc.getId());
        // setMargins replaces the left and right margins set above, so the phone card ends up with
        // left 0 and right realSize(60). The gap after the country card comes from that card's own
        // rightMargin.
        layoutLParams.setMargins(0, 0, funSizeAdapter.realSize(60), 0);
        // etPhone is created here, before nextView, so whenever refreshNextOnClick sees a non-null
        // nextView, etPhone is already set.
        etPhone = createPhone(context);
        etPhone.setId(FunResUtil.generateViewId());
        LayoutParams phoneParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        addView(layoutL, layoutLParams);
        layoutL.addView(etPhone, phoneParams);

        // Tapping the code hides the keyboard first and shows the popup 100 ms later. The popup
        // width is the country view plus the phone card plus realSize(20); e.g. 120 + 500 + 20
        // gives a 640-pixel popup. Only the first tap's width sticks, because showCscPop reuses
        // its window.
        viewCountry.setOnClickListener(view -> {
            hideKeyBoard(etPhone);
            etPhone.postDelayed(() -> {
                int width = (int) (viewCountry.getMeasuredWidth() + layoutL.getMeasuredWidth() + funSizeAdapter.realSize(20));
                showCscPop(viewCountry, width);
            }, 100);
        });

        // Starts with orange text; refreshNextOnClick switches it to white once agreement and
        // phone text are both present.
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__get_code"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        LayoutParams nextParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        nextParams.addRule(BELOW, layoutL.getId());
        nextParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(116), funSizeAdapter.realSize(60), 0);
        addView(nextView, nextParams);
        // Checks run in order. Missing agreement shows a toast, and a too-fast click is logged;
        // both call stop on the button and return before the listener is reached. Otherwise every
        // '+' is removed from the code, so "+82" is sent as "82", together with the phone text as
        // typed. That text may be empty, since refreshNextOnClick only changes the button's looks.
        nextView.setOnButtonClickListener(view -> {
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }
            if (FPClickUtils.isFastClick()) {
                FunLog.e("[PhoneLoginView|getCode] fast click");
                nextView.stop();
                return;
            }
            if (onPhoneLoginListener != null && cscText != null) {
                if (etPhone != null) {
                    String cscNumber = cscText.getText().toString();
                    String cscNumberFinal = cscNumber.replace("+", "");
                    onPhoneLoginListener.onNext(cscNumberFinal, etPhone.getText().toString());
                }
            }
        });

        // Every edit re-evaluates the button's colour and touch scaling; only afterTextChanged
        // does any work.
        etPhone.addTextChangedListener(new TextWatcher() {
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

        // Divider row under the button: two weight-1 lines flank the "OR" label, each kept
        // realSize(34) away from it.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(FunResUtil.generateViewId());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParams.addRule(BELOW, nextView.getId());
        lineParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
        addView(linearLayout, lineParams);

        View viewLeft = new View(context);
        viewLeft.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        leftParams.weight = 1;
        leftParams.setMarginEnd(funSizeAdapter.realSize(34));
        linearLayout.addView(viewLeft, leftParams);

        TextView textView = new TextView(context);
        textView.setText("OR");
        textView.setTextColor(Color.parseColor("#FFC3C3C5"));
        linearLayout.addView(textView);
        View viewRight = new View(context);
        viewRight.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams RightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        RightParams.weight = 1;
        RightParams.setMarginStart(funSizeAdapter.realSize(34));
        linearLayout.addView(viewRight, RightParams);

        // The icon row is attached here, and the loop below fills it through addThird.
        ThirdView thirdView = new ThirdView();
        LinearLayout linearLayoutThird = thirdView.createView(context);
        linearLayoutThird.setId(FunResUtil.generateViewId());
        LayoutParams thirdViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thirdViewParams.addRule(BELOW, linearLayout.getId());
        thirdViewParams.topMargin = funSizeAdapter.realSize(20);
        thirdViewParams.setMarginStart(funSizeAdapter.realSize(60));
        thirdViewParams.setMarginEnd(funSizeAdapter.realSize(60));

        addView(linearLayoutThird, thirdViewParams);

        // A null list becomes empty, which leaves the icon row without icons.
        List<Integer> showLoginType = loginTypes == null ? new ArrayList<>() : loginTypes;
        // Each of the five handled codes adds its asset icon, and a tap on that icon passes the
        // same code to toLogin. Codes outside these cases are skipped, and addThird is called once
        // for every matching entry.
        for (Integer integer : showLoginType) {
            int loginType = integer;
            switch (loginType) {
                case 10:
                    // Facebook
                    thirdView.addThird("android_asset://fp_res/fp__login_type_facebook.png", Gravity.CENTER, view
                            -> {
                        if (onPhoneLoginListener != null) {
                            onPhoneLoginListener.toLogin(10);
                        }
                    });
                    break;
                case 13:
                    // Google
                    thirdView.addThird("android_asset://fp_res/fp__login_type_google.png", Gravity.CENTER, view
                            -> {
                        if (onPhoneLoginListener != null) {
                            onPhoneLoginListener.toLogin(13);
                        }
                    });
                    break;
                case 16:
                    // Twitter
                    thirdView.addThird("android_asset://fp_res/fp__login_type_tw.png", Gravity.CENTER, view
                            -> {
                        if (onPhoneLoginListener != null) {
                            onPhoneLoginListener.toLogin(16);
                        }
                    });
                    break;
                case 102:
                    // email
                    thirdView.addThird("android_asset://fp_res/fp__login_type_email.png", Gravity.CENTER, view
                            -> {
                        if (onPhoneLoginListener != null) {
                            onPhoneLoginListener.toLogin(102);
                        }
                    });
                    break;
                case 114:
                    // account pwd login.
                    thirdView.addThird("android_asset://fp_res/fp__login_type_pwd.png", Gravity.CENTER, view
                            -> {
                        if (onPhoneLoginListener != null) {
                            onPhoneLoginListener.toLogin(114);
                        }
                    });
            }

        }

        // The Korea config uses three separate checkboxes built by drawKoreaPrivacy. Any other
        // config gets one checkbox whose text carries both agreement links.
        if (ConfigManager.getInstance().isKorea()) {

            LinearLayout checkLayout = drawKoreaPrivacy();
            LayoutParams privacyParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            privacyParams.addRule(BELOW, linearLayoutThird.getId());
            privacyParams.topMargin = funSizeAdapter.realSize(28);
            privacyParams.setMarginStart(funSizeAdapter.realSize(80));
            addView(checkLayout, privacyParams);
        } else {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LayoutParams privacyParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            privacyParams.addRule(BELOW, linearLayoutThird.getId());
            privacyParams.topMargin = funSizeAdapter.realSize(40);
            privacyParams.setMarginStart(funSizeAdapter.realSize(80));
            addView(relativeLayout, privacyParams);

            ImageView imageView = new ImageView(context);
            imageView.setId(FunResUtil.generateViewId());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams ivParams = new LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
            relativeLayout.addView(imageView, ivParams);
            // The icon reflects isChecked as read from the shared flag at the top of init.
            if (isChecked) {
                ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
            }
            // A tap flips isChecked, swaps the icon and writes the new value back to the shared
            // flag.
            imageView.setOnClickListener(view -> refreshCheckedView(imageView));

            TextView textView1 = new TextView(context);
            textView1.setTextColor(Color.parseColor("#FF999999"));
            // Passing false keeps the resource phrases when locating the two links.
            setPrivacyText(textView1, FunResUtil.getString("fp_account_ui__user_agreement_note"), false);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
            textView1.setIncludeFontPadding(false);
            textView1.setGravity(Gravity.CENTER_VERTICAL);

            LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMarginStart(funSizeAdapter.realSize(18));
            params1.topMargin = funSizeAdapter.realSize(2);
            params1.addRule(END_OF, imageView.getId());
            relativeLayout.addView(textView1, params1);
        }

    }

    /**
     * Builds two rows stacked vertically. The first row holds the privacy checkbox and text, then
     * the user checkbox and text; the second row holds the isKrCheckedAge checkbox with the
     * user_agreement_all text. Each checkbox toggles its own Kr flag, and the get-code gate opens
     * only when all three are ticked.
     */
    private LinearLayout drawKoreaPrivacy() {
        LinearLayout linearLayoutFirst = new LinearLayout(getContext());
        linearLayoutFirst.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutFirst.addView(linearLayout);

        ImageView imageView = new ImageView(getContext());
        imageView.setId(FunResUtil.generateViewId());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        linearLayout.addView(imageView, ivParams);
        // Initial icons mirror the Kr flags set in init, so at build time they all match
        // isChecked.
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        imageView.setOnClickListener(view -> refreshPrivacyCheckedView(imageView));

        TextView textView1 = new TextView(getContext());
        textView1.setTextColor(Color.parseColor("#FF999999"));
        // Passing true makes setPrivacyText search for its fixed Korean phrases instead of the
        // resource phrases when placing links.
        setPrivacyText(textView1, FunResUtil.getString("fp_account_ui__user_agreement_privacy"), true);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        textView1.setIncludeFontPadding(false);
        textView1.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams privacyTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyTextParams.setMarginStart(funSizeAdapter.realSize(18));
        privacyTextParams.topMargin = funSizeAdapter.realSize(2);
        linearLayout.addView(textView1, privacyTextParams);


        ImageView imageView2 = new ImageView(getContext());
        imageView2.setId(FunResUtil.generateViewId());
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams ivUserParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        ivUserParams.setMarginStart(funSizeAdapter.realSize(18));
        linearLayout.addView(imageView2, ivUserParams);
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView2);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView2);
        }
        imageView2.setOnClickListener(view -> refreshUserCheckedView(imageView2));

        TextView textView2 = new TextView(getContext());
        textView2.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(textView2, FunResUtil.getString("fp_account_ui__user_agreement_user"), true);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        textView2.setIncludeFontPadding(false);
        textView2.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams privacyTextParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyTextParams2.setMarginStart(funSizeAdapter.realSize(18));
        privacyTextParams2.topMargin = funSizeAdapter.realSize(2);
        linearLayout.addView(textView2, privacyTextParams2);

        LinearLayout linearLayout2 = new LinearLayout(getContext());
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        // Top padding separates the second row from the first.
        linearLayout2.setPadding(0, funSizeAdapter.realSize(10), 0, 0);
        linearLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutFirst.addView(linearLayout2);

        ImageView ivAgeCheck = new ImageView(getContext());
        ivAgeCheck.setId(FunResUtil.generateViewId());
        ivAgeCheck.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams ageParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        linearLayout2.addView(ivAgeCheck, ageParams);
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(ivAgeCheck);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(ivAgeCheck);
        }
        ivAgeCheck.setOnClickListener(view -> refreshAgeCheckedView(ivAgeCheck));

        TextView textView4 = new TextView(getContext());
        textView4.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(textView4, FunResUtil.getString("fp_account_ui__user_agreement_all"), true);
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        textView4.setIncludeFontPadding(false);
        textView4.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams textParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams4.setMarginStart(funSizeAdapter.realSize(18));
        textParams4.topMargin = funSizeAdapter.realSize(2);
        linearLayout2.addView(textView4, textParams4);

        return linearLayoutFirst;
    }


    /**
     * Makes up to two links in text: the privacy phrase opens the privacy agreement and the user
     * phrase opens the user agreement, both in the same link colour without underline. isKo swaps
     * the searched phrases for two fixed Korean strings. Only the first occurrence of each phrase
     * is linked, and a phrase that is not found leaves that part plain.
     */
    private void setPrivacyText(TextView textView, String text, boolean isKo) {
        String privacyPolicy = FunResUtil.getString("fp_account_ui__privacy_note");
        String userPolicy = FunResUtil.getString("fp_account_ui__privacy_user_note");
        if (isKo) {
            privacyPolicy = "개인정보 처리방침";
            userPolicy = "사용자 이용약관";
        }
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan colorSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            // 字体变色。
            int firstIndex = text.indexOf(privacyPolicy);
            if (firstIndex > -1) {
                spannableString.setSpan(colorSpan, firstIndex, firstIndex + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        ClickableSpan colorSpan2 = new ClickableSpan() {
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
            // 字体变色。
            int firstIndex = text.indexOf(userPolicy);
            if (firstIndex > -1) {
                spannableString.setSpan(colorSpan2, firstIndex, firstIndex + userPolicy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Needed for the ClickableSpans to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    /**
     * Toggles the privacy flag and its icon, then recomputes isChecked as the AND of all three Kr
     * flags. For example, privacy and user ticked but age not gives false, so the button keeps
     * showing the toast. The result is written to the shared flag, so a later instance starts
     * all-ticked only if all three were ticked here.
     */
    private void refreshPrivacyCheckedView(ImageView imageView) {
        isKrCheckedPrivacy = !isKrCheckedPrivacy;
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        // Runs after isChecked is updated, so the button's look matches the new state.
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Same steps as refreshPrivacyCheckedView, applied to isKrCheckedUser.
     */
    private void refreshUserCheckedView(ImageView imageView) {
        isKrCheckedUser = !isKrCheckedUser;
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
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
     * Same steps as refreshPrivacyCheckedView, applied to isKrCheckedAge.
     */
    private void refreshAgeCheckedView(ImageView imageView) {
        isKrCheckedAge = !isKrCheckedAge;
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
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
     * Non-Korea checkbox: flips isChecked directly with no sub-flags, then refreshes the button
     * and stores the value in the shared flag.
     */
    private void refreshCheckedView(ImageView imageView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Uses the given view's window token to dismiss the soft keyboard; the call is skipped when
     * the input method service is unavailable.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
    }

    /**
     * Builds the tappable country-code box: a rounded white background with the code text on the
     * left and a down arrow to its right. It also assigns cscText, which the popup and the
     * get-code click depend on, so it must run before either can fire.
     */
    private View createCountryCode(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rlParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        relativeLayout.setBackground(gradientDrawable);

        cscText = new TextView(context);
        cscText.setId(FunResUtil.generateViewId());
        cscText.setTextColor(Color.parseColor("#FF001111"));
        cscText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cscText.setTypeface(Typeface.DEFAULT_BOLD);
        // Forces left-to-right layout for the code label.
        cscText.setLayoutDirection(LAYOUT_DIRECTION_LTR);

        // The code is shown with a '+', e.g. "82" becomes "+82"; the button click strips it off
        // again.
        String currentCSC = "+" + this.defaultCsc;
        cscText.setText(currentCSC);
        LayoutParams cscParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cscParams.addRule(CENTER_VERTICAL);
        cscParams.leftMargin = funSizeAdapter.realSize(18);
        cscParams.addRule(ALIGN_PARENT_LEFT);

        ImageView ivDown = new ImageView(context);
        // The arrow sits right of the label, aligned to its top and pushed down by realSize(14).
        LayoutParams ivParams = new LayoutParams(funSizeAdapter.realSize(18), funSizeAdapter.realSize(11));
        ImgLoader.load("android_asset://fp_res/fp__down.png").into(ivDown);
        ivParams.leftMargin = funSizeAdapter.realSize(14);
        ivParams.topMargin = funSizeAdapter.realSize(14);
        ivParams.addRule(RIGHT_OF, cscText.getId());
        ivParams.addRule(ALIGN_TOP, cscText.getId());
        relativeLayout.addView(cscText, cscParams);
        relativeLayout.addView(ivDown, ivParams);
        return relativeLayout;
    }

    /**
     * The first call builds a CscListView over cscCountries and a focusable PopupWindow,
     * realSize(400) tall and popWidth wide. Later calls go straight to showing that window, so
     * popWidth is not used after the first time. The popup drops below view, offset down by
     * realSize(5).
     */
    private void showCscPop(View view, int popWidth) {
        if (popupWindow == null) {
            CscListView cscListView = new CscListView(getContext());
            cscListView.setData(this.cscCountries);
            popupWindow = new PopupWindow(cscListView, popWidth, funSizeAdapter.realSize(400));
            popupWindow.setFocusable(true);
            // The clicked position indexes cscCountries directly; e.g. position 3 shows "+" plus
            // the fourth entry's csc. The window is dismissed even when cscText is null.
            cscListView.setOnItemClickListener((adapterView, view1, position, id) -> {
                if (cscText != null) {
                    String currentCSC = "+" + cscCountries.get(position).csc;
                    cscText.setText(currentCSC);
                }
                popupWindow.dismiss();
            });
        }
        popupWindow.showAsDropDown(view, 0, funSizeAdapter.realSize(5));
    }

    /**
     * Phone-number field: single line, rounded white background, phone keyboard, Done action and
     * no fullscreen editor. The caller adds it to the phone card and watches its text.
     */
    private EditText createPhone(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        EditText et = new EditText(context);
        et.setId(FunResUtil.generateViewId());
        et.setSingleLine();
        et.setBackground(gradientDrawable);
        et.setHintTextColor(Color.parseColor("#FF999999"));
        et.setPadding(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
        et.setTextColor(Color.parseColor("#FF001111"));
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        et.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        et.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        return et;
    }

    private TextView createNextButton(Context context) {
        TextView tv = new TextView(context);
        tv.setId(FunResUtil.generateViewId());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(tv);
        tv.setText(FunResUtil.getString("fp_account_ui__get_code"));
        tv.setTextColor(Color.parseColor("#FFFFAD80"));
        return tv;
    }

    /**
     * Changes only looks and touch feedback, not whether clicks go through. The ready state, with
     * agreement given and a non-empty phone, gives white text and a 0.95 press scale over 150 ms.
     * Otherwise the text is orange and the scale is 1.0 with zero duration, so presses show no
     * shrink. Until this first runs, nextView has no touch listener set by this class.
     */
    private void refreshNextOnClick() {
        if (nextView == null) {
            return;
        }
        if (!isChecked || etPhone.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1.0f, 0);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        }
    }

    /**
     * Each call replaces the previous touch listener. Down scales the view to scale, and up or
     * cancel restores 1. Returning false leaves the event unconsumed, so the button's own click
     * handling still runs.
     */
    private void addClickScale(View view, float scale, long time) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下，缩放。
                    view.animate().scaleX(scale).scaleY(scale).setDuration(time).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 松手，恢复原大小。
                    view.animate().scaleX(1f).scaleY(1f).setDuration(time).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    /**
     * Lets the host call nextView.stop() from outside; does nothing before init has created the
     * button.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }

    }

    /**
     * Null until setOnPhoneLoginListener is called; every use checks for null first.
     */
    OnPhoneLoginListener onPhoneLoginListener;

    public void setOnPhoneLoginListener(OnPhoneLoginListener onPhoneLoginListener) {
        this.onPhoneLoginListener = onPhoneLoginListener;
    }

    /**
     * Host callbacks. onNext gets the country code without '+' and the phone text, and toLogin
     * gets the code from the loginTypes entry whose icon was tapped. onToolbarClosed comes from
     * OnToolbarListener.
     */
    public interface OnPhoneLoginListener extends OnToolbarListener {
        void onNext(String csc, String phone);

        void toLogin(int itype);
    }
}
