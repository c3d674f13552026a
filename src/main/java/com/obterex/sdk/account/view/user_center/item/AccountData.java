package com.obterex.sdk.account.view.user_center.item;

/**
 * One row of the account tab: a bind method and what is bound to it.
 */
public class AccountData {
    public String title;
    public String subtitle;
    public String icon;

    /**
     * No argument is checked; a null is stored as given.
     */
    public AccountData(String title, String subtitle, String icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }
}
