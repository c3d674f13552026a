/*
 * Builds the community H5 page URL: the orientation-selected base and path, followed by
 * URL-encoded user, device and SDK query parameters, the tracking key and notch-aware layout
 * margins. Orientation 0 uses baseUrl and path; any other value uses baseUrlV2 and pathV2.
 */
package com.lorlabex.sdk_community;

import android.text.TextUtils;

import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.KGHttp;

public final class KGConfigImpl extends KGConfig {

    @Override
    public String sdkVersion() { return "2.3"; }

    @Override
    public String getH5Url(String pictureId, String videoId) {
        String baseUrl = (orientation == 0 ? this.baseUrl : this.baseUrlV2);
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl + "/" + (orientation == 0 ? path : pathV2));
        sb.append("?gameid=").append(KGHttp.encode(userInfo.gameId));
        sb.append("&sid=").append(KGHttp.encode(userInfo.serverId));
        sb.append("&fpid=").append(KGHttp.encode(userInfo.fpid));
        sb.append("&uid=").append(KGHttp.encode(userInfo.gameUid));
        sb.append("&os=").append(KGHttp.encode(os));
        sb.append("&channel=").append(KGHttp.encode(userInfo.pkgChannel));
        sb.append("&lang=").append(KGHttp.encode(userInfo.lang));
        sb.append("&game_token=").append(KGHttp.encode(userInfo.gameToken));
        sb.append("&sdk_version=").append(KGHttp.encode(sdkVersion()));
        sb.append("&track_key=").append(KGHttp.encode(biTrackKey));
        sb.append("&name=").append(KGHttp.encode(userInfo.name));
        sb.append("&avatar=").append(KGHttp.encode(userInfo.avatar));
        sb.append("&portrait=").append(KGHttp.encode(userInfo.portrait));
        sb.append("&server_time=").append(KGHttp.encode(userInfo.serverTime));
        sb.append("&city_lv=").append(KGHttp.encode(userInfo.cityLV));
        sb.append("&lord_lv=").append(KGHttp.encode(userInfo.lordLV));
        sb.append("&vip_lv=").append(KGHttp.encode(userInfo.vipLV));

        // Reads the notch width fresh from Util rather than the cutoutWidth field, so a width
        // parsed from config does not affect it; with a notch of 80 and a scale of 1.5 this gives
        // 80 + 21 = 101.
        int topMargin = Util.getMaxNotchWidth() + (int)(UIUtil.calculateScale(new int[]{1280, 720}) * 14F);
        int bottomMargin = 0;

        sb.append("&top=")
            .append(topMargin);

        sb.append("&bottom=")
            .append(bottomMargin);

        // videoId is sent as article_type and pictureId as article_id; each is left out when null
        // or empty.
        if (!TextUtils.isEmpty(videoId)) {
            sb.append("&article_type=").append(KGHttp.encode(videoId));
        }

        if (!TextUtils.isEmpty(pictureId)) {
            sb.append("&article_id=").append(KGHttp.encode(pictureId));
        }

        return sb.toString();
    }


}
