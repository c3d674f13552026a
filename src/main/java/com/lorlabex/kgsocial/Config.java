/*
 * Builds the URLs for the account web pages: the base URL, an optional sub-path, then fixed game,
 * device and SDK-version query parameters. Caller-supplied name/value pairs follow, and a
 * millisecond timestamp closes the query. KGSocial fills the fields before calling buildUrl.
 */
package com.lorlabex.kgsocial;

import android.text.TextUtils;

class Config {

    private final String sdkVersion;
    String gameId;
    String baseUrl;
    String deviceId;
    String deviceName;

    Config(String sdk_version) {
        this.sdkVersion = sdk_version;
    }

    String buildUrl(String subPath, String... params) {
        StringBuilder url = new StringBuilder(256);
        url.append(baseUrl);
        if (!TextUtils.isEmpty(subPath)) {
            url.append(subPath);
        }
        url.append("?gid=").append(gameId);
        url.append("&deviceId=").append(deviceId);
        url.append("&deviceName=").append(deviceName);
        url.append("&sdk=").append(sdkVersion);

        // Pairs are appended only when their count is even, so three arguments add none, and a
        // pair with a null name or value is skipped.
        if (params != null && params.length > 0 && params.length % 2 == 0) {
            for (int i = 0; i < params.length; i += 2) {
                if (params[i] == null || params[i + 1] == null) continue;
                url.append('&');
                url.append(params[i]);
                url.append('=');
                url.append(params[i + 1]);
            }
        }
        url.append("&time_stamp=").append(System.currentTimeMillis());
        return url.toString();
    }
}
