/*
 * Shows one mystery store tab: a title, a countdown, a discount badge and a horizontal product
 * list, plus three face-down cards that are shown until the tab's discount has been read. Tapping
 * a card turns it face up and closes the others. Tapping that face-up card again asks the server
 * for a draw, and on success shows CongratsCardView, hides the cards and, a second later, reveals
 * the list and badge and marks the tab read. updateUI, called from onAttached, picks which group
 * is visible from mTabInfo.discountRead, restarts the once-a-second countdown and refreshes the
 * title, list and discount text; updateData replaces the mTabInfo it reads.
 */
package com.lorlabex.giftstore.impl.views.mysterystore;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.GiftApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.LoadingWindowUtil;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.mysterystore2.MysteryStoreAdapter;
import com.lorlabex.giftstore.impl.views.ShadowTextView;
import com.lorlabex.giftstore.impl.views.ToastUtil;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MysteryStoreView extends BaseGiftView {

    private RecyclerView recyclerView;
    private RelativeLayout cardsLayout;
    private ShadowTextView discountText;
    private View bgView;
    private TextView timeText;
    private TextView titleText;

    /**
     * Re-posts itself on the UI thread every 1000 ms for as long as refreshCountdown reports time
     * left.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the view is detached, so a view that is no longer shown is not
            // updated every second.
            if (isDetached()) return;

            if (refreshCountdown()) {
                ThreadUtil.runOnUI(this, 1000);
            }
        }
    };
    /**
     * One buffer reused for each tick's countdown text; refreshCountdown clears it before
     * appending.
     */
    private StringBuilder timeBuilder = new StringBuilder();

    public MysteryStoreView(ActivityInfo2 item, String uid, int pos) {
        super(item, uid, pos);
        // The whole tab has a fixed size of 970 by 577 in scaled units.
        setLayoutParams(new MarginLayoutParams(realSizeSelf(970), realSizeSelf(577)));
    }

    @Override
    public String getActivityType() {
        return "mystery_store";
    }

    @Override
    protected void initView(int position) {
        GiftStoreImages imageConfig = KGGiftStore.get().getConfig().images;

        int topMargin = 0, leftMargin = 0;
        int width = 0, height = 0;

        // title
        titleText = new TextView(getContext());
        titleText.setId(VTools.getId());
        titleText.setSingleLine();
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(34));
        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleText.setTypeface(TypefaceUtil.getBoldTypeface());
        titleText.setTextColor(Color.parseColor("#FFF4DD"));
        titleText.setShadowLayer(2, 0, 1, KGGiftStoreViewImpl.SHADOW_COLOR);
        topMargin = realSizeFSelf(35);
        leftMargin = realSizeFSelf(50);
        width = realSizeSelf(400);
        height = realSizeSelf(40);
        LayoutParams lp = new LayoutParams(width, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.topMargin = topMargin;
        lp.leftMargin = leftMargin;
        addView(titleText, lp);

        // shadow
        View shadowView = new View(getContext());
        shadowView.setId(VTools.getId());
        width = realSizeSelf(14);
        height = realSizeSelf(17);
        lp = new LayoutParams(width, height);
        lp.addRule(BELOW, titleText.getId());
        lp.addRule(ALIGN_LEFT, titleText.getId());
        lp.topMargin = realSizeFSelf(16);
        addView(shadowView, lp);
        ImgLoader.load("android_asset://kg-gift-store/mysterystore/shadow.png")
                .asDrawable().into(shadowView);

        // time
        timeText = new TextView(getContext());
        timeText.setId(VTools.getId());
        timeText.setSingleLine();
        timeText.setTextColor(Color.parseColor("#FFDB56"));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(22));
        width = LayoutParams.WRAP_CONTENT;
        height = realSizeSelf(26);
        lp = new LayoutParams(width, height);
        lp.addRule(RIGHT_OF, shadowView.getId());
        lp.addRule(ALIGN_BOTTOM, shadowView.getId());
        lp.leftMargin = realSizeFSelf(8);
        addView(timeText, lp);

        // discount bg
        bgView = new View(getContext());
        bgView.setId(VTools.getId());
        width = realSizeSelf(180);
        height = realSizeSelf(118);
        lp = new LayoutParams(width, height);
        // The badge sits to the right of the title at the top edge; its image URL comes from the
        // config, and the bundled asset is used as placeholder and on error.
        lp.addRule(RIGHT_OF, titleText.getId());
        lp.addRule(ALIGN_PARENT_TOP);
        addView(bgView, lp);
        GiftImageLoader.loadImage(imageConfig.getMysteryStoreDiscount())
                .placeholder("android_asset://kg-gift-store/mysterystore/howcase_medium_discount_bg.png")
                .error("android_asset://kg-gift-store/mysterystore/howcase_medium_discount_bg.png")
                .asDrawable().into(bgView);

        // discount
        discountText = new ShadowTextView(getContext());
        discountText.setId(VTools.getId());
        discountText.setGravity(Gravity.CENTER);
        discountText.setRotation(-18);
        discountText.setTextColor(Color.parseColor("#FCDB89"));
        discountText.setTypeface(TypefaceUtil.getBoldTypeface());
        discountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(50));
        discountText.setPadding(realSizeFSelf(20), 0, KGGiftStore.realSize(20), 0);
        // lp still holds bgView's params here, so the discount text copies the badge's size and
        // aligns to its left and top, lying over the badge at an angle of -18 degrees.
        width = lp.width;
        height = lp.height;
        lp = new LayoutParams(width, height);
        discountText.setShadow(3, 0, 1, KGGiftStoreViewImpl.SHADOW_COLOR);
        lp.addRule(ALIGN_LEFT, bgView.getId());
        lp.addRule(ALIGN_TOP, bgView.getId());
        addView(discountText, lp);

        // list
        recyclerView = new RecyclerView(getContext());
        recyclerView.setId(VTools.getId());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        width = realSizeSelf(895);
        height = realSizeSelf(391);
        lp = new LayoutParams(width, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        // The list and cardsLayout both sit below the time text in nearly the same area. updateUI
        // keeps only one of them visible.
        lp.addRule(BELOW, timeText.getId());
        lp.topMargin = realSizeFSelf(26);
        lp.leftMargin = realSizeSelf(36);
        addView(recyclerView, lp);
        KGAdapter adapter = new MysteryStoreAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);

        cardsLayout = buildCardsLayout();
        width = realSizeSelf(895);
        height = realSizeFSelf(434);
        lp = new LayoutParams(width, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(BELOW, timeText.getId());
        lp.leftMargin = realSizeFSelf(30);
        lp.topMargin = realSizeFSelf(20);
        addView(cardsLayout, lp);
    }

    private RelativeLayout buildCardsLayout() {
        // The order in this list fixes the index passed to requestDraw: 0, 1 and 2 from left to
        // right.
        List<View> cards = new ArrayList<>();
        RelativeLayout cardsLayout = new RelativeLayout(getContext());
        cardsLayout.setId(VTools.getId());

        int width = 0, height = 0;

        RelativeLayout card1 = new FlipCardLayout(getContext());
        card1.setId(VTools.getId());
        width = realSizeSelf(295);
        height = realSizeSelf(390);
        LayoutParams lp1 = new LayoutParams(width, height);
        lp1.addRule(ALIGN_PARENT_TOP);
        cards.add(card1);

        RelativeLayout card2 = new FlipCardLayout(getContext());
        card2.setId(VTools.getId());
        width = realSizeSelf(295);
        height = realSizeSelf(390);
        LayoutParams lp2 = new LayoutParams(width, height);
        // The chained RIGHT_OF rules set the three cards in one row, 5 scaled units apart.
        lp2.addRule(RIGHT_OF, card1.getId());
        lp2.addRule(ALIGN_PARENT_TOP);
        lp2.leftMargin = realSizeFSelf(5);
        cards.add(card2);

        RelativeLayout card3 = new FlipCardLayout(getContext());
        card3.setId(VTools.getId());
        width = realSizeSelf(295);
        height = realSizeSelf(390);
        LayoutParams lp3 = new LayoutParams(width, height);
        lp3.addRule(ALIGN_PARENT_TOP);
        lp3.addRule(RIGHT_OF, card2.getId());
        lp3.leftMargin = realSizeFSelf(5);
        cards.add(card3);

        cardsLayout.addView(card1, lp1);
        cardsLayout.addView(card2, lp2);
        cardsLayout.addView(card3, lp3);

        // One listener is shared by all three cards, and it closes over the same list, so
        // onCardClicked can compare the tapped view with each card.
        OnClickListener onClickListener = v -> onCardClicked(cards, v);

        TextView discountTip = new TextView(getContext());
        discountTip.setId(VTools.getId());
        discountTip.setSingleLine();
        discountTip.setGravity(Gravity.CENTER);
        discountTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(24));
        discountTip.setTextColor(Color.parseColor("#C07719"));
        width = LayoutParams.MATCH_PARENT;
        height = realSizeSelf(40);
        LayoutParams tipLp = new LayoutParams(width, height);
        // The tip is pinned to the bottom of cardsLayout. The cards are 390 tall and the tip is
        // 40, which fits inside the 434-high layout with 4 to spare.
        tipLp.addRule(ALIGN_PARENT_BOTTOM);
        ImgLoader.load("android_asset://kg-gift-store/mysterystore/discount_tip_bg.png")
                .asDrawable().into(discountTip);
        discountTip.setText(UIUtil.getString(getContext(), "kg_gift_store__low_discount_tip"));
        cardsLayout.addView(discountTip, tipLp);

        card1.setOnClickListener(onClickListener);
        card2.setOnClickListener(onClickListener);
        card3.setOnClickListener(onClickListener);

        return cardsLayout;
    }

    private void onItemClick(KGHolder holder, View view, int position) {
        // Passes this view, the tapped item view and its position to the click listener held by
        // the base class.
        this.mOnActivityViewClickListener.onClick(this, view, position);
    }


    // 第一次点击翻开底牌，翻开后再次点击才请求抽奖；其它底牌合上
    private void onCardClicked(List<View> cards, View view) {
        FlipCardLayout card;
        // Walks every card so the rest are closed in the same pass. For example, if card 1 is face
        // up and card 2 is tapped, card 2 opens and card 1 closes. If card 1 is tapped again,
        // requestDraw(1) runs and the other two are set face down.
        for (int i = 0; i < cards.size(); i++) {
            card = (FlipCardLayout) cards.get(i);
            if (view == card) {
                if (card.flipped) {
                    requestDraw(i);
                } else {
                    card.setFlipped(true);
                }
            } else {
                card.setFlipped(false);
            }
        }
    }

    /**
     * popCardIndex is used only in the event reports for success and failure.
     */
    private void requestDraw(final int popCardIndex) {
        // The loading window opened here is closed in both the success and the failure callback.
        LoadingWindowUtil.showLoadingWindow();
        GiftApi.readBlackMysteryShop(mTabInfo.activityId, new GiftApi.ResultCallback2<String>() {

            @Override
            public void onSuccess(String data) {
                // The returned data is not read; the congrats card is chosen only by
                // mTabInfo.discount.
                showCongratsCard(data);
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtil.showToast(getContext(),
                        UIUtil.getString(getContext(),
                                "kg_gift_store__data_error_please_try_again"));
                LoadingWindowUtil.closeLoadingWindow();

                // On failure the cards stay visible, so the user can tap again, and the open is
                // reported as unsuccessful.
                StoreEventReporter.getInstance().reportCardOpen(popCardIndex, mTabInfo.discount, mTabInfo.windowKey, false);
            }

            public void showCongratsCard(String data) {
                KGTools.showKGView(new CongratsCardView(KGTools.getActivity(), mTabInfo.discount));
                cardsLayout.setVisibility(View.INVISIBLE);
                // The cards are hidden at once, but the list and badge appear only after one
                // second, which leaves the congrats card time to show first.
                ThreadUtil.runOnUI(() -> showStoreContent(), 1000);
                LoadingWindowUtil.closeLoadingWindow();

                StoreEventReporter.getInstance().reportCardOpen(popCardIndex, mTabInfo.discount, mTabInfo.windowKey, true);
            }

            /**
             * 抽奖结束
             */
            private void showStoreContent() {
                // Marking the discount read makes later updateUI calls show the list instead of
                // the cards. Clearing dot and asking the store window, when one exists, to refresh
                // its left tabs updates the tab marker.
                mTabInfo.discountRead = true;
                mTabInfo.dot = false;
                recyclerView.setVisibility(View.VISIBLE);
                discountText.setVisibility(View.VISIBLE);
                bgView.setVisibility(View.VISIBLE);
                BaseGiftStoreView storeView = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                if (storeView != null) {
                    storeView.notifyLeftTabUI();
                }
            }

        });
    }

    /**
     * 主要功能是翻牌
     */
    private class FlipCardLayout extends RelativeLayout {

        /**
         * Read by onCardClicked to tell a first tap, which opens the card, from a second tap,
         * which requests the draw.
         */
        private boolean flipped = false;
        private View frontView;

        public FlipCardLayout(Context context) {
            super(context);
            setupViews();
        }

        private void setupViews() {
            View cardBg = new View(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The card back is inset by 20 scaled units on every side, while frontView fills the
            // whole card, so the top image covers the back entirely.
            int m = realSizeFSelf(20);
            lp.setMargins(m, m, m, m);
            addView(cardBg, lp);
            ImgLoader.load("android_asset://kg-gift-store/mysterystore/card_bg.png")
                    .asDrawable().into(cardBg);

            // front
            frontView = new View(getContext());
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(frontView, lp);
        }

        public void setFlipped(boolean flipped) {
            if (flipped) {
                // show top
                ImgLoader.load("android_asset://kg-gift-store/mysterystore/card_top.png")
                        .asDrawable().into(frontView);
            } else {
                // hide to show card bg
                frontView.setBackground(null);
            }

            this.flipped = flipped;
        }

    }

    @Override
    public void updateData(ActivityInfo2 info) {
        // Only stores the new info; nothing is redrawn until updateUI runs.
        mTabInfo = info;
    }

    @Override
    public void updateUI() {
        // 倒计时
        startCountdown();

        // The read flag decides between two states: cards only, or list with the discount badge
        // and text.
        if (mTabInfo.discountRead) {
            cardsLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            discountText.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
        } else {
            cardsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            discountText.setVisibility(View.INVISIBLE);
            bgView.setVisibility(View.INVISIBLE);
        }

        //刷新title
        String title = mTabInfo.title2;
        // The size is reset to its base value before fitting, so a size shrunk for an earlier,
        // longer title does not carry over.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(34));
        ViewGroup.LayoutParams titleLp = titleText.getLayoutParams();
        TvUtil.autoFitText(titleText, title, titleLp.width, titleLp.height);

        // 刷新列表

        MysteryStoreAdapter adapter = (MysteryStoreAdapter) recyclerView.getAdapter();
        // The cast relies on initView having set a MysteryStoreAdapter on this list.
        adapter.setStoreInfo(mTabInfo);
        adapter.notifyDataSetChanged();


        //刷新打折文案
        ViewGroup.LayoutParams discountLp = discountText.getLayoutParams();
        // As with the title, the base size is restored before fitting the discount text into the
        // badge's bounds.
        discountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(50));
        TvUtil.autoFitText(discountText, GiftStoreUtils.getDiscountText(mTabInfo.discount, false),
                discountLp.width, discountLp.height);
    }

    /**
     * 刷新倒计时
     *
     * @return 倒计时是否仍在进行
     */
    private boolean refreshCountdown() {
        ActivityInfo2 item = mTabInfo;
        if (item != null) {
            timeBuilder.setLength(0);

            long now = KGGiftStore.get().getConfig().getServerTime();
            // The millisecond gap is divided by 1000 and truncated; for example, 90 500 ms left
            // gives 90 seconds.
            int countdown = (int) ((item.endTime - now) / 1000);
            GiftStoreUtils.appendCountdown(timeBuilder, countdown, Integer.MAX_VALUE, true);
            ViewGroup.LayoutParams timeLp = timeText.getLayoutParams();
            // Resets the paint size before fitting, so each tick starts from the base size instead
            // of a shrunk one.
            timeText.getPaint().setTextSize(KGGiftStore.realSizeF(22));
            TvUtil.autoFitText(timeText, UIUtil.getString(getContext(),
                            "kg_gift_store__optional_event_ends") + timeBuilder.toString(),
                    timeLp.width, timeLp.height);

            // Zero or fewer seconds returns false after the final text is drawn, which ends the
            // loop. A null mTabInfo also returns false, with no text change.
            if (countdown > 0) {
                return true;
            }
        }

        return false;
    }

    private void startCountdown() {
        // Drops any pending tick before running one at once, so there is only ever one
        // self-posting chain.
        ThreadUtil.UIHandler().removeCallbacks(countdownTask);
        countdownTask.run();
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Each attach refreshes the whole tab, so the cards or the list and a running countdown
        // are restored.
        updateUI();
    }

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

}
