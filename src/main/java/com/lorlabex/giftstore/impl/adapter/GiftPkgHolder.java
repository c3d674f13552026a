/*
 * Builds and fills one card in a horizontal list of gift-package groups. The constructor lays out
 * every child view in code inside the item's RelativeLayout, with sizes scaled through
 * KGGiftStore.realSize. bind then fills the card from the group's default GiftPackage: its item
 * list, price, discount, gold, images, arrows and countdown. When the group is not visible, bind
 * and bindPayload instead show a description overlay that showDesc builds on first use. The help
 * icon, buy button, arrows and description back button register this holder as their click
 * listener, and a tap on a list item opens a popup through the store window.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Html;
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

import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.pack.VoucherView;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

/**
 * Every child view is created once, in the constructor, and is reused each time the holder is
 * rebound. Most visibility changes in the bind methods first check the current state, so views
 * that are already in the right state are left as they are.
 */
public final class GiftPkgHolder extends KGHolder<GiftPkgHolder> implements View.OnClickListener {

    /**
     * The item view is cast to RelativeLayout and every child is added to it. The item view must
     * therefore be a RelativeLayout, and it must already have layout params, because the
     * constructor reads their height.
     */
    private final RelativeLayout root;

    private final ImageView pkgBgView;      //整个卡片的背景
    private final ImageView labelView;      //左上角的标签
    private final TextView labelText;       //左上角的标签文字
    private final GifImageView bannerView;  // banner
    private final ImageView goldBgView;     //金币行的背景
    private final ImageView discountBgView; //折扣的背景
    private final TextView discountText;    //折扣显示文字
    /**
     * This view sits on top of discountText with the same size, padding and rotation. discountText
     * draws the shadow and this view draws the gradient fill, so the two together render one
     * label.
     */
    private final TextView discountGradientText;    //折扣显示文字
    private final TextView goldText;        //金币总数文字
    /**
     * This is a second copy of the gold text, laid over goldText at the same position and size. It
     * always receives the same string as goldText.
     */
    private final TextView goldShadowText;  //金币总数文字
    private final TextView pkgNameView;

    /**
     * descView and desc_back stay null until showDesc first runs, so any code that touches them
     * before then must check for null.
     */
    private TextView      descView;
    public  ImageView desc_back;
    public  final View          helpIcon;

    public  final ImageView      leftArrow;
    public  final ImageView      rightArrow;

    public  final TextView       buyButton;
    private VoucherView    voucherView;
    private final TextView       timeText;

    /**
     * The adapter holds the items of the group's default package. onItemClick reads the same list
     * by position, so the two must stay in step.
     */
    private final SizedAdapter itemAdapter;

    /**
     * updateTimeText reuses this builder and clears it at the start of each call, instead of
     * building a new string every time.
     */
    private final StringBuilder textBuilder;

    /**
     * The item view must already carry layout params with a fixed height. Each child gets an id
     * from VTools.getId where RelativeLayout rules point to it, and the rules only resolve if the
     * referenced sibling is added to root first.
     */
    GiftPkgHolder(View _view){
        super(_view);

        root = (RelativeLayout) _view;

        // The card background starts paddingTop below the item's top edge and fills the remaining
        // height. The banner's top margin is only 2.5, so the banner sticks out above the card.
        int paddingTop   = KGGiftStore.realSize(30);
        int screenHeight = _view.getLayoutParams().height;

        Context context = _view.getContext();

        int     fontPadding;
        // One bold typeface is loaded here and shared by the label, the discount texts, the gold
        // text and the buy button.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

        // size is the card width. The title, the item list and the list's cell width are all
        // derived from it.
        int size  = KGGiftStore.realSize(326);

        int icon_w = KGGiftStore.realSize(60);
        int icon_h = icon_w;

        pkgBgView = new ImageView(context);
        pkgBgView.setId(VTools.getId());
        pkgBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams pkg_layout = new RelativeLayout.LayoutParams(size, screenHeight - paddingTop);
        pkg_layout.topMargin = paddingTop;
        pkg_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(pkgBgView, pkg_layout);

        //region banner
        {
            bannerView = new GifImageView(context);
            bannerView.setId(VTools.getId());
            bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
            int banner_w = KGGiftStore.realSize(320);
            int banner_h = KGGiftStore.realSize(187);
            RelativeLayout.LayoutParams banner_layout = new RelativeLayout.LayoutParams(banner_w, banner_h);
            banner_layout.topMargin = KGGiftStore.realSize(2.5f);
            banner_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            root.addView(bannerView, banner_layout);
        }
        //endregion

        int helpicon_size = KGGiftStore.realSize(38);
        {
            // The help icon is a plain View, and its image is loaded into it as a drawable. It
            // sits in the card's top-right corner, inset by 5.
            helpIcon = new View(context);
            RelativeLayout.LayoutParams help_layout = new RelativeLayout.LayoutParams(helpicon_size, helpicon_size);
            help_layout.topMargin   = KGGiftStore.realSize(5);
            help_layout.rightMargin = KGGiftStore.realSize(5);
            help_layout.addRule(RelativeLayout.ALIGN_TOP, pkgBgView.getId());
            help_layout.addRule(RelativeLayout.ALIGN_RIGHT, pkgBgView.getId());

            root.addView(helpIcon, help_layout);

            ImgLoader.load("android_asset://kg-gift-store/sdk__question_mark.png").size(helpicon_size).asDrawable().into(helpIcon);

            helpIcon.setOnClickListener(this);
        }

        {
            int titleViewWidth = size - KGGiftStore.realSize(4);
            int titleViewHeight = KGGiftStore.realSize(41);

            pkgNameView = new TextView(context);
            int  titlePadding = KGGiftStore.realSize(3);
            // The left padding of icon_w minus a third of the title height leaves room for the
            // corner label. The right padding equal to helpicon_size keeps the text clear of the
            // help icon.
            pkgNameView.setPadding(icon_w - titleViewHeight / 3, titlePadding, helpicon_size, titlePadding);
            pkgNameView.setMaxLines(2);
            pkgNameView.setGravity(Gravity.CENTER_VERTICAL);

            pkgNameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
            pkgNameView.setTextColor(Color.parseColor("#F2F2E6"));
            pkgNameView.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(titleViewWidth, titleViewHeight);
            titleParams.leftMargin = titleParams.rightMargin = KGGiftStore.realSize(2);
            titleParams.topMargin = paddingTop + KGGiftStore.realSize(2);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            root.addView(pkgNameView, titleParams);

            // The name background is loaded as a drawable on the TextView itself, so the name text
            // is drawn on top of it.
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_gift_pkg_name_bg.png")
                    .size(titleViewWidth, titleViewHeight).asDrawable().into(pkgNameView);
        }

        labelView = new ImageView(context);
        labelView.setId(VTools.getId());
        labelView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams label_layout = new RelativeLayout.LayoutParams(icon_w, icon_h);
        label_layout.addRule(RelativeLayout.ALIGN_TOP, pkgBgView.getId());
        label_layout.addRule(RelativeLayout.ALIGN_LEFT, pkgBgView.getId());
        root.addView(labelView, label_layout);

        // labelText uses the same box as labelView, and its bottom padding pushes the text upward.
        // The rotation of -50 degrees then lays the text along the diagonal of the corner label.
        labelText = new TextView(context);
        labelText.setPadding(0, 0, 0, KGGiftStore.realSize(27));
        labelText.setGravity(Gravity.CENTER);
        labelText.setTextColor(Color.parseColor("#FF5A0C0C"));
        labelText.setSingleLine();
        labelText.setTypeface(typeface);
        RelativeLayout.LayoutParams label_text_layout = new RelativeLayout.LayoutParams(icon_w, icon_h);
        label_text_layout.addRule(RelativeLayout.ALIGN_LEFT, labelView.getId());
        label_text_layout.addRule(RelativeLayout.ALIGN_TOP, labelView.getId());
        root.addView(labelText, label_text_layout);
        labelText.setRotation(-50f);

        // The gold row sits below the banner, and its negative top margin pulls it up by 3 so it
        // overlaps the banner's bottom edge.
        RelativeLayout goldRola = new RelativeLayout(context);
        goldRola.setId(VTools.getId());
        RelativeLayout.LayoutParams gold_relative_layout = new RelativeLayout.LayoutParams(KGGiftStore.realSize(337), KGGiftStore.realSize(69));
        gold_relative_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gold_relative_layout.addRule(RelativeLayout.BELOW, bannerView.getId());
        gold_relative_layout.topMargin = -KGGiftStore.realSize(3f);
        root.addView(goldRola, gold_relative_layout);

        goldBgView = new ImageView(context);
        goldBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The gold row's background fills the whole row, using the row's own width and height.
        goldRola.addView(goldBgView, new RelativeLayout.LayoutParams(gold_relative_layout.width, gold_relative_layout.height));

        {
            discountBgView = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100), KGGiftStore.realSize(100));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.BELOW, bannerView.getId());
            // This centres the 100-tall discount badge on the banner's bottom edge and follows the
            // gold row's shift. For example, -100/2 + (-3) gives a top margin of -53 in scaled
            // units.
            layoutParams.topMargin = -layoutParams.height / 2 + gold_relative_layout.topMargin;

            root.addView(discountBgView, layoutParams);
        }


        fontPadding  = KGGiftStore.realSize(4);
        discountText = new TextView(context);
        discountText.setId(VTools.getId());
        discountText.setPadding(fontPadding, 0, fontPadding, 0);
        discountText.setGravity(Gravity.CENTER);
        discountText.setSingleLine();
        discountText.setRotation(-20f);
        discountText.setTypeface(typeface);
        discountText.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        // discountText copies the badge's size, rules and top margin so that the text lies exactly
        // over the badge.
        RelativeLayout.LayoutParams discountParams = new RelativeLayout.LayoutParams(discountBgView.getLayoutParams().width, discountBgView.getLayoutParams().height);
        discountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        discountParams.addRule(RelativeLayout.BELOW, bannerView.getId());
        discountParams.topMargin = ((RelativeLayout.LayoutParams) discountBgView.getLayoutParams()).topMargin;
        root.addView(discountText, discountParams);


        discountGradientText = new TextView(context);
        discountGradientText.setPadding(discountText.getPaddingLeft(), discountText.getPaddingTop(),
                                        discountText.getPaddingRight(), discountText.getPaddingBottom());
        discountGradientText.setGravity(Gravity.CENTER);
        discountGradientText.setSingleLine();
        discountGradientText.setRotation(discountText.getRotation());
        discountGradientText.setTypeface(discountText.getTypeface());
        discountGradientText.setTextColor(Color.rgb(0xFF, 0xB9, 0x6E));
        RelativeLayout.LayoutParams discountGradientParams = new RelativeLayout.LayoutParams(discountParams.width, discountParams.height);
        discountGradientParams.addRule(RelativeLayout.ALIGN_TOP, discountText.getId());
        discountGradientParams.addRule(RelativeLayout.ALIGN_LEFT, discountText.getId());
        root.addView(discountGradientText, discountGradientParams);

        int[] colors = new int[]{Color.rgb(0xFF, 0xFF, 0xA2), Color.rgb(0xFF, 0xB9, 0x6E)};
        // The gradient runs from the top of the view down to 30% of its height. Below that point,
        // CLAMP holds the second colour, which is also the view's plain text colour.
        float[] stops = new float[]{0f, 0.3f};
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, discountGradientParams.height, colors, stops, Shader.TileMode.CLAMP);

        // Setting the shader on the paint makes the gradient fill the glyphs instead of using the
        // flat text colour.
        discountGradientText.getPaint().setShader(linearGradient);

        View view = new View(context);
        int icon_size = KGGiftStore.realSize(54);
        RelativeLayout.LayoutParams icon_relative_layout = new RelativeLayout.LayoutParams(icon_size, icon_size);
        icon_relative_layout.leftMargin = KGGiftStore.realSize(15);
        icon_relative_layout.addRule(RelativeLayout.CENTER_VERTICAL);
        goldRola.addView(view, icon_relative_layout);

        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_big_gold.png").asDrawable().size(icon_size).into(view);

        fontPadding = KGGiftStore.realSize(5);
        goldText = new TextView(context);
        goldText.setId(VTools.getId());
        goldText.setPadding(fontPadding, fontPadding, 0, fontPadding);
        goldText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        goldText.setSingleLine();
        goldText.setTypeface(typeface);
        goldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(29));
        goldText.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams goldParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(200), icon_size);
        goldParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The gold text starts just right of the icon. Its left margin is the icon size plus the
        // icon's margin, for example 54 + 15 = 69 in scaled units.
        goldParams.leftMargin = icon_size + icon_relative_layout.leftMargin;
        goldRola.addView(goldText, goldParams);

        // goldText is fitted against a five-character placeholder run through the same format that
        // bind uses, and then cleared. goldShadowText copies whatever text size this leaves on
        // goldText.
        TvUtil.autoFitText(goldText, GiftStoreUtils.formatThousands("xxxxx", UIUtil.getString(context, R.string.kg_gift_store__gold) + " +"),
                goldParams.width, goldParams.height);
        goldText.setText(null);

        goldShadowText = new TextView(context);
        goldShadowText.setPadding(fontPadding, fontPadding, 0, fontPadding);
        goldShadowText.setGravity(goldText.getGravity());
        goldShadowText.setSingleLine();
        goldShadowText.setTypeface(goldText.getTypeface());
        goldShadowText.setTextColor(Color.parseColor("#FFFFFFCF"));
        goldShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, goldText.getTextSize());
        RelativeLayout.LayoutParams goldShadowLayoutParams = new RelativeLayout.LayoutParams(goldParams.width, goldParams.height);
        goldShadowLayoutParams.addRule(RelativeLayout.ALIGN_TOP, goldText.getId());
        goldShadowLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, goldText.getId());
        // goldShadowText is added after goldText, so it is drawn above it.
        goldRola.addView(goldShadowText, goldShadowLayoutParams);


        //region 礼包内容物品列表
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setId(VTools.getId());
        fontPadding = KGGiftStore.realSize(5);
        recyclerView.setPadding(fontPadding, 0, fontPadding, fontPadding);
        recyclerView.setId(VTools.getId());
        // The item list scrolls vertically with no item animator and no overscroll glow. It is
        // fixed at 190 tall, and clipToPadding is off so that items can draw into the padding.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipToPadding(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        RelativeLayout.LayoutParams rv_gift_layout = new RelativeLayout.LayoutParams(size, KGGiftStore.realSize(190));
        rv_gift_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rv_gift_layout.addRule(RelativeLayout.BELOW, goldRola.getId());
        root.addView(recyclerView, rv_gift_layout);

        {
            int cellHeight = KGGiftStore.realSize(49);

            // The cell width is the card width minus the list's left and right padding, so cells
            // fill the space inside that padding.
            itemAdapter = new SizedAdapter(size - fontPadding * 2, cellHeight);
            recyclerView.setAdapter(itemAdapter);

            itemAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int position) {

                    // The tap is ignored when no store window is open.
                    BaseGiftStoreView nativeWindow = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);

                    if (nativeWindow == null) {
                        return;
                    }

                    KGGiftStoreViewImpl storeViewImpl = (KGGiftStoreViewImpl) nativeWindow;

                    // The holder's layout position is used as an index into the selected tab's
                    // groupData. The outer list's order must therefore match groupData, and the
                    // tapped item must belong to that group's default package.
                    GiftStoreData config = KGGiftStore.get().getConfig();
                    BaseWindow          tab     = config.getTabs().get(config.selectedIndex);

                    PackageGroup group = tab.groupData.get(getLayoutPosition());

                    GiftPackage    giftPackage = group.gifts.get(group.defaultIndex);

                    // This records the tapped cell's position in window coordinates before any
                    // scrolling starts.
                    int[] coordinate = new int[2];
                    view.getLocationInWindow(coordinate);

                    int measuredWidth;
                    int rvMeasuredWidth = storeViewImpl.rv_gift_pkg_chain.getWidth();

                    // If the card is cut off, the outer list is scrolled so the whole card shows.
                    // For example, with a right edge at 1100 and a list 1000 wide, it scrolls by
                    // 100; with a left edge at -40, it scrolls by -40.
                    if (root.getRight() > rvMeasuredWidth) {
                        measuredWidth = root.getRight() - rvMeasuredWidth;
                        storeViewImpl.rv_gift_pkg_chain.smoothScrollBy(measuredWidth, 0);
                    }
                    else if (root.getLeft() < 0) {
                        measuredWidth = root.getLeft();
                        storeViewImpl.rv_gift_pkg_chain.smoothScrollBy(measuredWidth, 0);
                    }
                    else {
                        measuredWidth = 0;
                    }

                    // The popup's anchor x is the cell's right edge. The pending scroll amount is
                    // subtracted because the location was read before the smooth scroll moved the
                    // card.
                    coordinate[0] = coordinate[0] + view.getWidth() - (measuredWidth);
                    // position indexes the default package's items, which is the same list that
                    // bind gives to itemAdapter.
                    GiftStoreUtils.showGiftPopup(storeViewImpl, coordinate, giftPackage.items.get(position));
                }
            });
        }

        int buyButtonHeight = KGGiftStore.realSize(46);

        buyButton = new TextView(context);
        buyButton.setId(VTools.getId());
        buyButton.setSingleLine();
        buyButton.setGravity(Gravity.CENTER);
        buyButton.setTextColor(Color.parseColor("#FF653808"));
        buyButton.setTypeface(typeface);
        KGGiftStore.realSize(5);
        fontPadding = KGGiftStore.realSize(10);
        buyButton.setPadding(fontPadding, 0, fontPadding, 0);
        RelativeLayout.LayoutParams buyParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(218), buyButtonHeight);
        buyParams.topMargin = KGGiftStore.realSize(10);
        buyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buyParams.addRule(RelativeLayout.BELOW, recyclerView.getId());

        root.addView(buyButton, buyParams);

        // The button background is loaded as a drawable at the button's size, and the price text
        // is drawn on top of it.
        ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn.png")
                .size(buyParams.width, buyParams.height)
                .asDrawable().into(buyButton);

        buyButton.setOnClickListener(this);

        {
            int icon_w_temp = KGGiftStore.realSize(28);
            int icon_h_temp = KGGiftStore.realSize(32);

            int marginEnd = KGGiftStore.realSize(19);
            int topMargin = KGGiftStore.realSize(7);

            // Both arrows start invisible. updateArrows shows them and loads their images only
            // when it first needs them.
            leftArrow = new ImageView(context);
            leftArrow.setVisibility(View.INVISIBLE);
            leftArrow.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams arrow_lp = new RelativeLayout.LayoutParams(icon_w_temp, icon_h_temp);
            arrow_lp.topMargin = topMargin;
            arrow_lp.rightMargin = marginEnd;
            // The left arrow sits left of the buy button, 19 away and 7 below its top. The right
            // arrow below mirrors this on the other side.
            arrow_lp.addRule(RelativeLayout.LEFT_OF, buyButton.getId());
            arrow_lp.addRule(RelativeLayout.ALIGN_TOP, buyButton.getId());
            root.addView(leftArrow, arrow_lp);
            leftArrow.setOnClickListener(this);


            rightArrow = new ImageView(context);
            rightArrow.setVisibility(View.INVISIBLE);
            rightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
            arrow_lp = new RelativeLayout.LayoutParams(icon_w_temp, icon_h_temp);
            arrow_lp.topMargin = topMargin;
            arrow_lp.leftMargin = marginEnd;
            arrow_lp.addRule(RelativeLayout.RIGHT_OF, buyButton.getId());
            arrow_lp.addRule(RelativeLayout.ALIGN_TOP, buyButton.getId());
            root.addView(rightArrow, arrow_lp);
            rightArrow.setOnClickListener(this);
        }

        // The negative margins let the voucher badge stick out above and to the right of the buy
        // button's top-right corner.
        voucherView = new VoucherView(context, KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        voucherView.setId(VTools.getId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, buyButton.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, buyButton.getId());
        layoutParams.topMargin = -KGGiftStore.realSize(75f);
        layoutParams.rightMargin = -KGGiftStore.realSize(20f);
        root.addView(voucherView, layoutParams);

        int height = KGGiftStore.realSize(30);
        int width  = KGGiftStore.realSize(215);
        timeText = new TextView(context);
        timeText.setId(VTools.getId());
        int padding = KGGiftStore.realSize(3);
        timeText.setPadding(padding, padding, padding, padding);
        timeText.setSingleLine();
        timeText.setGravity(Gravity.CENTER);
        timeText.setTextColor(Color.parseColor("#FFDABC6A"));
        timeText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        // The time text is centred below the buy button, 5 below it.
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(width, height);
        timeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeParams.addRule(RelativeLayout.BELOW, buyButton.getId());
        timeParams.topMargin = KGGiftStore.realSize(5);
        root.addView(timeText, timeParams);

        textBuilder = new StringBuilder();
    }

    /**
     * When group.visible is false, only the description overlay is shown and the method returns
     * early. The rest of the card keeps whatever the previous bind put there.
     */
    void bind(PackageGroup group) {
        if (group.visible) {
            if (descView != null && descView.getVisibility() == View.VISIBLE) {
                descView.setVisibility(View.INVISIBLE);
            }
            if (desc_back != null && desc_back.getVisibility() == View.VISIBLE) {
                desc_back.setVisibility(View.INVISIBLE);
            }
            if (bannerView.getVisibility() != View.VISIBLE) {
                bannerView.setVisibility(View.VISIBLE);
            }
        }
        else {
            showDesc(group.desc);
            return;
        }

        // The help icon shows only when the group has a description.
        if (TextUtils.isEmpty(group.desc)) {
            if (helpIcon.getVisibility() == View.VISIBLE) {
                helpIcon.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (helpIcon.getVisibility() != View.VISIBLE) {
                helpIcon.setVisibility(View.VISIBLE);
            }
        }

        // defaultIndex must be a valid index into gifts; an empty gifts list or an index out of
        // range throws here.
        GiftPackage    giftPackage = group.gifts.get(group.defaultIndex);

        // The adapter's data is replaced and a full refresh is requested, because a recycled
        // holder may have shown a different package.
        itemAdapter.updateAllData(giftPackage.items);
        itemAdapter.notifyDataSetChanged();

        // The voucher badge is GONE when the package has no coupon. Otherwise it shows the
        // coupon's icon.
        if (giftPackage.coupon == null) {
            voucherView.setVisibility(View.GONE);
        }
        else {
            voucherView.setVisibility(View.VISIBLE);
            voucherView.setVoucher(giftPackage.coupon.icon);
        }

        // Each autoFit call below is preceded by setting the paint to a base size for that view.
        // This way the fit does not start from the size an earlier bind left on the view.
        labelText.getPaint().setTextSize(KGGiftStore.realSizeF(14f));
        TvUtil.autoFitText(labelText, group.label, KGGiftStore.realSize(55f), labelText.getLayoutParams().height);
        pkgNameView.getPaint().setTextSize(KGGiftStore.realSizeF(20f));
        ViewGroup.LayoutParams temp = pkgNameView.getLayoutParams();

        // autoFitMoreLine returns the number of lines used. A name on two or more lines is centred
        // both ways, while a single line keeps the left padding and is only centred vertically.
        if (TvUtil.autoFitMoreLine(pkgNameView, group.name, temp.width, temp.height) > 1) {
            pkgNameView.setGravity(Gravity.CENTER);
        }
        else {
            pkgNameView.setGravity(Gravity.CENTER_VERTICAL);
        }

        buyButton.getPaint().setTextSize(KGGiftStore.realSizeF(25f));
        TvUtil.autoFitHtml(buyButton, giftPackage.getPriceSpannable(), buyButton.getLayoutParams().width,
                buyButton.getLayoutParams().height);
        // For example, a discount of 30 becomes the string "30%".
        String discount = giftPackage.discount + "%";
        discountGradientText.getPaint().setTextSize(KGGiftStore.realSizeF(25f));
        TvUtil.autoFitText(discountGradientText, discount, discountGradientText.getLayoutParams().width, discountGradientText.getLayoutParams().height);
        // discountText takes the size that was fitted on the gradient text, so the shadow text and
        // the gradient text overlap exactly.
        discountText.getPaint().setTextSize(discountGradientText.getTextSize());
        discountText.setText(discount);

        String tmp = UIUtil.getString(root.getContext(), R.string.kg_gift_store__gold);

        // The gold amount is formatted with the localised gold word and " +" as its suffix. Both
        // gold views get the same string.
        String text = GiftStoreUtils.formatThousands(giftPackage.gold, tmp + " +");
        goldText.setText(text);
        goldShadowText.setText(text);

        // Each remote image key is resolved to a URL through ResourceUrlCache and cached under the
        // key itself. A bundled asset is shown while loading and on error.
        String key = group.getSmallItemBg();

        ImgLoader.load(ResourceUrlCache.resolveUrl(key)).setCustomKey(key)
                .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                .error("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                .size(pkgBgView.getLayoutParams().width, pkgBgView.getLayoutParams().height)
                .into(pkgBgView);

        key = group.getSmallBanner();

        // Only the banner is loaded as a GIF, into the GifImageView.
        ImgLoader.load(ResourceUrlCache.resolveUrl(key)).setCustomKey(key)
                .asGif()
                .placeholder("android_asset://kg-gift-store/sdk__def_small_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_small_banner.png")
                .size(bannerView.getLayoutParams().width, bannerView.getLayoutParams().height)
                .into(bannerView);

        key = group.getSmallMiddleBg();

        ImgLoader.load(ResourceUrlCache.resolveUrl(key)).setCustomKey(key)
                .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                .error("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                .size(goldBgView.getLayoutParams().width, goldBgView.getLayoutParams().height)
                .into(goldBgView);

        key = group.getSmallDiscountTag();

        ImgLoader.load(ResourceUrlCache.resolveUrl(key)).setCustomKey(key)
                .placeholder("android_asset://kg-gift-store/sdk__small_discount_bg.png")
                .error("android_asset://kg-gift-store/sdk__small_discount_bg.png")
                .size(discountBgView.getLayoutParams().width, discountBgView.getLayoutParams().height)
                .into(discountBgView);

        updateArrows(group);
        // The countdown is built from the group's end time together with the default package's
        // purchase limit.
        updateTimeText(giftPackage, group.endTime);

        // labelView and labelText are shown and hidden together, with the decision keyed on
        // labelView's visibility.
        if (TextUtils.isEmpty(group.label)) {
            if (labelView.getVisibility() == View.VISIBLE) {
                labelView.setVisibility(View.INVISIBLE);
                labelText.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (labelView.getVisibility() != View.VISIBLE) {
                labelView.setVisibility(View.VISIBLE);
                labelText.setVisibility(View.VISIBLE);
            }

            // The label image loads on every bind, so a recycled holder shows this group's
            // label and not the one from the last group it showed.
            key = group.getSmallLabel();
            ImgLoader.load(ResourceUrlCache.resolveUrl(key)).setCustomKey(key)
                    .placeholder("android_asset://kg-gift-store/sdk__small_label.png")
                    .error("android_asset://kg-gift-store/sdk__small_label.png")
                    .size(labelView.getLayoutParams().width, labelView.getLayoutParams().height)
                    .into(labelView);
        }
    }

    /**
     * When isPageTurn is 0, both arrows are hidden. Otherwise the left arrow shows when
     * defaultIndex is above 0, and the right arrow shows while more packages follow. With 3 gifts,
     * index 1 shows both arrows and index 2 hides the right one. A negative index leaves the left
     * arrow as it was.
     */
    private void updateArrows(PackageGroup group) {

        if (group.isPageTurn == 0) {
            if (leftArrow.getVisibility() == View.VISIBLE) {
                leftArrow.setVisibility(View.INVISIBLE);
            }

            if (rightArrow.getVisibility() == View.VISIBLE) {
                rightArrow.setVisibility(View.INVISIBLE);
            }

            return;
        }

        if (group.defaultIndex == 0) {
            if (leftArrow.getVisibility() == View.VISIBLE) {
                leftArrow.setVisibility(View.INVISIBLE);
            }
        }
        else if (group.defaultIndex > 0) {
            if (leftArrow.getVisibility() != View.VISIBLE) {
                leftArrow.setVisibility(View.VISIBLE);

                // Each arrow's image is loaded only the first time the arrow is shown, and is kept
                // after that.
                if (leftArrow.getDrawable() == null) {
                    ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png").into(leftArrow);
                }
            }
        }

        if (group.defaultIndex < group.gifts.size() - 1) {
            if (rightArrow.getVisibility() != View.VISIBLE) {
                rightArrow.setVisibility(View.VISIBLE);

                if (rightArrow.getDrawable() == null) {
                    ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png").into(rightArrow);
                }
            }
        }
        else {
            if (rightArrow.getVisibility() == View.VISIBLE) {
                rightArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * This reads the server time from the config on every call, so repeated calls through the
     * "update_time" payload move the countdown. The text is the countdown, then a space, then the
     * times label, and the view is hidden when both parts are empty.
     */
    private void updateTimeText(GiftPackage giftPackage, long endTime) {
        long currentServerTime = KGGiftStore.get().getConfig().currentServerTime;
        textBuilder.setLength(0);
        if (endTime > 0) {

            // The remaining time is the difference divided by 1000. For example, 90000 gives 90
            // before it is appended.
            GiftStoreUtils.appendCountdown(textBuilder, (int) ((endTime - currentServerTime) / 1000), 7);

            if (textBuilder.length() > 0) {
                // The space is added only when the countdown actually appended something, so a
                // lone times label has no leading space.
                textBuilder.append(' ');
            }
        }

        // The times label is added only when times is zero or more; a negative value leaves it
        // out.
        if (giftPackage.times >= 0) {
            textBuilder.append(giftPackage.getTimesLabel());
        }

        if (textBuilder.length() > 0) {
            if (timeText.getVisibility() != View.VISIBLE) {
                timeText.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams layoutParams = timeText.getLayoutParams();
            timeText.getPaint().setTextSize(KGGiftStore.realSizeF(22));

            TvUtil.autoFitText(timeText, textBuilder.toString(), layoutParams.width, layoutParams.height);
        }
        else {
            if (timeText.getVisibility() == View.VISIBLE) {
                timeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The description overlay and its back button are built on the first call and reused on later
     * calls. The item view's params are cast to RecyclerView.LayoutParams, so this holder must be
     * attached through a RecyclerView.
     */
    private void showDesc(String message){

        if (descView == null) {
            RelativeLayout.LayoutParams pkgBgLayoutT = (RelativeLayout.LayoutParams) pkgBgView.getLayoutParams();
            RecyclerView.LayoutParams groupDataLayoutT = (RecyclerView.LayoutParams) root.getLayoutParams();

            Context context = itemView.getContext();

            descView = new TextView(context);
            descView.setId(VTools.getId());
            int descPadding = KGGiftStore.realSize(25);
            descView.setPadding(descPadding, KGGiftStore.realSize(50), descPadding, KGGiftStore.realSize(30));
            descView.setTextColor(Color.rgb(226, 214, 172));
            descView.setGravity(Gravity.START);
            descView.setLineSpacing(0, 1.2F);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
            // ScrollingMovementMethod lets a long description scroll inside the fixed-size
            // overlay.
            descView.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The overlay covers the card area: the item's full width, and its height minus the
            // card's top margin, starting at that margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(groupDataLayoutT.width, groupDataLayoutT.height - pkgBgLayoutT.topMargin);
            layoutParams.topMargin = pkgBgLayoutT.topMargin;
            root.addView(descView, layoutParams);

            ImgLoader.load("android_asset://kg-gift-store/sdk__small_desc_bg.png").size(layoutParams.width, layoutParams.height).asDrawable().into(descView);

            desc_back = new ImageView(context);
            desc_back.setOnClickListener(this);
            desc_back.setScaleType(ImageView.ScaleType.FIT_XY);
            // The back button is created invisible and is made visible a few lines below, on the
            // same call.
            desc_back.setVisibility(View.INVISIBLE);
            descPadding = KGGiftStore.realSize(10);
            desc_back.setPadding(descPadding, descPadding, descPadding, descPadding);
            int back_btn_size = KGGiftStore.realSize(54);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(back_btn_size, back_btn_size);
            params.addRule(RelativeLayout.ALIGN_TOP, descView.getId());
            params.addRule(RelativeLayout.ALIGN_LEFT, descView.getId());
            params.leftMargin = KGGiftStore.realSize(5);
            params.topMargin = KGGiftStore.realSize(5);
            root.addView(desc_back, params);

            ImgLoader.load("android_asset://kg-gift-store/sdk__desc_back.png").size(back_btn_size).into(desc_back);
        }

        // The description is treated as HTML, so markup in group.desc is rendered rather than
        // shown as raw text.
        descView.setText(Html.fromHtml(message));

        if (descView.getVisibility() != View.VISIBLE) {
            descView.setVisibility(View.VISIBLE);
        }

        if (desc_back.getVisibility() != View.VISIBLE) {
            desc_back.setVisibility(View.VISIBLE);
        }

        // The banner and corner label are hidden so they do not show through the description
        // overlay.
        if (bannerView.getVisibility() != View.INVISIBLE) {
            bannerView.setVisibility(View.INVISIBLE);
        }

        if (labelView.getVisibility() == View.VISIBLE) {
            labelView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The "desc" payload switches between the card and the description with a 200 ms fade. The
     * "update_time" payload only refreshes the time text. Any other payload does nothing.
     */
    void bindPayload(PackageGroup group, Object payload){
        if("desc".equals(payload)) {
            if (group.visible) {
                if (bannerView.getVisibility() != View.VISIBLE) {
                    bannerView.setVisibility(View.VISIBLE);
                }

                if (desc_back != null && desc_back.getVisibility() == View.VISIBLE) {
                    desc_back.setVisibility(View.INVISIBLE);
                }

                if (descView != null && descView.getVisibility() == View.VISIBLE) {
                    descView.setVisibility(View.INVISIBLE);
                }

                if (bannerView.getVisibility() != View.VISIBLE) {
                    bannerView.setVisibility(View.VISIBLE);
                }

                // The corner label is restored only when the group has one, which matches the
                // label rule in bind.
                if (!TextUtils.isEmpty(group.label) && labelView.getVisibility() != View.VISIBLE) {
                    labelView.setVisibility(View.VISIBLE);
                    labelText.setVisibility(View.VISIBLE);
                }

                // This is a fade-out from opaque to transparent. fillAfter is false, so the view
                // returns to its normal drawing state once the fade ends.
                Animation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(200L);
                animation.setRepeatCount(0);
                animation.setFillAfter(false);
                descView.setAnimation(animation);
            }
            else {
                showDesc(group.desc);
                // showDesc has already made the overlay visible, so this fade-in runs as the
                // overlay appears.
                Animation animation = new AlphaAnimation(0.0F, 1.0F);
                animation.setDuration(200L);
                animation.setRepeatCount(0);
                animation.setFillAfter(false);
                descView.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the fade-in ends, the back button is shown and the banner hidden,
                        // even if something changed them during the 200 ms.
                        desc_back.setVisibility(View.VISIBLE);

                        if(bannerView.getVisibility() ==  View.VISIBLE){
                            bannerView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }else if("update_time".equals(payload)){
            // Only the time text is redrawn, using the default package and the group's end time;
            // the rest of the card is left untouched.
            updateTimeText(group.gifts.get(group.defaultIndex), group.endTime);
        }
    }
}
