/*
 * Two-choice window reached through WindowManager.showSwitchToBoundAccount. The login button calls
 * ObterexAccount.socialReLogin, and the cancel button calls onSwitchToSocialLoginCancel. Neither
 * click pops the window from this class.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Offers a new sign-in with the social account the session is bound to, or going on as guest.
 */
public class SwitchToBoundAccountWindow extends BaseWindow {

    public SwitchToBoundAccountWindow() {
        this(inflate(R.layout.fp__account_switch_to_bound_account));
    }

    private SwitchToBoundAccountWindow(View view) {
        super(view, WindowId.SwitchToBoundAccount);
        Button loginButton = (Button) view.findViewById(R.id.fp__account_bound_login_button);
        Button cancelButton = (Button) view.findViewById(R.id.fp__account_bound_cancel_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().socialReLogin();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only reports to ObterexAccount; it does not touch the window stack.
                ObterexAccount.getInstance().onSwitchToSocialLoginCancel();
            }
        });
    }
}
