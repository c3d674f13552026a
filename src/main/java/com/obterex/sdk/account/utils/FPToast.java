/*
 * Builds toast views on the current activity: either a centered white card with a success or error
 * icon beside the message, or a translucent dark banner pinned to the top. Each static entry point
 * switches to the UI thread, creates a new instance and fills it with makeToast or makeTopToast.
 * It then calls show on the result, since both builders return this. Sizes go through the
 * inherited mSizeAdapter, and createTextView supplies shared text defaults that the builders then
 * adjust.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.toast.FunToastView;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

public final class FPToast extends FunToastView {

    /**
     * Defaults to the success icon.
     */
    public static void show(String toastStr) {
        ThreadUtil.runOnUI(() -> {
            new FPToast(FunSdk.getActivity()).makeToast(toastStr, true).show();
        });

    }


    public static void show(String toastStr, boolean success) {
        ThreadUtil.runOnUI(() -> {
            new FPToast(FunSdk.getActivity()).makeToast(toastStr, success).show();
        });
    }

    public static void showTop(CharSequence str) {
        ThreadUtil.runOnUI(() -> {
            // The top banner stays for 5000 ms, while the other entry points use FunToastView's
            // default show().
            new FPToast(FunSdk.getActivity()).makeTopToast(str).show(5000L);
        });

    }

    /**
     * Private, so instances come only from the static methods. The root fills its parent and
     * centers its content, which places the card mid-screen.
     */
    private FPToast(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private FunToastView makeToast(String toast, boolean success) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        addView(linearLayout);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(mSizeAdapter.realSize(30f));
        gradientDrawable.setColor(Color.parseColor(Constant.color.COLOR_WHITE));
        gradientDrawable.setStroke(mSizeAdapter.realSize(2f), Color.BLACK);
        linearLayout.setBackground(gradientDrawable);

        linearLayout.setPadding(mSizeAdapter.realSize(190f),
                mSizeAdapter.realSize(36f),
                mSizeAdapter.realSize(190f),
                mSizeAdapter.realSize(36f));

        final ImageView imgView = new ImageView(getContext());
        LinearLayout.LayoutParams imgWrapContentLayoutParams = new LinearLayout.LayoutParams(mSizeAdapter.realSize(47f), mSizeAdapter.realSize(47f));
        imgWrapContentLayoutParams.setMarginEnd(mSizeAdapter.realSize(17f));
        // success picks only the icon; colors and layout are the same in both cases.
        if (success) {
            ImgLoader.load(Constant.image.IMG_TOAST_ICON).into(imgView);
        } else {
            ImgLoader.load(Constant.image.IMG_TOAST_ERROR_ICON).into(imgView);
        }
        linearLayout.addView(imgView, imgWrapContentLayoutParams);

        final TextView txView = createTextView();
        // Overrides the white color and pixel size from createTextView; the size is replaced again
        // below with 15 dip.
        txView.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
        linearLayout.addView(txView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txView.setText(toast);
        txView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        return this;
    }

    private FunToastView makeTopToast(CharSequence toast) {
        final TextView txView = createTextView();
        // An alpha of 0xB2 makes the banner translucent black behind the white text.
        txView.setBackgroundColor(Color.argb(0xB2, 0, 0, 0));
        final int padH = mSizeAdapter.realSize(20f);
        final int padV = mSizeAdapter.realSize(120f);
        txView.setPadding(padH, padV, padH, padV);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // In this horizontal root, TOP overrides the centered vertical placement for this child
        // only, while the root's gravity still centers it horizontally.
        lp.gravity = Gravity.TOP;
        addView(txView, lp);
        txView.setText(toast);
        txView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeAdapter.realSizeF(30f));
        return this;
    }

    private TextView createTextView() {
        final TextView txView = new TextView(getContext());
        // Caps the wrapping width at three quarters of the screen width, so an scWidth of 1080
        // gives 810. Multiplying first keeps precision in the integer division.
        txView.setMaxWidth(mSizeAdapter.scWidth() * 3 / 4);
        txView.setIncludeFontPadding(false);
        txView.setTextColor(Color.WHITE);
        txView.setGravity(Gravity.CENTER);
        txView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeAdapter.realSizeF(30f));
        return txView;
    }

}
