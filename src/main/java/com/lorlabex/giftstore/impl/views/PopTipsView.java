/*
 * Builds a tooltip-style popup that lists the items of one gift package. A container with a
 * stretchable background image holds a vertical RecyclerView fed by RewardItemAdapter. The
 * constructor builds the container but does not add it; showAt then measures it, caps its height,
 * sets its bottom edge at screen y and centres it on x, and adds it. A click anywhere on this
 * outer view closes the window, while clicks inside the container are absorbed.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.GiftStoreImages;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.impl.adapter.RewardItemAdapter;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.List;

public class PopTipsView extends KGViewGroup {

    private RelativeLayout container;
    /**
     * Tooltip width in pixels; it sizes the container, gives the adapter its row width and centres
     * the box on x in showAt.
     */
    private int width;

    public PopTipsView(GiftPackage group, int w) {
        super(KGTools.getActivity());

        setWindowIdentifier(PopTipsView.class.getName());

        width = w;
        List<GiftPackageItem> rewards = group.items;
        GiftStoreImages images = KGGiftStore.get().getConfig().images;

        container = new RelativeLayout(getContext());
        // Height starts as WRAP_CONTENT and is replaced in showAt; bottom-left alignment lets the
        // margins set there place the box from the screen's bottom-left.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.setLayoutParams(params);

        String AccumulateTipsUrl = images.getAccumulatedSpendNItemTips();
        // The cache key is the unresolved URL string rather than the resolved one, and the bundled
        // tips background is shown while loading and on failure.
        ImgLoader.load(ResourceUrlCache.resolveUrl(AccumulateTipsUrl))
                .setCustomKey(AccumulateTipsUrl)
                .placeholder("android_asset://kg-gift-store/sdk__pop_tips_bg.png")
                .error("android_asset://kg-gift-store/sdk__pop_tips_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    // The stretch band is a single pixel just left of centre, e.g. width 100 gives
                    // 49..50, so edges and corners keep their drawn size.
                    @Override
                    public int[] getDivX(int width) {
                        return new int[]{width / 2 - 1, width / 2};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        // Same single-pixel centre band vertically, e.g. height 60 gives 29..30.
                        return new int[]{height / 2 - 1, height / 2};
                    }
                })
                .size(params.width, params.height)
                .asDrawable()
                .into(container);

        int margin = KGGiftStore.realSize(7f);

        RecyclerView rv = new RecyclerView(getContext());
        // Bottom padding is 14 scaled units larger than the other sides.
        rv.setPadding(margin, margin, margin, margin + KGGiftStore.realSize(14f));
        rv.setNestedScrollingEnabled(false);
        rv.setItemAnimator(null);
        rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rv.setLayoutManager(manager);
        // Every row gets zero offsets, so items sit flush against each other.
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 0);
            }
        });

        // Rows are as wide as the tooltip minus the left and right padding.
        KGAdapter adapter = new RewardItemAdapter(width - margin * 2);
        adapter.updateAllData(rewards);
        rv.setAdapter(adapter);
        RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(rv, rvParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
        // 拦截点击，避免点到提示框内部时关闭
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Worked example with width 300: x = 500 gives leftMargin 350, and y = 800 on a 1920-pixel
     * screen gives bottomMargin 1120, so the box's bottom sits at y.
     */
    public void showAt(int x, int y) {
        // UNSPECIFIED specs let the container report its natural height for the full list.
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        container.measure(wSpec, hSpec);

        int maxHeight = KGGiftStore.realSize(223f);
        int h = container.getMeasuredHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Long lists are capped at 223 scaled units; the RecyclerView scrolls within that height.
        params.height = Math.min(h, maxHeight);
        params.bottomMargin = UIUtil.scHeight() - y;
        params.leftMargin = x - width / 2;

        addView(container, params);
    }
}
