/*
 * Instagram target for the base share flow: it pins the intent to com.instagram.android and
 * reports results as "instagram".
 */
package com.lorlabex.sharesdk.instagram;

import com.lorlabex.sharesdk.base.KGBaseShare;

public class KGInstagramHelper extends KGBaseShare {


    public String getSocialType() {

        return "instagram";

    }

    @Override
    protected String notInstallTip() {
        return "Instagram not installed!";
    };

    @Override
    protected String getShareTypePackageName() {
        return "com.instagram.android";
    }
}
