/*
 * Holds the logged-in user and session parsed from a server response, including a list of account
 * bindings. parseFromResponseBodyData fills most fields from one JSON object, but it does not read
 * loginType or fpRole. getBindInfo looks up a binding by its type, and BindInfo.toJObject writes
 * the same keys the parser reads, so bindings round-trip through JSON.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.FPRole;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FPUser {

    public int loginType;
    public long fpUid;
    public String sessionKey;
    public long sessionKeyTimeout;
    public boolean isNewUser;
    public long fpidCreateTs;
    public String displayName;           // 绑定展示用户名
    public String userDisplayName;       // 用户名
    public FPRole fpRole;
    /**
     * Null when the response had no "bind_infos" array, and non-null otherwise.
     */
    public List<BindInfo> bindInfo;

    /**
     * Returns the first entry with the given type, or null when the list is null or empty or has
     * no match.
     */
    public BindInfo getBindInfo(int bindType) {
        if (bindInfo == null || bindInfo.isEmpty()) {
            return null;
        }
        for (int i = 0; i < bindInfo.size(); i++) {
            BindInfo item = bindInfo.get(i);
            if (item.bindType == bindType) {
                return item;
            }
        }
        return null;
    }

    public FPUser parseFromResponseBodyData(JSONObject data) {
        fpUid = data.optLong("fp_uid");
        sessionKey = data.optString("session_key");
        sessionKeyTimeout = data.optLong("session_key_timeout");
        isNewUser = data.optBoolean("is_new");
        fpidCreateTs = data.optLong("ctime");
        displayName = data.optString("bind_display_name");
        userDisplayName = data.optString("user_display_name");
        // Entries that are not objects, or that lack a nested "bind_info" object, are skipped, so
        // the list can be shorter than the array.
        JSONArray bindInfos = data.optJSONArray("bind_infos");
        if (bindInfos != null) {
            bindInfo = new ArrayList<>();
            for (int i = 0; i < bindInfos.length(); i++) {
                JSONObject obj = bindInfos.optJSONObject(i);
                if (obj != null) {
                    JSONObject info = FunJson.optJObject(obj, "bind_info");
                    if (info != null) {
                        // This local shadows the field; this.bindInfo below refers to the list.
                        BindInfo bindInfo = new BindInfo();
                        bindInfo.bindType = FunJson.optInt(obj, "bind_type");
                        bindInfo.displayName = FunJson.optString(obj, "bind_display_name");
                        bindInfo.info = new BindInfo.Info();
                        bindInfo.info.id = FunJson.optString(info, "id");
                        bindInfo.info.name = FunJson.optString(info, "name");
                        bindInfo.info.email = FunJson.optString(info, "email");
                        this.bindInfo.add(bindInfo);
                    }
                }
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // The output leaves out userDisplayName and fpRole.
        return "FPUser{" +
                "loginType=" + loginType +
                ", fpUid=" + fpUid +
                ", sessionKey='" + sessionKey + '\'' +
                ", sessionKeyTimeout=" + sessionKeyTimeout +
                ", isNewUser=" + isNewUser +
                ", fpidCreateTs=" + fpidCreateTs +
                ", displayName='" + displayName + '\'' +
                ", bindInfo=" + bindInfo +
                '}';
    }

    public static class BindInfo {
        public int bindType;
        public String displayName;
        public Info info;

        public static class Info {
            public String id;
            public String name;
            public String email;

            /**
             * Writes the keys id, name and email, the same ones the parsers read from the nested
             * "bind_info" object.
             */
            public JSONObject toJObject() {
                JSONObject jObject = new JSONObject();
                FunJson.put(jObject, "id", id);
                FunJson.put(jObject, "name", name);
                FunJson.put(jObject, "email", email);
                return jObject;
            }
        }

        /**
         * Requires info to be non-null; entries built by the parsers always set it, but a
         * hand-built BindInfo must set it too.
         */
        public JSONObject toJObject() {
            JSONObject jObject = new JSONObject();
            FunJson.put(jObject, "bind_type", bindType);
            FunJson.put(jObject, "bind_display_name", displayName);
            FunJson.put(jObject, "bind_info", info.toJObject());
            return jObject;
        }
    }
}
