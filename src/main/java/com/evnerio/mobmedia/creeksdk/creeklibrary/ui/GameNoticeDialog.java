/*
 * Notice dialog with a title, a message and a confirm button, inflated from a layout in the
 * constructor and tagged WEB. Callers fill in the three texts with initDialog and receive the
 * user's choice through WebConfirmListener. Every click routed to onClick reports the choice and
 * then closes the dialog. setCanceledOnTouchOutside lets outside touches cancel the dialog, and
 * that path does not go through onClick.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

public class GameNoticeDialog extends GSSDialog implements View.OnClickListener {
    private TextView mNotAvailable;
    private StrokeTextView confirmBtn;
    private TextView titleView;
    private WebConfirmListener webConfirmListener;

    public GameNoticeDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.gss_res_game_notice_dialog_layout, null);
        setContentView(contentView);
        // Comes after setContentView because initView looks up its views with findViewById, which
        // searches the content that is already set.
        setDialogStyle();
        setCanceledOnTouchOutside(true);
        initView(context);
        setType(TYPE.WEB);
    }

    @Override
    protected void initView(Context context) {
        initTextView();
    }

    public interface WebConfirmListener {
        void confirmStatus(boolean status);

    }

    @Override
    public void initTextView() {
        // 背景布局
        FrameLayout frameLayout = findViewById(R.id.fl_root_dialog_container);
        // 拦截用户点击事件，防止穿透
        frameLayout.setOnClickListener(view -> {});
        // Bold comes from the paint's fake-bold flag rather than from a typeface.
        titleView = findViewById(R.id.dlg_title);
        titleView.getPaint().setFakeBoldText(true);
        mNotAvailable = findViewById(R.id.not_available);
        confirmBtn = findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * 初始化弹窗内容
     *
     * @param text_title        弹窗标题文字
     * @param text_not_ava      弹窗内容
     * @param text_confim_btn   确定按钮文字
     */
    public void initDialog(String text_title, String text_not_ava, String text_confim_btn) {
        titleView.setText(text_title);
        mNotAvailable.setText(text_not_ava);
        // The button text is set with setStrokeText because the button is a StrokeTextView.
        confirmBtn.setStrokeText(text_confim_btn);
    }

    /**
     * 设置监听回调
     */
    public void setWebConfirmListener(WebConfirmListener webConfirmListener) {
        this.webConfirmListener = webConfirmListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the confirm button id yields true; any other id, cancel_button included, reports
        // false.
        boolean isConfirm = false;
        if (id == R.id.cancel_button) {
            isConfirm = false;
        } else if (id == R.id.confirm_button) {
            isConfirm = true;
        }
        if (null != webConfirmListener) {
            webConfirmListener.confirmStatus(isConfirm);
        }
        // The listener is told first, and the dialog then closes only if it is still showing.
        if (isShowing()) {
            dismiss();
        }
    }
}
