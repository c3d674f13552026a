/*
 * Gson binds the single public field gameToken to the same-named JSON key.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class AuthBeanBody {

    @SerializedName("gameToken")
    public String gameToken;

}
