/*
 * Builds a full-size RelativeLayout with a cropped background image and a logo centred over it.
 * The game area in the SDK info picks either the CN image pair or the default pair.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Left half of the login pages: the account logo centred on the area's background.
 */
public class SloganView {

    public View create(Context context, FunSizeAdapter sizeAdapter) {
        // Read once per create, so both images always come from the same area.
        boolean isCn = FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN;
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView background = new ImageView(context);
        // CENTER_CROP fills the panel at any aspect ratio and cuts off the overflow.
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(background, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImgLoader.load(isCn ? Constant.image.ING_BACKGROUND_CN : Constant.image.ING_BACKGROUND).asDrawable().into(background);

        ImageView logo = new ImageView(context);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The logo box is 262 by 66 before scaling, and FIT_CENTER keeps the image ratio inside
        // it.
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(sizeAdapter.realSize(262f), sizeAdapter.realSize(66f));
        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(logo, logoParams);
        ImgLoader.load(isCn ? Constant.image.IMG_ICON_CN : Constant.image.IMG_ICON).asDrawable().into(logo);
        // The caller adds this view, which already carries MATCH_PARENT params of its own.
        return layout;
    }
}
