package com.milavia.sdk.base.interfaces;

/**
 * 打点回调, 由接入方实现
 */
public interface BIInterface {
    void onBiCallback(String event, String json);
}
