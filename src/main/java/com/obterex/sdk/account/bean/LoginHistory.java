/*
 * Holds one stored login (uid, login type, display name, timestamp in milliseconds, session) and
 * turns it into JSON or into a relative "last login" phrase. toJObject writes only the five
 * persisted fields, which AccountManager reads back field by field, while count is filled from a
 * separate preference.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunStrUtil;

import org.json.JSONObject;

public final class LoginHistory {
    public String commonUseText;
    public long fpUid;
    public int type;
    public String name;
    public long time;
    public String session;
    /**
     * Number of recorded logins for this uid; getLoginHistory loads it from a preference keyed by
     * the uid, and toJObject never writes it.
     */
    public int count;

    public LoginHistory() {
    }

    public LoginHistory(long fpUid, int type, String name, long time, String session) {
        this.fpUid = fpUid;
        this.type = type;
        this.name = name;
        this.time = time;
        this.session = session;
    }

    public String name() {
        return "";
    }

    public JSONObject toJObject() {
        JSONObject jObject = new JSONObject();
        FunJson.put(jObject, "fpUid", fpUid);
        FunJson.put(jObject, "type", type);
        FunJson.put(jObject, "name", name);
        FunJson.put(jObject, "time", time);
        FunJson.put(jObject, "session", session);
        return jObject;
    }

    /**
     * Walks down through seconds, minutes, hours, days and months with integer division and stops
     * at the first unit below its limit; a time 5400 s ago gives 90 minutes, which is not under
     * 60, so it becomes 1 hour and uses the hour phrase.
     */
    public String formatTime() {
        String tips = "";
        long delta = System.currentTimeMillis() - time;
        delta = delta / 1000;
        // Up to 60 seconds, and any time in the future, counts as just now; 61 s becomes 1 minute.
        if (delta <= 60) {
            tips = FunResUtil.getString("fp_account_ui__last_time_in_just_now");
        } else {
            delta = delta / 60;
            if (delta < 60) {
                tips = FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_min_ago"), delta);
            } else {
                delta = delta / 60;
                if (delta < 24) {
                    tips = FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_hour_ago"), delta);
                } else {
                    delta = delta / 24;
                    if (delta < 30) {
                        tips = FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_day_ago"), delta);
                    } else {
                        // Months are counted as 30 days, so 45 days yields 1.
                        delta = delta / 30;
                        tips = FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_month_ago"), delta);
                    }
                }
            }
        }
        return tips;
    }
}
