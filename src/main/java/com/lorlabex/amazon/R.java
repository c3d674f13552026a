package com.lorlabex.amazon;

public final class R {
    private R() {
    }
}
