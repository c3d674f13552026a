// Stand-in for the FPNN SDK's error recorder (not served by any registry): the client's error sink; the stand-in
// client reports no errors to it.
package com.fpnn.sdk;

public class ErrorRecorder {
    public void setErrorRecorder(ErrorRecorder r) {
    }

    public void recordError(Exception e) {
    }

    public void recordError(String message) {
    }

    public void recordError(String message, Exception e) {
    }
}
