package com.obterex.sdk.account;

/**
 * Area the game runs in; CN uses the China login screens and privacy rules.
 */
public enum FPAccountAreaEnum {
    /**
     * CN is the area the China login screens and privacy rules apply to.
     */
    CN,
    /**
     * Every area outside CN.
     */
    GLOBAL
}
