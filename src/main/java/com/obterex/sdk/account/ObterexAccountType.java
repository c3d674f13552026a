/*
 * Lists the login kinds. Each belongs to a Group that names its server API, and each carries a
 * short platform code, "fp" for non-social kinds. fromString maps loose names, upper or lower
 * case, to a kind. fromIntType and toIntType convert between kinds and integer codes through one
 * shared table that has gaps.
 */
package com.obterex.sdk.account;

import com.lorlabex.tools.KGLog;

import java.util.Arrays;

public enum ObterexAccountType {
    Express(Group.Express), Email(Group.Email), Mobile(Group.Mobile),

    /**
     * Social kinds carry short codes, and fromString also accepts these codes.
     */
    Facebook(Group.Social, "fb"), VK(Group.Social, "vk"), WeChat(Group.Social, "wx"),
    GooglePlus(Group.Social, "gp"), LorlaBex(Group.Social, "kg"), Twitter(Group.Social, "twitter")
    ;

    public enum Group {
        Express("express_signin"), Email("signin"), Mobile("todo"),
        Social("login_with_sns"),
        ;

        /**
         * The same API name is returned by getApi for every kind in the group.
         */
        private final String api;

        Group(String api) {
            this.api = api;
        }

    }
    private final Group group;
    private final String platform;

    /**
     * Express, Email and Mobile all report the platform "fp".
     */
    ObterexAccountType(Group group) {
        this.group = group;
        this.platform = "fp";
    }

    ObterexAccountType(Group group, String platform) {
        this.group = group;
        this.platform = platform;
    }

    public Group getGroup() {
        return this.group;
    }

    public String getApi() {
        return this.group.api;
    }

    /**
     * Returns the constant name, for example "Facebook", not the code "fb". Non-social kinds give
     * null.
     */
    public String getSocialType() {
        if (group.equals(Group.Social)) {
            return this.name();
        }
        return null;
    }

    public String getSocialPlatform() {
        return platform;
    }

    public static ObterexAccountType fromString(String type) {
        if (type == null) {
            KGLog.w("ObterexAccountType", "DebugAccountType ObterexAccountType fromString name = null");
            return null;
        }
        // Matching ignores case, so "FB" and "FaceBook" both give Facebook. An unknown name
        // returns null without the log entry that null input gets.
        switch (type.toLowerCase()) {
            case "fb":
            case "facebook":
                return Facebook;
            case "vk":
                return VK;
            case "kg":
            case "lorlabex":
                return LorlaBex;
            case "express":
                return Express;
            case "email":
                return Email;
            case "mobile":
                return Mobile;
            case "wechat":
            case "wx":
                return WeChat;
            case "gp":
            case "googleplus":
                return GooglePlus;
            case "twitter":
                return Twitter;
            default:
                return null;
        }
    }

    public static ObterexAccountType fromIntType(int type) {
        // The array index is the code: 0 Express, 1 Email, 2 Facebook, 3 VK, 4 WeChat, 5
        // GooglePlus, 7 LorlaBex, 11 Twitter. Codes 6 and 8–10 give null, and Mobile has no code.
        // A value outside 0–11 throws ArrayIndexOutOfBoundsException.
        ObterexAccountType[] values = new ObterexAccountType[]{
                Express,
                ObterexAccountType.Email,
                ObterexAccountType.Facebook,
                ObterexAccountType.VK,
                ObterexAccountType.WeChat,
                ObterexAccountType.GooglePlus,
                null,
                ObterexAccountType.LorlaBex,
                null,
                null,
                null,
                ObterexAccountType.Twitter
        };
        return values[type];
    }

    public static int toIntType(ObterexAccountType type) {
        ObterexAccountType[] values = new ObterexAccountType[]{
                Express,
                ObterexAccountType.Email,
                ObterexAccountType.Facebook,
                ObterexAccountType.VK,
                ObterexAccountType.WeChat,
                ObterexAccountType.GooglePlus,
                null,
                ObterexAccountType.LorlaBex,
                null,
                null,
                null,
                ObterexAccountType.Twitter
        };
        // indexOf gives -1 for Mobile. A null argument gives 6, the first null slot.
        return Arrays.asList(values).indexOf(type);
    }
}
