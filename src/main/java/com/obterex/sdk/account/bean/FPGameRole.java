/*
 * Holds one role of the account in a game and parses the server's array into a list, one role per
 * JSON object. A null array yields an empty list and non-object items are skipped. Missing string
 * keys read as empty strings, and a missing fpid or lastlogin reads as 0, so callers cannot tell
 * an absent value from zero.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A role in one game of the account, from /rolesapi/get_fp_game_role_list.
 */
public class FPGameRole {
    public long fpid;
    public String app_id;
    public String server_name;
    public String role_name;
    public String level;
    public long lastlogin;
    public String avatar;
    public String icon;

    public FPGameRole() {
    }

    public static List<FPGameRole> parseJsonArray(JSONArray array) {
        List<FPGameRole> roles = new ArrayList<>();
        if (array == null) {
            return roles;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            FPGameRole role = new FPGameRole();
            role.fpid = item.optLong("fpid");
            role.app_id = item.optString("app_id");
            role.server_name = item.optString("server_name");
            role.role_name = item.optString("role_name");
            role.level = item.optString("level");
            role.lastlogin = item.optLong("lastlogin");
            role.avatar = item.optString("avatar");
            role.icon = item.optString("icon");
            roles.add(role);
        }
        return roles;
    }
}
