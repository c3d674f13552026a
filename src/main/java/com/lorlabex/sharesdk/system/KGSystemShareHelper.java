/*
 * Returns no package name, so the base flow always opens the system chooser and the null
 * not-installed tip is never shown.
 */
package com.lorlabex.sharesdk.system;

import com.lorlabex.sharesdk.base.KGBaseShare;

public class KGSystemShareHelper extends KGBaseShare {

    @Override
    public String getSocialType() {
        return "system";
    }

    @Override
    protected String notInstallTip() {
        return null;
    };

    @Override
    protected String getShareTypePackageName() {
        return null;
    }
}
