/*
 * Result callback with no payload: onSuccess carries nothing, onError an ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public interface OnFacebookAskPermissionListener {

    void onSuccess();

    void onError(ObterexError error);
}
