/*
 * Pairs a FunRequest with its ResponseWrapper and dispatches it by method to an IFunRequestWorker.
 * The worker calls back onComplete to finish the response.
 */
package com.milavia.sdk.base.http.impl;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;

public final class RequestWrapper implements Runnable {

    private final IFunRequestWorker requestWorker;

    final FunRequest realRequest;
    final ResponseWrapper response;

    RequestWrapper(IFunRequestWorker requestWorker, FunRequest realRequest, FunCallback callback) {
        this.requestWorker = requestWorker;
        this.realRequest = realRequest;
        this.response = new ResponseWrapper(realRequest, callback);
    }

    void onComplete() {
        // The interceptor runs on the worker thread before delivery, so response() already holds
        // the final response even when delivery is posted to the UI thread.
        response.handleResponseInterceptor();
        if (realRequest.isToUIThread()) {
            requestWorker.sendResponseToUIThread(response);
        } else {
            response.run();
        }
    }

    FunResponse execute() {
        run();
        return response.response();
    }

    @Override
    public void run() {
        switch (realRequest.method()) {
            case "GET":
                requestWorker.doGet(this);
                break;
            case "POST":
                requestWorker.doPost(this);
                break;
            // Any method other than GET or POST is only logged. onComplete never runs, so no
            // callback fires and execute() returns null.
            default:
                FunLog.e("[RequestRunnable|run] Unsupported type: {0}", realRequest.method());
        }
    }
}
