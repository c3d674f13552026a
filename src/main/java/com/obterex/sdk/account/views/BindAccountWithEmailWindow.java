/*
 * On each tap of the bind button, reads the email and password fields and asks ObterexAccount to
 * bind an Email account with them as a params map. The window does not handle the outcome itself.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds an email and password to the logged-in player.
 */
public class BindAccountWithEmailWindow extends BaseWindow {

    public BindAccountWithEmailWindow() {
        // Inflates the layout first so the private constructor can look up its fields in that
        // view.
        this(inflate(R.layout.fp__account_bind_with_email));
    }

    private BindAccountWithEmailWindow(View view) {
        super(view, WindowId.BindAccountWithEmail);
        final EditText emailInput = (EditText) view.findViewById(R.id.fp__account_bind_email_input);
        final EditText passwordInput = (EditText) view.findViewById(R.id.fp__account_bind_password_input);
        Button bindButton = (Button) view.findViewById(R.id.fp__account_bind_email_button);

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                // Only the email is trimmed; spaces in the password are kept as typed.
                params.put("email", emailInput.getText().toString().trim());
                params.put("password", passwordInput.getText().toString());
                ObterexAccount.getInstance().bind(ObterexAccountType.Email, params);
            }
        });
    }
}
