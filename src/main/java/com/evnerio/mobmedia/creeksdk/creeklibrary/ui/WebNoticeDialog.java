/*
 * Shows a two-button confirmation dialog for the web page, with a title, a message and outlined
 * cancel and confirm buttons. initDialog fills the texts after construction, and it relies on
 * initTextView having bound the views in the constructor. A tap on either button reports true for
 * confirm or false for anything else to the registered listener, then closes the dialog if it is
 * still showing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

/**
 * @ClassName WebNoticeDialog
 * @Description WebView通信开封气泡的dialog
 */
public class WebNoticeDialog extends GSSDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView mNotAvailable;
    private StrokeTextView cancelBtn;
    private StrokeTextView confirmBtn;
    private WebConfirmListener webConfirmListener;

    /**
     * confirmStatus gets true only for the confirm button.
     */
    public interface WebConfirmListener {
        void confirmStatus(boolean iSConfirm);
    }

    /**
     * 设置webview开封气泡接口
     */
    public void setWebConfirmListener(WebConfirmListener webConfirmListener) {
        this.webConfirmListener = webConfirmListener;
    }

    public WebNoticeDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.gss_res_web_notice_dialog_layout, null);
        setContentView(rootView);
        setDialogStyle();
        setCanceledOnTouchOutside(true);
        initView(context);
        setType(TYPE.WEB);
    }

    @Override
    protected void initView(Context context) {
        initTextView();
    }

    @Override
    public void initTextView() {
        // The empty listener makes the root container clickable, so taps on it are consumed and do
        // nothing.
        findViewById(R.id.fl_root_dialog_container).setOnClickListener(view -> {

        });
        titleView = findViewById(R.id.dlg_title);
        // Fake bold is applied through the paint, so it does not depend on the font having a bold
        // face.
        titleView.getPaint().setFakeBoldText(true);
        mNotAvailable = findViewById(R.id.not_available);
        cancelBtn = findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(this);
        confirmBtn = findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * 设置开封气泡文字内容
     */
    public void initDialog(String title, String notAvailable, String cancle, String confirm) {
        titleView.setText(title);
        mNotAvailable.setText(notAvailable);
        // setStrokeText updates the outline copy together with the visible text.
        cancelBtn.setStrokeText(cancle);
        confirmBtn.setStrokeText(confirm);
    }

    @Override
    public void onClick(View view) {
        boolean isConfirm = false;
        int id = view.getId();
        // Reduces to id == confirm_button; the cancel button or any other view yields false.
        if (id != R.id.cancel_button && id == R.id.confirm_button) {
            isConfirm = true;
        }
        // With no listener set, the click still closes the dialog without reporting anything.
        if (webConfirmListener != null) {
            webConfirmListener.confirmStatus(isConfirm);
        }

        // Checked so a click that arrives after the dialog has already been closed does not
        // dismiss it a second time.
        if (isShowing()) {
            dismiss();
        }
    }
}
