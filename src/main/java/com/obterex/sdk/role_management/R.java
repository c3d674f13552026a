package com.obterex.sdk.role_management;

public final class R {
    private R() {
    }
}
