/*
 * Shows the session's fpid and account type along with a set of action buttons. The constructor
 * wires each button once: three push another window onto WindowManager's stack, one logs out and
 * one opens the fanpage. reload reads the current session and config to set the text and to choose
 * which buttons are visible. The user may close this window, and popping it runs WindowManager's
 * user-center close steps.
 */
package com.obterex.sdk.account.views;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * The player's account: fpid and account type, with the actions the module config enables.
 */
public class UserCenterWindow extends BaseWindow {

    private TextView fpidText;
    private Button bindButton;
    private Button switchButton;
    private Button changePasswordButton;
    private Button logoutButton;
    private Button fanpageButton;

    public UserCenterWindow() {
        this(inflate(R.layout.fp__account_user_center));
    }

    private UserCenterWindow(View view) {
        super(view, WindowId.UserCenter);
        fpidText = (TextView) view.findViewById(R.id.fp__account_user_center_fpid);
        bindButton = (Button) view.findViewById(R.id.fp__account_user_center_bind_button);
        switchButton = (Button) view.findViewById(R.id.fp__account_user_center_switch_button);
        changePasswordButton = (Button) view.findViewById(R.id.fp__account_user_center_change_password_button);
        logoutButton = (Button) view.findViewById(R.id.fp__account_user_center_logout_button);
        fanpageButton = (Button) view.findViewById(R.id.fp__account_user_center_fanpage_button);

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushed on top. WindowManager.onBindAccountSuccess pops back to this window when
                // a bind succeeds.
                WindowManager.getInstance().showWindow(WindowId.BindAccount);
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.ChangePassword);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WindowManager.onLogout, when called, empties the whole stack, this window
                // included.
                ObterexAccount.getInstance().logout();
            }
        });

        fanpageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL comes from ObterexAccount at tap time and opens in whatever app handles
                // ACTION_VIEW, started from the current activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ObterexAccount.getInstance().getFanpageUrl()));
                ContextUtils.getCurrentActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void reload() {
        ObterexAccount account = ObterexAccount.getInstance();
        // The session is read on each reload, so a bind or a password change shows once reload
        // runs again.
        ObterexSession session = account.getSession();
        ObterexAccountType accountType = session.getAccountType();
        // Fills the two format arguments: the fpid, and the type's enum name or an empty string
        // when the session has no type.
        fpidText.setText(ContextUtils.getCurrentActivity().getString(R.string.fp__account_user_center_fpid,
                session.getFpid(), accountType == null ? "" : accountType.name()));
        // Each button shows only when its config flag is on. GONE also frees the button's space in
        // the layout.
        bindButton.setVisibility(account.isEnableBindAccountInUserCenter() ? View.VISIBLE : View.GONE);
        switchButton.setVisibility(account.isEnableSwitchAccountInUserCenter() ? View.VISIBLE : View.GONE);
        // Only an email account has a password to change.
        changePasswordButton.setVisibility(account.isEnableChangePassword()
                && accountType == ObterexAccountType.Email ? View.VISIBLE : View.GONE);
        logoutButton.setVisibility(account.isEnableLogoutInUserCenter() ? View.VISIBLE : View.GONE);
        fanpageButton.setVisibility(account.isEnableFanpage() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean canBeClosedByUser() {
        // Returns true so the user may close this window. Whenever it is popped, WindowManager
        // runs the user-center close steps.
        return true;
    }
}
