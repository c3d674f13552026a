package com.evnerio.mobmedia.creeksdk.creeklibrary;

import com.google.gson.JsonObject;

/**
 * Callbacks from the game store that GSSDK forwards to the game as "onNavigate" and "BIEvent"
 * messages.
 */
public interface GSSGameStoreRequestListener {
    void OnNavigateTo(String path);
    /**
     * @param code     功能标识
     * @param jsonObject 携带的其他信息
     */
    void onBIEvent(String code, JsonObject jsonObject);
}
