/*
 * Event named app_background carrying only the base attributes and properties.
 */
package com.obterex.sdk.rum.events;

public class RumAppBackgroundEvent extends RumBaseEvent {

    public RumAppBackgroundEvent() {
        super("app_background");
    }

}
