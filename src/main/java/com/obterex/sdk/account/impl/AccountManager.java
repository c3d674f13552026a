/*
 * Holds the logged-in FPUser in memory and persists login state in FunSPref. It stores the current
 * account as one JSON object, a history list of at most 10 JSON objects with the newest first, and
 * a login counter per uid under the uid's decimal string. loginSuccess and bindActionSuccess write
 * these stores, getCurrentLogin and getLoginHistory parse them back into LoginHistory objects, and
 * clearCurrentLogin and deleteHistoryAccount remove entries. The stores are written separately, so
 * the current account may be missing from the history and the reverse.
 */
package com.obterex.sdk.account.impl;

import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.notify.EventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {

    private static AccountManager instance;

    /**
     * Creates the single instance lazily on the first call.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private FPUser fpUser;

    /**
     * Stores the user, writes it as the current account and moves it to the front of the history,
     * then attaches the role. The role is not part of the persisted JSON, so it lives only in
     * memory. fpUser must not be null, because its fields are read.
     */
    public void loginSuccess(FPRole fpRole, FPUser fpUser) {
        this.fpUser = fpUser;
        saveCurrentAccount(fpUser);
        saveLoginHistory(this.fpUser);
        this.fpUser.fpRole = fpRole;
    }

    /**
     * Always replaces the current account and posts the bind event. It updates the history only
     * when isBind is true, through saveBindLoginHistory, which matches on uid and login type.
     */
    public void bindActionSuccess(FPUser user, boolean isBind) {
        this.fpUser = user;
        saveCurrentAccount(this.fpUser);
        EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").post();
        if (isBind) {
            saveBindLoginHistory(this.fpUser);
        }
    }

    public FPUser getFpUser() {
        return fpUser;
    }

    /**
     * 获取历史登录帐号
     */
    public List<LoginHistory> getLoginHistory() {
        // Returns only entries with a non-empty name and session; count comes from the per-uid
        // counter rather than from the JSON.
        String json = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        FunLog.i("[CnAccountInternal|getLoginHistory] history length:[{0}]", json == null ? 0 : json.length());
        JSONArray array = FunJson.toJArray(json);
        List<LoginHistory> histories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jObject = (JSONObject) FunJson.opt(array, i);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(jObject, "fpUid");
            history.type = FunJson.optInt(jObject, "type");
            history.name = FunJson.optString(jObject, "name");
            history.time = FunJson.optLong(jObject, "time");
            history.session = FunJson.optString(jObject, "session");
            history.count = FunSPref.getInt(FunSdk.getAppContext(), Long.toString(history.fpUid));
            if (!history.name.isEmpty() && !history.session.isEmpty()) {
                histories.add(history);
            }
        }
        return histories;
    }

    /**
     * 获取当前账号
     */
    public LoginHistory getCurrentLogin() {
        // Returns null when nothing is stored, and also after clearCurrentLogin, whose empty
        // string TextUtils.isEmpty treats as empty; count is not filled here.
        String json = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT");
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            FunLog.i("[CnAccountInternal|getCurrentLogin] history length:[{0}]", json.length());
            JSONObject jObject = FunJson.toJObject(json);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(jObject, "fpUid");
            history.type = FunJson.optInt(jObject, "type");
            history.name = FunJson.optString(jObject, "name");
            history.time = FunJson.optLong(jObject, "time");
            history.session = FunJson.optString(jObject, "session");
            return history;
        }
    }

    public void clearCurrentLogin() {
        FunLog.d("[ApiHelper|clearCurrentLogin]");
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT", "");
    }

    private static void saveCurrentAccount(FPUser fpUser) {
        // The timestamp is the save time, so formatTime on the current account measures from this
        // login.
        LoginHistory history = new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.displayName, System.currentTimeMillis(), fpUser.sessionKey);
        JSONObject jsonObject = history.toJObject();
        String saveJson = jsonObject.toString();
        FunLog.d("[ApiHelper|saveCurrentAccount] saveJson length:{0}", saveJson.length());
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT", saveJson);
    }

    /**
     * Differs from saveLoginHistory only in matching: an entry counts as the same account only if
     * both uid and login type match, so the same uid under another type gets its own entry. The
     * matched entry is taken out and refreshed with the new session and time. It keeps its old
     * name when the user has no display name.
     */
    private static void saveBindLoginHistory(FPUser fpUser) {
        // load history
        List<LoginHistory> histories = new ArrayList<>();
        String json = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        JSONArray array = FunJson.toJArray(json);
        LoginHistory currentHistory = null;

        long time = System.currentTimeMillis();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jObject = (JSONObject) FunJson.opt(array, i);
            LoginHistory loginHistory = new LoginHistory();
            loginHistory.fpUid = FunJson.optLong(jObject, "fpUid");
            loginHistory.type = FunJson.optInt(jObject, "type");
            loginHistory.name = FunJson.optString(jObject, "name");
            loginHistory.time = FunJson.optLong(jObject, "time");
            loginHistory.session = FunJson.optString(jObject, "session");

            if (fpUser.fpUid == loginHistory.fpUid
                    && fpUser.loginType == loginHistory.type) {
                if (fpUser.displayName != null && !fpUser.displayName.isEmpty()) {
                    loginHistory.name = fpUser.displayName;
                } else {
                    loginHistory.name = loginHistory.name;
                }
                loginHistory.session = fpUser.sessionKey;
                loginHistory.time = time;
                currentHistory = loginHistory;
            } else {
                histories.add(loginHistory);
            }
        }

        // The refreshed or new entry goes to the front, which keeps the list in newest-first
        // order.
        histories.add(0,
                currentHistory == null ? new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.displayName, time, fpUser.sessionKey)
                        : currentHistory);

        // Keeps the 10 newest: with 10 stored entries and a new account the list reaches 11, and
        // the oldest, last entry is dropped.
        if (histories.size() > 10) {
            histories = histories.subList(0, 10);
        }

        array = new JSONArray();
        for (int i = 0; i < histories.size(); i++) {
            JSONObject jObject = histories.get(i).toJObject();
            array.put(jObject);
        }

        String saveJson = array.toString();
        FunLog.d("[ApiHelper|saveLoginHistory] saveJson length:{0}", saveJson.length());
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);

        // The per-uid counter, read back by getLoginHistory as count, rises by one on each save.
        String uidStr = Long.toString(fpUser.fpUid);
        int count = FunSPref.getInt(FunSdk.getAppContext(), uidStr);
        FunSPref.putInt(FunSdk.getAppContext(), uidStr, ++count);
    }

    /**
     * Matches on uid alone and overwrites the stored login type with the new one. When several
     * entries share the uid, each is removed and only the last one read is put back at the front,
     * so duplicates collapse into one.
     */
    private static void saveLoginHistory(FPUser fpUser) {
        // load history
        List<LoginHistory> histories = new ArrayList<>();
        String json = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        JSONArray array = FunJson.toJArray(json);
        LoginHistory currentHistory = null;

        long time = System.currentTimeMillis();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jObject = (JSONObject) FunJson.opt(array, i);
            LoginHistory loginHistory = new LoginHistory();
            loginHistory.fpUid = FunJson.optLong(jObject, "fpUid");
            loginHistory.type = FunJson.optInt(jObject, "type");
            loginHistory.name = FunJson.optString(jObject, "name");
            loginHistory.time = FunJson.optLong(jObject, "time");
            loginHistory.session = FunJson.optString(jObject, "session");

            if (fpUser.fpUid == loginHistory.fpUid) {
                loginHistory.type = fpUser.loginType;
                if (fpUser.displayName != null && !fpUser.displayName.isEmpty()) {
                    loginHistory.name = fpUser.displayName;
                } else {
                    loginHistory.name = loginHistory.name;
                }
                loginHistory.session = fpUser.sessionKey;
                loginHistory.time = time;
                currentHistory = loginHistory;
            } else {
                histories.add(loginHistory);
            }
        }

        histories.add(0,
                currentHistory == null ? new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.displayName, time, fpUser.sessionKey)
                        : currentHistory);

        // Same 10-entry cap as in saveBindLoginHistory.
        if (histories.size() > 10) {
            histories = histories.subList(0, 10);
        }

        array = new JSONArray();
        for (int i = 0; i < histories.size(); i++) {
            JSONObject jObject = histories.get(i).toJObject();
            array.put(jObject);
        }

        String saveJson = array.toString();
        FunLog.d("[ApiHelper|saveLoginHistory] saveJson length:{0}", saveJson.length());
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);

        String uidStr = Long.toString(fpUser.fpUid);
        int count = FunSPref.getInt(FunSdk.getAppContext(), uidStr);
        FunSPref.putInt(FunSdk.getAppContext(), uidStr, ++count);
    }

    /**
     * Removes every history entry whose uid equals fpuid but leaves the per-uid counter and the
     * current account untouched.
     */
    public void deleteHistoryAccount(long fpuid) {
        String json = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        JSONArray array = FunJson.toJArray(json);
        // JSONArray.remove exists only from API level 19; on older devices the entries to keep are
        // copied into a new array instead.
        if (Build.VERSION.SDK_INT >= 19) {
            for (int i = 0; i < array.length(); i++) {
                long fpUid = FunJson.optLong((JSONObject) FunJson.opt(array, i), "fpUid");
                if (fpUid == fpuid) {
                    array.remove(i);
                    // stay on the same index, the next entry has shifted into it
                    i--;
                }
            }
            String saveJson = array.toString();
            FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);
        } else {
            JSONArray nArray = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jObject = (JSONObject) FunJson.opt(array, i);
                long fpUid = FunJson.optLong(jObject, "fpUid");
                if (fpUid != fpuid) {
                    nArray.put(jObject);
                }
            }
            String saveJson = nArray.toString();
            FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);
        }
    }
}
