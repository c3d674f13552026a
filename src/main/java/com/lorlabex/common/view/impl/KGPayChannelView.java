/*
 * Builds a full-screen overlay where the user picks a payment channel, with every size taken from
 * design pixels multiplied by SCALE. The constructor lays out a centred background image, a title
 * bar, and a row container with a nine-patch background stretched underneath it. setPayChannel
 * then adds one tile per recognised channel to that row. A tile click reports the channel key to
 * the listener set by setOnClickItemListener, and any tap the tiles do not consume closes the
 * overlay. show hands the view to KGTools for display, and detaching clears the image loader's
 * memory cache.
 */
package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.R;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.util.List;

public class KGPayChannelView extends KGViewGroup implements ICalRealScale {
    private final LinearLayout ll_pay_channel;
    private OnKGViewClosedListener mListener;

    /**
     * Factor that converts design pixels to device pixels; every size in this view goes through
     * realSize or realSizeF with it, so it must be set before any layout code runs.
     */
    private float SCALE;

    public KGPayChannelView() {
        // Passing zero makes the other constructor work out the scale through calculateScale.
        this(0.0f);
    }

    public KGPayChannelView(float scale) {
        super(KGTools.getActivity());

        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_180"));
        // Zero means no scale was given, so calculateScale is used; any other value, negative
        // included, is used unchanged.
        SCALE = (scale == 0.0f ? calculateScale() : scale);

        // The background is 580x349 design pixels; at SCALE 1.5 that is 870x523, because the int
        // cast drops the .5 from 523.5.
        int w_bankgound = realSize(580);
        int h_bankgound = realSize(349);

        ImageView iv_bg = new ImageView(getContext());
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w_bankgound, h_bankgound);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_bg, params);

        int h_title = realSize(60);
        TextView tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        int pv = realSize(10);
        int ph = realSize(15);
        tv_title.setPadding(ph, pv, ph, pv);
        tv_title.setSingleLine();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        tv_title.setTextColor(Color.rgb(251, 215, 155));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setIncludeFontPadding(false);
        tv_title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF"));
        tv_title.setShadowLayer(0.5f, 0.5f, realSizeF(2), Color.argb(127, 0, 0, 0));
        // The title is as wide as the background and sits along its top edge, centred
        // horizontally.
        RelativeLayout.LayoutParams param_title = new RelativeLayout.LayoutParams(params.width, h_title);
        param_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param_title.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());

        int ph_paychannel = realSize(30);
        // The row height is the background height minus the title height minus 7 design pixels; at
        // scale 1 this is 349-60-7 = 282.
        int h_pay_channel = params.height - param_title.height - realSize(7);
        // The width fits two 156-wide tiles, each with 30 on both sides; at scale 1 that is 312 +
        // 120 = 432.
        int w_pay_channel = (realSize(156)) * 2 + ph_paychannel * 4;
        ll_pay_channel = new LinearLayout(getContext());
        ll_pay_channel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams param_pay_channel = new RelativeLayout.LayoutParams(w_pay_channel, h_pay_channel);
        param_pay_channel.addRule(RelativeLayout.BELOW, tv_title.getId());
        param_pay_channel.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative margin lifts the row by half the title height, so the row overlaps the
        // lower half of the title.
        param_pay_channel.topMargin = -param_title.height / 2;
        addView(ll_pay_channel, param_pay_channel);

        // The stretch divisions are a one-pixel strip through the middle of each axis, so only the
        // centre stretches to the row size and the corners keep their shape.
        ImgLoader.load("android_asset://kg-common-view/sdk__pay_channel_bg.png").asDrawable().transformDrawable(new TransformTo9Patch(SCALE) {

            @Override
            public int[] getDivX(int srcWidth) {
                return new int[]{srcWidth / 2, srcWidth / 2 + 1};
            }

            @Override
            public int[] getDivY(int srcHeight) {
                return new int[]{srcHeight / 2, srcHeight / 2 + 1};
            }
        }).size(param_pay_channel.width, param_pay_channel.height).into(ll_pay_channel);


        // The title is added after the row, so RelativeLayout draws it on top of the part where
        // the two overlap.
        addView(tv_title, param_title);
        tv_title.setText("选择支付方式");

        // Taps that no tile consumes, including taps on the dimmed area, close the overlay.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

    }

    /**
     * Only "wechat" and "alipay" are recognised, and the tiles are always added in that order,
     * whatever the list order. Other entries are ignored. Each call appends new tiles to the same
     * row.
     */
    public KGPayChannelView setPayChannel(List<String> payChannelList) {
        int ph_paychannel = realSize(30);
        if (payChannelList.contains("wechat")) {
            addChannelView(ph_paychannel, "android_asset://kg-common-view/sdk__wechat.png", R.string.kg_common__wechat_zh, "wechat");
        }

        if (payChannelList.contains("alipay")) {
            addChannelView(ph_paychannel, "android_asset://kg-common-view/sdk__alipay.png", R.string.kg_common__alipay, "alipay");
        }

        return this;
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float in) {
        // The int cast truncates toward zero, so at scale 0.75, realSize(15) gives 11.
        return (int) (SCALE * in);
    }

    @Override
    public float realSizeF(float in) {
        return SCALE * in;
    }

    /**
     * Adds one vertical 156x147 tile with a 92x96 icon above a 30-high label. Its margins come
     * from ph_paychannel, and clicking it passes payChannel to the listener.
     */
    private void addChannelView(final int ph_paychannel, String icon, int text, final String payChannel) {
        LinearLayout ll_channel = new LinearLayout(getContext());
        ll_channel.setOrientation(LinearLayout.VERTICAL);
        ll_channel.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params_pay_channel_vertical = new LinearLayout.LayoutParams(realSize(156), realSize(147));
        params_pay_channel_vertical.rightMargin = ph_paychannel;
        params_pay_channel_vertical.leftMargin = ph_paychannel;

        ll_pay_channel.addView(ll_channel, params_pay_channel_vertical);
        ImgLoader.load("android_asset://kg-common-view/sdk__pay_channel_item_bg.png")
                .size(params_pay_channel_vertical.width, params_pay_channel_vertical.height)
                .asDrawable().into(ll_channel);


        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params_img = new RelativeLayout.LayoutParams(realSize(92), realSize(96));
        ll_channel.addView(img, params_img);
        ImgLoader.load(icon).size(params_img.width, params_img.height).into(img);

        TextView tv_text = new TextView(getContext());
        tv_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        tv_text.setTextColor(Color.WHITE);
        tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
        tv_text.setSingleLine();
        final int ph = realSize(2);
        tv_text.setPadding(ph, ph, ph, ph);

        RelativeLayout.LayoutParams param_text = new RelativeLayout.LayoutParams(params_img.width, realSize(30));


        ll_channel.addView(tv_text, param_text);
        // The label text comes from the string resource and is fitted by TvUtil into the label's
        // width and height.
        TvUtil.autoFitText(tv_text, UIUtil.getString(getContext(), text), param_text.width, param_text.height);

        ll_channel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set before or after
                // setPayChannel. Without a listener a tile click does nothing, and the overlay
                // stays open.
                if (mListener != null) {
                    mListener.onClosed(payChannel);
                }
            }
        });
    }

    public KGPayChannelView setOnClickItemListener(OnKGViewClosedListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        KGTools.showKGView(this);
    }

    @Override
    protected void onDetached() {
        // This clears the whole memory cache of the loader, not only the images this view loaded.
        ImgLoader.getCache().clearAllMemoryCache();
    }
}
