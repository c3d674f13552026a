/*
 * Permission result callback whose map form converts the results to JSON and forwards them to the
 * string form. The string form does nothing unless overridden.
 */
package com.lorlabex.tools.premission;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 权限申请结果回调: 默认把结果转成 JSON ({"权限码": 状态}) 交给 {@link #onPermission(String)}
 */
public abstract class PermissionCallback {

    public void onPermission(Map<PermissionType, Integer> result) {
        JSONObject json = new JSONObject();
        for (Map.Entry<PermissionType, Integer> entry : result.entrySet()) {
            // Each key is the permission's code as text; for example, code 3 with value 0 becomes
            // {"3":0}.
            JsonUtil.put(json, String.valueOf(entry.getKey().code), entry.getValue());
        }
        onPermission(json.toString());
    }

    public void onPermission(String result) {
    }
}
