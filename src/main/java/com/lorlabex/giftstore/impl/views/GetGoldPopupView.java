/*
 * Builds a pop-up announcing a gold reward, dimmed with SHADOW_COLOR. In the constructor it
 * creates a scaled background panel, a close button, a gradient title, the gold image and a row
 * with the gold label and amount. Callers chain setters for title, reward text, primary text,
 * click listener, button background and single-button mode, then finish with show(). show lays out
 * one or two buttons inside the panel and passes the view to KGTools.showKGView. The primary
 * button is created by whichever setter needs it first, and the secondary button is created inside
 * show. On detach the image loader's memory cache is cleared.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.event.ScreenScaleUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.animation.LayoutUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

public class GetGoldPopupView extends KGViewGroup {

    /**
     * Called with null from onDetached, but only when it is non-null.
     */
    private OnKGViewClosedListener closeListener;

    /**
     * The panel, 1265 by 812 before scaling, centered in this view. All other parts live in it,
     * including the buttons that show adds.
     */
    private final RelativeLayout contentLayout;
    private final TextView titleView;
    /**
     * Shows the amount after the gold label; setRewardText writes " +N" into it.
     */
    private final LayeredTextView rewardView;

    /**
     * The right-hand button of the two-button layout; the primary button is laid out to its left.
     */
    private TextView secondaryButton;
    private TextView primaryButton;

    /**
     * Slot 0 holds the text given to setPrimaryText and slot 1 the secondary button's text. Both
     * are read only inside show.
     */
    private String[] buttonTexts = new String[2];
    /**
     * False by default, so show builds two buttons unless useSingleButton was called first.
     */
    private boolean singleButton;

    public GetGoldPopupView() {
        super(KGTools.getActivity());

        LayoutUtil.playLayoutAnimation(this);
        this.setClipChildren(false);

        Activity activity = KGTools.getActivity();
        this.setBackgroundColor(KGGiftStoreViewImpl.SHADOW_COLOR);

        // Every size here is a fixed value scaled by ScreenScaleUtil.toScaledPx, and the
        // background image is loaded at the same scaled panel size.
        int bgWidth = ScreenScaleUtil.toScaledPx(1265f);
        int bg_height = ScreenScaleUtil.toScaledPx(812f);

        contentLayout = new RelativeLayout(activity);
        contentLayout.setClipChildren(false);

        LayoutParams bgParams = new LayoutParams(bgWidth, bg_height);
        bgParams.addRule(CENTER_IN_PARENT);
        this.addView(contentLayout, bgParams);

        {
            ImageView bgView = new ImageView(activity);

            LayoutParams pp = new LayoutParams(bgWidth, bg_height);
            pp.addRule(ALIGN_PARENT_RIGHT);
            pp.addRule(ALIGN_PARENT_TOP);
            contentLayout.addView(bgView, pp);

            ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png")
                    .size(bgWidth, bg_height)
                    .into(bgView);
        }

        // Declared outside the block because the title later aligns its right edge to the close
        // button by this id.
        int closeButtonId;
        {
            int closeWidth = ScreenScaleUtil.toScaledPx(70f);
            int closeHeight = ScreenScaleUtil.toScaledPx(70f);

            ImageView closeButton = new ImageView(activity);
            closeButtonId = VTools.getId();
            closeButton.setId(closeButtonId);
            closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

            LayoutParams pp = new LayoutParams(closeWidth, closeHeight);
            pp.addRule(ALIGN_PARENT_TOP);
            pp.addRule(ALIGN_PARENT_RIGHT);
            // The close button is 70 by 70 before scaling, 40 from the panel's top and 30 from its
            // right edge.
            pp.topMargin = ScreenScaleUtil.toScaledPx(40f);
            pp.rightMargin = ScreenScaleUtil.toScaledPx(30f);
            contentLayout.addView(closeButton, pp);

            ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                    .size(pp.width, pp.height)
                    .into(closeButton);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the pop-up triggers onDetached, which clears the cache and notifies
                    // closeListener.
                    GetGoldPopupView.this.closeCurrentWindow();
                }
            });
        }

        {
            int titleHeight = ScreenScaleUtil.toScaledPx(70f);

            int gradientStartColor = Color.rgb(255, 240, 136);
            int gradientEndColor = Color.rgb(194, 166, 81);
            int[] gradientColors = {gradientStartColor, gradientEndColor};
            float[] gradientPositions = {0f, 0.65f};
            // A vertical gradient from light yellow at the title's top to darker gold at 65% of
            // its 70-unit height, held at the end color below that.
            Shader gradient = new LinearGradient(0f, 0f, 0f, titleHeight, gradientColors, gradientPositions, Shader.TileMode.CLAMP);

            titleView = new TextView(activity);
            titleView.setId(VTools.getId());
            titleView.setGravity(Gravity.CENTER);
            titleView.setSingleLine();
            // The start color is set as the plain text color, while the shader on the paint sets
            // the colors actually drawn.
            titleView.setTextColor(gradientStartColor);
            titleView.getPaint().setShader(gradient);

            // The title is as wide as the panel minus one title height, 1265 − 70 = 1195 before
            // scaling, and its right edge lines up with the close button's right edge.
            LayoutParams pp = new LayoutParams(bgWidth - titleHeight, titleHeight);
            pp.addRule(ALIGN_PARENT_TOP);
            pp.addRule(ALIGN_RIGHT, closeButtonId);
            pp.topMargin = ScreenScaleUtil.toScaledPx(38f);
            contentLayout.addView(titleView, pp);
        }

        {
            RelativeLayout goldPanel = new RelativeLayout(activity);

            LayoutParams pp = new LayoutParams(
                    ScreenScaleUtil.toScaledPx(1076f),
                    ScreenScaleUtil.toScaledPx(378f)
            );
            pp.addRule(CENTER_HORIZONTAL);
            pp.addRule(ALIGN_PARENT_TOP);
            // The gold panel is 1076 by 378 and starts 162 from the panel top.
            pp.topMargin = ScreenScaleUtil.toScaledPx(162f);
            contentLayout.addView(goldPanel, pp);

            {
                ImageView goldPanelBg = new ImageView(activity);
                goldPanelBg.setId(VTools.getId());

                LayoutParams gp = new LayoutParams(
                        ScreenScaleUtil.toScaledPx(1076f),
                        ScreenScaleUtil.toScaledPx(278f)
                );
                // The 278-tall background strip is centered in the 378-tall gold panel, leaving
                // (378 − 278) / 2 = 50 above and below, where the taller gold image reaches.
                gp.addRule(CENTER_VERTICAL);
                goldPanel.addView(goldPanelBg, gp);

                ImgLoader.load("android_asset://kg-gift-store/sdk__get_gold_bg.png")
                        .asDrawable()
                        .into(goldPanelBg);
            }

            {
                ImageView goldImage = new ImageView(activity);

                LayoutParams gp = new LayoutParams(
                        ScreenScaleUtil.toScaledPx(434f),
                        ScreenScaleUtil.toScaledPx(378f));
                // At 434 by 378 the gold image fills the gold panel's full height and sits
                // centered over the strip.
                gp.addRule(CENTER_IN_PARENT);
                goldPanel.addView(goldImage, gp);

                ImgLoader.load("android_asset://kg-gift-store/sdk__get_gold.png")
                        .asDrawable()
                        .into(goldImage);
            }

            {
                LinearLayout rewardLayout = new LinearLayout(activity);
                rewardLayout.setId(VTools.getId());
                rewardLayout.setOrientation(LinearLayout.HORIZONTAL);
                rewardLayout.setGravity(Gravity.CENTER);

                LayoutParams rp = new LayoutParams(
                        ScreenScaleUtil.toScaledPx(446f),
                        ScreenScaleUtil.toScaledPx(90f)
                );
                rp.addRule(ALIGN_PARENT_BOTTOM);
                // The negative margin places the row's bottom 14 scaled px below the gold panel's
                // bottom edge.
                rp.bottomMargin = -ScreenScaleUtil.toScaledPx(14f);
                rp.addRule(CENTER_HORIZONTAL);
                goldPanel.addView(rewardLayout, rp);

                ImageView rewardIcon = new ImageView(activity);
                rewardIcon.setId(VTools.getId());
                rewardIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                LayoutParams iconParams = new LayoutParams(
                        ScreenScaleUtil.toScaledPx(72f),
                        ScreenScaleUtil.toScaledPx(56f)
                );
                iconParams.addRule(ALIGN_PARENT_LEFT);
                iconParams.addRule(CENTER_VERTICAL);
                rewardLayout.addView(rewardIcon, iconParams);

                ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                        .size(iconParams.width, iconParams.height)
                        .into(rewardIcon);


                LayeredTextView rewardNameView = new LayeredTextView(activity);
                rewardNameView.setTextSize(ScreenScaleUtil.toScaledFloat(36f));
                rewardNameView.setTextColor(Color.parseColor("#A78349"));
                rewardNameView.setShadow(ScreenScaleUtil.toScaledFloat(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
                rewardNameView.setGradient(Color.parseColor("#A78349"), Color.parseColor("#FFF29E"));

                // A fixed 100 wide and -1 (MATCH_PARENT) tall, with a 20 start margin from the
                // icon; the text is the localized "kg_gift_store__gold" string.
                LayoutParams rewardNameViewLayoutParams = new LayoutParams(ScreenScaleUtil.toScaledPx(100f), -1);
                rewardNameViewLayoutParams.setMarginStart(ScreenScaleUtil.toScaledPx(20f));
                rewardLayout.addView(rewardNameView, rewardNameViewLayoutParams);
                rewardNameView.setText(UIUtil.getString(activity, "kg_gift_store__gold"));


                rewardView = new LayeredTextView(activity);
                rewardView.setId(VTools.getId());

                // The amount view is 120 wide and matches the row's height. It has the same size,
                // shadow and gradient as the label, so both read as one line.
                LayoutParams rewardParams = new LayoutParams(ScreenScaleUtil.toScaledPx(120f), -1);
                rewardView.setTextColor(Color.parseColor("#A78349"));
                rewardView.setTextSize(ScreenScaleUtil.toScaledFloat(36f));
                rewardView.setShadow(ScreenScaleUtil.toScaledFloat(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
                rewardView.setGradient(Color.parseColor("#A78349"), Color.parseColor("#FFF29E"));
                rewardLayout.addView(rewardView, rewardParams);
            }
        }

    }


    // 创建按钮的通用方法
    private TextView createButton() {
        // Each button gets its own generated id, which the two-button layout needs for LEFT_OF.
        // The 22 text size set here is replaced by 38 scaled in show.
        TextView button = new TextView(KGTools.getActivity());
        button.setId(VTools.getId());
        button.setSingleLine();
        button.setTextColor(Color.parseColor("#FFFDCC"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22f));
        // A shadow of radius 1 with no offset gives the text a dark outline.
        button.setShadowLayer(
                1f,
                0f,
                0f,
                Color.parseColor("#2B1D17"));
        button.setGravity(Gravity.CENTER);
        int padding = KGGiftStore.realSize(10f);
        button.setPadding(padding, 0, padding, 0);
        return button;
    }

    public GetGoldPopupView setPrimaryClickListener(OnKGClickListener<GetGoldPopupView> listener) {
        if (primaryButton == null) primaryButton = createButton();
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives this pop-up and the clicked view.
                listener.onClick(GetGoldPopupView.this, v);
            }
        });
        return this;
    }

    public GetGoldPopupView setBackgroundImage(String backgroundImage) {
        if (primaryButton == null) primaryButton = createButton();
        // 需要展示背景图,则图片需要九宫切图
        ImgLoader.load(backgroundImage)
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(ScreenScaleUtil.getScale()) {
                    @Override
                    public int[] getDivX(int bmpWidth) {
                        // Returned as nine-patch divs: the stretchable columns are the two middle
                        // pixels. For a 200-pixel-wide image that is 99 to 100, so both ends keep
                        // their width as the button gets wider.
                        return new int[]{bmpWidth / 2 - 1, bmpWidth / 2};
                    }

                    @Override
                    public int[] getDivY(int bmpHeight) {
                        // The whole height is one stretch range, so the image scales freely in
                        // height.
                        return new int[]{0, bmpHeight};
                    }
                })
                .into(primaryButton);
        return this;
    }

    public GetGoldPopupView useSingleButton() {
        // show reads this flag once when it lays out the buttons, so it has to be set before show.
        this.singleButton = true;
        return this;
    }

    public GetGoldPopupView setPrimaryText(String translateKey) {
        if (primaryButton == null) primaryButton = createButton();
        // Only stored: show passes this string as is to autoFitText, so calling this after show
        // changes nothing on screen.
        buttonTexts[0] = translateKey;
        return this;
    }

    public GetGoldPopupView setRewardText(String reward) {
        // Example: null, "", "0" and "null" all become " +0", while "250" becomes " +250".
        if (TextUtils.isEmpty(reward) || "0".equals(reward) || "null".equals(reward))
            reward = "0";
        reward = " +" + reward;
        rewardView.setText(reward);
        return this;
    }


    public void show() {
        // 设置按钮布局参数
        RelativeLayout.LayoutParams buttonParams;
        // Both layouts use buttons 355 by 65 before scaling, placed 56 above the panel's bottom
        // edge.
        int buttonWidth = ScreenScaleUtil.toScaledPx(355f);
        int buttonHeight = ScreenScaleUtil.toScaledPx(65f);
        int bottomMargin = ScreenScaleUtil.toScaledPx(56f);

        if (singleButton) {
            // 单按钮配置
            buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buttonParams.bottomMargin = bottomMargin;

            contentLayout.addView(primaryButton, buttonParams);

            // 设置按钮文本
            primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ScreenScaleUtil.toScaledFloat(38f));
            // The 38 scaled size replaces the 22 from createButton before the text is fitted to
            // the 355 by 65 button box.
            TvUtil.autoFitText(primaryButton, buttonTexts[0], buttonParams.width, buttonParams.height);
        } else {
            // 双按钮配置
            buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.bottomMargin = bottomMargin;
            // Before scaling, the secondary button spans 1265 − 188 − 355 = 722 to 1077.
            buttonParams.rightMargin = ScreenScaleUtil.toScaledPx(188f);


            // secondaryButton is only read here and has no setter, so it is created here when
            // still unset.
            if (secondaryButton == null) secondaryButton = createButton();
            contentLayout.addView(secondaryButton, buttonParams);
            // 主按钮配置
            RelativeLayout.LayoutParams primaryParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            primaryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            primaryParams.addRule(RelativeLayout.LEFT_OF, secondaryButton.getId());
            primaryParams.bottomMargin = bottomMargin;
            // With LEFT_OF and a 180 right margin, the primary button ends at 722 − 180 = 542 and
            // starts at 542 − 355 = 187 before scaling.
            primaryParams.rightMargin = ScreenScaleUtil.toScaledPx(180f);

            contentLayout.addView(primaryButton, primaryParams);

            // 自动适配文本大小
            primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ScreenScaleUtil.toScaledFloat(38f));
            TvUtil.autoFitText(primaryButton, buttonTexts[0], primaryParams.width, primaryParams.height);
            secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ScreenScaleUtil.toScaledFloat(38f));
            TvUtil.autoFitText(secondaryButton, buttonTexts[1], buttonParams.width, buttonParams.height);
        }
        // Called only after the buttons are in the panel, so the pop-up appears complete.
        KGTools.showKGView(GetGoldPopupView.this);
    }

    public GetGoldPopupView setTitleText(String title) {
        // The title's layout params from the constructor, 1195 by 70 before scaling, are the box
        // the text is fitted into.
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaleUtil.toScaledFloat(44f));
        TvUtil.autoFitText(titleView, title, layoutParams.width, layoutParams.height);
        return this;
    }

    @Override
    protected void onDetached() {
        // Clears the image loader's whole memory cache, not only the entries for this pop-up.
        ImgLoader.getCache().clearAllMemoryCache();
        if (this.closeListener != null) {
            this.closeListener.onClosed(null);
        }
    }

}
