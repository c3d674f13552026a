package com.lorlabex.privacy;

/**
 * Addresses of the four mainland policy documents linked from the local consent text; they are
 * shipped as pages in the assets so the dialog works before any server config is known.
 */
public final class Constant {

    private static final String CN_DOC_DIR = "file:///android_asset/sdk-privacy-policy/cn/";

    private Constant() {
    }

    public static String getUserAgreementUrl() {
        return CN_DOC_DIR + "user_agreement.html";
    }

    public static String getPrivacyPolicyUrl() {
        return CN_DOC_DIR + "privacy_policy.html";
    }

    public static String getChildProtectionUrl() {
        return CN_DOC_DIR + "child_protection.html";
    }

    public static String getThirdSdkUrl() {
        return CN_DOC_DIR + "third_sdk.html";
    }
}
