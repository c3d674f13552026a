package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Base of the marketing adapters that ObterexMarketing loads by name; lifecycle hooks do nothing
 * unless an adapter overrides them.
 */
public abstract class BaseMarketingHelper {

    /**
     * Throwing reports a failed setup. This is the only method an adapter has to implement.
     */
    public abstract void initialize(JSONObject config) throws Exception;

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onUserLogin(String userId) {
    }

    /**
     * Does nothing unless an adapter overrides it.
     */
    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }
}
