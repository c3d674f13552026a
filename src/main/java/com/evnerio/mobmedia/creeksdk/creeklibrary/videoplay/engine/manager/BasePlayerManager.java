/*
 * Gives player managers the stored init listener and a helper that passes getMediaPlayer() and the
 * model to it; subclasses call initSuccess once the player is set up.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.manager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.PlayerModel;

/**
 * Holds the init listener; players call initSuccess once they are set up.
 */
public abstract class BasePlayerManager implements IPlayerManager {
    private PlayerInitSuccessListener mPlayerInitSuccessListener;

    @Override
    public void setPlayerInitSuccessListener(PlayerInitSuccessListener listener) {
        mPlayerInitSuccessListener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    protected void initSuccess(PlayerModel model) {
        if (mPlayerInitSuccessListener != null) {
            mPlayerInitSuccessListener.onPlayerInitSuccess(getMediaPlayer(), model);
        }
    }
}
