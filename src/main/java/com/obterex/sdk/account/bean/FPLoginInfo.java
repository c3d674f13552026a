/*
 * Models the login options returned by the server: a default bind type plus bind entries parsed
 * from JSON. getDefaultInfo picks the entry whose type matches the default, and getLoginType
 * returns all the others, so together they split the list into one default and its alternatives.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPLoginInfo {
    public int defaultBindType;
    /**
     * Null until parsing finds a "bind_infos" array; both getters check for that.
     */
    public List<FPUser.BindInfo> bindInfo;

    public FPUser.BindInfo getDefaultInfo() {
        FPUser.BindInfo info = null;
        if (bindInfo == null) {
            return info;
        }
        // Scans the whole list, so if several entries share the default type the last one wins;
        // returns null when none matches.
        for (FPUser.BindInfo lt : bindInfo) {
            if (lt.bindType == defaultBindType) {
                info =  lt;
            }
        }

        return info;
    }

    public List<FPUser.BindInfo> getLoginType() {
        // Always returns a new list, which is empty when bindInfo is null.
        List<FPUser.BindInfo> info = new ArrayList<>();
        if (bindInfo == null) {
            return info;
        }
        for (FPUser.BindInfo lt : bindInfo) {
            if (lt.bindType != defaultBindType) {
                info.add(lt);
            }
        }

        return info;
    }

    public FPLoginInfo parseFromResponseBodyData(JSONObject data) {
        defaultBindType = data.optInt("default_bind_type");
        JSONArray bindInfos = data.optJSONArray("bind_infos");
        if (bindInfos != null) {
            bindInfo = new ArrayList<>();
            for (int i = 0; i < bindInfos.length(); i++) {
                JSONObject obj = bindInfos.optJSONObject(i);
                if (obj != null) {
                    // Entries lacking a nested "bind_info" object are dropped entirely, even
                    // though bind_type sits on the outer object.
                    JSONObject info = FunJson.optJObject(obj, "bind_info");
                    if (info != null) {
                        FPUser.BindInfo bindInfo = new FPUser.BindInfo();
                        bindInfo.bindType = FunJson.optInt(obj, "bind_type");
                        bindInfo.displayName = FunJson.optString(obj, "bind_display_name");
                        bindInfo.info = new FPUser.BindInfo.Info();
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
}
