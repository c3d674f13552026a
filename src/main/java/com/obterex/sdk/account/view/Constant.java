/*
 * Holds the constants shared by the account UI: the design canvas that FunSizeAdapter scales from,
 * ARGB color strings for Color.parseColor, and asset image paths handed to ImgLoader, as FPDialog
 * and FPToast do.
 */
package com.obterex.sdk.account.view;

public class Constant {

    //项目设计规定的长宽  设计稿给的px
    public static class size {
        /**
         * FPDialog passes WIDTH and HEIGHT to setAxureSize and FunSizeAdapter.obtain, so every
         * design size there, such as the 580-wide card, is measured against this 1332 by 750
         * canvas.
         */
        public static final int WIDTH = 1332;
        public static final int HEIGHT = 750;
    }

    /**
     * Each value is an #AARRGGBB string, the eight-digit form Color.parseColor accepts. The
     * leading pair is alpha, so FF is fully opaque.
     */
    public static class color {
        public static final String COLOR_WHITE = "#FFFFFFFF";
        public static final String COLOR_HINT = "#FF999999";
        public static final String COLOR_ORANGE = "#FFFE6917";
        public static final String COLOR_GREY = "#FFF2F2F2";
        public static final String COLOR_MORE_GREY = "#FF666666";
        public static final String COLOR_BIND_LINE = "#FFCCCCCC";
        public static final String COLOR_CLICK_TEXT = "#FF668ECE";
        public static final String COLOR_FORGET = "#FFFE6918";
        public static final String COLOR_NO_FOCUS = "#FFE7E7E7";
        public static final String COLOR_OR_TEXT = "#FFC3C3C5";
        public static final String COLOR_BUTTON_FALSE = "#FFFFAD80";
        public static final String COLOR_TEXT_DESC = "#FF111111";
        public static final String COLOR_LINE = "#FFE1E1E1";
        public static final String COLOR_TITLE = "#FF001111";
        /**
         * Unlike the others, this value's alpha pair is far below FF, so it is almost fully
         * transparent.
         */
        public static final String COLOR_SHADOW = "#05000000";
    }

    public static class image {

        /**
         * Private prefix joined to every public path below, so all images resolve under one fp_res
         * asset location and changing it moves all of them at once.
         */
        private static final String IMAGE_HEADER = "android_asset://fp_res";

        public static final String IMG_BACK = IMAGE_HEADER + "/fp__back.png";
        public static final String IMG_CLOSE = IMAGE_HEADER + "/fp__close.png";
        public static final String IMG_BAR_CLOSE = IMAGE_HEADER + "/fp__toolbar_close.png";
        public static final String IMG_BIND_ROLE_ICON = IMAGE_HEADER + "/fp__bind_role_icon.png";

        public static final String IMG_DEFAULT_AVATAR = IMAGE_HEADER + "/fp__default_avatar.png";
        public static final String IMG_ICON = IMAGE_HEADER + "/fp__logo.png";
        public static final String ING_BACKGROUND = IMAGE_HEADER + "/fp__background.png";
        /**
         * The _CN entries point at separate files alongside IMG_ICON and ING_BACKGROUND; nothing
         * here chooses between the two sets.
         */
        public static final String IMG_ICON_CN = IMAGE_HEADER + "/fp__logo_cn.png";
        public static final String ING_BACKGROUND_CN = IMAGE_HEADER + "/fp__background_cn.png";

        public static final String IMG_VALID = IMAGE_HEADER + "/fp__valid.png";
        public static final String IMG_ID = IMAGE_HEADER + "/fp__id.png";
        /**
         * FPDialog loads this as the background drawable of its confirm button.
         */
        public static final String IMG_BUTTON = IMAGE_HEADER + "/fp__button.png";

        public static final String IMG_EYE_FALSE = IMAGE_HEADER + "/fp__login_eye_false.png";
        public static final String IMG_EYE_TRUE = IMAGE_HEADER + "/fp__login_eye_true.png";
        public static final String IMG_CHECKED_TRUE = IMAGE_HEADER + "/fp__checked_true.png";
        public static final String IMG_CHECKED_FALSE = IMAGE_HEADER + "/fp__checked_false.png";
        public static final String IMG_SLOGAN = IMAGE_HEADER + "/test.png";

        public static final String IMG_DOWN = IMAGE_HEADER + "/fp__down.png";
        public static final String IMG_FORGET_PWD = IMAGE_HEADER + "/fp__forget_pwd.png";
        public static final String IMG_QUICK_LOGIN_DOWN = IMAGE_HEADER + "/fp__quick_login_down.png";

        public static final String IMG_LOGIN_TYPE_PHONE = IMAGE_HEADER + "/fp__login_type_phone.png";
        public static final String IMG_LOGIN_TYPE_PWD = IMAGE_HEADER + "/fp__login_type_pwd.png";
        public static final String IMG_LOGIN_TYPE_GOOGLE = IMAGE_HEADER + "/fp__login_type_google.png";
        public static final String IMG_LOGIN_TYPE_FACEBOOK = IMAGE_HEADER + "/fp__login_type_facebook.png";
        public static final String IMG_LOGIN_TYPE_EMAIL = IMAGE_HEADER + "/fp__login_type_email.png";
        public static final String IMG_LOGIN_TYPE_TW = IMAGE_HEADER + "/fp__login_type_tw.png";
        public static final String IMG_LOADING = IMAGE_HEADER + "/fp__loading.png";
        public static final String IMG_LOADING_GREY = IMAGE_HEADER + "/fp__loading_grey.png";
        public static final String IMG_NETWORK_ERR = IMAGE_HEADER + "/fp__network_err.png";
        public static final String IMG_NETWORK_EMPTY = IMAGE_HEADER + "/fp__network_empty.png";
        /**
         * FPToast.makeToast shows this icon when success is false, and IMG_TOAST_ICON otherwise.
         */
        public static final String IMG_TOAST_ERROR_ICON = IMAGE_HEADER + "/fp__toast_closed.png";
        public static final String IMG_TOAST_ICON = IMAGE_HEADER + "/fp__toast_icon.png";
    }

}
