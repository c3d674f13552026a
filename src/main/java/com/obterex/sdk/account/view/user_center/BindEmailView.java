/*
 * Adds the email input above the shared code row and forwards both clicks with its page type as
 * the step code.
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
 * Bind-email card of the user center. pageType 1 binds a new email, 2 checks the bound email
 * with a code before a change, 3 binds the replacement email.
 */
public class BindEmailView extends BindCodeView<BindEmailView.OnViewListener> {

    private final EditText etEmail;

    public BindEmailView(Context context, int pageType, FPUser.BindInfo bindInfo) {
        super(context, pageType, FunResUtil.getString("fp_account_ui__account_email"));

        etEmail = createInput(context, FunResUtil.getString("fp_account_ui__hint_login_email"));
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // On step 2 the bound email is shown and locked, so the code request and confirm send that
        // address unchanged.
        if (pageType == 2 && bindInfo != null) {
            etEmail.setText(bindInfo.displayName);
            etEmail.setEnabled(false);
        }
        LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        emailParams.topMargin = funSizeAdapter.realSize(30);
        content.addView(etEmail, emailParams);

        // Called after the email input is added so the code row appears below it.
        addCodeRow(context);
    }

    @Override
    protected void onGetCode() {
        // Reached only when the base class has found a listener; leading and trailing spaces are
        // removed from the email.
        listener.onGetCode(pageType, etEmail.getText().toString().trim());
    }

    @Override
    protected void onNext(String code) {
        // On step 2 the email sent is the locked bound one, read back from the field.
        listener.onNext(pageType, etEmail.getText().toString().trim(), code);
    }

    public interface OnViewListener extends OnToolbarListener {
        void onGetCode(int stepCode, String email);

        void onNext(int stepCode, String email, String code);
    }
}
