/*
 * Shows a dimmed popup with a fixed-size panel that holds a centred title, a close button in its
 * top-right corner and a scrollable block of body text. Every view is built in the constructor, so
 * the two setters only change text. The popup belongs to the KGGiftStore window group, and the
 * close button calls closeCurrentWindow.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

public class TextPopupView extends KGViewGroup {

    private TextView titleView;
    private final TextView contentView;

    public TextPopupView(Activity activity) {
        super(activity);
        // Tags the popup with KGGiftStore's class name as its window group.
        this.setWindowGroup(KGGiftStore.class.getName());
        int width = KGGiftStore.realSize(550);
        int height = KGGiftStore.realSize(330);
        this.setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));
        // Children are added to this inner panel rather than to the popup itself, so their top and
        // right alignments refer to the 550 by 330 panel, not to the screen.
        RelativeLayout bg = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(width, height);
        bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(bg, bgParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png").asDrawable().into(bg);
        this.titleView = new TextView(this.getContext());
        this.titleView.setId(VTools.getId());
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextColor(Color.parseColor("#E2CDA0"));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,KGGiftStore.realSize(23));
        // -1 is MATCH_PARENT, so the title spans the panel's width in a 55-unit strip at the top.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-1, KGGiftStore.realSize(55));
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bg.addView(this.titleView, params1);
        TextView closeView = new TextView(this.getContext());
        closeView.setId(VTools.getId());
        // The close button is a 37-unit square, inset 9 units from the panel's top and 17 from its
        // right.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(37), KGGiftStore.realSize(37));
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.topMargin = KGGiftStore.realSize(9);
        params2.rightMargin = KGGiftStore.realSize(17);
        bg.addView(closeView, params2);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").asDrawable().into(closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
        int p = KGGiftStore.realSize(20);
        this.contentView = new TextView(this.getContext());
        this.contentView.setId(VTools.getId());
        this.contentView.setGravity(Gravity.START);
        this.contentView.setTextColor(Color.parseColor("#8692A4"));
        this.contentView.setPadding(p, p, p, p);
        this.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(17));
        // The content fills the panel below the title (both sizes are -1, MATCH_PARENT).
        // ScrollingMovementMethod lets longer text scroll inside that area instead of overflowing
        // the panel.
        this.contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(-1, -1);
        params3.addRule(RelativeLayout.BELOW, this.titleView.getId());
        bg.addView(this.contentView, params3);
    }

    public TextPopupView setContentText(CharSequence text) {
        this.contentView.setText(text);
        return this;
    }

    public TextPopupView setTitle(String text) {
        this.titleView.setText(text);
        return this;
    }
}
