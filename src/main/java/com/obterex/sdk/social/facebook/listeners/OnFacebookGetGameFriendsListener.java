/*
 * Result callback: onSuccess receives a JSONArray of friends, and onError receives an
 * ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONArray;

public interface OnFacebookGetGameFriendsListener {

    void onSuccess(JSONArray friends);

    void onError(ObterexError error);
}
