/*
 * Envelope for a message to the game, written as "type" plus "parameters".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A message to the game: {"type":..,"parameters":..}.
 */
public class BaseListenerBean<T> implements Serializable {
    @SerializedName("type")
    private String type;
    /**
     * Java serialization of the envelope works only if the parameters object is Serializable too.
     */
    @SerializedName("parameters")
    private T parameters;

    public void setType(String type) {
        this.type = type;
    }

    public void setParameters(T parameters) {
        this.parameters = parameters;
    }
}
