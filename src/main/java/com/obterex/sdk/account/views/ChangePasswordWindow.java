/*
 * On each tap of the change button, passes the old and new password text to
 * ObterexAccount.changePassword. After a pending result, WindowManager pops this window through
 * popTo.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Changes the password of the logged-in email account.
 */
public class ChangePasswordWindow extends BaseWindow {

    public ChangePasswordWindow() {
        this(inflate(R.layout.fp__account_change_password));
    }

    private ChangePasswordWindow(View view) {
        super(view, WindowId.ChangePassword);
        final EditText oldInput = (EditText) view.findViewById(R.id.fp__account_old_password_input);
        final EditText newInput = (EditText) view.findViewById(R.id.fp__account_new_password_input);
        Button changeButton = (Button) view.findViewById(R.id.fp__account_change_password_button);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Neither password is trimmed, so leading or trailing spaces are sent as typed. No
                // check that they differ or are non-empty is made here.
                ObterexAccount.getInstance().changePassword(oldInput.getText().toString(),
                        newInput.getText().toString());
            }
        });
    }
}
