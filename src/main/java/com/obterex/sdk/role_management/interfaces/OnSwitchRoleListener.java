/*
 * Callback for the role list page: a chosen fpid, or a cancel.
 */
package com.obterex.sdk.role_management.interfaces;

/**
 * 角色列表页的选择结果
 */
public interface OnSwitchRoleListener {
    void onSwitchRole(long fpid);

    void onCancel();
}
