/*
 * Builds a full-screen translucent popup that offers coupons, then fills it from a JSON object.
 * The constructor lays out every fixed piece at once: a panel pushed right of center, a character
 * image hanging off its lower left, close and help buttons, a title, a coupon container, a tips
 * box and use and no-use buttons. bindData must come after that, because it reads those views; it
 * loads theme images and text, then builds a time-limited coupon, a universal coupon or both. A
 * time-limited coupon starts a one-second CountDownTimer that rewrites that coupon's time text
 * until it expires. The use, no-use and close buttons all close the window, and only use and
 * no-use report a result through UseCouponCallback, which must be set before either is clicked.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.TextStyleUtil;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import org.json.JSONObject;

public class CouponPopupView extends KGViewGroup {

    /**
     * Holds the one or two coupon item views, plus deer images when only one coupon is shown;
     * bindData empties it on every call.
     */
    private RelativeLayout itemsContainer;

    /**
     * Rules text from the theme's "activity_detail"; it stays null until a bindData call carries a
     * theme, and showRules then shows an empty body.
     */
    private String activityDetail;

    /**
     * Item built for the time-limited coupon; updateCountdownText looks up its time text inside
     * this view, so null makes every tick return early.
     */
    private View timeLimitCouponView;

    /**
     * The label is set in bindData rather than at construction, so the button is blank until
     * bindData runs.
     */
    private TextView useButton;

    /**
     * Its background is loaded in bindData, and npcImage is positioned against its left and bottom
     * edges.
     */
    private RelativeLayout panel;

    private ImageView npcImage;

    private TextView titleView;

    private TextView noUseButton;

    /**
     * Receives true from the use button and false from the no-use button; there is no null check
     * before the call.
     */
    private UseCouponCallback useCouponCallback;

    /**
     * At most one timer is kept here; bindData cancels the old one before creating another, and
     * onDetached cancels it and clears the field.
     */
    private CountDownTimer countDownTimer;
    /**
     * Reused across ticks and cleared before each countdown string is appended, so no text carries
     * over from the previous second.
     */
    private StringBuilder timeBuilder;
    /**
     * Width of the content column, realSize(411), set in buildContent; bindData uses it as the
     * item width when only one coupon is shown.
     */
    private int itemWidth;

    public CouponPopupView(Activity activity) {
        super(activity);
        setWindowIdentifier(CouponPopupView.class.getName());
        setWindowGroup(CouponPopupView.class.getName());
        setBackgroundColor(UIUtil.getColor(getContext(),"kg_tools__translucent"));
        // Every child view exists once this returns, which bindData relies on when it reads layout
        // params and adds items.
        initLayout();
    }
    /**
     * Wraps prefix and value in two colored font tags with a space between; both strings go into
     * the markup without escaping, so any HTML in them is parsed. API 24 and later take the
     * two-argument fromHtml in legacy mode, older releases the one-argument form.
     */
    private Spanned formatLabelValue(String prefix, String value) {
        String html = "<font color='" + "#DECDA6" + "'>" + prefix + " </font>" +
                "<font color='" + "#FFDB6E" + "'>" + value + "</font>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Builds one detached coupon item as a stack chained by BELOW rules: title, icon frame, icon
     * background, number, gear, time left; the caller attaches it with its own layout params. Note
     * the image mapping: backUrl fills the 144x174 iconView, iconUrl fills the smaller
     * iconBackgroundView and couponNumberBackground goes to the number text.
     */
    private View createCouponItem(int itemWidth, String iconUrl, String title, String couponNumber, String timeLeft, String gear, String backUrl, String couponNumberBackground) {
        RelativeLayout item = new RelativeLayout(getContext());

        // title
        TextView titleView = new TextView(getContext());
        titleView.setId(VTools.getId());
        titleView.setMaxLines(2);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#FFDECDA6"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(17));
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                itemWidth,
                KGGiftStore.realSize(40f)
        );
        item.addView(titleView, titleViewParams);
        // Fitting uses the params' fixed 40-unit height; the title is two lines at most.
        TvUtil.autoFitMoreLine(titleView, title, titleViewParams.width, titleViewParams.height);

        // icon
        ImageView iconView = new ImageView(getContext());
        iconView.setId(VTools.getId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(144f),
                KGGiftStore.realSize(174f)
        );
        iconViewParams.topMargin = KGGiftStore.realSize(5f);
        iconViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconViewParams.addRule(RelativeLayout.BELOW, titleView.getId());
        item.addView(iconView, iconViewParams);

        ImageView iconBackgroundView = new ImageView(getContext());
        iconBackgroundView.setId(VTools.getId());
        iconBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iconbgViewParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(131f),
                KGGiftStore.realSize(129f)
        );
        iconbgViewParams.topMargin = KGGiftStore.realSize(8f);
        iconbgViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The background is pinned to the frame's top plus 8, so it spans frame top +8 to +137
        // inside the 174-tall frame, centered horizontally like the frame.
        iconbgViewParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
        item.addView(iconBackgroundView, iconbgViewParams);


        // couponNumber
        TextView couponNumberView = new TextView(getContext());
        couponNumberView.setId(VTools.getId());
        couponNumberView.setGravity(Gravity.CENTER);
        couponNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(17));
        RelativeLayout.LayoutParams couponNumberViewParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(111f),
                KGGiftStore.realSize(24f)
        );
        couponNumberViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Anchored under the background, not the frame: the number spans frame top +137 to +161,
        // so it overlaps the lower part of the 174-tall frame.
        couponNumberViewParams.addRule(RelativeLayout.BELOW, iconBackgroundView.getId());
        item.addView(couponNumberView, couponNumberViewParams);
        TvUtil.autoFitHtml(
                couponNumberView, 
                formatLabelValue(UIUtil.getString(getContext(),"kg_gift_store__coupon_number"), couponNumber),
                couponNumberViewParams.width, 
                couponNumberViewParams.height
        );

        // gear
        TextView gearView = new TextView(getContext());
        gearView.setId(VTools.getId());
        gearView.setMaxLines(2);
        gearView.setGravity(Gravity.CENTER);
        gearView.setTextColor(Color.parseColor("#FFDECDA6"));
        gearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(15));
        RelativeLayout.LayoutParams gearViewParams = new RelativeLayout.LayoutParams(
                itemWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        gearViewParams.topMargin = KGGiftStore.realSize(5f);
        gearViewParams.addRule(RelativeLayout.BELOW, couponNumberView.getId());
        item.addView(gearView, gearViewParams);
        // INVISIBLE keeps the gear view in layout, so timeLeftView, chained BELOW it, stays in the
        // same place whether or not a gear value exists.
        if (TextUtils.isEmpty(gear)) {
            gearView.setVisibility(View.INVISIBLE);
        } else {
            gearView.setVisibility(View.VISIBLE);
            String gearPrefix = UIUtil.getString(getContext(),"kg_gift_store__coupon_gear");
            // The gear value is highlighted in place of the "{0}" placeholder in the prefix
            // string; when highlightText returns null, the prefix is shown plain without the
            // value.
            Spannable gearText = TextStyleUtil.highlightText(gearPrefix, Color.parseColor("#FFDB6E"), "{0}", gear);
            if (gearText == null) {
                // An explicit realSize(50) height is passed because the params height is the
                // WRAP_CONTENT constant, not a size in pixels.
                TvUtil.autoFitMoreLine(gearView, gearPrefix, gearViewParams.width, KGGiftStore.realSize(50));
            } else {
                TvUtil.autoFitMoreLineHtml(gearView, gearText, gearViewParams.width, KGGiftStore.realSize(50));
            }
        }

        // timeLeft
        TextView timeLeftView = new TextView(getContext());
        // A fixed resource id rather than a generated one, so updateCountdownText can find this
        // view later; both items may carry this id, which is why the lookup is limited to
        // timeLimitCouponView.
        timeLeftView.setId(R.id.kg_gift_store__pop_view_coupon_time_id);
        timeLeftView.setMaxLines(1);
        timeLeftView.setGravity(Gravity.CENTER);
        timeLeftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(15));
        RelativeLayout.LayoutParams timeLeftViewParams = new RelativeLayout.LayoutParams(
                itemWidth,
                KGGiftStore.realSize(35f)
        );
        timeLeftViewParams.addRule(RelativeLayout.BELOW, gearView.getId());
        item.addView(timeLeftView, timeLeftViewParams);
        // bindData passes "" for the time-limited coupon, so only the label shows until the first
        // tick, and "--:--:--" for the universal one.
        timeLeftView.setText(
                formatLabelValue(UIUtil.getString(getContext(),"kg_gift_store__coupon_countdown"), timeLeft)
        );

        // The resolved URL is what gets fetched while the raw URL is the cache key; every load
        // here falls back to the bundled default icon on error.
        ImgLoader.load(ResourceUrlCache.resolveUrl(couponNumberBackground))
                .setCustomKey(couponNumberBackground)
                .size(couponNumberViewParams.width, couponNumberViewParams.height)
                .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                .asDrawable()
                .into(couponNumberView);
        ImgLoader.load(ResourceUrlCache.resolveUrl(backUrl))
                .setCustomKey(backUrl)
                .size(iconViewParams.width, iconViewParams.height)
                .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                .into(iconView);
        // Only this load also shows the default icon as a placeholder while it is loading.
        ImgLoader.load(ResourceUrlCache.resolveUrl(iconUrl))
                .setCustomKey(iconUrl)
                .size(iconbgViewParams.width, iconbgViewParams.height)
                .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                .placeholder("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                .into(iconBackgroundView);
        return item;
    }
    /**
     * Newlines become <br> before parsing because HTML treats raw newlines as spaces; null or
     * empty input is returned as it is, without parsing.
     */
    public static CharSequence toHtmlText(String text) {
        if(!TextUtils.isEmpty(text)) {
            text = text.replace("\n", "<br>");
            return HtmlCompat.fromHtml(text,HtmlCompat.FROM_HTML_MODE_COMPACT);
        }
        return text;
    }


    /**
     * Builds the fixed frame; panel placement works from the window center. With center x, the
     * 1-wide line ends at x+1, the -299 margin puts the panel's left edge at x-298, and its 867
     * width puts the right edge at x+569.
     */
    private void initLayout() {

        // zero-width anchor at the horizontal center of the window
        View centerVerticalLine = new View(getContext());
        centerVerticalLine.setId(VTools.getId());
        RelativeLayout.LayoutParams centerVerticalLineParams = new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT);
        centerVerticalLineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(centerVerticalLine, centerVerticalLineParams);

        panel = new RelativeLayout(getContext());
        panel.setId(VTools.getId());
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(867),
                KGGiftStore.realSize(476)
        );
        panelParams.addRule(RelativeLayout.RIGHT_OF, centerVerticalLine.getId());
        panelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        panelParams.leftMargin = -KGGiftStore.realSize(299);
        addView(panel, panelParams);

        npcImage = new ImageView(getContext());
        npcImage.setId(VTools.getId());
        npcImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams npcImageParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(606),
                KGGiftStore.realSize(566)
        );
        // Aligned to the panel's left and bottom, the 606x566 image sticks out 176 past the
        // panel's left edge and, being 90 taller than the 476 panel, 90 above its top.
        npcImageParams.addRule(RelativeLayout.ALIGN_LEFT, panel.getId());
        npcImageParams.addRule(RelativeLayout.ALIGN_BOTTOM, panel.getId());
        npcImageParams.leftMargin = -KGGiftStore.realSize(176);
        addView(npcImage, npcImageParams);


        ImageView closeBtn = new ImageView(getContext());
        closeBtn.setId(VTools.getId());
        closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(40),
                KGGiftStore.realSize(40)
        );
        // Close and help buttons sit inside the panel, measured from its top-right corner, so they
        // move with it.
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnParams.topMargin = KGGiftStore.realSize(17);
        closeBtnParams.rightMargin = KGGiftStore.realSize(77);
        panel.addView(closeBtn, closeBtnParams);

        ImageView helpBtn = new ImageView(getContext());
        helpBtn.setId(VTools.getId());
        helpBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams helpBtnParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(31),
                KGGiftStore.realSize(31)
        );
        helpBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        helpBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        helpBtnParams.topMargin = KGGiftStore.realSize(55);
        helpBtnParams.rightMargin = KGGiftStore.realSize(135);
        panel.addView(helpBtn, helpBtnParams);
        helpBtn.setOnClickListener(this::onRulesClick);


        // buildContent also sets itemWidth, which bindData later reads.
        buildContent(panel);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(closeBtnParams.width)
                .into(closeBtn);
        ImgLoader.load("android_asset://kg-gift-store/sdk__exclamation_mark.png")
                .into(helpBtn);
        closeBtn.setOnClickListener(this::onCloseClick);
        // Created last; only countdown ticks use it, and those start in bindData.
        timeBuilder = new StringBuilder();
    }


    /**
     * Refreshes the time-limited coupon's countdown text; negative input (onFinish passes -1)
     * shows the expired string, otherwise the milliseconds are truncated to whole seconds, for
     * example 3,725,400 ms becomes 3725 s, and GiftStoreUtils formats them into timeBuilder.
     */
    private void updateCountdownText(long remainingMs) {
        if (timeLimitCouponView == null) return;
        TextView timeView = timeLimitCouponView.findViewById(R.id.kg_gift_store__pop_view_coupon_time_id);
        if (timeView == null) return;

        timeBuilder.setLength(0);
        Spanned countdown;
        if (remainingMs < 0) {
            countdown = formatLabelValue(UIUtil.getString(getContext(),"kg_gift_store__coupon_countdown"), UIUtil.getString(getContext(),"kg_gift_store__coupon_expired"));
        } else {
            int seconds = (int) (remainingMs / 1000);
            GiftStoreUtils.appendCountdown(timeBuilder, seconds, Integer.MAX_VALUE);
            countdown = formatLabelValue(UIUtil.getString(getContext(),"kg_gift_store__coupon_countdown"), timeBuilder.toString());
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
        // Refitting uses the text view's own layout params, itemWidth by 35 units, as set in
        // createCouponItem.
        TvUtil.autoFitHtml(timeView, countdown, params.width, params.height);
    }

    /**
     * Closes the popup first, then reports acceptance, so the callback runs after the window is
     * closed.
     */
    private void onUseButtonClick(View view) {
        closeCurrentWindow();
        useCouponCallback.onResult(true);
    }


    /**
     * Builds the right-hand column, 411 wide by 405 tall, 159 from the panel's right and 40 from
     * its top. Title, items, tips and buttons are chained by BELOW rules; the two 180-wide buttons
     * with margins 13 and 20 take 393 of the 411 units.
     */
    private void buildContent(RelativeLayout parent) {
        itemWidth = KGGiftStore.realSize(411);

        RelativeLayout content = new RelativeLayout(getContext());
        content.setId(VTools.getId());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                itemWidth,
                KGGiftStore.realSize(405)
        );
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentParams.rightMargin = KGGiftStore.realSize(159f);
        contentParams.topMargin = KGGiftStore.realSize(40f);
        parent.addView(content, contentParams);

        // title
        titleView = new TextView(getContext());
        titleView.setId(VTools.getId());
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        titleView.setTypeface(TypefaceUtil.getBoldTypeface());
        titleView.setTextColor(Color.parseColor("#FFCAB261"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(28));
        titleView.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(1), Color.parseColor("#FF543C22"));
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                itemWidth,
                KGGiftStore.realSize(38)
        );
        content.addView(titleView, titleViewParams);

        // items-parent
        itemsContainer = new RelativeLayout(getContext());
        itemsContainer.setId(VTools.getId());
        RelativeLayout.LayoutParams itemsParentParams = new RelativeLayout.LayoutParams(
                itemWidth,
                KGGiftStore.realSize(265)
        );
        itemsParentParams.addRule(RelativeLayout.BELOW, titleView.getId());
        itemsParentParams.topMargin = KGGiftStore.realSize(2f);
        content.addView(itemsContainer, itemsParentParams);

        // tips
        TextView tips = new TextView(getContext());
        tips.setId(VTools.getId());
        tips.setTextColor(Color.parseColor("#FFF29D49"));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(15));
        tips.setPadding(
                KGGiftStore.realSize(8),
                KGGiftStore.realSize(4),
                KGGiftStore.realSize(8),
                KGGiftStore.realSize(4)
        );
        // Arabic layouts align the tips text to the right, all others to the left; both center it
        // vertically.
        tips.setGravity(isArabicLanguage() ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int radius = KGGiftStore.realSize(10);
        tips.setBackground(TextStyleUtil.createRoundedDrawable(Color.parseColor("#5F141E24"), Color.parseColor("#5F141E24"),0, new float[]{radius, radius, radius, radius}));
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(
                itemWidth,
                KGGiftStore.realSize(54)
        );
        tipsParams.addRule(RelativeLayout.BELOW, itemsContainer.getId());
        content.addView(tips, tipsParams);
        // The tips text is fixed at construction and bindData does not change it.
        TvUtil.autoFitMoreLineWithNoPadding(tips, UIUtil.getString(getContext(),"kg_gift_store__coupon_tips"), tipsParams.width, tipsParams.height);

        // use
        useButton = new TextView(getContext());
        useButton.setId(VTools.getId());
        useButton.setIncludeFontPadding(false);
        useButton.setSingleLine();
        useButton.setPadding(KGGiftStore.realSize(6), 0, KGGiftStore.realSize(6), 0);
        useButton.setGravity(Gravity.CENTER);
        useButton.setTextColor(Color.parseColor("#FFFFFCF8"));
        useButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24));
        useButton.setTypeface(TypefaceUtil.getBoldTypeface());
        RelativeLayout.LayoutParams UseButtonParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(180),
                KGGiftStore.realSize(69)
        );
        UseButtonParams.addRule(RelativeLayout.BELOW, tips.getId());
        UseButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        UseButtonParams.topMargin = KGGiftStore.realSize(2);
        UseButtonParams.leftMargin = KGGiftStore.realSize(13);
        content.addView(useButton, UseButtonParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_coupon_button_ok.png").asDrawable().into(useButton);

        useButton.setOnClickListener(this::onUseButtonClick);

        // no_use
        noUseButton = new TextView(getContext());
        noUseButton.setId(VTools.getId());
        noUseButton.setIncludeFontPadding(false);
        noUseButton.setGravity(Gravity.CENTER);
        noUseButton.setSingleLine();
        noUseButton.setPadding(KGGiftStore.realSize(6), 0, KGGiftStore.realSize(6), 0);
        noUseButton.setTextColor(Color.parseColor("#FFFFFCF8"));
        noUseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24));
        noUseButton.setTypeface(TypefaceUtil.getBoldTypeface());
        RelativeLayout.LayoutParams noUseButtonParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(180),
                KGGiftStore.realSize(69)
        );
        noUseButtonParams.addRule(RelativeLayout.RIGHT_OF, useButton.getId());
        noUseButtonParams.addRule(RelativeLayout.BELOW, tips.getId());
        noUseButtonParams.topMargin = KGGiftStore.realSize(2);
        noUseButtonParams.leftMargin = KGGiftStore.realSize(20);
        content.addView(noUseButton, noUseButtonParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_coupon_button_no.png").asDrawable().into(noUseButton);
        noUseButton.setOnClickListener(this::onNoUseButtonClick);
    }

    /**
     * Only builds the timer with a one-second interval; the caller must cancel any earlier timer
     * and call start. Each tick passes the remaining milliseconds on, and finishing passes -1 to
     * show the expired text.
     */
    private void createCountdownTimer(long durationMs) {
        countDownTimer = new CountDownTimer(durationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText(millisUntilFinished);
            }
            @Override
            public void onFinish() {
                updateCountdownText(-1);
            }
        };
    }

    /**
     * Same order as the use button: close first, then report false.
     */
    private void onNoUseButtonClick(View view) {
        closeCurrentWindow();
        useCouponCallback.onResult(false);
    }


    /**
     * Opens a separate text popup on KGTools' activity, not this view's context; the rules text is
     * converted with toHtmlText, so newlines in it become line breaks.
     */
    private void showRules() {
        TextPopupView textPopupView = new TextPopupView(KGTools.getActivity());
        textPopupView.setTitle(UIUtil.getString(KGTools.getActivity(),"kg_gift_store__cumulative_rules"));

        String rulesContent = TextUtils.isEmpty(activityDetail) ? "" : activityDetail;
        CharSequence content = toHtmlText(rulesContent);
        textPopupView.setContentText(content);
        KGTools.showKGView(textPopupView);
    }

    private void onRulesClick(View view) {
        showRules();
    }

    private void onCloseClick(View view) {
        closeCurrentWindow();
    }


    /**
     * Fills the popup and can be called again: button labels are refitted, theme assets load only
     * when "theme_source" exists, and the item container is rebuilt from scratch. Missing theme
     * keys come back as "" from optString, while a missing theme leaves every URL null.
     */
    public void bindData(JSONObject data) {
        ViewGroup.LayoutParams noUseButtonParams = noUseButton.getLayoutParams();
        TvUtil.autoFitTextWithNoPadding(noUseButton, UIUtil.getString(getContext(),"kg_gift_store__no_use"), noUseButtonParams.width, noUseButtonParams.height);

        ViewGroup.LayoutParams useButtonParams = useButton.getLayoutParams();
        TvUtil.autoFitTextWithNoPadding(useButton, UIUtil.getString(getContext(),"kg_gift_store__coupon_use"), useButtonParams.width, useButtonParams.height);


        String backUrl = null;
        String npcUrl = null;
        String titleText = null;
        String rightDeerUrl = null;
        String leftDeerUrl = null;
        String itemBackgroundUrl = null;
        String txtBackgroundUrl = null;
        JSONObject theme = data.optJSONObject("theme_source");
        if (theme != null) {
            backUrl = theme.optString("background");
            npcUrl = theme.optString("npc_pic");
            titleText = theme.optString("activity_title");
            activityDetail = theme.optString("activity_detail");
            leftDeerUrl = theme.optString("deer_left");
            rightDeerUrl = theme.optString("deer_right");
            txtBackgroundUrl = theme.optString("txt_background");
            itemBackgroundUrl = theme.optString("item_background");

            RelativeLayout.LayoutParams panelLayoutParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();
            ImgLoader.load(ResourceUrlCache.resolveUrl(backUrl))
                    .asDrawable()
                    .setCustomKey(backUrl)
                    .size(panelLayoutParams.width, panelLayoutParams.height)
                    .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                    .into(panel);

            RelativeLayout.LayoutParams npcImageLayoutParams = (RelativeLayout.LayoutParams) npcImage.getLayoutParams();
            ImgLoader.load(ResourceUrlCache.resolveUrl(npcUrl))
                    .setCustomKey(npcUrl)
                    .size(npcImageLayoutParams.width, npcImageLayoutParams.height)
                    .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                    .into(npcImage);

            ViewGroup.LayoutParams titleViewParams = titleView.getLayoutParams();
            TvUtil.autoFitTextWithNoPadding(titleView, titleText, titleViewParams.width, titleViewParams.height);
        }

        // Cleared before the new items are built so a stale item is never updated by the
        // countdown.
        timeLimitCouponView = null;
        itemsContainer.removeAllViews();
        JSONObject timeLimitCoupon = data.optJSONObject("time_limit_coupon");
        JSONObject universalCoupon = data.optJSONObject("universal_coupon");
        // With both coupons each item is realSize(205) wide, two of them fitting the 411 container
        // side by side; a single coupon takes the full 411.
        int itemWidth = (timeLimitCoupon != null && universalCoupon != null) ? KGGiftStore.realSize(205) : this.itemWidth;

        if (timeLimitCoupon != null) {
            String product_id = timeLimitCoupon.optString("product_id");
            String name = timeLimitCoupon.optString("name");
            String icon = timeLimitCoupon.optString("icon");
            // optInt and optLong yield 0 for missing keys, so a missing end_time gives a negative
            // duration.
            int nums = timeLimitCoupon.optInt("nums");
            long endTime = timeLimitCoupon.optLong("end_time");
            long curTime = KGGiftStore.get().getConfig().getServerTime();

            String timerStr = "";
            // Shown as the gear line; an empty name hides it.
            String gearText = getProductName(product_id);

            timeLimitCouponView = createCouponItem(
                    itemWidth,
                    icon,
                    name,
                    String.valueOf(nums),
                    timerStr,
                    gearText,
                    itemBackgroundUrl,
                    txtBackgroundUrl);

            // Cancelled before replacement so only one timer writes to the time text.
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            // end_time is taken as seconds and server time as milliseconds: end_time 5000 with
            // server time 1,400,000 gives 5,000,000 - 1,400,000 = 3,600,000 ms, one hour. A past
            // end time gives a non-positive duration, for which CountDownTimer.start calls
            // onFinish right away and the expired text appears.
            createCountdownTimer(endTime * 1000 - curTime);
            countDownTimer.start();
        }

        View universalCouponView = null;

        if (universalCoupon != null) {
            String name = universalCoupon.optString("name");
            String icon = universalCoupon.optString("icon");
            int nums = universalCoupon.optInt("nums");
            // The universal coupon has no countdown or gear: its time shows "--:--:--" and null
            // hides the gear line.
            universalCouponView = createCouponItem(
                    itemWidth,
                    icon,
                    name,
                    String.valueOf(nums),
                    "--:--:--",
                    null,
                    itemBackgroundUrl,
                    txtBackgroundUrl);
        }

        // Two coupons sit at the container's left and right edges, each realSize(205) wide and
        // full height.
        if (timeLimitCouponView != null && universalCouponView != null) {
            RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(
                    itemWidth,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            itemsContainer.addView(timeLimitCouponView, LayoutParams);

            RelativeLayout.LayoutParams universalCouponParams = new RelativeLayout.LayoutParams(
                    itemWidth,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            universalCouponParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            itemsContainer.addView(universalCouponView, universalCouponParams);
        } else {
            // With one coupon, the deer images go in first so the coupon item, added last, draws
            // above them; with no coupon the container stays empty.
            View singleCouponView = timeLimitCouponView != null ? timeLimitCouponView : universalCouponView;
            if (singleCouponView != null) {

                // left deer
                ImageView leftDeerView = new ImageView(getContext());
                leftDeerView.setId(VTools.getId());
                leftDeerView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams leftDeerViewParams = new RelativeLayout.LayoutParams(
                     KGGiftStore.realSize(86),
                     KGGiftStore.realSize(126)
                );
                leftDeerViewParams.addRule(RelativeLayout.ALIGN_LEFT);
                leftDeerViewParams.topMargin = KGGiftStore.realSize(52f);
                itemsContainer.addView(leftDeerView, leftDeerViewParams);

                // right deer
                ImageView rightDeerView = new ImageView(getContext());
                rightDeerView.setId(VTools.getId());
                rightDeerView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams rightDeerViewParams = new RelativeLayout.LayoutParams(
                        KGGiftStore.realSize(86),
                        KGGiftStore.realSize(126)
                );
                rightDeerViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightDeerViewParams.topMargin = KGGiftStore.realSize(52f);
                itemsContainer.addView(rightDeerView, rightDeerViewParams);

                RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                // The item fills the container; its inner views are 411 wide, equal to the
                // container width.
                itemsContainer.addView(singleCouponView, LayoutParams);

                ImgLoader.load(ResourceUrlCache.resolveUrl(leftDeerUrl))
                        .setCustomKey(leftDeerUrl)
                        .size(leftDeerViewParams.width, leftDeerViewParams.height)
                        .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                        .into(leftDeerView);
                ImgLoader.load(ResourceUrlCache.resolveUrl(rightDeerUrl))
                        .setCustomKey(rightDeerUrl)
                        .size(rightDeerViewParams.width, rightDeerViewParams.height)
                        .error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png")
                        .into(rightDeerView);
            }
        }

    }

    /**
     * Looks the product up through the config's parseArray; entry 4 is used when the config is
     * free, entry 0 otherwise, so a free config needs at least five entries. A null array or a
     * null entry yields "".
     */
    public String getProductName(String product_id) {
        KGGiftStore kgGiftStore = KGGiftStore.get();
        GiftStoreData config = kgGiftStore.getConfig();
        String productName = null;
        String[] payList = config.parseArray(product_id);
        if (payList != null) {
            if(config.isFree()){
                productName = payList[4];
            }else{
                productName = payList[0];
            }
        }
        if (productName == null) {
            productName = "";
        }
        return productName;
    }

    /**
     * True only when the "lang" property is a String beginning with "ar", "AR" or "Ar"; a missing
     * or non-string value gives false.
     */
    public boolean isArabicLanguage(){
        Object rawValue = KGTools.getProperties("lang");
        return rawValue instanceof String && (((String) rawValue).startsWith("ar") || ((String) rawValue).startsWith("AR") || ((String) rawValue).startsWith("Ar"));
    }

    /**
     * Stopping the timer before detaching keeps ticks from rewriting a view that is no longer
     * shown; the field is cleared so bindData's cancel check skips it.
     */
    @Override
    protected void onDetached() {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDetached();
    }

    public void setUseCouponCallback(UseCouponCallback useCouponCallback) {
        this.useCouponCallback = useCouponCallback;
    }

    /**
     * use is true from the use button and false from the no-use button; the close button does not
     * call it.
     */
    public interface UseCouponCallback {
        void onResult(boolean use);
    }
}
