/*
 * Shows a modal error card: a translucent full-screen layer with a centered, rounded panel that
 * holds a fixed title, the caller's message and a confirm button. showView switches to the UI
 * thread, builds the dialog on the current activity and hands it to FunViewManager. The button
 * later closes it through the same group and page ids that the constructor registers. Every pixel
 * size is given in design units and converted by funSizeAdapter, while text sizes are plain dip.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPDialog extends FunViewGroup<FPDialog> {
    private static final String PAGE_ID = "fp-dialog";

    /**
     * Converts design-canvas sizes to device pixels. It must be obtained before initView runs,
     * since every padding, width and radius there goes through it.
     */
    FunSizeAdapter funSizeAdapter;

    public FPDialog(Context context, String message) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        // The button passes this group and PAGE_ID pair to FunViewManager.closeView, so changing
        // one without the other leaves the dialog unable to close from its button.
        setGroupAndViewId("fp-user-center", PAGE_ID);

        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

        setCancelable(true);
        initView(message);
    }

    public static void showView(String message) {
        // Views must be built on the UI thread, so this can be called from any thread. The
        // activity is fetched only when the runnable runs.
        ThreadUtil.runOnUI(() -> {
            FunViewManager.showView(new FPDialog(FunSdk.getActivity(), message));
        });

    }

    private void initView(String message) {
        setBackgroundColor(Color.parseColor("#90000000"));

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(funSizeAdapter.realSize(34f),
                funSizeAdapter.realSize(30f),
                funSizeAdapter.realSize(34f),
                funSizeAdapter.realSize(30f));

        // The panel is 580 design units wide, wraps its height and sits centered in this
        // full-screen group.
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580f), ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, containerLp);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(30f));
        gradientDrawable.setColor(Color.parseColor(Constant.color.COLOR_WHITE));
        gradientDrawable.setStroke(funSizeAdapter.realSize(2f), Color.BLACK);
        container.setBackground(gradientDrawable);


        /** title */
        final TextView titleView = new TextView(getContext());
        titleView.setText(FunResUtil.getString("fp_account_ui__dialog_title_error"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        container.addView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        /** msg */
        final TextView msgView = new TextView(getContext());
        // Top padding of 50 design units separates the message from the title.
        msgView.setPadding(0, funSizeAdapter.realSize(50f), 0, 0);
        msgView.setGravity(Gravity.CENTER);
        msgView.setText(message);
        msgView.setTextColor(Color.parseColor(Constant.color.COLOR_MORE_GREY));
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        container.addView(msgView);

        /** button */
        final TextView btnView = new TextView(getContext());
        // The button is a fixed 231 by 81 design units and sits 40 units below the message.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(231f), funSizeAdapter.realSize(81f));
        btnParams.topMargin = funSizeAdapter.realSize(40f);
        btnView.setGravity(Gravity.CENTER);
        btnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        ImgLoader.load(Constant.image.IMG_BUTTON)
                .asDrawable()
                .into(btnView);
        btnView.setText(FunResUtil.getString("fp_account_ui__dialog_i_know"));
        btnView.setTextColor(Color.parseColor(Constant.color.COLOR_WHITE));
        container.addView(btnView, btnParams);

        btnView.setOnClickListener(v -> {
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
    }

}
