package com.obterex.sdk.role_management.interfaces;

import com.obterex.sdk.role_management.bean.RoleData;

import java.util.List;

/**
 * 角色列表请求的结果, code 为 0 时 roles 有效
 */
public interface OnRoleListCallback {
    /**
     * Success and failure share this one call, so check code before reading roles.
     */
    void onResult(int code, String msg, List<RoleData> roles);
}
