/*
 * Bridges events from BiHelper into ObterexBi: registerKGBiListener installs a listener, and each
 * incoming JSONObject supplies its "event" field as the event name while the remaining fields are
 * forwarded as the event's properties.
 */
package com.obterex.sdk.bi.helper;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.bi.ObterexBi;
import com.lorlabex.tools.bi_helper.BiHelper;

import org.json.JSONObject;

public final class KGBiWatcher {

    public static void registerKGBiListener() {
        try {
            BiHelper.setEventListener(KGBiWatcher::handleBiEventData);
        } catch (Throwable t) {
            Log.w("[sdk-log-bi]", "KGBiWatcher.registerKGBiListener error", t);
        }
    }

    private static void handleBiEventData(JSONObject data) {
        String eventName = data.optString("event");
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // Mutates the received object so the name is not sent again among the properties.
        data.remove("event");
        ObterexBi.getInstance().traceEvent(eventName, data);
    }
}
