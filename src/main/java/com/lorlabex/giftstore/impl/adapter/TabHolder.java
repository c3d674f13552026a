/*
 * Builds one tab row in code: a divider image along the bottom, a label filling the row, and a dot
 * image at the right edge. The constructor reads the root's layout params for these sizes, so the
 * root must have them before it is built. bindTab takes the label's color and background from the
 * tab's enabled flag, fits its title, and shows or hides the dot.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class TabHolder extends KGHolder<TabHolder> implements View.OnClickListener {

    private final TextView label;
    private final ImageView dotView;

    TabHolder(RelativeLayout root, int padding) {
        super(root);
        Context c = root.getContext();

        ImageView divider = new ImageView(c);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        int width = root.getLayoutParams().width;
        int height = root.getLayoutParams().height;
        RelativeLayout.LayoutParams dividerLp =
                new RelativeLayout.LayoutParams(width, KGGiftStore.realSize(3F));
        dividerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(divider, dividerLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__left_tab_divider.png").into(divider);

        label = new TextView(c);
        final int sideP = KGGiftStore.realSize(6F);
        final int upDownP = KGGiftStore.realSize(3F);
        // The extra padding given by the adapter is added only on the left side.
        label.setPadding(padding + sideP, upDownP, sideP, upDownP);
        label.setMaxLines(2);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22F));
        label.setGravity(Gravity.CENTER);
        label.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/CALIST.TTF"));
        label.setOnClickListener(this);

        // The divider is added first and the dot last, so the label covers the divider and the dot
        // sits on top of the label.
        root.addView(label, new RelativeLayout.LayoutParams(width, height));
        int dotSize = KGGiftStore.realSize(20F);
        dotView = new ImageView(c);
        dotView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams dotLp = new RelativeLayout.LayoutParams(dotSize, dotSize);
        dotLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        root.addView(dotView, dotLp);
    }

    private int textColorFor(boolean selected) {
        return Color.parseColor(selected ? "#FCF5E3" : "#929CA6");
    }

    /**
     * The background is loaded into the label itself; an unselected tab still makes the call,
     * passing a null URL.
     */
    private void loadBackground(boolean selected) {
        String url = selected
                ? "android_asset://kg-gift-store/sdk__left_tab_selected.png"
                : null;
        ImgLoader.load(url).asDrawable().into(label);
    }

    void bindTab(BaseWindow tab) {
        // The tab's enabled flag is what picks the selected text color and background.
        label.setTextColor(textColorFor(tab.enabled));
        loadBackground(tab.enabled);
        // Resets the paint size to the base 22 before fitting, so the result does not depend on
        // the size a recycled label was left with.
        label.getPaint().setTextSize(KGGiftStore.realSizeF(22F));
        TvUtil.autoFitMoreLine(
                label, tab.title, label.getLayoutParams().width, label.getLayoutParams().height
        );
        if (tab.dot) {
            if (dotView.getVisibility() != View.VISIBLE) dotView.setVisibility(View.VISIBLE);
            // The dot image is loaded only once per view and reused on later binds; hiding uses
            // GONE and keeps the drawable.
            if (dotView.getDrawable() == null) {
                ImgLoader.load("android_asset://kg-gift-store/sdk__red_point.png").into(dotView);
            }
        } else if (dotView != null && dotView.getVisibility() == View.VISIBLE) {
            dotView.setVisibility(View.GONE);
        }
    }

}
