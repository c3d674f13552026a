/*
 * Wraps one boxed flag for Gson under the key withGameBalance. Left unset, it stays null, and
 * default Gson settings then omit the key.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class BalanceBody {

    @SerializedName("withGameBalance")
    private Boolean withGameBalance;

    public Boolean getWithGameBalance() {
        return withGameBalance;
    }

    public void setWithGameBalance(Boolean withGameBalance) {
        this.withGameBalance = withGameBalance;
    }
}
