/*
 * Operations a player host implements: showing and hiding the keyboard, switching screen status,
 * handling clicks, zoom, gift effects and sending chat.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

public interface PlayerControlListener {
    void hideKeyboard();
    void popupKeyboard();
    void switchScreenStatus();
    boolean onSinglePlayerClick(boolean ifShowEdit);
    void zoomPlayer(boolean enlargement);
    void giftEffectSwitch(boolean isOn);
    void sendChatMessage(String recordId, String rtcUid, String msg);
}
