package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;

import java.util.concurrent.ExecutorService;

/**
 * HTTP 客户端
 */
public interface IFunHttpClient {
    void initClient(ExecutorService executor);

    void call(FunRequest request, FunCallback callback);

    FunResponse callSync(FunRequest request);
}
