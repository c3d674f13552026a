/*
 * Builds a modal detail card for a gift package on top of a translucent full-window layer. The
 * card holds a 9-patch background, a square icon, the package name fitted to the right of the
 * icon, an HTML description below, and a vertical rates list under that. The constructor only
 * builds the card; placeAt measures it and attaches it at a position clamped to the screen height.
 * Tapping the translucent layer closes the window, and the card's own listener absorbs taps made
 * on the card.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.impl.adapter.GiftListAdapter3;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public class GiftDetailPopup extends KGViewGroup {

    private RelativeLayout container;

    public GiftDetailPopup(GiftPackageItem giftPackageItem, int maxDetailW) {
        super(KGTools.getActivity());
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));

        int padding = KGGiftStore.realSize(10);
        container = new RelativeLayout(getContext());
        container.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(maxDetailW, -2);

        container.setLayoutParams(llp);

        // The stretch divisions are the two middle pixels on each axis, so only the centre of the
        // asset grows and its corners and edges keep their size. For example, a 40px-wide source
        // divides at 19 and 20. The load size uses llp.height, which is -2 (wrap content) at this
        // point.
        ImgLoader.load("android_asset://kg-gift-store/sdk__prop_details_bg.png").transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
            @Override
            public int[] getDivX(int wSrc) {
                return new int[]{wSrc / 2 - 1, wSrc / 2};
            }

            @Override
            public int[] getDivY(int hSrc) {
                return new int[]{hSrc / 2 - 1, hSrc / 2};
            }
        }).size(llp.width, llp.height).asDrawable().into(container);

        // y120 is the side of the square icon. It is reused as the height of the name box so that
        // the name lines up beside the icon.
        int y120 = KGGiftStore.realSize(100);

        PropIconView iconView = new PropIconView(getContext(), y120);
        iconView.setId(VTools.getId());
        container.addView(iconView, new RelativeLayout.LayoutParams(y120, y120));

        iconView.bindImages(giftPackageItem.getImageQuality(), giftPackageItem.getImage(), giftPackageItem.getImageChip(), giftPackageItem.getQualityImage());

        TextView nameTV = new TextView(getContext());
        nameTV.setTextColor(giftPackageItem.getQualityColor());
        int margin5 = KGGiftStore.realSize(5);
        nameTV.setId(VTools.getId());
        nameTV.setIncludeFontPadding(false);
        nameTV.setGravity(Gravity.START);
        nameTV.setMaxLines(3);
        nameTV.setTextColor(giftPackageItem.getQualityColor());
        nameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
        nameTV.setPadding(margin5, margin5, 0, margin5);
        // maxDetailW now means the inner width left after padding on both sides. For example, 400
        // with padding 10 gives 380, so the name box is 380 - y120 wide and the description spans
        // the full 380.
        maxDetailW = maxDetailW - padding * 2;
        llp = new RelativeLayout.LayoutParams(maxDetailW - y120, y120);
        llp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        container.addView(nameTV, llp);

        // The text is fitted to the same width and height given to the name's layout params, so a
        // long name stays inside the box beside the icon, with at most three lines.
        TvUtil.autoFitMoreLineWithNoPadding(nameTV, giftPackageItem.name, llp.width, llp.height);

        TextView descTV = new TextView(getContext());
        descTV.setId(VTools.getId());
        descTV.setTextColor(Color.rgb(0x87, 0x82, 0x70));
        descTV.setIncludeFontPadding(false);
        descTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
        llp = new RelativeLayout.LayoutParams(maxDetailW, -2);
        llp.addRule(RelativeLayout.BELOW, iconView.getId());
        container.addView(descTV, llp);
        descTV.setText(Html.fromHtml(giftPackageItem.desc));


        RecyclerView list = new RecyclerView(getContext());
        list.setNestedScrollingEnabled(false);
        list.setItemAnimator(null);
        list.setOverScrollMode(OVER_SCROLL_NEVER);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        int margin3 = KGGiftStore.realSize(3);
        list.setPadding(margin3, margin3, margin3, 0);
        // The adapter gets the inner card width and a scaled 70, which matches the width available
        // to the list rows.
        GiftListAdapter3 giftListAdapter = new GiftListAdapter3(maxDetailW, KGGiftStore.realSize(70));
        list.setAdapter(giftListAdapter);
        llp = new RelativeLayout.LayoutParams(-1, -2);
        llp.addRule(RelativeLayout.BELOW, descTV.getId());
        container.addView(list, llp);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // The empty listener consumes clicks on the card itself, so a tap inside the card does not
        // reach the outer layer and close the window.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The list stays hidden when the package has neither rates nor altar rates; only otherwise
        // is the adapter given the package.
        if (giftPackageItem.getRates().isEmpty() && giftPackageItem.getAltarRates().isEmpty())
            list.setVisibility(GONE);
        else
            giftListAdapter.setData(giftPackageItem);
    }

    /**
     * 将popup放置到某个位置处
     */
    public void placeAt(int x, int y) {
        // Measuring with UNSPECIFIED on both axes gives the card's natural height, not a height
        // limited by the screen, so the checks below can compare it against the screen height.
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // A card taller than the screen is pinned to the top. Otherwise, if it would run past the
        // bottom when placed at y, it is pushed up so its bottom meets the screen edge. For
        // example, with screen 1000 and height 300, y 800 gives top 700 because 300 > 200, while y
        // 500 keeps 500.
        if (container.getMeasuredHeight() > UIUtil.scHeight()) {
            llp.topMargin = 0;
        } else {
            llp.topMargin = container.getMeasuredHeight() > UIUtil.scHeight() - y
                    ? UIUtil.scHeight() - container.getMeasuredHeight()
                    : y;
        }
        llp.leftMargin = x;
        // Call this once per popup, because the card gets its parent here and Android rejects
        // adding a view that already has one.
        addView(container, llp);
    }
}
