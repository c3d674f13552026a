/*
 * Builds the phone step of the bind flow on top of BindCodeView. A row with a country-code field
 * and a phone field is added to the inherited content, and the code row follows it. When a code is
 * requested or the step is confirmed, the current field texts are trimmed and passed to the
 * OnViewListener together with pageType, so the listener knows which step it is serving.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.widget.OnToolbarListener;

/**
 * Bind-phone card of the user center. pageType 1 binds a new phone, 2 checks the bound phone
 * with a code before a change, 3 binds the replacement phone.
 */
public class BindPhoneView extends BindCodeView<BindPhoneView.OnViewListener> {

    private final EditText etMcc;
    private final EditText etPhone;

    public BindPhoneView(Context context, int pageType, FPUser.BindInfo bindInfo) {
        super(context, pageType, FunResUtil.getString("fp_account_ui__account_phone"));

        LinearLayout phoneLayout = new LinearLayout(context);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row fills the width at a scaled height of 100 and sits 30 below what precedes it in
        // content.
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        phoneParams.topMargin = funSizeAdapter.realSize(30);
        content.addView(phoneLayout, phoneParams);
        etMcc = createInput(context, "+");
        etMcc.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneLayout.addView(etMcc, new LinearLayout.LayoutParams(funSizeAdapter.realSize(160), LayoutParams.MATCH_PARENT));
        etPhone = createInput(context, FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        // Zero width with weight 1 gives the phone field whatever the 160-wide code field and the
        // 20 margin leave. In a 700-wide row it gets 520, all sizes before scaling.
        LinearLayout.LayoutParams etPhoneParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        etPhoneParams.setMarginStart(funSizeAdapter.realSize(20));
        phoneLayout.addView(etPhone, etPhoneParams);
        // On step 2 the bound phone is shown read-only, so the code can only go to that number.
        // Without bindInfo both fields stay editable.
        if (pageType == 2 && bindInfo != null) {
            etPhone.setText(bindInfo.displayName);
            etMcc.setEnabled(false);
            etPhone.setEnabled(false);
        }

        addCodeRow(context);
    }

    @Override
    protected void onGetCode() {
        // Text is read at tap time rather than cached, so every edit made before the tap is sent.
        listener.onGetCode(pageType, etMcc.getText().toString().trim(), etPhone.getText().toString().trim());
    }

    @Override
    protected void onNext(String code) {
        listener.onNext(pageType, etMcc.getText().toString().trim(), etPhone.getText().toString().trim(), code);
    }

    public interface OnViewListener extends OnToolbarListener {
        void onGetCode(int stepCode, String mcc, String phone);

        void onNext(int stepCode, String mcc, String phone, String code);
    }
}
