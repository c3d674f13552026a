/*
 * Runs the last step of a Twitter OAuth 1.0a sign-in inside a full-screen web view. The helper
 * supplies the consumer key and secret, the request token and secret, the callback and
 * access-token URLs, and the HMAC-SHA1 signer. handleUrl catches the redirect to the callback URL
 * and closes the window. It then reports a cancel or a token mismatch, or calls
 * requestAccessToken, whose reply carries form-encoded token fields. mFinished keeps the back key
 * from reporting a cancel once the redirect has been handled. Every outcome goes through
 * callback() to the share SDK's host callback as an "auth" result.
 */
package com.lorlabex.sharesdk.twitter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Shows the Twitter authorize page. When the page redirects to the configured callback url with
 * oauth_token and oauth_verifier, the request token is exchanged for the access token (OAuth 1.0a,
 * signed with the token secret) and the result goes to the share callback. Leaving the page (back
 * key, or a "denied" redirect) reports a user cancel.
 */
public class KGTwitterView extends KGViewGroup {

    /**
     * Source of the keys, tokens, URLs and signer for this one flow.
     */
    private final KGTwitterHelper mHelper;
    /**
     * Set by the redirect handler or the back key, whichever comes first.
     */
    private boolean mFinished;

    public KGTwitterView(Activity activity, String url, KGTwitterHelper helper) {
        super(activity);
        mHelper = helper;

        KGWebView webView = new KGWebView(activity);
        // Both overloads are overridden because older platforms call the String form and newer
        // ones call the request form, and both must reach handleUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }
        });
        addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    private boolean handleUrl(String url) {
        // A URL that does not start with callback_url loads normally, and when no callback_url is
        // configured nothing is intercepted.
        if (TextUtils.isEmpty(mHelper.callback_url) || url == null || !url.startsWith(mHelper.callback_url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String token = uri.getQueryParameter("oauth_token");
        String verifier = uri.getQueryParameter("oauth_verifier");
        // The window is marked finished and closed before the outcome is known, so a later back
        // key cannot add a second cancel report.
        mFinished = true;
        closeCurrentWindow();
        // A "denied" parameter or a missing verifier means the user did not authorize, e.g. a
        // redirect of "callback?denied=x" reports ERR_TWITTER_USER_CANCEL.
        if (uri.getQueryParameter("denied") != null || TextUtils.isEmpty(verifier)) {
            callback(KGShareSDK.ERR_TWITTER_USER_CANCEL, "Twitter: user cancel", null);
        } else if (!TextUtils.equals(token, mHelper.oauth_token)) {
            callback(KGShareSDK.ERR_TWITTER_AUTH_FAILED, "Twitter: token mismatch", null);
        } else {
            requestAccessToken(verifier);
        }
        // Returning true stops the WebView from loading the callback URL itself.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The cancel is reported only if the redirect has not already produced a result.
        super.onBackPressed();
        if (!mFinished) {
            mFinished = true;
            callback(KGShareSDK.ERR_TWITTER_USER_CANCEL, "Twitter: user cancel", null);
        }
    }

    private void requestAccessToken(String verifier) {
        // A fresh nonce for each request: MD5 of a random UUID plus the current milliseconds.
        String nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        // OAuth timestamps are whole seconds, so the milliseconds are divided by 1000.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);

        // Parameters in alphabetical order, as the signature base string needs them.
        String params = KGHttp.encode("oauth_consumer_key") + '=' + KGHttp.encode(mHelper.oauth_consumer_key)
                + '&' + KGHttp.encode("oauth_nonce") + '=' + KGHttp.encode(nonce)
                + '&' + KGHttp.encode("oauth_signature_method") + '=' + KGHttp.encode(mHelper.oauth_signature_method)
                + '&' + KGHttp.encode("oauth_timestamp") + '=' + KGHttp.encode(timestamp)
                + '&' + KGHttp.encode("oauth_token") + '=' + KGHttp.encode(mHelper.oauth_token)
                + '&' + KGHttp.encode("oauth_verifier") + '=' + KGHttp.encode(verifier)
                + '&' + KGHttp.encode("oauth_version") + '=' + KGHttp.encode(mHelper.oauth_version);
        // Base string is the method, the URL and the parameter string, each percent-encoded and
        // joined by '&'. The already-encoded parameter string is therefore encoded a second time.
        String base = KGHttp.encode("GET") + '&' + KGHttp.encode(mHelper.access_token_url) + '&' + KGHttp.encode(params);
        // The signing key is the consumer secret and the request-token secret joined by '&'.
        String signature = mHelper.hmacSHA1(base, mHelper.oauth_consumer_secret + '&' + mHelper.oauth_token_secret);

        // Sends the same seven fields that were signed, plus the signature, which is
        // percent-encoded before being added.
        KGRequestBody body = new KGRequestBody()
                .add("oauth_consumer_key", mHelper.oauth_consumer_key)
                .add("oauth_nonce", nonce)
                .add("oauth_signature", KGHttp.encode(signature))
                .add("oauth_signature_method", mHelper.oauth_signature_method)
                .add("oauth_timestamp", timestamp)
                .add("oauth_token", mHelper.oauth_token)
                .add("oauth_verifier", verifier)
                .add("oauth_version", mHelper.oauth_version);

        new KGRequest()
                .url(mHelper.access_token_url)
                .get()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        String text = response.string();
                        // Prefixing "?" lets Uri parse a reply such as
                        // "oauth_token=a&oauth_token_secret=b&user_id=1" as a query string.
                        Uri answer = Uri.parse("?" + text);
                        String token = answer.getQueryParameter("oauth_token");
                        String secret = answer.getQueryParameter("oauth_token_secret");
                        // Both the token and the secret must be present; otherwise the raw reply
                        // is appended to the failure message.
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)) {
                            callback(KGShareSDK.ERR_TWITTER_AUTH_FAILED, "Twitter: auth failed" + text, null);
                            return;
                        }
                        JSONObject data = new JSONObject();
                        JsonUtil.put(data, "social_type", mHelper.getSocialType());
                        JsonUtil.put(data, "oauth_token", token);
                        JsonUtil.put(data, "oauth_token_secret", secret);
                        JsonUtil.put(data, "user_id", answer.getQueryParameter("user_id"));
                        JsonUtil.put(data, "screen_name", answer.getQueryParameter("screen_name"));
                        callback(0, "ok", data);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-shareSdk]", "[KGTwitterView|onError]==> access token failed: " + response);
                        callback(KGShareSDK.ERR_TWITTER_AUTH_FAILED, "Twitter: " + response.message(), null);
                    }
                })
                .start();
    }

    /**
     * Builds {"code","message","type":"auth"} with "data" only when given, and drops the result
     * when no host callback is registered.
     */
    private void callback(int code, String message, JSONObject data) {
        OnShareSDKCallback cb = KGShareSDK.getInstance().getCallback();
        if (cb == null) {
            return;
        }
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", code);
        JsonUtil.put(json, "message", message);
        JsonUtil.put(json, "type", "auth");
        if (data != null) {
            JsonUtil.put(json, "data", data);
        }
        cb.onShareSDKCallback(json);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The web view added in the constructor is the first child, and it is destroyed when the
        // window detaches.
        View child = getChildAt(0);
        if (child instanceof KGWebView) {
            ((KGWebView) child).destroy();
        }
    }
}
