/*
 * Event named app_foreground carrying only the base attributes and properties.
 */
package com.obterex.sdk.rum.events;

public class RumAppForegroundEvent extends RumBaseEvent {

    public RumAppForegroundEvent() { super("app_foreground"); }

}
