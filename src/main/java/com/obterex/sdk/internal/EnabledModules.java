/*
 * A thread-safe map from name to module that passes each user, payment, lifecycle, activity-result
 * and install-referrer event on to every module stored in it. Keys are never read during dispatch;
 * only the values receive calls. Iteration over a ConcurrentHashMap is weakly consistent, so a
 * module added or removed while an event is being sent may or may not get it, and no
 * ConcurrentModificationException is thrown. The order is the map's hash order, not insertion
 * order. An exception from one module ends the loop, so modules after it miss that event.
 */
package com.obterex.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.BaseModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EnabledModules extends ConcurrentHashMap<String, BaseModule> {

    public void onNewUser(String userId) {
        // ConcurrentHashMap rejects null values, so getValue is never null here.
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onNewUser(userId);
        }
    }

    public void onUserLogin(String userId) {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onUserLogin(userId);
        }
    }

    public void onUserLogout() {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onUserLogout();
        }
    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onUserInfoUpdate(userInfo);
        }
    }

    public void onUserInfoUpdate(JSONObject userInfo) {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onUserInfoUpdate(userInfo);
        }
    }

    /**
     * The payment fields are passed through unchanged; no parsing or validation happens at this
     * level.
     */
    public void onPayment(String order_id, String amount_cents, String currency, JSONObject receipt) {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onPayment(order_id, amount_cents, currency, receipt);
        }
    }

    public void onStart() {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onStart();
        }
    }

    public void onResume() {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onResume();
        }
    }

    public void onPause() {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onPause();
        }
    }

    public void onStop() {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onStop();
        }
    }

    public void onDestroy() {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (Entry<String, BaseModule> entry : this.entrySet()) {
            entry.getValue().onInstallReferrerReceiver(context, intent);
        }
    }
}
