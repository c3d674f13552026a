package com.obterex.sdk.h5;

public final class R {

    private R() {
    }

}
