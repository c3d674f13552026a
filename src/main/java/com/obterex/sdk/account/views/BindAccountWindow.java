/*
 * The bind-account popup: it offers Facebook and Google Plus bind buttons, a link to bind by email
 * and a switch-account button, and shows the player's fpid. reload() sets the texts and visibility
 * from the current session and WindowManager. It fetches the available account types once and
 * caches them, so later reloads only recompute which buttons show. While the fetch runs a progress
 * dialog is shown, and the success callback updates the buttons.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Set;

public class BindAccountWindow extends BaseWindow {

    /**
     * The view of this instance, inflated with the activity current when the instance is created.
     */
    private final View view;

    private ImageButton switchAccountButton;
    private Button fbBindLargeBtn;
    private Button gpBindLargeBtn;
    private ImageButton fbBindSmallBtn;
    private ImageButton gpBindSmallBtn;
    private TextView fpidText;
    private TextView bindEmailClickable;

    /**
     * Null until the first successful fetch. After a failure it stays null, so the next reload()
     * fetches again.
     */
    private Set<ObterexAccountType> availableAccountTypes;

    public BindAccountWindow() {
        this(inflate(R.layout.fp__account_bind_account));
    }

    private BindAccountWindow(View view) {
        super(view, WindowId.BindAccount);
        this.view = view;
        switchAccountButton = (ImageButton)view.findViewById(R.id.fp__account_switch_account_button);
        fbBindLargeBtn = (Button)view.findViewById(R.id.fp__account_bind_fb_large_button);
        gpBindLargeBtn = (Button)view.findViewById(R.id.fp__account_bind_gp_large_button);
        fbBindSmallBtn = (ImageButton)view.findViewById(R.id.fp__account_bind_fb_small_button);
        gpBindSmallBtn = (ImageButton)view.findViewById(R.id.fp__account_bind_gp_small_button);
        fpidText = (TextView)view.findViewById(R.id.fp__account_fpid);
        bindEmailClickable = (TextView)view.findViewById(R.id.fp__account_bind_email_clickable);

        // Shows the large button labels as written, without the all-caps transformation a theme
        // may apply.
        fbBindLargeBtn.setTransformationMethod(null);
        gpBindLargeBtn.setTransformationMethod(null);

        // The switch and email-binding buttons open other windows through WindowManager; each
        // platform's large and small buttons call the same bind.
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        fbBindLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        gpBindLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });

        fbBindSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        gpBindSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });

        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });

        // Runs once during construction, before the window is shown; BaseWindow's showAtLocation
        // calls reload() again on every show.
        reload();
    }

    @Override
    public void reload() {
        // Replaces each {} in the string resource with the current player's fpid.
        fpidText.setText(view.getContext().getString(R.string.fp__account_bind_fpid).replaceAll("\\{\\}", ObterexAccount.getInstance().getSession().getFpid()));

        // The switch button is hidden whenever the user center is anywhere on the window stack.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            switchAccountButton.setVisibility(View.GONE);
        }
        else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }

        if (this.availableAccountTypes != null) {
            this.setButtonsVisibility();
        }
        else {
            final Activity activity = ContextUtils.getCurrentActivity();
            // The progress dialog belongs to the activity that is current at reload time, and
            // either callback dismisses it.
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Please wait...");
            dialog.show();
            ObterexAccount.getInstance().getAvailableAccountTypes(new ObterexAccount.OnGetAccountTypesListener() {
                @Override
                public void onSuccess(Set<ObterexAccountType> accountTypes) {
                    availableAccountTypes = accountTypes;
                    setButtonsVisibility();
                    // The isShowing check skips a dialog that has already been closed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(ObterexError obterexError) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Only an alert is shown; setButtonsVisibility is not called, so the buttons
                    // keep whatever visibility they had.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_no_available_account_types)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Requires availableAccountTypes to be non-null and the session to have an account type. The
     * email link shows unless the session is already an Email account.
     */
    private void setButtonsVisibility() {
        ObterexAccountType accountType = ObterexAccount.getInstance().getSession().getAccountType();

        boolean hasFacebook = this.availableAccountTypes.contains(ObterexAccountType.Facebook);
        boolean hasGooglePlus = this.availableAccountTypes.contains(ObterexAccountType.GooglePlus);

        if (accountType.equals(ObterexAccountType.Email)) {
            bindEmailClickable.setVisibility(View.GONE);
        }
        else {
            bindEmailClickable.setVisibility(View.VISIBLE);
        }

        // one platform gets the large button, two share the small ones
        int availableAccounts = (hasFacebook ? 1 : 0) + (hasGooglePlus ? 1 : 0);
        // Example: a set holding only Facebook gives a count of 1, so both small buttons go GONE
        // and only fbBindLargeBtn is made visible; an empty set gives 0 and hides all four.
        if (availableAccounts == 0) {
            fbBindLargeBtn.setVisibility(View.GONE);
            gpBindLargeBtn.setVisibility(View.GONE);
            fbBindSmallBtn.setVisibility(View.GONE);
            gpBindSmallBtn.setVisibility(View.GONE);
        }
        else if (availableAccounts == 1) {
            fbBindSmallBtn.setVisibility(View.GONE);
            gpBindSmallBtn.setVisibility(View.GONE);

            if (this.availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                fbBindLargeBtn.setVisibility(View.VISIBLE);
            }
            else if (this.availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                gpBindLargeBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
            fbBindLargeBtn.setVisibility(View.GONE);
            gpBindLargeBtn.setVisibility(View.GONE);

            // With a count of 2 both checks are true, so both small buttons are shown.
            if (this.availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                fbBindSmallBtn.setVisibility(View.VISIBLE);
            }

            if (this.availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                gpBindSmallBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
