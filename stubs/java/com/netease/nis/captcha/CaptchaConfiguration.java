// Stand-in for the NetEase (Yidun) captcha SDK (not served by any registry): the settings of one captcha.
package com.netease.nis.captcha;

import android.content.Context;

/**
 * Holds one captcha's settings, set through a chained Builder whose defaults are English,
 * dismissal on an outside touch and the default fallback; build pairs them with the given Context.
 */
public class CaptchaConfiguration {

    public enum LangType {
        LANG_JA, LANG_KO, LANG_EN, LANG_ES, LANG_DE, LANG_FR, LANG_IT, LANG_PT, LANG_RU,
        LANG_ZH_CN, LANG_ZH_TW, LANG_TH, LANG_AR, LANG_VI, LANG_TR, LANG_PL, LANG_ID
    }

    final Context context;
    final String captchaId;
    final LangType langType;
    final boolean hideCloseButton;
    final boolean touchOutsideDisappear;
    final boolean useDefaultFallback;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder b, Context context) {
        this.context = context;
        this.captchaId = b.captchaId;
        this.langType = b.langType;
        this.hideCloseButton = b.hideCloseButton;
        this.touchOutsideDisappear = b.touchOutsideDisappear;
        this.useDefaultFallback = b.useDefaultFallback;
        this.listener = b.listener;
    }

    public static class Builder {
        private String captchaId;
        private LangType langType = LangType.LANG_EN;
        private boolean hideCloseButton;
        private boolean touchOutsideDisappear = true;
        private boolean useDefaultFallback = true;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder languageType(LangType langType) {
            this.langType = langType;
            return this;
        }

        public Builder hideCloseButton(boolean hide) {
            this.hideCloseButton = hide;
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            this.touchOutsideDisappear = disappear;
            return this;
        }

        public Builder useDefaultFallback(boolean use) {
            this.useDefaultFallback = use;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
