/*
 * Shows a full-screen loading overlay that is marked not cancelable: a tinted backdrop with a
 * rounded white box in the center holding a spinning icon. showView builds a new instance on the
 * UI thread and fades it in. dismissView closes the view registered under the role-manager group
 * and PAGE_ID, so it needs no reference to the shown instance. Both post their work through
 * ThreadUtil.runOnUI.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.role_management.utils.AnimationUtils;

public class FPLoadingView extends FunViewGroup<FPLoadingView> {

    /**
     * Together with the role-manager group, this id is how dismissView finds the overlay to close.
     */
    private static final String PAGE_ID = "fp_loading";

    public FPLoadingView(Context context) {
        super(context);
        // Values passed to realSize are in this 1332 by 750 design space and are scaled to the
        // screen by the size adapter.
        super.setAxureSize(1332, 750);
        this.setGroupAndViewId("role-manager", PAGE_ID);
        this.setCancelable(false);
        initView();
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            // Each call builds a fresh instance from the SDK's current activity.
            FPLoadingView loadingView = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(loadingView);
            loadingView.startAnimation(AnimationUtils.setAlphaAnimation(0, 1f));
        });

    }

    public static void dismissView() {
        ThreadUtil.runOnUI(() -> {
            FunViewManager.closeView("role-manager", PAGE_ID);
        });

    }

    private void initView() {
        // An eight-digit value is read as ARGB, so the low alpha here dims the screen behind
        // without hiding it.
        setBackgroundColor(Color.parseColor("#30000000"));

        //弹窗
        RelativeLayout rlContent = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlContentParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(130), getSizeAdapter().realSize(130));
        rlContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlContent.setLayoutParams(rlContentParams);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(getSizeAdapter().realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        rlContent.setBackground(gradientDrawable);
        rlContent.setPadding(getSizeAdapter().realSize(50), getSizeAdapter().realSize(50), getSizeAdapter().realSize(50), getSizeAdapter().realSize(50));
        addView(rlContent);

        //loading图标
        ImageView ivLoading = new ImageView(getContext());

        ImgLoader.load("android_asset://role-management/fp_role_management__loading_grey.png")
                .asDrawable().into(ivLoading);

        ivLoading.startAnimation(AnimationUtils.setRotateAnimation());
        RelativeLayout.LayoutParams ivLoadingParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80), getSizeAdapter().realSize(80));
        ivLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlContent.addView(ivLoading, ivLoadingParams);

    }
}
