package com.obterex.device.fingerprint;

/**
 * Receives the device token from the risk SDK and the device id it is exchanged for.
 */
public interface DeviceFingerCallback {
    /**
     * Receives the token from the risk SDK before it is exchanged for a device id.
     */
    void onDeviceToken(String deviceToken);

    void onDeviceId(String deviceId);

    void onError(String msg);
}
