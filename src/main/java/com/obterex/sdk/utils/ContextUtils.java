/*
 * Holds process-wide static context for the SDK: the current activity and user, game ID and key,
 * session ID and timestamps, domain and foreground flag. initialize, or setCurrentUser, must
 * supply a UserInfo before startSession, onUserInfoUpdate or onUserInfoIncrementalUpdate, since
 * those dereference it, and reset discards that object again. Session IDs are built from the game
 * ID and the user's UID, and the user-info methods mirror server ID, level and VIP level into
 * LocalStorageUtils under the KEY_RECENTLY_* keys.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.obterex.sdk.internal.UserInfo;
import com.lorlabex.tools.KGLog;

import java.util.Map;

/**
 * ContextUtils类： 用于服务器、用户上下文处理
 */
public class ContextUtils {

    /** 本地存储key */
    public static final String KEY_RECENTLY_USERID = "CONTEXT_UTILS_RECENTLY_USERID";
    public static final String KEY_RECENTLY_GAMEID = "CONTEXT_UTILS_RECENTLY_GAMEID";
    public static final String KEY_RECENTLY_SERVERID = "CONTEXT_UTILS_RECENTLY_SERVERID";
    public static final String KEY_RECENTLY_LEVEL = "CONTEXT_UTILS_RECENTLY_LEVEL";
    public static final String KEY_RECENTLY_VIPLEVEL = "CONTEXT_UTILS_RECENTLY_VIPLEVEL";
    public static final String KEY_BI_APP_TAG = "CONTEXT_UTILS_BI_APP_TAG";

    private static final String LOG_TAG = "ContextUtils";
    /** 当前Activity */
    private static Activity currentActivity = null;
    /** 当前用户信息 */
    private static UserInfo currentUser = null;
    /** externalIP */
    private static String externalIp = null;
    /** phantomFpid */
    private static String phantomFpid = null;
    /** 域名 */
    private static String domain = null;
    /** 会话ID */
    private static String sessionId = null;
    /** 会话开始时间 */
    private static long sessionStartTs = 0;
    /** 会话结束时间 */
    private static long sessionEndTs = 0;
    /** 游戏ID */
    public static String gameId = null;
    /** 游戏Key */
    private static String gameKey = null;

    /** 游戏是否在前台运行中 */
    private static boolean isAppInForeground = false;

    /**
     * Reset the contexts.
     */
    public static void reset() {

        // currentActivity and isAppInForeground are not cleared, so they survive a reset;
        // currentUser becomes null and must be recreated before any session or user-info call.
        gameId = null;
        gameKey = null;
        sessionId = null;
        sessionStartTs = 0;
        sessionEndTs = 0;
        currentUser = null;
        externalIp = null;
        domain = null;
        phantomFpid = null;
    }

    /**
     * ContextUtils 初始化
     *
     * @param activity Current activity
     * @param gameId Game ID
     * @param gameKey Game key
     */
    public static void initialize(Activity activity, String gameId, String gameKey) {

        currentActivity = activity;
        // An existing user object is kept, so calling initialize again does not discard user data
        // unless reset ran in between.
        if (currentUser == null) currentUser = new UserInfo();

        // Game ID and key are stored only as a pair; if either is null the previous values stay
        // and nothing is persisted.
        if (gameId != null && gameKey != null) {
            ContextUtils.gameId = gameId;
            ContextUtils.gameKey = gameKey;
            LocalStorageUtils.save(KEY_RECENTLY_GAMEID, gameId);
        }
    }

    /**
     *获取游戏gameId
     *
     * @return Game ID
     */
    public static String getGameId() {

        return gameId;
    }

    /**
     * 获取游戏gameKey
     *
     * @return Game key
     */
    public static String getGameKey() {

        return gameKey;
    }

    /**
     * 游戏是否在前台运行中
     *
     * @return True for app is in foreground, otherwise false
     */
    public static boolean getIsAppInForeground() {

        return isAppInForeground;
    }

    /**
     * 标识游戏是否在前台运行中
     *
     * @param isAppInForeground 是否在运行中
     */
    public static void setIsAppInForeground(boolean isAppInForeground) {

        ContextUtils.isAppInForeground = isAppInForeground;
    }

    /**
     * 当前Activity
     *
     * @return Current activity
     */
    public static Activity getCurrentActivity() {

        return currentActivity;
    }

    /**
     * 记录currentActivity
     *
     * @param activity Current activity
     */
    public static void setCurrentActivity(Activity activity) {

        currentActivity = activity;
    }

    /**
     * 当前用户信息
     *
     * @return Current user info
     */
    public static UserInfo getCurrentUser() {

        return currentUser;
    }

    /**
     * 记录当前用户信息
     *
     * @param user Current user info
     */
    public static void setCurrentUser(UserInfo user) {

        currentUser =  user;
    }

    /**
     * Internet IP
     *
     * @return ExternalIp
     */
    @Deprecated
    public static String getExternalIp() {
        return externalIp;
    }

    /**
     * 设置externalIP
     */
    @Deprecated
    public static void setExternalIp(String value) {
        externalIp = value;
    }

    /* Phantom Fpid. */
    public static String getPhantomFpid() {return phantomFpid;}
    public static void setPhantomFpid(String value) {ContextUtils.phantomFpid = value;}

    /**
     * 获取会话ID （sessionId字符组成: "a" + 6位gameId + 12位用户Uid + 毫秒时间戳）
     *
     * @return Session ID
     */
    public static String getSessionId() {

        return sessionId;
    }

    /**
     * 获取会话开始时间
     *
     * @return Session start time
     */
    public static long getSessionStartTs() {

        return sessionStartTs;
    }

    /**
     *  获取会话结束时间
     *
     *  @return Session end time
     */
    public static long getSessionEndTs() {

        return sessionEndTs;
    }

    /**
     * 获取会话时长
     *
     * @return Session length
     */
    public static long getSessionLength() {

        // Reading the length also stamps the end time; if no session was started, sessionStartTs
        // is 0 and the result is the whole current epoch time in milliseconds.
        sessionEndTs = System.currentTimeMillis();
        return sessionEndTs - sessionStartTs;
    }


    /**
     * 设置域名
     *
     * @param domain Domain name
     */
    public static void setDomain(String domain) {
        ContextUtils.domain = domain;
    }

    /**
     * 获取域名
     *
     * @return Default value is funsdk
     */
    public static String getDomain() {
        // A null or empty domain yields the default "funsdk", which is also the value config
        // requests then send.
        return TextUtils.isEmpty(domain) ? "funsdk" : domain;
    }

    /**
     * 开启会话， 并创建会话ID
     *
     * @param userId User ID
     */
    public static void startSession(String userId) {

        KGLog.i(LOG_TAG, "Session started");
        // Requires currentUser to be non-null; the UID is set first so that createSessionId sees
        // it.
        currentUser.setUid(userId);
        createSessionId();
    }

    /**
     * 创建会话ID
     */
    public static void createSessionId() {

        // Without a user or UID no session is created, and any previous sessionId and start time
        // stay unchanged.
        if (currentUser == null || currentUser.getUid() == null) {
            return;
        }
        KGLog.i(LOG_TAG, "Session id created");

        // 会话ID := gameId + userId + ts
        String gameId = String.format(
                "%6s", ContextUtils.gameId).replace(' ', '0');
        // %6s and %12s only left-pad to a minimum width and never truncate; replacing spaces with
        // '0' turns that padding into zeros, and also turns any space inside the values into '0'.
        String uuid = String.format(
                "%12s", currentUser.getUid()).replace(' ', '0');

        sessionStartTs = System.currentTimeMillis();

        // Example: game ID "123", UID "4567" and start time 1000 give "a" + "000123" +
        // "000000004567" + "1000", that is "a0001230000000045671000".
        String ssId = String.format("a%s%s%d", gameId, uuid, sessionStartTs);
        sessionId = ssId;
    }

    /**
     * 用户信息更新
     *
     * @param userInfo User info as a map
     */
    public static void onUserInfoUpdate(Map<String, String> userInfo) {

        String gameServerId = userInfo.get("serverId");
        String gameUserId = userInfo.get("userId");
        String username = userInfo.get("userName");
        String level = userInfo.get("userLevel");
        String vipLevel = userInfo.get("userVipLevel");
        String portraitId = userInfo.get("avatar");
        // isPaidUser is true only for the exact string "true"; any other value or a missing key
        // makes it false.
        boolean isPaidUser = userInfo.containsKey("isPaidUser") &&
                userInfo.get("isPaidUser").equals("true");

        // Only non-null values are persisted, but currentUser.update below receives every field as
        // read, so a key missing from the map clears that field on the user.
        if (gameServerId != null) {
            LocalStorageUtils.save(KEY_RECENTLY_SERVERID, gameServerId);
        }

        if (level != null) {
            LocalStorageUtils.save(KEY_RECENTLY_LEVEL, level);
        }

        if (vipLevel != null) {
            LocalStorageUtils.save(KEY_RECENTLY_VIPLEVEL, vipLevel);
        }

        String gameUserIdCreatedTs = null;
        if (userInfo.containsKey("gameUserIdCreatedTs")) {
            gameUserIdCreatedTs= userInfo.get("gameUserIdCreatedTs");
        }
        currentUser.update(gameServerId, gameUserId, username, level, vipLevel, isPaidUser, gameUserIdCreatedTs);
        currentUser.setGameUserAvatar(portraitId);

        KGLog.i(LOG_TAG, "User information updated");
    }

    /**
     * 用户信息, 根据增量更新用户
     *
     * @param userInfo User info as a map
     */
    public static void onUserInfoIncrementalUpdate(Map<String, String> userInfo) {

        String gameServerId = userInfo.get("serverId");
        // The server ID may arrive under either serverId or gameServerId; serverId wins when
        // non-empty.
        if (TextUtils.isEmpty(gameServerId)) {
            gameServerId = userInfo.get("gameServerId");
        }

        String gameUserId = userInfo.get("userId");
        String username = userInfo.get("userName");
        String level = userInfo.get("userLevel");
        String vipLevel = userInfo.get("userVipLevel");
        String portraitId = userInfo.get("avatar");

        boolean isPaidUser;
        // Through this method the paid flag can be set to true but never back to false, since any
        // other input keeps the current value.
        if (userInfo.containsKey("isPaidUser") &&
                userInfo.get("isPaidUser").equals("true")) {
            isPaidUser = true;
        } else {
            isPaidUser = currentUser.isPaidUser();
        }

        if (gameServerId != null) {
            LocalStorageUtils.save(KEY_RECENTLY_SERVERID, gameServerId);
        }

        if (level != null) {
            LocalStorageUtils.save(KEY_RECENTLY_LEVEL, level);
        }

        if (vipLevel != null) {
            LocalStorageUtils.save(KEY_RECENTLY_VIPLEVEL, vipLevel);
        }

        // Like every field in the block below, the creation timestamp falls back to the current
        // user's value when missing or empty, so only the supplied fields change; the storage
        // writes above use the values as read.
        String gameUserIdCreatedTs = null;
        if (userInfo.containsKey("gameUserIdCreatedTs")) {
            gameUserIdCreatedTs= userInfo.get("gameUserIdCreatedTs");
        }

        // 增量更新
        if (TextUtils.isEmpty(gameServerId)) {
            gameServerId = currentUser.getGameServerId();
        }
        if (TextUtils.isEmpty(gameUserId)) {
            gameUserId = currentUser.getGameUserId();
        }
        if (TextUtils.isEmpty(username)) {
            username = currentUser.getGameUserName();
        }
        if (TextUtils.isEmpty(level)) {
            level = currentUser.getLevel();
        }
        if (TextUtils.isEmpty(vipLevel)) {
            vipLevel = currentUser.getVipLevel();
        }
        if (TextUtils.isEmpty(gameUserIdCreatedTs)) {
            gameUserIdCreatedTs = currentUser.getGameUserIdCreatedTs();
        }
        if (TextUtils.isEmpty(portraitId)) {
            portraitId = currentUser.getGameUserAvatar();
        }

        currentUser.update(gameServerId, gameUserId, username, level, vipLevel, isPaidUser, gameUserIdCreatedTs);
        currentUser.setGameUserAvatar(portraitId);

        KGLog.i(LOG_TAG, "User information incremental updated");
    }

    /**
     * Clear the session id.
     */
    public static void clearSessionId() {

        KGLog.i(LOG_TAG, "Session ID cleared");
        sessionId = null;
    }

    /**
     * End game session.
     */
    public static void endSession() {

        KGLog.i(LOG_TAG, "Session ended");

        // The external IP and session ID are cleared but the start and end times are kept, so
        // getSessionStartTs still reports the ended session until a new one is created.
        externalIp = null;
        clearSessionId();
    }
}
