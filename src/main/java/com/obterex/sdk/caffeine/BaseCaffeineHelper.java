package com.obterex.sdk.caffeine;

import org.json.JSONObject;

public abstract class BaseCaffeineHelper {
    protected boolean helperInitialized;
    protected JSONObject helperConfig;

    public String getHelperName() {
        // Derives the config key from the class name: "ObterexAdjustHelper" becomes "adjust".
        String helperName = this.getClass().getSimpleName();
        // Every occurrence of "Obterex" or "Helper" is removed, not just prefix and suffix.
        helperName = helperName.replaceAll("Obterex|Helper", "");
        return helperName.toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public abstract void initialize(JSONObject config) throws Exception;

    public void onStart() {
    }

    public void onResume() {
    }

    public void onUserLogin(String uid) {
    }
}
