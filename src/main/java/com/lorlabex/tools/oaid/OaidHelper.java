/*
 * Obtains the device OAID through MdidSdkHelper and keeps the result in static fields.
 * ApplicationInit loads the msaoaidsec native library and registers a certificate read from
 * assets. getOaid answers at once from the cached value or from an earlier exception; otherwise it
 * retries the certificate setup and calls InitSdk inside ThreadUtil.start, reporting through
 * OaidCallback from the listener or from the error-code check. The init flags are set even on
 * failure, so each setup step is attempted only once per process.
 */
package com.lorlabex.tools.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.lorlabex.tools.AssetUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.oaid.internal.OaidCallback;

public class OaidHelper {

    private static final String LOG_TAG = "sdk-log-oaid";

    /**
     * Set in both the success and failure paths, so the library load is never retried.
     */
    private static boolean isInit2_1_0;
    private static boolean isLoadedCert;
    /**
     * Last value read from the listener; when non-empty, later getOaid calls return it without
     * contacting the SDK.
     */
    private static String oaid;
    /**
     * Once set, every later getOaid call fails immediately without retrying.
     */
    private static boolean isGetOaidException;

    public static void ApplicationInit(Context context) {
        oaid2_1_0ApplicationInit(context);
    }

    private static void oaid2_1_0ApplicationInit(Context context) {
        if (isInit2_1_0) {
            return;
        }
        try {
            KGTools.setContext(context);
            // A missing library throws an UnsatisfiedLinkError, which the catch below logs.
            System.loadLibrary("msaoaidsec");
            initCert(context);
            isInit2_1_0 = true;
        } catch (Throwable e) {
            Log.w("[sdk-log]", "OaidHelper.oaid2_1_0ApplicationInit error" , e);
            isInit2_1_0 = true;
        }
    }

    private static void initCert(Context context) {
        try {
            if (!isLoadedCert) {
                // The certificate is read from the asset "<package name>.cert.pem"; empty content
                // is logged as an older setup and skipped.
                String json = AssetUtil.getAssetsJsonConfig(context, context.getPackageName() + ".cert.pem");
                if (TextUtils.isEmpty(json)) {
                    Log.w(LOG_TAG, "OaidHelper.initCert: oaid 签名文件为空, 低版本");
                    isLoadedCert = true;
                } else {
                    Log.d(LOG_TAG, "OaidHelper.initCert -> MdidSdkHelper.InitCert:" + MdidSdkHelper.InitCert(context, json));
                    isLoadedCert = true;
                }
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "OaidHelper.InitCert error", e);
            isLoadedCert = true;
        }
    }



    public static void getOaid(OaidCallback oaidCallback) {
        if(oaidCallback == null){
            return;
        }
        if (!TextUtils.isEmpty(oaid)) {
            oaidCallback.onSuccess(oaid);
            return;
        }
        if(isGetOaidException){
            oaidCallback.onFail("get oaid fail!");
            return;
        }

        // This is a no-op once isLoadedCert is set; it uses the activity from KGTools as the
        // context.
        initCert(KGTools.getActivity());
        ThreadUtil.start(() -> {
            try {
                int errorCode = MdidSdkHelper.InitSdk(KGTools.getActivity(), true, new IIdentifierListener() {
                    // Both listener methods share the same body: they cache the OAID and report
                    // success only when it is non-empty. A null supplier leaves the callback
                    // uncalled from here.
                    public void OnSupport(boolean b, IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            try {
                                oaid = idSupplier.getOAID();
                                KGLog.i(LOG_TAG, "OaidHelper.getOaid: ", oaid);

                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }
                            } catch (Throwable throwable) {
                                KGLog.w(LOG_TAG, "OaidHelper.getOaid.OnSupport idSupplier.getOAID failed", throwable);
                                // An exception here sets the failure flag but does not call the
                                // callback.
                                isGetOaidException = true;
                            }
                        }
                    }

                    public void onSupport(IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            try {
                                oaid = idSupplier.getOAID();
                                KGLog.i(LOG_TAG, "OaidHelper.getOaid: ", oaid);

                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }
                            } catch (Throwable throwable) {
                                KGLog.w(LOG_TAG, "OaidHelper.getOaid.OnSupport idSupplier.getOAID failed", throwable);
                                isGetOaidException = true;
                            }
                        }
                    }
                });

                // Only 1008610 and 1008614 leave the result to the listener; any other code fails
                // the callback right away.
                if (errorCode != 1008610 && errorCode != 1008614) {
                    oaidCallback.onFail("oaid error; code = " + errorCode);
                }
            } catch (Throwable throwable) {
                KGLog.w(LOG_TAG, "OaidHelper.getOaid: MdidSdkHelper.InitSdk error",throwable);
                // The flag makes later calls fail fast instead of calling InitSdk again.
                isGetOaidException = true;
                oaidCallback.onFail("get oaid fail!");
            }
        });
    }
}
