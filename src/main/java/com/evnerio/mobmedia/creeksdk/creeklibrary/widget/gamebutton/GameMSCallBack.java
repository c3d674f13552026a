package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

/**
 * Callbacks that the game box sends to its host for coins, messages, gift list and game over.
 */
public interface GameMSCallBack {
    void postCoin(String rt, int number);
    void postCoinError(String rt);
    void receiveRTM(String rt, String to);
    void sendMs(String rt);
    void sendMs2(String to, String from, String content);
    void openGiftListModule(String url);
    void gameOverCallback(String rt);
}
