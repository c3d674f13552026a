/*
 * Builds a modal purchase-hint popup over a dimmed backdrop, filled through chained setters before
 * one show call. The constructor lays out the fixed frame: a title, a subtitle, and a dark panel
 * holding a banner, a gold label and two vertical item lists. Most setters only store values or
 * lazily create the two button labels. show then attaches the buttons, sizes the lists from
 * progress, loads the banner and passes the view to KGTools.showKGView. The primary button, and in
 * two-button mode the secondary one, must be created through their setters before show runs.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.DiscountAdapter;
import com.lorlabex.giftstore.view.ShadowTextView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PopBuyHintView extends KGViewGroup {
    private final RelativeLayout  container;
    private final TextView        titleView;
    private final TextView        subtitleView;
    private final ImageView       bannerView;
    private final RecyclerView    propsList;
    private final TextView additionalView;
    private final RecyclerView    additionalList;
    private final ShadowTextView  goldView;
    /**
     * Built lazily by whichever primary or secondary setter runs first; show is the only place
     * these labels are added to the layout.
     */
    private       TextView        primaryView;
    private       TextView        secondaryView;
    private       boolean         singleButton;
    /**
     * Read only by show: a value above 1 splits the right side between the two lists.
     */
    private       double          progress;
    /**
     * Index 0 holds the primary button text and index 1 the secondary text; show applies both.
     */
    private       String[]        texts        = new String[2];
    private       String          bannerUrl;
    private       OnKGViewClosedListener closeListener;

    public PopBuyHintView() {
        super(KGTools.getActivity());
        Activity activity = KGTools.getActivity();

        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));
        int width = KGGiftStore.realSize(820);
        int padding = KGGiftStore.realSize(24);
        int height = KGGiftStore.realSize(492);

        container = new RelativeLayout(activity);
        // The container is 24 units wider than the 820-unit background, which is pinned to its
        // right, so a 24-unit strip is left free on the left.
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(width + padding, height);
        cParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, cParams);

        ImageView bgView = new ImageView(activity);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(width, height);
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(bgView, bgParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png").size(width, height).into(bgView);

        ImageView closeBtn = new ImageView(activity);
        closeBtn.setId(VTools.getId());
        closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams ciParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(53), KGGiftStore.realSize(53));
        ciParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ciParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(closeBtn, ciParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(ciParams.width, ciParams.height).into(closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setTypeface(TypefaceUtil.getBoldTypeface());
        titleView.setTextColor(Color.parseColor("#FFFFFFE3"));
        titleView.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(53));
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(titleView, tvParams);

        padding = KGGiftStore.realSize(20);
        subtitleView = new TextView(activity);
        subtitleView.setId(VTools.getId());
        subtitleView.setSingleLine();
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTypeface(TypefaceUtil.getBoldTypeface());
        subtitleView.setTextColor(Color.parseColor("#fd8900"));
        RelativeLayout.LayoutParams stParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(38));
        // The subtitle starts 8 units below the 53-unit title band (top margin 61) and is inset 44
        // units on the left (20 plus 24) and 20 on the right. The panel below copies these insets.
        stParams.topMargin = KGGiftStore.realSize(53) + KGGiftStore.realSize(8);
        stParams.leftMargin = padding + KGGiftStore.realSize(24);
        stParams.rightMargin = padding;
        container.addView(subtitleView, stParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__reward_txt_bg.png").asDrawable().into(subtitleView);

        View splitView = new View(activity);
        splitView.setId(VTools.getId());
        splitView.setBackgroundColor(Color.parseColor("#4D000000"));
        // A dark panel 299 units tall; the banner, gold label, info image and both lists are
        // positioned relative to it, not to the container.
        RelativeLayout.LayoutParams spParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(299));
        spParams.addRule(RelativeLayout.BELOW, subtitleView.getId());
        spParams.topMargin = KGGiftStore.realSize(2);
        spParams.leftMargin = stParams.leftMargin;
        spParams.rightMargin = padding;
        container.addView(splitView, spParams);

        goldView = new ShadowTextView(activity);
        goldView.setSingleLine();
        goldView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        goldView.setTypeface(TypefaceUtil.getBoldTypeface());
        goldView.setPadding(0, 0, 0, KGGiftStore.realSize(5));
        RelativeLayout.LayoutParams gvParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(274), KGGiftStore.realSize(40));
        gvParams.leftMargin = KGGiftStore.realSize(24);
        gvParams.bottomMargin = KGGiftStore.realSize(5);
        // Pinned to the panel's bottom-left corner, 24 units in and 5 units up.
        gvParams.addRule(RelativeLayout.ALIGN_BOTTOM, splitView.getId());
        gvParams.addRule(RelativeLayout.ALIGN_LEFT, splitView.getId());
        goldView.setTextColor(Color.parseColor("#ffffb1"));
        // The vertical gradient spans the label's 40-unit height.
        goldView.setKgShader(new LinearGradient(0, 0, 0, gvParams.height, Color.parseColor("#ffffb1"), Color.parseColor("#ffd475"), Shader.TileMode.CLAMP));
        goldView.setShadow(0.5f, KGGiftStore.realSizeF(2), KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        container.addView(goldView, gvParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk_giftstore_buy_alert_gold_bg.png").asDrawable().into(goldView);

        bannerView = new ImageView(activity);
        bannerView.setId(VTools.getId());
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams biParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(259), KGGiftStore.realSize(259));
        biParams.leftMargin = KGGiftStore.realSize(34);
        biParams.topMargin = KGGiftStore.realSize(3);
        biParams.addRule(RelativeLayout.ALIGN_LEFT, splitView.getId());
        biParams.addRule(RelativeLayout.ALIGN_TOP, splitView.getId());
        container.addView(bannerView, biParams);

        ImageView rightInfoView = new ImageView(getContext());
        rightInfoView.setId(VTools.getId());
        rightInfoView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Sits at the panel's top-right, 456 by 291 units; both lists take its width and left
        // edge.
        RelativeLayout.LayoutParams riParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(456), KGGiftStore.realSize(291));
        riParams.addRule(RelativeLayout.ALIGN_RIGHT, splitView.getId());
        riParams.addRule(RelativeLayout.ALIGN_TOP, splitView.getId());
        container.addView(rightInfoView, riParams);

        propsList = createRecyclerView(activity);
        propsList.setId(VTools.getId());
        RelativeLayout.LayoutParams plParams = new RelativeLayout.LayoutParams(riParams.width, KGGiftStore.realSize(118));
        plParams.addRule(RelativeLayout.ALIGN_TOP, rightInfoView.getId());
        plParams.addRule(RelativeLayout.ALIGN_LEFT, rightInfoView.getId());
        plParams.topMargin = KGGiftStore.realSize(4);
        container.addView(propsList, plParams);

        additionalView = new TextView(getContext());
        additionalView.setId(VTools.getId());
        additionalView.setTextColor(Color.parseColor("#FFDB6E"));
        additionalView.setGravity(Gravity.CENTER);
        additionalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(22));
        additionalView.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__coupon_additional_item"));
        RelativeLayout.LayoutParams powParams = new RelativeLayout.LayoutParams(riParams.width, KGGiftStore.realSize(36));
        powParams.leftMargin = KGGiftStore.realSize(5);
        powParams.addRule(RelativeLayout.BELOW, propsList.getId());
        powParams.addRule(RelativeLayout.ALIGN_LEFT, rightInfoView.getId());
        powParams.addRule(RelativeLayout.ALIGN_RIGHT, rightInfoView.getId());
        container.addView(additionalView, powParams);

        additionalList = createRecyclerView(activity);
        additionalList.setId(VTools.getId());
        // The stack fits the panel exactly: 4 margin + 118 list + 36 heading + 141 list = 299
        // units.
        RelativeLayout.LayoutParams alParams = new RelativeLayout.LayoutParams(riParams.width, KGGiftStore.realSize(141));
        alParams.addRule(RelativeLayout.BELOW, additionalView.getId());
        alParams.addRule(RelativeLayout.ALIGN_LEFT, rightInfoView.getId());
        container.addView(additionalList, alParams);
        ImgLoader.load("android_asset://kg-gift-store/kg_gift_store__coupon_text_bg.png").asDrawable().into(additionalView);
    }

    /**
     * Shared builder for both button labels: single-line centred text at 25 units with 10-unit
     * padding, and the font loaded from assets on every call.
     */
    private TextView createTextView() {
        TextView textView = new TextView(KGTools.getActivity());
        textView.setId(VTools.getId());
        textView.setSingleLine();
        textView.setTextColor(Color.parseColor("#FFFFFFE3"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        int padding = KGGiftStore.realSize(10);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private RecyclerView createRecyclerView(Activity activity) {
        RecyclerView recyclerView = new RecyclerView(activity);
        // With clipping off, rows scroll under the 5-unit side padding. Removing the animator
        // makes data updates redraw without change animations.
        recyclerView.setClipToPadding(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        int padding = KGGiftStore.realSize(5);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Each list gets its own DiscountAdapter with 445 by 60 unit rows. The click handler below
        // reads items from this adapter by position.
        DiscountAdapter adapter = new DiscountAdapter(KGGiftStore.realSize(445), KGGiftStore.realSize(60));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                GiftPackageItem item = (GiftPackageItem) adapter.getData().get(position);
                // Anchors the popup at the row's right edge in window coordinates. For example, a
                // row at x 100 with width 445 gives x 545, and y is unchanged.
                int[] locations = new int[2];
                view.getLocationInWindow(locations);
                locations[0] += view.getWidth();
                GiftStoreUtils.showGiftPopup(PopBuyHintView.this, locations, item);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 3-unit gap below every row except the last. With three rows, positions 0
                // and 1 get the gap and position 2 gets none.
                if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                    outRect.set(0, 0, 0, KGGiftStore.realSize(3));
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });
        return recyclerView;
    }

    public PopBuyHintView setProgress(double progress) {
        this.progress = progress;
        return this;
    }

    /**
     * Creates the primary label if it does not exist yet and replaces any earlier click listener.
     * The listener receives this popup and the tapped view.
     */
    public PopBuyHintView setPrimaryClickListener(OnKGClickListener<PopBuyHintView> listener) {
        if (primaryView == null) {
            primaryView = createTextView();
        }
        primaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PopBuyHintView.this, v);
            }
        });
        return this;
    }

    public PopBuyHintView setBannerUrl(String url) {
        this.bannerUrl = url;
        return this;
    }

    public PopBuyHintView setPropsData(List<GiftPackageItem> props) {
        // Null or empty input logs a warning and returns without touching either list, so any
        // earlier data stays.
        if (props == null || props.isEmpty()) {
            KGLog.w("[sdk-log-gift-store]", "[PopBuyHintView|setPropsData]==> props is empty");
            return this;
        }

        ((KGAdapter) propsList.getAdapter()).updateAllData(props);

        // The second list gets only the items whose hasEnoughNums is true. The same objects stay
        // in the first list too.
        List<GiftPackageItem> coupons = new ArrayList<>();
        for (GiftPackageItem item : props) {
            if (item.hasEnoughNums()) {
                coupons.add(item);
            }
        }
        ((KGAdapter) additionalList.getAdapter()).updateAllData(coupons);
        return this;
    }

    /**
     * Makes show place only the primary button, centred at the bottom; the secondary label is then
     * never added.
     */
    public PopBuyHintView useSingleButton() {
        this.singleButton = true;
        return this;
    }

    public PopBuyHintView setSecondaryClickListener(OnKGClickListener<PopBuyHintView> listener) {
        if (secondaryView == null)
            secondaryView = createTextView();

        secondaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PopBuyHintView.this, v);
            }
        });
        return this;
    }

    public PopBuyHintView setPrimaryImage(String url) {
        if (primaryView == null) {
            primaryView = createTextView();
        }
        ImgLoader.load(url).asDrawable().into(primaryView);
        return this;
    }

    public PopBuyHintView setPrimaryText(String text) {
        if (primaryView == null) {
            primaryView = createTextView();
        }

        // Only stored here; show fits this text into the button, so calling this after show
        // changes nothing on screen.
        texts[0] = text;
        return this;
    }

    /**
     * Run this once per instance, because it adds the button labels to the container. A label that
     * already has a parent, or one that was never created, makes addView throw.
     */
    public void show() {
        RelativeLayout.LayoutParams params;
        int margin = KGGiftStore.realSize(20);

        if (singleButton) {
            params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(358), KGGiftStore.realSize(64));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = margin;
            params.rightMargin = KGGiftStore.realSize(320);
            container.addView(primaryView, params);
            primaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25));
            TvUtil.autoFitText(primaryView, texts[0], params.width, params.height);
        } else {
            // In the 844-unit container, the secondary button sits 20 units from the right edge
            // and spans 466 to 824. The primary sits left of it with a 64-unit gap and spans 44 to
            // 402.
            params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(358), KGGiftStore.realSize(64));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.bottomMargin = margin;
            params.rightMargin = KGGiftStore.realSize(20);
            container.addView(secondaryView, params);

            params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(358), KGGiftStore.realSize(64));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.LEFT_OF, secondaryView.getId());
            params.bottomMargin = margin;
            params.rightMargin = KGGiftStore.realSize(64);
            container.addView(primaryView, params);
            primaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25));
            TvUtil.autoFitText(primaryView, texts[0], params.width, params.height);

            secondaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25));
            // Reuses the primary's params for fitting, since both buttons are 358 by 64 units.
            TvUtil.autoFitText(secondaryView, texts[1], params.width, params.height);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) propsList.getLayoutParams();
        // A progress of 1.0 leaves one 291-unit list filling the info area. A progress of 1.5
        // shrinks that list to 118 units, shows the heading and second list, and passes 1.5 to
        // setDiscount.
        if (progress > 1) {
            layoutParams.height = KGGiftStore.realSize(118);
            ((DiscountAdapter) additionalList.getAdapter()).setDiscount(progress);
            additionalList.setVisibility(View.VISIBLE);
            additionalView.setVisibility(View.VISIBLE);
        } else {
            layoutParams.height = KGGiftStore.realSize(291);
            additionalList.setVisibility(View.GONE);
            additionalView.setVisibility(View.GONE);
        }
        propsList.setLayoutParams(layoutParams);

        // The image is fetched from the resolved URL but cached under the raw bannerUrl. The
        // default banner asset shows while loading and if loading fails.
        ImgLoader.load(ResourceUrlCache.resolveUrl(bannerUrl)).setCustomKey(bannerUrl)
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .into(bannerView);

        KGTools.showKGView(this);
    }

    public PopBuyHintView setGoldValue(String gold) {
        // An empty string or "0" leaves the gold label unchanged. Any other value goes to
        // formatThousands with the localized gold word plus " +", and the result is fitted into
        // the 274 by 40 unit label.
        if (!TextUtils.isEmpty(gold) && !"0".equals(gold)) {
            gold = GiftStoreUtils.formatThousands(gold,
                    UIUtil.getString(getContext(), "kg_gift_store__gold") + " +");
            goldView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(24));
            TvUtil.autoFitText(goldView, gold, goldView.getLayoutParams().width, goldView.getLayoutParams().height);
        }
        return this;
    }

    public PopBuyHintView setSubtitle(String text) {
        // Resets the size to 22 units before each fit, so every call starts from the same base
        // size whatever earlier calls left.
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        TvUtil.autoFitText(subtitleView, text, subtitleView.getLayoutParams().width, subtitleView.getLayoutParams().height);
        return this;
    }

    public PopBuyHintView setSecondaryImage(String url) {
        if (secondaryView == null) {
            secondaryView = createTextView();
        }
        ImgLoader.load(url).asDrawable().into(secondaryView);
        return this;
    }

    public PopBuyHintView setSecondaryText(String text) {
        if (secondaryView == null) {
            secondaryView = createTextView();
        }
        texts[1] = text;
        return this;
    }

    public PopBuyHintView setTitle(String text) {
        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        // Resets the size to 30 units before fitting to the title band's params, whose width is
        // MATCH_PARENT and height 53 units.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        TvUtil.autoFitText(titleView, text, params.width, params.height);
        return this;
    }

    @Override
    protected void onDetached() {
        // Clears the image loader's whole memory cache, not only this popup's images. It then
        // notifies closeListener, if one is set, passing null.
        ImgLoader.getCache().clearAllMemoryCache();
        if (closeListener != null) {
            closeListener.onClosed(null);
        }
    }
}
