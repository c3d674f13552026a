/*
 * Shows a modal loading overlay: a translucent full-screen backdrop with a centered white rounded
 * box that holds a spinning grey icon. showView builds the overlay on the UI thread from the
 * current SDK activity, hands it to FunViewManager and fades it in. dismissView closes it through
 * FunViewManager by the same group and page id that the constructor registers, so those two ids
 * must stay matched.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * @description FP加载视图
 */
public class FPLoadingView extends FunViewGroup<FPLoadingView> {

    /**
     * Used both when the view registers itself and in dismissView's closeView lookup, so showing
     * and closing always refer to the same page.
     */
    private final static String PAGE_ID = "fp_usercenter_loading";

    public FPLoadingView(Context context) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
        // Not cancelable, so the overlay is left for dismissView to remove.
        setCancelable(false);
        initView();
    }

    /**
     * 显示 FPLoadingView
     */
    public static void showView() {
        // Posted to the UI thread because the view is built and attached here, which lets callers
        // invoke showView from background callbacks.
        ThreadUtil.runOnUI(() -> {
            FPLoadingView fpLoadingView = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(fpLoadingView);
            fpLoadingView.startAnimation(AnimationUtils.setAlphaAnimation(0f, 1f));
        });
    }

    /**
     * 移除 FPLoadingView
     */
    public static void dismissView() {
        ThreadUtil.runOnUI(() -> FunViewManager.closeView("fp-user-center", PAGE_ID));
    }

    private void initView() {
        // ARGB hex: alpha 0x30 (48 of 255, about 19%) over black gives a light dim behind the box.
        setBackgroundColor(Color.parseColor("#30000000"));
        //Box
        RelativeLayout boxLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        boxLayout.setLayoutParams(boxParams);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // realSize converts design units to screen pixels through this view's size adapter; the
        // padding below uses the same scaling.
        gradientDrawable.setCornerRadius(getSizeAdapter().realSize(20f));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        boxLayout.setBackground(gradientDrawable);
        boxLayout.setPadding(getSizeAdapter().realSize(50f), getSizeAdapter().realSize(50f), getSizeAdapter().realSize(50f), getSizeAdapter().realSize(50f));

        addView(boxLayout);


        ImageView imageView = new ImageView(getContext());
        ImgLoader
                .load("android_asset://fp_res/fp__loading_grey.png")
                .asDrawable()
                .into(imageView);
        // The icon's rotation is separate from the fade-in that showView applies to the whole
        // overlay.
        imageView.startAnimation(AnimationUtils.setRotateAnimation());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80f), getSizeAdapter().realSize(80f));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        boxLayout.addView(imageView, params);
    }

}
