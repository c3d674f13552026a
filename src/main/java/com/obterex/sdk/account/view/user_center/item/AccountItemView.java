/*
 * Builds one horizontal card row for an account entry, entirely in code. The row holds an icon, a
 * bold title, a stretching spacer, a grey subtitle and a trailing arrow, all on a card background
 * drawable. Every size goes through the FunSizeAdapter created in the constructor. setData then
 * fills the texts and the icon from an AccountData and toggles the arrow.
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

public class AccountItemView extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private ImageView ivArrow;
    private final FunSizeAdapter funSizeAdapter;

    public AccountItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // funSizeAdapter is assigned before the layout params and initView because realSize reads
        // it. Moving this line below them would make the first realSize call fail on a null field.
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        // The row fills the parent's width at a fixed height of 121 units. The 24 and 12 unit
        // margins separate neighbouring cards in the list.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);
        initView();
    }

    private void initView() {
        final Context context = getContext();
        //icon
        ivIcon = new ImageView(context);
        LayoutParams segLayoutParams = new LayoutParams(realSize(35), realSize(36));
        segLayoutParams.setMarginStart(realSize(40));
        addView(ivIcon, segLayoutParams);

        //title
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams tvLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.setMarginStart(realSize(16));
        addView(tvTitle, tvLayoutParams);

        //space
        View view = new View(context);
        // A zero-width view with weight 1 takes all the width left over. This pushes the subtitle
        // and arrow to the end edge while the icon and title stay at the start.
        LayoutParams viewLayoutParams = new LayoutParams(0, 1);
        viewLayoutParams.weight = 1;
        addView(view, viewLayoutParams);

        //subtitle
        tvSubtitle = new TextView(context);
        tvSubtitle.setTextColor(Color.parseColor("#999999"));
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(24));
        LayoutParams subLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(tvSubtitle, subLayoutParams);

        //arrow
        ivArrow = new ImageView(context);
        LayoutParams arrowLayoutParams = new LayoutParams(realSize(11), realSize(17));
        arrowLayoutParams.setMarginStart(realSize(10));
        arrowLayoutParams.setMarginEnd(realSize(41));
        addView(ivArrow, arrowLayoutParams);
        ImgLoader.load("android_asset://fp_res/fp__arrow.png")
                .asDrawable()
                .autoMirrored()
                .into(ivArrow);
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    public void setData(AccountData accountData, boolean arrowVisible) {
        tvTitle.setText(accountData.title);
        ImgLoader.load(accountData.icon)
                .asDrawable()
                .into(ivIcon);
        tvSubtitle.setText(accountData.subtitle);
        // INVISIBLE, rather than GONE, keeps the arrow's size and its 10 and 41 unit margins in
        // the layout. The subtitle therefore ends at the same place whether or not the arrow is
        // shown.
        ivArrow.setVisibility(arrowVisible ? ImageView.VISIBLE : INVISIBLE);
    }

    /**
     * Both helpers only forward to funSizeAdapter. realSize yields ints for layout params and
     * margins, and realSizeF yields a float for pixel text sizes.
     */
    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }
}
