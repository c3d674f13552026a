/*
 * Lists SDK failures, each constant pairing a fixed integer code with an English message. fromCode
 * turns a code back into its constant, and toJsonString serialises a constant for callers,
 * together with any data attached through setData. Because data and extra are fields of the enum
 * constant itself, the value set last on a constant is what every holder of that constant sees.
 */
package com.obterex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 错误: 每个错误有一个整数码 (与账号服务器返回的 "error" 码一致) 和一条说明.
 */
public enum ObterexError {
    ErrorUnspecific(0, "Unspecified error"),
    SdkNotInstall(1, "SDK is not installed"),
    ReflectionError(2, "Module class could not be loaded"),
    FailedToConnectToConfigServer(3, "Failed to connect to config server"),
    InvalidConfigRequestData(4, "Invalid config request data"),
    FailedToParseConfig(5, "Failed to parse config"),
    FailedToConnectToAccountServer(6, "Failed to connect to account server"),
    FailedToParseAccountResponse(7, "Failed to parse account response"),
    UserCanceledAction(8, "User canceled the action"),
    UserNotLoggedIn(9, "User is not logged in"),
    LoginFailed(10, "Login failed"),
    SessionExpired(11, "Session expired"),
    InvalidAuthToken(12, "Invalid auth token"),
    UnknownAccountType(13, "Unknown account type"),
    BadPlatformType(14, "Bad platform type"),
    CreateNewAccountError(15, "Failed to create a new account"),
    EmailNotFound(16, "Email not found"),
    FailedChangePassword(17, "Failed to change password"),
    FailedToBindWithSocialID(18, "Failed to bind with social id"),
    AccountBoundToOther(19, "Account is bound to another account"),
    RepeatBind(20, "Account is already bound"),
    AccountCanceled(21, "Account is canceled"),
    KGAccountOverflow(22, "Too many accounts"),
    FacebookAccountBoundToOther(23, "Facebook account is bound to another account"),
    GooglePlusAccountBoundToOther(24, "Google account is bound to another account"),
    TwitterAccountBoundToOther(25, "Twitter account is bound to another account"),
    VkAccountBoundToOther(26, "VK account is bound to another account"),
    WechatAccountBoundToOther(27, "WeChat account is bound to another account"),
    FacebookGetFriendsDataFailed(28, "Failed to get Facebook friends data"),
    GooglePlusConnectionFailed(29, "Google connection failed"),
    GooglePlusCurrentPersonIsNull(30, "Google current person is null"),
    VkException(31, "VK error"),
    WechatLoginFailed(32, "WeChat login failed"),
    WechatUserCancel(33, "WeChat login canceled"),
    WechatGetUserDataFailed(34, "Failed to get WeChat user data"),
    WechatNotInWhiteList(35, "WeChat app is not in the white list"),
    LorlaBexLoginFailed(36, "LorlaBex login failed"),
    LorlaBexAuthFailed(37, "LorlaBex auth failed");

    private final int intValue;
    private final String errorMsg;
    /**
     * Set through setData and read only by toJsonString.
     */
    private JSONObject data;
    private String extra;

    ObterexError(int intValue, String errorMsg) {
        this.intValue = intValue;
        this.errorMsg = errorMsg;
    }

    /**
     * Linear scan over values(), with ErrorUnspecific for an unknown code; for example,
     * fromCode(12) gives InvalidAuthToken and fromCode(99) gives ErrorUnspecific.
     */
    public static ObterexError fromCode(int code) {
        for (ObterexError error : values()) {
            if (error.intValue == code) {
                return error;
            }
        }
        return ErrorUnspecific;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * 账号模块用: 冲突的平台 id 等附加信息.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Returns the same English text as getErrorMsg; no translation happens here.
     */
    public String getLocalizedErrorMsg() {
        return errorMsg;
    }

    public String toJsonString() {
        // Produces, for example, {"error_code":12,"error_message":"Invalid auth token"}; the data
        // key appears only after setData has stored a non-null object.
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", intValue);
            json.put("error_message", errorMsg);
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, so the returned string still holds the keys that
            // were put before it.
            e.printStackTrace();
        }
        return json.toString();
    }
}
