package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

/**
 * game store request listener
 */
public interface GSSGameStoreRequestListener {

    /**
     * Responding to the request to navigate into the game store
     * @param result result of the request
     */
    public void onNavigate(String result);
}
