/*
 * Builds and drives a gift-store tab where the user picks one of up to four package tiers (common,
 * rare, epic, legendary) from a horizontal strip, sees that tier's gifts in a vertical list below,
 * and may claim a free box in the top-right corner. initView creates every child view once. On
 * attach, updateData rebuilds the tier cards, picks the first unsold tier and derives claimState;
 * then refreshTask starts a one-second countdown loop, and updateUI pushes that state into the
 * adapters and claim controls. Tier taps are handled here, gift-row taps go out through
 * mOnActivityViewClickListener, and each tier index the user views is collected in visibleIndexSet
 * for the browse report sent on detach.
 */
package com.lorlabex.giftstore.impl.views;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationHelper;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.GiftGroup;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.GiftItemAdapter;
import com.lorlabex.giftstore.impl.adapter.GiftPackAdapter;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Index i of mTabInfo.groupData pairs with tier card i of optionalItems, so groups must arrive in
 * tier order and groupData must be non-empty when updateUI runs.
 */
public class OptionalPackageView extends BaseGiftView {
    /**
     * Index of the tier shown in the strip and the list; it is also reported as both the first and
     * the last visible position. It stays 0 until updateData or a tier tap changes it.
     */
    private int selectedIndex = 0;
    private TextView hintText;
    /**
     * Kept so that tier taps can refit the hint text to the same box that updateUI uses.
     */
    private RelativeLayout.LayoutParams hintParams;
    /**
     * Tier cards built by buildOptionalItems: at most four, and never more than there are package
     * groups.
     */
    private List<GiftPackAdapter.GiftPackData> optionalItems;
    public ImageView claimButton;
    private GiftItemAdapter bottomAdapter;
    /**
     * Shake animation on the claim button; it is started in updateUI while a free box is claimable
     * and ended once the box is claimed.
     */
    private ObjectAnimator claimAnimator;
    private ImageView coverImage, claimIcon, tagImage;
    private TextView claimStatusText, countdownText;
    private ImageView iconView;
    private RecyclerView bottomRecycler;
    /**
     * Indices of every tier the user has seen; the set is created in initView and passed to the
     * browse report in onDetached.
     */
    private Set<Integer> visibleIndexSet;
    private GiftPackAdapter optionalAdapter;
    /**
     * Image keys for this view; read in initView and refreshed again by updateData.
     */
    private GiftStoreImages packageConfig;
    // 0: no free gift, 1: free gift can be claimed, 2: free gift already claimed
    private int claimState;

    /**
     * Ticks the countdown: it refreshes the timer text, then re-posts itself on the main handler
     * one second later until the view is detached. onAttached starts the chain by calling run
     * directly, which also draws the first value at once.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            handleTimeAndCount();
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };
    /**
     * Reused on every tick; it is cleared at the start of handleTimeAndCount before the new
     * countdown is appended.
     */
    private StringBuilder timeBuilder = new StringBuilder();

    public OptionalPackageView(ActivityInfo2 data, String actionFrom, int index) {
        super(data, actionFrom, index);
    }

    /**
     * Creates the tier cards in a fixed order: common, rare, epic, legendary. Each has its own box
     * icons, label background and localized name, and all share the same corner and selection
     * images. The list is then trimmed to the group count, and each card is labelled with its
     * group's best discount.
     */
    private List<GiftPackAdapter.GiftPackData> buildOptionalItems(ActivityInfo2 tabInfo, GiftStoreImages config) {
        List<GiftPackAdapter.GiftPackData> items = new ArrayList<>();
        GiftPackAdapter.GiftPackData common = new GiftPackAdapter.GiftPackData().setIconPaths(config.getOptionalPackageGoodBoxStates()).setCornerPath(config.getOptionalPackageOptionBlueBg()).setLockPath(config.getOptionalPackageBoxSelected()).setNameText(UIUtil.getString(getContext(), "kg_gift_store__optional_common")).setBottomPath(config.getOptionalPackageGoogTxtBg());
        GiftPackAdapter.GiftPackData rare = new GiftPackAdapter.GiftPackData().setIconPaths(config.getOptionalPackageExcellentBoxStates()).setCornerPath(config.getOptionalPackageOptionBlueBg()).setLockPath(config.getOptionalPackageBoxSelected()).setBottomPath(config.getOptionalPackageExcellentTxtBg()).setNameText(UIUtil.getString(getContext(), "kg_gift_store__optional_rare"));
        GiftPackAdapter.GiftPackData epic = new GiftPackAdapter.GiftPackData().setIconPaths(config.getOptionalPackageEpicBoxStates()).setCornerPath(config.getOptionalPackageOptionBlueBg()).setBottomPath(config.getOptionalPackageEpicTxtBg()).setLockPath(config.getOptionalPackageBoxSelected()).setNameText(UIUtil.getString(getContext(), "kg_gift_store__optional_epic"));
        GiftPackAdapter.GiftPackData legendary = new GiftPackAdapter.GiftPackData().setIconPaths(config.getOptionalPackageLegendBoxStates()).setCornerPath(config.getOptionalPackageOptionBlueBg()).setLockPath(config.getOptionalPackageBoxSelected()).setBottomPath(config.getOptionalPackageLegendTxtBg()).setNameText(UIUtil.getString(getContext(), "kg_gift_store__optional_legendary"));

        items.add(common);
        items.add(rare);
        items.add(epic);
        items.add(legendary);

        // keep only as many tiers as there are package groups
        int count = 4;
        // Drops tiers from the end. With two package groups, legendary (index 3) and epic (index
        // 2) are removed, leaving count at 2, so the loop below reads only groups that exist.
        while (tabInfo.groupData.size() < count) {
            items.remove(--count);
        }
        for (int i = 0; i < count; i++) {
            PackageGroup group = tabInfo.groupData.get(i);
            List<GiftPackage> packages = group.gifts;
            // The largest discount in the group becomes the card's label: packages with discounts
            // "10", "25" and "15" give "25%". Each discount string must parse as an int, or
            // parseInt throws.
            int maxDiscount = Integer.MIN_VALUE;
            for (GiftPackage pkg : packages) {
                int discount = Integer.parseInt(pkg.discount);
                if (discount > maxDiscount) {
                    maxDiscount = discount;
                }
            }
            GiftPackAdapter.GiftPackData item = items.get(i);
            item.setCountText(maxDiscount + "%");
        }
        return items;
    }

    /**
     * Shows or hides the five views of the free-box corner together; the strip, the list and the
     * countdown are not touched.
     */
    private void setControlsVisibility(int visibility) {
        coverImage.setVisibility(visibility);
        claimButton.setVisibility(visibility);
        claimIcon.setVisibility(visibility);
        tagImage.setVisibility(visibility);
        claimStatusText.setVisibility(visibility);
    }

    /**
     * Recomputes the countdown from the server clock on each tick and shows the hourglass only
     * while the countdown text is non-empty.
     */
    private void handleTimeAndCount() {
        ActivityInfo2 tabInfo = mTabInfo;
        if (tabInfo != null) {
            timeBuilder.setLength(0);
            long now = KGGiftStore.get().getConfig().getServerTime();
            // Whole seconds left until the tab ends, truncated toward zero; an endTime 90,500 ms
            // after now gives 90.
            int seconds = (int) ((tabInfo.endTime - now) / 1000);
            GiftStoreUtils.appendCountdown(timeBuilder, seconds, Integer.MAX_VALUE);
            if (timeBuilder.length() == 0) {
                if (iconView.getVisibility() == View.VISIBLE) {
                    iconView.setVisibility(View.INVISIBLE);
                }
            } else if (timeBuilder.length() > 0 && iconView.getVisibility() != View.VISIBLE) {
                iconView.setVisibility(View.VISIBLE);
            }
            int height = countdownText.getLayoutParams().height;
            // The text size is reset to the base size on every tick before autoFitText fits the
            // string into a 260-unit-wide box of the view's fixed height.
            countdownText.getPaint().setTextSize(KGGiftStore.realSizeF(22));
            TvUtil.autoFitText(countdownText, timeBuilder.toString(), KGGiftStore.realSize(260), height);
        }
    }

    /**
     * Only one tier is shown at a time, so the first and last visible positions are both the
     * selected tier.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return selectedIndex;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return selectedIndex;
    }

    /**
     * Returns the field itself, so callers see tiers added to it later.
     */
    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return visibleIndexSet;
    }

    @Override
    public String getActivityType() {
        return "optional_package";
    }

    /**
     * Builds the whole view tree once. The frame is 926x566 and offset 30 units from the left. It
     * holds a 926x516 background panel at its bottom-left, plus the free-box corner controls,
     * which are children of the frame, not of the panel. All sizes go through
     * KGGiftStore.realSize, and no group data is read here; that waits for updateData and
     * updateUI.
     */
    @Override
    protected void initView(int index) {
        RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(926), KGGiftStore.realSize(566));
        baseParams.leftMargin = KGGiftStore.realSize(30);
        setLayoutParams(baseParams);
        visibleIndexSet = new HashSet<>();
        packageConfig = KGGiftStore.get().getConfig().images;
        // Loaded from the app assets; createFromAsset throws if the font file cannot be found.
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(926), KGGiftStore.realSize(516));
        rootParams.bottomMargin = KGGiftStore.realSize(10);
        // Rules 12 and 9 are ALIGN_PARENT_BOTTOM and ALIGN_PARENT_LEFT, so the panel sits at the
        // frame's bottom-left above a 10-unit bottom margin.
        rootParams.addRule(12);
        rootParams.addRule(9);
        addView(rootLayout, rootParams);
        String bgKey = mTabInfo.getBigBackground();
        // The tab background is cached under its raw key and falls back to a bundled asset image
        // if loading fails.
        ImgLoader.load(ResourceUrlCache.resolveUrl(bgKey))
                .setCustomKey(bgKey)
                .asDrawable()
                .error("android_asset://kg-gift-store/sdk__optional_package_bg.png")
                .size(rootParams.width, rootParams.height)
                .into(rootLayout);

        coverImage = new ImageView(getContext());
        coverImage.setId(VTools.getId());
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(85), KGGiftStore.realSize(85));
        coverParams.rightMargin = KGGiftStore.realSize(75);
        // Rules 11 and 10 are ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP: the box sits at the frame's
        // top-right, 75 units in from the right edge.
        coverParams.addRule(11);
        coverParams.addRule(10);
        addView(coverImage, coverParams);
        String coverKey = packageConfig.getOptionalPackageFreeBoxReceiveBg();
        ImgLoader.load(ResourceUrlCache.resolveUrl(coverKey))
                .setCustomKey(coverKey)
                .size(coverParams.width, coverParams.height)
                .into(coverImage);

        claimButton = new ImageView(getContext());
        claimButton.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams claimParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(67), KGGiftStore.realSize(67));
        claimParams.rightMargin = KGGiftStore.realSize(9);
        claimParams.topMargin = KGGiftStore.realSize(9);
        // Rules 6 and 7 are ALIGN_TOP and ALIGN_RIGHT against the cover, so the 67-unit button
        // sits inside the cover's top-right corner, inset 9 units on each side.
        claimParams.addRule(6, coverImage.getId());
        claimParams.addRule(7, coverImage.getId());
        claimButton.setLayoutParams(claimParams);
        addView(claimButton, claimParams);
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only while the free box is claimable (claimState 1); the fixed
                // position 0 is passed on together with the view.
                if (claimState == 1) {
                    mOnActivityViewClickListener.onClick(OptionalPackageView.this, v, 0);
                }
            }
        });

        claimIcon = new ImageView(getContext());
        claimIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams compParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(95), KGGiftStore.realSize(85));
        compParams.addRule(6, coverImage.getId());
        compParams.addRule(7, coverImage.getId());
        addView(claimIcon, compParams);
        // The drawable is cast to AnimationDrawable and started on the next line, so this resource
        // must be an animation list or the cast fails.
        claimIcon.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
        ((AnimationDrawable) claimIcon.getDrawable()).start();

        tagImage = new ImageView(getContext());
        tagImage.setId(VTools.getId());
        tagImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(120), KGGiftStore.realSize(28));
        tagParams.rightMargin = KGGiftStore.realSize(55);
        // Rule 8 is ALIGN_BOTTOM: the tag lines up with the cover's bottom edge, while rule 11
        // pins it 55 units from the frame's right.
        tagParams.addRule(8, coverImage.getId());
        tagParams.addRule(11);
        addView(tagImage, tagParams);
        String tagKey = packageConfig.getOptionalPackageFreeTxtReceiveBg();
        ImgLoader.load(ResourceUrlCache.resolveUrl(tagKey))
                .setCustomKey(tagKey)
                .size(tagParams.width, tagParams.height)
                .into(tagImage);

        claimStatusText = new TextView(getContext());
        claimStatusText.setTypeface(boldTypeface);
        claimStatusText.setIncludeFontPadding(false);
        claimStatusText.setGravity(Gravity.CENTER);
        claimStatusText.setTextColor(Color.parseColor("#d3c9aa"));
        RelativeLayout.LayoutParams adjustParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(120), KGGiftStore.realSize(28));
        // Aligned to the tag's top and right at the same 120x28 size, so the status text is drawn
        // over the tag image.
        adjustParams.addRule(6, tagImage.getId());
        adjustParams.addRule(7, tagImage.getId());
        claimStatusText.setLayoutParams(adjustParams);
        addView(claimStatusText, adjustParams);

        ShadowTextView titleText = new ShadowTextView(getContext());
        titleText.setId(VTools.getId());
        titleText.setIncludeFontPadding(false);
        titleText.setTextColor(Color.parseColor("#d4b788"));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(520), KGGiftStore.realSize(40));
        // A vertical gradient from the top to the bottom of the 40-unit title box; CLAMP keeps the
        // end colors beyond that range.
        Shader linearShader = new LinearGradient(0, 0, 0, titleParams.height,
                Color.parseColor("#fffaee"), Color.parseColor("#d4b788"), Shader.TileMode.CLAMP);
        titleText.setKgShader(linearShader);
        titleText.setShadow(0.5f, KGGiftStore.realSizeF(2), KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        titleParams.addRule(10);
        titleParams.addRule(9);
        titleText.setPadding(KGGiftStore.realSize(20), KGGiftStore.realSize(10), 0, 0);
        rootLayout.addView(titleText, titleParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(26));
        // Fits the tab title into the 520x40 box, starting from the 26-unit pixel size set just
        // above.
        TvUtil.autoFitText(titleText, mTabInfo.title, titleParams.width, titleParams.height);

        iconView = new ImageView(getContext());
        iconView.setId(VTools.getId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(20), KGGiftStore.realSize(25));
        iconParams.leftMargin = KGGiftStore.realSize(20);
        // Rule 3 is BELOW: the hourglass sits under the title. The countdown text is placed under
        // the title and to the right of the hourglass (rule 1, RIGHT_OF).
        iconParams.addRule(3, titleText.getId());
        rootLayout.addView(iconView, iconParams);
        String iconKey = packageConfig.getOptionalPackageTimeHourglass();
        ImgLoader.load(ResourceUrlCache.resolveUrl(iconKey))
                .setCustomKey(iconKey)
                .size(iconParams.width, iconParams.height)
                .into(iconView);

        countdownText = new TextView(getContext());
        countdownText.setTextColor(Color.parseColor("#58a51e"));
        countdownText.setIncludeFontPadding(false);
        countdownText.setPadding(KGGiftStore.realSize(6), 0, 0, 0);
        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(180), KGGiftStore.realSize(25));
        countdownParams.addRule(3,titleText.getId());
        countdownParams.addRule(1,iconView.getId());
        rootLayout.addView(countdownText, countdownParams);

        final RecyclerView optionalRecycler = new RecyclerView(getContext());
        optionalRecycler.setId(VTools.getId());
        optionalRecycler.setNestedScrollingEnabled(false);
        // Item animations are off, so notifyDataSetChanged redraws without animating.
        optionalRecycler.setItemAnimator(null);
        optionalRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        optionalRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        optionalRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every tier card gets 30 units of space on its right, the last one included.
                outRect.set(0, 0, KGGiftStore.realSize(30), 0);
            }
        });
        RelativeLayout.LayoutParams recyclerParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(850), KGGiftStore.realSize(160));
        recyclerParams.leftMargin = KGGiftStore.realSize(50);
        recyclerParams.topMargin = KGGiftStore.realSize(60);
        recyclerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        recyclerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(optionalRecycler, recyclerParams);
        // Each tier card is 181x159 units inside the 160-unit-tall strip.
        optionalRecycler.setAdapter(optionalAdapter = new GiftPackAdapter(KGGiftStore.realSize(181), KGGiftStore.realSize(159)));
        optionalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int position) {
                // A tap switches the tier and records it as seen. It then refreshes the hint for
                // that group's sold-out state, swaps the bottom list to its gifts and scrolls the
                // list back to the top. The position indexes groupData directly, which holds
                // because the strip has no more cards than groups.
                selectedIndex = position;
                visibleIndexSet.add(selectedIndex);
                PackageGroup packageGroup = mTabInfo.groupData.get(selectedIndex);
                String hintStr = UIUtil.getString(getContext(), packageGroup.isPurchased() ? "kg_gift_store__optional_sale_out" : "kg_gift_store__optional_only_purchase");
                hintText.getPaint().setTextSize(KGGiftStore.realSizeF(20));
                TvUtil.autoFitText(hintText, hintStr, hintParams.width, hintParams.height);
                bottomAdapter.updateAllData(packageGroup.gifts);
                bottomAdapter.notifyDataSetChanged();
                if (bottomRecycler.getLayoutManager() != null) {
                    bottomRecycler.getLayoutManager().scrollToPosition(0);
                }
            }
        });

        final int hintPadding = KGGiftStore.realSize(15);
        hintText = new TextView(getContext());
        hintText.setId(VTools.getId());
        hintText.setIncludeFontPadding(false);
        hintText.setSingleLine();
        hintText.setGravity(Gravity.CENTER_VERTICAL);
        hintText.setPadding(hintPadding, 0, hintPadding, 0);
        hintText.setTextColor(Color.parseColor("#878270"));
        // Full panel width, placed under the strip by rule 3 (BELOW); padding keeps the text 15
        // units in from each side.
        hintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(42));
        hintParams.addRule(3, optionalRecycler.getId());
        rootLayout.addView(hintText, hintParams);

        View splitView = new View(getContext());
        splitView.setId(VTools.getId());
        // rootParams.width is already scaled, so it is used directly here.
        RelativeLayout.LayoutParams splitParams = new RelativeLayout.LayoutParams(rootParams.width - hintPadding * 2, KGGiftStore.realSize(2));
        splitParams.addRule(3, hintText.getId());
        // If realSize returned its input, the line would be 926 - 2*15 = 896 units wide, with
        // margins matching the hint's side padding.
        splitParams.leftMargin = hintPadding;
        splitParams.rightMargin = hintPadding;
        String splitKey = packageConfig.getOptionalPackageLine();
        ImgLoader.load(ResourceUrlCache.resolveUrl(splitKey))
                .setCustomKey(splitKey)
                .asDrawable()
                .size(splitParams.width, splitParams.height)
                .into(splitView);
        rootLayout.addView(splitView, splitParams);

        final int splitPadding = KGGiftStore.realSize(6);
        bottomRecycler = new RecyclerView(getContext());
        // Side padding matches the hint text and the split line. The bottom padding, together with
        // the per-row top offset below, puts 6 units around every row.
        bottomRecycler.setPadding(hintPadding, 0, hintPadding, splitPadding);
        bottomRecycler.setNestedScrollingEnabled(false);
        bottomRecycler.setItemAnimator(null);
        bottomRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bottomRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // As wide as the split line, placed under it and also pinned to the panel bottom, so the
        // list fills the rest of the panel.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(splitParams.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.BELOW, splitView.getId());
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomRecycler, bottomParams);
        // Each gift row is 894x87 units.
        bottomRecycler.setAdapter(bottomAdapter = new GiftItemAdapter(KGGiftStore.realSize(894), KGGiftStore.realSize(87)));
        bottomRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, splitPadding, 0, 0);
            }
        });
        bottomAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int position) {
                // Row taps carry the selected tier and the row position, so the listener can
                // locate the package within groupData.
                mOnActivityViewClickListener.onClick(holder, v, selectedIndex, position);
            }
        });
    }

    /**
     * Order matters: updateData must rebuild the tiers and claimState before updateUI reads them,
     * and calling refreshTask.run draws the countdown at once and schedules the next tick.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        updateData(mTabInfo);
        refreshTask.run();
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Reports every tier index seen so far; the set is not cleared here, so a later attach
        // adds to the same set.
        StoreEventReporter.getInstance().reportChainBrowseSetAlt(mTabInfo, visibleIndexSet, actionFrom);
    }

    @Override
    public void updateData(ActivityInfo2 tabInfo) {
        mTabInfo = tabInfo;
        GiftStoreImages config = this.packageConfig = KGGiftStore.get().getConfig().images;
        optionalItems = buildOptionalItems(mTabInfo, config);
        // select the first group that is not sold out
        for (int i = 0; i < optionalItems.size(); i++) {
            // Groups are checked only up to the number of tier cards; if all of them are sold out,
            // selectedIndex keeps its previous value, which is 0 on first use.
            PackageGroup group = mTabInfo.groupData.get(i);
            if (!group.isPurchased()) {
                selectedIndex = i;
                break;
            }
        }
        int state = 0;
        GiftGroup packages = mTabInfo.freeGroup;
        if (packages != null) {
            List<GiftPackage> packageList = packages.packages;
            if (packageList != null && packageList.size() != 0) {
                state = packages.packages.get(0).isBought() ? 2 : 1;
            }
        }
        claimState = state;
    }

    /**
     * Pushes the current state to the views: the tier cards with the selection, the selected
     * group's gifts, the free-box corner and the hint. groupData must have an entry at
     * selectedIndex.
     */
    @Override
    public void updateUI() {
        optionalAdapter.setItems(optionalItems, selectedIndex);
        optionalAdapter.notifyDataSetChanged();
        visibleIndexSet.add(selectedIndex);
        bottomAdapter.updateAllData(mTabInfo.groupData.get(selectedIndex).gifts);
        bottomAdapter.notifyDataSetChanged();
        if (claimState == 0) {
            // 4 is View.INVISIBLE: with no free gift, the corner controls keep their space but are
            // hidden.
            setControlsVisibility(4);
        } else {
            // 0 is View.VISIBLE; the claimed branch below then hides only the sparkle icon again.
            setControlsVisibility(0);
            String url;
            String status;
            if (claimState == 2) {
                url = packageConfig.getOptionalPackageFreeBoxReceived();
                status = UIUtil.getString(getContext(), "kg_gift_store__optional_claimed");
                claimIcon.setVisibility(4);
                if (claimAnimator != null) {
                    claimAnimator.end();
                }
            } else {
                url = packageConfig.getOptionalPackageFreeBoxReceive();
                status = UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim");
                claimIcon.setVisibility(0);
                // A new shake animation is created on each updateUI call while the box is
                // claimable; the arguments go straight to AnimationHelper.
                claimAnimator = AnimationHelper.playShakeAnimation(claimButton, 1, 1, 5, 3000);
            }
            // Loads the received or the claimable box image, sized to the 67-unit claim button.
            ImgLoader.load(ResourceUrlCache.resolveUrl(url))
                    .setCustomKey(url)
                    .size(claimButton.getLayoutParams().width, claimButton.getLayoutParams().height)
                    .into(claimButton);
            claimStatusText.getPaint().setTextSize(KGGiftStore.realSizeF(20.0F));
            TvUtil.autoFitText(claimStatusText, status, claimStatusText.getLayoutParams().width, claimStatusText.getLayoutParams().height);
        }
        // Uses the same hint choice as the tier tap handler: sold-out text for a purchased group,
        // otherwise the purchase-only text.
        String hint = UIUtil.getString(getContext(), mTabInfo.groupData.get(selectedIndex).isPurchased() ? "kg_gift_store__optional_sale_out" : "kg_gift_store__optional_only_purchase");
        hintText.getPaint().setTextSize(KGGiftStore.realSizeF(20.0F));
        TvUtil.autoFitText(hintText, hint, hintParams.width, hintParams.height);
    }
}
