/*
 * Builds, entirely in code, an email-login screen: a toolbar, a linked tips line, an email field
 * with a validity icon, a get-code button, a row of alternative login icons chosen from a list of
 * type ids, and an agreement area. The agreement area is either one checkbox or, when
 * ConfigManager reports Korea, three checkboxes whose combined state sets isChecked. Every toggle
 * writes isChecked back to the SDK's isDefaultPrivacyAgree, which init reads to seed all four
 * flags, so the choice carries over to the next instance. Text edits and toggles both go through
 * refreshNextOnClick to restyle the button, and button taps, toolbar close and icon taps go to the
 * OnEmailLoginListener the host sets.
 */
package com.obterex.sdk.account.view.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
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

import androidx.annotation.NonNull;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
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
 * All children are created and placed in init, which the constructor calls once. Placement relies
 * on RelativeLayout BELOW rules that refer to generated view ids, so a view must get its id before
 * any rule that uses getId() on it is built.
 */
public class EmailLoginView extends RelativeLayout {

    /**
     * Receives every user action. It is null until setOnEmailLoginListener is called, and each
     * callback site checks for null, so taps made before that are ignored.
     */
    private OnEmailLoginListener onEmailLoginListener;
    /**
     * Agreement flag that the get-code button requires. Outside Korea the single checkbox flips it
     * directly; in Korea it is recomputed after every toggle as the AND of the three flags below.
     */
    private boolean isChecked = false;
    /**
     * Korea-only per-checkbox state. It is seeded together with isChecked from
     * isDefaultPrivacyAgree, so the flags start either all true or all false.
     */
    private boolean isKrCheckedPrivacy = false;
    private boolean isKrCheckedUser = false;
    private boolean isKrCheckedAge = false;
    /**
     * Shared by every size computation in this view and passed to the toolbar and the button, so
     * they scale the same way as the rest of the layout.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    /**
     * Created by createInput. Its text feeds emailValid and is handed to onNext unchanged.
     */
    private EditText etEmail;
    private ButtonView nextView;
    /**
     * Check icon inside the input card. It is visible only while emailValid holds and is updated
     * after each text change.
     */
    private ImageView ivValid;
    /**
     * loginTypes may be null; init then treats it as an empty list and adds no alternative login
     * icons.
     */
    public EmailLoginView(Context context , List<Integer> loginTypes){
        super(context);
        init(context,loginTypes);
    }

    /**
     * Builds the whole view tree in child order. Because RelativeLayout draws children in that
     * order, the grey background added first stays behind everything else. Nothing is removed, so
     * calling init again would add a second full set of children.
     */
    @SuppressLint({"Range", "ClickableViewAccessibility"})
    public void init(Context context, List<Integer> loginTypes){

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Seeds all four flags from the SDK-wide default, which the refresh methods overwrite on
        // every toggle. For example, unchecking once leaves the default false, so the next
        // EmailLoginView starts with every box unchecked.
        if(FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree){
            isChecked = true;
            isKrCheckedPrivacy = true;
            isKrCheckedUser = true;
            isKrCheckedAge = true;
        }else{
            isChecked = false;
            isKrCheckedPrivacy = false;
            isKrCheckedUser = false;
            isKrCheckedAge = false;
        }

        View background = new View(context);
        background.setId(FunResUtil.generateViewId());
        background.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(background,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // The toolbar's id must be set before the tips line and the input card use it in their
        // BELOW rules. Its close action is forwarded as onToolbarClosed.
        final ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_email"), funSizeAdapter,false);
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(v -> {
            if(onEmailLoginListener!=null){
                onEmailLoginListener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        RelativeLayout.LayoutParams lineTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lineTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineTextParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        TextView kgTipsView = new TextView(getContext());
        kgTipsView.setId(FunResUtil.generateViewId());
        kgTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24f));
        kgTipsView.setTextColor(Color.parseColor("#FF999999"));
        addView(kgTipsView,lineTextParams);
        String tips;
        // The account-name prefix differs for the CN game area, and that prefix becomes the linked
        // part of the tips line.
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            tips = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            tips = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // msg begins with tips, so indexOf normally returns 0 and the link covers exactly the
        // prefix, while the appended note stays plain text.
        String msg = tips + FunResUtil.getString("fp_account_ui__login_kg_tips");
        SpannableString spannableString = new SpannableString(msg);
        // A tap opens the configured tipsUrl in a browser. updateDrawState only turns on the
        // underline and does not call super, so the span keeps the TextView's grey text color.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // The span call is wrapped so a bad range only prints a stack trace instead of failing
        // construction. The >= 0 check skips the link when tips is not found in msg.
        try {
            int startIndex = msg.indexOf(tips);
            if (startIndex >= 0) {
                spannableString.setSpan(clickableSpan, startIndex, startIndex + tips.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // LinkMovementMethod is what makes ClickableSpan react to taps. Without it the text still
        // renders, but the link does nothing.
        kgTipsView.setMovementMethod(LinkMovementMethod.getInstance());
        kgTipsView.setText(spannableString);

        ShadowViewCard shadowViewCard = new ShadowViewCard(context,
                funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6),
                Color.parseColor("#05000000")
        );
        shadowViewCard.setId(FunResUtil.generateViewId());

        // The card is placed below the toolbar with an 80-unit top margin and a fixed 110-unit
        // height that holds the 100-unit-high input.
        RelativeLayout.LayoutParams shapeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        shapeParams.addRule(RelativeLayout.BELOW,toolbarView.getId());
        shapeParams.setMargins(funSizeAdapter.realSize(60),funSizeAdapter.realSize(80),funSizeAdapter.realSize(60),0);

        etEmail = createInput(context);
        etEmail.setId(FunResUtil.generateViewId());

        LayoutParams inputParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));

        // The card is added to this layout before the input goes into it. The input's end padding
        // of 80 from createInput leaves room for the 44-unit check icon added to the same card.
        addView(shadowViewCard,shapeParams);
        shadowViewCard.addView(etEmail,inputParams);

        ivValid = new ImageView(context);
        RelativeLayout.LayoutParams iconParams  = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(44), funSizeAdapter.realSize(44));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.setMarginEnd(funSizeAdapter.realSize(funSizeAdapter.realSize(28)));
        shadowViewCard.addView(ivValid,iconParams);
        // The icon image is loaded once here; afterwards only its visibility changes.
        ImgLoader.load("android_asset://fp_res/fp__valid.png").into(ivValid);
        ivValid.setVisibility(GONE);

        // The button text starts in the inactive color. refreshNextOnClick switches it to white
        // once agreement and a valid email are both present, and back otherwise. Until the first
        // edit or toggle this initial color stays, even when the defaults are already agreed.
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__get_code"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));

        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        nextParams.addRule(RelativeLayout.BELOW, shadowViewCard.getId());
        nextParams.setMargins(funSizeAdapter.realSize(60),funSizeAdapter.realSize(116),funSizeAdapter.realSize(60),0);
        addView(nextView,nextParams);

        // Order matters here: agreement is checked before the fast-click guard, so an unagreed tap
        // always shows the toast. Each early return calls stop on the button first. emailValid is
        // not consulted, so onNext receives the text as typed even when the check icon is hidden.
        nextView.setOnButtonClickListener(v -> {
            if (!isChecked){
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }
            if(FPClickUtils.isFastClick()){
                nextView.stop();
                FunLog.e("[EmailLoginView|getCode] fast click");
                return;
            }
            if(onEmailLoginListener!=null){
                onEmailLoginListener.onNext(etEmail.getText().toString());
            }
        });

        // Only afterTextChanged does work. After each edit it reruns emailValid for the icon and
        // restyles the button.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ivValid.setVisibility(emailValid()? VISIBLE : GONE);
                refreshNextOnClick();
            }
        });



        // Separator row below the button. Two 1-unit lines with width -1 (MATCH_PARENT) and weight
        // 1 split the leftover width equally on both sides of the OR label, each kept 34 units
        // away from it.
        LinearLayout linkUtilsLayout = new LinearLayout(context);
        linkUtilsLayout.setId(FunResUtil.generateViewId());
        linkUtilsLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams linkUtilsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linkUtilsParams.addRule(RelativeLayout.BELOW, nextView.getId());
        linkUtilsParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
        addView(linkUtilsLayout, linkUtilsParams);

        View leftLine = new View(context);
        leftLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams leftLineParams = new LinearLayout.LayoutParams(-1, funSizeAdapter.realSize(1));
        leftLineParams.weight = 1;
        leftLineParams.setMarginEnd(funSizeAdapter.realSize(34));
        linkUtilsLayout.addView(leftLine, leftLineParams);

        TextView tvOr = new TextView(context);
        tvOr.setText("OR");
        tvOr.setTextColor(Color.parseColor("#FFC3C3C5"));
        linkUtilsLayout.addView(tvOr);

        View rightLine = new View(context);
        rightLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams rightLineParams = new LinearLayout.LayoutParams(-1, funSizeAdapter.realSize(1));
        rightLineParams.weight = 1;
        rightLineParams.setMarginStart(funSizeAdapter.realSize(34));
        linkUtilsLayout.addView(rightLine, rightLineParams);

        // ThirdView builds the container first, and entries are added to it per login type
        // afterwards. The container is placed below the separator before any entry exists.
        ThirdView thirdView = new ThirdView();
        LinearLayout thirdLayout = thirdView.createView(context);
        thirdLayout.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams thirdLayoutParams  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        thirdLayoutParams.addRule(RelativeLayout.BELOW, linkUtilsLayout.getId());

        thirdLayoutParams.topMargin = funSizeAdapter.realSize(20);
        thirdLayoutParams.setMarginStart(funSizeAdapter.realSize(60));
        thirdLayoutParams.setMarginEnd( funSizeAdapter.realSize(60));
        addView(thirdLayout, thirdLayoutParams);
        // A null list becomes empty, so no icons are added. Each recognized id adds one entry with
        // its asset and a callback that passes the same id to toLogin. Other ids are skipped, and
        // a repeated id adds its entry again. For example, [13, 99, 101] yields a google entry and
        // then a phone entry.
        List<Integer> datas = loginTypes == null ? new ArrayList<>() : loginTypes;
        // login type ids: 10 facebook, 13 google, 16 tw, 101 phone, 114 password
        for (int type : datas) {
            if (type == 10) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_facebook.png", Gravity.CENTER, v -> {
                    if(onEmailLoginListener!=null){
                        onEmailLoginListener.toLogin(10);
                    }
                });
            } else if (type == 13) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_google.png", Gravity.CENTER, v -> {
                    if(onEmailLoginListener!=null){
                        onEmailLoginListener.toLogin(13);
                    }
                });
            } else if (type == 16) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_tw.png", Gravity.CENTER, v -> {
                    if(onEmailLoginListener!=null){
                        onEmailLoginListener.toLogin(16);
                    }
                });
            } else if (type == 101) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_phone.png", Gravity.CENTER, v -> {
                    if(onEmailLoginListener!=null){
                        onEmailLoginListener.toLogin(101);
                    }
                });
            } else if (type == 114) {
                thirdView.addThird("android_asset://fp_res/fp__login_type_pwd.png", Gravity.CENTER, v -> {
                    if(onEmailLoginListener!=null){
                        onEmailLoginListener.toLogin(114);
                    }
                });
            }
        }
        // Korea gets three separately tracked checkboxes from drawKoreaPrivacy; other areas get
        // one checkbox bound directly to isChecked. Either block is placed below the login-type
        // row.
        if (ConfigManager.getInstance().isKorea()) {
            LinearLayout krPrivacyLayout = drawKoreaPrivacy();
            RelativeLayout.LayoutParams agreementParams  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            agreementParams.addRule(RelativeLayout.BELOW, thirdLayout.getId());
            agreementParams.topMargin = funSizeAdapter.realSize(28);
            agreementParams.setMarginStart(funSizeAdapter.realSize(80));
            addView(krPrivacyLayout, agreementParams);
        } else {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams agreementLayoutParams  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            agreementLayoutParams.addRule(RelativeLayout.BELOW, thirdLayout.getId());
            agreementLayoutParams.topMargin = funSizeAdapter.realSize(40);
            agreementLayoutParams.setMarginStart(funSizeAdapter.realSize(80));
            addView(relativeLayout, agreementLayoutParams);

            ImageView mAgreementCheckBox = new ImageView(context);
            mAgreementCheckBox.setId(FunResUtil.generateViewId());
            mAgreementCheckBox.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
            relativeLayout.addView(mAgreementCheckBox, params1);
            // The image reflects the seeded isChecked; later changes to it come only from
            // refreshCheckedView.
            if (isChecked) {
                ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(mAgreementCheckBox);
            }else{
                ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(mAgreementCheckBox);
            }
            mAgreementCheckBox.setOnClickListener(v->{
                refreshCheckedView(mAgreementCheckBox);
            });
            TextView mAgreementStatus = new TextView(context);
            mAgreementStatus.setTextColor(Color.parseColor("#FF999999"));
            // Passing false makes the note search the localized privacy and user-terms phrases for
            // its two links.
            setPrivacyText(mAgreementStatus, FunResUtil.getString("fp_account_ui__user_agreement_note"), false);
            mAgreementStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
            mAgreementStatus.setIncludeFontPadding(false);
            mAgreementStatus.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.setMarginStart(funSizeAdapter.realSize(18));
            params3.topMargin = funSizeAdapter.realSize(2);
            params3.addRule(RelativeLayout.END_OF, mAgreementCheckBox.getId());
            relativeLayout.addView(mAgreementStatus, params3);
        }
    }

    /**
     * Builds a vertical block. The first row holds the privacy and user-terms checkboxes with
     * their texts, and the second row holds the age checkbox. Each checkbox starts from its own
     * flag and toggles only that flag through its refresh method, which then recomputes isChecked.
     * Texts are linked with isKr true, so the fixed Korean phrases are searched.
     */
    private LinearLayout drawKoreaPrivacy() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout correxCheckBox = new LinearLayout(getContext());
        correxCheckBox.setOrientation(LinearLayout.HORIZONTAL);
        correxCheckBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(correxCheckBox);
        ImageView agreementCheckBox = new ImageView(getContext());
        agreementCheckBox.setId(FunResUtil.generateViewId());
        agreementCheckBox.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        correxCheckBox.addView(agreementCheckBox, layoutParams);
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(agreementCheckBox);
        }else{
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(agreementCheckBox);
        }
        agreementCheckBox.setOnClickListener(v -> {
            refreshPrivacyCheckedView(agreementCheckBox);
        });
        TextView agreementStatus = new TextView(getContext());
        agreementStatus.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(agreementStatus, FunResUtil.getString("fp_account_ui__user_agreement_privacy"), true);
        agreementStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        agreementStatus.setIncludeFontPadding(false);
        agreementStatus.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.setMarginStart(funSizeAdapter.realSize(18));
        params3.topMargin = funSizeAdapter.realSize(2);
        correxCheckBox.addView(agreementStatus, params3);

        ImageView userAgreementCheckBox = new ImageView(getContext());
        userAgreementCheckBox.setId(FunResUtil.generateViewId());
        userAgreementCheckBox.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams  userCorrexParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        userCorrexParams.setMarginStart(funSizeAdapter.realSize(18));
        correxCheckBox.addView(userAgreementCheckBox, userCorrexParams);
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(userAgreementCheckBox);
        }else{
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(userAgreementCheckBox);
        }
        userAgreementCheckBox.setOnClickListener(v -> {
            refreshUserCheckedView(userAgreementCheckBox);
        });
        TextView agreementUserStatus = new TextView(getContext());
        agreementUserStatus.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(agreementUserStatus, FunResUtil.getString("fp_account_ui__user_agreement_user"), true);
        agreementUserStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        agreementUserStatus.setIncludeFontPadding(false);
        agreementUserStatus.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams userCorrex2Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userCorrex2Params.setMarginStart(funSizeAdapter.realSize(18));
        userCorrex2Params.topMargin = funSizeAdapter.realSize(2);
        correxCheckBox.addView(agreementUserStatus, userCorrex2Params);


        // Second row. Its checkbox toggles isKrCheckedAge through refreshAgeCheckedView, and its
        // text comes from the user_agreement_all key.
        LinearLayout agreeAllLin = new LinearLayout(getContext());
        agreeAllLin.setOrientation(LinearLayout.HORIZONTAL);
        agreeAllLin.setPadding(0, funSizeAdapter.realSize(10), 0, 0);
        agreeAllLin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(agreeAllLin);

        ImageView mAgreeAllCheckBox = new ImageView(getContext());
        mAgreeAllCheckBox.setId(FunResUtil.generateViewId());
        mAgreeAllCheckBox.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        agreeAllLin.addView(mAgreeAllCheckBox, params5);
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(mAgreeAllCheckBox);
        }else{
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(mAgreeAllCheckBox);
        }
        mAgreeAllCheckBox.setOnClickListener(v -> {
            refreshAgeCheckedView(mAgreeAllCheckBox);
        });
        TextView mAgreeAllStatus = new TextView(getContext());
        mAgreeAllStatus.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(mAgreeAllStatus, FunResUtil.getString("fp_account_ui__user_agreement_all"), true);
        mAgreeAllStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        mAgreeAllStatus.setIncludeFontPadding(false);
        mAgreeAllStatus.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params7.setMarginStart(funSizeAdapter.realSize(18));
        params7.topMargin = funSizeAdapter.realSize(2);
        agreeAllLin.addView(mAgreeAllStatus, params7);
        return linearLayout;
    }

    /**
     * Links the privacy-policy substring and the user-terms substring inside content to their
     * pages. A substring that does not occur in content gets no link. With isKr set, fixed
     * Korean phrases are searched instead of the localized strings, so the Korean texts must
     * contain those exact phrases.
     */
    private void setPrivacyText(TextView textView, String content, boolean isKr) {
        String privacyStr = FunResUtil.getString("fp_account_ui__privacy_note");
        String privacyStrTag = FunResUtil.getString("fp_account_ui__privacy_user_note");
        if (isKr) {
            privacyStr = "개인정보 처리방침";
            privacyStrTag = "사용자 이용약관";
        }
        SpannableString spannableString = new SpannableString(content);
        // Both spans override updateDrawState to set the link color and drop the underline without
        // calling super.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            // indexOf returns -1 when the phrase is absent. endIndex1 is computed anyway but is
            // used only behind the > -1 check, and only the first occurrence gets linked.
            int startIndex1 = content.indexOf(privacyStr);
            int endIndex1 = startIndex1 + privacyStr.length();
            if (startIndex1 > -1) {
                spannableString.setSpan(clickableSpan, startIndex1, endIndex1, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };

        try {
            int startIndex2 = content.indexOf(privacyStrTag);
            int endIndex2 = startIndex2 + privacyStrTag.length();
            if (startIndex2 > -1) {
                spannableString.setSpan(clickableSpan2, startIndex2, endIndex2, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    /**
     * Builds the single-line email field on a white rounded background. setShape(0) is
     * GradientDrawable.RECTANGLE, so the corner radius rounds a rectangle. The end padding of 80,
     * against 30 at the start, keeps typed text clear of the check icon.
     */
    private EditText createInput(Context context){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(0);
        drawable.setCornerRadius(funSizeAdapter.realSize(20));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(drawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPaddingRelative(funSizeAdapter.realSize(30),0,funSizeAdapter.realSize(80),0);
        editText.setTextColor(Color.parseColor( "#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        editText.setHint(FunResUtil.getString("fp_account_ui__hint_login_email"));
        // The email variation is combined with TYPE_CLASS_TEXT.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // IME_FLAG_NO_FULLSCREEN stops the keyboard from taking over the screen in landscape, and
        // the Done action is requested. No editor-action listener is attached here.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    /**
     * Builds a plain TextView styled as the get-code button, with its background loaded from the
     * button asset through asDrawable. init builds nextView as a ButtonView instead.
     */
    private TextView createNextButton(Context context){
        TextView nextView = new TextView(context);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setGravity(Gravity.CENTER);
        nextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(nextView);
        nextView.setText(FunResUtil.getString("fp_account_ui__get_code"));
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        return nextView;
    }

    /**
     * Host callbacks. onNext gets the raw email text, toLogin gets one of the login type ids
     * handled in init, and onToolbarClosed is inherited from OnToolbarListener.
     */
    public interface OnEmailLoginListener extends OnToolbarListener {
        void onNext(String email);

        void toLogin(int loginType);
    }
    /**
     * Applies the rule isChecked && emailValid to the button. When it holds, the text turns white
     * and a touch listener scales to 0.95 over 150 ms; otherwise the text takes the inactive color
     * and the listener scales to 1 in 0 ms, which leaves the size unchanged. Each call replaces
     * the previous touch listener, so repeated calls are harmless.
     */
    private void refreshNextOnClick(){
        if(nextView==null){
            return;
        }
        if(isChecked &&emailValid()){
            nextView.setTextColor(Color.parseColor( "#FFFFFFFF"));
            addClickScale(nextView,0.95f,150);
        } else {
            nextView.setTextColor(Color.parseColor( "#FFFFAD80"));
            addClickScale(nextView,1f,0);
        }
    }
    /**
     * Korea privacy toggle: flips its flag, swaps the image, then sets isChecked only when all
     * three Korea flags are true. For example, with privacy and user checked but not age,
     * isChecked stays false; checking age makes it true and enables the button style. The result
     * is also written to isDefaultPrivacyAgree.
     */
    private void refreshPrivacyCheckedView(ImageView mAgreementCheckBox) {
        isKrCheckedPrivacy=!isKrCheckedPrivacy;
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(mAgreementCheckBox);
        }else{
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(mAgreementCheckBox);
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
     * Same steps as refreshPrivacyCheckedView, applied to the user-terms flag. The three Korea
     * refresh methods differ only in which flag they flip.
     */
    private void refreshUserCheckedView(ImageView mAgreementCheckBox) {
        isKrCheckedUser=!isKrCheckedUser;
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(mAgreementCheckBox);
        }else{
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(mAgreementCheckBox);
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
     * Same steps again, applied to the age flag.
     */
    private void refreshAgeCheckedView(ImageView mAgreementCheckBox) {
        isKrCheckedAge=!isKrCheckedAge;
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(mAgreementCheckBox);
        }else{
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(mAgreementCheckBox);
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
     * Non-Korea toggle: isChecked itself is flipped with no Korea flags involved. The button is
     * then restyled and the value saved to isDefaultPrivacyAgree.
     */
    private void refreshCheckedView(ImageView mAgreementCheckBox) {
        isChecked=!isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(mAgreementCheckBox);
        }else{
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(mAgreementCheckBox);
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Scales the view to scale on ACTION_DOWN and back to 1 on ACTION_UP or ACTION_CANCEL, both
     * over timeLong ms. Returning false leaves the event unconsumed, so the view's normal click
     * handling still runs.
     */
    private void addClickScale(View targetView, final float scale, final long timeLong){
        if(targetView==null){
            return;
        }
        targetView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    targetView.animate()
                            .scaleX(scale)
                            .scaleY(scale)
                            .setDuration(timeLong)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    targetView.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(timeLong)
                            .start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }
    private boolean emailValid(){
        return !etEmail.getText().toString().isEmpty() && etEmail.getText().toString().matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }

    /**
     * Lets the host call stop on the button from outside; it does nothing when nextView is null.
     */
    public void stopButtonAnimation(){
        if(nextView!=null){
            nextView.stop();
        }
    }
    /**
     * Replaces any earlier listener. Passing null makes every callback site skip its call.
     */
    public void setOnEmailLoginListener(OnEmailLoginListener onEmailLoginListener) {
        this.onEmailLoginListener = onEmailLoginListener;
    }
}
