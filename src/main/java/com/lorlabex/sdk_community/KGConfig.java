/*
 * Holds the community SDK's settings (base URLs, paths, OS tag, tracking key, user profile and
 * notch width) and builds the service URLs from them. parseConfig fills the URL bases, entrance
 * flag, notch fallback and user fields from a JSON object, so it must run before the URL getters
 * return usable addresses. The orientation field picks baseUrl for 0 and baseUrlV2 for any other
 * value. Subclasses supply the SDK version and the two-argument H5 URL, which the three-argument
 * form extends.
 */
package com.lorlabex.sdk_community;

import android.text.TextUtils;

import com.lorlabex.tools.http.KGHttp;

import org.json.JSONObject;

public abstract class KGConfig {

    /**
     * Protected, so only this package or subclasses can switch between the two URL bases.
     */
    protected int orientation = 0;

    public String baseUrl;
    public String baseUrlV2;
    public String path;
    public String pathV2;
    public String os = "android";
    public String biTrackKey;

    public UserInfo userInfo  = new UserInfo();
    /**
     * Detected once at construction; parseConfig overrides it only when this detection gave 0.
     */
    public int cutoutWidth = Util.getMaxNotchWidth();

    public boolean isRequestEntranceData;

    public String getInitApi() {
        return baseUrl + "/api/init";
    }
    public String getInitApiV2() {
        return baseUrlV2 + "/api/init";
    }

    public abstract String sdkVersion();
    public abstract String getH5Url(String pictureId, String videoId);

    public String getUploadApi() {
        // With orientation 1 the result is baseUrlV2 followed by the batchUpload path, ignoring
        // baseUrl.
        return (orientation == 0 ? baseUrl : baseUrlV2) + "/api/community/vertical/dynamic/batchUpload";
    }

    public void parseConfig(JSONObject data) {
        // optString yields an empty string for a missing key, so formatUrl receives "" rather than
        // null.
        baseUrl = Util.formatUrl(data.optString("baseUrl"));
        baseUrlV2 = Util.formatUrl(data.optString("baseUrlV2"));

        isRequestEntranceData = data.optBoolean("isRequestEntranceData");

        // Fall back to the configured value when no notch width was detected
        if(cutoutWidth == 0) {
            // optDouble returns NaN for a missing or non-numeric key, and casting NaN to int gives
            // 0, so the width stays 0; a value such as 88.7 truncates to 88.
            cutoutWidth = (int) data.optDouble("cutoutWidth");
        }

        // If the key is absent or not an object, every user field keeps its earlier value; inside
        // a present object, each missing key becomes an empty string.
        JSONObject userInfo = data.optJSONObject("userInfo");
        if (userInfo != null) {
            this.userInfo.gameId = userInfo.optString("gameId");
            this.userInfo.serverId = userInfo.optString("serverId");
            this.userInfo.gameUid = userInfo.optString("gameUid");
            this.userInfo.fpid = userInfo.optString("fpid");
            this.userInfo.lang = userInfo.optString("lang");
            this.userInfo.transLang = userInfo.optString("transLang");
            this.userInfo.gameToken = userInfo.optString("gameToken");
            this.userInfo.pkgChannel = userInfo.optString("pkgChannel");
            this.userInfo.name = userInfo.optString("name");
            this.userInfo.avatar = userInfo.optString("avatar");
            this.userInfo.portrait = userInfo.optString("portrait");
            this.userInfo.serverTime = userInfo.optString("serverTime");
            this.userInfo.cityLV = userInfo.optString("cityLV");
            this.userInfo.lordLV = userInfo.optString("lordLV");
            this.userInfo.vipLV = userInfo.optString("vipLV");
        }
    }

    public String getH5Url(String pictureId, String videoId, String extend) {
        String url = getH5Url(pictureId, videoId);

        // Skips the suffix when the base URL is empty, and it joins with "&" on the assumption
        // that the two-argument URL already has a query string.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(extend)) {
            url += "&extend=" + KGHttp.encode(extend);
        }

        return url;
    }

    protected static class UserInfo {
        public String   gameId;
        public String   serverId;
        public String   gameUid;
        public String   fpid;
        public String   lang;
        public String   transLang;
        public String   gameToken;
        public String   pkgChannel;
        public String   name;
        public String   avatar;
        public String   portrait;
        public String   serverTime;
        public String   cityLV;
        public String   lordLV;
        public String   vipLV;
    }

    protected static class Article {
        public String   articleId;
        public String   articleType;
    }
}
