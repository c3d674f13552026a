/*
 * Carries a greeting message parsed from JSON: the user's info, a flag for entry effects and a
 * nested object with effect settings. userName has no JSON annotation and is set separately.
 * GreetEffectsAttr maps several JSON keys onto fields with different names, so the JSON names in
 * the annotations, not the field names, must match the server data.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

public class GreetMsgBean {
    /**
     * Public fields are read and written directly; Gson fills them from the keys in the
     * annotations.
     */
    @SerializedName("userInfo")
    public UserInfoBean userInfoBean;
    @SerializedName("enterEffects")
    public boolean enterEffects;
    @SerializedName("enterEffectsAttr")
    public GreetEffectsAttr greetEffectsAttr;
    //没有值只用来给UI拼装
    public String userName;

    /**
     * Entry effect settings; "cardBgWebp" is stored in bgFrameUrl and "avatarPendant" in
     * vipImageUrl, so renaming a field does not change its JSON key but editing an annotation
     * does.
     */
    public static class GreetEffectsAttr {
        @SerializedName("cardBgWebp")
        private String bgFrameUrl;
        @SerializedName("duration")
        private long duration;
        @SerializedName("avatarPendant")
        private String vipImageUrl;
        @SerializedName("animationType")
        private int animationType; //入场动画，0：无，1：普通，2：VIP
        @SerializedName("animationDuration")
        private long animationDuration; //进场动画持续时间
        @SerializedName("contentDelayDuration")
        private long contentDelayDuration; //VIP图片和背景图延迟时间

        public String getBgFrameUrl() {
            return bgFrameUrl;
        }

        public void setBgFrameUrl(String bgFrameUrl) {
            this.bgFrameUrl = bgFrameUrl;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getVipImageUrl() {
            return vipImageUrl;
        }

        public void setVipImageUrl(String vipImageUrl) {
            this.vipImageUrl = vipImageUrl;
        }

        public int getAnimationType() {
            return animationType;
        }

        public void setAnimationType(int animationType) {
            this.animationType = animationType;
        }

        public long getAnimationDuration() {
            return animationDuration;
        }

        public void setAnimationDuration(long animationDuration) {
            this.animationDuration = animationDuration;
        }

        public long getContentDelayDuration() {
            return contentDelayDuration;
        }

        public void setContentDelayDuration(long contentDelayDuration) {
            this.contentDelayDuration = contentDelayDuration;
        }
    }
}
