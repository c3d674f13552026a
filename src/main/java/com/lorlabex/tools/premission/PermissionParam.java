/*
 * Holds one permission request: the set of permission types to ask for, each mapped to a granted
 * or denied status, plus three hint texts for the prompt shown after a denial. It is built either
 * from a JSON string or from enum values, and every type starts as denied. The request screen
 * later overwrites the statuses from the system's answers through setGrantResult. Being
 * Serializable lets the whole object travel as an intent extra to the request activity.
 */
package com.lorlabex.tools.premission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionParam implements Serializable {

    /**
     * Keys are unique, so a code or type given twice yields one entry; values are
     * KGPermissionStatus constants.
     */
    private final Map<PermissionType, Integer> permission = new HashMap<>();
    private String goHint;   // 前往设置
    private String contentHint;   // 切换描述
    private String forbidHint;   // 由于xxx，没有该权限，角色将无法使用xxx功能，重要的事情说三遍哦

    /**
     * Expects an object like {"permissions":[2,9],"alert":{"go":..,"content":..,"forbid":..}};
     * with that input only the camera type is added, since 9 matches no PermissionType.
     */
    public PermissionParam(String json) {
        JSONObject jsonObject = JsonUtil.buildJSONObject(json);
        JSONArray permissions = jsonObject.optJSONArray("permissions");

        if (permissions != null && permissions.length() > 0) {
            for (int j = 0; j < permissions.length(); j++) {
                // Non-numeric entries read as -1, which matches no type and is skipped.
                int code = permissions.optInt(j, -1);
                PermissionType permissionType = PermissionType.getPermissionByCode(code);

                if (permissionType != null) {
                    this.permission.put(permissionType, KGPermissionStatus.DENIED);
                }
            }
        }

        JSONObject alert = jsonObject.optJSONObject("alert");

        // Without an alert object the hints stay null, and after a denial the request screen then
        // closes without a prompt.
        if (alert != null) {
            this.goHint = alert.optString("go");
            this.contentHint = alert.optString("content");
            this.forbidHint = alert.optString("forbid");
        }
    }

    public PermissionParam(PermissionType... types) {
        if (types != null) {
            for (PermissionType type : types) {
                if (type != null) {
                    this.permission.put(type, KGPermissionStatus.DENIED);
                }
            }
        }
    }

    public String getGoHint() {
        return this.goHint;
    }

    public Map<PermissionType, Integer> getPermissionParamType() {
        return this.permission;
    }

    /**
     * Flattens every type's Android permission strings into one array, in the map's iteration
     * order; on an Android 13 target the storage type contributes the two media-read permissions
     * instead of the write permission.
     */
    public String[] getAndroidPermissions() {
        Set<PermissionType> permissionTypes;
        String[] result = new String[0];
        if (this.permission != null) {
            permissionTypes = this.permission.keySet();
            List<String> permissions = new ArrayList<>();

            for (PermissionType type : permissionTypes) {
                if (type != null) {
                    permissions.addAll(type.getPermissions());
                }
            }

            result = permissions.toArray(result);
        }

        return result;
    }

    public String getContentHint() {
        return this.contentHint;
    }

    public String getForbidHint() {
        return this.forbidHint;
    }

    public void setGoHint(String goHint) {
        this.goHint = goHint;
    }

    public void setContentHint(String contentHint) {
        this.contentHint = contentHint;
    }

    public void setForbidHint(String forbidHint) {
        this.forbidHint = forbidHint;
    }

    /**
     * Replaces all three hints with the library's string resources; a null context leaves the
     * current hints unchanged.
     */
    public void setDefaultHint(Context activity) {
        if (activity != null) {
            setContentHint(UIUtil.getString(activity, "kg_tool__common_permission_content"));
            setForbidHint(UIUtil.getString(activity, "kg_tool__common_permission_forbid"));
            setGoHint(UIUtil.getString(activity, "kg_tool__common_permission_go"));
        }
    }

    @Override
    public String toString() {
        return "PermissionParam{" +
                "permission='" + this.permission.keySet() + '\'' +
                "goHint='" + this.goHint + '\'' +
                ", contentHint='" + this.contentHint + '\'' +
                ", forbidHint='" + this.forbidHint + '\'' +
                '}';
    }


    /**
     * Matches each returned permission string against every type that lists it and stores granted
     * or denied. A type with several strings ends with the status of its last match, so storage
     * with images granted and the later video result denied ends DENIED. grantResults must be at
     * least as long as permissions.
     */
    public void setGrantResult(String[] permissions, int[] grantResults) {
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                String key = permissions[i];
                Set<PermissionType> types = this.permission.keySet();

                for (PermissionType type : types) {
                    if (type.getPermissions().contains(key)) {
                        this.permission.put(type, grantResults[i] == PackageManager.PERMISSION_GRANTED ? KGPermissionStatus.GRANTED : KGPermissionStatus.DENIED);
                    }
                }
            }
        }
    }
}
