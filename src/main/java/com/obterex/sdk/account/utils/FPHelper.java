/*
 * Opens the privacy or user agreement page named in the ConfigManager config with an ACTION_VIEW
 * intent, which the system routes to a matching handler. Both openers log and return without
 * effect when the context is null or the URL is null or empty.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.impl.ConfigManager;

public class FPHelper {

    public static void openPrivacyAgreement(Context context) {
        // The config is read even when the context check below then returns early.
        String privacyAgreementUrl = ConfigManager.getInstance().getConfig().privacyAgreement;

        if (context == null) {
            FunLog.d("openPrivacyAgreement" + " fail" + ":context == null");
            return;
        }
        if (null == privacyAgreementUrl || privacyAgreementUrl.isEmpty()) {
            FunLog.d("openPrivacyAgreement" + " fail" + ":url == null || url is empty");
            return;
        }
        openBrowser(context, privacyAgreementUrl);
    }

    public static void openUserAgreement(Context context) {
        String userAgreementUrl = ConfigManager.getInstance().getConfig().userAgreement;
        if (context == null) {
            FunLog.d("openUserAgreement" + " fail" + ":context == null");
            return;
        }
        if (null == userAgreementUrl || userAgreementUrl.isEmpty()) {
            FunLog.d("openUserAgreement" + " fail" + ":url == null || url is empty");
            return;
        }
        openBrowser(context, userAgreementUrl);
    }

    public static void openBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
