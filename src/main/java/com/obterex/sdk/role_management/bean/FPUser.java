/*
 * Mutable holder for the account that opens role management; every field starts as 0 or null until
 * its setter runs.
 */
package com.obterex.sdk.role_management.bean;

/**
 * 打开角色管理的账号: 账号id, 会话, 当前登录的角色
 */
public class FPUser {
    /**
     * The long ids stay 0 until their setters are called.
     */
    private long fpUid;
    private String sessionKey;
    /**
     * The avatar has a setter but no getter.
     */
    private String accountAvatar;
    private String accountName;
    private long loggedRoleId;

    public long getFpUid() {
        return fpUid;
    }

    public void setFpUid(long fpUid) {
        this.fpUid = fpUid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setAccountAvatar(String accountAvatar) {
        this.accountAvatar = accountAvatar;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public long getLoggedRoleId() {
        return loggedRoleId;
    }

    public void setLoggedRoleId(long loggedRoleId) {
        this.loggedRoleId = loggedRoleId;
    }
}
