/*
 * Shows a dialog telling the user that a feature is not available, with one exit button. The
 * constructor applies the style and content and closes the dialog on outside taps, then fills the
 * title, message and button text by key. Callers attach the exit action with setExitClickListener
 * and can replace the message with updateNotAvailableText.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

public class ExitNoticeDialog extends GSSDialog {

    private TextView mExitBtn;
    private TextView mNotAvailable;

    public ExitNoticeDialog(@NonNull Context context) {
        super(context, R.style.gss_res_settings_dialog);
        setContentView(LayoutInflater.from(context)
                .inflate(R.layout.gss_res_exit_notice_dialog_layout, null));
        setDialogStyle();
        setCanceledOnTouchOutside(true);

        initView(context);
    }

    @Override
    protected void initView(Context context) {
        // An empty listener makes the container clickable, so taps inside it are consumed there.
        findViewById(R.id.exit_dialog_container).setOnClickListener(v -> {

        });

        mExitBtn = findViewById(R.id.exit);
        // Must follow the mExitBtn lookup, because initTextView sets that button's label.
        initTextView();
    }

    @Override
    public void initTextView() {
        TextView dlgTitle = findViewById(R.id.dlg_title);
        dlgTitle.getPaint().setFakeBoldText(true);
        dlgTitle.setText(getString("gss_res_exit_dialog_title"));

        mNotAvailable = findViewById(R.id.not_available);
        mNotAvailable.setText(getString("gss_res_exit_dialog_not_available"));

        mExitBtn.setText(getString("gss_res_exit_dialog_confirm_btn"));
    }

    public void updateNotAvailableText(String content) {
        // Skips the update while the message view has not been looked up yet.
        if (mNotAvailable != null) {
            mNotAvailable.setText(content);
        }
    }

    public void setExitClickListener(View.OnClickListener onClickListener) {
        // Replaces any earlier listener on the exit button.
        mExitBtn.setOnClickListener(onClickListener);
    }
}
