/*
 * Write-only request body for sending a room message, with the text, an attrs string, a message
 * type and the room id.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /sdk/sendRoomMessage.
 */
public class RoomMessageBody {
    @SerializedName("message")
    private String message;
    @SerializedName("attrs")
    private String attrs;
    /**
     * Primitive longs are always written, as 0 when never set, while unset strings are left out.
     */
    @SerializedName("mtype")
    private long mtype;
    @SerializedName("roomID")
    private long roomID;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    public void setMtype(long mtype) {
        this.mtype = mtype;
    }

    public void setRoomID(long roomID) {
        this.roomID = roomID;
    }
}
