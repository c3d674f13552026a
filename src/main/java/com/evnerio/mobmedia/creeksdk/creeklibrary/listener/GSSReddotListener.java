package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

/**
 * Red dot display flag interface
 */
public interface GSSReddotListener {
    /**
     * True asks for the red dot to be shown, false for it to be hidden.
     */
    void showReddot(boolean show);
}
