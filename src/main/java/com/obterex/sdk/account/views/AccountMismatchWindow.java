/*
 * A popup registered as WindowId.AccountMismatch and inflated from its layout; each of its two
 * buttons makes one call on the ObterexAccount singleton.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Offers a choice between the current account and a switch; both choices are handed to
 * ObterexAccount.
 */
public class AccountMismatchWindow extends BaseWindow {

    /**
     * The layout is inflated here and then passed on, because the private constructor needs the
     * view for its child lookups and its super call must come first.
     */
    public AccountMismatchWindow() {
        this(inflate(R.layout.fp__account_account_mismatch));
    }

    private AccountMismatchWindow(View view) {
        super(view, WindowId.AccountMismatch);
        Button continueButton = (Button)view.findViewById(R.id.fp__account_bound_use_current_account_button);
        Button cancelButton = (Button)view.findViewById(R.id.fp__account_bound_switch_account_button);
        // A null transformation shows the button labels exactly as written, without the all-caps
        // transformation a theme may apply.
        continueButton.setTransformationMethod(null);
        cancelButton.setTransformationMethod(null);
        ObterexAccount.getInstance().getSession().getSnsPlatform();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().onAccountMismatchContinue();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().onAccountMismatchCancel();
            }
        });
    }
}
