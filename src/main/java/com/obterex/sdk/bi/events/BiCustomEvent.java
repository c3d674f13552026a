/*
 * Custom events whose caller-supplied properties are copied over the base properties, replacing
 * any same-named keys. One constructor takes an explicit tag, and the other defaults to Custom.
 */
package com.obterex.sdk.bi.events;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BiCustomEvent extends BiBaseEvent {

    public BiCustomEvent(String eventName, EventTag eventTag, JSONObject customProperties) {
        super(eventName, eventTag);
        // customProperties must be non-null. A key that fails to copy is logged and skipped, and
        // the rest are still copied.
        Iterator<String> iterator = customProperties.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                properties.put(key, customProperties.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public BiCustomEvent(String eventName, JSONObject customProperties) {
        // The Custom tag makes this event read customLoopId for loop_id.
        super(eventName, EventTag.Custom);
        Iterator<String> iterator = customProperties.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                properties.put(key, customProperties.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
