package com.milavia.sdk.base.exceptions;

/**
 * 开发期错误: 接口使用方式不对
 */
public final class FunDevTimeException extends RuntimeException {
    public FunDevTimeException(String message) {
        super(message);
    }
}
