/*
 * Holds the device, app, session and purchase properties attached to an analytics event, which
 * Gson serializes as a nested object. SerializedName gives most fields snake_case keys, while
 * unannotated fields such as gaid, lang, network and os use their Java names. Many String fields
 * start as empty strings, so they are written as "" even if never set; the others stay null and
 * are left out under Gson's defaults. The constructor fills only the app and game identity, OS,
 * SDK version and device, and everything else is set through setters.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

public class BIProperties {
    /**
     * Initialized to an empty string, so the "gaid" key is present in the output whether or not
     * setGaid is called.
     */
    private String gaid = "";
    /**
     * Has no initializer, so this stays null and is omitted from the JSON until setAndroidId is
     * called.
     */
    @SerializedName("android_id")
    private String androidId;
    @SerializedName("android_keystore_md5")
    private String androidKeystoreMd5;
    @SerializedName("app_id")
    private String appId;
    /**
     * Stored as an int, so whatever time value is kept here must fit the Java int range, at most
     * 2147483647. When unset it is written as 0.
     */
    @SerializedName("app_install_ts")
    private int appInstallTs;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_lang")
    private String deviceLang;
    /**
     * Primitive int: when unset it serializes as 0, not as a missing key.
     */
    @SerializedName("device_level")
    private int deviceLevel;
    @SerializedName("device_model_code")
    private String deviceModelCode;
    @SerializedName("device_type")
    private String deviceType;
    @SerializedName("device_uuid")
    private String deviceUuid;
    /**
     * The same int range limit as app_install_ts applies here.
     */
    @SerializedName("fpid_create_ts")
    private int fpidCreateTs;
    @SerializedName("game_uid")
    private String gameUid;
    /**
     * Unlike the two int timestamps, this one is a String, so its format is whatever the caller
     * passes.
     */
    @SerializedName("game_uid_create_ts")
    private String gameUidCreateTs;
    @SerializedName("game_server_id")
    private String gameServerId;
    /**
     * idfa, idfv and imei default to empty strings, so each of these keys is always written.
     */
    private String idfa = "";
    private String idfv = "";
    private String imei = "";
    /**
     * Separate from deviceLang: each has its own setter and key ("lang" versus "device_lang"), and
     * the constructor fills neither.
     */
    private String lang;
    @SerializedName("launch_id")
    private String launchId;
    /**
     * Held as a String, as is vipLevel, so any numeric level must be converted by the caller.
     */
    private String level;
    private String network;
    /**
     * oaid and adid start empty and are written as "" until set.
     */
    private String oaid = "";
    private String adid = "";
    private String os;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("pkg_channel")
    private String pkgChannel;
    @SerializedName("sdk_version")
    private String sdkVersion;
    @SerializedName("time_zone")
    private String timeZone;
    @SerializedName("vip_level")
    private String vipLevel;
    /**
     * Set by the constructor and also by setDevice. It is serialized under the key "device",
     * distinct from device_model_code and device_type.
     */
    private String device;
    /**
     * session_length and launch_length are ints that are written as 0 when not set.
     */
    @SerializedName("session_length")
    private int sessionLength;
    @SerializedName("launch_length")
    private int launchLength;
    /**
     * This id field and the next two start as empty strings, so their keys always appear.
     */
    @SerializedName("appsflyer_id")
    private String appsflyerId = "";
    @SerializedName("appsflyer_oaid")
    private String appsflyerOaid = "";
    @SerializedName("reyun_id")
    private String reyunId ="";
    /**
     * cpu_rate, available_memory and screen_size are Strings that default to empty, so the caller
     * must format any number before setting it.
     */
    @SerializedName("cpu_rate")
    private String cpuRate = "";
    @SerializedName("available_memory")
    private String availableMemory = "";
    @SerializedName("screen_size")
    private String screenSize = "";
    private String density = "";
    private String ip = "";
    /**
     * The purchase fields from here through price all default to empty strings, so an event
     * without a purchase still writes each of these keys as "".
     */
    @SerializedName("payment_processor")
    private String paymentProcessor = "";
    private String currency = "";
    @SerializedName("iap_product_name")
    private String iapProductName = "";
    @SerializedName("iap_product_type")
    private String iapProductType = "";
    @SerializedName("iap_product_id")
    private String iapProductId = "";
    @SerializedName("transaction_id")
    private String transactionId = "";
    /**
     * Price is a String, so the caller chooses the decimal format; no parsing or rounding happens
     * here.
     */
    private String price = "";
    /**
     * Stored as ints rather than booleans, so Gson writes numbers. When unset, both are 0.
     */
    @SerializedName("is_emulate")
    private int isEmulate;
    @SerializedName("is_root")
    private int isRoot;
    /**
     * game_version and res_version default to empty, unlike app_version and sdk_version, which
     * come from the constructor.
     */
    @SerializedName("game_version")
    private String gameVersion = "";
    @SerializedName("res_version")
    private String resVersion = "";

    /**
     * Fills seven fields. The rest keep their initializers or Java defaults: empty strings, null
     * for Strings without an initializer, and 0 for ints.
     */
    public BIProperties(String appVersion, String gameUid, String gameServerId, String os, String osVersion,  String sdkVersion, String device) {
        this.appVersion = appVersion;
        this.gameUid = gameUid;
        this.gameServerId = gameServerId;
        this.os = os;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.device = device;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getSessionLength() {
        return sessionLength;
    }

    public void setSessionLength(int sessionLength) {
        this.sessionLength = sessionLength;
    }

    public int getLaunchLength() {
        return launchLength;
    }

    public void setLaunchLength(int launchLength) {
        this.launchLength = launchLength;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAppsflyerId() {
        return appsflyerId;
    }

    public void setAppsflyerId(String appsflyerId) {
        this.appsflyerId = appsflyerId;
    }

    public String getAppsflyerOaid() {
        return appsflyerOaid;
    }

    public void setAppsflyerOaid(String appsflyerOaid) {
        this.appsflyerOaid = appsflyerOaid;
    }

    public String getReyunId() {
        return reyunId;
    }

    public void setReyunId(String reyunId) {
        this.reyunId = reyunId;
    }

    public String getCpuRate() {
        return cpuRate;
    }

    public void setCpuRate(String cpuRate) {
        this.cpuRate = cpuRate;
    }

    public String getAvailableMemory() {
        return availableMemory;
    }

    public void setAvailableMemory(String availableMemory) {
        this.availableMemory = availableMemory;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public String getPaymentProcessor() {
        return paymentProcessor;
    }

    public void setPaymentProcessor(String paymentProcessor) {
        this.paymentProcessor = paymentProcessor;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIapProductName() {
        return iapProductName;
    }

    public void setIapProductName(String iapProductName) {
        this.iapProductName = iapProductName;
    }

    public String getIapProductType() {
        return iapProductType;
    }

    public void setIapProductType(String iapProductType) {
        this.iapProductType = iapProductType;
    }

    public String getIapProductId() {
        return iapProductId;
    }

    public void setIapProductId(String iapProductId) {
        this.iapProductId = iapProductId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getIsEmulate() {
        return isEmulate;
    }

    public void setIsEmulate(int isEmulate) {
        this.isEmulate = isEmulate;
    }

    public int getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(int isRoot) {
        this.isRoot = isRoot;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidKeystoreMd5(String androidKeystoreMd5) {
        this.androidKeystoreMd5 = androidKeystoreMd5;
    }

    public String getAndroidKeystoreMd5() {
        return androidKeystoreMd5;
    }

    /**
     * app_id, launch_id and pkg_channel also exist on BIBasicBean. These copies are independent
     * and stay null here unless their own setters are called.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Takes an int, so values above 2147483647 cannot be passed without narrowing.
     */
    public void setAppInstallTs(int appInstallTs) {
        this.appInstallTs = appInstallTs;
    }

    public int getAppInstallTs() {
        return appInstallTs;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceLang(String deviceLang) {
        this.deviceLang = deviceLang;
    }

    public String getDeviceLang() {
        return deviceLang;
    }

    public void setDeviceLevel(int deviceLevel) {
        this.deviceLevel = deviceLevel;
    }

    public int getDeviceLevel() {
        return deviceLevel;
    }

    public void setDeviceModelCode(String deviceModelCode) {
        this.deviceModelCode = deviceModelCode;
    }

    public String getDeviceModelCode() {
        return deviceModelCode;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setFpidCreateTs(int fpidCreateTs) {
        this.fpidCreateTs = fpidCreateTs;
    }

    public int getFpidCreateTs() {
        return fpidCreateTs;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getGameUid() {
        return gameUid;
    }

    /**
     * Takes a String, unlike setAppInstallTs and setFpidCreateTs, which take ints.
     */
    public void setGameUidCreateTs(String gameUidCreateTs) {
        this.gameUidCreateTs = gameUidCreateTs;
    }

    public String getGameUidCreateTs() {
        return gameUidCreateTs;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public String getIdfv() {
        return idfv;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setLaunchId(String launchId) {
        this.launchId = launchId;
    }

    public String getLaunchId() {
        return launchId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs() {
        return os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * vip_level is a String. With no setter call it stays null and the key is left out.
     */
    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }
}
