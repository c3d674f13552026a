/*
 * Builds a modal detail card for a single prop from raw values rather than a package object. The
 * card has a 9-patch background, a square icon, a name fitted beside the icon and an HTML
 * description below; there is no rates list. The constructor builds the card without attaching it,
 * and placeAt measures it, clamps its top to the screen and adds it. Tapping outside the card
 * closes the window, while taps on the card are absorbed.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public final class PropDetailPopup extends KGViewGroup {

    private final RelativeLayout container;
    private final TextView       descText;

    /**
     * The first three URLs go in order to PropIconView.bindImages as the icon, the frame and the
     * corner image, and errorUrl is the fallback for the icon. color tints the title, and width is
     * the outer card width before padding.
     */
    public PropDetailPopup(String iconUrl, String iconChipUrl, String textureUrl, String errorUrl, int color, String title, String desc, int width) {
        super(KGTools.getActivity());
        Activity context = KGTools.getActivity();
        setBackgroundColor(UIUtil.getColor(context, "kg_tools__translucent"));

        int padding = KGGiftStore.realSize(10);
        container = new RelativeLayout(context);
        container.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(width, -2);
        container.setLayoutParams(llp);

        // Only the two middle pixels on each axis stretch, so the corners of the background asset
        // stay at their scaled size whatever the card's size.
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

        // The icon side here is realSize(72). It also serves as the height of the title box to the
        // right of the icon.
        int y120 = KGGiftStore.realSize(72);

        PropIconView iconView = new PropIconView(context, y120);
        iconView.setId(VTools.getId());
        container.addView(iconView, new RelativeLayout.LayoutParams(y120, y120));

        iconView.bindImages(iconUrl, iconChipUrl, textureUrl, errorUrl);

        TextView nameTV = new TextView(context);
        int margin5 = KGGiftStore.realSize(5);
        nameTV.setMaxLines(3);
        nameTV.setGravity(Gravity.START);
        nameTV.setIncludeFontPadding(false);
        nameTV.setTextColor(color);
        nameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
        nameTV.setPadding(margin5, margin5, 0, margin5);
        // width now excludes the padding on both sides. For example, 300 with padding 10 becomes
        // 280, so the title box is 280 - y120 wide.
        width = width - padding * 2;
        llp = new RelativeLayout.LayoutParams(width - y120, y120);
        llp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        container.addView(nameTV, llp);

        TvUtil.autoFitText(nameTV, title, llp.width, llp.height);

        descText = new TextView(context);
        descText.setTextColor(Color.rgb(0x87, 0x82, 0x70));
        descText.setIncludeFontPadding(false);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
        llp = new RelativeLayout.LayoutParams(width, -2);
        llp.addRule(RelativeLayout.BELOW, iconView.getId());
        container.addView(descText, llp);
        // The description is parsed as HTML, so markup in desc is rendered as styled text rather
        // than shown literally.
        descText.setText(Html.fromHtml(desc));

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // The empty listener keeps taps on the card from falling through to the outer layer, which
        // would close the window.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void placeAt(int x, int y) {
        // The card is measured without constraints, so its measured height is its full natural
        // height even when that exceeds the screen.
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // When the card is taller than the screen, it is pinned to the top and the description is
        // given a scrolling movement method.
        if (container.getMeasuredHeight() > UIUtil.scHeight()) {
            descText.setMovementMethod(ScrollingMovementMethod.getInstance());
            llp.topMargin = 0;
        } else {
            // For example, with screen 800, card 250 and y 600, the card would overflow by 50, so
            // its top becomes 550; with y 400 it stays at 400.
            llp.topMargin = container.getMeasuredHeight() > UIUtil.scHeight() - y
                    ? UIUtil.scHeight() - container.getMeasuredHeight()
                    : y;
        }
        llp.leftMargin = x;
        // Attaches the card here, so call this only once per popup instance.
        addView(container, llp);
    }
}
