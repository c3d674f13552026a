package com.milavia.sdk.base.exceptions;

/**
 * 非法调用接口
 */
public final class FunIllegalCallApiException extends RuntimeException {
    public FunIllegalCallApiException(String message) {
        super(message);
    }
}
