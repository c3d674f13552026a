package com.obterex.sdk.account.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * Offers a choice between the current account and a switch; both choices are handed to
 * ObterexAccount.
 */
public class AccountMismatchWindow extends BaseWindow {

    /**
     * Inflated once when the class loads, from whichever activity is current then. Every instance
     * shares this one view, and the class fails to load if no activity exists yet.
     */
    private static final View view = ((LayoutInflater)ContextUtils.getCurrentActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fp__account_account_mismatch, null);

    public AccountMismatchWindow() {
        super(view, WindowId.AccountMismatch);
        Button continueButton = (Button)view.findViewById(R.id.fp__account_bound_use_current_account_button);
        Button cancelButton = (Button)view.findViewById(R.id.fp__account_bound_switch_account_button);
        // A null transformation method stops buttons from upper-casing their labels.
        continueButton.setTransformationMethod(null);
        cancelButton.setTransformationMethod(null);
        // The return value is ignored.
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
