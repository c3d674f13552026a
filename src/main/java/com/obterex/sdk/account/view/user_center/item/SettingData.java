package com.obterex.sdk.account.view.user_center.item;

/**
 * One row of the settings tab.
 */
public class SettingData {
    public String title;
    public String subtitle;
    public String icon;

    public SettingData(String title, String subtitle, String icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }
}
