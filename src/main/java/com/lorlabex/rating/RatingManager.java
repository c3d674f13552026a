/*
 * Runs one rating session. startRating parses the caller's JSON into a fresh RatingConfig and
 * stores the callback, then initRatingData posts the user fields to the initScore endpoint. When
 * the server answers errCode 0 with is_pop true, the response's ids, page objects and style are
 * copied into the config. The rating window is then shown unless one is already open. RatingView
 * and RatingEventReporter read the singleton's config and listener, and each startRating call
 * replaces both.
 */
package com.lorlabex.rating;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

public class RatingManager {
    private        RatingConfig   config;
    private static RatingManager  instance;
    private        RatingCallback listener;

    private RatingManager() {
        KGLog.i("[sdk-log-rating]", "[KGRating]==> build_code: ", "develop:edd0961d3cdc991722bda0e014c8d05b0f7e2d75");
    }

    /**
     * Creates the instance lazily. The null check is repeated inside the class lock so that two
     * threads passing the first check together do not both construct one.
     */
    public static RatingManager getInstance() {
        if (instance == null) {
            synchronized(RatingManager.class) {
                if (instance == null) {
                    instance = new RatingManager();
                }
            }
        }

        return instance;
    }

    /**
     * Reads only fields set by startRating; the server id is sent under the key king.
     */
    private void initRatingData() {
        KGRequestBody body = (new KGRequestBody())
            .add("gameid", this.config.userInfo.gameId)
            .add("lang", this.config.userInfo.lang)
            .add("uid", this.config.userInfo.gameUid)
            .add("fpid", this.config.userInfo.fpid)
            .add("king", this.config.userInfo.serverId)
            .add("platform", this.config.userInfo.platform)
            .add("pkg_channel", this.config.userInfo.pkgChannel)
            .add("event_id", this.config.eventId)
            .add("game_token", this.config.userInfo.gameToken)
            .add("game_version", this.config.gameVersion)
            .add("sdk", this.config.sdkVersion);
        (new KGRequest()).url(this.config.baseUrl + "/api/score/initScore").body(body).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.i("[sdk-log-rating]", "[KGRating|initRatingData|onResponse]==> ", new Object[]{response.string()});
                JSONObject respBody = response.toJSONObject();
                // A body without errCode falls back to -1, so only an explicit 0 proceeds.
                int result = respBody.optInt("errCode", -1);
                if (result == 0) {
                    JSONObject dataObj = respBody.optJSONObject("data");
                    // optBoolean gives false when is_pop is missing, so an absent flag means no
                    // window.
                    if (dataObj != null && dataObj.optBoolean("is_pop")) {
                        RatingManager.this.config.giftId = dataObj.optString("gift_id");
                        RatingManager.this.config.actId = dataObj.optString("act_id");
                        RatingManager.this.config.onePage = dataObj.optJSONObject("one_page");
                        RatingManager.this.config.highPage = dataObj.optJSONObject("high_page");
                        RatingManager.this.config.lowPage = dataObj.optJSONObject("low_page");
                        // Every config field is set before RatingView.create, because its
                        // constructor reads styleType and the one_page greeting to build the first
                        // page.
                        RatingManager.this.config.styleType = dataObj.optInt("style_type", 1);
                        // Showing is skipped when a window registered under RatingView's
                        // identifier is already present, as after a repeated startRating.
                        if (KGWindowManager.getNativeWindow(RatingView.class) == null) {
                            KGTools.showKGView(RatingView.create());
                        }

                    } else {
                        KGLog.i("[sdk-log-rating]", "[KGRating|initRatingData|onResponse]==> no popup window");
                    }
                } else {
                    KGLog.w("[sdk-log-rating]", "[KGRating|initRatingData|onResponse]==> init data failed: errCode=" + result);
                }
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w("[sdk-log-rating]", "[KGRating|initRatingData|onError]==> get init data failed: " + response.toString());
            }
        }).start();
    }

    /**
     * The listener is stored and the config replaced before parsing. A parse failure therefore
     * leaves a partly filled config and the new callback in place.
     */
    public void startRating(String configJson, RatingCallback callback) {
        // The config carries the game token, so its content is not logged.
        KGLog.i("[sdk-log-rating]", "[KGRating|startRating]==> config received");
        this.listener = callback;
        this.config = new RatingConfig();

        try {
            JSONObject json = new JSONObject(configJson);
            // getString and getJSONObject throw on a missing key. The throw lands in the catch
            // below and skips the init request, so every listed key is required.
            this.config.baseUrl = json.getString("baseUrl");
            this.config.eventId = json.getString("eventId");
            this.config.gameVersion = json.getString("gameVersion");
            this.config.appStoreUrl = json.getString("appStoreUrl");
            JSONObject userInfo = json.getJSONObject("userInfo");
            this.config.userInfo.fpid = userInfo.getString("fpid");
            this.config.userInfo.gameId = userInfo.getString("gameId");
            this.config.userInfo.gameUid = userInfo.getString("gameUid");
            this.config.userInfo.lang = userInfo.getString("lang");
            this.config.userInfo.pkgChannel = userInfo.getString("pkgChannel");
            this.config.userInfo.serverId = userInfo.getString("serverId");
            this.config.userInfo.gameToken = userInfo.getString("gameToken");
            KGTools.init(KGTools.getActivity());
            KGTools.setLang(this.config.userInfo.lang);
            this.initRatingData();
        } catch (Exception e) {
            KGLog.w("[sdk-log-rating]", "[KGRating|startRating]==> config parse failed", e);
        }

    }

    public RatingConfig getConfig() {
        return this.config;
    }

    public RatingCallback getListener() {
        return this.listener;
    }
}
