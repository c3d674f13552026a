package com.lorlabex.ui.account.user;

import android.text.TextUtils;

/**
 * One platform binding of the current account; it counts as bound while it has a social id.
 */
public class SocialUserData {

    private final SocialType type;
    private String socialId;
    private String socialName;

    public SocialUserData(SocialType type) {
        this.type = type;
    }

    public SocialType getType() {
        return type;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void update(String socialId, String socialName) {
        this.socialId = socialId;
        this.socialName = socialName;
    }

    public boolean isBinding() {
        return !TextUtils.isEmpty(socialId);
    }

    public void reset() {
        socialId = null;
        socialName = null;
    }
}
