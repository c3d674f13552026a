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

    private EmptyView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvEmpty = new TextView(context);
        tvEmpty.setTextColor(Color.parseColor("#999999"));
        tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(24));
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setText(FunResUtil.getString("fp_role_management__no_role"));
        addView(tvEmpty);
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter) {
        return new EmptyView(context, sizeAdapter);
    }
}
