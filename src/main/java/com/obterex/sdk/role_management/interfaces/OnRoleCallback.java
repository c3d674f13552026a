/*
 * The three ways role management can end for its caller.
 */
package com.obterex.sdk.role_management.interfaces;

import com.obterex.sdk.role_management.bean.FPUser;

/**
 * 角色管理的结果: 切换角色, 切换账号, 或取消
 */
public interface OnRoleCallback {
    void onSwitchAccount();

    void onSwitchRole(long fpid, FPUser user);

    void onCancel();
}
