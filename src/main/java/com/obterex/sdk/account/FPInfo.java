/*
 * Mutable holder for account SDK settings: app credentials, server, language, device data,
 * channel, game area and privacy flag. merge overlays the set values of another instance onto this
 * one. restoreAgreePrivacy recomputes the privacy default from the area and the Korea check.
 */
package com.obterex.sdk.account;

import com.obterex.sdk.account.impl.ConfigManager;

public final class FPInfo {
    public String AppId;              // app ID
    public String ApiKey;            // api Key
    public String ServerUrl;          // server host
    /**
     * The default "v1" holds until a merge brings a non-empty version.
     */
    public String ApiVersion = "v1";                            // api version
    public String lang;            // default i18n
    public String SmVOrganization; // sm organization
    public String SmVAppid;        // sm appid
    public String fpDeviceId;         // device id
    public String fpDeviceToken;      // device token
    public String pkgChannel;         // package channel

    public FPAccountAreaEnum gameArea = FPAccountAreaEnum.GLOBAL;  // game area , enum {CN, GLOBAL}
    /**
     * merge never copies this flag. Only FPAccountSDK.init, agreePrivacy and restoreAgreePrivacy
     * set it.
     */
    public boolean isDefaultPrivacyAgree = false;       // has privacy agreement

    public String
            AppSecret;       // app secret

    public byte[]
            ApiIV;         // api IV

    public FPInfo() {

    }

    public void agreePrivacy() {
        this.isDefaultPrivacyAgree = true;
    }

    public void restoreAgreePrivacy() {
        // GLOBAL outside Korea means agreed by default; CN, or GLOBAL in Korea, means not.
        if (this.gameArea == FPAccountAreaEnum.GLOBAL && ConfigManager.getInstance().isKorea() == false) {
            this.isDefaultPrivacyAgree = true;
        } else {
            this.isDefaultPrivacyAgree = false;
        }
    }

    /**
     * info must not be null, because its fields are read directly. A String field is copied only
     * when it is non-null and non-empty, so "" never erases a stored value.
     */
    public void merge(FPInfo info) {
        if (info.AppId != null && !info.AppId.isEmpty()) {
            this.AppId = info.AppId;
        }

        if (info.AppSecret != null && !info.AppSecret.isEmpty()) {
            this.AppSecret = info.AppSecret;
        }
        if (info.ApiKey != null && !info.ApiKey.isEmpty()) {
            this.ApiKey = info.ApiKey;
        }
        if (info.ServerUrl != null && !info.ServerUrl.isEmpty()) {
            this.ServerUrl = info.ServerUrl;
        }
        if (info.lang != null && !info.lang.isEmpty()) {
            this.lang = info.lang;
        }
        if (info.SmVOrganization != null && !info.SmVOrganization.isEmpty()) {
            this.SmVOrganization = info.SmVOrganization;
        }
        if (info.SmVAppid != null && !info.SmVAppid.isEmpty()) {
            this.SmVAppid = info.SmVAppid;
        }
        if (info.fpDeviceId != null && !info.fpDeviceId.isEmpty()) {
            this.fpDeviceId = info.fpDeviceId;
        }
        if (info.fpDeviceToken != null && !info.fpDeviceToken.isEmpty()) {
            this.fpDeviceToken = info.fpDeviceToken;
        }
        if (info.pkgChannel != null && !info.pkgChannel.isEmpty()) {
            this.pkgChannel = info.pkgChannel;
        }
        if (info.ApiVersion != null && !info.ApiVersion.isEmpty()) {
            this.ApiVersion = info.ApiVersion;
        }
        // A non-null area always ends up stored. The inequality test only skips assigning the same
        // value.
        if (info.gameArea != null && this.gameArea != info.gameArea) {
            this.gameArea = info.gameArea;
        }
        // An IV is taken only when it is longer than 8 bytes. A 16-byte IV replaces the old one,
        // but an empty or 8-byte array leaves it unchanged.
        if (info.ApiIV != null && info.ApiIV.length > 8) {
            this.ApiIV = info.ApiIV;
        }
    }
}
