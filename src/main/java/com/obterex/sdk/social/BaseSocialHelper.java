/*
 * Base type for social platform helpers. ObterexSocial loads each subclass by reflection, calls
 * initialize with its config, and forwards login, logout, logged-in checks and some lifecycle
 * calls to it. The lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.obterex.sdk.social;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;

import org.json.JSONObject;

public abstract class BaseSocialHelper {

    protected JSONObject helperConfig;
    /**
     * There is no setter here, so subclasses must set this in initialize; otherwise
     * ObterexSocial.isHelperEnabled reports the helper as off.
     */
    protected boolean helperInitialized;

    /**
     * Strips "Obterex" and "Helper" from the class name and lowercases the rest, e.g.
     * ObterexFacebookHelper gives "facebook".
     */
    public String getHelperName() {
        return this.getClass()
                .getSimpleName()
                .replaceAll("Obterex|Helper", "")
                .toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public abstract String getPlatformName();

    public abstract void initialize(JSONObject helperConfig) throws Exception;

    public abstract boolean isUserLoggedIn();

    public abstract void login(ObterexCallback cb);

    public abstract void logout();

    public void onStart() { };

    public void onResume() { };

    public void onActivityResult(int requestCode, int resultCode, Intent data) { };

    public void onStop() { };

    public void onDestroy(){ };

    public void onPause() { }
}
