/*
 * Builds a popup that shows one package group, the first entry of the tab's groupData, and lets
 * the user page through its gift packages with arrows. For the selected package it shows gold,
 * discount, reward items, price, a countdown with remaining times, a coupon badge, a description
 * panel and a buy button. initView builds the whole view tree once. onAttached fills it through
 * updateUI and starts a runnable that reposts itself every second until detached. mChainInfo is
 * the shared state: its selectedIndex decides which package every update method reads, the arrow
 * clicks move it, and updateData replaces the group with the matching one from the store config.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.PropHolder;
import com.lorlabex.giftstore.impl.adapter.RowAdapter;
import com.lorlabex.giftstore.impl.views.pack.VoucherView;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

/**
 * Popup for a single package group. mTabInfo, actionFrom, startBuy, closeCurrentWindow,
 * showLoading, hideLoading and isDetached are inherited. The class is itself the click listener
 * for both arrows, and onClick tells them apart by view id.
 */
public class PopViewGiftPkgImpl extends BasePopView implements View.OnClickListener {

    /**
     * Background image. Its id anchors most other children through ALIGN_TOP, ALIGN_LEFT and
     * ALIGN_RIGHT rules, and its layout size is reused for the description and error overlays.
     */
    private ImageView iv_bg;
    private TextView tv_chain_name;
    private ImageView iv_right_arrow;
    private ImageView iv_left_arrow;
    private TextView tv_time_and_count;
    /**
     * Copy of the gold text in the shadow color, drawn at the same spot under tv_gold.
     * updatePropUI keeps its text and size equal to tv_gold.
     */
    private TextView tv_gold_shadow;
    /**
     * Shadow copy of tv_discount, kept in the same position, rotation, text and size.
     */
    private TextView tv_discount_shadow;
    private ImageView iv_label_icon;
    private TextView tv_label;
    private TextView tv_gold;
    private TextView tv_discount;
    private ImageView iv_banner;
    private RelativeLayout rl_desc;
    private RecyclerView rv_props;
    private TextView tv_bonus;
    private TextView tv_price;
    private RelativeLayout rl_error;
    /**
     * Coupon badge. It is shown only when the selected package has a non-null coupon.
     */
    private VoucherView voucherView;
    /**
     * Help button. updateUI hides it when the group's desc is empty, and a click opens the
     * description panel.
     */
    private View v_question_mark;

    /**
     * Group on screen. initData sets it and updateData may replace it. Its selectedIndex indexes
     * gifts and is read by the countdown, the item popup, the buy click and every UI update.
     */
    private PackageGroup mChainInfo;
    /**
     * Stays null until the first showDesc call builds the description panel. Later calls reuse it.
     */
    private TextView tv_desc;
    /**
     * Reused buffer for the countdown and times line. handleTimeAndCount clears it at the start of
     * each call, and that call runs once per second while attached.
     */
    private StringBuilder timeAndCount;

    public PopViewGiftPkgImpl(BaseWindow window) {
        super(window);
    }

    @Override
    protected void initData() {
        // Only the first group of the tab is used. initView reads mChainInfo when it loads the
        // discount tag, so this must have run before it.
        mChainInfo = mTabInfo.groupData.get(0);
    }

    @Override
    protected void initView() {

        // Semi-transparent color behind the centered content, dimming whatever lies under the
        // popup.
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));

        RelativeLayout contentLayout = new RelativeLayout(getContext());
        // Fixed 1136 x 640 design-size canvas centered in this view. Every size below goes through
        // realSize in the same way, so the layout keeps its proportions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(1136), KGGiftStore.realSize(640));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentLayout, layoutParams);

        // The background is added first because RelativeLayout draws children in the order they
        // are added, so every later child is drawn on top of it.
        iv_bg = new ImageView(getContext());
        iv_bg.setId(VTools.getId());

        iv_bg.setBackground(null);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // bgW and bgH are kept because the description and error overlays use the same size, so
        // they cover the background exactly.
        int bgW = KGGiftStore.realSize(820);
        int bgH = KGGiftStore.realSize(470);
        layoutParams = new RelativeLayout.LayoutParams(bgW, bgH);
        layoutParams.topMargin = KGGiftStore.realSize(95);
        layoutParams.leftMargin = KGGiftStore.realSize(180);
        contentLayout.addView(iv_bg, layoutParams);

        // 帮助
        int size = KGGiftStore.realSize(42);
        // Help icon in the background's top-right corner, 8 units down and 80 units in from the
        // right edge.
        v_question_mark = new View(getContext());
        v_question_mark.setId(VTools.getId());
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.topMargin = KGGiftStore.realSize(8);
        layoutParams.rightMargin = KGGiftStore.realSize(80);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
        contentLayout.addView(v_question_mark, layoutParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__question_mark.png").asDrawable().size(size).into(v_question_mark);

        // 名称
        int leftMargin = KGGiftStore.realSize(327);
        int w = KGGiftStore.realSize(340);
        tv_chain_name = new TextView(getContext());
        tv_chain_name.setId(VTools.getId());
        // Bottom gravity keeps the name on the lower edge of its 55-unit-high box.
        tv_chain_name.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        tv_chain_name.setSingleLine();
        tv_chain_name.setTextColor(Color.rgb(255, 192, 42));
        Typeface chainNametypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF");
        tv_chain_name.setTypeface(chainNametypeface);
        tv_chain_name.setShadowLayer(0.5f, 0.75f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_chain_name.setPadding(KGGiftStore.realSize(10), 0, 0, 0);
        layoutParams = new RelativeLayout.LayoutParams(w, KGGiftStore.realSize(55));
        layoutParams.leftMargin = leftMargin;
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        contentLayout.addView(tv_chain_name, layoutParams);


        // Bold face shared by the gold, discount, price and label texts.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
        // 购买包的金币阴影
        tv_gold_shadow = new TextView(getContext());
        tv_gold_shadow.setId(VTools.getId());
        tv_gold_shadow.setGravity(Gravity.LEFT | Gravity.TOP);
        tv_gold_shadow.setSingleLine();
        tv_gold_shadow.setTypeface(typeface);
        tv_gold_shadow.setTextColor(KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_gold_shadow.setPadding(KGGiftStore.realSize(10), 0, 0, 0);
        // Same width as the name and placed directly below it, so the gold line sits under the
        // group name.
        layoutParams = new RelativeLayout.LayoutParams(w, KGGiftStore.realSize(60));
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.BELOW, tv_chain_name.getId());
        layoutParams.leftMargin = leftMargin;
        contentLayout.addView(tv_gold_shadow, layoutParams);

        tv_gold_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);


        // 购买包的金币
        tv_gold = new TextView(getContext());
        tv_gold.setId(VTools.getId());
        // tv_gold copies the shadow's gravity and padding so its glyphs land exactly over the
        // shadow copy's glyphs.
        tv_gold.setGravity(tv_gold_shadow.getGravity());
        tv_gold.setSingleLine();
        tv_gold.setTypeface(typeface);
        tv_gold.setTextColor(Color.rgb(255, 255, 163));
        int paddingLeft = tv_gold_shadow.getPaddingLeft();
        int paddingTop = tv_gold_shadow.getPaddingTop();
        int paddingRight = tv_gold_shadow.getPaddingRight();
        int paddingBottom = tv_gold_shadow.getPaddingBottom();
        tv_gold.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // At this point layoutParams still holds the shadow's params, so the new params get the
        // same width and height. Aligning left and top to the shadow makes the two views overlap.
        layoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, tv_gold_shadow.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, tv_gold_shadow.getId());
        contentLayout.addView(tv_gold, layoutParams);


        // 折扣背景
        ImageView tv_label_bg = new ImageView(getContext());
        tv_label_bg.setId(VTools.getId());
        int discountSize = KGGiftStore.realSize(100);
        layoutParams = new RelativeLayout.LayoutParams(discountSize, discountSize);
        layoutParams.topMargin = KGGiftStore.realSize(30);
        layoutParams.rightMargin = KGGiftStore.realSize(60);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
        contentLayout.addView(tv_label_bg, layoutParams);
        // The tag URL comes from the group. It is resolved through ResourceUrlCache, and the raw
        // string serves as the cache key. The bundled asset shows while loading and on error.
        String url_tv_discount_bg = mChainInfo.getBigDiscountTag();
        ImgLoader.load(ResourceUrlCache.resolveUrl(url_tv_discount_bg)).setCustomKey(url_tv_discount_bg)
                 .placeholder("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                 .error("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                 .size(discountSize)
                 .into(tv_label_bg);


        // 折扣阴影
        tv_discount_shadow = new TextView(getContext());
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setGravity(Gravity.CENTER);
        tv_discount_shadow.setSingleLine();
        // The -20 degree tilt is copied to tv_discount below, so the text and its shadow stay
        // parallel.
        tv_discount_shadow.setRotation(-20);
        tv_discount_shadow.setTypeface(typeface);
        tv_discount_shadow.setTextColor(KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_discount_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        layoutParams = new RelativeLayout.LayoutParams(discountSize, discountSize);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, tv_label_bg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, tv_label_bg.getId());
        contentLayout.addView(tv_discount_shadow, layoutParams);

        // 折扣
        tv_discount = new TextView(getContext());
        tv_discount.setId(VTools.getId());
        tv_discount.setGravity(tv_discount_shadow.getGravity());
        tv_discount.setSingleLine();
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.rgb(255, 185, 110));
        paddingLeft = tv_discount_shadow.getPaddingLeft();
        paddingTop = tv_discount_shadow.getPaddingTop();
        paddingRight = tv_discount_shadow.getPaddingRight();
        paddingBottom = tv_discount_shadow.getPaddingBottom();
        tv_discount.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // layoutParams holds the shadow's 100 x 100 params here, so the discount text gets the
        // same box.
        layoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, tv_discount_shadow.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, tv_discount_shadow.getId());
        contentLayout.addView(tv_discount, layoutParams);
        // Vertical gradient for the discount text. It starts pale yellow at the top and reaches
        // orange at 30% of the height. CLAMP keeps it orange below that point. For a 100-pixel box
        // with no bottom padding, the color stops changing at 30 pixels.
        int[] colors = new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
        float[] positions = new float[]{0.0f, 0.3f};
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, layoutParams.height - paddingBottom, colors, positions, Shader.TileMode.CLAMP);
        // A shader on the paint replaces the flat text color set above when the glyphs are filled.
        // The flat color still applies wherever the shader is not used.
        tv_discount.getPaint().setShader(linearGradient);


        // 背景图片
        int bannerMarginTop = KGGiftStore.realSize(117);
        int viewW = KGGiftStore.realSize(480);
        int viewH = KGGiftStore.realSize(237);
        int bannerBgW = KGGiftStore.realSize(546);
        iv_banner = new ImageView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(bannerBgW, bannerBgW);
        // The banner aligns to the background's right edge. A right margin of 480 - 60 = 420 units
        // pulls it left, so it sits behind the mask area. CENTER_VERTICAL centers it in the
        // content layout, not in the background.
        layoutParams.rightMargin = viewW - KGGiftStore.realSize(60);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(iv_banner, layoutParams);

        // Semi-transparent black panel added after the banner, so it is drawn over the banner and
        // darkens the area behind the bonus text and item list.
        View v_banner_mask = new View(getContext());
        v_banner_mask.setId(VTools.getId());
        layoutParams = new RelativeLayout.LayoutParams(viewW, viewH);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = bannerMarginTop;
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        contentLayout.addView(v_banner_mask, layoutParams);
        v_banner_mask.setBackgroundColor(Color.parseColor("#66000000"));

        // 奖赏道具列表
        tv_bonus = new TextView(getContext());
        tv_bonus.setId(VTools.getId());
        tv_bonus.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv_bonus.setTextColor(Color.rgb(178, 143, 97));
        tv_bonus.setPadding(KGGiftStore.realSize(10), 0, KGGiftStore.realSize(10), 0);
        layoutParams = new RelativeLayout.LayoutParams(viewW, KGGiftStore.realSize(35));
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, v_banner_mask.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, v_banner_mask.getId());
        contentLayout.addView(tv_bonus, layoutParams);

        // 道具显示
        rv_props = new RecyclerView(getContext());
        rv_props.setId(VTools.getId());
        rv_props.setHasFixedSize(true);
        rv_props.setItemAnimator(null);
        rv_props.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rv_props.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        int verticalPadding = KGGiftStore.realSize(3);
        rv_props.setPadding(0, verticalPadding, 0, verticalPadding);
        int padding = KGGiftStore.realSize(10);
        int leftTopBottomMargin = KGGiftStore.realSize(2);
        // List height in design units: 237 - 35 - 2 * 2 = 198. Its width is 480 - 2 * 10 = 460,
        // inset 10 units from the mask's left edge and 2 units below the header.
        viewH = viewH - layoutParams.height - leftTopBottomMargin * 2;
        layoutParams =
                new RelativeLayout.LayoutParams(viewW - padding * 2, viewH);
        layoutParams.addRule(RelativeLayout.BELOW, tv_bonus.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, tv_bonus.getId());
        layoutParams.topMargin = leftTopBottomMargin;
        layoutParams.leftMargin = padding;
        contentLayout.addView(rv_props, layoutParams);

        int propW = layoutParams.width;
        // The row height is the list height divided by 2.8, so about 2.8 rows show at once. With a
        // height of 198 that gives 70.7, which the cast truncates to 70.
        int propH = (int) (layoutParams.height / 2.8f);
        KGAdapter<PropHolder> pa = new RowAdapter(propW, propH);

        rv_props.setAdapter(pa);
        pa.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View itemView, int position) {

                // The package is read at click time, so position indexes the items of the package
                // currently shown. The popup anchor is the item's right edge in window
                // coordinates.
                GiftPackage giftPackage = mChainInfo.gifts.get(mChainInfo.selectedIndex);
                int[] location = new int[2];
                itemView.getLocationInWindow(location);
                location[0] += itemView.getWidth();
                GiftStoreUtils.showGiftPopup(getRealView(), location, giftPackage.items.get(position));
            }
        });


        // The buy button is a container holding the price text. Its background image is the large
        // button asset, loaded to its exact size.
        RelativeLayout layout_buy = new RelativeLayout(getContext());
        layout_buy.setId(VTools.getId());

        // 403 x 67 units, placed 15 units under the list and 40 units right of the mask's left
        // edge.
        layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(403), KGGiftStore.realSize(67));
        layoutParams.topMargin = KGGiftStore.realSize(15);
        layoutParams.leftMargin = KGGiftStore.realSize(40);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, v_banner_mask.getId());
        layoutParams.addRule(RelativeLayout.BELOW, rv_props.getId());
        contentLayout.addView(layout_buy, layoutParams);

        ImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png").asDrawable().size(layoutParams.width, layoutParams.height).into(layout_buy);

        // 购买文本
        tv_price = new TextView(getContext());
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextColor(Color.rgb(253, 246, 229));
        tv_price.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_price.setTypeface(typeface);
        // layoutParams still holds the button's 403 x 67 here, so the price text fills the whole
        // button and is centered in it.
        layoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout_buy.addView(tv_price, layoutParams);


        // Coupon badge of 92 x 99 units. Negative margins push it 60 units above the button top
        // and 10 units past its right edge, so it overlaps that corner.
        voucherView=new VoucherView(getContext(), KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        voucherView.setId(VTools.getId());
        layoutParams=new RelativeLayout.LayoutParams(KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        layoutParams.addRule(RelativeLayout.ALIGN_TOP,layout_buy.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT,layout_buy.getId());
        layoutParams.topMargin=-KGGiftStore.realSize(60);
        layoutParams.rightMargin=-KGGiftStore.realSize(10);
        contentLayout.addView(voucherView, layoutParams);


        // Each arrow image is 33 x 37 units. Padding of 15 above and below and 10 on the side
        // facing the button enlarges the touch area to 43 x 67 units, which matches the button
        // height.
        final int arrowWidth = KGGiftStore.realSize(33);
        int arrowHeight = KGGiftStore.realSize(37);
        int arrowBgPadding = KGGiftStore.realSize(15);
        paddingRight = KGGiftStore.realSize(10);

        iv_left_arrow = new ImageView(getContext());
        iv_left_arrow.setId(VTools.getId());
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_left_arrow.setPadding(0, arrowBgPadding, paddingRight, arrowBgPadding);
        layoutParams = new RelativeLayout.LayoutParams(arrowWidth + paddingRight, arrowHeight + arrowBgPadding * 2);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, layout_buy.getId());
        // The left arrow sits left of the button. A right margin of -40 pulls it 40 units over the
        // button's left end.
        layoutParams.addRule(RelativeLayout.LEFT_OF, layout_buy.getId());
        layoutParams.rightMargin = -KGGiftStore.realSize(40);
        contentLayout.addView(iv_left_arrow, layoutParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png").into(iv_left_arrow);
        iv_left_arrow.setOnClickListener(this);

        iv_right_arrow = new ImageView(getContext());
        iv_right_arrow.setId(VTools.getId());
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_right_arrow.setPadding(paddingRight, arrowBgPadding, 0, arrowBgPadding);
        layoutParams = new RelativeLayout.LayoutParams(arrowWidth + paddingRight, arrowHeight + arrowBgPadding * 2);
        // The right arrow sits directly right of the button, top-aligned with it, with no overlap.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, layout_buy.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, layout_buy.getId());
        contentLayout.addView(iv_right_arrow, layoutParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png").into(iv_right_arrow);
        iv_right_arrow.setOnClickListener(this);



        // 显示时间和次数
        int giftTextSize = 23;
        int timeAndCountHeight = KGGiftStore.realSize(35);
        tv_time_and_count = new TextView(getContext());
        tv_time_and_count.setGravity(Gravity.CENTER_HORIZONTAL);
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setTextColor(Color.rgb(246, 157, 51));
        tv_time_and_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(giftTextSize));
        tv_time_and_count.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF"));
        tv_time_and_count.setShadowLayer(0.5f, 0.75f, KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        // Same width as the buy button, placed just under it.
        layoutParams = new RelativeLayout.LayoutParams(layout_buy.getLayoutParams().width, timeAndCountHeight);
        layoutParams.addRule(RelativeLayout.BELOW, layout_buy.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, layout_buy.getId());
        contentLayout.addView(tv_time_and_count, layoutParams);
        timeAndCount = new StringBuilder();


        // Corner ribbon for the group label, 94 x 94 units at the background's top-left corner.
        iv_label_icon = new ImageView(getContext());
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        int labelBg = KGGiftStore.realSize(94);
        layoutParams = new RelativeLayout.LayoutParams(labelBg, labelBg);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        contentLayout.addView(iv_label_icon, layoutParams);

        tv_label = new TextView(getContext());
        // The 40-unit bottom padding lifts the centered text before the -45 degree rotation, so
        // the label sits toward the corner of the ribbon.
        tv_label.setPadding(0, 0, 0, KGGiftStore.realSize(40));
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(Color.parseColor("#FF5A0C0C"));
        tv_label.setSingleLine();
        tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_label.setTypeface(typeface);
        layoutParams = new RelativeLayout.LayoutParams(labelBg, labelBg);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
        contentLayout.addView(tv_label, layoutParams);
        tv_label.setRotation(-45);


        // 描述文本
        rl_desc = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(bgW, bgH);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        contentLayout.addView(rl_desc, layoutParams);

        // Error overlay over the background. It stays GONE until loadErrorView fills and shows it.
        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(bgW, bgH);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        contentLayout.addView(rl_error, layoutParams);


        // 关闭按钮
        ImageView iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_close.setBackground(null);
        // Close button, 60 units, nudged slightly past the background's top-right corner by
        // negative margins.
        size = KGGiftStore.realSize(60);
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.topMargin = -KGGiftStore.realSize(2.5f);
        layoutParams.rightMargin = -KGGiftStore.realSize(1.5f);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
        contentLayout.addView(iv_close, layoutParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(size).into(iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });


        v_question_mark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDesc();

            }
        });


        // The buy click snapshots the current tab, the group and the selected package into
        // GiftWindowData. It passes 0 as the chain index and selectedIndex as the package index,
        // then hands the data to the inherited startBuy.
        layout_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftWindowData data = new GiftWindowData();
                data.setWindow(mTabInfo)
                    .setGroup(mChainInfo)
                    .setChainIndex(0)
                    .setGiftPackage(mChainInfo.gifts.get(mChainInfo.selectedIndex))
                    .setGiftPkgIndex(mChainInfo.selectedIndex)
                    .setActionFrom(actionFrom);

                startBuy(data);
            }
        });

    }

    @Override
    protected void onAttached() {
        // The UI is filled first. Then the countdown's first tick runs right away on this thread.
        // Each tick reposts itself on the main handler after 1000 ms while the view is not
        // detached.
        super.onAttached();
        updateUI();
        countdown.run();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The close event is reported only when both the tab and the group are set, with 0 passed
        // for both index arguments.
        if (mTabInfo != null && mChainInfo != null) {
            StoreEventReporter.getInstance().reportShowOnClose(mTabInfo, 0, 0, actionFrom);
        }
    }

    @Override
    public boolean isActivityView() {
        // Always returns false for this popup.
        return false;
    }

    @Override
    public void loadErrorView() {

        // The error views are built only on the first call, when the overlay has no children.
        // Later calls only switch visibility.
        if (rl_error.getChildCount() == 0) {

            RelativeLayout.LayoutParams bgLayoutParamsp = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            RelativeLayout.LayoutParams params;
            int textSize = 11;

            ImageView iv_err_bg = new ImageView(getContext());
            iv_err_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The error background takes iv_bg's size, so it covers the same area.
            params = new RelativeLayout.LayoutParams(bgLayoutParamsp.width, bgLayoutParamsp.height);
            params.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
            params.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
            rl_error.addView(iv_err_bg, params);
            String wind_bg_url = KGGiftStore.get().getConfig().getPackageName();
            ImgLoader.load(ResourceUrlCache.resolveUrl(wind_bg_url))
                     .setCustomKey(wind_bg_url)
                     .skipMemoryCache()
                     .size(params.width, params.height)
                     .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                     .error("android_asset://kg-gift-store/sdk__window_bg.png")
                     .into(iv_err_bg);


            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
            TextView tv_err_hint = new TextView(getContext());
            tv_err_hint.setId(VTools.getId());
            tv_err_hint.setIncludeFontPadding(false);
            tv_err_hint.setTextColor(Color.rgb(212, 42, 42));
            tv_err_hint.setTextSize(KGGiftStore.realSize(textSize));
            tv_err_hint.setSingleLine();
            tv_err_hint.setGravity(Gravity.CENTER);
            tv_err_hint.setTypeface(typeface);
            // 480 x 60 unit hint box centered in the overlay. autoFitText fits the
            // connection-failed string into that box.
            params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(tv_err_hint, params);
            TvUtil.autoFitText(tv_err_hint,
                    UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again),
                    params.width,
                    params.height);

            ImageView iv_wifi_error = new ImageView(getContext());
            iv_wifi_error.setScaleType(ImageView.ScaleType.FIT_XY);
            params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            // The wifi icon is centered horizontally directly above the hint, so it moves with the
            // hint.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ABOVE, tv_err_hint.getId());
            rl_error.addView(iv_wifi_error, params);
            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache().asDrawable().into(iv_wifi_error);


            //重试按钮
            TextView retry_btn = new TextView(getContext());
            retry_btn.setSingleLine();
            retry_btn.setIncludeFontPadding(false);
            retry_btn.setTextColor(Color.rgb(244, 236, 213));
            retry_btn.setTextSize(KGGiftStore.realSize(10));
            retry_btn.setGravity(Gravity.CENTER);
            retry_btn.setTypeface(typeface);
            int paddingRetry = KGGiftStore.realSize(10);
            retry_btn.setPadding(paddingRetry, paddingRetry, paddingRetry, paddingRetry);
            // Retry button of 176 x 54 units, 50 units below the hint, with its text fitted to
            // that size.
            params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, tv_err_hint.getId());
            params.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(retry_btn, params);
            TvUtil.autoFitText(retry_btn, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), params.width, params.height);
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache().asDrawable().into(retry_btn);

            retry_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows loading and calls requestInit with false and "retry". The error
                    // overlay stays visible until something else changes it, such as updateUI,
                    // which sets it to GONE.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }

        // Shows the error state. The description is hidden. The banner becomes INVISIBLE, so it
        // keeps its layout space.
        hideLoading();
        rl_desc.setVisibility(View.GONE);
        rl_error.setVisibility(View.VISIBLE);
        iv_banner.setVisibility(View.INVISIBLE);
    }

    private void showDesc() {
        // The first call builds the panel: a scrollable text view the size of the background, with
        // the description background image and a back button at its top-left. Later calls only
        // refresh the text and show it.
        if (tv_desc == null) {
            tv_desc = new TextView(getContext());
            int padding = KGGiftStore.realSize(25);
            int paddingTop = KGGiftStore.realSize(60);
            int paddingBottom = KGGiftStore.realSize(30);
            tv_desc.setPadding(padding, paddingTop, padding, paddingBottom);
            tv_desc.setTextColor(Color.rgb(226, 214, 172));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setLineSpacing(0, 1.2f);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
            // The movement method lets a long description scroll inside the fixed box instead of
            // being cut off.
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height);

            rl_desc.addView(tv_desc, params);
            ImgLoader.load("android_asset://kg-gift-store/sdk__big_desc_bg.png").size(params.width, params.height).asDrawable().into(tv_desc);

            ImageView iv_desc_back = new ImageView(getContext());
            iv_desc_back.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_desc_back.setBackground(null);
            int iconBackgroundSize = KGGiftStore.realSize(13);
            iv_desc_back.setPadding(iconBackgroundSize, iconBackgroundSize, iconBackgroundSize, iconBackgroundSize);
            params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(60), KGGiftStore.realSize(60));
            // Back button of 60 x 60 units with 13 units of padding, at the panel's top-left
            // corner.
            rl_desc.addView(iv_desc_back, params);
            ImgLoader.load("android_asset://kg-gift-store/sdk__desc_back.png").size(params.width).into(iv_desc_back);
            iv_desc_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back hides the panel but keeps its space, and shows the banner again. It
                    // restores the label icon only when the group has a label. Then it attaches a
                    // 200 ms fade-out.
                    rl_desc.setVisibility(View.INVISIBLE);
                    iv_banner.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mChainInfo.label)) {
                        iv_label_icon.setVisibility(View.VISIBLE);
                    }
                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(false);
                    rl_desc.setAnimation(animation);
                }
            });
        }
        // The text is re-parsed from the group's desc as HTML on every call, so a group replaced
        // by updateData shows its own text.
        tv_desc.setText(Html.fromHtml(mChainInfo.desc));
        // The label icon is hidden while the panel is open, and the back button brings it back.
        if (iv_label_icon.getVisibility() == View.VISIBLE) {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }
        rl_desc.setVisibility(View.VISIBLE);
        iv_banner.setVisibility(View.INVISIBLE);
        // 200 ms fade-in, not repeated and not kept after it ends.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        rl_desc.setAnimation(animation);
    }


    /**
     * Timer body. It rebuilds the countdown and times line for the selected package, then reposts
     * itself one second later. It stops only when isDetached reports true.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // Copied to a local so the null check and the reads use the same group object.
            final PackageGroup group = mChainInfo;
            if (group != null) {
                final KGGiftStore config = KGGiftStore.get();
                config.getConfig().getServerTime();
                int index = group.selectedIndex;
                GiftPackage giftPkg = group.gifts.get(index);
                handleTimeAndCount(giftPkg, group.endTime);
            }
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void updateData() {
        // Finds the group to show after the config changes. It walks every tab's groupData in
        // order. A group matches when it has the same groupId and still contains a package with
        // the selected package's id. The first match wins, and all three loops break out.
        GiftPackage giftPkg = mChainInfo.gifts.get(mChainInfo.selectedIndex);
        String giftPkid = giftPkg.id;
        final List<BaseWindow> windows = KGGiftStore.get().getConfig().getTabs();
        PackageGroup chain = null;
        for (int ui = 0; ui < windows.size(); ++ui) {
            BaseWindow window = windows.get(ui);
            List<PackageGroup> chains = window.groupData;
            for (int ci = 0; ci < chains.size(); ++ci) {
                PackageGroup pkg = chains.get(ci);

                // A group with the same groupId but without the package is skipped, and the search
                // goes on in later groups and tabs.
                if (mChainInfo.groupId.equals(pkg.groupId)) {
                    List<GiftPackage> giftpkgs = pkg.gifts;
                    for (int i = 0; i < giftpkgs.size(); ++i) {
                        if (giftPkid.equals(giftpkgs.get(i).id)) {
                            chain = pkg;
                            break;
                        }
                    }

                    if (chain != null) {
                        break;
                    }
                }
            }

            if (chain != null) {
                break;
            }
        }


        // With no match the popup closes. Otherwise the found group replaces mChainInfo, keeping
        // whatever selectedIndex that object already holds.
        if (chain == null) {
            closeCurrentWindow();
        } else {
            mChainInfo = chain;
        }
    }

    @Override
    public void updateUI() {
        // Full refresh. It clears the loading, error and description states, shows the banner and
        // reloads every image and text from mChainInfo.
        hideLoading();
        rl_desc.setVisibility(View.GONE);
        rl_error.setVisibility(View.GONE);
        iv_banner.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mChainInfo.desc)) {
            v_question_mark.setVisibility(View.GONE);
        } else {
            v_question_mark.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
        String url_bg = mChainInfo.getBigBg();
        // The background image is sized to iv_bg's layout box. The bundled background is used on
        // error.
        ImgLoader.load(ResourceUrlCache.resolveUrl(url_bg)).setCustomKey(url_bg)
                 .size(layoutParams.width, layoutParams.height)
                 .error("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                 .into(iv_bg);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_chain_name.getLayoutParams();
        // The paint is reset to size 30 before each fit, so every name is fitted from the same
        // start size.
        tv_chain_name.getPaint().setTextSize(KGGiftStore.realSizeF(30));
        TvUtil.autoFitText(tv_chain_name, mChainInfo.name, params.width, params.height);

        String url_banner = mChainInfo.getBigBanner();
        ImgLoader.load(ResourceUrlCache.resolveUrl(url_banner)).setCustomKey(url_banner).error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                 .size(iv_banner.getLayoutParams().width, iv_banner.getLayoutParams().height).into(iv_banner);


        // An empty label hides both the ribbon and its text. A non-empty label shows them.
        if (TextUtils.isEmpty(mChainInfo.label)) {
            if (iv_label_icon.getVisibility() == View.VISIBLE) {
                iv_label_icon.setVisibility(View.INVISIBLE);
                tv_label.setVisibility(View.INVISIBLE);
            }
        } else {
            if (iv_label_icon.getVisibility() != View.VISIBLE) {
                iv_label_icon.setVisibility(View.VISIBLE);
                tv_label.setVisibility(View.VISIBLE);
            }
            // The label image is loaded only while the ribbon has no drawable. Once one is set,
            // later refreshes keep it.
            if (iv_label_icon.getDrawable() == null) {
                String url = mChainInfo.getBigLabel();
                ImgLoader.load(ResourceUrlCache.resolveUrl(url)).setCustomKey(url)
                         .error("android_asset://kg-gift-store/sdk__big_label.png")
                         .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height).into(iv_label_icon);
            }
            tv_label.getPaint().setTextSize(KGGiftStore.realSizeF(22));
            // The label is fitted into 65 units of width, narrower than its 94-unit view, with the
            // full view height.
            TvUtil.autoFitText(tv_label, mChainInfo.label, KGGiftStore.realSize(65), tv_label.getLayoutParams().height);
        }


        // Passing true resets the selection to the group's default package.
        updatePropUI(true);


    }

    /**
     * Shows one package of the group. With ishowArr true it first moves curIndex to defaultIndex
     * (the full refresh from updateUI). With false it keeps curIndex (arrow navigation). The
     * package, arrows and countdown all follow curIndex.
     */
    private void updatePropUI(final boolean ishowArr) {
        // The index here is mChainInfo.selectedIndex. Setting it to defaultIndex means each
        // updateUI returns to the group's default package and drops any arrow paging.
        if (ishowArr) {
            mChainInfo.selectedIndex = mChainInfo.defaultIndex;
        }
        int index = mChainInfo.selectedIndex;
        GiftPackage giftPkg = mChainInfo.gifts.get(index);
        // The badge shows the coupon icon when the package has a coupon. Without one it is GONE.
        if(giftPkg.coupon!=null){
            voucherView.setVisibility(VISIBLE);
            voucherView.setVoucher(giftPkg.coupon.icon);
        }else{
            voucherView.setVisibility(GONE);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_gold.getLayoutParams();
        tv_gold.getPaint().setTextSize(KGGiftStore.realSizeF(50));

        // The gold label with " +" appended is passed with the gold amount to formatThousands, and
        // the result is fitted into tv_gold's box.
        CharSequence goldLabel = UIUtil.getText(tv_gold.getContext(), R.string.kg_gift_store__gold);
        String goldText = GiftStoreUtils.formatThousands(giftPkg.gold, goldLabel + " +");
        TvUtil.autoFitText(tv_gold, goldText, params.width, params.height);
        // The shadow copies the size tv_gold ended with after the fit, so the two texts stay the
        // same size and line up.
        tv_gold_shadow.getPaint().setTextSize(tv_gold.getTextSize());
        tv_gold_shadow.setText(goldText);


        params = (RelativeLayout.LayoutParams) tv_discount.getLayoutParams();
        // The discount becomes the number followed by a percent sign, for example 30 gives "30%".
        // The shadow copy gets the same text and size.
        goldText = giftPkg.discount + "%";
        tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));
        TvUtil.autoFitText(tv_discount, goldText, params.width, params.height);
        tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
        tv_discount_shadow.setText(goldText);


        params = (RelativeLayout.LayoutParams) tv_bonus.getLayoutParams();
        tv_bonus.getPaint().setTextSize(KGGiftStore.realSizeF(20));
        // Reward worth text, fitted from a start size of 20 into the 35-unit header.
        TvUtil.autoFitText(tv_bonus, giftPkg.getRewardWorthsText(), params.width, params.height);

        RowAdapter pa = (RowAdapter) rv_props.getAdapter();
        // The adapter gets the selected package's items and redraws every row. This matters
        // because the row click reads items by position from the same package.
        pa.updateAllData(giftPkg.items);
        pa.notifyDataSetChanged();

        params = (RelativeLayout.LayoutParams) tv_price.getLayoutParams();
        tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(30));
        final Spanned priceText = giftPkg.getPriceSpannable();
        // The price is an HTML spannable, so it uses autoFitHtml instead of autoFitText, starting
        // from size 30.
        TvUtil.autoFitHtml(tv_price, priceText, params.width, params.height);


        // The arrows and the time line follow the new selection at once, without waiting for the
        // next timer tick.
        handleLeftAndRightArrow(mChainInfo);
        handleTimeAndCount(giftPkg, mChainInfo.endTime);
    }


    @Override
    public void onClick(View v) {
        // Arrow paging with bounds checks. With 3 packages and selectedIndex 2, right gives 3,
        // which is greater than 2, so nothing happens. With index 0, left gives -1, so nothing
        // happens. Any other view returns without a refresh.
        List<GiftPackage> chain = mChainInfo.gifts;
        int giftIndex = mChainInfo.selectedIndex;
        if (v.getId() == iv_right_arrow.getId()) {
            giftIndex++;
            if (giftIndex > chain.size() - 1) {
                return;
            }
            mChainInfo.selectedIndex++;
        } else if (v.getId() == iv_left_arrow.getId()) {
            if (--giftIndex < 0) {
                return;
            }
            mChainInfo.selectedIndex--;
        } else {
            return;
        }
        // Passing false keeps the index just moved instead of resetting it to the default.
        updatePropUI(false);
    }

    @Override
    public void notifyUIDataChanged() {
        // Only the countdown and times line is refreshed. Gold, price and items stay as they are.
        GiftPackage newPkg = mChainInfo.gifts.get(mChainInfo.selectedIndex);
        handleTimeAndCount(newPkg, mChainInfo.endTime);

    }

    private void handleLeftAndRightArrow(PackageGroup chainInfo) {

        List<GiftPackage> chain = chainInfo.gifts;
        // 左箭头
        if (chainInfo.isPageTurn == 0) {
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // The left arrow shows only when selectedIndex is above 0. At index 0 it is hidden if it
        // was showing.
        if (chainInfo.selectedIndex == 0 && iv_left_arrow.getVisibility() == View.VISIBLE) {
            iv_left_arrow.setVisibility(View.INVISIBLE);
        } else if (chainInfo.selectedIndex > 0) {
            if (iv_left_arrow.getVisibility() != View.VISIBLE) {
                iv_left_arrow.setVisibility(View.VISIBLE);
            }
        }

        // 右箭头
        if (chainInfo.selectedIndex < chain.size() - 1) {
            if (iv_right_arrow.getVisibility() != View.VISIBLE) {
                iv_right_arrow.setVisibility(View.VISIBLE);
            }
        } else {
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        }

    }

    private void handleTimeAndCount(GiftPackage giftPkg, long endTs) {

        KGGiftStore config = KGGiftStore.get();
        // currentServerTime is read as a field on each call.
        long curTs = config.getConfig().currentServerTime;
        timeAndCount.setLength(0);

        // 时间
        if (endTs > 0 && endTs > curTs) {
            // The remaining time is the difference divided by 1000 and truncated, so 90500 gives
            // 90. No countdown is added when endTs is 0 or less, or already reached.
            GiftStoreUtils.appendCountdown(timeAndCount, (int) ((endTs - curTs) / 1000), 7);
            // A space separates the countdown from the times label only when the countdown wrote
            // something.
            if (timeAndCount.length() > 0) {
                timeAndCount.append(' ');
            }
        }
        // A negative times value leaves out the times label. Zero still adds it.
        if (giftPkg.times >= 0) {
            timeAndCount.append(giftPkg.getTimesLabel());
        }
        // With no text at all the line becomes INVISIBLE but keeps its space. Otherwise it is
        // refitted from size 23 into its box on every tick.
        if (timeAndCount.length() > 0) {
            if (tv_time_and_count.getVisibility() != View.VISIBLE) {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams layoutParams = tv_time_and_count.getLayoutParams();

            tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSizeF(23));

            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), layoutParams.width, layoutParams.height);
        } else {
            if (tv_time_and_count.getVisibility() == View.VISIBLE) {
                tv_time_and_count.setVisibility(View.INVISIBLE);
            }
        }

    }
}
