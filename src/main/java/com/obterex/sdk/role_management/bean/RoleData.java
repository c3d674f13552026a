/*
 * One role under an account, read from JSON. Only fpid is required; the other fields fall back to
 * empty values. Two roles count as equal when their fpid matches, so a freshly parsed copy equals
 * the one it replaces.
 */
package com.obterex.sdk.role_management.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号下的一个角色, 由 fpid 区分
 */
public class RoleData {
    private long fpid;
    private String avatar;
    private long last_login;
    private String level;
    private String role_name;
    private String server_name;

    /**
     * A role without fpid cannot be told apart from others and fails to parse.
     */
    public void parseJson(JSONObject json) throws JSONException {
        // getLong throws JSONException when fpid is missing, and the exception stops the parse.
        fpid = json.getLong("fpid");
        // The opt reads never throw. A missing text field becomes an empty string, and a missing
        // last_login becomes 0.
        avatar = json.optString("avatar");
        last_login = json.optLong("last_login");
        level = json.optString("level");
        role_name = json.optString("role_name");
        server_name = json.optString("server_name");
    }

    public long getFpid() {
        return fpid;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getLastLogin() {
        return last_login;
    }

    public String getLevel() {
        return level;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_name() {
        return server_name;
    }

    @Override
    public boolean equals(Object o) {
        // Only fpid is compared, so two roles with the same fpid are equal even if their names or
        // levels differ.
        return o instanceof RoleData && ((RoleData) o).fpid == fpid;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal roles land in the same hash bucket.
        return Long.hashCode(fpid);
    }
}
