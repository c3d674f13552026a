/*
 * Plugs VK into the shared KGBaseShare flow by supplying its social type key, its Android package
 * name and its not-installed message.
 */
package com.lorlabex.sharesdk.vk;

import com.lorlabex.sharesdk.base.KGBaseShare;

public class KGVKHelper extends KGBaseShare {

    @Override
    public String getSocialType() {
        return "vk";
    }

    @Override
    protected String getShareTypePackageName() {
        return "com.vkontakte.android";
    }

    @Override
    protected String notInstallTip() {
        return "VK not installed!";
    }
}
