package com.lorlabex.privacy.net;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;

/**
 * Privacy server calls. Every host comes from the caller (the config's baseUrl or the given url);
 * the replies are handed to the callback unparsed.
 */
public final class ApiManager {

    /**
     * Appended as-is to the caller's base url, so that base must not end in a slash.
     */
    static final String GLOBAL_PRIVACY = "/api/privacy/global";
    static final String CN_PRIVACY = "/api/privacy/cn";
    static final String AGREE_PRIVACY = "/api/privacy/agree";
    static final String CANCEL_UNREGISTER = "/api/account/cancelUnregister";

    private ApiManager() {
    }

    /**
     * Asks for the current agreement; version is the locally agreed version, "0" when none.
     */
    public static void getGlobalPrivacy(String baseUrl, String gameId, String fpid, String lang, String pkgChannel,
                                        String version, Callback callback) {
        // Every value comes from the caller rather than the shared config, so this call works
        // before KGPrivacy's config is set.
        KGRequestBody body = new KGRequestBody()
                .add("game_id", gameId)
                .add("fpid", fpid)
                .add("lang", lang)
                .add("pkg_channel", pkgChannel)
                .add("version", version)
                .add("platform", "android")
                .add("sdk_version", KGConfig.sdkVersion);
        post(baseUrl + GLOBAL_PRIVACY, body, callback);
    }

    /**
     * Fetches the mainland update dialog config for the game set by KGPrivacy.updatePrivacy.
     */
    public static void updateCnPrivacy(Callback callback) {
        // The config is read at call time, so baseUrl and the player fields must already be set.
        post(KGPrivacy.getInstance().getConfig().baseUrl + CN_PRIVACY, userBody(), callback);
    }

    /**
     * Records the player's consent for the game of the current config.
     */
    public static void agreePrivacy(Callback callback) {
        post(KGPrivacy.getInstance().getConfig().baseUrl + AGREE_PRIVACY, userBody(), callback);
    }

    /**
     * Withdraws a pending account deletion.
     */
    public static void cancelUnregister(String url, String gameId, String fpid, String lang, String token, Callback callback) {
        // Sends a token but, unlike the other calls, no platform or pkg_channel.
        KGRequestBody body = new KGRequestBody()
                .add("game_id", gameId)
                .add("fpid", fpid)
                .add("lang", lang)
                .add("token", token)
                .add("sdk_version", KGConfig.sdkVersion);
        post(url + CANCEL_UNREGISTER, body, callback);
    }

    private static KGRequestBody userBody() {
        KGConfig config = KGPrivacy.getInstance().getConfig();
        // String.valueOf sends an unset field as the text "null" and an unset uiMode as "0".
        return new KGRequestBody()
                .add("game_id", String.valueOf(config.gameId))
                .add("fpid", String.valueOf(config.fpid))
                .add("lang", String.valueOf(config.getLang()))
                .add("pkg_channel", String.valueOf(config.pkgChannel))
                .add("ui_mode", String.valueOf(config.uiMode))
                .add("platform", "android")
                .add("sdk_version", KGConfig.sdkVersion);
    }

    private static void post(String url, KGRequestBody body, Callback callback) {
        // Logs only the url, never the body.
        KGLog.d(KGPrivacy.TAG, "[ApiManager|post]==> url: " + url);
        new KGRequest().url(url).post().body(body).callback(callback).start();
    }
}
