/*
 * Shows a gift package's items as a panel beside an anchor view, with a title, the package's gold
 * amount and an arrow image next to the panel. The constructor builds the content layout once.
 * show reads the anchor's position relative to the activity content view and passes it to
 * layoutAt, which measures and places the content and the arrow; show then attaches this overlay
 * to that content view. A tap outside the content closes the window, and a tap on a list row opens
 * a gift popup to the left of the panel. show does nothing while KGWindowManager returns a window
 * for this class name.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.adapter.GiftListAdapter2;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

public class CumulativePackDetailView extends KGViewGroup {

    public CumulativePackDetailView(GiftPackage giftPage, String title) {
        super(KGTools.getActivity());
        // The identifier is the class name, the same key show passes to
        // KGWindowManager.getNativeWindow before it adds a panel.
        this.setWindowIdentifier(CumulativePackDetailView.class.getName());

        // viewWidth sets the content and list width and the adapter's row width, and show
        // subtracts it to place the panel left of the anchor.
        viewWidth = KGGiftStore.realSize(370);
        List<GiftPackageItem> itemList = giftPage.items;

        contentLayout = new RelativeLayout(this.getContext());
        contentLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        contentLayout.setLayoutParams(contentLp);
        // The background becomes a nine-patch whose stretch region is the middle pair of pixels on
        // each axis, e.g. for a 100-pixel-wide image the divisions are 49 and 50, so the edges
        // keep their shape as the content grows.
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_detail_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int w) {
                        return new int[]{
                                w / 2 - 1,
                                w / 2
                        };
                    }

                    @Override
                    public int[] getDivY(int h) {
                        return new int[]{
                                h / 2 - 1,
                                h / 2
                        };
                    }
                }).asDrawable().into(contentLayout);

        TextView titleTv = new ShadowTextView(this.getContext());
        titleTv.setId(VTools.getId());
        titleTv.setTextColor(Color.parseColor("#FF8FA1B3"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
        titleTv.setSingleLine();
        titleTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        titleTv.setGravity(8388611);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(viewWidth, KGGiftStore.realSize(30));
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLp.topMargin = KGGiftStore.realSize(6);
        titleLp.leftMargin = KGGiftStore.realSize(14);
        contentLayout.addView(titleTv, titleLp);
        // The title goes through TvUtil.autoFitText with a box of the label's width less
        // realSize(3) and the label's height, after the label is added with those layout params.
        TvUtil.autoFitText(titleTv, title, titleLp.width - KGGiftStore.realSize(3), titleLp.height);

        ImageView iconImageView = new ImageView(this.getContext());
        iconImageView.setScaleType(ScaleType.FIT_XY);
        iconImageView.setBackground(null);
        RelativeLayout.LayoutParams iconImageViewLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(30),
                KGGiftStore.realSize(30));
        // The icon and the value text both sit below the title; the value's left margin of
        // realSize(44) equals the icon's realSize(14) margin plus its realSize(30) width, so the
        // text starts just right of the icon.
        iconImageViewLp.addRule(RelativeLayout.BELOW, titleTv.getId());
        iconImageViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconImageViewLp.leftMargin = KGGiftStore.realSize(14);
        contentLayout.addView(iconImageView, iconImageViewLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                .size(iconImageViewLp.width, iconImageViewLp.height).into(iconImageView);

        TextView valueTv = new ShadowTextView(this.getContext());
        valueTv.setId(VTools.getId());
        valueTv.setTypeface(TypefaceUtil.getBoldTypeface());
        valueTv.setTextColor(Color.parseColor("#FFFBEDBB"));
        valueTv.setGravity(19);
        valueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
        RelativeLayout.LayoutParams valueLp = new RelativeLayout.LayoutParams(viewWidth - KGGiftStore.realSize(44), KGGiftStore.realSize(30));
        valueLp.leftMargin = KGGiftStore.realSize(44);
        valueLp.addRule(RelativeLayout.BELOW, titleTv.getId());
        contentLayout.addView(valueTv, valueLp);
        // The package's gold goes through GiftStoreUtils.formatThousands with "+" as the second
        // argument.
        valueTv.setText(GiftStoreUtils.formatThousands(giftPage.gold, "+"));

        int padding = KGGiftStore.realSize(10);
        RecyclerView recyclerView = new RecyclerView(this.getContext());
        recyclerView.setBackgroundColor(150994943);
        recyclerView.setPadding(padding, KGGiftStore.realSize(5), padding, KGGiftStore.realSize(5));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item offset is set to zero, so rows sit flush against each other.
                outRect.set(0, 0, 0, 0);
            }
        });
        // Rows get the list width minus the padding on both sides, e.g. realSize(370) less two
        // times realSize(10).
        GiftListAdapter2 adapter = new GiftListAdapter2(viewWidth - padding * 2);
        adapter.updateAllData(itemList);
        recyclerView.setAdapter(adapter);
        RelativeLayout.LayoutParams recyclerViewLp = new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        recyclerViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recyclerViewLp.addRule(RelativeLayout.BELOW, valueTv.getId());
        contentLayout.addView(recyclerView, recyclerViewLp);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // The adapter position indexes itemList, the same list passed to updateAllData, so
                // the two have to stay in step.
                GiftPackageItem item = itemList.get(position);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                int[] contentLocation = new int[2];
                contentLayout.getLocationInWindow(contentLocation);
                // Only the x is replaced: the popup is placed realSize(280) left of the content
                // panel's window x, while the y stays that of the tapped row.
                location[0] = contentLocation[0] - KGGiftStore.realSize(280);

                ViewGroup rootView = KGTools.getActivityContentView(KGTools.getActivity());
                GiftStoreUtils.showGiftPopup(rootView, location, item);
            }
        });

        // Taps on the overlay around the content close the window; the content's own empty
        // listener keeps taps inside from reaching here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // consume clicks on the content so they do not close the window
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private int viewWidth;
    private RelativeLayout contentLayout;

    /**
     * Places the content at rawX and topMargin inside this overlay and adds the arrow image to its
     * right; show calls it before the overlay is attached to the content view.
     */
    public void layoutAt(int rawX, int topMargin) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Unspecified specs let the content report its full natural height, which is then capped
        // below.
        contentLayout.measure(w, h);

        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        int screenH = KGTools.getActivityContentView(KGTools.getActivity()).getHeight();
        // Content taller than realSize(256) is cut to that height; shorter content keeps its own
        // height.
        contentLp.height = Math.min(contentLayout.getMeasuredHeight(), KGGiftStore.realSize(256));
        // If the panel would run past the bottom of the content view it is moved up to end there; the
        // arrow still uses the given topMargin, so it stays level with the anchor.
        if (contentLp.height > screenH - topMargin) {
            // e.g. screenH 1000, height 256 and topMargin 800: 256 is more than 200, so the
            // panel's top becomes 744.
            contentLp.topMargin = screenH - contentLp.height;
        } else {
            contentLp.topMargin = topMargin;
        }
        // The panel's left edge is placed realSize(10) left of rawX.
        contentLp.leftMargin = rawX - KGGiftStore.realSize(10);
        addView(contentLayout, contentLp);

        TextView imageView = new TextView(this.getContext());
        imageView.setId(VTools.getId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(14), KGGiftStore.realSize(24));
        // The arrow is a TextView that gets the arrow image as its drawable; it sits right of the
        // content, and the negative left margin of realSize(3) overlaps it onto the panel's edge.
        lp.addRule(RelativeLayout.RIGHT_OF, contentLayout.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The arrow is placed realSize(21) below the given topMargin, not below the panel's top,
        // which may have moved up.
        lp.topMargin = topMargin + KGGiftStore.realSize(21);
        lp.leftMargin = -KGGiftStore.realSize(3);
        addView(imageView, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_detail_arrow.png").asDrawable().into(imageView);
    }

    public void show(View anchor) {
        if (KGWindowManager.getNativeWindow(CumulativePackDetailView.class.getName()) != null) {
            return;
        }

        ViewGroup rootView = KGTools.getActivityContentView(KGTools.getActivity());

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int[] rootLocation = new int[2];
        rootView.getLocationInWindow(rootLocation);

        // rawX is the anchor's x relative to the content view, less the panel width and a
        // realSize(10) gap; e.g. anchor x 900, root x 0, width 370 and gap 10 give 520.
        int rawX = location[0] - rootLocation[0] - viewWidth - KGGiftStore.realSize(10);
        int rawY = location[1] - rootLocation[1];

        layoutAt(rawX, rawY);

        // The overlay is attached only after layoutAt has added and placed its children.
        rootView.addView(this, new ViewGroup.LayoutParams(-1, -1));
    }
}
