/*
 * Shows a voucher icon centred on a bundled coupon background, sized from a 156 by 168 base
 * design. The constructor creates the icon view, and setVoucher fills in both the background and
 * the icon.
 */
package com.lorlabex.giftstore.impl.views.pack;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class VoucherView extends BaseScaledLayout {
    private ImageView iconView;

    public VoucherView(Context context, int designWidth, int designHeight) {
        super(context, designWidth, designHeight);
        setBaseSize(156, 168);
        iconView = new ImageView(getContext());
        iconView.setId(VTools.getId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each side is scaled on its own axis, so with a design width of 312 the icon becomes 120
        // * 312 / 156 = 240 pixels wide.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaleWidth(120), scaleHeight(120));
        lp.addRule(13);
        addView(iconView, lp);
    }

    public void setVoucher(String url) {
        // The background is loaded into the layout itself, and is loaded again on each call.
        ImgLoader.load("android_asset://kg-gift-store/sdk__giftpackage_coupon_bg.png").asDrawable().into(this);
        // A default prop image stands in while the icon loads and if it fails.
        GiftImageLoader.loadImage(url)
                       .placeholder("android_asset://kg-gift-store/sdk__def_prop.png")
                       .error("android_asset://kg-gift-store/sdk__def_prop.png")
                       .into(iconView);
    }
}
