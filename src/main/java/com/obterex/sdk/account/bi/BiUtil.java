/*
 * Reports the outcome of role binding and account switching as "CMS" events through ObterexBi.
 * Each payload carries the fixed fields from buildBasic, the uid parsed from uidInfo, and the
 * current session's name and id. saveLastUse must run before a switch so that biSwitchRole can
 * send the previous name and uid kept in static fields. Any exception while building or sending an
 * event is caught and only logged.
 */
package com.obterex.sdk.account.bi;

import android.text.TextUtils;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.bi.ObterexBi;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class BiUtil {

    /**
     * Set only by saveLastUse and kept until its next call; null before the first call.
     */
    private static String oldName;
    private static String oldUid;

    /**
     * 绑定流程结果上报
     */
    public static void biBindRole(String uidInfo, int code, String reason) {
        try {
            ObterexSession session = ObterexSession.getInstance();
            String normalUid = "";
            if (!TextUtils.isEmpty(uidInfo)) {
                // Keeps the text after the first colon, so "abc:42" yields "42"; with no colon
                // indexOf returns -1 and the whole string is kept.
                int start = uidInfo.indexOf(":");
                normalUid = uidInfo.substring((start + 1));
            }
            JSONObject param = new JSONObject();
            buildBasic(param);
            JsonUtil.put(param, "action", "bind_result");
            JsonUtil.put(param, "fp_uid", normalUid);
            JsonUtil.put(param, "name", session.getSnsName());
            JsonUtil.put(param, "uid", session.getFpid());
            JsonUtil.put(param, "result", code);
            JsonUtil.put(param, "reason", reason);
            ObterexBi.getInstance().traceEvent("CMS", param);
        } catch (Throwable throwable) {
            KGLog.d("sdk-log-account", "biBindRole " + throwable.toString());
        }
    }

    /**
     * 切换账号前存储当前名称，uid用于BI上报“切换账号”之用
     */
    public static void saveLastUse() {
        ObterexSession session = ObterexSession.getInstance();
        oldUid = session.getFpid();
        oldName = session.getSnsName();
    }

    /**
     * 切换流程结果上报
     */
    public static void biSwitchRole(String uidInfo, int code, String reason) {
        try {
            ObterexSession session = ObterexSession.getInstance();
            String normalUid = "";
            if (!TextUtils.isEmpty(uidInfo)) {
                int start = uidInfo.indexOf(":");
                normalUid = uidInfo.substring((start + 1));
            }
            JSONObject param = new JSONObject();
            buildBasic(param);
            JsonUtil.put(param, "action", "change_uid");
            JsonUtil.put(param, "fp_uid", normalUid);
            // Values captured by the last saveLastUse, before the session switched to the new
            // account that is read below.
            JsonUtil.put(param, "old_name", oldName);
            JsonUtil.put(param, "old_uid", oldUid);
            JsonUtil.put(param, "name", session.getSnsName());
            JsonUtil.put(param, "uid", session.getFpid());
            JsonUtil.put(param, "result", code);
            JsonUtil.put(param, "reason", reason);
            ObterexBi.getInstance().traceEvent("CMS", param);
        } catch (Throwable throwable) {
            KGLog.d("sdk-log-account", "biSwitchRole " + throwable.toString());
        }
    }

    /**
     * Adds the fields shared by both events: system name, data source and SDK version.
     */
    private static void buildBasic(JSONObject param) {
        JsonUtil.put(param, "sys_name", "fp_user_center");
        JsonUtil.put(param, "datafrom", "sdk");
        JsonUtil.put(param, "sys_version", ObterexSdk.getSdkVersion());
    }
}
