/*
 * Shows a full-screen error dialog whose title, message and confirm label come from getString
 * keys, with a message that can be replaced on each call. The constructor sets the window to full
 * screen and cutout-aware, then calls initView. initView finds mExitBtn before calling
 * initTextView, which sets that button's text and listener and would fail if it ran first.
 * show(errorReason) writes the reason over the default message and shows the dialog.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

public class PayerrorDialog extends GSSDialog {

    private TextView mExitBtn;
    private TextView mNotAvailable;

    public PayerrorDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gss_res_pay_error_dialog_layout, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);

        Window win = getWindow();
        if (win != null) {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = -1;
            lp.height = -1;
            win.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            win.setAttributes(lp);
        }

        initView(context);
    }

    @Override
    protected void initView(Context context) {
        // The empty listener makes the container clickable, so taps on it are consumed and do
        // nothing.
        findViewById(R.id.exit_dialog_container).setOnClickListener(view -> {
        });

        mExitBtn = (TextView) findViewById(R.id.exit);
        findViewById(R.id.view_close_btn).setOnClickListener(view -> dismiss());
        // Must follow the assignment of mExitBtn above.
        initTextView();
    }

    public void show(String errorReason) {
        // mNotAvailable is set only in initTextView; if it is null, the call returns without
        // showing anything.
        if (mNotAvailable == null) {
            return;
        }
        mNotAvailable.setText(errorReason);
        super.show();
    }

    @Override
    public void initTextView() {
        TextView tvTitle = (TextView) findViewById(R.id.dlg_title);
        // Draws the title in a synthetic bold without changing the typeface.
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(getString("gss_gift_pay_error_dlg_title"));

        mNotAvailable = (TextView) findViewById(R.id.content);
        mNotAvailable.setText(getString("gss_gift_pay_error_dlg_content"));

        mExitBtn.setText(getString("gss_gift_pay_error_dlg_confirm"));
        mExitBtn.setOnClickListener(v -> {
            dismiss();
        });
    }
}
