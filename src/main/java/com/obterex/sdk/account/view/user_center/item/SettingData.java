package com.obterex.sdk.account.view.user_center.item;

/**
 * One row of the settings tab: a title, a subtitle and an icon, as a row of the account tab.
 */
public class SettingData extends AccountData {

    /**
     * Adds no fields or behaviour; only the type differs from AccountData.
     */
    public SettingData(String title, String subtitle, String icon) {
        super(title, subtitle, icon);
    }
}
