/*
 * Builds the file URL of the bundled default error page, passing the view's current width, a
 * language flag and the current time in milliseconds as query values.
 */
package com.lorlabex.tools;

import android.webkit.WebView;

public final class KGLocalHtmlUtil {

    /**
     * @param cn: false, en_us; true, zh_cn.
     */
    public static String defErrorHtmlPath(WebView view, boolean cn) {
        return "file:///android_asset/kg_local_html/def_error.html?clientWidth=" + view.getWidth()
                + "&cn=" + (cn ? 1 : 0)
                + "&timestamp=" + System.currentTimeMillis();
    }

    public static String defErrorHtmlPath(WebView view) {
        return defErrorHtmlPath(view, false);
    }

    public final static String defErrorRefreshUrl = "local://sdk.default.html/error/refresh";
}
