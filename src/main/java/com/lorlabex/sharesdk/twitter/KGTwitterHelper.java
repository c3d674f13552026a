/*
 * Runs the first two legs of an OAuth 1.0 sign-in with HMAC-SHA1 signatures. auth() fetches a
 * request token, the response handler stores the token and its secret, and requestAuthorize()
 * signs an authorize URL with them and shows it in a KGTwitterView on the UI thread.
 * initWithConfig() must run first, since both signatures use the consumer key, secret and callback
 * URL it sets. Failures along the way go to the share SDK's global callback as a JSON object with
 * code 1001, posted to the main thread.
 */
package com.lorlabex.sharesdk.twitter;

import android.text.TextUtils;
import android.util.Base64;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class KGTwitterHelper extends BaseSocial {

    /**
     * Fixed OAuth parameters that enter both the signature base strings and the requests.
     */
    final String oauth_signature_method = "HMAC-SHA1";
    final String oauth_version = "1.0";

    String callback_url;
    String oauth_consumer_key;
    String oauth_consumer_secret;

    /**
     * The request token and its secret are written by the request-token response handler and read
     * by requestAuthorize(), which uses them for the token parameter and the second half of the
     * signing key.
     */
    String oauth_token;
    String oauth_token_secret;

    private String oauth_request_token_url = "https://api.twitter.com/oauth/request_token";
    private String authorize_url = "https://api.twitter.com/oauth/authorize";

    String access_token_url = "https://api.twitter.com/oauth/access_token";


    public KGTwitterHelper() {

        KGLog.i("[sdk-log-shareSdk]", "[KGTwitterHelper]==> build_code=", "develop:741c5fb1fbdd0ace745b4b71df042b3332107c49");
    }

    @Override
    public void initWithConfig(JSONObject cfg) {
        // optString yields an empty string for a missing key, so absent values are signed and sent
        // as empty text rather than failing here.
        oauth_consumer_key = cfg.optString("oauth_consumer_key");
        oauth_consumer_secret = cfg.optString("oauth_consumer_secret");
        callback_url = cfg.optString("callback_url");
        // The three OAuth endpoints may be named by the config; the vendor's stay the defaults.
        oauth_request_token_url = cfg.optString("oauth_request_token_url", oauth_request_token_url);
        authorize_url = cfg.optString("authorize_url", authorize_url);
        access_token_url = cfg.optString("access_token_url", access_token_url);
    }

    @Override
    public void auth(Map<String, String> map) {
        requestToken();
    }

    private void requestToken() {

        // The nonce is an MD5 of a random UUID plus the clock, fresh for each request; the
        // timestamp is whole seconds, so 1234567 ms gives "1234".
        String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000);

        // Parameters are listed in alphabetical key order, each key and value percent-encoded and
        // joined as key=value with '&', because the signature base needs sorted parameters; a new
        // parameter must be inserted in its sorted place.
        String signatureBaseStringBuilder =

                new StringBuilder(256)
                        .append(KGHttp.encode("oauth_callback"))
                        .append('=')
                        .append(KGHttp.encode(callback_url))
                        .append('&')
                        .append(KGHttp.encode("oauth_consumer_key"))
                        .append('=')
                        .append(KGHttp.encode(oauth_consumer_key))
                        .append('&')
                        .append(KGHttp.encode("oauth_nonce"))
                        .append('=')
                        .append(KGHttp.encode(oauth_nonce))
                        .append('&')
                        .append(KGHttp.encode("oauth_signature_method"))
                        .append('=')
                        .append(KGHttp.encode(oauth_signature_method))
                        .append('&')
                        .append(KGHttp.encode("oauth_timestamp"))
                        .append('=')
                        .append(KGHttp.encode(oauth_timestamp))
                        .append('&')
                        .append(KGHttp.encode("oauth_version"))
                        .append('=')
                        .append(KGHttp.encode(oauth_version))
                        .toString();

        // The base string is the method, the URL and the parameter string, each encoded again and
        // joined by '&', so the '&' and '=' inside the parameter string end up escaped.
        String signatureBase = new StringBuilder(256)
                .append(KGHttp.encode("GET"))
                .append('&')
                .append(KGHttp.encode(oauth_request_token_url))
                .append('&')
                .append(KGHttp.encode(signatureBaseStringBuilder))
                .toString();


        // No token exists yet, so the signing key is the consumer secret followed by '&' and an
        // empty token secret.
        String sigKeywords = oauth_consumer_secret + "&";
        String oauth_signature = hmacSHA1(signatureBase, sigKeywords);

        KGRequestBody requestBody = new KGRequestBody()
                .add("oauth_callback", KGHttp.encode(callback_url))
                .add("oauth_consumer_key", oauth_consumer_key)
                .add("oauth_nonce", oauth_nonce)
                .add("oauth_signature", KGHttp.encode(oauth_signature))
                .add("oauth_signature_method", oauth_signature_method)
                .add("oauth_timestamp", oauth_timestamp)
                .add("oauth_version", oauth_version);


        new KGRequest()
                .url(oauth_request_token_url)
                .get()
                .body(requestBody)
                .callback(new Callback() {

                    @Override
                    public void onResponse(KGResponse response) {

                        KGLog.i("[sdk-log-shareSdk]", "[KGTwitterHelper|onResponse]==> ", response);

                        String body = response.string();

                        // All three keys must appear in the form-encoded body before it is split;
                        // otherwise the raw body becomes the failure message.
                        if (!body.contains("oauth_callback_confirmed=") || !body.contains("oauth_token=") || !body.contains("oauth_token_secret=")) {

                            authFailedCallback("auth failed" + body);

                            return;
                        }

                        String[] params = body.split("&");

                        // The callback must be confirmed with the literal value "true"; any other
                        // value, or a missing pair, fails the auth.
                        if (!"true".equals(findParamValue(params, "oauth_callback_confirmed="))) {

                            authFailedCallback("auth failed" + body);

                            return;
                        }

                        // Values are taken as they stand after the '=', with no decoding.
                        oauth_token = findParamValue(params, "oauth_token=");
                        oauth_token_secret = findParamValue(params, "oauth_token_secret=");

                        if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)) {

                            authFailedCallback("auth failed" + body);

                        } else {

                            // The authorize step signs with both stored values, so this call must
                            // stay after the assignments.
                            requestAuthorize();
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {

                        KGLog.w("[sdk-log-shareSdk]", "[KGTwitterHelper|onError]==> request token failed: " + response);

                        authFailedCallback(response.message());
                    }
                })
                .callbackThread(true)
                .start();
    }

    /**
     * Builds {code: 1001, message: "Twitter: " + msg} and posts it to the main handler; when no
     * global callback is registered, nothing is reported.
     */
    private void authFailedCallback(String msg) {

        OnShareSDKCallback shareSDKCallback = KGShareSDK.getInstance().getCallback();

        if (shareSDKCallback != null) {


            final JSONObject json = new JSONObject();
            JsonUtil.put(json, "code", 1001);
            JsonUtil.put(json, "message", "Twitter: " + msg);

            ThreadPools.getInstance()
                    .getMainHandler()
                    .post(new Runnable() {

                        @Override
                        public void run() {

                            shareSDKCallback.onShareSDKCallback(json);
                        }
                    });
        }
    }

    /**
     * Returns the text after the first element that starts with prefix, or null if none does. The
     * prefix carries its '=', so for ["oauth_token_secret=s", "oauth_token=t"] and "oauth_token="
     * the first element does not match and "t" is returned.
     */
    private String findParamValue(String[] arr, String prefix) {


        try {
            for (int i = 0; i < arr.length; i++) {

                if (arr[i].startsWith(prefix)) {

                    return arr[i].substring(prefix.length());
                }
            }

        } catch (Exception e) {

            KGLog.w("[sdk-log]", "[KGTwitterHelper|findParamValue]==> prefix: " + prefix, e);
        }

        return null;
    }

    private void requestAuthorize() {

        // A new nonce and timestamp are made for this request rather than reusing the token
        // request's.
        String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000);

        String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());

        // Same sorted encoding as the token request, with oauth_callback dropped and oauth_token
        // placed between timestamp and version to keep the alphabetical order.
        final String signatureBaseStringBuilder =

                new StringBuilder(256)
                        .append(KGHttp.encode("oauth_consumer_key"))
                        .append('=')
                        .append(KGHttp.encode(oauth_consumer_key))
                        .append('&')
                        .append(KGHttp.encode("oauth_nonce"))
                        .append('=')
                        .append(KGHttp.encode(oauth_nonce))
                        .append('&')
                        .append(KGHttp.encode("oauth_signature_method"))
                        .append('=')
                        .append(KGHttp.encode(oauth_signature_method))
                        .append('&')
                        .append(KGHttp.encode("oauth_timestamp"))
                        .append('=')
                        .append(KGHttp.encode(oauth_timestamp))
                        .append('&')
                        .append(KGHttp.encode("oauth_token"))
                        .append('=')
                        .append(KGHttp.encode(oauth_token))
                        .append('&')
                        .append(KGHttp.encode("oauth_version"))
                        .append('=')
                        .append(KGHttp.encode(oauth_version))
                        .toString();

        String signatureBase = new StringBuilder(300)
                .append(KGHttp.encode("GET"))
                .append('&')
                .append(KGHttp.encode(authorize_url))
                .append('&')
                .append(KGHttp.encode(signatureBaseStringBuilder))
                .toString();
        // Now that a token exists, the key is the consumer secret, '&', and the token secret.
        String secretKeyword = new StringBuilder(128)
                .append(oauth_consumer_secret)
                .append('&')
                .append(oauth_token_secret)
                .toString();
        String oauth_signature = hmacSHA1(signatureBase, secretKeyword);

        // The query carries the same parameters that were signed, followed by the signature.
        String openUrl = new StringBuilder(360)
                .append(authorize_url)
                .append('?')
                .append("oauth_consumer_key").append('=').append(oauth_consumer_key).append('&')
                .append("oauth_nonce").append('=').append(oauth_nonce).append('&')
                .append("oauth_signature_method").append('=').append(oauth_signature_method).append('&')
                .append("oauth_timestamp").append('=').append(oauth_timestamp).append('&')
                .append("oauth_token").append('=').append(oauth_token).append('&')
                .append("oauth_version").append('=').append(oauth_version).append('&')
                .append("oauth_signature").append('=').append(KGHttp.encode(oauth_signature))
                .toString();


        // The view is created inside runOnUiThread because views must be built on the UI thread,
        // and this method is reached from the HTTP response handler; the helper passes itself to
        // the view.
        KGTools.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                KGTwitterView webView = new KGTwitterView(KGTools.getActivity(), openUrl, KGTwitterHelper.this);

                KGTools.showKGView(KGTools.getActivity(), webView);

            }
        });
    }

    /**
     * Signs with HMAC-SHA1 over the default-charset bytes of key and base, then Base64-encodes
     * with NO_WRAP so no line break ends up in the signature or URL.
     */
    String hmacSHA1(String signatureBase, String keyString) {

        try {

            SecretKeySpec signingKey = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");

            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(signatureBase.getBytes());

            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);

        } catch (Exception e) {

            KGLog.w("[sdk-log-shareSdk]", "[KGTwitterHelper|hmacSHA1]==> get hmacSHA1 failed", e);
        }

        return signatureBase;
    }

    @Override
    public String getSocialType() {

        return "twitter";
    }

}
