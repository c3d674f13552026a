package com.obterex.sdk.account.notify;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;

/**
 * Events of the account SDK: one FunEventHandler shared by every screen of the user center.
 */
public final class EventHandler {

    private static final FunEventHandler handler = new FunEventHandler();

    private EventHandler() {
    }

    public static FunEventHandler.FunEvent buildEvent() {
        return handler.buildEvent();
    }

    public static void register(FunEventHandler.FunEventListener listener) {
        handler.register(listener);
    }

    public static void unregister(FunEventHandler.FunEventListener listener) {
        handler.unregister(listener);
    }
}
