package com.obterex.device.fingerprint;

public final class R {
    private R() {
    }
}
