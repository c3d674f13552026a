/*
 * Shows a centered, full-screen dialog with a title, HTML-formatted body text and a close button.
 * show(title, text) fills both views and opens the dialog only when both strings are non-empty;
 * the no-argument show opens it only if the body already has text.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

public class IntroductionDialog extends GSSDialog {

    public IntroductionDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);

        final View mContentView = LayoutInflater.from(context).inflate(R.layout.gss_res_introduction_dialog_layout, null);
        setContentView(mContentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // Fullscreen with MATCH_PARENT (-1) in both directions; on API 28 and above, content
            // may also extend into the short-edge display cutout.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams windowlp = window.getAttributes();
            windowlp.width = -1;
            windowlp.height = -1;
            window.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                windowlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(windowlp);
        }
        initView(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void initTextView() {

    }

    @Override
    protected void initView(Context context) {
        ImageView closeIv = findViewById(R.id.dlg_close_btn);
        closeIv.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void show() {
        TextView textTv = findViewById(R.id.intro_content);
        // Opening without content is refused, so the no-argument show works only after a
        // successful show(title, text) has set the body.
        if (TextUtils.isEmpty(textTv.getText())) {
            return;
        }
        super.show();
    }

    /**
     * Does nothing if either string is null or empty; the body is parsed as HTML before display.
     */
    public void show(String title, String text) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }
        TextView titleTv = findViewById(R.id.dlg_title);
        titleTv.setText(title);
        TextView textTv = findViewById(R.id.intro_content);
        textTv.setText(Html.fromHtml(text));
        super.show();
    }
}
