/*
 * Callbacks set through GameBoxManager.setGameMSCallBack; the shown code only hands them on to
 * GameButton.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

public interface GameMSCallBack {
    void postCoin(String desc, int costNum);
    void postCoinError(String message);
    void receiveRTM(String message, String callback);
    void sendMs(String text);
    void sendMs2(String en, String zh_CN, String zh_TW);
    void openGiftListModule(String url);
    void gameOverCallback(String rt);
}
