/*
 * Discord target for the base share flow: it pins the share intent to com.discord and reports
 * results as "discord".
 */
package com.lorlabex.sharesdk.discord;

import com.lorlabex.sharesdk.base.KGBaseShare;

public class KGDiscordHelper extends KGBaseShare {


    public String getSocialType() {

        return "discord";

    }

    @Override
    protected String notInstallTip() {
        return "Discord not installed!";
    };

    @Override
    protected String getShareTypePackageName() {
        return "com.discord";
    }
}
