package com.obterex.sdk.account;

/**
 * Role data sent when binding an account.
 */
public class FPRole {

    public FPRole() {
    }

    // game user nickname
    public String nickName;
    // game user avatar url
    public String avatar;
}
