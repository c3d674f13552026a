/*
 * Shows one tab of the gift store as a banner. The left side shows one gift package from the
 * selected group: title, big image, gold amount, bonus item strip, discount badge, voucher, buy
 * button with page arrows, and a countdown. The right side lists every group of the tab. Two
 * indices carry the state: selectedIndex picks the group in mTabInfo.groupData, and each group's
 * own defaultIndex picks which of its packages is shown. refresh and bindGift use the views built
 * in initView, so initView must run first. onAttached calls refresh, list taps and arrow clicks
 * change an index and call bindGift again, and bindGift restarts a countdown that ticks once per
 * second until onDetachedFromWindow cancels it.
 */
package com.lorlabex.giftstore.impl.views.banner;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.CountAdapter;
import com.lorlabex.giftstore.impl.adapter.pack.PackAdapter;
import com.lorlabex.giftstore.impl.views.pack.DiscountBadge;
import com.lorlabex.giftstore.impl.views.pack.VoucherView;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.giftstore.view.BaseTabGiftView;
import com.lorlabex.giftstore.view.ShadowTextView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

public class GiftBannerView extends BaseTabGiftView implements View.OnClickListener {
    /**
     * Index into mTabInfo.groupData of the group shown on the left. It starts at 0 and only the
     * group list's click listener changes it. refresh, onClick and countdownTask all read the
     * group at this index, so groupData must be non-empty.
     */
    private int selectedIndex = 0;
    private ImageView bannerImage, leftArrow, rightArrow;
    public TextView buyButton;
    private TextView priceText, countdownText, tabTitle;
    private DiscountBadge discountBadge;
    private ShadowTextView titleText;
    private VoucherView voucherView;
    private CountAdapter giftAdapter;
    private PackAdapter tabAdapter;
    /**
     * Each tick looks up the group and its shown package again through selectedIndex and
     * defaultIndex, so it follows tab and arrow changes without being rebuilt. It posts itself
     * again after 1000 ms only while updateCountdownText has something to show, so the chain ends
     * once the time has run out and the package has no times label.
     */
    private Runnable countdownTask = new Runnable() {
        public void run() {
            PackageGroup pg = mTabInfo.groupData.get(selectedIndex);
            GiftPackage gift = pg.gifts.get(pg.defaultIndex);
            if (updateCountdownText(gift, pg.endTime)) {
                ThreadUtil.runOnUI(this, 1000);
            }
        }
    };
    /**
     * Reused for every tick: it is cleared with setLength(0) and then rebuilt.
     */
    private StringBuilder countdownBuilder = new StringBuilder();

    public GiftBannerView(BaseWindow owner, String giftKey, int tabIndex) {
        super(owner, giftKey, tabIndex);
        this.setId(VTools.getId());
    }

    /**
     * Removing any pending tick first means repeated binds never leave two chains that each
     * reschedule every second. Running the task directly then updates the text at once instead of
     * a second later.
     */
    private void restartCountdown() {
        ThreadUtil.UIHandler().removeCallbacks(this.countdownTask);
        this.countdownTask.run();
    }

    /**
     * Builds "remaining time, a space, times label" and returns whether any text came out. now is
     * the configured server time, not the device clock. The remaining time is in whole seconds,
     * truncated: endTime - now = 90500 gives 90. A zero, negative or past endTime adds no time
     * part. A negative gift.times adds no label.
     */
    private boolean updateCountdownText(GiftPackage gift, long endTime) {
        long now = KGGiftStore.get().getConfig().currentServerTime;
        this.countdownBuilder.setLength(0);
        if ((endTime > 0) && (endTime > now)) {
            GiftStoreUtils.appendCountdown(this.countdownBuilder, (int) ((endTime - now) / 1000), 7);
            // The space is added only after real countdown text, so a label shown alone has no
            // leading space.
            if (this.countdownBuilder.length() > 0) {
                this.countdownBuilder.append(' ');
            }
        }
        if (gift.times >= 0) {
            this.countdownBuilder.append(gift.getTimesLabel());
        }
        if (this.countdownBuilder.length() > 0) {
            // Visibility is only set when it differs. INVISIBLE rather than GONE keeps the text's
            // place in the buy area.
            if (this.countdownText.getVisibility() != View.VISIBLE) {
                this.countdownText.setVisibility(View.VISIBLE);
            }
            this.countdownText.setText(this.countdownBuilder);
            return true;
        } else {
            if (this.countdownText.getVisibility() == View.VISIBLE) {
                this.countdownText.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    }

    /**
     * Arrows let the user page through pg.gifts. When isPageTurn is 0, both arrows are hidden (the
     * right one by the final line). Otherwise left shows when defaultIndex > 0 and right shows
     * when it is not the last index. Example: 3 gifts and defaultIndex 2 give left visible, right
     * hidden.
     */
    private void updateArrowVisibility(PackageGroup pg) {
        if (pg.isPageTurn == 0) {
            this.leftArrow.setVisibility(View.INVISIBLE);
        } else {
            if (pg.defaultIndex == 0) {
                this.leftArrow.setVisibility(View.INVISIBLE);
            } else if (pg.defaultIndex > 0) {
                this.leftArrow.setVisibility(View.VISIBLE);
            }
            if (pg.defaultIndex < pg.gifts.size() - 1) {
                this.rightArrow.setVisibility(View.VISIBLE);
                return;
            }
        }
        this.rightArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Anchors the popup at the tapped item's top-right corner in window coordinates (x plus the
     * item's width) and shows the item at that position in the package's items.
     */
    private static void showTip(GiftPackage gp, KGHolder holder, View view, int position) {
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        pos[0] += view.getWidth();
        BaseGiftStoreView win = (BaseGiftStoreView) KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
        GiftStoreUtils.showGiftPopup(win, pos, gp.items.get(position));
    }

    /**
     * Shows the package at pg.defaultIndex, so that index must be valid for pg.gifts. Callers must
     * set selectedIndex to this group first, because the countdown restarted at the end reads its
     * group through selectedIndex, not from pg.
     */
    private void bindGift(PackageGroup pg) {
        this.updateArrowVisibility(pg);
        GiftPackage gp = pg.gifts.get(pg.defaultIndex);
        this.titleText.setText(pg.name);
        this.priceText.setText(GiftStoreUtils.formatThousands(gp.gold, "+"));
        // The bundled default banner asset is shown while loading and also if the load fails.
        GiftImageLoader.loadImage(pg.getBigBanner())
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .into(this.bannerImage);

        // With no coupon the voucher is GONE, so it takes no space over the buy area.
        if (gp.coupon != null) {
            this.voucherView.setVisibility(View.VISIBLE);
            this.voucherView.setVoucher(gp.coupon.icon);
        } else {
            this.voucherView.setVisibility(View.GONE);
        }

        this.giftAdapter.updateAllData(gp.items);
        this.giftAdapter.notifyDataSetChanged();
        // The listener is replaced on every bind and captures gp, so a tapped item's tip always
        // comes from the package now shown.
        this.giftAdapter.setOnItemClickListener((holder, view, position) -> showTip(gp, holder, view, position));

        // The badge text is the discount plus a percent sign; 20 gives "20%".
        this.discountBadge.setDiscountText(gp.discount + "%", this.scaledSizeF(30f));
        this.buyButton.setText(gp.getPriceSpannable());
        this.restartCountdown();
    }

    /**
     * Builds a fixed-size tree of child views in scaled design units. Every view that another
     * view's rule refers to (BELOW, ALIGN_TOP, LEFT_OF and so on) gets an id from VTools.getId
     * before that rule is added. The views holding data are kept in fields for bindGift. The rest
     * are decoration loaded from bundled assets.
     */
    @Override
    protected void initView(int tabIndex) {
        int contentW = KGGiftStore.realSize(920);
        int contentH = KGGiftStore.realSize(570);

        LayoutParams viewLp = new LayoutParams(contentW, contentH);
        viewLp.addRule(CENTER_IN_PARENT);
        this.setLayoutParams(viewLp);

        ImageView back = new ImageView(this.getContext());
        back.setId(VTools.getId());
        viewLp = new LayoutParams(this.scaledSize(400), this.scaledSize(380));
        viewLp.addRule(ALIGN_PARENT_LEFT);
        viewLp.leftMargin = this.scaledSize(30);
        this.addView(back, viewLp);
        ImgLoader.load("android_asset://kg-gift-store/homepage/banner_bg.png").into(back);

        this.titleText = new ShadowTextView(this.getContext());
        this.titleText.setId(VTools.getId());
        this.titleText.setSingleLine();
        this.titleText.setTextColor(Color.parseColor("#FFDB6E"));
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaledSizeF(32));

        viewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, this.scaledSize(40));
        // The gradient runs from 0 to the title's fixed height, so the colour fades top to bottom
        // across the single text line. It must be made after viewLp holds that height.
        LinearGradient shader = new LinearGradient(0, 0, 0, viewLp.height, Color.parseColor("#ffff3a"), Color.parseColor("#e1b421"), Shader.TileMode.CLAMP);
        this.titleText.setKgShader(shader);
        this.titleText.setShadow(1, 1, 1, KGGiftStoreViewImpl.SHADOW_COLOR);
        viewLp.addRule(ALIGN_PARENT_TOP);
        this.addView(this.titleText, viewLp);

        this.bannerImage = new ImageView(this.getContext());
        this.bannerImage.setId(VTools.getId());
        viewLp = new LayoutParams(this.scaledSize(261), this.scaledSize(251));
        viewLp.addRule(ALIGN_PARENT_LEFT);
        viewLp.addRule(BELOW, this.titleText.getId());
        viewLp.leftMargin = this.scaledSizeF(100);
        this.addView(this.bannerImage, viewLp);

        RelativeLayout priceLayout = new RelativeLayout(this.getContext());
        priceLayout.setId(VTools.getId());
        viewLp = new LayoutParams(this.scaledSize(518), this.scaledSize(153));
        viewLp.addRule(ALIGN_PARENT_BOTTOM);
        viewLp.bottomMargin = this.scaledSize(116);
        this.addView(priceLayout, viewLp);
        // ARGB 0x4D is about 30% alpha, giving a dim black panel behind the price and bonus items.
        priceLayout.setBackgroundColor(Color.parseColor("#4D000000"));

        ImageView gold = new ImageView(this.getContext());
        gold.setId(VTools.getId());
        viewLp = new LayoutParams(this.scaledSize(48), this.scaledSize(37));
        viewLp.addRule(ALIGN_PARENT_TOP);
        viewLp.addRule(ALIGN_PARENT_LEFT);
        viewLp.topMargin = this.scaledSize(15);
        viewLp.leftMargin = this.scaledSize(30);
        priceLayout.addView(gold, viewLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png").into(gold);

        this.priceText = new TextView(this.getContext());
        this.priceText.setId(VTools.getId());
        this.priceText.setSingleLine();
        this.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaledSizeF(24));
        this.priceText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.priceText.setTypeface(TypefaceUtil.getBoldTypeface());
        this.priceText.setTextColor(Color.parseColor("#FFFECE"));
        viewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, this.scaledSize(37));
        viewLp.addRule(RIGHT_OF, gold.getId());
        viewLp.addRule(ALIGN_TOP, gold.getId());
        priceLayout.addView(this.priceText, viewLp);

        RecyclerView bonusGrid = new RecyclerView(this.getContext());
        // No nested scrolling, item animator or overscroll glow, so updateAllData and
        // notifyDataSetChanged redraw the strip at once with no animation.
        bonusGrid.setNestedScrollingEnabled(false);
        bonusGrid.setItemAnimator((RecyclerView.ItemAnimator) null);
        bonusGrid.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        bonusGrid.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        viewLp = new LayoutParams(this.scaledSize(450), this.scaledSize(72));
        viewLp.addRule(BELOW, gold.getId());
        viewLp.addRule(ALIGN_LEFT, gold.getId());
        this.giftAdapter = new CountAdapter(this.scaledSize(70), this.scaledSize(70));
        priceLayout.addView(bonusGrid, viewLp);
        bonusGrid.setAdapter(this.giftAdapter);
        // Adds a 16-unit gap to the right of every item except the last, so the strip has no
        // trailing gap. With 4 items, positions 0 to 2 get the gap and position 3 gets none.
        bonusGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                    outRect.set(0, 0, GiftBannerView.this.scaledSize(16), 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });

        this.discountBadge = new DiscountBadge(this.getContext());
        this.discountBadge.setId(VTools.getId());
        this.discountBadge.setBackground("");
        viewLp = new LayoutParams(this.scaledSize(152), this.scaledSize(150));
        viewLp.addRule(ALIGN_TOP, priceLayout.getId());
        viewLp.addRule(ALIGN_RIGHT, priceLayout.getId());
        // Negative margins lift the badge 80 units above the price panel's top and push it 20
        // units past its right edge, so it overlaps that corner.
        viewLp.topMargin = -this.scaledSize(80);
        viewLp.rightMargin = -this.scaledSize(20);
        this.addView(this.discountBadge, viewLp);

        RelativeLayout tabLayout = new RelativeLayout(this.getContext());
        tabLayout.setId(VTools.getId());
        tabLayout.setBackgroundColor(Color.parseColor("#4D000000"));
        viewLp = new LayoutParams(this.scaledSize(330), LayoutParams.MATCH_PARENT);
        viewLp.addRule(ALIGN_PARENT_RIGHT);
        this.addView(tabLayout, viewLp);

        this.tabTitle = new TextView(this.getContext());
        this.tabTitle.setSingleLine();
        this.tabTitle.setTextColor(Color.parseColor("#FFFECE"));
        this.tabTitle.setGravity(Gravity.CENTER_VERTICAL);
        this.tabTitle.setPadding(this.scaledSize(6), 0, this.scaledSizeF(6), 0);
        this.tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaledSizeF(28));
        this.tabTitle.setId(VTools.getId());
        viewLp = new RelativeLayout.LayoutParams(this.scaledSize(330), this.scaledSize(62));
        tabLayout.addView(this.tabTitle, viewLp);
        ImgLoader.load("android_asset://kg-gift-store/homepage/tab_left_light.png").asDrawable().into(this.tabTitle);

        RecyclerView packGrid = new RecyclerView(this.getContext());
        packGrid.setNestedScrollingEnabled(false);
        packGrid.setItemAnimator((RecyclerView.ItemAnimator) null);
        packGrid.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        packGrid.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        // The 508-unit list under the 62-unit title fills the panel's 570-unit height.
        viewLp = new RelativeLayout.LayoutParams(this.scaledSize(330), this.scaledSize(508));
        viewLp.addRule(BELOW, this.tabTitle.getId());
        tabLayout.addView(packGrid, viewLp);
        // The row click listener is attached in refresh, not here, because it needs the tab data.
        this.tabAdapter = new PackAdapter();
        packGrid.setAdapter(this.tabAdapter);

        RelativeLayout buyLayout = new RelativeLayout(this.getContext());
        buyLayout.setId(VTools.getId());
        viewLp = new LayoutParams(this.scaledSize(518), this.scaledSize(116));
        viewLp.addRule(ALIGN_PARENT_BOTTOM);
        viewLp.addRule(ALIGN_LEFT, priceLayout.getId());
        this.addView(buyLayout, viewLp);

        this.buyButton = new TextView(this.getContext());
        this.buyButton.setId(VTools.getId());
        this.buyButton.setGravity(Gravity.CENTER);
        this.buyButton.setSingleLine();
        this.buyButton.setTypeface(TypefaceUtil.getBoldTypeface());
        this.buyButton.setTextColor(Color.parseColor("#FFF5EB"));
        this.buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaledSize(30));
        // This view also handles both arrows' clicks; onClick tells the three apart by identity.
        this.buyButton.setOnClickListener(this);
        viewLp = new LayoutParams(this.scaledSize(270), this.scaledSizeF(64));
        viewLp.addRule(ALIGN_PARENT_TOP);
        viewLp.topMargin = this.scaledSize(10);
        viewLp.addRule(CENTER_HORIZONTAL);
        buyLayout.addView(this.buyButton, viewLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_yellow.png").asDrawable().into(this.buyButton);


        // Sized and placed with realSize, unlike its scaledSize neighbours. The negative top
        // margin raises it 55 units above the buy area, and it sits 120 units in from that area's
        // right edge.
        this.voucherView = new VoucherView(this.getContext(), KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        this.voucherView.setId(VTools.getId());
        viewLp = new LayoutParams(KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        viewLp.addRule(ALIGN_TOP, buyLayout.getId());
        viewLp.addRule(ALIGN_RIGHT, buyLayout.getId());
        viewLp.topMargin = -KGGiftStore.realSize(55);
        viewLp.rightMargin = KGGiftStore.realSize(120);
        this.addView(this.voucherView, viewLp);


        // The 12-unit padding inside a 64-unit arrow leaves a 40-unit image (FIT_XY) while the
        // whole 64 units still takes taps.
        int padding = this.scaledSize(12);
        this.leftArrow = new ImageView(this.getContext());
        this.leftArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        this.leftArrow.setPadding(padding, padding, padding, padding);
        viewLp = new LayoutParams(this.scaledSize(64), this.scaledSizeF(64));
        // Both arrows sit to the sides of the buy button and line up with its top, so the button's
        // id must be set before these rules.
        viewLp.addRule(LEFT_OF, this.buyButton.getId());
        viewLp.addRule(ALIGN_TOP, this.buyButton.getId());
        buyLayout.addView(this.leftArrow, viewLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png").into(this.leftArrow);
        this.leftArrow.setOnClickListener(this);

        this.rightArrow = new ImageView(this.getContext());
        this.rightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        this.rightArrow.setPadding(padding, padding, padding, padding);
        viewLp = new LayoutParams(this.scaledSize(64), this.scaledSize(64));
        viewLp.addRule(RIGHT_OF, this.buyButton.getId());
        viewLp.addRule(ALIGN_TOP, this.buyButton.getId());
        buyLayout.addView(this.rightArrow, viewLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png").into(this.rightArrow);
        this.rightArrow.setOnClickListener(this);

        // Starts visible and empty; updateCountdownText switches it between VISIBLE and INVISIBLE.
        this.countdownText = new TextView(this.getContext());
        this.countdownText.setId(VTools.getId());
        this.countdownText.setSingleLine();
        this.countdownText.setGravity(Gravity.CENTER);
        this.countdownText.setTextColor(Color.parseColor("#F29D49"));
        this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaledSizeF(16));
        viewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewLp.addRule(CENTER_HORIZONTAL);
        viewLp.addRule(ALIGN_PARENT_BOTTOM);
        viewLp.bottomMargin = this.scaledSize(14);
        buyLayout.addView(this.countdownText, viewLp);
    }

    /**
     * Binds the group at selectedIndex, then loads every group into the list. selectedIndex must
     * still be within groupData when this runs. The list listener is set again on each refresh.
     */
    public void refresh() {
        this.bindGift(this.mTabInfo.groupData.get(this.selectedIndex));
        this.tabTitle.setText(this.mTabInfo.title);

        this.tabAdapter.updateAllData(this.mTabInfo.groupData);
        this.tabAdapter.notifyDataSetChanged();
        this.tabAdapter.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(KGHolder holder, View view, int position) {
                // Positions at or past the group count are ignored. selectedIndex is set before
                // bindGift because the countdown finds its group through it. The click is reported
                // after the rebind.
                if (position < GiftBannerView.this.mTabInfo.groupData.size()) {
                    GiftBannerView.this.selectedIndex = position;
                    GiftBannerView.this.bindGift(GiftBannerView.this.mTabInfo.groupData.get(position));
                    StoreEventReporter.getInstance().reportIapListClick(GiftBannerView.this.mTabInfo, position);
                }
            }
        });
    }

    /**
     * Each attach calls refresh, which rebinds the current data and restarts the countdown that
     * detaching stopped.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        this.refresh();

    }

    /**
     * Stops the countdown while detached; onAttached restarts it through refresh.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThreadUtil.UIHandler().removeCallbacks(this.countdownTask);
    }

    /**
     * Arrows move pg.defaultIndex within 0 to size - 1 and do nothing at either end. Example: 3
     * gifts at index 2, right click gives 3 >= 3, so it returns. defaultIndex lives on the group,
     * so each group keeps its shown package when the user switches away and back. The buy button
     * only forwards the group and package indices and does not rebind.
     */
    @Override
    public void onClick(View view) {
        PackageGroup pg = this.mTabInfo.groupData.get(this.selectedIndex);
        if (view == this.leftArrow) {
            int next = pg.defaultIndex - 1;
            if (next < 0) {
                return;
            }
            pg.defaultIndex = next;
        } else if (view == this.rightArrow) {
            int next = pg.defaultIndex + 1;
            if (next >= pg.gifts.size()) {
                return;
            }
            pg.defaultIndex = next;
        } else if (view == this.buyButton) {
            this.mOnActivityViewClickListener.onClick(this, view, this.selectedIndex, pg.defaultIndex);
            return;
        } else {
            return;
        }

        this.bindGift(pg);
        // After paging, the group's list row is marked changed with the "discount" payload, so
        // RecyclerView passes that payload to the adapter's bind instead of a plain full change.
        this.tabAdapter.notifyItemChanged(this.selectedIndex, "discount");
    }
}
