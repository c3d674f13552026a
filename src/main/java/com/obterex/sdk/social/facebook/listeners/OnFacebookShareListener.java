/*
 * Result callback: onSuccess receives a post id string, and onError receives an ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public interface OnFacebookShareListener {

    void onSuccess(String postId);

    void onError(ObterexError error);
}
