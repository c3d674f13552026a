package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.impl.RequestWrapper;
import com.milavia.sdk.base.http.impl.ResponseWrapper;

/**
 * 执行请求的工作者
 */
public interface IFunRequestWorker {
    void doPost(RequestWrapper request);

    void doGet(RequestWrapper request);

    void sendResponseToUIThread(ResponseWrapper response);
}
