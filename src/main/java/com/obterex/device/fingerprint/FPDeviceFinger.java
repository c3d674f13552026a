/*
 * Public entry points for device fingerprinting; both calls forward to the package-private
 * singleton FPDeviceFingerInternal, which holds all state.
 */
package com.obterex.device.fingerprint;

public class FPDeviceFinger {

    public static void initDeviceFinger(String conf, DeviceFingerCallback callback) {
        FPDeviceFingerInternal.INSTANCE.initDeviceFinger(conf, callback);
    }

    public static void registerCallback(DeviceFingerCallback callback) {
        FPDeviceFingerInternal.INSTANCE.registerCallback(callback);
    }
}
