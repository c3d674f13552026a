package com.lorlabex.cms.views;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.lorlabex.tools.widget.KGWebView;

/**
 * CMS web view that keeps its window's back and close buttons clear of a display cutout: once
 * attached, the back button moves right by the left safe inset and the close button left by the
 * right one.
 */
public class NotchWebView extends KGWebView {

    private View backView;
    private View closeView;

    public NotchWebView(Context context) {
        super(context);
    }

    public void setBackView(View backView) {
        this.backView = backView;
    }

    public void setCloseView(View closeView) {
        this.closeView = closeView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cutout insets exist only from API 28 (P); older devices keep the buttons as laid out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets insets = getRootView().getRootWindowInsets();
        // Null insets or no cutout leave both margins unchanged.
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return;
        }
        // Views whose layout params carry no margins are left where they are.
        if (backView != null && backView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) backView.getLayoutParams();
            // Adds to the existing margin; e.g. a 0 margin and an 80 px safe inset give 80 px.
            lp.leftMargin += cutout.getSafeInsetLeft();
            // Setting the params again is what makes the parent lay the button out with the new
            // margin.
            backView.setLayoutParams(lp);
        }
        if (closeView != null && closeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeView.getLayoutParams();
            lp.rightMargin += cutout.getSafeInsetRight();
            closeView.setLayoutParams(lp);
        }
    }
}
