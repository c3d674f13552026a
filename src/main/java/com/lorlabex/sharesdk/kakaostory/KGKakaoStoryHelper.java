/*
 * KakaoStory target for the base share flow: it pins the intent to com.kakao.story and reports
 * results as "kakaostory".
 */
package com.lorlabex.sharesdk.kakaostory;

import com.lorlabex.sharesdk.base.KGBaseShare;

public final class KGKakaoStoryHelper extends KGBaseShare {

    @Override
    public String getSocialType() {

        return "kakaostory";
    }

    @Override
    protected String notInstallTip() {
        return "KakaoStory not installed!";
    };

    @Override
    protected String getShareTypePackageName() {
        return "com.kakao.story";
    }
}
