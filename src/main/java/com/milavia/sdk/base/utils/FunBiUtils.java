/*
 * Builds analytics event payloads for account-center flows (login, verification codes, binding,
 * account and role switching) and passes them as JSON text under ACCOUNT_CMS to the BIInterface
 * from FunSdk.getBiInterface. When that interface is null, nothing is sent and no payload is
 * built, except that showBind still records its details. Every payload starts from getBaseDetail
 * and gains a "type" and event fields; the public obtain builders also set "action". The one piece
 * of shared state is mBindViewInfo: showBind writes it and clickBindCancel reads it back, so the
 * cancel must come after a show.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;

import org.json.JSONObject;

public class FunBiUtils {

    public static final String TAG = "FunBiUtils";

    /**
     * Category passed as the first argument of every onBiCallback call here.
     */
    public static final String ACCOUNT_CMS = "fp_user_center";

    /**
     * Values of the "from" field; showLogin and clickLogin choose between FROM_BIND and
     * FROM_SWITCH by page type.
     */
    public static final String FROM_BIND = "bind";
    public static final String FROM_SWITCH = "change_fp";
    public static final String FROM_USER_CENTER = "open_user_center";
    public static final String FROM_RELIEVE_BIND = "relieve_bind";

    public static final String LOGIN_MAIL = "mail";
    public static final String LOGIN_PHONE = "phone";
    public static final String LOGIN_CODE = "code";
    public static final String LOGIN_SESSION = "session";


    /**
     * Page types for showLogin and clickLogin. Only PAGE_TYPE_BIND_ROLE maps to "bind", so 1, 3 or
     * any other value reports "change_fp".
     */
    public static final int PAGE_TYPE_BIND_ROLE = 2;
    public static final int PAGE_TYPE_SWITCH =  1;

    public static final int PAGE_TYPE_VERIFY =  3;





    /**
     * Values of the "result" field; the cancel and fail events set these themselves rather than
     * taking them from the caller.
     */
    public static final String RESULT_SUCCESS = "success";

    public static final String RESULT_CANCEL = "cancel";

    public static final String RESULT_FAIL = "fail";


    /**
     * Set by showBind and read without a null check by obtainClickBind, so clickBindCancel must
     * follow a showBind call in the same process.
     */
    private static BindViewInfo mBindViewInfo;

    /**
     * Snapshot of the last shown bind page, so a later cancel event can repeat its fp_uid, login
     * account and role name.
     */
    public static class BindViewInfo{
        public String mRoleName;
        public String mFpUid;
        public String mLoginType;

        /**
         * Arguments come in the order fpUid, loginType, roleName, unlike the field order; showBind
         * passes its fromSource as the login type.
         */
        BindViewInfo(String fpUid, String loginType, String roleName){
            this.mRoleName = roleName;
            this.mFpUid = fpUid;
            this.mLoginType = loginType;
        }
    }

    /**
     * Reports that a login page was shown; for example, showLogin("mail", 1) sends login_account
     * "mail" with from "change_fp".
     */
    public static void showLogin(String fromSource, int pageType) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String from = pageType == PAGE_TYPE_BIND_ROLE? FROM_BIND: FROM_SWITCH;
            biInterface.onBiCallback(ACCOUNT_CMS, obtainShowLogin(fromSource, from));
        }
    }

    //选择登录方式
    public static void selectLoginWay(String loginType) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // Each event starts from a fresh base object and adds its own fields; these event
            // methods set only "type", not "action".
            JSONObject ext = getBaseDetail();
            FunJson.put(ext,"type","select_login_way");
            FunJson.put(ext,"login_type",loginType);
            biInterface.onBiCallback(ACCOUNT_CMS, ext.toString());
        }
    }

    //获取验证码
    public static void getVerificationCodeClick(String codeOption, String uid) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // An empty or null uid is sent as "0" so the field is never blank. The uid-taking
            // methods from here to userCenterLoadComplete do this, but clickLogin, showBind and
            // the role and user-center click events pass the id unchanged.
            if (TextUtils.isEmpty(uid)) {
                uid = "0";
            }
            JSONObject ext = getBaseDetail();
            FunJson.put(ext,"type","get_verification_code_click");
            FunJson.put(ext,"fp_uid",uid);
            FunJson.put(ext,"number",codeOption);
            biInterface.onBiCallback(ACCOUNT_CMS, ext.toString());
        }
    }

    //验证回调
    public static void getVerificationCodeResult(String codeOption, String uid, boolean isSuccess) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (TextUtils.isEmpty(uid)) {
                uid = "0";
            }

            JSONObject ext = getBaseDetail();
            FunJson.put(ext,"type","get_verification_code");
            FunJson.put(ext,"fp_uid",uid);
            FunJson.put(ext,"number",codeOption);
            // Success is sent as the string "1" or "0" here.
            FunJson.put(ext,"is_succeed",isSuccess?"1": "0");

            biInterface.onBiCallback(ACCOUNT_CMS, ext.toString());
        }
    }

    public static void verificationCodeResult(boolean result, String uid) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (TextUtils.isEmpty(uid)) {
                uid = "0";
            }

            JSONObject ext = getBaseDetail();
            FunJson.put(ext,"type","verification_code_check");
            FunJson.put(ext,"fp_uid",uid);
            // Here the flag is put as a boolean, not the "1"/"0" strings used by
            // getVerificationCodeResult.
            FunJson.put(ext,"is_succeed",result);
            biInterface.onBiCallback(ACCOUNT_CMS, ext.toString());
        }
    }

    public static void showChangeAccountView(String loginType, String fpUid){
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (TextUtils.isEmpty(fpUid)) {
                fpUid = "0";
            }

            JSONObject ext = getBaseDetail();
            FunJson.put(ext,"type","remind_fpuid_bound_page_loading");
            FunJson.put(ext,"fp_uid",fpUid);
            FunJson.put(ext,"number",loginType);


            biInterface.onBiCallback(ACCOUNT_CMS,ext.toString());
        }

    }

    public static void showChangeAccountViewClick(String loginType, String newFpUid, String iconId) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (TextUtils.isEmpty(newFpUid)) {
                newFpUid = "0";
            }

            JSONObject ext = getBaseDetail();
            FunJson.put(ext,"type","remind_fpuid_bound_page_click_icon");
            FunJson.put(ext,"fp_uid",newFpUid);
            FunJson.put(ext,"number",loginType);
            FunJson.put(ext,"icon_id",iconId);

            biInterface.onBiCallback(ACCOUNT_CMS,ext.toString());
        }

    }

    /**
     * fp_uid here carries the account being switched away from, and "from" records where the
     * switch page was opened.
     */
    public static void showSwitchAccountView(String oldFpUid, String fromSource) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (TextUtils.isEmpty(oldFpUid)) {
                oldFpUid = "0";
            }

            JSONObject ext = getBaseDetail();
            FunJson.put(ext,"type","switch_fpuid_page_loading");
            FunJson.put(ext,"fp_uid",oldFpUid);
            FunJson.put(ext,"from",fromSource);

            biInterface.onBiCallback(ACCOUNT_CMS, ext.toString());
        }
    }


    public static void showSwitchAccountViewClick(String oldFpUid, String iconId) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (TextUtils.isEmpty(oldFpUid)) {
                oldFpUid = "0";
            }

            JSONObject ext = getBaseDetail();

            FunJson.put(ext,"type","switch_account_page_click_icon");
            FunJson.put(ext,"fp_uid",oldFpUid);
            FunJson.put(ext,"icon_id",iconId);

            biInterface.onBiCallback(ACCOUNT_CMS, ext.toString());
        }

    }


    /**
     * result is a free string here, unlike clickBindCancel, which fixes it to RESULT_CANCEL.
     */
    public static void bindResult(String fpUid, String name, String uid, String result, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (TextUtils.isEmpty(fpUid)) {
                fpUid = "0";
            }

            JSONObject ext = getBaseDetail();

            FunJson.put(ext,"type","bind_result");
            FunJson.put(ext,"fp_uid",fpUid);
            FunJson.put(ext,"name",name);
            FunJson.put(ext,"uid",uid);
            FunJson.put(ext,"result",result);
            FunJson.put(ext,"reason",reason);

            biInterface.onBiCallback(ACCOUNT_CMS, ext.toString());
        }
    }


    public static void userCenterLoadComplete(String fpUid, String isSucceed, String from) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (TextUtils.isEmpty(fpUid)) {
                fpUid = "0";
            }

            JSONObject ext = getBaseDetail();
            FunJson.put(ext,"type","user_center_loading");
            FunJson.put(ext,"fp_uid",fpUid);
            FunJson.put(ext,"is_succeed",isSucceed);
            FunJson.put(ext,"from",from);

            biInterface.onBiCallback(ACCOUNT_CMS, ext.toString());
        }
    }


    /**
     * Same page-type mapping as showLogin; fpUid is sent as given, with no "0" default.
     */
    public static void clickLogin(String fpUid, String fromSource, int pageType, String result, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String from = pageType == PAGE_TYPE_BIND_ROLE? FROM_BIND: FROM_SWITCH;
            biInterface.onBiCallback(ACCOUNT_CMS, obtainClickLogin(fpUid, fromSource, from, result, reason));
        }
    }

    /**
     * 显示绑定页
     */
    public static void showBind(String fpUid, String fromSource, String roleName) {
        // Stored before the interface check, so a later clickBindCancel can read it even when no
        // BI interface was set at show time.
        mBindViewInfo = new BindViewInfo(fpUid, fromSource, roleName);
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            biInterface.onBiCallback(ACCOUNT_CMS, obtainShowBind(fpUid, fromSource, roleName));
        }
    }


    /**
     * Reuses the fields saved by the last showBind and marks the result as cancel. Calling it
     * before any showBind dereferences a null field.
     */
    public static void clickBindCancel() {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            biInterface.onBiCallback(ACCOUNT_CMS, obtainClickBind(RESULT_CANCEL));
        }
    }

    //游戏内打开账号中心
    public static void clickUserCenter(String iconId, String fpUid) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            biInterface.onBiCallback(ACCOUNT_CMS, obtainUserCenter(iconId, fpUid));
        }
    }

    /**
     * Uses the one-argument obtainSwitchRole overload, which sends only the result.
     */
    public static void clickSwitchRoleCancel() {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            biInterface.onBiCallback(ACCOUNT_CMS, obtainSwitchRole(RESULT_CANCEL));
        }
    }




    /**
     * 切换角色
     */
    public static void clickSwitchRoleManager(String iconId, String fpUid) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            biInterface.onBiCallback(ACCOUNT_CMS, obtainClickSwitchRole(fpUid, iconId));
        }
    }

    /**
     * Uses the five-argument obtainSwitchRole overload, which always sets result to RESULT_FAIL.
     */
    public static void clickSwitchRoleFail(String fpUid, String newUid, String newName, String newGame, String newWorldId) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            biInterface.onBiCallback(ACCOUNT_CMS, obtainSwitchRole(fpUid, newUid, newName, newGame, newWorldId));
        }
    }

    /**
     * The obtain builders are public and return JSON text, with "action" and "type" set to the
     * same event name.
     */
    public static String obtainUserCenter(String iconId, String fpUid){
        JSONObject ext = getBaseDetail();
        FunJson.put(ext,"action","click_game_icon");
        FunJson.put(ext,"type","click_game_icon");
        FunJson.put(ext,"fp_uid",fpUid);
        FunJson.put(ext,"icon_id",iconId);

        return ext.toString();
    }



    public static String obtainClickLogin(String fpUid, String fromSource, String from, String result, String reason) {

        JSONObject ext = getBaseDetail();
        FunJson.put(ext,"fp_uid",fpUid);
        FunJson.put(ext,"action","login_in");
        FunJson.put(ext,"type","login_in");
        FunJson.put(ext,"login_account",fromSource);
        FunJson.put(ext,"from",from);
        FunJson.put(ext,"result",result);
        FunJson.put(ext,"reason",reason);

        return ext.toString();
    }

    public static String obtainShowLogin(String fromSource, String from) {
        JSONObject ext = getBaseDetail();
        FunJson.put(ext,"action","start_login_in");
        FunJson.put(ext,"type","start_login_in");
        FunJson.put(ext,"login_account",fromSource);
        FunJson.put(ext,"from",from);


        return ext.toString();
    }

    public static String obtainShowBind(String fpUid, String fromSource, String roleName) {
        JSONObject ext = getBaseDetail();
        FunJson.put(ext,"action","start_bind");
        FunJson.put(ext,"type","start_bind");
        FunJson.put(ext,"fp_uid",fpUid);
        FunJson.put(ext,"login_account",fromSource);
        FunJson.put(ext,"name",roleName);

        return ext.toString();
    }


    /**
     * Same action and fields as obtainShowBind plus result, so the cancel event matches the start
     * event it follows.
     */
    public static String obtainClickBind(String result) {
        JSONObject ext = getBaseDetail();
        FunJson.put(ext,"action","start_bind");
        FunJson.put(ext,"type","start_bind");
        FunJson.put(ext,"fp_uid",mBindViewInfo.mFpUid);
        FunJson.put(ext,"login_account",mBindViewInfo.mLoginType);
        FunJson.put(ext,"name",mBindViewInfo.mRoleName);
        FunJson.put(ext,"result",result);

        return ext.toString();
    }


    public static String obtainSwitchRole(String result) {
        JSONObject ext = getBaseDetail();
        FunJson.put(ext,"action","change_uid");
        FunJson.put(ext,"type","change_uid");
        FunJson.put(ext,"result",result);

        return ext.toString();
    }

    public static String obtainClickSwitchRole(String fpUid, String iconId) {
        JSONObject ext = getBaseDetail();
        FunJson.put(ext,"action","click_change_role");
        FunJson.put(ext,"type","click_change_role");
        FunJson.put(ext,"fp_uid",fpUid);
        FunJson.put(ext,"icon_id",iconId);

        return ext.toString();
    }

    public static String obtainSwitchRole(String fpUid, String newUid, String newName, String newGame, String newWorldId) {
        JSONObject ext = getBaseDetail();
        FunJson.put(ext,"action","change_uid");
        FunJson.put(ext,"type","change_uid");
        FunJson.put(ext,"fp_uid",fpUid);
        FunJson.put(ext,"new_uid",newUid);
        FunJson.put(ext,"new_name",newName);
        FunJson.put(ext, "new_game", newGame);
        FunJson.put(ext,"new_world_id",newWorldId);
        FunJson.put(ext,"result",RESULT_FAIL);

        return ext.toString();
    }


    /**
     * Returns a new object on each call, so events never share fields; each payload starts with
     * datafrom "sdk" and a fixed sys_version.
     */
    public static JSONObject getBaseDetail(){
        JSONObject ext = new JSONObject();
        FunJson.put(ext,"datafrom","sdk");
        FunJson.put(ext,"sys_version","v1.0.1");
        return ext;
    }


}
