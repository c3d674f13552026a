/*
 * Builds a dimmed full-screen layer with a 320 dp panel centred in it. The panel stacks a title, a
 * message and a row of two buttons, and the close button is pinned to the panel's top right
 * corner. Each setter returns this, so a caller can chain texts, listeners and options before
 * show, which hands the view to KGTools.showKGView. By default cancel and close both call close.
 * onDetached then tells the optional closed listener, whatever caused the closing.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

/**
 * CMS message box: a title, a message, a confirm button and a cancel button (dropped by
 * setOnlyOneButton), plus a close button; texts are given as strings or string resource ids.
 */
public class KGHintView extends KGViewGroup {

    private final Activity activity;
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView btnFirst;
    private final TextView btnSecond;
    private final View btnClose;
    /**
     * Optional; it is only notified from onDetached.
     */
    private OnKGViewClosedListener closedListener;

    public KGHintView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        LinearLayout panel = new LinearLayout(activity);
        // The panel gets an id so the close button can align to its top and right edges.
        panel.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__popup_bg"));
        int padding = UIUtil.dp2px(activity, 12);
        // There is no top padding, so the title background reaches the panel's top edge; the sides
        // and bottom get 12 dp.
        panel.setPadding(padding, 0, padding, padding);
        RelativeLayout.LayoutParams panelLp = new RelativeLayout.LayoutParams(UIUtil.dp2px(activity, 320), -2);
        panelLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(panel, panelLp);

        tvTitle = new TextView(activity);
        tvTitle.setId(UIUtil.getId(activity, "kg_tools__title"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setSingleLine();
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__popup_title_bg"));
        panel.addView(tvTitle, new LinearLayout.LayoutParams(-1, UIUtil.dp2px(activity, 40)));

        tvMessage = new TextView(activity);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextSize(15);
        tvMessage.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(-1, -2);
        // The same 12 dp separates the message from the title above and the buttons below.
        messageLp.topMargin = messageLp.bottomMargin = padding;
        panel.addView(tvMessage, messageLp);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        panel.addView(buttons, new LinearLayout.LayoutParams(-1, -2));

        // Cancel is added before confirm, so it sits on the left. Because the row is centred,
        // hiding cancel with setOnlyOneButton leaves confirm alone in the middle.
        btnSecond = createButton(activity);
        btnSecond.setText(android.R.string.cancel);
        btnSecond.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__btn_red"));
        btnSecond.setOnClickListener(v -> close());
        buttons.addView(btnSecond, buttonLp(activity));

        btnFirst = createButton(activity);
        btnFirst.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__btn_blue"));
        buttons.addView(btnFirst, buttonLp(activity));

        btnClose = new View(activity);
        btnClose.setId(UIUtil.getId(activity, "kg_tools__close"));
        btnClose.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__btn_popup_close"));
        int closeSize = UIUtil.dp2px(activity, 32);
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeLp.addRule(RelativeLayout.ALIGN_TOP, panel.getId());
        closeLp.addRule(RelativeLayout.ALIGN_RIGHT, panel.getId());
        addView(btnClose, closeLp);
        // setOnCloseBtnClickListener replaces this listener, so a replacement must call close
        // itself if the view should go away.
        btnClose.setOnClickListener(v -> close());
    }

    private static TextView createButton(Activity activity) {
        TextView button = new TextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine();
        button.setTextSize(15);
        button.setTextColor(Color.WHITE);
        return button;
    }

    private static LinearLayout.LayoutParams buttonLp(Activity activity) {
        // Each button is 120 by 40 dp with 8 dp on either side, so two buttons take 272 dp of the
        // 296 dp left inside the panel after its 12 dp side paddings.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtil.dp2px(activity, 120), UIUtil.dp2px(activity, 40));
        lp.leftMargin = lp.rightMargin = UIUtil.dp2px(activity, 8);
        return lp;
    }

    public KGHintView setOnlyOneButton() {
        btnSecond.setVisibility(View.GONE);
        return this;
    }

    public KGHintView setTitleText(String title) {
        tvTitle.setText(title);
        return this;
    }

    public KGHintView setTitleText(int resId) {
        // Resource overloads turn the id into text through UIUtil.getString and then use the
        // string setter.
        return setTitleText(UIUtil.getString(activity, resId));
    }

    public KGHintView setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public KGHintView setMessage(int resId) {
        return setMessage(UIUtil.getString(activity, resId));
    }

    public KGHintView setFirstBtnText(String text) {
        btnFirst.setText(text);
        return this;
    }

    public KGHintView setFirstBtnText(int resId) {
        return setFirstBtnText(UIUtil.getString(activity, resId));
    }

    public KGHintView setFirstBtnBackground(int resId) {
        // Zero means no resource, and the blue default background stays.
        if (resId != 0) {
            btnFirst.setBackgroundResource(resId);
        }
        return this;
    }

    public KGHintView setOnFirstBtnClickListener(View.OnClickListener listener) {
        // Without this call the confirm button does nothing when clicked; the listener must close
        // the view itself if that is wanted.
        btnFirst.setOnClickListener(listener);
        return this;
    }

    public KGHintView setOnCloseBtnClickListener(View.OnClickListener listener) {
        btnClose.setOnClickListener(listener);
        return this;
    }

    public KGHintView setOnKGViewClosedListener(OnKGViewClosedListener listener) {
        this.closedListener = listener;
        return this;
    }

    public void show() {
        KGTools.showKGView(activity, this);
    }

    public void close() {
        closeCurrentWindow();
    }

    @Override
    protected void onDetached() {
        // Runs on detach however the window was closed, and passes this view back to the listener.
        if (closedListener != null) {
            closedListener.onClosed(this);
        }
    }
}
