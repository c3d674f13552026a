/*
 * Sends the trimmed email to ObterexAccount.resetPassword on each tap. When
 * WindowManager.onResetPasswordPending runs, it shows a sent message and pops this window and any
 * window above it.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Asks the server to send a password reset to an email.
 */
public class ResetPasswordWindow extends BaseWindow {

    public ResetPasswordWindow() {
        this(inflate(R.layout.fp__account_reset_password));
    }

    private ResetPasswordWindow(View view) {
        super(view, WindowId.ResetPassword);
        final EditText emailInput = (EditText) view.findViewById(R.id.fp__account_reset_email_input);
        Button resetButton = (Button) view.findViewById(R.id.fp__account_reset_password_button);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming drops stray spaces, as the login and register windows also do.
                ObterexAccount.getInstance().resetPassword(emailInput.getText().toString().trim());
            }
        });
    }
}
