// Stand-in for Meituan Logan (not served by any registry): writes one plain log file per day and sends a day's
// file to an HTTP endpoint.
package com.dianping.logan;

public interface SendLogCallback {
    void onLogSendCompleted(int statusCode, byte[] data);
}
