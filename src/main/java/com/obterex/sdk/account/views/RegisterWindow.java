/*
 * On each tap of the register button, sends the trimmed email and the untrimmed password to
 * ObterexAccount.register. What follows a success is handled outside this window.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Registers a new email account; a success logs the player in.
 */
public class RegisterWindow extends BaseWindow {

    public RegisterWindow() {
        this(inflate(R.layout.fp__account_register));
    }

    private RegisterWindow(View view) {
        super(view, WindowId.Register);
        final EditText emailInput = (EditText) view.findViewById(R.id.fp__account_register_email_input);
        final EditText passwordInput = (EditText) view.findViewById(R.id.fp__account_register_password_input);
        Button registerButton = (Button) view.findViewById(R.id.fp__account_register_button);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field text is read at tap time. An empty field is sent as an empty string and is
                // not checked here.
                ObterexAccount.getInstance().register(emailInput.getText().toString().trim(),
                        passwordInput.getText().toString());
            }
        });
    }
}
