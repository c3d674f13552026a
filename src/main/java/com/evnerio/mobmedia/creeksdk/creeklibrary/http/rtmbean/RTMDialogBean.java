package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of RTM complex message subtype 71: a dialog to show.
 */
public class RTMDialogBean {
    /**
     * Both strings arrive as sent, and either is null when omitted.
     */
    @SerializedName("content")
    private String content;
    @SerializedName("btnText")
    private String btnText;

    public String getContent() {
        return content;
    }

    public String getBtnText() {
        return btnText;
    }
}
