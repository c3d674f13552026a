package com.lorlabex.ui.account.user;

/**
 * Platforms an account can be bound to in the account manager.
 */
public enum SocialType {
    Facebook,
    Google,
    VK,
    Wechat,
    LorlaBex
}
