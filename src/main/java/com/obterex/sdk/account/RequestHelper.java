/*
 * Sends signed POST requests to the passport account service and reports the parsed result to an
 * OnRequestListener. request removes game id, game key, BI app id, package channel and passport
 * URL from the caller's map and fills blanks from SDK context; buildBaseParameters then adds
 * device, version and session fields to the same map. That map becomes the form body and, through
 * makeSignatureV3, an HMAC-SHA256 Authorization header keyed by the game key. A response is
 * dropped if ObterexAccount's lifeId changed meanwhile; otherwise status 1 yields the data object
 * and anything else an ObterexError, and each handled outcome is traced to ObterexRum.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.FunAttributionUtil;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    private static final String LOG_TAG = "sdk-log-Account";

	/**
	 * Uses the client endpoint; like the three-argument form, it modifies the caller's map in
	 * place.
	 */
	public static void request(final Map<String, String> parameters, final OnRequestListener listener){
        request(parameters, false, listener);
	}

	// isServer 为 true 时使用服务端接口地址
    public static void request(final Map<String, String> parameters, final boolean isServer ,final OnRequestListener listener){

        // remove takes these five keys out of the map before the body and signature are built, so
        // none of them is sent as given; game_id is put back later by buildBaseParameters with the
        // resolved value.
        String gameId = parameters.remove("game_id");
        String gameKey = parameters.remove("game_key");
        String bi_app_id = parameters.remove("bi_app_id");
        String pkg_channel = parameters.remove("pkg_channel");
        String passport = parameters.remove("passport");
        KGLog.i(LOG_TAG,"[RequestHelper|request] gameId: " + gameId + "gameKey: " + (TextUtils.isEmpty(gameKey) ? "" : "***") + "biAppId: " +bi_app_id + "pkgChannel: " + pkg_channel + "passport: " + passport);

        // Empty or missing values fall back to SDK context, so a caller can pass only the
        // method-specific fields.
        if (TextUtils.isEmpty(gameId)) {
            gameId = ContextUtils.getGameId();
        }

        if (TextUtils.isEmpty(gameKey)) {
            gameKey = ContextUtils.getGameKey();
        }

        if (TextUtils.isEmpty(bi_app_id)) {
            bi_app_id = getStringData(BiEventQueue.getAppTag(), "");
        }

        if(TextUtils.isEmpty(pkg_channel)) {
            pkg_channel = getStringData(ObterexSdk.getPackageChannel(), "");
        }

        buildBaseParameters(parameters, gameId, bi_app_id, pkg_channel );

        String requestUrl = isServer ? RuntimeConstantsUtils.getPassportServerEndpoint() : RuntimeConstantsUtils.getPassportClientEndpoint();

        // A non-empty passport entry replaces the endpoint outright, whatever isServer says.
        if (!TextUtils.isEmpty(passport)) {
            requestUrl = passport;
        }

        KGLog.i(LOG_TAG, "[RequestHelper] Request URL: ", requestUrl);
        KGLog.i(LOG_TAG, "[RequestHelper] Request parameters: ", parameters);

        // These values feed only the RUM trace: the method parameter names the service, the whole
        // map's string form is the target id, and a random UUID ties the record to this call.
        final String Service_Name = parameters.containsKey("method") ? parameters.get("method") : "passport-request";
        final String Service_URL = requestUrl;
        final String Target_User_ID = parameters.toString();
        final String Trace_Request_ID = UUID.randomUUID().toString();
        final long requestTs = System.currentTimeMillis();

        // The body is copied from the map after the base fields are added, so it holds exactly the
        // entries the signature covers.
        final KGRequestBody requestBody = new KGRequestBody();
        for(Map.Entry<String, String> entry : parameters.entrySet()) {
            requestBody.add(entry.getKey(), entry.getValue());
        }

        // Snapshot of ObterexAccount's lifeId; if it has changed by the time a callback runs, the
        // result is discarded and the listener is never called.
        final long requestId = ObterexAccount.getInstance().lifeId;

        // The timeout at the end of the chain is 20000 ms, that is 20 seconds; the Authorization
        // value is computed here, before sending, from the map as it now stands.
        new KGRequest().url(requestUrl)
                .body(requestBody)
                .post()
                .addHeader("Authorization", makeSignatureV3(parameters, gameId, gameKey))
                .addHeader("Fp-Device-Token", ObterexSdk.fp_device_token)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse kgResponse) {

                        KGLog.i(LOG_TAG, "[request|KGHttp|success] ", kgResponse);

                        if(requestId != ObterexAccount.getInstance().lifeId) { return; }

                        JSONObject response;
                        final long responseTs = System.currentTimeMillis();
                        int diffTs = (int)(responseTs - requestTs);
                        try {
                            response = kgResponse.toJSONObject();
                            int status = response.getInt("status");
                            // Only status 1 is success, and then data must be an object, or
                            // getJSONObject throws and the catch reports a parse failure instead.
                            if (status == 1) {
                                JSONObject data = response.getJSONObject("data");
                                listener.onSuccess(data);

                                // The size given to RUM is the character length of the response
                                // body.
                                int requestSize = kgResponse.string().length();
                                ObterexRum.getInstance().traceServiceMonitoring(Service_Name, Service_URL, "success", diffTs, 0, requestSize,
                                        Target_User_ID, Trace_Request_ID, "sdk", requestTs, responseTs);
                            } else {
                                // A non-1 status needs an integer error field; without one, getInt
                                // throws and the listener gets FailedToParseAccountResponse.
                                int errorCode = response.getInt("error");
                                ObterexError error = ObterexError.fromCode(errorCode);

                                JSONObject errorData = response.optJSONObject("data");
                                // Only an AccountCanceled error carries the server's data object
                                // to the listener; other codes leave the data out.
                                if(null != errorData && error.getIntValue() == ObterexError.AccountCanceled.getIntValue()) {
                                    error.setData(errorData);
                                }

                                listener.onError(error);
                                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[sdk-account][RequestHelper] passport onResponse error = " + ObterexError.fromCode(errorCode).toJsonString());

                                int requestSize = kgResponse.string().length();
                                // The label marks an HTTP success that the service refused; error
                                // 1003 would give success_errCode_1003.
                                ObterexRum.getInstance().traceServiceMonitoring(Service_Name, Service_URL, "success_errCode_" + errorCode, diffTs, 0, requestSize,
                                        Target_User_ID, Trace_Request_ID, "sdk", requestTs, responseTs);
                            }
                        } catch (JSONException exception) {
                            KGLog.e(LOG_TAG,"[RequestHelper|onResponse|catch] data parse failed", exception);
                            listener.onError(ObterexError.FailedToParseAccountResponse);

                            int requestSize = kgResponse.string().length();
                            ObterexRum.getInstance().traceServiceMonitoring(Service_Name, Service_URL, "success_catch_" + exception.getMessage(), diffTs, 0, requestSize,
                                    Target_User_ID, Trace_Request_ID, "sdk", requestTs, responseTs);
                        }
                    }

                    @Override
                    public void onError(KGResponse kgResponse) {

                        KGLog.e_F(LOG_TAG, "[request|KGHttp|error] ", kgResponse);

                        // Same lifeId check as onResponse, so a stale failure reaches neither the
                        // listener nor BI nor RUM.
                        if(requestId != ObterexAccount.getInstance().lifeId) { return; }

                        listener.onError(ObterexError.FailedToConnectToAccountServer);
                        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error,"[sdk-account][RequestHelper] passport onErrorResponse VolleyError = " + kgResponse.toString());
                        final long responseTs = System.currentTimeMillis();
                        int diffTs = (int)(responseTs - requestTs);
                        // The label combines HTTP code and message, for example
                        // failure_code_500_msg_ followed by the message; size is reported as 0.
                        ObterexRum.getInstance().traceServiceMonitoring(Service_Name, Service_URL, "failure_code_" + kgResponse.code() + "_msg_" + kgResponse.message(), diffTs, 0, 0,
                                Target_User_ID, Trace_Request_ID, "sdk", requestTs, responseTs);
                    }
                }).timeout(20000).start();

	}

	/**
	 * Mutates the caller's map: most keys it sets overwrite any value already there, while l is
	 * kept if present, and imei, the Android id fields, app_version, sdk_version and app_info are
	 * added only when a value exists.
	 */
	private static void buildBaseParameters(Map<String, String> parameters,String gameId, String bi_app_id, String pkg_channel){

        KGLog.i(LOG_TAG, "[RequestHelper|buildBaseParameters] gameId: ",gameId);

        Activity activity = ContextUtils.getCurrentActivity();

        if (!parameters.containsKey("l")) {
			Locale locale = Locale.getDefault();
			String language = DeviceUtils.getLanguage(locale);
			parameters.put("l", language);
		}

		String imei = DeviceUtils.getDeviceId(activity);
		if (imei != null) {
			parameters.put("imei", imei);
		}

		String androidId = DeviceUtils.getAndroidId(activity);
        String macAddr = DeviceUtils.getMacAddress(activity);

        // android_id, origin_guid and guid are all skipped when no Android id is available.
        if (androidId != null) {
            String source = androidId;
            if (macAddr != null) {
                source = androidId + macAddr;
            }

            parameters.put("android_id", androidId);
            // origin_guid is the MD5 of the Android id followed by the MAC address when one is
            // known; id abc with MAC m hashes the string abcm, and with no MAC just abc.
            parameters.put("origin_guid", DeviceUtils.md5(source));
            parameters.put("guid", SdkTool.obtainGuid());
        }

        Activity context = ContextUtils.getCurrentActivity();
        String gameVersion = DeviceUtils.getGameVersionName(context);
        if (gameVersion != null) {
            parameters.put("app_version", gameVersion);
        }

        String sdkVersion = ObterexSdk.getSdkVersion();
        if (sdkVersion != null) {
            parameters.put("sdk_version", sdkVersion);
        }

        parameters.put("game_id", gameId);
        parameters.put("app_id", bi_app_id);
        // getStringData turns null or empty into an empty string, so these keys are always sent,
        // possibly with empty values.
        String sessionId = getStringData(ContextUtils.getSessionId(), "");
        parameters.put("session_id", sessionId);
        parameters.put("fp_device_id", getStringData(ObterexSdk.fp_device_id, ""));
        String device_id = getStringData(DeviceUtils.getDeviceUUID(context), "");
        parameters.put("device_id", device_id);
        parameters.put("pkg_channel", pkg_channel);
        parameters.put("device_level", getStringData(Integer.toString(DeviceUtils.getDeviceLevel()), ""));
        final String appInfo = FunAttributionUtil.getFunAttributionConfig();
        if(!TextUtils.isEmpty(appInfo)) {
            // The attribution config is Base64-encoded with NO_WRAP, so the value has no line
            // breaks; getBytes uses the platform default charset.
            String encodeInfo = Base64.encodeToString(appInfo.getBytes(), Base64.NO_WRAP);
            parameters.put("app_info", encodeInfo);
        }

	}
    /**
     * Joins entries in the map's iteration order as raw key=value pairs separated by &, signs that
     * string with HMAC-SHA256 under the game key, and returns FP followed by the game id, a colon
     * and the signature, for example FP 42:sig for game 42; if either crypto exception occurs, it
     * logs and returns null.
     */
    private static String makeSignatureV3(Map<String, String> parameters, String gameId, String key) {

        KGLog.i(LOG_TAG, "[RequestHelper|makeSignatureV3] gameId: " + gameId + " gameKey: " + (TextUtils.isEmpty(key) ? "" : "***"));

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }

            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }

        try {
            String query = sb.toString();
            String signature = DeviceUtils.encryptHmacSha256(query, key);
            String format = "%s%s:%s";
            String prefix = "FP ";
            return String.format(format, prefix, gameId, signature);
        } catch (NoSuchAlgorithmException e) {
            KGLog.e(LOG_TAG, "[RequestHelper|makeSignatureV3]==> make signature failed", e);
        } catch (InvalidKeyException e) {
            KGLog.e(LOG_TAG, "[RequestHelper|makeSignatureV3]==> make signature failed", e);
        }

        return null;
    }


    /**
     * Builds key=value pairs joined by &, with keys and values URL-encoded as UTF-8, and logs the
     * result at error level.
     */
    private static String getQuery(Map<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }

            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));

            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        KGLog.e(LOG_TAG, "httpurlConnection request params:"+sb.toString());
        return sb.toString();
    }

    /**
     * Treats null and empty alike: both return defData, and anything else is returned unchanged.
     */
    static String getStringData(String data, String defData) {
		if (TextUtils.isEmpty(data)) {
			return defData;
		} else {
			return data;
		}
	}

	/**
	 * A request that survives the lifeId check ends in onSuccess or onError on this listener.
	 */
	public interface OnRequestListener {
		void onSuccess(JSONObject data);
		void onError(ObterexError error);
	}

}
