/*
 * Shows a mystery-store activity panel with a title, an end-time countdown, and either three
 * face-down cards or a horizontal offer list, depending on whether the discount has been read.
 * Tapping any card asks the server to read the shop for the activity, then flips all three cards.
 * When the flip ends the cards are hidden, the data is marked read, the list is shown, and
 * updateUI runs again 800 ms later. updateUI restarts the one-second countdown, picks cards or
 * list from discountRead, fits the title and passes the data to the adapter. It relies on the
 * views created in initView.
 */
package com.lorlabex.giftstore.impl.views.mystery;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.GiftApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.LoadingWindowUtil;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.mysterystore.MysteryStoreAdapter;
import com.lorlabex.giftstore.impl.views.ToastUtil;
import com.lorlabex.giftstore.impl.views.flip.FlipAnimation;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.view.ShadowTextView;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.Set;

public class MysteryStoreView extends BaseGiftView {
    private ShadowTextView titleView;
    private TextView timerView;
    private RecyclerView recyclerView;
    /**
     * Holds the three cards and is laid over the same area as the list, so only one of the two is
     * shown at a time.
     */
    private RelativeLayout cardContainer;
    private ImageView cardImage1;
    private ImageView cardImage2;
    private ImageView cardImage3;






    /**
     * Reschedules itself every 1000 ms on the UI thread while the view is attached and
     * refreshCountdown reports time left. restartCountdown removes pending runs from the UI
     * handler before calling it again.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (!isDetached() && refreshCountdown()) {
                ThreadUtil.runOnUI(this,1000);
            }
        }
    };

    /**
     * Reused on each tick and cleared with setLength(0) before the text is rebuilt.
     */
    private StringBuilder timeBuilder = new StringBuilder();

    /**
     * Fixed scaled size of 970 by 577. Children are not clipped, so the flipping cards may draw
     * outside their bounds.
     */
    public MysteryStoreView(ActivityInfo2 info, String type, int position) {
        super(info, type, position);
        setLayoutParams(new MarginLayoutParams(realSizeSelf(970), realSizeSelf(577)));
        setClipChildren(false);
    }

    /**
     * Lays out three 295×390 cards left to right with 5-unit gaps, all top-aligned. That gives 3 ×
     * 295 + 2 × 5 = 895 units, the container width set in initView.
     */
    private RelativeLayout buildCardContainer() {
        RelativeLayout cardContainer = new RelativeLayout(getContext());
        cardContainer.setId(VTools.getId());
        cardContainer.setClipChildren(false); //避免裁剪

        cardImage1 = new ImageView(getContext());
        cardImage1.setId(VTools.getId());
        RelativeLayout.LayoutParams imgParams1 = new RelativeLayout.LayoutParams(realSizeSelf(295), realSizeSelf(390));
        imgParams1.addRule(ALIGN_PARENT_TOP);


        cardImage2 = new ImageView(getContext());
        cardImage2.setId(VTools.getId());
        RelativeLayout.LayoutParams imgParams2 = new RelativeLayout.LayoutParams(realSizeSelf(295), realSizeSelf(390));
        imgParams2.addRule(RIGHT_OF, cardImage1.getId());
        imgParams2.addRule(ALIGN_PARENT_TOP);
        imgParams2.leftMargin = realSizeFSelf(5f);

        cardImage3 = new ImageView(getContext());
        cardImage3.setId(VTools.getId());
        RelativeLayout.LayoutParams imgParams3 = new RelativeLayout.LayoutParams(realSizeSelf(295), realSizeSelf(390));
        imgParams3.addRule(ALIGN_PARENT_TOP);
        imgParams3.addRule(RIGHT_OF, cardImage2.getId());
        imgParams3.leftMargin = realSizeFSelf(5f);

        cardContainer.addView(cardImage1, imgParams1);
        cardContainer.addView(cardImage2, imgParams2);
        cardContainer.addView(cardImage3, imgParams3);

        // All three cards share one listener; onCardClick tells them apart by identity.
        OnClickListener onCardClickListener = v->onCardClick(v);

        //加载图片
        ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/card_bg_1.png")
                .into(cardImage1);
        ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/card_bg_2.png")
                .into(cardImage2);
        ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/card_bg_3.png")
                .into(cardImage3);


        //设置点击回调
        cardImage1.setOnClickListener(onCardClickListener);
        cardImage2.setOnClickListener(onCardClickListener);
        cardImage3.setOnClickListener(onCardClickListener);
        return cardContainer;
    }

    /**
     * Shows the loading window, then reads the shop for this activity. The index is only used for
     * the card-open report. On failure a toast appears, loading closes and a failed open is
     * reported; on success loading closes, the flip starts and a successful open is reported.
     */
    private void openCard(int index) {
        LoadingWindowUtil.showLoadingWindow();
        GiftApi.readBlackMysteryShop(mTabInfo.activityId, new GiftApi.ResultCallback2() {

            @Override
            public void onSuccess(Object data) {
                showStore((String) data);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showToast(getContext(), UIUtil.getString(getContext(), "kg_gift_store__data_error_please_try_again"));
                LoadingWindowUtil.closeLoadingWindow();
                StoreEventReporter.getInstance().reportCardOpen(index, mTabInfo.discount, mTabInfo.windowId, false);
            }

            //显示商品信息
            public void showStore(String data) {
                //显示商品
                LoadingWindowUtil.closeLoadingWindow();
                startFlip(new FlipAnimation.FlipListener() {
                    @Override
                    public void onFlipHalfway(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the flip finishes, the list replaces the cards. The delayed
                        // updateUI then sees discountRead set and keeps the list shown.
                        cardContainer.setVisibility(INVISIBLE);
                        mTabInfo.discountRead = true;
                        mTabInfo.discountRead =true;
                        recyclerView.setVisibility(VISIBLE);
                        ThreadUtil.runOnUI(MysteryStoreView.this::updateUI,800);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                StoreEventReporter.getInstance().reportCardOpen(index, mTabInfo.discount, mTabInfo.windowId, true);
            }
        });
    }

    /**
     * Any view that is not the first or second card counts as the third.
     */
    private void onCardClick(View v) {

        int cardIndex;
        if (v == cardImage1) {
            cardIndex = 0;
        } else if (v == cardImage2) {
            cardIndex = 1;
        } else {
            cardIndex = 2;
        }

        openCard(cardIndex);





    }

    /**
     * One animation instance drives all three cards. It pivots at the centre of card 1's size,
     * which all cards share, and uses no depth shift. Degrees move from 360 toward 270 over 500
     * ms. On the last frame the animation's second branch yields 90, also edge-on, and fillAfter
     * holds that pose.
     */
    private void startFlip(FlipAnimation.FlipListener listener) {
        ViewGroup.LayoutParams layoutParams = cardImage1.getLayoutParams();
        final FlipAnimation rotation = new FlipAnimation(
                getContext(),
                360,
                270,
                layoutParams.width / 2f,
                layoutParams.height / 2f,
                0f,
                false);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setReversed(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setListener(listener);
        // Posted so the animation starts on the next UI pass rather than inside the network
        // callback.
        post(()-> animateCards(rotation));

    }
    /**
     * Cards stop taking clicks before flipping, so a second tap cannot start another shop request.
     */
    private void animateCards(FlipAnimation rotation){
        cardImage1.setClickable(false);
        cardImage1.startAnimation(rotation);
        cardImage2.setClickable(false);
        cardImage2.startAnimation(rotation);
        cardImage3.setClickable(false);
        cardImage3.startAnimation(rotation);
    }
    /**
     * Forwards list item clicks to the activity listener, with this view as the source.
     */
    private void onItemClick(KGHolder holder, View view, int position) {
        mOnActivityViewClickListener.onClick(this, view, position);
    }

    /**
     * Seconds left are (endTime − server time) / 1000 with integer division. 500 ms left gives 0,
     * so the method returns false and the countdown stops; a negative gap also returns false. With
     * no data it returns false without touching the timer.
     */
    private boolean refreshCountdown() {
        if ( mTabInfo != null) {
            timeBuilder.setLength(0);
            long nowTime = KGGiftStore.get().getConfig().getServerTime();
            int countdownValue = (int) ((mTabInfo.endTime - nowTime) / 1000);
            GiftStoreUtils.appendCountdown(timeBuilder, countdownValue, Integer.MAX_VALUE, true);
            ViewGroup.LayoutParams lp = timerView.getLayoutParams();
            // The paint size is reset to 22 each tick, so every fit starts from the same size.
            timerView.getPaint().setTextSize(KGGiftStore.realSizeF(22));
            TvUtil.autoFitText(timerView, UIUtil.getString(getContext(), "kg_gift_store__optional_event_ends") + timeBuilder.toString(), lp.width, lp.height);
            if (countdownValue > 0) {
                return true;
            }
        }
        return false;
    }

    private void restartCountdown() {
        ThreadUtil.UIHandler().removeCallbacks(countdownTask);
        countdownTask.run();
    }

    /**
     * This view reports no scrolled item range: fixed zeros and a null set.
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

    @Override
    public String getActivityType() {
        return "mystery_store";
    }

    /**
     * Dereferences mTabInfo, so data must be set first.
     */
    @Override
    public String getBgImagePath() {
        return mTabInfo.getBigBackground();
    }






    /**
     * The title sits top-left with a small shadow icon below it and the timer to the icon's right,
     * aligned to its bottom. The list and the card container both sit below the timer in the same
     * 895-unit width.
     */
    @Override
    protected void initView(int i) {
        GiftStoreImages giftStoreImages = KGGiftStore.get().getConfig().images;

        titleView = new ShadowTextView(getContext());
        titleView.setId(VTools.getId());
        titleView.setSingleLine();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(40));
        titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        Typeface typeface = TypefaceUtil.getBoldTypeface();
        titleView.setTypeface(typeface);
        titleView.setTextColor(Color.parseColor("#FFF4DD"));
        titleView.setShadow(2, 0, 1, KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(realSizeSelf(400), realSizeSelf(50));
        titleParams.addRule(ALIGN_PARENT_LEFT);
        titleParams.addRule(ALIGN_PARENT_TOP);
        titleParams.topMargin = realSizeFSelf(25f);
        titleParams.leftMargin = realSizeFSelf(50f);
        addView(titleView, titleParams);

        // Vertical gradient from white to pale gold across the title box, inset 5 units at the top
        // and bottom.
        LinearGradient titleShader = new LinearGradient(0, realSizeFSelf(5f), 0, titleParams.height - realSizeFSelf(5f), Color.parseColor("#FFFFFF"), Color.parseColor("#FFE9AF"), Shader.TileMode.CLAMP);
        titleView.setKgShader(titleShader);

        View vShadow = new View(getContext());
        vShadow.setId(VTools.getId());
        RelativeLayout.LayoutParams vShadowParams = new RelativeLayout.LayoutParams(realSizeSelf(14), realSizeSelf(17));
        vShadowParams.addRule(BELOW, titleView.getId());
        vShadowParams.addRule(ALIGN_LEFT, titleView.getId());
        vShadowParams.topMargin = realSizeFSelf(16f);
        addView(vShadow, vShadowParams);
        ImgLoader.load("android_asset://kg-gift-store/mysterystore/shadow.png").asDrawable().into(vShadow);

        timerView = new TextView(getContext());
        timerView.setId(VTools.getId());
        timerView.setSingleLine();
        timerView.setTextColor(Color.parseColor("#FFDB56"));
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(22));
        RelativeLayout.LayoutParams timerViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeSelf(26));
        timerViewParams.addRule(RIGHT_OF, vShadow.getId());
        timerViewParams.addRule(ALIGN_BOTTOM, vShadow.getId());
        timerViewParams.leftMargin = realSizeFSelf(8f);
        addView(timerView, timerViewParams);

        recyclerView = new RecyclerView(getContext());
        recyclerView.setId(VTools.getId());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSizeSelf(895), realSizeSelf(391));
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(BELOW, timerView.getId());
        lp.topMargin = realSizeFSelf(26);
        lp.leftMargin = realSizeSelf(36);
        addView(recyclerView, lp);

        KGAdapter adapter = new MysteryStoreAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((holder, view, position) -> onItemClick(holder, view, position));
        // The cards are added after the list, so they are drawn above it.
        cardContainer = buildCardContainer();
        RelativeLayout.LayoutParams lp2 = new LayoutParams(realSizeSelf(895), realSizeFSelf(434));
        lp2.addRule(ALIGN_PARENT_LEFT);
        lp2.addRule(BELOW, timerView.getId());
        lp2.leftMargin = realSizeFSelf(30);
        lp2.topMargin = realSizeFSelf(20f);
        addView(cardContainer, lp2);
    }

    /**
     * Every attach refreshes the UI, which also restarts the countdown.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        updateUI();
    }

    /**
     * Only stores the data; nothing changes on screen until updateUI runs.
     */
    @Override
    public void updateData(ActivityInfo2 data) {
        this.mTabInfo = data;
    }

    /**
     * Requires mTabInfo to be set, since every step below reads it.
     */
    @Override
    public void updateUI() {
        restartCountdown();
        //如果discount_read，有代表抽过了
        if (mTabInfo.discountRead) {
            cardContainer.setVisibility(INVISIBLE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            cardContainer.setVisibility(VISIBLE);
            recyclerView.setVisibility(INVISIBLE);
        }

        String title = mTabInfo.title2;
        // The title size is reset to 40 before fitting, so a shorter title can use the full size
        // again.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(40));
        ViewGroup.LayoutParams lp = titleView.getLayoutParams();
        TvUtil.autoFitText(titleView, title, lp.width, lp.height);

        // The cast holds because initView installs a MysteryStoreAdapter. The adapter is refreshed
        // in full on each call.
        MysteryStoreAdapter adapter = (MysteryStoreAdapter) recyclerView.getAdapter();
        adapter.setData(mTabInfo);
        adapter.notifyDataSetChanged();

    }
}
