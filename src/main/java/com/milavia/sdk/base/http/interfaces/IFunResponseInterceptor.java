package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunResponse;

/**
 * 响应拦截器, 在工作线程中执行, 返回值替换原响应
 */
public interface IFunResponseInterceptor {
    FunResponse handleResponse(FunResponse response);
}
