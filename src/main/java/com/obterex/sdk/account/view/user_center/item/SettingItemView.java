/*
 * Builds one row of a settings list in code: a horizontal bar with an icon, a bold title, a
 * flexible spacer and an optional arrow, drawn on a card background. Every size is a design unit
 * that a size adapter turns into pixels, and setData fills in the row after it is built.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class SettingItemView  extends LinearLayout {
    private ImageView ivIcon;
    private TextView tvTitle;
    private ImageView ivArrow;

    private final FunSizeAdapter funSizeAdapter;

    public SettingItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
       // Must be assigned before the realSize calls below and before initView, because all of them
       // read it.
       funSizeAdapter = FunSizeAdapter.obtain(1332,750);
        // Full width and 121 design units high, with 24-unit side margins and 12-unit top and
        // bottom margins.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);

        initView();
    }

    private void initView() {
        final Context context = getContext();

        ivIcon = new ImageView(context);
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(realSize(32), realSize(32));
        iconParam.setMarginStart(realSize(32));
        addView(ivIcon, iconParam);

        tvTitle = new TextView(context);
        // The adapted size is applied as raw pixels, so Android does not scale it again for
        // density.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvTitle.setTextColor(Color.parseColor("#111111"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParam.setMarginStart(realSize(11));
        addView(tvTitle, tvParam);

        // flexible spacer that pushes the arrow to the end
        View view = new View(context);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(0, 1);
        viewParam.weight = 1;
        addView(view, viewParam);

        ivArrow = new ImageView(context);
        LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(realSize(11), realSize(17));
        arrowParam.setMarginStart(realSize(10));
        arrowParam.setMarginEnd(realSize(41));
        addView(ivArrow, arrowParam);

        // The card drawable is looked up by name at run time through FunResUtil.
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    /**
     * Sets the title text and passes data.icon to ImgLoader for the icon. A hidden arrow is made
     * INVISIBLE rather than GONE, so its 11-unit slot and its margins still take up space and the
     * row measures the same with or without the arrow.
     */
    public void setData(SettingData data, boolean hasArrow) {
        tvTitle.setText(data.title);
        ImgLoader.load(data.icon).asDrawable().into(ivIcon);
        ivArrow.setVisibility(hasArrow ? VISIBLE : INVISIBLE);
    }

    private int realSize(int size){
        return funSizeAdapter.realSize(size);
    }
    private float realSizeF(int size){
        return funSizeAdapter.realSizeF(size);
    }
}
