/*
 * Mutable holder of the current user's account and game-role fields, filled piecemeal and read
 * through getters. The seven-argument update replaces all game-role fields at once, and the
 * four-argument one replaces the account fields. uid and the avatar have their own setters. String
 * fields stay null, and paidUser false, until something sets them.
 */
package com.obterex.sdk.internal;

/**
 * 当前用户: 账号 uid 由会话设置, 游戏角色信息由游戏通过 logUserInfoUpdate 更新.
 */
public class UserInfo {

    private String uid;
    private String uidCreateTs;
    private String gameServerId;
    private String gameUserId;
    private String gameUserName;
    private String level;
    private String vipLevel;
    /**
     * Stays false until the first game-role update.
     */
    private boolean paidUser;
    private String gameUserIdCreatedTs;
    private String gameUserAvatar;
    private String email;
    private String accountType;
    private String socialId;

    public void update(String gameServerId, String gameUserId, String gameUserName, String level, String vipLevel,
                       boolean paidUser, String gameUserIdCreatedTs) {
        // Every role field is overwritten, with null too, so callers pass the full current set
        // each time.
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.paidUser = paidUser;
        this.gameUserIdCreatedTs = gameUserIdCreatedTs;
    }

    /**
     * 账号登录后由会话设置: 账号类型, 社交 id, 邮箱和 uid 创建时间.
     */
    public void update(String accountType, String socialId, String email, String uidCreateTs) {
        // uid is not touched here; it only changes through setUid.
        this.accountType = accountType;
        this.socialId = socialId;
        this.email = email;
        this.uidCreateTs = uidCreateTs;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUidCreateTs() {
        return uidCreateTs;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public String getLevel() {
        return level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public boolean isPaidUser() {
        return paidUser;
    }

    public String getGameUserIdCreatedTs() {
        return gameUserIdCreatedTs;
    }

    public String getGameUserAvatar() {
        return gameUserAvatar;
    }

    public void setGameUserAvatar(String gameUserAvatar) {
        this.gameUserAvatar = gameUserAvatar;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getSocialId() {
        return socialId;
    }
}
