package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

/**
 * Result of a login, switch, bind-role or verify flow of the account SDK.
 */
public interface FPAccountVerifyCallback {
    void onSuccess(FPUser fpUser);

    /**
     * A flow closed before any result was set reports CODE_BIND_VIEW_CLOSED.
     */
    void onFail(int reason);
}
