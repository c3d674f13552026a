/*
 * Result callback: onSuccess receives a SocialUser, and onError receives the ObterexError
 * describing the failure.
 */
package com.obterex.sdk.social.googleplus.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

public interface OnGoogleplusGetUserDataListener {

    void onSuccess(SocialUser user);

    void onError(ObterexError error);
}
