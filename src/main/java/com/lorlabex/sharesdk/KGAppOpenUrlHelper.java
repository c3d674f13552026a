/*
 * Opens a profile page on one of four social services. The service is chosen by a case-insensitive
 * name, and the page identifier is read from a JSON params string. Facebook and Twitter first try
 * an app URI scheme and fall back to the https page when starting that activity throws. Instagram
 * and YouTube open only the https URL and let the system choose a handler. Each launch uses the
 * current activity from KGTools, and failures are logged, not rethrown.
 */
package com.lorlabex.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 此功能: 直接打开对应社交媒体app对应的页
 */

public final class KGAppOpenUrlHelper {

    /**
     * A null name is logged and ignored, and unrecognised names reach the default branch.
     * Locale.ENGLISH keeps lowercasing independent of the device locale, so the Turkish dotted-i
     * rule cannot break a match.
     */
    public static void openSocialPage(String socialName, String params) {
        if (socialName == null) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openSocialPage]==> app name is null");
            return;
        }

        switch (socialName.toLowerCase(Locale.ENGLISH)) {
            case "facebook":
                openFacebookPage(params);
                break;

            case "instagram":
                openInstagramPage(params);
                break;

            case "youtube":
                openYoutubePage(params);
                break;

            case "twitter":
                openTwitterPage(params);
                break;

            default:
                KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openSocialPage]==> not found app: " + socialName);
                break;
        }
    }

    private static void openFacebookPage(String params) {
        JSONObject jsonObject = JsonUtil.buildJSONObject(params);
        // Facebook reads "pageName", while the other services read "pageId". optString returns ""
        // when the key is missing, which yields the bare site root.
        String     pageName   = jsonObject.optString("pageName");
        String     webPage    = "https://www.facebook.com/" + pageName;
        try {
            // The web URL is percent-encoded because it travels as the href query parameter of the
            // fb scheme. When no installed app handles the scheme, startActivity throws
            // ActivityNotFoundException and control reaches the browser fallback below.
            Uri     uri    = Uri.parse("fb://facewebmodal/f?href=" + URLEncoder.encode(webPage, "UTF-8"));
            Intent  intent = new Intent(Intent.ACTION_VIEW, uri);
            Context ctx    = KGTools.getActivity();
            ctx.startActivity(intent);
            // Returning here skips the web fallback once the app intent has started.
            return;
        } catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openFacebookPage]" +
                    " open facebook app failed", e);
        }

        try {
            Uri     uri    = Uri.parse(webPage);
            Intent  intent = new Intent(Intent.ACTION_VIEW, uri);
            Context ctx    = KGTools.getActivity();
            ctx.startActivity(intent);
        } catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openFacebookPage]" +
                    " open facebook page failed", e);
        }
    }

    private static void openInstagramPage(String params) {
        JSONObject jsonObject = JsonUtil.buildJSONObject(params);
        String     id         = jsonObject.optString("pageId");
        String     webPage    = "https://www.instagram.com/" + id;
        try {
            Uri     uri    = Uri.parse(webPage);
            Intent  intent = new Intent(Intent.ACTION_VIEW, uri);
            Context ctx    = KGTools.getActivity();
            ctx.startActivity(intent);
        } catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openInstagramPage]" +
                    " open instagram app failed", e);
        }
    }

    private static void openYoutubePage(String params) {
        // Parsing and launching share one try, so an exception from either is logged the same way.
        try {
            JSONObject jsonObject = JsonUtil.buildJSONObject(params);
            String     id         = jsonObject.optString("pageId");
            String     webPage    = "https://www.youtube.com/channel/" + id;
            Uri     uri    = Uri.parse(webPage);
            Intent  intent = new Intent(Intent.ACTION_VIEW, uri);
            Context ctx    = KGTools.getActivity();
            ctx.startActivity(intent);
        } catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openYoutubePage]" +
                    " open youtube failed", e);
        }
    }

    private static void openTwitterPage(String params) {
        JSONObject jsonObject = JsonUtil.buildJSONObject(params);
        // The same pageId is used unencoded as the screen name in both the app URI and the web
        // URL.
        String     pageId     = jsonObject.optString("pageId");
        try {
            Uri     uri    = Uri.parse("twitter://user?screen_name=" + pageId);
            Intent  intent = new Intent(Intent.ACTION_VIEW, uri);
            Context ctx    = KGTools.getActivity();
            ctx.startActivity(intent);
            // Skips the web fallback after the app intent starts.
            return;
        } catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openTwitterPage]" +
                    " open twitter app failed", e);
        }

        try {
            Uri     uri    = Uri.parse("https://twitter.com/" + pageId);
            Intent  intent = new Intent(Intent.ACTION_VIEW, uri);
            Context ctx    = KGTools.getActivity();
            ctx.startActivity(intent);
        } catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openTwitterPage]" +
                    " open twitter page failed", e);
        }
    }
}
