/*
 * Builds a centred placeholder from an image and a grey caption. fill does all of the layout and
 * is static, so NetWorkErrView applies it to itself with its own image and text, while EmptyView
 * uses it for the empty-role case.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * "No roles" placeholder of the user center's right panel.
 */
public class EmptyView extends LinearLayout {

    /**
     * Private, so instances come only from showEmpty.
     */
    private EmptyView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        fill(this, sizeAdapter, Constant.image.IMG_NETWORK_EMPTY, FunResUtil.getString("fp_account_ui__role_empty"));
    }

    /**
     * Lays out a full-panel placeholder: the image above a grey line of text, centred.
     */
    static void fill(LinearLayout view, FunSizeAdapter sizeAdapter, String imageUrl, String message) {
        view.setOrientation(VERTICAL);
        view.setGravity(Gravity.CENTER);
        // The layout params are set on the view itself, so a parent can add it without params of
        // its own and it still fills the panel.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView image = new ImageView(view.getContext());
        view.addView(image, new LayoutParams(sizeAdapter.realSize(200f), sizeAdapter.realSize(200f)));
        ImgLoader.load(imageUrl).asDrawable().into(image);

        TextView text = new TextView(view.getContext());
        text.setTextColor(Color.parseColor(Constant.color.COLOR_MORE_GREY));
        // realSizeF already yields pixels, so the size is given in PX and is not scaled again as
        // sp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(26f));
        text.setText(message);
        view.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter) {
        return new EmptyView(context, sizeAdapter);
    }
}
