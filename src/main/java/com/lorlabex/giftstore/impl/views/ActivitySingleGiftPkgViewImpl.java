/*
 * Builds and drives a fixed-size sales panel for the first package group of an activity: a framed
 * background, a large animated banner, title, slogan, gold amount, a horizontal strip of package
 * items, a discount badge, a price or free button, a voucher badge and a countdown line. initView
 * creates every child and positions most of them relative to an invisible anchor view, and
 * onAttached then binds data, starts a one-second countdown loop and fills the texts and images.
 * The shared state is group 0 of mTabInfo.groupData and its defaultIndex: the arrows move that
 * index, and updateData, updateUI, item taps and handleTimeAndCount all read it to pick the
 * current package. initView must run before updateData or updateUI, since those use the adapter
 * and views it creates.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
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
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.GridAdapter;
import com.lorlabex.giftstore.impl.decoration.SpacingDecoration;
import com.lorlabex.giftstore.impl.views.pack.VoucherView;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

/**
 * 单个礼包销售界面实现
 */
public class ActivitySingleGiftPkgViewImpl extends BaseGiftView implements View.OnClickListener {

    /**
     * Background image, inset 4 units inside the anchor frame; updateUI loads an image into it
     * only in popup mode.
     */
    private ImageView mIvBg;
    private GifImageView mIvBigBanner;
    /**
     * Left and right arrows that step defaultIndex; showArrowIfNeed controls whether they are
     * visible.
     */
    public ImageView mIvLeftArrow, mIvRightArrow;
    /**
     * Shadowed text views; title and gold get their colours, and the gold and discount texts also
     * get a vertical gradient shader.
     */
    private ShadowTextView mTvTitle, tv_discount, mTvGold;
    private TextView tv_slogan, tv_current_price, tv_free, tv_time_and_count;
    public RelativeLayout rl_price_parent;
    /**
     * Adapter for the item strip, always bound to the items of the current package of group 0.
     */
    private GridAdapter mPropsAdapter;
    private VoucherView voucherView;

    /**
     * Gives the view an id from VTools.getId and creates the reusable buffer that
     * handleTimeAndCount clears and refills on every tick.
     */
    public ActivitySingleGiftPkgViewImpl(ActivityInfo2 tabInfo, String tabId, int index) {
        super(tabInfo, tabId, index);
        setId(VTools.getId());
        timeAndCount = new StringBuilder();
    }

    /**
     * The popup flag switches on the 9-patch border in initView and the big background image in
     * updateUI.
     */
    public ActivitySingleGiftPkgViewImpl(ActivityInfo2 tabInfo, String tabId, int index, boolean isPopDialog) {
        this(tabInfo, tabId, index);
        this.isPopup = isPopDialog;
    }

    @Override
    protected void initView(int viewHeight) {
        // Sizes here are design units passed through KGGiftStore.realSize; the panel is 936 wide,
        // fills the parent's height and sits 30 from the left.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(KGGiftStore.realSize(936), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin = KGGiftStore.realSize(30);
        setLayoutParams(lp);

        GiftStoreImages images = KGGiftStore.get().getConfig().images;

        // contentParent p1
        View p1 = new View(getContext());
        p1.setId(VTools.getId());
        LayoutParams lp1 = new LayoutParams(KGGiftStore.realSize(915), KGGiftStore.realSize(509));
        lp1.addRule(CENTER_VERTICAL);
        addView(p1, lp1);

        // In popup mode the border image is drawn into the anchor through a 9-patch transform
        // whose dividers are the middle pixel in each direction, e.g. a width of 915 gives {457,
        // 458}.
        if (isPopup) {
            String bg = images.getSingleGroupSalesBackgroundBorder();
            ImgLoader.load(ResourceUrlCache.resolveUrl(bg)).setCustomKey(bg).asDrawable().size(lp1.width, lp1.height)
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int width) {
                        int div = width / 2;
                        return new int[]{div, div + 1};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        int div = height / 2;
                        return new int[]{div, div + 1};
                    }
                })
                .into(p1);
        }

        // 销售背景
        mIvBg = new ImageView(getContext());
        mIvBg.setId(VTools.getId());
        mIvBg.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp2 = new LayoutParams(KGGiftStore.realSize(907), KGGiftStore.realSize(501));
        lp2.leftMargin = KGGiftStore.realSize(4);
        lp2.topMargin = KGGiftStore.realSize(4);
        lp2.addRule(ALIGN_LEFT, p1.getId());
        lp2.addRule(ALIGN_TOP, p1.getId());
        addView(mIvBg, lp2);

        // 大海报
        mIvBigBanner = new GifImageView(getContext());
        mIvBigBanner.setId(VTools.getId());
        mIvBigBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams lp3 = new LayoutParams(KGGiftStore.realSize(440), KGGiftStore.realSize(536));
        lp3.addRule(ALIGN_RIGHT, p1.getId());
        lp3.addRule(ALIGN_BOTTOM, p1.getId());
        lp3.rightMargin = -KGGiftStore.realSize(20);
        lp3.bottomMargin = KGGiftStore.realSize(7);
        addView(mIvBigBanner, lp3);

        // The bold face is used for gold, discount and price; the regular face is used for title
        // and slogan.
        Typeface impact = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
        Typeface impact1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF");

        // title
        mTvTitle = new ShadowTextView(getContext());
        mTvTitle.setId(VTools.getId());
        mTvTitle.setSingleLine();
        mTvTitle.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        mTvTitle.setTextColor(Color.parseColor("#FFFFFECE"));
        mTvTitle.setShadow(0.5F, KGGiftStore.realSizeF(2), KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        mTvTitle.setTypeface(impact1);
        LayoutParams lp4 = new LayoutParams(KGGiftStore.realSize(540), KGGiftStore.realSize(45));
        lp4.addRule(ALIGN_TOP, p1.getId());
        lp4.addRule(ALIGN_LEFT, p1.getId());
        lp4.topMargin = KGGiftStore.realSize(35);
        lp4.leftMargin = KGGiftStore.realSize(30);
        addView(mTvTitle, lp4);

        // 文字描述
        tv_slogan = new TextView(getContext());
        tv_slogan.setId(VTools.getId());
        tv_slogan.setGravity(Gravity.TOP | Gravity.LEFT);
        tv_slogan.setMaxLines(2);
        tv_slogan.setTextColor(Color.parseColor("#FFDECDA6"));
        tv_slogan.setTypeface(impact1);
        tv_slogan.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSize(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_slogan.setLineSpacing(0F, 1.2f);

        LayoutParams lp5 = new LayoutParams(lp4.width, KGGiftStore.realSize(80));
        lp5.addRule(ALIGN_TOP, p1.getId());
        lp5.topMargin = KGGiftStore.realSize(90);
        lp5.leftMargin = lp4.leftMargin;
        addView(tv_slogan, lp5);

        // 金币
        mTvGold = new ShadowTextView(getContext());
        mTvGold.setId(VTools.getId());
        mTvGold.setSingleLine();
        mTvGold.setTypeface(impact);
        mTvGold.setGravity(Gravity.CENTER);
        mTvGold.setTextColor(Color.rgb(255, 192, 42));
        mTvGold.setShadow(0.5F, 0.5F, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        LayoutParams lp6 = new LayoutParams(KGGiftStore.realSize(330), KGGiftStore.realSize(45));
        lp6.addRule(ALIGN_TOP, p1.getId());
        lp6.addRule(ALIGN_LEFT, p1.getId());
        lp6.leftMargin = KGGiftStore.realSize(88);
        lp6.topMargin = KGGiftStore.realSize(175);
        addView(mTvGold, lp6);

        // Vertical gradient over the box height: bright yellow at the top turning orange at 65
        // percent, clamped below that.
        int startColor = Color.rgb(255, 246, 54);
        int midColor = Color.rgb(255, 192, 42);
        int[] colors = { startColor, midColor };
        float[] positions = { 0F, 0.65F };

        LinearGradient gradient = new LinearGradient(0F, 0F, 0F, lp6.height, colors, positions, Shader.TileMode.CLAMP);
        mTvGold.setKgShader(gradient);

        // 礼包列表
        int size = KGGiftStore.realSize(78);
        int space = KGGiftStore.realSize(12);
        int paddingStart = KGGiftStore.realSize(15);
        int paddingEnd = KGGiftStore.realSize(35);
        int paddingVertical = KGGiftStore.realSize(25);

        RecyclerView propsRv = new RecyclerView(getContext());
        propsRv.setId(VTools.getId());
        propsRv.setHasFixedSize(true);
        // No item animator, so the full rebinds done by notifyDataSetChanged on arrow clicks show
        // without animation.
        propsRv.setItemAnimator(null);
        propsRv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        propsRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        propsRv.setPadding(paddingStart, paddingVertical, paddingEnd, paddingVertical);

        LayoutParams lp7 = new LayoutParams((int) (size * 4.75F + space * 4) + paddingStart + paddingEnd, size + paddingVertical * 2);
        lp7.addRule(ALIGN_TOP, p1.getId());
        lp7.addRule(ALIGN_LEFT, p1.getId());
        lp7.leftMargin = KGGiftStore.realSize(15);
        lp7.topMargin = KGGiftStore.realSize(215);
        addView(propsRv, lp7);

        // The strip's background is loaded straight onto the RecyclerView at the strip size, with
        // a bundled asset as the error fallback.
        String giftBg = images.getSingleGroupSalesGiftBackground();
        ImgLoader.load(ResourceUrlCache.resolveUrl(giftBg)).setCustomKey(giftBg).asDrawable().size(lp7.width, lp7.height)
            .error("android_asset://kg-gift-store/sdk__gift_icon_bg.png")
            .into(propsRv);

        propsRv.addItemDecoration(new SpacingDecoration(space));
        propsRv.setAdapter(mPropsAdapter = new GridAdapter(size, size));
        // On an item tap the popup is anchored at the tapped cell's right edge in window
        // coordinates (x + width), and shows item i of the current package; i matches the
        // adapter's list because every change of defaultIndex rebinds the adapter to the same
        // items.
        mPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int i) {
                ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());

                int[] location = new int[2];
                v.getLocationInWindow(location);
                location[0] += v.getWidth();

                PackageGroup group = mTabInfo.groupData.get(0);
                GiftStoreUtils.showPopupWithCallback(contentView, location, group.gifts.get(group.defaultIndex).items.get(i));
            }
        });

        // 打折图标
        ImageView mIvDiscountIcon = new ImageView(getContext());
        mIvDiscountIcon.setId(VTools.getId());
        mIvDiscountIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp8 = new LayoutParams(KGGiftStore.realSize(114), KGGiftStore.realSize(80));
        lp8.addRule(ALIGN_TOP, p1.getId());
        lp8.addRule(ALIGN_LEFT, p1.getId());
        lp8.leftMargin = KGGiftStore.realSize(430);
        lp8.topMargin = KGGiftStore.realSize(145);
        addView(mIvDiscountIcon, lp8);

        String discountBg = images.getSingleGroupSalesDiscountBackground();
        ImgLoader.load(ResourceUrlCache.resolveUrl(discountBg)).setCustomKey(discountBg).size(lp8.width, lp8.height).into(mIvDiscountIcon);

        // The discount gradient ends 10 short of the badge height, so for a height of 80 it runs
        // over 70, pale yellow at the top reaching orange at 30 percent of that.
        int offset = KGGiftStore.realSize(10);
        tv_discount = new ShadowTextView(getContext());
        tv_discount.setId(VTools.getId());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        tv_discount.setRotation(-20);
        tv_discount.setTypeface(impact);
        tv_discount.setTextColor(Color.rgb(255, 185, 110));
        tv_discount.setShadow(0.5F, 0.5F, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        LayoutParams lp9 = new LayoutParams(lp8.width, lp8.height);
        lp9.addRule(ALIGN_LEFT, mIvDiscountIcon.getId());
        lp9.addRule(ALIGN_TOP, mIvDiscountIcon.getId());
        addView(tv_discount, lp9);

        startColor = Color.rgb(255, 255, 162);
        midColor = Color.rgb(255, 185, 110);
        colors = new int[]{ startColor, midColor };
        positions = new float[]{ 0F, 0.3F };
        gradient = new LinearGradient(0F, 0F, 0F, lp9.height - offset, colors, positions, Shader.TileMode.CLAMP);
        tv_discount.setKgShader(gradient);

        // 购买部分
        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setId(VTools.getId());
        LayoutParams lp10 = new LayoutParams(KGGiftStore.realSize(450), KGGiftStore.realSize(68));
        lp10.addRule(BELOW, propsRv.getId());
        lp10.topMargin = KGGiftStore.realSize(20);
        lp10.leftMargin = KGGiftStore.realSize(25);
        addView(rl, lp10);

        // Each arrow is 61 square with 10 padding on every side, so its image draws in 41 square;
        // images load lazily in showArrowIfNeed.
        int leftArrowPadding = KGGiftStore.realSize(10);
        int leftArrowSize = KGGiftStore.realSize(61);
        mIvLeftArrow = new ImageView(getContext());
        mIvLeftArrow.setId(VTools.getId());
        mIvLeftArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvLeftArrow.setPadding(leftArrowPadding, leftArrowPadding, leftArrowPadding, leftArrowPadding);
        LayoutParams lp11 = new LayoutParams(leftArrowSize, leftArrowSize);
        lp11.addRule(ALIGN_PARENT_LEFT);
        lp11.addRule(CENTER_VERTICAL);
        rl.addView(mIvLeftArrow, lp11);
        mIvLeftArrow.setOnClickListener(this);

        int rightArrowPadding = KGGiftStore.realSize(10);
        int rightArrowSize = KGGiftStore.realSize(61);
        mIvRightArrow = new ImageView(getContext());
        mIvRightArrow.setId(VTools.getId());
        mIvRightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvRightArrow.setPadding(rightArrowPadding, rightArrowPadding, rightArrowPadding, rightArrowPadding);
        LayoutParams lp12 = new LayoutParams(rightArrowSize, rightArrowSize);
        lp12.addRule(CENTER_VERTICAL);
        lp12.addRule(ALIGN_PARENT_RIGHT);
        rl.addView(mIvRightArrow, lp12);
        mIvRightArrow.setOnClickListener(this);

        // Price button of 325 by 65 centred in the row; its clicks reach the else branch of
        // onClick and go to the activity listener.
        int bgWidth = KGGiftStore.realSize(325);
        int bgHeight = KGGiftStore.realSize(65);
        rl_price_parent = new RelativeLayout(getContext());
        rl_price_parent.setId(VTools.getId());
        LayoutParams lp13 = new LayoutParams(bgWidth, bgHeight);
        lp13.addRule(CENTER_IN_PARENT);
        rl.addView(rl_price_parent, lp13);
        rl_price_parent.setOnClickListener(this);

        String buttonBg = images.getSingleGroupSalesButtonBg();
        ImgLoader.load(ResourceUrlCache.resolveUrl(buttonBg)).setCustomKey(buttonBg).asDrawable()
            .error("android_asset://kg-gift-store/sdk__big_btn.png")
            .size(lp13.width, lp13.height)
            .into(rl_price_parent);

        // Price text and free text share the button, and updateUI shows exactly one of them.
        tv_current_price = new TextView(getContext());
        tv_current_price.setSingleLine();
        tv_current_price.setGravity(Gravity.CENTER);
        tv_current_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_current_price.setTextColor(Color.rgb(253, 246, 229));
        tv_current_price.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_current_price.setTypeface(impact);
        LayoutParams lp14 = new LayoutParams(lp13.width, lp13.height);
        lp14.addRule(CENTER_VERTICAL);
        rl_price_parent.addView(tv_current_price, lp14);

        tv_free = new TextView(getContext());
        tv_free.setSingleLine();
        tv_free.setGravity(Gravity.CENTER);
        tv_free.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_free.setTextColor(Color.rgb(253, 246, 229));
        tv_free.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        LayoutParams lp15 = new LayoutParams(KGGiftStore.realSize(305), KGGiftStore.realSize(42));
        lp15.addRule(CENTER_IN_PARENT);
        rl_price_parent.addView(tv_free, lp15);

        // Voucher badge of 92 by 99 aligned to the row's top-right corner, raised 60 so it
        // overlaps the row's top edge and kept 50 in from the right.
        int voucherWidth = KGGiftStore.realSize(92);
        int voucherHeight = KGGiftStore.realSize(99);
        voucherView = new VoucherView(getContext(), voucherWidth, voucherHeight);
        voucherView.setId(VTools.getId());
        LayoutParams lp16 = new LayoutParams(voucherWidth, voucherHeight);
        lp16.addRule(ALIGN_TOP, rl.getId());
        lp16.addRule(ALIGN_RIGHT, rl.getId());
        lp16.topMargin = -KGGiftStore.realSize(60);
        lp16.rightMargin = KGGiftStore.realSize(50);
        addView(voucherView, lp16);

        // 显示折扣时间以及次数 ---------------------------------------
        RelativeLayout rl2 = new RelativeLayout(getContext());
        LayoutParams lp17 = new LayoutParams(lp10.width, KGGiftStore.realSize(34));
        lp17.addRule(ALIGN_LEFT, rl.getId());
        lp17.addRule(BELOW, rl.getId());
        lp17.topMargin = KGGiftStore.realSize(10);
        addView(rl2, lp17);

        tv_time_and_count = new TextView(getContext());
        tv_time_and_count.setId(VTools.getId());
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setTextColor(Color.rgb(246, 157, 51));

        LayoutParams lp18 = new LayoutParams(LayoutParams.WRAP_CONTENT, KGGiftStore.realSize(34));
        lp18.addRule(CENTER_IN_PARENT);
        rl2.addView(tv_time_and_count, lp18);
    }

    /**
     * Binds the adapter first, then runs countdown once, which writes the time text at once and
     * schedules the next tick, then fills all other views.
     */
    @Override
    protected void onAttached() {
        updateData(mTabInfo);
        countdown.run();
        updateUI();
    }

    /**
     * Arrows step defaultIndex within 0 to gifts.size() - 1, and a step past either end returns at
     * once; e.g. with 3 packages at index 2 a right tap does nothing. The index lives on the
     * shared PackageGroup, so the choice stays in mTabInfo.
     */
    @Override
    public void onClick(View v) {
        PackageGroup group = mTabInfo.groupData.get(0);

        if (v == mIvLeftArrow) {
            if (group.defaultIndex <= 0) return;
            group.defaultIndex--;
            mPropsAdapter.updateAllData(group.gifts.get(group.defaultIndex).items);
            mPropsAdapter.notifyDataSetChanged();

            handleTimeAndCount();
            updateUI();

        } else if (v == mIvRightArrow) {
            if (group.defaultIndex >= group.gifts.size() - 1) return;
            group.defaultIndex++;
            mPropsAdapter.updateAllData(group.gifts.get(group.defaultIndex).items);
            mPropsAdapter.notifyDataSetChanged();

            handleTimeAndCount();
            updateUI();

        } else {
            // Any other clicked view, here only the price button, is passed on with the current
            // package index.
            if (mOnActivityViewClickListener != null) {
                mOnActivityViewClickListener.onClick(this, v, group.defaultIndex);
            }
        }
    }

    /**
     * Swaps in the new activity data and rebinds only the item strip; the other views change only
     * when updateUI runs. Group 0 must exist and its defaultIndex must be a valid package index.
     */
    @Override
    public void updateData(ActivityInfo2 mTabInfo) {
        this.mTabInfo = mTabInfo;

        PackageGroup group = this.mTabInfo.groupData.get(0);
        mPropsAdapter.updateAllData(group.gifts.get(group.defaultIndex).items);
        mPropsAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateUI() {
        // Rebuilds the time and count line, then reloads images and texts for the current package.
        handleTimeAndCount();

        // The big background is loaded only for popup panels; getBgImagePath returns the same
        // resolved URL.
        if (isPopup) {
            String bg = mTabInfo.getBigBackground();
            ImgLoader.load(ResourceUrlCache.resolveUrl(bg)).setCustomKey(bg)
                .error("android_asset://kg-gift-store/sdk__def_single_gift_pkg_bg.png")
                .size(mIvBg.getLayoutParams().width, mIvBg.getLayoutParams().height)
                .into(mIvBg);
        }

        String bg = mTabInfo.getPackageBackground();
        ImgLoader.load(ResourceUrlCache.resolveUrl(bg)).setCustomKey(bg).asGif()
                .size(mIvBigBanner.getLayoutParams().width, mIvBigBanner.getLayoutParams().height)
                .into(mIvBigBanner);

        // The paint size is reset to its base value before each TvUtil fit call, so the fit gets
        // the same starting size on every refresh.
        mTvTitle.getPaint().setTextSize(KGGiftStore.realSizeF(34));
        ViewGroup.LayoutParams lp = mTvTitle.getLayoutParams();
        TvUtil.autoFitText(mTvTitle, mTabInfo.title2, lp.width, lp.height);

        tv_slogan.getPaint().setTextSize(KGGiftStore.realSizeF(24));
        lp = tv_slogan.getLayoutParams();
        TvUtil.autoFitMoreLine(tv_slogan, mTabInfo.slogan, lp.width, lp.height);

        PackageGroup group = mTabInfo.groupData.get(0);
        GiftPackage pkg = group.gifts.get(group.defaultIndex);

        // Gold is shown only when the value is neither empty nor "0"; the localised label plus "
        // +" is handed to formatThousands together with the amount.
        if (!"0".equals(pkg.gold) && !TextUtils.isEmpty(pkg.gold)) {
            CharSequence text = UIUtil.getText(getContext(), R.string.kg_gift_store__gold);
            String goldText = GiftStoreUtils.formatThousands(pkg.gold, text + " +");

            lp = mTvGold.getLayoutParams();

            mTvGold.getPaint().setTextSize(KGGiftStore.realSizeF(35));
            TvUtil.autoFitText(mTvGold, goldText, lp.width, lp.height);

            if (mTvGold.getVisibility() != View.VISIBLE) {
                mTvGold.setVisibility(View.VISIBLE);
            }

        } else if (mTvGold.getVisibility() == View.VISIBLE) {
            mTvGold.setVisibility(View.INVISIBLE);
        }

        // The voucher badge appears only when the package has a coupon, and otherwise takes no
        // space.
        if (pkg.coupon != null) {
            voucherView.setVisibility(View.VISIBLE);
            voucherView.setVoucher(pkg.coupon.icon);
        } else {
            voucherView.setVisibility(View.GONE);
        }

        // A free package shows the free text and "HOT" on the badge; a paid one shows its discount
        // with a percent sign (e.g. 30 gives "30%") and the price spannable fitted as HTML.
        if (pkg.isFreePackage()) {
            tv_current_price.setVisibility(View.GONE);
            tv_free.setVisibility(View.VISIBLE);

            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            lp = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, "HOT", lp.width, lp.height);

            lp = tv_free.getLayoutParams();
            TvUtil.autoFitText(tv_free, pkg.getFreeText(), lp.width, lp.height);

        } else {
            tv_current_price.setVisibility(View.VISIBLE);
            tv_free.setVisibility(View.GONE);

            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            lp = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, pkg.discount + "%", lp.width, lp.height);

            lp = tv_current_price.getLayoutParams();
            tv_current_price.getPaint().setTextSize(KGGiftStore.realSizeF(30));
            TvUtil.autoFitHtml(tv_current_price, pkg.getPriceSpannable(), lp.width, lp.height);
        }

        // Arrows are refreshed last, from the index that this call just rendered.
        showArrowIfNeed(group);
    }

    /**
     * 显示剩余时间 及 次数
     */
    private void handleTimeAndCount() {
        // Does nothing until activity data is set; otherwise it clears the shared buffer and
        // rebuilds it from scratch.
        ActivityInfo2 tab = mTabInfo;
        if (tab == null) return;
        timeAndCount.setLength(0);

        StringBuilder sb = timeAndCount;
        long serverTime = KGGiftStore.get().getConfig().getServerTime();
        // Both times are in milliseconds, so e.g. 90,500 ms left becomes 90 seconds.
        int remainTime = (int) ((tab.endTime - serverTime) / 1000); // serverTime为毫秒

        GiftStoreUtils.appendCountdown(sb, remainTime, Integer.MAX_VALUE);

        // With no group data only the countdown is shown; otherwise the current package's times
        // label is appended, with two spaces before it when countdown text already exists.
        if (!tab.groupData.isEmpty()) {
            PackageGroup group0 = tab.groupData.get(0);
            GiftPackage pkg = group0.gifts.get(group0.defaultIndex);

            if (!TextUtils.isEmpty(pkg.getTimesLabel())) {
                if (sb.length() > 0) {
                    sb.append("  ");
                }

                sb.append(pkg.getTimesLabel());
            }
        }

        // Text is fitted into the fixed 260 width and the line's 34 height, starting from size 22.
        final int viewHeight = tv_time_and_count.getLayoutParams().height;
        final int viewWidth = KGGiftStore.realSize(260);
        final TextPaint paint = tv_time_and_count.getPaint();
        paint.setTextSize(KGGiftStore.realSizeF(22));

        TvUtil.autoFitText(tv_time_and_count, sb.toString(), viewWidth, viewHeight);
    }

    /**
     * Refreshes the time line once a second on the main handler, and stops rescheduling itself
     * once the view reports it is detached.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            handleTimeAndCount();

            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    /**
     * Buffer reused by every countdown tick to build the time and count text.
     */
    private StringBuilder timeAndCount;

    /**
     * The panel reports constant positions and a null visible set instead of tracking items.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    /**
     * 控制左右箭头显示
     *
     * @param group 当前组
     */
    private void showArrowIfNeed(PackageGroup group) {
        if (group.isPageTurn == 0) {
            mIvLeftArrow.setVisibility(View.GONE);
            mIvRightArrow.setVisibility(View.GONE);

        } else {
            if (group.defaultIndex == 0) {
                mIvLeftArrow.setVisibility(View.GONE);
            } else {
                mIvLeftArrow.setVisibility(View.VISIBLE);

                if (mIvLeftArrow.getDrawable() == null) {
                    String icon = KGGiftStore.get().getConfig().images.getSingleGroupSalesButtonLeft();
                    ImgLoader.load(ResourceUrlCache.resolveUrl(icon)).setCustomKey(icon)
                        .size(mIvLeftArrow.getLayoutParams().width, mIvLeftArrow.getLayoutParams().height)
                        .error("android_asset://kg-gift-store/sdk__left_arrow_2.png")
                        .into(mIvLeftArrow);
                }
            }

            if (group.defaultIndex == group.gifts.size() - 1) {
                mIvRightArrow.setVisibility(View.GONE);
            } else {
                mIvRightArrow.setVisibility(View.VISIBLE);

                if (mIvRightArrow.getDrawable() == null) {
                    String icon = KGGiftStore.get().getConfig().images.getSingleGroupSalesButtonRight();
                    ImgLoader.load(ResourceUrlCache.resolveUrl(icon)).setCustomKey(icon)
                        .size(mIvRightArrow.getLayoutParams().width, mIvRightArrow.getLayoutParams().height)
                        .error("android_asset://kg-gift-store/sdk__right_arrow_2.png")
                        .into(mIvRightArrow);
                }
            }
        }
    }

    /**
     * Type key for this single-group sales panel.
     */
    @Override
    public String getActivityType() {
        return "single_group_sales";
    }

    /**
     * Resolved URL of the activity's big background, the same image updateUI loads in popup mode.
     */
    @Override
    public String getBgImagePath() {
        return ResourceUrlCache.resolveUrl(mTabInfo.getBigBackground());
    }
}
