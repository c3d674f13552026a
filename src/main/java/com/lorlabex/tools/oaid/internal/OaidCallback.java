/*
 * Delivers either the obtained OAID string or a failure message.
 */
package com.lorlabex.tools.oaid.internal;

/**
 * OAID 获取结果
 */
public interface OaidCallback {
    void onSuccess(String oaid);

    void onFail(String msg);
}
