/*
 * Holds per-session CMS settings and builds the URLs the CMS web pages load. Package-private
 * setters fill the inner UserInfo, and getTabUrl, getInitCmsUrl and buildUrl append those fields,
 * cmsBaseUrl and sdkVersion as query parameters, so the user fields should be set before a URL is
 * built. Device memory and model are gathered into JSON at construction and again on reset. The
 * gold and diamond balance setters notify their open native window, which they look up by id
 * through KGWindowManager.
 */
package com.lorlabex.cms;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorlabex.cms.views.KGBrowserView;
import com.lorlabex.cms.views.KGGiftView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.http.KGHttp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KGCMSConfig {
    public final UserInfo               userInfo;
    public String                       sdkVersion;
    public String                       cmsBaseUrl;
    public String                       activityBaseUrl;
    public String                       anniversaryBaseUrl;
    public String                       reservoirBaseUrl;
    public String                       activityEntryBaseUrl;
    public String                       reservoirSecret;
    public long                         maskCancelSeconds;
    public boolean                      isExistGiftBag;
    public boolean                      hasShareRedDot;
    public List<String>                 supportPayChannel;
    public Map<String, KGCmsInfo>       activityInfos;
    public Map<String, KGCmsInfo>       activityEntryInfos;
    public Map<String, KGCmsInfo>       personalGiftInfos;
    public int                          isUseDiamond;
    public boolean                      isPreloadCms;
    public boolean                      isPreloadActivity;
    public boolean                      isPreloadPrg;
    public String                       defaultIapList;
    public String                       appStoreIapList;
    public String                       windowBg;
    public String                       trackKey;
    /**
     * Starts as "0"; unlike getGoldCount, getDiamondCount returns it as stored, including null.
     */
    private String                      diamondCount      = "0";
    private String                      goldCount;
    /**
     * Filled by callers through getTabInfos, which returns this list itself; getTabUrl and
     * setTabDot index into it.
     */
    private final ArrayList<TabInfo>    tabInfos;
    /**
     * URL-encoded form of deviceInfoString, sent as device_info by getInitCmsUrl.
     */
    public String                       deviceInfo;
    public String                       deviceInfoString;


    /**
     * Starts with empty collections, maskCancelSeconds of 60 and all preload flags on. Device info
     * is read here, so KGTools.getActivity() must return an activity at construction, since
     * getSystemService is called on it directly.
     */
    KGCMSConfig(String sdkVersion) {
        this.sdkVersion         = sdkVersion;
        this.userInfo           = new UserInfo();
        this.tabInfos           = new ArrayList<>();
        this.supportPayChannel  = new ArrayList<>();
        this.activityInfos      = new ArrayMap<>();
        this.personalGiftInfos  = new ArrayMap<>();
        this.activityEntryInfos = new ArrayMap<>();
        this.maskCancelSeconds  = 60;
        this.isPreloadCms       = true;
        this.isPreloadActivity  = true;
        this.isPreloadPrg       = true;
        initDeviceInfo();
    }

    /**
     * Reads total and available device memory from ActivityManager and the heap limit and current
     * size from Runtime. Each is converted from bytes to megabytes by dividing by 1024 twice, so
     * 4294967296 bytes becomes 4096. The maker, model and OS are then added to one JSON object.
     */
    private void initDeviceInfo() {
        ActivityManager am = (ActivityManager) KGTools.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        final long device_total_memory = outInfo.totalMem / 1024 / 1024;
        final long device_avail_memory = outInfo.availMem / 1024 / 1024;
        float app_max_memory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        float app_current_total_memory = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        final String device_type = Build.MANUFACTURER + " " + Build.MODEL;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "device_total_memory", device_total_memory);
        JsonUtil.put(json, "device_avail_memory", device_avail_memory);
        JsonUtil.put(json, "app_max_memory", app_max_memory);
        JsonUtil.put(json, "app_current_total_memory", app_current_total_memory);
        JsonUtil.put(json, "device_type", device_type);
        JsonUtil.put(json, "device_os", "android");
        this.deviceInfoString = StrUtil.toString(json);
        this.deviceInfo = URLEncoder.encode(deviceInfoString);
    }

    /**
     * Clears the URLs, user identity, tabs, pay channels and CMS info maps, restores the preload
     * flags and re-reads device memory. sdkVersion, maskCancelSeconds, isUseDiamond, the IAP
     * lists, windowBg, trackKey and both balances keep their values.
     */
    void reset() {
        cmsBaseUrl              = null;
        activityBaseUrl         = null;
        anniversaryBaseUrl      = null;
        reservoirBaseUrl        = null;
        activityEntryBaseUrl    = null;
        reservoirSecret         = null;
        hasShareRedDot          = false;
        isExistGiftBag          = false;
        userInfo.reset();
        tabInfos.clear();
        supportPayChannel.clear();
        activityInfos.clear();
        personalGiftInfos.clear();
        activityEntryInfos.clear();
        isPreloadCms            = true;
        isPreloadActivity       = true;
        isPreloadPrg            = true;
        initDeviceInfo();
    }

    public ArrayList<TabInfo> getTabInfos() {
        return tabInfos;
    }

    public String getTabUrl(int index) {
        return getTabUrl(index, false);
    }

    /**
     * Builds cmsBaseUrl plus the tab path or /details/<articleId>, followed by the user parameters
     * and the current time. index must be inside tabInfos or ArrayList.get throws; a null field is
     * appended as the text null.
     */
    public String getTabUrl(int index, boolean isArticle) {
        TabInfo tabInfo = tabInfos.get(index);

        StringBuilder builder = new StringBuilder();
        builder.append(cmsBaseUrl);

        // For a tab with articleId "42", getTabUrl(i, true) gives base +
        // "/details/42?...&is_show_back_button=0". With isArticle false or an empty articleId, the
        // tab path is used and the flag is 1.
        boolean articleToggle = !TextUtils.isEmpty(tabInfo.getArticleId()) && isArticle;
        if (!articleToggle) {
            builder.append(tabInfo.getPath());
        } else {
            builder.append("/details/").append(tabInfo.getArticleId());
        }

        builder.append("?gameid=")      .append(userInfo.gameId);
        builder.append("&king=")        .append(userInfo.serverId);
        builder.append("&lang=")        .append(userInfo.lang);
        builder.append("&uid=")         .append(userInfo.gameUid);
        builder.append("&fpid=")        .append(userInfo.fpid);
        builder.append("&city_level=")  .append(userInfo.cityLevel);
        builder.append("&platform=")    .append("android");
        builder.append("&pkg_channel=") .append(userInfo.pkgChannel);
        builder.append("&game_token=")  .append(userInfo.gameToken);
        builder.append("&sdk=")         .append(sdkVersion);
        builder.append("&time_stamp=")  .append(System.currentTimeMillis());
        builder.append("&is_show_back_button=")
                                        .append(articleToggle ? "0" : "1");
        // Only extend is passed through KGHttp.encode; every other value is appended unencoded.
        if (!TextUtils.isEmpty(tabInfo.getExtend())) {
            builder.append("&extend=")  .append(KGHttp.encode(tabInfo.getExtend()));
        }
        return builder.toString();
    }

    /**
     * Unlike the tab URLs, this one carries device_info and no time stamp.
     */
    public String getInitCmsUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(cmsBaseUrl);
        builder.append("/api/cms/initCms");
        builder.append("?gameid=")      .append(userInfo.gameId);
        builder.append("&king=")        .append(userInfo.serverId);
        builder.append("&lang=")        .append(userInfo.lang);
        builder.append("&uid=")         .append(userInfo.gameUid);
        builder.append("&fpid=")        .append(userInfo.fpid);
        builder.append("&city_level=")  .append(userInfo.cityLevel);
        builder.append("&platform=")    .append("android");
        builder.append("&pkg_channel=") .append(userInfo.pkgChannel);
        builder.append("&game_token=")  .append(userInfo.gameToken);
        builder.append("&sdk=")         .append(sdkVersion);
        builder.append("&device_info=") .append(deviceInfo);
        return builder.toString();
    }

    void setGameId(String gameId) {
        this.userInfo.gameId = gameId;
    }

    void setServerId(String serverId) {
        this.userInfo.serverId = serverId;
    }

    void setLang(String lang) {
        this.userInfo.lang = lang;
    }

    void setGameUid(String gameUid) {
        this.userInfo.gameUid = gameUid;
    }

    void setFpid(String fpid) {
        this.userInfo.fpid = fpid;
    }

    void setPkgChannel(String pkgChannel) {
        this.userInfo.pkgChannel = pkgChannel;
    }

    void setGameToken(String gameToken) {
        this.userInfo.gameToken = gameToken;
    }
    void setGameUserName(String gameUserName) {
        this.userInfo.gameUserName = gameUserName;
    }
    void setAnniToken(String anniToken) {
        this.userInfo.anniToken = anniToken;
    }
    void setCityLevel(String cityLevel) {
        this.userInfo.cityLevel = cityLevel;
    }

    /**
     * 设置红点
     * */
    public void setTabDot(int index, boolean isOn){
        // index must be a valid tabInfos position.
        TabInfo item = tabInfos.get(index);
        item.setHasRedDot(isOn);
    }

    /**
     * 错误页面
     * */
    public String getErrorHtmlPath(int wvWidth)  {
        // Targets the bundled offline page; the time stamp makes each returned URL distinct.
        return "file:///android_asset/cms-offline/offline.html?clientWidth=" + wvWidth + "&time_stamp=" + System.currentTimeMillis();
    }

    /**
     * 构建url
     * */
    public String buildUrl(String url, String params, String ...keyVal) {
        StringBuilder builder = new StringBuilder(256);

        builder.append(url);

        if (!TextUtils.isEmpty(params)) {
            builder.append(params);
        }

        if (!TextUtils.isEmpty(builder)){
            if (builder.indexOf("?") < 0) {
                builder.append('?');
            } else {
                builder.append('&');
            }
        }
        builder.append("gameid=")      .append(userInfo.gameId);
        builder.append("&king=")       .append(userInfo.serverId);
        builder.append("&lang=")       .append(userInfo.lang);
        builder.append("&uid=")        .append(userInfo.gameUid);
        builder.append("&fpid=")       .append(userInfo.fpid);
        builder.append("&platform=")   .append("android");
        builder.append("&pkg_channel=").append(userInfo.pkgChannel);
        builder.append("&game_token=") .append(userInfo.gameToken);
        builder.append("&city_level=") .append(userInfo.cityLevel);
        builder.append("&sdk=")        .append(sdkVersion);
        builder.append("&isUseDiamond=")
                .append(isUseDiamond);
        // Extras are read as key, value pairs. An odd count drops them all, and a pair with a null
        // member is skipped, so ("k","v","x",null) adds only &k=v. Nothing is encoded.
        if(keyVal != null && keyVal.length > 0 && keyVal.length % 2 == 0){
            for(int i = 0;i < keyVal.length;i += 2){
                if(keyVal[i] != null && keyVal[i + 1] != null){
                    builder.append('&')
                            .append(keyVal[i])
                            .append('=')
                            .append(keyVal[i + 1]);
                }
            }
        }
        builder.append("&time_stamp=").append(System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * 设置礼包金币余额
     * */
    void setGoldCount(String balance) {
        // TextUtils.equals treats two nulls as equal, so the cms_gift window is refreshed only on
        // a real change; if that window is not open, the value is just stored.
        if (!TextUtils.equals(this.goldCount, balance)) {
            this.goldCount = balance;
            KGGiftView nativeWindow = (KGGiftView) KGWindowManager.getNativeWindow("cms_gift");
            if (nativeWindow != null) {
                nativeWindow.updateGoldCount();
            }
        }
    }

    /**
     * 获取礼包金币余额
     * */
    public String getGoldCount() {
        // Null or empty balances read as "0".
        return TextUtils.isEmpty(goldCount) ? "0" : goldCount;
    }

    /**
     * 获取iap 配置
     * */

    public String getIapConfig() {
        // A non-empty app-store list wins; otherwise the default list is used.
        return TextUtils.isEmpty(appStoreIapList) ? StrUtil.toString(defaultIapList, "") : StrUtil.toString(appStoreIapList, "");
    }

    public void setDiamondCount(String diamondCount){
        // Same change-only pattern as setGoldCount, refreshing the cms_activity2 window.
        if(!TextUtils.equals(this.diamondCount,diamondCount)){
            this.diamondCount = diamondCount;
            KGBrowserView view = (KGBrowserView)KGWindowManager.getNativeWindow("cms_activity2");
            if (view != null) {
                view.changeDiamondCount();
            }
        }
    }

    public String getDiamondCount(){
        return diamondCount;
    }


    /**
     * Identity fields appended by the URL builders; gameUserName and anniToken are stored but not
     * used by any URL built here.
     */
    public class UserInfo {
        public String      gameId;
        public String      serverId;
        public String      lang;
        public String      gameUid;
        public String      gameUserName;
        public String      fpid;
        public String      pkgChannel;
        public String      gameToken;
        public String      anniToken;
        public String      cityLevel;

        /**
         * After this, URLs built before new setters run carry the text null for each user
         * parameter.
         */
        void reset() {
            fpid         = null;
            gameId       = null;
            gameUid      = null;
            lang         = null;
            pkgChannel   = null;
            serverId     = null;
            gameToken    = null;
            gameUserName = null;
            anniToken    = null;
            cityLevel    = null;
        }
    }
}
