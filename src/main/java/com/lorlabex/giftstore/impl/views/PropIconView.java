/*
 * Stacks a square item icon in a FrameLayout: the main image at the bottom and a frame image over
 * it, padded by 10%. When a texture URL is given, a corner image is inserted at child index 2;
 * addCountView adds a count bar along the bottom. Each image load takes its target size from the
 * child's layout params. setCountText needs addCountView to have run first, since countView is
 * only created there.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class PropIconView extends FrameLayout {

    private       ImageView iconView;
    private       ImageView frameView;
    private       ImageView cornerIcon;
    private       TextView  countView;
    private       float     textSize;

    public PropIconView(Context context, int width) {
        super(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iconView, new LayoutParams(width, width));

        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        // For example, a width of 100 gives a 10px inset for the frame image.
        int padding = (int) (width * 0.10f);
        frameView.setPadding(padding, padding, padding, padding);
        addView(frameView, new LayoutParams(width, width));
    }

    public void addCountView(int height, float textSize) {
        this.textSize = textSize;
        countView = new TextView(getContext());
        int margin5 = KGGiftStore.realSize(5);
        countView.setPadding(margin5, 0, margin5, 0);
        countView.setIncludeFontPadding(false);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        countView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        countView.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
        ViewGroup.LayoutParams layoutParams = frameView.getLayoutParams();
        // The inset is 9.5/116 of the frame width, truncated. For example, a 116px frame gives 9,
        // a bar 98px wide and a top margin of 116 - height - 9, so the bar sits 9px above the
        // bottom edge.
        int margin = (int) (layoutParams.width / 116f * 9.5f);
        LayoutParams llp = new LayoutParams(layoutParams.width - margin * 2, height);
        llp.topMargin = layoutParams.height - height - margin;
        llp.bottomMargin = margin;
        llp.rightMargin = margin;
        llp.leftMargin = margin;

        addView(countView, llp);
        countView.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));
    }

    public void bindImages(String iconUrl, String iconChipUrl, String textureUrl, String errorUrl) {
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        // Each image is loaded from the resolved URL but cached under the URL as passed in, so the
        // cache key stays the same even if resolution changes. A failed icon load falls back to
        // errorUrl.
        ImgLoader.load(ResourceUrlCache.resolveUrl(iconUrl)).setCustomKey(iconUrl).size(layoutParams.width, layoutParams.height).error(errorUrl).into(iconView);

        ViewGroup.LayoutParams layoutParams2 = frameView.getLayoutParams();
        // A failed frame load falls back to the default prop asset bundled in the app.
        ImgLoader.load(ResourceUrlCache.resolveUrl(iconChipUrl)).setCustomKey(iconChipUrl).size(layoutParams2.width, layoutParams2.height).error("android_asset://kg-gift-store/sdk__def_prop.png").into(frameView);

        // An empty texture URL clears any existing corner image but keeps its view, so a rebind
        // with a texture reuses it.
        if (TextUtils.isEmpty(textureUrl)) {
            if (cornerIcon != null) {
                cornerIcon.setImageBitmap(null);
            }
            return;
        }

        if (cornerIcon == null) {
            cornerIcon = new ImageView(getContext());
            cornerIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            int padding = (int) (layoutParams2.width * 0.15f);
            cornerIcon.setPadding(padding, padding, padding, padding);
            // Inserting at index 2 puts the corner image above the icon and frame but below a
            // count bar added earlier, because that bar is pushed to index 3.
            addView(cornerIcon, 2, new LayoutParams(layoutParams2.width, layoutParams2.height));
        }

        layoutParams2 = cornerIcon.getLayoutParams();
        ImgLoader.load(ResourceUrlCache.resolveUrl(textureUrl)).setCustomKey(textureUrl).size(layoutParams2.width, layoutParams2.height).into(cornerIcon);

    }

    public void setCountText(String countText) {
        // The base size from addCountView is restored before fitting, so each fit starts from that
        // size rather than one left over from an earlier call.
        countView.getPaint().setTextSize(textSize);
        TvUtil.autoFitTextWithNoPadding(countView, countText, countView.getLayoutParams().width, countView.getLayoutParams().height);
    }
}
