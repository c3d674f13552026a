/*
 * Receives one asynchronous SDK outcome: a JSON result or an ObterexError.
 */
package com.obterex.sdk;

import org.json.JSONObject;

public interface ObterexCallback {
    void onSuccess(JSONObject result);

    void onError(ObterexError error);
}
