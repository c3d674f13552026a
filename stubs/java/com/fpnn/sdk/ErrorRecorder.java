// Stand-in for the FPNN SDK's error recorder (not served by any registry): one recorder receives the client's errors.
package com.fpnn.sdk;

public class ErrorRecorder {
    private static volatile ErrorRecorder recorder;

    public void setErrorRecorder(ErrorRecorder r) {
        recorder = r;
    }

    public static ErrorRecorder getInstance() {
        return recorder;
    }

    public void recordError(Exception e) {
    }

    public void recordError(String message) {
    }

    public void recordError(String message, Exception e) {
    }
}
