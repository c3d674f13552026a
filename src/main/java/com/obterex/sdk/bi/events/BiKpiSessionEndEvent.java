/*
 * Core session_end event that adds the current session length, converted to a string.
 */
package com.obterex.sdk.bi.events;

import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONException;

public class BiKpiSessionEndEvent extends BiBaseEvent {

    public BiKpiSessionEndEvent() {
        super("session_end", EventTag.Core);

        try {
            // The length is stored as a string, e.g. 120 becomes "120".
            properties.put("session_length", "" + ContextUtils.getSessionLength());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
