/*
 * A fixed-height title bar built in code: a centered bold title, a close icon at the end and, when
 * asked for, a back icon at the start. Icon clicks go to listeners that the two setters store, and
 * the fields are read at click time, so the listeners can be set after construction. Tapping close
 * also hides the soft keyboard.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;

public class ToolbarView extends RelativeLayout {
    private OnClickListener backListener;
    private OnClickListener closedListener;


    public ToolbarView(Context context, String title, FunSizeAdapter sizeAdapter, boolean showBack) {
        super(context);
        init(context, title, sizeAdapter, showBack);
    }

    /**
     * Sets the bar's own layout params and adds its child views; each call adds another full set
     * of children.
     */
    public void init(final Context context, String title, FunSizeAdapter sizeAdapter, boolean showBack) {
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(90.0F));
        setLayoutParams(layoutParams);

        TextView tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#FF001111"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(30.0F));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams tvParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvParams.addRule(CENTER_IN_PARENT);
        // The 90-unit side margins equal the 90-unit width of the close button, which keeps the
        // title clear of the icons at both ends.
        tvParams.setMargins(sizeAdapter.realSize(90.0F), 0, sizeAdapter.realSize(90.0F), 0);
        addView(tvTitle, tvParams);
        FunTvUtil.autoFitMoreLine(tvTitle, title, tvParams.width, tvParams.height);

        final ImageView ivClose = new ImageView(context);
        ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(ivClose);

        LayoutParams ivCloseParams = new LayoutParams(sizeAdapter.realSize(90.0F), sizeAdapter.realSize(90.0F));
        // With 30 units of padding on every side, the visible close icon is 30 units square (90 -
        // 2×30) inside a 90-unit touch target.
        ivClose.setPadding(sizeAdapter.realSize(30.0F), sizeAdapter.realSize(30.0F), sizeAdapter.realSize(30.0F), sizeAdapter.realSize(30.0F));
        ivCloseParams.addRule(CENTER_VERTICAL);
        ivCloseParams.addRule(ALIGN_PARENT_END);
        // The close listener runs first, then the keyboard is hidden using the close icon's window
        // token.
        ivClose.setOnClickListener(v -> {
            if (closedListener != null) {
                closedListener.onClick(v);
            }
            hideKeyBoard(ivClose);
        });
        addView(ivClose, ivCloseParams);

        if (showBack) {
            ImageView ivBack = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__back.png").autoMirrored().into(ivBack);
            LayoutParams ivBackParams = new LayoutParams(sizeAdapter.realSize(20.0F), sizeAdapter.realSize(33.0F));
            ivBackParams.addRule(CENTER_VERTICAL);
            ivBackParams.addRule(ALIGN_START);
            ivBackParams.setMarginStart(sizeAdapter.realSize(33.0F));
            // When no back listener is set, tapping the back icon does nothing.
            ivBack.setOnClickListener(v -> {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            });
            addView(ivBack, ivBackParams);
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly; a null manager
     * means nothing is hidden.
     */
    private void hideKeyBoard(View v){
        final InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    public void setOnBackListener(OnClickListener backListener) {
        this.backListener = backListener;
    }
    public void setOnClosedListener(OnClickListener closedListener) {
        this.closedListener = closedListener;
    }
}
