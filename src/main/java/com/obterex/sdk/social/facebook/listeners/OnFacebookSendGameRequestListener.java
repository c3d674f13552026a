/*
 * Result callback: onSuccess receives a request id and a list of platform ids, onError an
 * ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

import java.util.List;

public interface OnFacebookSendGameRequestListener {

    void onSuccess(String requestId, List<String> platformIds);

    void onError(ObterexError error);
}
