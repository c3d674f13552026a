package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;

/**
 * 异步请求的回调
 */
public interface FunCallback {
    void onResponse(FunResponse response);

    void onFailure(FunHttpException e);
}
