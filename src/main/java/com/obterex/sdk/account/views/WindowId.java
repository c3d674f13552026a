package com.obterex.sdk.account.views;

/**
 * Ids of the account popup windows; BaseWindow.createWindowById builds one window per id.
 */
public enum WindowId {
    MainLogin,
    EmailLogin,
    Register,
    BindAccount,
    BindAccountWithEmail,
    ResetPassword,
    ChangePassword,
    SwitchAccount,
    UserCenter,
    SwitchToBoundAccount,
    /**
     * AccountMismatch has its own shortcut, WindowManager.showAccountMismatch.
     */
    AccountMismatch,
}
