/*
 * Dialog that invites the user to recharge, with an image, a close button and an optional submit
 * button. Submitting dismisses the dialog, asks the GSSLib game-store listener to navigate and
 * switches to audio mode. The close button and the outer container only dismiss it.
 * show(imagePath) loads the image with Glide before showing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSGameStoreRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

public class GuideRechargeDialog extends GSSDialog {

    private ImageView imageBg;

    public GuideRechargeDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        // The content view is set before initView runs, because initView looks up views inside it.
        setContentView(LayoutInflater.from(context).inflate(R.layout.gss_res_guide_recharge_dialog_layout, null));
        setDialogStyle();
        setCanceledOnTouchOutside(true);
        initView(context);
    }

    @Override
    protected void initView(Context context) {
        // Each dismiss is guarded by isShowing, so a repeated tap does nothing once the dialog is
        // gone.
        findViewById(R.id.view_close_button).setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
            }
        });
        imageBg = (ImageView) findViewById(R.id.view_figure_image);
        StrokeTextView button = findViewById(R.id.stv_verify_btn);
        button.setText(getString("gss_res_btn_submit_context"));
        button.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
            }
            GSSGameStoreRequestListener mGamestoreListener =
                    GSSLib.getGamestoreListener();
            // Navigation and audio mode happen only when GSSLib has a listener registered;
            // otherwise the tap just closes the dialog.
            if (mGamestoreListener != null) {
                //充值界面
                mGamestoreListener.OnNavigateTo("3000");
                GSSLib.enterAudioMode();
            }
        });

        FrameLayout bg = findViewById(R.id.exit_dialog_container);
        bg.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
            }
        });
        initTextView();
    }

    public void show(String imagePath) {
        // A null or empty path skips loading, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(getContext())
                    .load(imagePath)

                    .fitCenter()
                    .into(imageBg);
        }
        show();
    }

    public void setOnlyImage() {
        // Hides the submit button, leaving only the image and close controls.
        findViewById(R.id.stv_verify_btn).setVisibility(View.GONE);
    }

    @Override
    public void initTextView() {

    }
}
