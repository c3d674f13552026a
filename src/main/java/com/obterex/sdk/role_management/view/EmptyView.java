/*
 * Layout that shows the hint when an account has no roles. The static addHint sets the layout up
 * and adds a grey line of text. The network error view calls it as well, then adds its own button
 * below. The constructor is private, so instances come only from showEmpty.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * 账号下没有角色时的提示
 */
public class EmptyView extends LinearLayout {

    /**
     * Private so that showEmpty is the only way to build one.
     */
    private EmptyView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        // Centers the hint both ways. The network error view centers only horizontally.
        setGravity(Gravity.CENTER);
        addHint(this, sizeAdapter, FunResUtil.getString("fp_role_management__no_role"));
    }

    /**
     * Stacks the placeholder's views vertically at their own size, starting with a grey hint line.
     */
    static void addHint(LinearLayout view, FunSizeAdapter sizeAdapter, String message) {
        // It overwrites the orientation and layout params of the layout it is given, so a caller
        // that adds its own views afterwards inherits these settings.
        view.setOrientation(VERTICAL);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvHint = new TextView(view.getContext());
        tvHint.setTextColor(Color.parseColor("#999999"));
        // The design size 24 goes through the size adapter, and COMPLEX_UNIT_PX makes the text
        // view use the result as raw pixels.
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(24));
        tvHint.setGravity(Gravity.CENTER);
        tvHint.setText(message);
        view.addView(tvHint);
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter) {
        return new EmptyView(context, sizeAdapter);
    }
}
