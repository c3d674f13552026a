/*
 * Two-axis enum whose mScale holds the lowercase axis letter, "x" or "y".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

public enum GameBtnScale {
    X("x"),
    Y("y");

    public String mScale;
    GameBtnScale(String scale) {
        this.mScale = scale;
    }
}
