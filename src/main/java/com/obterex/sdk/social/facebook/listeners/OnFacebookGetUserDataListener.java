/*
 * Result callback: onSuccess receives a SocialUser, and onError receives the ObterexError
 * describing the failure.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

public interface OnFacebookGetUserDataListener {

    void onSuccess(SocialUser user);

    void onError(ObterexError error);
}
