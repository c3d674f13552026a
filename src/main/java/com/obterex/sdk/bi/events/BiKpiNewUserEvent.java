/*
 * Core new_user event that carries only the base fields.
 */
package com.obterex.sdk.bi.events;

public class BiKpiNewUserEvent extends BiBaseEvent {

    public BiKpiNewUserEvent() {
        super("new_user", EventTag.Core);
    }
}
