/*
 * Builds the "buy N send M" gift-store activity page as a fixed-size relative layout: a banner, a
 * title and slogan, a per-second countdown, a help button that opens a scrolling description
 * overlay, and a horizontal list of gift package groups. initView creates every child once.
 * onAttached then feeds the current ActivityInfo2 to the adapter, starts the countdown loop and
 * refreshes the images and texts through updateUI. Taps on list items flip the shared groupData
 * flags or indices in place and notify the adapter. The scroll position feeds a high-water mark
 * that is reported to the base class's listener.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.res.AssetManager;
import android.graphics.Color;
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

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.GiftItemHolder;
import com.lorlabex.giftstore.impl.adapter.PackageAdapter;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

/**
 * Each widget size passes through KGGiftStore.realSize, so the figures below are design units
 * rather than pixels.
 */
public class ActivityBuyNSendMViewImpl extends BaseGiftView implements OnItemClickListener {

    private GifImageView   iv_banner;
    private RecyclerView   rv_gift_pkg_chain;
    private PackageAdapter adapter;
    private LinearLayoutManager llm;

    /**
     * Reused by every countdown tick; it is cleared before each rebuild so that no per-second
     * string builder is allocated.
     */
    private StringBuilder mEndTimeSb;

    private TextView tv_title, tv_slogan, tv_end_time;
    private ImageView iv_time_logo;

    private TextView tv_desc;

    private View v_question_mark;

    public ActivityBuyNSendMViewImpl(ActivityInfo2 info, String actionFrom, int page) {
        super(info, actionFrom, page);
        setId(VTools.getId());
    }

    public ActivityBuyNSendMViewImpl(ActivityInfo2 info, String actionFrom, int page, boolean isPopup) {
        this(info, actionFrom, page);
        this.isPopup = isPopup;
    }

    @Override
    public String getActivityType() {
        return "buy_n_send_m";
    }

    @Override
    protected void initView(int width) {
        // The page is 916 by 510 units and is offset 30 units from the left; later children take
        // their positions from these two params objects.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(KGGiftStore.realSize(916), KGGiftStore.realSize(510));
        lp.leftMargin = KGGiftStore.realSize(30);
        setLayoutParams(lp);

        GiftStoreImages im = KGGiftStore.get().getConfig().images;

        iv_banner = new GifImageView(getContext());
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(910), KGGiftStore.realSize(131));
        rlp.topMargin = KGGiftStore.realSize(4);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(iv_banner, rlp);

        v_question_mark = new View(getContext());
        int size = KGGiftStore.realSize(38);
        RelativeLayout.LayoutParams qlp = new RelativeLayout.LayoutParams(size, size);
        qlp.topMargin = KGGiftStore.realSize(10);
        // The right margin adds the width passed in by the caller, so the help button keeps clear
        // of whatever space that width reserves on the right.
        qlp.rightMargin = width + KGGiftStore.realSize(15);
        qlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(v_question_mark, qlp);
        String question_mark_url = im.getBuyNSendMQuestionMark();
        ImgLoader.load(ResourceUrlCache.resolveUrl(question_mark_url))
                 .setCustomKey(question_mark_url)
                 .asDrawable()
                 .size(size)
                 .error("android_asset://kg-gift-store/sdk__question_mark.png")
                 .into(v_question_mark);
        // The help button is the only entry point to the description overlay, which is built
        // lazily on the first tap.
        v_question_mark.setOnClickListener(v -> showDescView());

        AssetManager assets = getResources().getAssets();
        Typeface tf = Typeface.createFromAsset(assets, "fonts/CALIST.TTF");

        tv_end_time = new TextView(getContext());
        tv_end_time.setId(VTools.getId());
        tv_end_time.setSingleLine();
        tv_end_time.setIncludeFontPadding(false);
        int color = Color.rgb(0x00, 0xbd, 0x2c);
        tv_end_time.setTextColor(color);
        int padding = KGGiftStore.realSize(30);
        tv_end_time.setPadding(padding, 0, padding, 0);
        tv_end_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_end_time.setTypeface(tf);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(185), KGGiftStore.realSize(31));
        tvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The banner is centred and 6 units narrower than the page, so half the difference, 3
        // units, lines the countdown's right edge up with the banner's right edge.
        tvlp.rightMargin = (lp.width - rlp.width) / 2;
        tvlp.topMargin = KGGiftStore.realSize(70);
        addView(tv_end_time, tvlp);
        String key = im.getBuyNSendMTimeBackground();
        ImgLoader
                .load(ResourceUrlCache.resolveUrl(key))
                .setCustomKey(key)
                .size(tvlp.width, tvlp.height)
                .asDrawable()
                .into(tv_end_time);

        iv_time_logo = new ImageView(getContext());
        iv_time_logo.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(26), KGGiftStore.realSize(31));
        // Both alignment rules pin the hourglass to the countdown's top-left corner, so it sits
        // inside the 30-unit left padding of the countdown text.
        logoLp.addRule(RelativeLayout.ALIGN_TOP, tv_end_time.getId());
        logoLp.addRule(RelativeLayout.ALIGN_LEFT, tv_end_time.getId());
        addView(iv_time_logo, logoLp);
        key = im.getBuyNSendMTimeHourglass();
        ImgLoader.load(ResourceUrlCache.resolveUrl(key))
                 .setCustomKey(key)
                 .size(logoLp.width, logoLp.height)
                 .into(iv_time_logo);

        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());

        tv_title.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.parseColor("#FFFFF4DF"));
        tv_title.setTypeface(tf);
        tv_title.setShadowLayer(1, 1, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        padding = KGGiftStore.realSize(18);
        tv_title.setPadding(padding, 0, 0, 0);
        // The title and slogan take the banner's width, so text is fitted against the banner
        // rather than the whole page.
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(rlp.width, KGGiftStore.realSize(55));
        titleLp.addRule(RelativeLayout.ALIGN_TOP, v_question_mark.getId());
        addView(tv_title, titleLp);

        tv_slogan = new TextView(getContext());

        tv_slogan.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        tv_slogan.setSingleLine();
        tv_slogan.setTextColor(Color.parseColor("#FFFFE48E"));
        tv_slogan.setTypeface(tf);
        tv_slogan.setShadowLayer(1, 1, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        // keep the slogan clear of the countdown view on the right
        int rightPadding = tvlp.rightMargin + tvlp.width;
        tv_slogan.setPadding(padding, 0, rightPadding, 0);
        RelativeLayout.LayoutParams sloganLp = new RelativeLayout.LayoutParams(rlp.width, KGGiftStore.realSize(36));
        sloganLp.addRule(RelativeLayout.ALIGN_LEFT, tv_title.getId());
        sloganLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        addView(tv_slogan, sloganLp);

        rv_gift_pkg_chain = new RecyclerView(getContext());
        rv_gift_pkg_chain.setClipToPadding(false);
        rv_gift_pkg_chain.setHasFixedSize(true);
        // Without an item animator, the "reverse" payload updates in onItemClick redraw in place
        // instead of running the default change animation.
        rv_gift_pkg_chain.setItemAnimator(null);
        rv_gift_pkg_chain.setOverScrollMode(View.OVER_SCROLL_NEVER);
        llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rv_gift_pkg_chain.setLayoutManager(llm);
        // The list is 20 units narrower than the page and centred, leaving 10 units on each side,
        // and sits 8 units below the banner.
        RelativeLayout.LayoutParams rvLp = new RelativeLayout.LayoutParams(lp.width - KGGiftStore.realSize(20), KGGiftStore.realSize(357));
        rvLp.topMargin = KGGiftStore.realSize(8);
        rvLp.addRule(RelativeLayout.BELOW, iv_banner.getId());
        rvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(rv_gift_pkg_chain, rvLp);
        adapter = new PackageAdapter();
        adapter.setOnItemClickListener(this);
        rv_gift_pkg_chain.setAdapter(adapter);
        rv_gift_pkg_chain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView r, int newState) {
                // The scroll position is checked only when a fling or drag settles, not on every
                // scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkMaxVisibleItemPosition();
                }
            }
        });

        mEndTimeSb = new StringBuilder();
    }

    @Override
    protected void onAttached() {
        // updateData comes first because updateUI and the countdown both read mTabInfo, and
        // updateUI's notifyDataSetChanged needs the adapter to already hold the new pack.
        updateData(mTabInfo);
        countdown.run();
        updateUI();
    }

    /**
     * Recomputes the remaining time against the configured server time rather than the device
     * clock, then reschedules itself every second until the view is detached.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            ActivityInfo2 info = mTabInfo;
            if (info != null) {
                mEndTimeSb.setLength(0);
                long current = KGGiftStore.get().getConfig().getServerTime();
                // The millisecond difference becomes whole seconds, so an end time 90,500 ms ahead
                // gives 90; an end time already passed gives a negative value.
                int endTime = (int) ((info.endTime - current) / 1000L);
                GiftStoreUtils.appendCountdown(mEndTimeSb, endTime, Integer.MAX_VALUE, true);
                // An empty string from appendCountdown hides both the text and the hourglass. The
                // visibility checks avoid setting the same state again on every tick.
                if (TextUtils.isEmpty(mEndTimeSb)) {
                    if (tv_end_time.getVisibility() == View.VISIBLE) {
                        tv_end_time.setVisibility(View.INVISIBLE);
                        iv_time_logo.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The paint is reset to 25 units before each fit, so autoFitText starts from
                    // the full size each second instead of from the previous shrunken size.
                    tv_end_time.getPaint().setTextSize(KGGiftStore.realSizeF(25));
                    ViewGroup.LayoutParams lp = tv_end_time.getLayoutParams();
                    TvUtil.autoFitText(tv_end_time, mEndTimeSb.toString(), lp.width, lp.height);
                    if (tv_end_time.getVisibility() != View.VISIBLE) {
                        tv_end_time.setVisibility(View.VISIBLE);
                        iv_time_logo.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The repost happens even when mTabInfo is null, so the loop keeps running and picks
            // up data later.
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1_000L);
            }
        }
    };

    /**
     * High-water mark of the furthest list position seen. Because it starts at 0, position 0 is
     * never reported and later reports only ever increase.
     */
    private int maxVisibleItemPosition = 0;

    /**
     * Reports the last visible position only when it passes every earlier one: with the last
     * visible item at 2 it reports 2, scrolling back to 1 reports nothing, and reaching 3 reports
     * 3. With no listener, nothing is tracked.
     */
    private void checkMaxVisibleItemPosition() {
        if (mMaxItemPositionChangedListener == null) {
            return;
        }

        int pos = llm.findLastVisibleItemPosition();
        if (pos > maxVisibleItemPosition) {
            maxVisibleItemPosition = pos;
            mMaxItemPositionChangedListener.onMaxItemPositionChanged(pos);
        }
    }

    private ImageView iv_back;

    /**
     * The overlay and its back button are created once and then only shown or hidden. Each call
     * refreshes the HTML text from mTabInfo.detail, which updateUI guarantees is non-empty
     * whenever the help button is visible.
     */
    private void showDescView() {
        int margin = KGGiftStore.realSize(34);
        if (tv_desc == null) {
            tv_desc = new TextView(getContext());
            // The large top padding keeps the text below the back button, which is 62 units square
            // in the top-left corner.
            tv_desc.setPadding(margin, KGGiftStore.realSize(58), margin, KGGiftStore.realSize(25));
            tv_desc.setTextColor(Color.rgb(0xe2, 0xd6, 0xac));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setLineSpacing(0, 1.2F);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
            ViewGroup.LayoutParams lp = getLayoutParams();
            // The overlay copies this view's full width and height so that it covers the whole
            // page; the scrolling movement method lets long descriptions scroll inside it.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lp.width, lp.height);
            rlp.addRule(RelativeLayout.ALIGN_LEFT, getId());
            rlp.addRule(RelativeLayout.ALIGN_TOP, getId());
            addView(tv_desc, rlp);
            GiftStoreImages im = KGGiftStore.get().getConfig().images;
            String key = im.getBuyNSendMBigMaskLayer();
            ImgLoader.load(ResourceUrlCache.resolveUrl(key))
                     .setCustomKey(key)
                     .asDrawable()
                     .size(rlp.width, rlp.height)
                     .error("android_asset://kg-gift-store/sdk__big_desc_bg.png")
                     .placeholder("android_asset://kg-gift-store/sdk__big_desc_bg.png")
                     .into(tv_desc);


            iv_back = new ImageView(getContext());
            iv_back.setScaleType(ImageView.ScaleType.FIT_XY);
            int back_margin = KGGiftStore.realSize(14);
            // The back button is 34 + 14 + 14 = 62 units square, and its 14-unit padding leaves a
            // 34-unit image, matching the overlay's side padding.
            int back_size = margin + back_margin + back_margin;
            iv_back.setPadding(back_margin, back_margin, back_margin, back_margin);
            rlp = new RelativeLayout.LayoutParams(back_size, back_size);
            rlp.addRule(RelativeLayout.ALIGN_TOP, getId());
            rlp.addRule(RelativeLayout.ALIGN_LEFT, getId());
            addView(iv_back, rlp);
            key = im.getBuyNSendMBackButton();
            ImgLoader.load(ResourceUrlCache.resolveUrl(key))
                     .setCustomKey(key)
                     .size(back_size)
                     .placeholder("android_asset://kg-gift-store/sdk__desc_back.png")
                     .error("android_asset://kg-gift-store/sdk__desc_back.png")
                     .into(iv_back);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both views go GONE at once, so the 200 ms fade-out attached below starts
                    // after the overlay is already hidden.
                    iv_back.setVisibility(View.GONE);
                    tv_desc.setVisibility(View.GONE);
                    Animation animation = new AlphaAnimation(1.0F, 0.0F);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(false);
                    tv_desc.setAnimation(animation);
                }
            });

        }
        // Runs on every call, including the first, so a freshly built overlay fades in the same
        // way as a reopened one.
        iv_back.setVisibility(View.VISIBLE);
        tv_desc.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(200);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        tv_desc.setAnimation(animation);
        tv_desc.setText(Html.fromHtml(mTabInfo.detail));
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        if (holder instanceof GiftItemHolder) {
            GiftItemHolder h = (GiftItemHolder) holder;
            if (view == h.warnIcon) {
                // Finds the first group whose visible flag is false and sets it back to true, then
                // clears the tapped one. If the two are the same row, that row is notified twice
                // and ends with visible false.
                int index = -1;
                for (int i = 0; i < mTabInfo.groupData.size(); i++) {
                    if (!mTabInfo.groupData.get(i).visible) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    mTabInfo.groupData.get(index).visible = true;
                    holder.getAdapter().notifyItemChanged(index, "reverse");
                }
                mTabInfo.groupData.get(position).visible = false;
                holder.getAdapter().notifyItemChanged(position, "reverse");
                // Only this branch reports a browse event, so reopening a row through descIcon is
                // not reported.
                StoreEventReporter.getInstance().reportGiftPackageChainBrowse(mTabInfo, position, actionFrom);
            } else if (view == h.descIcon) {
                mTabInfo.groupData.get(position).visible = true;
                holder.getAdapter().notifyItemChanged(position, "reverse");
            } else if (view == h.buyText && mItemClickListener != null) {
                mItemClickListener.onItemClick(holder, view, position);
            } else {
                PackageGroup groupData;
                if (view == h.leftArrow) {
                    groupData = mTabInfo.groupData.get(position);
                    // The arrows keep defaultIndex within 0 to gifts.size() - 1: with 3 gifts, a
                    // right tap at index 2 and a left tap at index 0 both return without
                    // notifying.
                    if (groupData.defaultIndex <= 0)
                        return;
                    groupData.defaultIndex--;
                    holder.getAdapter().notifyItemChanged(position);
                } else if (view == h.rightArrow) {
                    groupData = mTabInfo.groupData.get(position);
                    if (groupData.defaultIndex >= groupData.gifts.size() - 1)
                        return;
                    groupData.defaultIndex++;
                    holder.getAdapter().notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public void updateData(ActivityInfo2 data) {
        // Only stores the data and passes it to the adapter. Redrawing waits for updateUI's
        // notifyDataSetChanged.
        mTabInfo = data;
        adapter.setPack(mTabInfo);
    }

    @Override
    public void updateUI() {
        adapter.notifyDataSetChanged();
        GiftStoreImages im = KGGiftStore.get().getConfig().images;
        ViewGroup.LayoutParams ilp = getLayoutParams();
        // Only popup mode draws the large background and the animated banner. In embedded mode
        // both are cleared, so the host page's own background shows through.
        if (isPopup) {
            String key = im.getBuyNSendMBigBackground();
            ImgLoader.load(ResourceUrlCache.resolveUrl(key))
                     .setCustomKey(key)
                     .asDrawable()
                     .size(ilp.width, ilp.height)
                     .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_bg.png")
                     .into(this);
        } else {
            setBackground(null);
        }

        if (isPopup) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_banner.getLayoutParams();
            // With no data the key is an empty string, so the banner falls back to the configured
            // default banner image.
            String key = mTabInfo == null ? "" : mTabInfo.getBanner();
            ImgLoader.load(ResourceUrlCache.resolveUrl(key))
                     .setCustomKey(key)
                     .asGif()
                     .error(ResourceUrlCache.resolveUrl(im.getBuyNSendMBanner()))
                     .size(layoutParams.width, layoutParams.height)
                     .into(iv_banner);
        } else {
            iv_banner.setBackground(null);
        }

        ActivityInfo2 info = mTabInfo;
        ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
        // Each label is reset to its full size of 36 or 22 units before fitting, so a short text
        // after a long one is not left at the reduced size.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(36));
        TvUtil.autoFitText(tv_title, info == null ? "" : info.title2, lp.width, lp.height);

        lp = tv_slogan.getLayoutParams();
        tv_slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        TvUtil.autoFitText(tv_slogan, info == null ? "" : info.slogan, lp.width, lp.height);

        // Posting defers the check until the list has laid out the new data; called directly,
        // findLastVisibleItemPosition would still reflect the previous layout.
        rv_gift_pkg_chain.post(new Runnable() {
            @Override
            public void run() {
                checkMaxVisibleItemPosition();
            }
        });

        // Hiding the help button while there is no detail text keeps showDescView from ever being
        // reached with null data or an empty description.
        if (mTabInfo == null || TextUtils.isEmpty(mTabInfo.detail)) {
            v_question_mark.setVisibility(View.INVISIBLE);
        } else {
            v_question_mark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // Both visible-position queries return -1 when there is nothing to show, rather than
        // whatever stale position the layout manager still holds.
        if (mTabInfo == null || mTabInfo.groupData.isEmpty()) {
            return -1;
        }

        return llm.findFirstVisibleItemPosition();
    }

    @Override
    public int findLastVisibleItemPosition() {
        if (mTabInfo == null || mTabInfo.groupData.isEmpty()) {
            return -1;
        }

        return llm.findLastVisibleItemPosition();
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        // This page returns null instead of a set, so callers must handle a null result.
        return null;
    }

    @Override
    public String getBgImagePath() {
        // Gives the same big-background path that updateUI loads in popup mode, resolved through
        // the URL cache.
        return ResourceUrlCache.resolveUrl(KGGiftStore.get().getConfig().images.getBuyNSendMBigBackground());
    }

}
