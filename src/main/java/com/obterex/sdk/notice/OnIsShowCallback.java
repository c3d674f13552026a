/*
 * Receives the show flag; FPNoticeSDK reports false when the response code is non-zero or data is
 * missing.
 */
package com.obterex.sdk.notice;

public interface OnIsShowCallback {
    void callback(boolean isShow);
}
