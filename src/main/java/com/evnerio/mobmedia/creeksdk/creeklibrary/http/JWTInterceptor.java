/*
 * OkHttp interceptor that signs each outgoing request and adds SDK identity headers before passing
 * it down the chain. intercept reads the body as text and chooses the POST or the non-POST signing
 * path. Each path builds a newline-joined text of time, verb, path and a SHA-256 hash, HMACs it
 * through SignatureUtils, and wraps the result with the public key MD5 and an encrypted secret
 * into X-Content-Security. The remaining headers come from GSSLib settings, the device and
 * getUserAgent, which getAdditionalHttpHeaders also reuses for callers outside OkHttp.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import android.content.Context;
import android.text.TextUtils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class JWTInterceptor implements Interceptor {


    private static final String TAG = JWTInterceptor.class.getName();

    private static final String HEADER_TIMEZONE = "X-Timezone";
    private static final String HEADER_X_DEVICE_ID = "X-Device-ID";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_X_CONTENT_SECURITY = "X-Content-Security"; //用于签名的header参数
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_LANG = "Accept-Language";
    private static final String HEADER_X_APP_ID = "X-AppId";
    private static final String HEADER_X_PKG_CHANNEL = "X-AppChannel";
    private static final String HEADER_REFRESH_TOKEN = "refresh_token";

    private static final String TYPE = "0";

    private final Context mContext;

    public JWTInterceptor(Context context) {
        super();
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        Request.Builder builder = originalRequest.newBuilder();

        // Rebuilds the URL with its own scheme and host, so the built URL equals the original; the
        // builder only feeds the signing methods and the final request.
        HttpUrl.Builder httpUrlBuilder = originalRequest.url().newBuilder()
                .scheme(originalRequest.url().scheme())
                .host(originalRequest.url().host());

        // The body text is read once and used by both paths: the POST path hashes it, while the
        // other path appends it to the query text.
        String body = Utils.bodyToString(originalRequest.body());

        // Every method other than POST, such as PUT or DELETE, takes the GET-style signature,
        // whose verb line is the literal "GET".
        String securityString = "POST".equalsIgnoreCase(originalRequest.method())
                ? addPostSign(httpUrlBuilder, body) : addSign(httpUrlBuilder, body);

        HttpUrl newHttpUrl = httpUrlBuilder.build();

        boolean isRefreshTokenUrl = isRequestTokenUrl(newHttpUrl);

        // A null token is sent as an empty Authorization header rather than leaving the header
        // out.
        String accessToken = GSSLib.getAccessToken();

        // header() replaces any existing value of the same name, and User-Agent is removed before
        // addHeader so only the SDK agent string is sent; the original method and body are passed
        // on unchanged, so the body that was signed is the one transmitted.
        Request newRequest = builder
                .header(HEADER_X_CONTENT_SECURITY, securityString)
                .header(HEADER_X_APP_ID, GSSLib.getBundleID())
                .header(HEADER_X_PKG_CHANNEL, GSSLib.getPkgChannel())
                .header(HEADER_LANG, GSSLib.getLanguage())
                .header(HEADER_X_DEVICE_ID, DeviceUtils.getAndroidId(mContext))
                .header(HEADER_AUTHORIZATION, accessToken == null ? "" : accessToken)
                .header(HEADER_TIMEZONE, getTimezone())
                .removeHeader(HEADER_USER_AGENT)
                .addHeader(HEADER_USER_AGENT, getUserAgent(mContext))
                .method(originalRequest.method(), originalRequest.body())
                .url(newHttpUrl)
                .build();

        return chain.proceed(newRequest);
    }

    /**
     * Raw offset in minutes from UTC, ignoring daylight saving: UTC+8 gives 28800000 / 60000 =
     * "480", and zones west of UTC give negative values such as "-300".
     */
    private String getTimezone() {
        return String.valueOf(TimeZone.getDefault().getRawOffset() / 60000);
    }

    /**
     * True when the last encoded path segment is exactly "refresh_token"; an empty segment list
     * gives false.
     */
    private boolean isRequestTokenUrl(HttpUrl httpUrl) {
        List<String> pathSegments = httpUrl.encodedPathSegments();
        if (pathSegments.size() == 0) {
            return false;
        }

        return TextUtils.equals(pathSegments.get(pathSegments.size() - 1), HEADER_REFRESH_TOKEN);
    }

    /**
     * Joins the decoded path segments with leading slashes, so a path /a/b%20c gives "/a/b c"; the
     * query is left out, and only the body hash enters the signature.
     */
    private String addPostSign(HttpUrl.Builder httpUrlBuilder, String rawRequestBody) {
        HttpUrl newHttpUrl = httpUrlBuilder.build();
        List<String> pathSegments = newHttpUrl.pathSegments();
        StringBuilder sbPath = new StringBuilder();
        for (String path : pathSegments) {
            sbPath.append("/").append(path);
        }

        return getSecurityString4Post(rawRequestBody, sbPath.toString());
    }

    private String addSign(HttpUrl.Builder httpUrlBuilder, String rawRequestBody) {
        HttpUrl newHttpUrl = httpUrlBuilder.build();
        // With no query, encodedQuery() returns null and string concatenation gives the text
        // "null" followed by the body, and that is what gets signed.
        String origin = newHttpUrl.encodedQuery() + rawRequestBody;
        List<String> pathSegments = newHttpUrl.pathSegments();
        StringBuilder sbPath = new StringBuilder();
        for (String path : pathSegments) {
            sbPath.append("/").append(path);
        }

        return getSecurityString4Get(origin, sbPath.toString());
    }

    /**
     * Header value has the form "key=<MD5 of public key>; secret=<secret>; signature=<HMAC>"; with
     * no public key configured, the key part is empty.
     */
    private String getSecurityString(String secretStr, String signText) {
        return "key=" + SignatureUtils.getPublicKeyMd5() + "; secret=" + secretStr + "; signature=" + signText;
    }

    private String getSecurityString4Get(String origin, String uri) {
        // Seconds since the epoch, cast to int; the same time text is placed in both the signed
        // text and the encrypted secret.
        String time = String.valueOf((int)(System.currentTimeMillis() / 1000));
        String signature = getSignatureForGET(origin, uri, time);
        String secretStr = SignatureUtils.getSecretStr(time, TYPE);
        return getSecurityString(secretStr, signature);
    }

    private String getSecurityString4Post(String origin, String uri) {
        String time = String.valueOf((int)(System.currentTimeMillis() / 1000));
        String signature = getSignatureForPOST(time, origin, uri);
        String secretStr = SignatureUtils.getSecretStr(time, TYPE);
        return getSecurityString(secretStr, signature);
    }

    private String getSignatureForPOST(String time, String origin, String uri) {
        // The placeholders are filled by successive replace calls, giving for example
        // "T\nPOST\n/v1/x\n<CONTESNT_TYPE>\n<hex SHA-256 of body>". A path that itself contains a
        // later placeholder name such as HASH_META would be substituted as well.
        String SIGN_FORMAT = "time\nSCHEME\nURI_NORMED\nCONTENT_TYPE\nHASH_META";
        String VERB = "POST";
        String SCHEME = VERB;
        String CONTENT_TYPE = "";
        // Lowercase hex SHA-256 of the raw body text.
        String hashMeta = SignatureUtils.sha256(origin);
        String signMeta = SIGN_FORMAT.replace("time", time).replace("SCHEME", SCHEME)
                .replace("URI_NORMED", uri).replace("CONTENT_TYPE", CONTESNT_TYPE).replace("HASH_META", hashMeta);
        return SignatureUtils.hs256(signMeta);
    }

    private String getSignatureForGET(String origin, String uri, String time) {
        String SIGN_FORMAT = "time\nSCHEME\nURI_NORMED\nVARS_NORMED\nHASH_META";
        String VERB = "GET";
        String SCHEME = VERB;
        String hashMeta;
        // The query plus body text goes into the signed text as it is, in place of VARS_NORMED.
        String varsNormed = TextUtils.isEmpty(origin) ? "" : origin;
        // On this path the hash covers CONTESNT_TYPE rather than the query or the body, which
        // appear unhashed on the VARS_NORMED line.
        hashMeta = SignatureUtils.sha256(CONTESNT_TYPE);

        String signMeta = SIGN_FORMAT.replace("time", time).replace("SCHEME", SCHEME)
                .replace("URI_NORMED", uri).replace("VARS_NORMED", varsNormed).replace("HASH_META", hashMeta);
        return SignatureUtils.hs256(signMeta);
    }

    /**
     * Shared static used as the CONTENT_TYPE line of POST signatures and as the hashed input of
     * GET-style signatures; changing it alters both.
     */
    private static String CONTESNT_TYPE = "";

    /**
     * Produces text such as "sdk=GSS/<name>(<code>); os=Android/<version>; device=<model>;
     * app=<package>/<versionName>".
     */
    private static String getUserAgent(Context context) {
        StringBuilder stringBuffer = new StringBuilder();

        stringBuffer.append("sdk=GSS/").append(DeviceUtils.getSDKversionName()).append("(").append(DeviceUtils.getSDKversionCode()).append(")").append("; ");
        stringBuffer.append("os=").append("Android").append("/").append(DeviceUtils.getAndroidVersion()).append("; ");
        stringBuffer.append("device=").append(DeviceUtils.getDeviceName()).append("; ");
        stringBuffer.append("app=").append(DeviceUtils.getPackageInfo(context.getApplicationContext())).append("/").append(DeviceUtils.getVersionName(context.getApplicationContext()));
        String userAgent = stringBuffer.toString();

        // Escape characters outside printable ASCII so the header value stays valid
        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            sb.append(c > 0x1f && c < 0x7f ? c : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * Builds a subset of the interceptor's headers for requests that bypass OkHttp; it has no
     * signature, device ID, token or timezone.
     */
    public static Map<String, String> getAdditionalHttpHeaders(Context context) {
        Map<String, String> headerMap = new HashMap<>();

        // Add HTTP Header items
        headerMap.put(JWTInterceptor.HEADER_X_APP_ID, GSSLib.getBundleID());
        headerMap.put(JWTInterceptor.HEADER_USER_AGENT, JWTInterceptor.getUserAgent(context));
        headerMap.put(JWTInterceptor.HEADER_LANG, GSSLib.getLanguage());

        return headerMap;
    }
}
