package com.lorlabex.ui.account.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

/**
 * Popup of the account manager with a title, a message and one or two buttons. Setters return
 * the view, so a hint is built in one chain and then shown.
 */
class KGHintView extends KGPopupView {

    private final TextView tv_message;
    private final TextView tv_first;
    private final TextView tv_second;

    KGHintView(Activity activity) {
        super(activity, 700);
        int padding = UIUtil.dp2px(activity, 15);

        tv_message = new TextView(activity);
        tv_message.setTextSize(14);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setTextColor(UIUtil.getColor(activity, "kg_ui_account__content"));
        tv_message.setPadding(padding, padding, padding, padding);
        panel.addView(tv_message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout ll_buttons = new LinearLayout(activity);
        ll_buttons.setOrientation(LinearLayout.HORIZONTAL);
        ll_buttons.setGravity(Gravity.CENTER);
        ll_buttons.setPadding(padding, 0, padding, padding);
        panel.addView(ll_buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int buttonW = adapter.widthMatch(240);
        int buttonH = adapter.heightMatch(70);
        tv_first = createButton(ll_buttons, buttonW, buttonH, padding);
        tv_second = createButton(ll_buttons, buttonW, buttonH, padding);
    }

    private TextView createButton(LinearLayout parent, int w, int h, int margin) {
        TextView tv = new TextView(mActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setSingleLine();
        tv.setTextColor(UIUtil.getColor(mActivity, "kg_ui_account__btn_text"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.leftMargin = margin / 2;
        lp.rightMargin = margin / 2;
        parent.addView(tv, lp);
        return tv;
    }

    KGHintView setTitleText(int resId) {
        tv_title.setText(resId);
        return this;
    }

    KGHintView setMessage(int resId) {
        tv_message.setText(resId);
        return this;
    }

    KGHintView setMessage(CharSequence message) {
        tv_message.setText(message);
        return this;
    }

    KGHintView setFirstBtnText(int resId) {
        tv_first.setText(resId);
        return this;
    }

    KGHintView setSecondBtnText(int resId) {
        tv_second.setText(resId);
        return this;
    }

    KGHintView setFirstBtnBackground(int drawableId) {
        tv_first.setBackgroundResource(drawableId);
        return this;
    }

    KGHintView setFirstBtnBackground(Drawable drawable) {
        tv_first.setBackgroundDrawable(drawable);
        return this;
    }

    KGHintView setSecondBtnBackground(int drawableId) {
        tv_second.setBackgroundResource(drawableId);
        return this;
    }

    KGHintView setSecondBtnBackground(Drawable drawable) {
        tv_second.setBackgroundDrawable(drawable);
        return this;
    }

    KGHintView setOnFirstBtnClickListener(OnClickListener listener) {
        tv_first.setOnClickListener(listener);
        return this;
    }

    KGHintView setOnSecondBtnClickListener(OnClickListener listener) {
        tv_second.setOnClickListener(listener);
        return this;
    }

    KGHintView setOnlyOneButton() {
        tv_second.setVisibility(GONE);
        return this;
    }

    KGHintView setHideCloseButton() {
        iv_close.setVisibility(GONE);
        return this;
    }

    /**
     * A hint already on screen is only updated by a second show().
     */
    void show() {
        if (getParent() == null) {
            KGTools.showKGView(mActivity, this);
        }
    }
}
