/*
 * Holds a status code and message. The copy constructor makes a snapshot, and reset restores code
 * 0 and a null message.
 */
package com.lorlabex.ui.account.user;

/**
 * The last event of the account manager, passed to its views with each update.
 */
public class KGUIStatus {

    private int statusCode;
    private String statusMessage;

    public KGUIStatus() {
    }

    /**
     * Both fields are copied, so later changes to other leave this snapshot unchanged. other must
     * not be null.
     */
    public KGUIStatus(KGUIStatus other) {
        this.statusCode = other.statusCode;
        this.statusMessage = other.statusMessage;
    }

    public void reset() {
        statusCode = 0;
        statusMessage = null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
