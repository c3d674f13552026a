/*
 * Network error placeholder. It reuses EmptyView.addHint for the message and adds a retry button
 * under it. The button runs whatever Runnable the field holds at click time, so setRun can swap
 * the action after the view is built.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * 网络错误提示, 带一个重试按钮
 */
public class NetWorkErrView extends LinearLayout {

    /**
     * Read only when the button is clicked, so a change through setRun applies to the next click.
     */
    private Runnable run;

    private NetWorkErrView(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        super(context);
        this.run = run;
        setGravity(Gravity.CENTER_HORIZONTAL);
        // addHint makes this layout vertical and wrap-content, so the button added below stacks
        // under the hint.
        EmptyView.addHint(this, sizeAdapter, FunResUtil.getString("fp_role_management__network_error"));

        //重试按钮
        TextView btnRetry = new TextView(context);
        btnRetry.setTextColor(Color.parseColor("#333333"));
        btnRetry.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(22));
        btnRetry.setGravity(Gravity.CENTER);
        btnRetry.setText(FunResUtil.getString("fp_role_management__retry"));
        btnRetry.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_gray_btn"));
        // Width 149, height 49 and top margin 20 are design sizes turned into pixels by the size
        // adapter.
        LayoutParams retryParams = new LayoutParams(sizeAdapter.realSize(149), sizeAdapter.realSize(49));
        retryParams.topMargin = sizeAdapter.realSize(20);
        addView(btnRetry, retryParams);
        btnRetry.setOnClickListener(view -> {
            // With a null action, the click does nothing.
            if (this.run != null) {
                this.run.run();
            }
        });
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        return new NetWorkErrView(context, sizeAdapter, run);
    }

    // 重试时执行
    public void setRun(Runnable run) {
        this.run = run;
    }
}
