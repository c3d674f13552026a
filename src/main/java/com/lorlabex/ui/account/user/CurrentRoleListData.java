/*
 * Holds one account's role list and a role count kept as a string. The uid can be set and cleared
 * but is never read here.
 */
package com.lorlabex.ui.account.user;

import java.util.ArrayList;
import java.util.List;

/**
 * The roles of the KG account shown in the account manager.
 */
public class CurrentRoleListData {

    private String uid;
    private String roleNum;
    private List<RoleData> roleList;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleNum() {
        return roleNum;
    }

    public void setRoleNum(String roleNum) {
        this.roleNum = roleNum;
    }

    public List<RoleData> getRoleList() {
        // Created on first access, so callers and clear() get a usable list even after
        // setRoleList(null).
        if (roleList == null) {
            roleList = new ArrayList<>();
        }
        return roleList;
    }

    public void setRoleList(List<RoleData> roleList) {
        this.roleList = roleList;
    }

    public void clear() {
        uid = null;
        roleNum = null;
        // Empties the list in place, so a list passed to setRoleList is emptied too.
        getRoleList().clear();
    }
}
