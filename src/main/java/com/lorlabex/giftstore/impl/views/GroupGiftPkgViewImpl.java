/*
 * Builds one scrollable-store panel for a package group: a framed background, an animated banner,
 * title and slogan, a gold amount, a horizontal strip of item icons, a rotated discount badge, a
 * price or free button between two arrows, a voucher and a countdown line. The constructor builds
 * every child view once through initView, sizing them from design pixels through
 * KGGiftStore.realSize and anchoring most of them to a hidden background view. updateData stores a
 * PackageGroup, loads the items of the package at its defaultIndex into the grid adapter and calls
 * updateUI to fill the texts and images. The arrow clicks move that defaultIndex inside the shared
 * PackageGroup and refresh the same way; clicks on any other view that uses this panel as its
 * listener go to mOnActivityViewClickListener with the current index. While attached, the
 * countdown runnable rewrites the time line every second.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.GridAdapter;
import com.lorlabex.giftstore.impl.decoration.SpacingDecoration;
import com.lorlabex.giftstore.impl.views.pack.VoucherView;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Map;

/**
 * A KGViewGroup that is both the panel and the click listener for its arrows, so onClick tells
 * them apart by identity.
 */
public class GroupGiftPkgViewImpl extends KGViewGroup implements View.OnClickListener {

    protected float scale = 1.0f;
    /**
     * Group on screen, set only by updateData with a non-null value; handleTimeAndCount checks it
     * for null, but updateUI, onClick and the banner getters read it directly, so updateData must
     * have run first.
     */
    protected PackageGroup mTabInfo;
    /**
     * When true, the framed border and the big background image are loaded; otherwise those two
     * views get no image from this class.
     */
    private boolean isPopup;
    /**
     * Shows the items of the package at mTabInfo.defaultIndex; the item click handler indexes that
     * same list by adapter position, so the two must be swapped together.
     */
    private GridAdapter mPropsAdapter;

    public RelativeLayout rl_price_parent;
    private ImageView mIvHourglass, mIvBg;
    public ImageView mIvLeftArrow, mIvRightArrow;
    private GifImageView mIvBigBanner;
    private ShadowTextView mTvGold, mTvTitle;
    private TextView tv_current_price, tv_slogan;
    private ShadowTextView tv_discount;
    private TextView tv_free, tv_time_and_count;

    private VoucherView voucherView;

    protected BaseGiftView.OnActivityViewClickListener mOnActivityViewClickListener;

    /**
     * One buffer reused by every countdown tick; handleTimeAndCount clears it before writing.
     */
    private StringBuilder timeAndCount;

    /**
     * Runs on the main thread: it redraws the time line, then posts itself again 1000 ms later
     * unless the view is detached, so one run started by onAttached keeps ticking once a second
     * until detachment.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            handleTimeAndCount();
            if (!isDetached()) {
                long time = 1000L;
                ThreadPools.getInstance().getMainHandler().postDelayed(this, time);
            }
        }
    };

    /**
     * Reads the "big_banner" entry from the group's image map, returning null when the group has
     * no image map at all.
     */
    public String single_group_sales_package_background() {

        Map<String, String> images = mTabInfo.images;

        return images == null ? null : images.get("big_banner");
    }

    /**
     * Same lookup as above for the "big_bg" entry, used only in popup mode.
     */
    public String big_background() {

        Map<String, String> images = mTabInfo.images;

        return images == null ? null : images.get("big_bg");
    }

    /**
     * Builds the views first through the other constructor, so the adapter and text views exist
     * before updateData fills them.
     */
    public GroupGiftPkgViewImpl(PackageGroup tabInfo, boolean isPopup) {
        this(isPopup);
        updateData(tabInfo);
    }

    public GroupGiftPkgViewImpl(boolean isPopup) {
        // The context is the activity returned by KGTools rather than a passed-in one.
        super(KGTools.getActivity());
        this.isPopup = isPopup;
        setIsAddToWindowManager(false);
        initView();
        View contentView = this;
        // A generated id lets RelativeLayout rules and adapters refer to this panel.
        contentView.setId(VTools.getId());
        timeAndCount = new StringBuilder();
    }

    /**
     * Writes the remaining time and the package's times label into tv_time_and_count, and shows
     * the hourglass only while there is a countdown to show.
     */
    private void handleTimeAndCount() {

        if (mTabInfo != null) {

            timeAndCount.setLength(0);

            long q = KGGiftStore.get().getConfig().getServerTime();
            // Seconds left come from the server clock, not the device clock: an endTime of
            // 10,000,000 ms against a server time of 9,925,000 ms gives 75 seconds.
            int timeLeft = (int) ((mTabInfo.endTime - q) / 1000L);

            GiftStoreUtils.appendCountdown(timeAndCount, timeLeft, Integer.MAX_VALUE);

            // When appendCountdown wrote nothing the hourglass is hidden with INVISIBLE, which
            // keeps its slot; the visibility checks skip redundant set calls on every tick.
            if (timeAndCount.length() == 0 && mIvHourglass.getVisibility() == View.VISIBLE) {
                mIvHourglass.setVisibility(View.INVISIBLE);
            } else if ((timeAndCount.length() > 0) && mIvHourglass.getVisibility() != View.VISIBLE) {
                mIvHourglass.setVisibility(View.VISIBLE);
            }

            // Uses the package currently selected by the arrows, so the label changes right after
            // a page turn.
            GiftPackage currentGifts = mTabInfo.gifts.get(mTabInfo.defaultIndex);

            if (!TextUtils.isEmpty(currentGifts.getTimesLabel())) {

                // Two spaces separate the countdown from the label; with no countdown the label
                // stands alone.
                if (timeAndCount.length() > 0) {
                    timeAndCount.append("  ");
                }

                timeAndCount.append(currentGifts.getTimesLabel());
            }

            int height = tv_time_and_count.getLayoutParams().height;
            // The base size is reset to 22 before fitting, so a shrink made for a long string on
            // one tick does not carry into the next.
            tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSizeF(22));
            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), KGGiftStore.realSize(260), height);
        }
    }

    /**
     * Hides both arrows when the group has isPageTurn 0; otherwise hides the left arrow on the
     * first package and the right arrow on the last, so a group with one package shows neither.
     */
    private void showArrowIfNeed(PackageGroup mTabInfo) {

        if (mTabInfo.isPageTurn == 0) {
            mIvLeftArrow.setVisibility(View.GONE);
            mIvRightArrow.setVisibility(View.GONE);
            return;
        }

        if (mTabInfo.defaultIndex == 0) {
            mIvLeftArrow.setVisibility(View.GONE);
        } else {
            mIvLeftArrow.setVisibility(View.VISIBLE);
            // The arrow image is loaded only while the view has no drawable, so later refreshes
            // reuse it; the bundled asset is used if the configured image fails.
            if (mIvLeftArrow.getDrawable() == null) {
                String image = KGGiftStore.get().getConfig().images.getSingleGroupSalesButtonLeft();
                ImgLoader.load(ResourceUrlCache.resolveUrl(image))
                        .setCustomKey(image)
                        .size(mIvLeftArrow.getLayoutParams().width, mIvLeftArrow.getLayoutParams().height)
                        .error("android_asset://kg-gift-store/sdk__left_arrow_2.png")
                        .into(mIvLeftArrow);
            }
        }

        if (mTabInfo.defaultIndex == mTabInfo.gifts.size() - 1) {
            mIvRightArrow.setVisibility(View.GONE);
        } else {
            mIvRightArrow.setVisibility(View.VISIBLE);
            if (mIvRightArrow.getDrawable() == null) {
                String image = KGGiftStore.get().getConfig().images.getSingleGroupSalesButtonRight();
                ImgLoader.load(ResourceUrlCache.resolveUrl(image))
                        .setCustomKey(image)
                        .size(mIvRightArrow.getLayoutParams().width, mIvRightArrow.getLayoutParams().height)
                        .error("android_asset://kg-gift-store/sdk__right_arrow_2.png")
                        .into(mIvRightArrow);
            }
        }
    }

    /**
     * Builds the whole view tree once; every size and margin is a design value passed through
     * realSize, and most views align to the bg view so they move together.
     */
    protected void initView() {

        // The panel is 936 wide with a 30 left margin and fills the parent's height.
        MarginLayoutParams vp = new MarginLayoutParams(KGGiftStore.realSize(936), ViewGroup.LayoutParams.MATCH_PARENT);
        vp.leftMargin = KGGiftStore.realSize(30);
        setLayoutParams(vp);

        GiftStoreImages layoutDataImages = KGGiftStore.get().getConfig().images;

        // bg is 916x510, centred vertically, and carries the popup border; most other children
        // anchor to its top or left edge.
        final View bg = new View(getContext());
        bg.setId(VTools.getId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(916), KGGiftStore.realSize(510));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(bg, lp);

        if (isPopup) {
            String back = layoutDataImages.getSingleGroupSalesBackgroundBorder();
            ImgLoader.load(ResourceUrlCache.resolveUrl(back))
                    .setCustomKey(back)
                    .asDrawable()
                    .size(lp.width, lp.height)
                    .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {

                        // Marks a single stretchable pixel column at the middle of the image: a
                        // width of 200 gives {100, 101}, so only that column stretches and the
                        // corners keep their shape.
                        @Override
                        public int[] getDivX(int measureWidth) {
                            int[] devX = new int[2];
                            devX[0] = devX[1] = measureWidth / 2;
                            devX[1] += 1;
                            return devX;
                        }

                        @Override
                        public int[] getDivY(int measureHeight) {
                            int[] devY = new int[2];
                            devY[0] = devY[1] = measureHeight / 2;
                            devY[1] += 1;
                            return devY;
                        }
                    }).into(bg);
        }

        mIvBg = new ImageView(getContext());
        mIvBg.setId(VTools.getId());
        mIvBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // 910x504 with a 3 margin sits exactly inside bg's 916x510, leaving a 3-pixel border on
        // every side.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(910), KGGiftStore.realSize(504));
        lp2.leftMargin = lp2.topMargin = KGGiftStore.realSize(3);
        lp2.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
        lp2.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
        addView(mIvBg, lp2);

        mIvBigBanner = new GifImageView(getContext());
        mIvBigBanner.setId(VTools.getId());
        mIvBigBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The banner is 536 tall against bg's 510 and has a negative right margin, so it pushes
        // beyond bg's right edge.
        lp2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(440), KGGiftStore.realSize(536));
        lp2.addRule(RelativeLayout.ALIGN_RIGHT, bg.getId());
        lp2.addRule(RelativeLayout.ALIGN_BOTTOM, bg.getId());
        lp2.rightMargin = -KGGiftStore.realSize(20);
        lp2.bottomMargin = KGGiftStore.realSize(7);
        addView(mIvBigBanner, lp2);

        Typeface tfBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF");

        mTvTitle = new ShadowTextView(getContext());
        mTvTitle.setId(VTools.getId());
        mTvTitle.setSingleLine();
        mTvTitle.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        mTvTitle.setTextColor(Color.parseColor("#FFFFFECE"));
        mTvTitle.setShadow(0.5f, KGGiftStore.realSizeF(2), KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        mTvTitle.setTypeface(tf);
        lp2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(540), KGGiftStore.realSize(45));
        lp2.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
        lp2.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
        lp2.topMargin = KGGiftStore.realSize(35);
        lp2.leftMargin = KGGiftStore.realSize(30);
        addView(mTvTitle, lp2);

        tv_slogan = new TextView(getContext());
        tv_slogan.setId(VTools.getId());
        tv_slogan.setGravity(Gravity.LEFT | Gravity.TOP);
        tv_slogan.setMaxLines(2);
        tv_slogan.setTextColor(Color.parseColor("#FFDECDA6"));
        tv_slogan.setTypeface(tf);
        tv_slogan.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSize(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        float lineSpacingMultiplier = 1.2f;
        tv_slogan.setLineSpacing(0, lineSpacingMultiplier);
        // The slogan reuses the title's width of 540 and its left margin, read before lp2 is
        // replaced.
        int titleLeftMargin = lp2.leftMargin;
        lp2 = new RelativeLayout.LayoutParams(lp2.width, KGGiftStore.realSize(80));
        lp2.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
        lp2.topMargin = KGGiftStore.realSize(90);
        lp2.leftMargin = titleLeftMargin;
        addView(tv_slogan, lp2);

        mTvGold = new ShadowTextView(getContext());
        mTvGold.setId(VTools.getId());
        mTvGold.setSingleLine();
        mTvGold.setTypeface(tfBold);
        mTvGold.setGravity(Gravity.CENTER);
        mTvGold.setTextColor(Color.rgb(255, 192, 42));
        mTvGold.setShadow(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        lp2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(330), KGGiftStore.realSize(45));
        lp2.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
        lp2.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
        lp2.leftMargin = KGGiftStore.realSize(88);
        lp2.topMargin = KGGiftStore.realSize(175);
        addView(mTvGold, lp2);

        int[] colors = new int[]{Color.rgb(255, 246, 54), Color.rgb(255, 192, 42)};
        float[] positions = new float[]{0.0f, 0.65f};
        // The gradient runs down the height of the text box, yellow at the top and reaching orange
        // at 65 percent, then clamped.
        LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, lp2.height, colors, positions, Shader.TileMode.CLAMP);
        mTvGold.setKgShader(linearGradient);

        // Sizes of the item strip: square cells of innerWidth, spaceW between cells, and
        // asymmetric horizontal padding.
        final int innerWidth = KGGiftStore.realSize(78);
        final int spaceW = KGGiftStore.realSize(12);
        final int fromPaddingStart = KGGiftStore.realSize(15);
        final int fromPaddingEnd = KGGiftStore.realSize(35);
        final int fromPaddingTopBottom = KGGiftStore.realSize(25);

        RecyclerView rl_props_rv = new PropsRecyclerView(getContext());
        rl_props_rv.setId(VTools.getId());
        rl_props_rv.setHasFixedSize(true);
        rl_props_rv.setItemAnimator(null);
        rl_props_rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rl_props_rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rl_props_rv.setPadding(fromPaddingStart, fromPaddingTopBottom, fromPaddingEnd, fromPaddingTopBottom);
        // room for 4.75 items so the next one peeks in
        lp2 = new RelativeLayout.LayoutParams((int) (innerWidth * 4.75f + spaceW * 4) + fromPaddingStart + fromPaddingEnd, innerWidth + fromPaddingTopBottom * 2);
        lp2.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
        lp2.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
        lp2.leftMargin = KGGiftStore.realSize(15);
        lp2.topMargin = KGGiftStore.realSize(215);
        addView(rl_props_rv, lp2);

        String back = layoutDataImages.getSingleGroupSalesGiftBackground();
        ImgLoader.load(ResourceUrlCache.resolveUrl(back))
                .setCustomKey(back)
                .asDrawable()
                .size(lp2.width, lp2.height)
                .error("android_asset://kg-gift-store/sdk__gift_icon_bg.png")
                .into(rl_props_rv);

        rl_props_rv.addItemDecoration(new SpacingDecoration(spaceW));
        // The cells are innerWidth square, matching the height left inside the padding.
        rl_props_rv.setAdapter(mPropsAdapter = new GridAdapter(innerWidth, innerWidth));
        mPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int position) {

                ViewGroup container = KGTools.getActivityContentView(KGTools.getActivity());

                int[] location = new int[2];
                // The popup is anchored at the right edge of the tapped cell, in window
                // coordinates, and is added to the activity's content view.
                v.getLocationInWindow(location);
                location[0] += v.getWidth();

                PackageGroup tabInfo = mTabInfo;

                // The item is read from the currently selected package by adapter position, which
                // matches because updateData and onClick load the adapter from that same list.
                GiftPackage packsInfo = tabInfo.gifts.get(tabInfo.defaultIndex);

                GiftStoreUtils.showGiftPopup(container, location, packsInfo.items.get(position));
            }
        });

        // Created here but added to the time row only at the end, because that row does not exist
        // yet; handleTimeAndCount toggles its visibility.
        mIvHourglass = new ImageView(getContext());

        ImageView vipInfo = new ImageView(getContext());
        vipInfo.setId(VTools.getId());
        vipInfo.setScaleType(ImageView.ScaleType.FIT_XY);
        // The discount badge background is 114x80 at 430,145 from bg's corner, between the gold
        // text and the banner.
        lp2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(114), KGGiftStore.realSize(80));
        lp2.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
        lp2.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
        lp2.leftMargin = KGGiftStore.realSize(430);
        lp2.topMargin = KGGiftStore.realSize(145);
        addView(vipInfo, lp2);

        back = layoutDataImages.getSingleGroupSalesDiscountBackground();
        ImgLoader.load(ResourceUrlCache.resolveUrl(back))
                .setCustomKey(back)
                .size(lp2.width, lp2.height)
                .into(vipInfo);

        // Used only to end the discount gradient 10 design pixels above the bottom of the badge
        // box.
        int vipLoShadowWith = KGGiftStore.realSize(10);
        tv_discount = new ShadowTextView(getContext());
        tv_discount.setId(VTools.getId());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        // The discount text shares the badge's exact box and is tilted by -20 degrees over it.
        tv_discount.setRotation(-20.0f);
        tv_discount.setTypeface(tfBold);
        tv_discount.setTextColor(Color.rgb(255, 185, 110));
        tv_discount.setShadow(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        lp2 = new RelativeLayout.LayoutParams(lp2.width, lp2.height);
        lp2.addRule(RelativeLayout.ALIGN_LEFT, vipInfo.getId());
        lp2.addRule(RelativeLayout.ALIGN_TOP, vipInfo.getId());
        addView(tv_discount, lp2);

        colors = new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
        positions = new float[]{0.0f, 0.30f};
        linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, lp2.height - vipLoShadowWith, colors, positions, Shader.TileMode.CLAMP);
        tv_discount.setKgShader(linearGradient);

        RelativeLayout root = new RelativeLayout(getContext());
        root.setId(VTools.getId());
        // Row of 450x68 under the item strip that holds both arrows with the price button centred
        // between them.
        lp2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(450), KGGiftStore.realSize(68));
        lp2.addRule(RelativeLayout.BELOW, rl_props_rv.getId());
        lp2.topMargin = KGGiftStore.realSize(20);
        lp2.leftMargin = KGGiftStore.realSize(25);
        addView(root, lp2);

        // Used as padding on every side, so each 61-pixel arrow draws a 41-pixel image inside a
        // larger touch area.
        final int offsetVerticalCenter = KGGiftStore.realSize(10);

        int leftRightArrowWith = KGGiftStore.realSize(61);
        mIvLeftArrow = new ImageView(getContext());
        mIvLeftArrow.setId(VTools.getId());
        mIvLeftArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvLeftArrow.setPadding(offsetVerticalCenter, offsetVerticalCenter, offsetVerticalCenter, offsetVerticalCenter);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(leftRightArrowWith, leftRightArrowWith);
        llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        root.addView(mIvLeftArrow, llp);
        mIvLeftArrow.setOnClickListener(this);

        mIvRightArrow = new ImageView(getContext());
        mIvRightArrow.setId(VTools.getId());
        mIvRightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvRightArrow.setPadding(offsetVerticalCenter, offsetVerticalCenter, offsetVerticalCenter, offsetVerticalCenter);
        llp = new RelativeLayout.LayoutParams(leftRightArrowWith, leftRightArrowWith);
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(mIvRightArrow, llp);
        mIvRightArrow.setOnClickListener(this);

        // The price button background, centred in the row; public, so code holding the panel can
        // reach it.
        rl_price_parent = new RelativeLayout(getContext());
        rl_price_parent.setId(VTools.getId());
        llp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(325), KGGiftStore.realSize(65));
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(rl_price_parent, llp);

        back = layoutDataImages.getSingleGroupSalesButtonBg();
        ImgLoader.load(ResourceUrlCache.resolveUrl(back))
                .setCustomKey(back)
                .asDrawable()
                .error("android_asset://kg-gift-store/sdk__big_btn.png")
                .size(llp.width, llp.height)
                .into(rl_price_parent);

        // tv_current_price and tv_free overlap in the button; updateUI shows one and sets the
        // other to GONE.
        tv_current_price = new TextView(getContext());
        tv_current_price.setSingleLine();
        tv_current_price.setGravity(Gravity.CENTER);
        tv_current_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_current_price.setTextColor(Color.rgb(253, 246, 229));
        tv_current_price.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_current_price.setTypeface(tfBold);
        llp = new RelativeLayout.LayoutParams(llp.width, llp.height);
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_price_parent.addView(tv_current_price, llp);

        tv_free = new TextView(getContext());
        tv_free.setSingleLine();
        tv_free.setGravity(Gravity.CENTER);
        tv_free.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_free.setTextColor(Color.rgb(253, 246, 229));
        tv_free.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        llp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(305), KGGiftStore.realSize(42));
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_price_parent.addView(tv_free, llp);

        final int vcWidth = KGGiftStore.realSize(92);
        final int vcHeight = KGGiftStore.realSize(99);

        // The voucher is placed at the row's top-right corner and raised 60 above it.
        voucherView = new VoucherView(getContext(), vcWidth, vcHeight);
        voucherView.setId(VTools.getId());
        llp = new RelativeLayout.LayoutParams(vcWidth, vcHeight);
        llp.addRule(RelativeLayout.ALIGN_TOP, root.getId());
        llp.addRule(RelativeLayout.ALIGN_RIGHT, root.getId());
        llp.topMargin = -KGGiftStore.realSize(60);
        llp.rightMargin = KGGiftStore.realSize(50);
        addView(voucherView, llp);

        RelativeLayout timeRoot = new RelativeLayout(getContext());
        // lp2 still holds the row's parameters here, so the time row takes its 450 width and sits
        // 10 below it.
        lp2 = new RelativeLayout.LayoutParams(lp2.width, KGGiftStore.realSize(34));
        lp2.addRule(RelativeLayout.ALIGN_LEFT, root.getId());
        lp2.addRule(RelativeLayout.BELOW, root.getId());
        lp2.topMargin = KGGiftStore.realSize(10);
        addView(timeRoot, lp2);

        tv_time_and_count = new TextView(getContext());
        tv_time_and_count.setId(VTools.getId());
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setTextColor(Color.rgb(246, 157, 51));
        // Wrap-content width keeps the text centred while the hourglass follows its left edge.
        llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, KGGiftStore.realSize(34));
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        timeRoot.addView(tv_time_and_count, llp);

        // A square icon as tall as the row, placed directly to the left of the time text.
        llp = new RelativeLayout.LayoutParams(lp2.height, lp2.height);
        llp.addRule(RelativeLayout.LEFT_OF, tv_time_and_count.getId());
        timeRoot.addView(mIvHourglass, llp);

        back = layoutDataImages.getSingleGroupSalesTimeHourglass();
        ImgLoader.load(ResourceUrlCache.resolveUrl(back))
                .setCustomKey(back)
                .error("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                .size(llp.width, llp.height)
                .into(mIvHourglass);
    }

    @Override
    protected void onAttached() {
        // The first tick runs at once, so the time line is filled before the first one-second
        // delay.
        countdown.run();
    }

    /**
     * Arrow clicks step defaultIndex by one inside the shared PackageGroup, so the choice stays in
     * the data object; a step past either end returns without change.
     */
    @Override
    public void onClick(View v) {

        PackageGroup tabInfo = mTabInfo;

        if ((v == mIvLeftArrow)) {

            int previousIndex = tabInfo.defaultIndex - 1;

            if (previousIndex < 0) {
                return;
            }

            tabInfo.defaultIndex = previousIndex;

            // The adapter is swapped before updateUI so the strip and the texts show the same
            // package.
            mPropsAdapter.updateAllData(tabInfo.gifts.get(tabInfo.defaultIndex).items);
            mPropsAdapter.notifyDataSetChanged();

            // handleTimeAndCount runs here and again inside updateUI; both write the same text.
            handleTimeAndCount();
            updateUI();

        } else if ((v == mIvRightArrow)) {

            int nextIndex = tabInfo.defaultIndex + 1;

            if (nextIndex > (tabInfo.gifts.size() - 1)) {
                return;
            }

            tabInfo.defaultIndex = nextIndex;

            // props recycler view update item
            mPropsAdapter.updateAllData(tabInfo.gifts.get(tabInfo.defaultIndex).items);
            mPropsAdapter.notifyDataSetChanged();

            handleTimeAndCount();
            updateUI();
        } else {
            // Any other view with this listener is passed on together with the selected package
            // index.
            if (mOnActivityViewClickListener != null) {
                mOnActivityViewClickListener.onClick(this, v, tabInfo.defaultIndex);
            }
        }
    }

    /**
     * A null group is ignored and the previous one stays on screen; a non-null group needs a
     * non-empty gifts list and a defaultIndex inside it.
     */
    public void updateData(PackageGroup tabInfo) {

        if (tabInfo != null) {

            mTabInfo = tabInfo;

            mPropsAdapter.updateAllData(tabInfo.gifts.get(tabInfo.defaultIndex).items);
            mPropsAdapter.notifyDataSetChanged();

            updateUI();
        }
    }

    /**
     * Rewrites every data-bound view for the group and its selected package, ending with the
     * arrows; images are requested again on each call.
     */
    public void updateUI() {

        handleTimeAndCount();

        if (isPopup) {

            String back = big_background();
            // On failure the bundled default background asset is used.
            ImgLoader.load(ResourceUrlCache.resolveUrl(back))
                    .setCustomKey(back)
                    .error("android_asset://kg-gift-store/sdk__def_single_gift_pkg_bg.png")
                    .size(mIvBg.getLayoutParams().width, mIvBg.getLayoutParams().height)
                    .into(mIvBg);
        }

        String back = single_group_sales_package_background();
        // Loaded as a GIF into the banner view, with no fallback image.
        ImgLoader.load(ResourceUrlCache.resolveUrl(back))
                .setCustomKey(back)
                .asGif()
                .size(mIvBigBanner.getLayoutParams().width, mIvBigBanner.getLayoutParams().height)
                .into(mIvBigBanner);

        ViewGroup.LayoutParams llp;

        // Each text view gets its base size before autoFitText, so fitting always starts from the
        // design size rather than a previously reduced one.
        mTvTitle.getPaint().setTextSize(KGGiftStore.realSizeF(34));
        llp = mTvTitle.getLayoutParams();
        TvUtil.autoFitText(mTvTitle, mTabInfo.name, llp.width, llp.height);

        tv_slogan.getPaint().setTextSize(KGGiftStore.realSizeF(24));
        llp = tv_slogan.getLayoutParams();
        TvUtil.autoFitMoreLine(tv_slogan, mTabInfo.slogan, llp.width, llp.height);

        PackageGroup tabInfo = mTabInfo;
        GiftPackage currentGifts = tabInfo.gifts.get(tabInfo.defaultIndex);

        // The voucher is shown only when the package has a coupon, and uses that coupon's icon.
        if (currentGifts.coupon != null) {

            voucherView.setVisibility(View.VISIBLE);
            voucherView.setVoucher(currentGifts.coupon.icon);
        } else {

            voucherView.setVisibility(View.GONE);
        }

        // Gold is shown only when the value is non-empty and not "0"; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if (!"0".equals(currentGifts.gold) && !TextUtils.isEmpty(currentGifts.gold)) {
            CharSequence prefix = UIUtil.getText(getContext(), R.string.kg_gift_store__gold);
            String content = GiftStoreUtils.formatThousands(currentGifts.gold, prefix + " +");
            llp = mTvGold.getLayoutParams();
            mTvGold.getPaint().setTextSize(KGGiftStore.realSizeF(35));
            TvUtil.autoFitText(mTvGold, content, llp.width, llp.height);
            if (mTvGold.getVisibility() != View.VISIBLE) {
                mTvGold.setVisibility(View.VISIBLE);
            }
        } else if (mTvGold.getVisibility() == View.VISIBLE) {
            mTvGold.setVisibility(View.INVISIBLE);
        }

        // A free package swaps the price for the free text and sets the badge to "HOT"; otherwise
        // the badge shows the discount with a percent sign, so a discount of 30 reads "30%".
        if (currentGifts.isFreePackage()) {

            tv_current_price.setVisibility(View.GONE);
            tv_free.setVisibility(View.VISIBLE);

            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));

            llp = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, "HOT", llp.width, llp.height);

            llp = tv_free.getLayoutParams();
            TvUtil.autoFitText(tv_free, currentGifts.getFreeText(), llp.width, llp.height);

        } else {

            tv_current_price.setVisibility(View.VISIBLE);
            tv_free.setVisibility(View.GONE);

            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            llp = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, currentGifts.discount + "%", llp.width, llp.height);

            // The price is a styled span, so it is fitted with autoFitHtml rather than
            // autoFitText.
            Spanned content = currentGifts.getPriceSpannable();

            llp = tv_current_price.getLayoutParams();
            tv_current_price.getPaint().setTextSize(KGGiftStore.realSizeF(30));
            TvUtil.autoFitHtml(tv_current_price, content, llp.width, llp.height);

        }

        // The arrows are updated last, from the index that this call has just drawn.
        showArrowIfNeed(mTabInfo);
    }
}
