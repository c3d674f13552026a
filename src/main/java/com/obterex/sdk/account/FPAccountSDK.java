/*
 * Lazily created singleton in front of the account implementation. init merges the caller's FPInfo
 * into the one it keeps, sets the default privacy agreement, then creates and initializes an
 * AccountInternal. Every other method forwards to that AccountInternal. If init has not run, each
 * method logs an error and returns without calling back.
 */
package com.obterex.sdk.account;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.impl.AccountInternal;
import com.obterex.sdk.account.impl.ConfigManager;

public class FPAccountSDK {
    public final static String TAG = "ObteRexAccountSDK";
    static public final String VERSION = "1.0.2";
    private static FPAccountSDK instance;
    private FPInfo fpInfo;

    private AccountInternal accountInternal;

    public static FPAccountSDK getInstance() {
        if (instance == null) {
            instance = new FPAccountSDK();
        }
        return instance;
    }

    public void init(FPInfo fpInfo) {
        FunLog.setLogEnable(true);
        FunLog.d(TAG, "start init version:" + VERSION);
        // The FPInfo persists across init calls. A later init replaces only the fields its
        // argument sets, and empty values keep the earlier ones.
        if (this.fpInfo == null) {
            this.fpInfo = new FPInfo();
        }
        this.fpInfo.merge(fpInfo);

        // Reads the argument's area, not the merged one. GLOBAL outside Korea gives true; CN,
        // GLOBAL in Korea, or a null area gives false. This is the same rule as
        // FPInfo.restoreAgreePrivacy.
        if (fpInfo.gameArea == FPAccountAreaEnum.GLOBAL && ConfigManager.getInstance().isKorea() == false) {
            this.fpInfo.isDefaultPrivacyAgree = true;
        } else {
            this.fpInfo.isDefaultPrivacyAgree = false;
        }

        // A repeated init reuses the existing AccountInternal but calls its init again.
        if (accountInternal == null) {
            accountInternal = new AccountInternal();
        }
        accountInternal.init();
    }

    public FPInfo getFpInfo() {
        return fpInfo;
    }

    public void login(FPAccountVerifyCallback callback) {
        FunLog.d(TAG, "login");
        // A null accountInternal is the only sign that init has not run. All public operations
        // check for it.
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.login(callback);
    }

    public void bind(FPRole role, FPAccountVerifyCallback callback) {
        if (accountInternal == null) {
            FunLog.e(TAG, "bind | error: plz init SDK");
            return;
        }
        accountInternal.bindRole(role, callback);
    }

    public void switchAccount(FPAccountVerifyCallback callback) {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        // The only difference from switchAccountWithSession is the false flag here, against true
        // there.
        accountInternal.switchAccount(false, callback);
    }

    public void switchAccountWithSession(FPAccountVerifyCallback callback) {
        if (accountInternal == null) {
            FunLog.e(TAG, "switchAccountWithSession | error: plz init SDK");
            return;
        }
        accountInternal.switchAccount(true, callback);
    }

    public void openUserCenter(long kgId) {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        // Passes -1 as the fpid when the caller gives none.
        accountInternal.openUserCenter(kgId, -1L);
    }

    public void openUserCenter(long kgId, long fpid) {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.openUserCenter(kgId, fpid);
    }

    public void verifyAccount(long kgId, FPAccountVerifyCallback callback) {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.verifyAccount(kgId, callback);
    }
}
