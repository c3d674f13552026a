/*
 * Shows a full-screen, centered message dialog with a content text and a confirm button that
 * closes it. The constructor sizes the window and binds both views, so initDialog can be called
 * any time after construction to fill in the texts.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

/**
 * RTM消息弹窗
 */
public class SimpleRtmDialog extends GSSDialog implements View.OnClickListener {

    private TextView mContentTv;
    private TextView mDialogBtn;

    public SimpleRtmDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.gss_res_simple_rtm_dialog_layout, null);
        setContentView(view);

        setCanceledOnTouchOutside(true);
        //自定义dialog大小
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // The full-screen flag hides the status bar while the dialog is shown.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setGravity(Gravity.CENTER);
            // layoutInDisplayCutoutMode exists from API 28 on; short-edges mode lets the window
            // extend into a cutout on the screen's short edges.
            if (Build.VERSION.SDK_INT >= 28) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            dialogWindow.setAttributes(lp);
        }

        initView(context);
        this.setType(TYPE.NORMAL);
    }

    @Override
    protected void initView(Context context) {
        initTextView();
    }

    @Override
    public void initTextView() {
        // The empty listener consumes taps on the root container so they go no further.
        findViewById(R.id.fl_root_dialog_container).setOnClickListener((v) -> {
            // do nothing
        });
        mContentTv = findViewById(R.id.not_available);
        mDialogBtn = findViewById(R.id.confirm_button);
        mDialogBtn.setOnClickListener(this);
    }

    /**
     * Sets only the texts; the views were found by initTextView during construction.
     */
    public void initDialog(String content, String btnMsg) {
        mContentTv.setText(content);
        mDialogBtn.setText(btnMsg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the confirm button dismisses; other clicks routed here do nothing.
        if (id == R.id.confirm_button) {
            dismiss();
        }
    }
}
