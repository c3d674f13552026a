package com.milavia.sdk.base;

/**
 * Fake resources class, for code compatibility. At compile time,
 * 'resourcePrefix' will be applied, and then each reference to `R.drawable.> foo>`,
 * for example, will be replaced with a real unique resource identifier.
 */
@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
