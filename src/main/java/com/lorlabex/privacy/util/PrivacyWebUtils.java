package com.lorlabex.privacy.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

/**
 * Opens a policy document in the privacy web window on top of the current windows.
 */
public final class PrivacyWebUtils {

    private PrivacyWebUtils() {
    }

    /**
     * A null activity or an empty url is only logged. Nothing is shown and the caller gets no
     * error.
     */
    public static void showPrivacyWeb(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            KGLog.e(KGPrivacy.TAG, "[PrivacyWebUtils|showPrivacyWeb]==> no activity or url: " + url);
            return;
        }
        KGTools.showKGView(activity, new KGPrivacyWebView(activity, url));
    }
}
