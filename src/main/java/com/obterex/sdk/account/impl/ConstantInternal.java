/*
 * Collects the account module's constants in nested static holder classes, used as
 * ConstantInternal.Code.X and so on. They cover result codes checked in server callbacks, page
 * types, login channel ids, string keys, verification-code purposes, HTTP status values and the
 * shared view group id. The bind views here compare callback results against Code and pass
 * LoginType and VerifyCode values to the account API.
 */
package com.obterex.sdk.account.impl;

public class ConstantInternal {

    public static class Code {
        /**
         * init sdk error
         */
        public static final int ERROR_CODE_NO_INIT = -10000;
        /**
         * success
         */
        public static final int HTTP_CODE_SUCCESS = 0;
        public static final int HTTP_SESSION_INVALID = 110002;
        public static final int HTTP_ACCOUNT_BAN = 110017;
        /**
         * Result code that the bind views answer by showing the slide captcha. They repeat the
         * same send-code request once the captcha passes server verification.
         */
        public static final int HTTP_REQUEST_SM = 110011;
        public static final int CODE_BIND_VIEW_CLOSED = -20000;
        public static final int CODE_VERIFY_VIEW_FAIL = -30000;
    }

    public static class ActionCode {
        public static final int PAGE_TYPE_SWITCH = 1;
        public static final int PAGE_TYPE_BIND_ROLE = 2;
        public static final int PAGE_TYPE_VERIFY = 3;
        public static final int PAGE_TYPE_LOGIN = 4;
    }

    /**
     * The bind views pass PHONE and EMAIL both as the channel argument of API calls and as the key
     * for FPUser.getBindInfo.
     */
    public static class LoginType {
        //phone login
        public static final int KEY_LOGIN_TYPE_PHONE = 101;
        //email login
        public static final int KEY_LOGIN_TYPE_EMAIL = 102;
        //account login
        public static final int KEY_LOGIN_TYPE_ACCOUNT = 114;
        //facebook login
        public static final int KEY_LOGIN_TYPE_FACEBOOK = 10;
        //google login
        public static final int KEY_LOGIN_TYPE_GOOGLE = 13;
        //twitter login
        public static final int KEY_LOGIN_TYPE_TW = 16;
        //quick login
        public static final int KEY_LOGIN_QUICK_LOGIN = 10086;
    }


    public static class Shared {
        public static final String CONFIG_SP = "FP_SDK_CONFIG";
        public static final String CONFIG_REFRESH_TIME = "CONFIG_REFRESH_TIME";
        public static final String CONFIG_REFRESH_LANG = "CONFIG_REFRESH_LANG";
        public static final String CSC_COUNTRY_SP = "FP_SDK_CSC";


        public static final String LOGIN_CURRENT_SP = "FP_SDK__ACCOUNT_LOGIN_CURRENT";
        public static final String LOGIN_HISTORY_SP = "FP_SDK__ACCOUNT_LOGIN_HISTORY";
    }


    /**
     * The bind views request a BIND code for a first bind and for the new address in a switch, and
     * an UNBIND code to confirm the old one. The KEY_LOGIN_TYPE values below differ from the
     * LoginType ones, and those views pass the LoginType ones.
     */
    public static class VerifyCode {
        public static final int KEY_CODE_LOGIN = 1;//登录验证码
        public static final int KEY_CODE_BIND = 2;//绑定验证码
        public static final int KEY_CODE_UNBIND = 3;//解绑验证码

        public static final int KEY_LOGIN_TYPE_PHONE = 1;//手机绑定
        public static final int KEY_LOGIN_TYPE_EMAIL = 2;//邮箱绑定
    }

    public static class HttpCode {
        public static final int HTTP_500 = 500;
        public static final int HTTP_403 = 403;
        public static final int HTTP_400 = 400;
        public static final int E_HTTP_ERROR = 101000;//SDK自定义判断网络错误的 code
    }


    public static class ViewGroup {
        /**
         * The views in this document register under this group id, so FunViewManager.closeAllView
         * with it closes all of them at once.
         */
        public static final String GROUP_ID = "fp-user-center";
    }

}
