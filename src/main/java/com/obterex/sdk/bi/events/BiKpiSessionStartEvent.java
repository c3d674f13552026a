/*
 * Core session_start event that carries only the base fields.
 */
package com.obterex.sdk.bi.events;

public class BiKpiSessionStartEvent extends BiBaseEvent {

    public BiKpiSessionStartEvent() {
        super("session_start", EventTag.Core);
    }
}
