/*
 * Holds the SDK's runtime settings (passport and config endpoints, their versions and the
 * environment name) as mutable static fields with defaults, and resolves which endpoint callers
 * should use. update overwrites fields from a string map, reset restores the defaults, and the
 * getters choose between an endpoint set on ObterexSdk, the dev field when the environment is
 * "sandbox", and the production field. update reads environment while deciding which passport
 * field to write, so the order in which environment and endpoints are set matters. It also maps
 * device language codes to English language names through a fixed table.
 */
package com.obterex.sdk.utils;

import com.obterex.sdk.ObterexSdk;
import com.lorlabex.tools.KGLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides runtime constants.
 * <p>
 * e.g. system runtime environment variables such as `environment`
 */
public class RuntimeConstantsUtils {

    private final static String LOG_TAG = "RuntimeConstantsUtils";

    /**
     * getConfigEndpoint chooses between these two unless ObterexSdk.configServerEndpoint is set;
     * update never writes configEndpointDev.
     */
    private static String configEndpoint = "https://config.vendor.example/api/config";
    private static String configEndpointDev = "https://config-stage.vendor.example/api/config";
    private static String configVersion = "4.0";

    /**
     * Only the literals "sandbox" and "production" are tested, so any other value, e.g. "staging",
     * routes to the production endpoints while isProduction still returns false.
     */
    private static String environment = "production";

    private static String passportClientEndpoint = "https://passport.vendor.example/client_api.php";
    private static String passportClientEndpointDev = "https://passport-dev.vendor.example/client_api.php";

    private static String passportServerEndpoint = "https://passport.vendor.example/server_api.php";
    private static String passportServerEndpointDev = "https://passport-dev.vendor.example/server_api.php";

    private static String passportVersion = "3";

    /**
     * Keys are the codes getLanguageCode matches directly, plus "zh_CN" and "zh_TW", which
     * getLanguageTag builds for Chinese; values are English names.
     */
    private static final Map<String, String> supportedLanguages;

    static {
        supportedLanguages = new HashMap<>();
        supportedLanguages.put("ar", "Arabic");
        supportedLanguages.put("nl", "Dutch");
        supportedLanguages.put("en", "English");
        supportedLanguages.put("fr", "French");
        supportedLanguages.put("de", "German");
        supportedLanguages.put("id", "Indonesian");
        supportedLanguages.put("it", "Italian");
        supportedLanguages.put("ja", "Japanese");
        supportedLanguages.put("ko", "Korean");
        supportedLanguages.put("nb", "Norwegian");
        supportedLanguages.put("pl", "Polish");
        supportedLanguages.put("pt", "Portuguese");
        supportedLanguages.put("ru", "Russian");
        supportedLanguages.put("zh_CN", "Simplified Chinese");
        supportedLanguages.put("es", "Spanish");
        supportedLanguages.put("sv", "Swedish");
        supportedLanguages.put("th", "Thai");
        supportedLanguages.put("zh_TW", "Traditional Chinese");
        supportedLanguages.put("tr", "Turkish");
    }

    /**
     * Reset to default endpoints
     */
    public static void reset() {
        // Reassigns every endpoint, version and environment field to the same values as its
        // declaration; supportedLanguages is left as it is.
        passportClientEndpointDev = "https://passport-dev.vendor.example/client_api.php";
        passportServerEndpointDev = "https://passport-dev.vendor.example/server_api.php";

        passportClientEndpoint = "https://passport.vendor.example/client_api.php";
        passportServerEndpoint = "https://passport.vendor.example/server_api.php";

        passportVersion = "3";

        configEndpointDev = "https://config-stage.vendor.example/api/config";
        configEndpoint = "https://config.vendor.example/api/config";

        configVersion = "4.0";

        environment = "production";
    }


    /**
     * 迭代获取的参数
     * @param map may contain the keys "passport_client_api_endpoint",
     *            "passport_server_api_endpoint", "passport_version",
     *            "config_version", "environment" and "config_endpoint"
     */
    public static void update(Map<String, String> map) {

        // A null map leaves every field unchanged and also skips the logging below.
        if (map == null) {
            return;
        }

        if (map.containsKey("passport_client_api_endpoint")) {
            // This uses the environment as it stood before this call, because environment is only
            // written further down in this method.
            if ("sandbox".equals(environment)) {
                passportClientEndpointDev = map.get("passport_client_api_endpoint");
            } else {
                // Outside sandbox, an endpoint set on ObterexSdk takes priority over the value in
                // the map.
                if (ObterexSdk.passportClientEndpoint != null) {
                    passportClientEndpoint = ObterexSdk.passportClientEndpoint;
                } else {
                    passportClientEndpoint = map.get("passport_client_api_endpoint");
                }
            }
        }

        if (map.containsKey("passport_server_api_endpoint")) {
            if ("sandbox".equals(environment)) {
                passportServerEndpointDev = map.get("passport_server_api_endpoint");
            } else {
                if (ObterexSdk.passportServerEndpoint != null) {
                    passportServerEndpoint = ObterexSdk.passportServerEndpoint;
                } else {
                    passportServerEndpoint = map.get("passport_server_api_endpoint");
                }
            }
        }

        // Keys are tested with containsKey, so a key that is present with a null value stores
        // null.
        if (map.containsKey("passport_version")) {
            passportVersion = map.get("passport_version");
        }

        if (map.containsKey("config_version")) {
            configVersion = map.get("config_version");
        }

        // Written after the passport keys. For example, with environment "production" and a map
        // holding environment "sandbox" plus passport_client_api_endpoint X (no ObterexSdk
        // override), X lands in passportClientEndpoint, but the getter then returns
        // passportClientEndpointDev.
        if (map.containsKey("environment")) {
            environment = map.get("environment");
        }

        if (map.containsKey("config_endpoint")) {
            // Unlike the passport endpoints, this is stored as given; getConfigEndpoint still
            // applies ObterexSdk.configServerEndpoint and the sandbox choice when it is read.
            configEndpoint = map.get("config_endpoint");
        }

        // The logged endpoints come from the getters, so they show resolved values including
        // ObterexSdk overrides, which may differ from the fields just written.
        KGLog.i(LOG_TAG, " # Environment: " + environment);
        KGLog.i(LOG_TAG, " # FPCS API Endpoint: " + getConfigEndpoint());
        KGLog.i(LOG_TAG, " # Passport Client API Endpoint: " + getPassportClientEndpoint());
        KGLog.i(LOG_TAG, " # Passport Server API Endpoint: " + getPassportServerEndpoint());
    }

    public static String getConfigEndpoint() {
        // An endpoint set on ObterexSdk applies in every environment; otherwise sandbox selects
        // the dev URL.
        if (ObterexSdk.configServerEndpoint != null) {
            return ObterexSdk.configServerEndpoint;
        } else {
            if ("sandbox".equals(environment)) {
                return configEndpointDev;
            } else {
                return configEndpoint;
            }
        }
    }

    public static String getConfigVersion() {
        return configVersion;
    }

    public static String getEnvironment() {
        return environment;
    }

    public static String getPassportClientEndpoint() {
        // In sandbox the dev field is returned, which update writes while the environment is
        // sandbox.
        if ("sandbox".equals(getEnvironment())) {
            if (ObterexSdk.passportClientEndpoint != null) {
                return ObterexSdk.passportClientEndpoint;
            } else {
                return passportClientEndpointDev;
            }
        } else {
            if (ObterexSdk.passportClientEndpoint != null) {
                return ObterexSdk.passportClientEndpoint;
            } else {
                return passportClientEndpoint;
            }
        }
    }

    public static String getPassportServerEndpoint() {
        // As with the client endpoint, the ObterexSdk override wins in both branches, so the
        // environment only matters when that override is null.
        if ("sandbox".equals(getEnvironment())) {
            if (ObterexSdk.passportServerEndpoint != null) {
                return ObterexSdk.passportServerEndpoint;
            } else {
                return passportServerEndpointDev;
            }
        } else {
            if (ObterexSdk.passportServerEndpoint != null) {
                return ObterexSdk.passportServerEndpoint;
            } else {
                return passportServerEndpoint;
            }
        }
    }

    public static String getPassportVersion() {
        return passportVersion;
    }

    /**
     * Checks if the environment is production.
     *
     * @return whether the environment is production.
     */
    public static boolean isProduction() {
        // Exact match, so a null environment stored by update gives false.
        return "production".equals(environment);
    }

    /**
     * Returns the ISO 639-1 code of the device language if it is supported.
     * For a language name, use `getLanguageTag()`.
     *
     * @return language code, "en" if the device language is not supported
     */
    public static String getLanguageCode() {
        // Chinese entries are keyed "zh_CN"/"zh_TW", so a Chinese device gets "en" here unless
        // DeviceUtils.getLanguage returns one of those keys; only getLanguageTag maps "zh" to a
        // region.
        String language = DeviceUtils.getLanguage(Locale.getDefault());

        if (RuntimeConstantsUtils.supportedLanguages.containsKey(language)) {
            return language;
        }

        return "en";
    }


    /**
     * Returns the English name of the device language rather than its code, falling back to
     * "English".
     */
    public static String getLanguageTag() {
        String language = DeviceUtils.getLanguage(Locale.getDefault());

        if (language.equals("zh")) {
            // Only CN and SG count as Simplified; any other country, including an empty one that
            // yields "zh_", maps to "zh_TW" and so to "Traditional Chinese".
            String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

            if (locale.equals("zh_CN") || locale.equals("zh_SG")) {
                language = "zh_CN";
            } else {
                language = "zh_TW";
            }
        }

        // An unlisted code, e.g. "vi", falls through to "English".
        if (RuntimeConstantsUtils.supportedLanguages.containsKey(language)) {
            return RuntimeConstantsUtils.supportedLanguages.get(language);
        }

        return "English";
    }

    /**
     * Returns the English name of the language with the given code.
     *
     * @return language name (English), "English" if the code is not supported
     */
    public static String getLanguageNameWithLanguageCode(String languageCode) {
        // Lookup is case-sensitive, so "EN" is not found and returns "English" just as null does.
        if (languageCode != null && RuntimeConstantsUtils.supportedLanguages.containsKey(languageCode)) {
            return RuntimeConstantsUtils.supportedLanguages.get(languageCode);
        }
        return "English";
    }

}
