/*
 * IOException that carries the HTTP status code; its message reads "status error: <code>: <body>",
 * for example "status error: 401: {...}".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import java.io.IOException;

public class StatusCodeException extends IOException {

    private int mStatusCode;

    public StatusCodeException(int statusCode, String bodyString) {
        super("status error: " + statusCode + ": " + bodyString);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

}
