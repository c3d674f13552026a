/*
 * Two buttons, each calling ObterexAccount.switchAccount with one social type, Facebook or
 * GooglePlus. The window sends no params and keeps no state, so the result is left to
 * ObterexAccount and WindowManager.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;

/**
 * Switches to another social account; a failed switch keeps the current session.
 */
public class SwitchAccountWindow extends BaseWindow {

    public SwitchAccountWindow() {
        this(inflate(R.layout.fp__account_switch_account));
    }

    private SwitchAccountWindow(View view) {
        super(view, WindowId.SwitchAccount);
        Button fbButton = (Button) view.findViewById(R.id.fp__account_switch_fb_button);
        Button gpButton = (Button) view.findViewById(R.id.fp__account_switch_gp_button);

        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The window stays on the stack after the tap; only WindowManager calls remove it.
                ObterexAccount.getInstance().switchAccount(ObterexAccountType.Facebook);
            }
        });

        gpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().switchAccount(ObterexAccountType.GooglePlus);
            }
        });
    }
}
