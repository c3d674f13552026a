/*
 * Event named network_switch that adds the previous and current network states to the base
 * properties; a failed put leaves them partly set.
 */
package com.obterex.sdk.rum.events;

import org.json.JSONException;

public class RumAppNetworkSwitchEvent extends RumBaseEvent {

    public RumAppNetworkSwitchEvent(String sourceState, String currentState) {
        super("network_switch");

        try {
            properties.put("source_state", sourceState);
            properties.put("current_state", currentState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
