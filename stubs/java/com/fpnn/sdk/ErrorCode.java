// Stand-in for the FPNN SDK's error code enum (not served by any registry): only the codes our RTM stand-in answers with.
package com.fpnn.sdk;

public enum ErrorCode {
    FPNN_EC_OK(0),
    FPNN_EC_CORE_CONNECTION_CLOSED(20012),
    FPNN_EC_CORE_TIMEOUT(20003),
    FPNN_EC_CORE_UNKNOWN_ERROR(20999);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }
}
