/*
 * Builds a privacy consent popup entirely in code: a background image, a title bar with a close
 * button, a scrolling message with two underlined link labels, and two buttons underneath.
 * initView creates and positions the children and wires their clicks to listener fields inherited
 * from JP_PrivacyPopView. layoutViews later fills in the texts from inherited data, so it relies
 * on initView having already created the TextViews. Every size passes through realSize, and
 * calculateScale hands UIUtil.calculateScale the 1168 by 540 reference.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class JP_PrivacyPopViewImpl extends JP_PrivacyPopView {
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvUseTerms;
    private TextView tvPrivacyPolicy;

    /**
     * Used as the title's layout height, so the content area anchored BELOW the title starts
     * exactly this far down.
     */
    @Override
    protected int getTitleHeight() {
        return realSize(55f);
    }

    @Override
    protected void initView() {
        // The background is the 600x380 anchor; the title and both buttons align to its edges
        // through its id.
        ImageView background = new ImageView(getContext());
        background.setId(VTools.getId());
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams bgLayout = new RelativeLayout.LayoutParams(realSize(600f), realSize(380f));
        bgLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(background, bgLayout);

        // Loads the frame image at exactly the background's scaled size, bypassing the loader's
        // memory cache.
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png").skipMemoryCache()
                .size(bgLayout.width, bgLayout.height).into(background);
        // Shared horizontal inset for the message padding, the shaded panel width and both button
        // margins.
        int itemPaddingH = realSize(40F);

        tvTitle = new TextView(getContext());
        tvTitle.setId(VTools.getId());
        tvTitle.setSingleLine();
        tvTitle.getPaint().setTextSize(realSize(24f));
        tvTitle.setTextColor(Color.rgb(243, 203, 110));
        tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        int padding = realSize(35f);
        tvTitle.setPadding(padding, 0, padding, 0);
        // The title spans the full background width at its top-left corner, which makes it the
        // anchor for the close button and the content.
        RelativeLayout.LayoutParams pLayout = new RelativeLayout.LayoutParams(bgLayout.width, getTitleHeight());
        pLayout.addRule(RelativeLayout.ALIGN_LEFT, background.getId());
        pLayout.addRule(RelativeLayout.ALIGN_TOP, background.getId());
        addView(tvTitle, pLayout);

        // The close button sits in the title's top-right corner, pulled in slightly by small top
        // and right margins.
        ImageView ivClose = new ImageView(getContext());
        ivClose.setId(VTools.getId());
        ivClose.setScaleType(ImageView.ScaleType.FIT_XY);
        int size = realSize(50F);
        pLayout = new RelativeLayout.LayoutParams(size, size);
        pLayout.topMargin = realSize(3F);
        pLayout.rightMargin = realSize(5f);
        pLayout.addRule(RelativeLayout.ALIGN_TOP, tvTitle.getId());
        pLayout.addRule(RelativeLayout.ALIGN_RIGHT, tvTitle.getId());
        addView(ivClose, pLayout);

        // Delegates to mCloseBtnListener, which must be set before the user taps or the call fails
        // on null.
        ivClose.setOnClickListener(v -> this.mCloseBtnListener.onClick(this.self(), v));

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(size).into(ivClose);
        int contentHeight = realSize(260f);

        // A translucent black panel behind the scroll area. Its width is bgLayout.width -
        // itemPaddingH * 3 / 2 in integer math: 600 and 40 give 600 - 120 / 2 = 540. It is added
        // before the ScrollView, so it is drawn underneath it.
        View line = new View(getContext());
        pLayout = new RelativeLayout.LayoutParams(bgLayout.width - itemPaddingH * 3 / 2, contentHeight - realSize(5F));
        pLayout.addRule(RelativeLayout.BELOW, tvTitle.getId());
        pLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(line, pLayout);
        line.setBackgroundColor(Color.parseColor("#28000000"));


        ScrollView content = new ScrollView(getContext());
        content.setVerticalScrollBarEnabled(false);
        // fillViewport stretches the inner layout to at least the scroll height even when the text
        // is short.
        content.setFillViewport(true);
        content.setId(VTools.getId());
        padding = realSize(5f);
        // The bottom padding is doubled in place: 5 on top, 10 below. padding keeps the doubled
        // value until it is reassigned further down.
        content.setPadding(0, padding, 0, (padding *= 2));
        pLayout = new RelativeLayout.LayoutParams(bgLayout.width, contentHeight);
        pLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pLayout.addRule(RelativeLayout.BELOW, tvTitle.getId());
        addView(content, pLayout);


        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setId(VTools.getId());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // ScrollView is a FrameLayout, hence FrameLayout params; -1 means MATCH_PARENT in both
        // directions.
        content.addView(contentLayout, new FrameLayout.LayoutParams(-1, -1));

        tvMessage = new TextView(getContext());
        tvMessage.setId(VTools.getId());
        tvMessage.setLineSpacing(0, 1.15f);
        tvMessage.getPaint().setTextSize(realSizeF(20f));
        tvMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // LinkMovementMethod lets clickable spans inside mContent react to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setTextColor(Color.rgb(173, 164, 147));

        padding = realSize(10f);
        tvMessage.setPadding(itemPaddingH, padding, itemPaddingH, padding);
        // Full width (-1) and wrap-content height (-2).
        LinearLayout.LayoutParams lLayout = new LinearLayout.LayoutParams(-1, -2);
        contentLayout.addView(tvMessage, lLayout);

        tvUseTerms = new TextView(getContext());
        tvUseTerms.setId(VTools.getId());
        tvUseTerms.setSingleLine();
        tvUseTerms.setGravity(Gravity.CENTER);
        // Copies the message's text size and colours, so both link labels look like the body text.
        tvUseTerms.getPaint().setTextSize(tvMessage.getTextSize());
        tvUseTerms.setTextColor(tvMessage.getTextColors());
        lLayout = new LinearLayout.LayoutParams(-2, -2);
        lLayout.topMargin = realSize(10f);
        lLayout.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(tvUseTerms, lLayout);

        // Reads mUseTermsData when the tap happens, so data set in layoutViews or later is the
        // data passed.
        tvUseTerms.setOnClickListener(v -> this.mClickLinkListener.onClick(this.self(), mUseTermsData));

        tvPrivacyPolicy = new TextView(getContext());
        tvPrivacyPolicy.setId(VTools.getId());
        tvPrivacyPolicy.setSingleLine();
        tvPrivacyPolicy.setGravity(Gravity.CENTER);
        tvPrivacyPolicy.getPaint().setTextSize(tvMessage.getTextSize());
        tvPrivacyPolicy.setTextColor(tvUseTerms.getTextColors());
        lLayout = new LinearLayout.LayoutParams(-2, -2);
        // The chained assignment gives equal margins above and below the last label.
        lLayout.topMargin = lLayout.bottomMargin = realSize(10f);
        lLayout.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(tvPrivacyPolicy, lLayout);

        tvPrivacyPolicy.setOnClickListener(v -> this.mClickLinkListener.onClick(this.self(), mPrivacyPolicyData));

        // size is reused as the button width from here on.
        size = realSize(220f);

        int btnHeight = realSize(50F);
        TextView leftBtn = new TextView(getContext());
        leftBtn.setId(VTools.getId());
        leftBtn.setSingleLine();
        leftBtn.setGravity(Gravity.CENTER);
        leftBtn.getPaint().setTextSize(realSize(22f));
        leftBtn.setTextColor(Color.rgb(235, 229, 217));
        // Below the content, aligned to the background's left edge and inset by itemPaddingH. The
        // right button mirrors this on the right edge.
        pLayout = new RelativeLayout.LayoutParams(size, btnHeight);
        pLayout.addRule(RelativeLayout.BELOW, content.getId());
        pLayout.addRule(RelativeLayout.ALIGN_LEFT, background.getId());
        pLayout.leftMargin = itemPaddingH;
        addView(leftBtn, pLayout);

        leftBtn.setOnClickListener(v -> this.mFirstBtnListener.onClick(this.self(), v));

        ImgLoader.load("android_asset://kg-common-view/sdk__btn_2.png").skipMemoryCache()
                .asDrawable().size(pLayout.width, pLayout.height).into(leftBtn);
        // Sets the "disagree" string from resources, fitted by TvUtil.autoFitText to the button's
        // width and height.
        TvUtil.autoFitText(leftBtn, UIUtil.getString(this.getContext(), "kg_privacy_police_jp_disagree"), size, btnHeight);


        TextView rightBtn = new TextView(getContext());
        rightBtn.setId(VTools.getId());
        rightBtn.setSingleLine();
        rightBtn.setGravity(Gravity.CENTER);
        // Reads leftBtn's text size after autoFitText has run on it.
        rightBtn.getPaint().setTextSize(leftBtn.getTextSize());
        rightBtn.setTextColor(leftBtn.getTextColors());
        pLayout = new RelativeLayout.LayoutParams(size, btnHeight);
        pLayout.addRule(RelativeLayout.BELOW, content.getId());
        pLayout.addRule(RelativeLayout.ALIGN_RIGHT, background.getId());
        pLayout.rightMargin = itemPaddingH;
        addView(rightBtn, pLayout);

        rightBtn.setOnClickListener(v -> this.mSecondBtnListener.onClick(this.self(), v));

        TvUtil.autoFitText(rightBtn, UIUtil.getString(this.getContext(), "kg_privacy_police_jp_agree"), size, btnHeight);
        ImgLoader.load("android_asset://kg-common-view/sdk__btn_3.png").skipMemoryCache()
                .asDrawable().size(pLayout.width, pLayout.height).into(rightBtn);
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1168, 540});
    }

    @Override
    protected void layoutViews() {
        tvTitle.setText(mTitleText);
        tvMessage.setText(mContent);

        // mUseTermsData must be non-null here. The UnderlineSpan covers the whole value, from 0 to
        // its length, with no span flags.
        SpannableString ss = new SpannableString(mUseTermsData.getValue());
        UnderlineSpan us = new UnderlineSpan();
        ss.setSpan(us, 0, ss.length(), 0);
        tvUseTerms.setText(ss);

        ss = new SpannableString(mPrivacyPolicyData.getValue());
        us = new UnderlineSpan();
        ss.setSpan(us, 0, ss.length(), 0);
        tvPrivacyPolicy.setText(ss);
    }
}
