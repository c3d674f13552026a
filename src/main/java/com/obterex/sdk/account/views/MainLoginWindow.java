/*
 * Root login window. Each button starts a login of one account type, and the email link pushes
 * EmailLogin. reload asks ObterexAccount which types are available and uses the answer to show or
 * hide the Facebook and Google buttons. The buttons are fields because reload changes them after
 * construction.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;

import java.util.Set;

/**
 * Root login screen: guest login, the social logins the server offers, and the way to the email
 * login. It cannot be closed by the user.
 */
public class MainLoginWindow extends BaseWindow {

    private Button expressButton;
    private Button fbButton;
    private Button gpButton;
    private TextView emailClickable;

    public MainLoginWindow() {
        this(inflate(R.layout.fp__account_main_login));
    }

    private MainLoginWindow(View view) {
        super(view, WindowId.MainLogin);
        expressButton = (Button) view.findViewById(R.id.fp__account_login_express_button);
        fbButton = (Button) view.findViewById(R.id.fp__account_login_fb_button);
        gpButton = (Button) view.findViewById(R.id.fp__account_login_gp_button);
        emailClickable = (TextView) view.findViewById(R.id.fp__account_login_email_clickable);

        expressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guest login needs no params, unlike the email path.
                ObterexAccount.getInstance().login(ObterexAccountType.Express);
            }
        });

        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
            }
        });

        gpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus);
            }
        });

        emailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushed over this window; WindowManager hides this one until EmailLogin is
                // popped.
                WindowManager.getInstance().showWindow(WindowId.EmailLogin);
            }
        });
    }

    @Override
    public void reload() {
        // Social buttons stay hidden until the server lists them as sign-in methods.
        fbButton.setVisibility(View.GONE);
        // Both buttons are hidden before the request, so nothing left from an earlier reload shows
        // while it runs.
        gpButton.setVisibility(View.GONE);
        ObterexAccount.getInstance().getAvailableAccountTypes(new ObterexAccount.OnGetAccountTypesListener() {
            @Override
            public void onSuccess(Set<ObterexAccountType> accountTypes) {
                // Each button's visibility depends only on its own type being in the set. An empty
                // set leaves both hidden.
                fbButton.setVisibility(accountTypes.contains(ObterexAccountType.Facebook) ? View.VISIBLE : View.GONE);
                gpButton.setVisibility(accountTypes.contains(ObterexAccountType.GooglePlus) ? View.VISIBLE : View.GONE);
            }

            // On error both buttons keep the GONE set above, while guest and email login stay
            // usable.
            @Override
            public void onError(ObterexError obterexError) {
            }
        });
    }
}
