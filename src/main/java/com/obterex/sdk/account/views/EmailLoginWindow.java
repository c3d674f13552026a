/*
 * Email login form. The login button sends an Email login with the trimmed email and the raw
 * password. The two links push the register or reset window onto WindowManager's stack, which
 * hides this window until that one is popped.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Email and password login, with the ways to register and to reset the password.
 */
public class EmailLoginWindow extends BaseWindow {

    public EmailLoginWindow() {
        this(inflate(R.layout.fp__account_email_login));
    }

    private EmailLoginWindow(View view) {
        super(view, WindowId.EmailLogin);
        final EditText emailInput = (EditText) view.findViewById(R.id.fp__account_email_input);
        final EditText passwordInput = (EditText) view.findViewById(R.id.fp__account_password_input);
        Button loginButton = (Button) view.findViewById(R.id.fp__account_email_login_button);
        TextView registerClickable = (TextView) view.findViewById(R.id.fp__account_register_clickable);
        TextView forgotClickable = (TextView) view.findViewById(R.id.fp__account_forgot_password_clickable);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh map per tap holds the current field texts under the keys email and
                // password.
                Map<String, String> params = new HashMap<>();
                params.put("email", emailInput.getText().toString().trim());
                params.put("password", passwordInput.getText().toString());
                ObterexAccount.getInstance().login(ObterexAccountType.Email, params);
            }
        });

        registerClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushed on top, so popping the register window shows this one again.
                WindowManager.getInstance().showWindow(WindowId.Register);
            }
        });

        forgotClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WindowManager.onResetPasswordPending later pops back to the window under
                // ResetPassword, which here is this one.
                WindowManager.getInstance().showWindow(WindowId.ResetPassword);
            }
        });
    }
}
