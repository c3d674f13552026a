package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Network error overlay; a tap hides it and runs the retry set last.
 */
public class NetWorkErrView extends LinearLayout {

    private Runnable run;

    private NetWorkErrView(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        super(context);
        this.run = run;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView image = new ImageView(context);
        addView(image, new LayoutParams(sizeAdapter.realSize(200f), sizeAdapter.realSize(200f)));
        ImgLoader.load(Constant.image.IMG_NETWORK_ERR).asDrawable().into(image);

        TextView text = new TextView(context);
        text.setTextColor(Color.parseColor(Constant.color.COLOR_MORE_GREY));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(26f));
        text.setText(FunResUtil.getString("fp_account_ui__network_err"));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (NetWorkErrView.this.run != null) {
                    NetWorkErrView.this.run.run();
                }
            }
        });
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        return new NetWorkErrView(context, sizeAdapter, run);
    }

    public void setRun(Runnable run) {
        this.run = run;
    }
}
