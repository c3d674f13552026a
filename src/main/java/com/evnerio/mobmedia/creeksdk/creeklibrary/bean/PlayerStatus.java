/*
 * Lists the five player states, from loading through pausing, playing and error to end.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

public enum PlayerStatus {
    LOADING, PAUSING, PLAYING, ERROR, END
}
