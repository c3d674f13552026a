/*
 * Holds CMS requests as a one-value enum singleton. setPopupIsRead sends a fire-and-forget GET
 * built from the current config's CMS base URL and only logs the outcome.
 */
package com.lorlabex.cms;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;

/**
 * CMS calls made outside the init flow.
 */
public enum ApiManager {
    INSTANCE;

    /**
     * Tells the CMS server the pop-up was shown, so it is not offered again.
     */
    public void setPopupIsRead(String popupId) {
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        // Reads the config at each call; the id is passed under popup_id.
        String url = config.buildUrl(config.cmsBaseUrl, "/api/cms/popupRead", "popup_id", popupId);
        new KGRequest()
                .url(url)
                .get()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        // Nothing reaches the caller on success or error; both are only logged.
                        KGLog.i(KGCMS._TAG, "[ApiManager|setPopupIsRead|onResponse]==> " + response.string());
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(KGCMS._TAG, "[ApiManager|setPopupIsRead|onError]==> " + response.toString());
                    }
                }).start();
    }
}
