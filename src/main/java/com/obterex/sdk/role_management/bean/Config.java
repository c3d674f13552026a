/*
 * Holds the settings for role management, filled through setters that return this so they can be
 * chained. Every value stays null until it is set. The IV is read only as bytes, and when it is
 * unset the result is an empty array rather than null.
 */
package com.obterex.sdk.role_management.bean;

import com.milavia.sdk.base.utils.FunIOUtil;

/**
 * 角色管理的配置: 服务地址, 应用id, 加密和签名用的密钥
 */
public class Config {
    /**
     * None of the fields are checked when set, so a getter returns null for any value that was
     * never given.
     */
    private String appId;
    private String serverUrl;
    private String apiIv;
    private String apiKey;
    private String appSecret;
    private String pkgChannel;
    private String lang;

    /**
     * Each setter returns this, so a whole Config can be built in one chain such as new
     * Config().setAppId(a).setServerUrl(b).
     */
    public Config setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Config setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public Config setApiIv(String apiIv) {
        this.apiIv = apiIv;
        return this;
    }

    public Config setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public Config setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public Config setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
        return this;
    }

    public Config setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public String getLang() {
        return lang;
    }

    // AES 向量: api_iv 的 UTF-8 字节
    public byte[] getApiIvBytes() {
        // A null apiIv gives a zero-length array instead of throwing, so callers always get an
        // array back.
        return apiIv == null ? new byte[0] : apiIv.getBytes(FunIOUtil.UTF8_CHARSET);
    }
}
