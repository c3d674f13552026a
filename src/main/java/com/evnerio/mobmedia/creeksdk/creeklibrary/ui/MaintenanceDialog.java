/*
 * Shows a full-screen dialog with a title and an HTML-rendered message, closed by its one button
 * or by a tap outside. The constructor inflates the layout, stretches the window to fill the
 * screen (into the display cutout on Android P and later), then wires the button in initView.
 * show(title, content) fills both text views before showing. The plain show() displays the dialog
 * only when the content view already holds text, for example from an earlier show(title, content).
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
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

public class MaintenanceDialog extends GSSDialog {

    public MaintenanceDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gss_res_maintenance_dialog_layout, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);

        Window win = getWindow();
        if (win != null) {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = win.getAttributes();
            // -1 is MATCH_PARENT, so the window spans the full width and height.
            lp.width = -1;
            lp.height = -1;
            win.setGravity(Gravity.CENTER);
            // The cutout mode constant exists only from API 28, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            win.setAttributes(lp);
        }

        // Runs after setContentView because findViewById needs the inflated layout.
        initView(context);
    }

    @Override
    protected void initView(Context context) {
        findViewById(R.id.operate_btn).setOnClickListener(view -> dismiss());
        TextView btn_txt = (TextView) findViewById(R.id.exchange_tv);
        btn_txt.setText(getString("gss_maintenance_dlg_confirm"));
    }

    @Override
    public void initTextView() {

    }

    @Override
    public void show() {
        // Without this check a dialog whose content view is still empty would appear blank.
        String text = ((TextView)findViewById(R.id.intro_content)).getText().toString();
        if (!TextUtils.isEmpty(text)) {
            super.show();
        }
    }

    public void show(String title, String content) {
        // If either string is null or empty, nothing is changed and the dialog stays hidden.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            TextView tvTitle = (TextView) findViewById(R.id.dlg_title);
            tvTitle.setText(title);

            TextView text = (TextView) findViewById(R.id.intro_content);
            // Content is parsed as HTML, so tags are rendered rather than shown as text.
            text.setText(Html.fromHtml(content));

            super.show();
        }
    }

}
