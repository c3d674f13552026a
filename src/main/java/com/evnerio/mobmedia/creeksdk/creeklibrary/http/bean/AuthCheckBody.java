/*
 * Gson maps these three public strings to same-named JSON keys. Under default settings, null ones
 * are left out of the output.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class AuthCheckBody {

    @SerializedName("secret")
    public String secret;

    @SerializedName("abFactor")
    public String abFactor;

    @SerializedName("regionID")
    public String regionID;

}
