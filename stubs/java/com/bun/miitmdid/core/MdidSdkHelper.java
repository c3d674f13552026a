// Stand-in for the MSA OAID SDK (not served by any registry). The device's id service is played by an
// anonymous id made once per app install and kept in the app's preferences; it is handed to the listener
// on a worker thread. A certificate given to InitCert must be a PEM block, otherwise InitSdk refuses.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /** InitSdk accepted the call; the ids arrive through the listener. */
    public static final int RESULT_OK = 1008610;
    /** InitSdk refused: the certificate given to InitCert is not usable. */
    public static final int RESULT_CERT_ERROR = -1;

    private static final String PREFS = "msa_oaid_standin";
    private static Boolean sCertAccepted;

    public static boolean InitCert(Context context, String cert) {
        boolean ok = cert != null
                && cert.contains("-----BEGIN CERTIFICATE-----")
                && cert.contains("-----END CERTIFICATE-----");
        sCertAccepted = ok;
        return ok;
    }

    public static int InitSdk(Context context, boolean isGetOAID, final IIdentifierListener listener) {
        if (Boolean.FALSE.equals(sCertAccepted)) {
            return RESULT_CERT_ERROR;
        }
        final String oaid = isGetOAID ? deviceOaid(context.getApplicationContext()) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onSupport(new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }
                });
            }
        }, "msa-oaid").start();
        return RESULT_OK;
    }

    private static synchronized String deviceOaid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}
