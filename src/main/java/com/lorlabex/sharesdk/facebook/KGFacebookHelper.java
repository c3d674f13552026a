/*
 * Facebook target for the base share flow: it pins the intent to com.facebook.katana and reports
 * results as "facebook".
 */
package com.lorlabex.sharesdk.facebook;

import com.lorlabex.sharesdk.base.KGBaseShare;

public final class KGFacebookHelper extends KGBaseShare {

    @Override
    public String getSocialType() {

        return "facebook";

    }

    @Override
    protected String notInstallTip() {
        return "Facebook not installed!";
    };

    @Override
    protected String getShareTypePackageName() {
        return "com.facebook.katana";
    }
}
