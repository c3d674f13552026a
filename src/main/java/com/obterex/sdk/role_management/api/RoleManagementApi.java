/*
 * Fetches the roles bound to a user account from the role server over an encrypted exchange.
 * getRoleList gathers the session, app, device, language and package values into JSON.
 * buildAesRequestBuilder turns that JSON into an AES-CBC encrypted POST body with AUTH and Sec-Tag
 * headers and attaches the interceptor from obtainAesDecryptResponseInterceptor. That interceptor
 * rebuilds each response so that reading its body Base64-decodes and AES-decrypts it. Key, IV,
 * secret, app id and server URL all come from the shared FunRole config.
 */
package com.obterex.sdk.role_management.api;

import android.util.Base64;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.OnRoleListCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleManagementApi {
    /**
     * Appended to the app id in the Sec-Tag header, so app id 123 gives 123-v1.
     */
    public static final String API_VERSION = "v1";

    /**
     * 获取账号下的角色信息
     */
    public static void getRoleList(FPUser user, final OnRoleListCallback callback) {
        // The user must not be null because its session key is read directly. A null callback
        // still sends the request, but the result is dropped.
        String url = FunRole.getInstance().getConfig().getServerUrl() + "/rolesapi/get_dw_bind_list";

        JSONObject params = new JSONObject();
        FunJson.put(params, "session_key", user.getSessionKey());
        FunJson.put(params, "app_id", FunRole.getInstance().getConfig().getAppId());
        FunJson.put(params, "device_id", FunDevice.getDeviceId());
        FunJson.put(params, "lang", FunRole.getInstance().getConfig().getLang());
        FunJson.put(params, "package_id", FunRole.getInstance().getConfig().getPkgChannel());

        FunRequest request = buildAesRequestBuilder(url, params).toUIThread().timeout(8000).build();

        FunHttpHelper.send(request, new FunCallback() {

            @Override
            public void onResponse(FunResponse funResponse) {
                JSONObject body = funResponse.bodyJson();
                FunLog.d("[FunRole|getRoleList] onResponse:" + body);
                JSONObject dataJson = body.optJSONObject("data");

                // optInt gives 0 when code is missing, so a body that has a data object but no
                // code counts as success.
                int code = body.optInt("code");
                String msg = body.optString("msg");
                if (code == 0 && dataJson != null) {
                    JSONArray rolesJson = dataJson.optJSONArray("roles");
                    // A data object without a roles array has no roles: the callback gets an
                    // empty list.
                    if (rolesJson != null) {
                        List<RoleData> list = new ArrayList<>();
                        // An entry that is not a JSON object, or whose parsing throws
                        // JSONException, is logged and skipped. The list can therefore be shorter
                        // than the array: three entries with the second one a number give a list
                        // of two.
                        for (int i = 0; i < rolesJson.length(); i++) {
                            RoleData data = new RoleData();
                            try {
                                data.parseJson(rolesJson.getJSONObject(i));
                                list.add(data);
                            } catch (JSONException e) {
                                FunLog.e("[RoleManagementApi|getRoleList] 数据解析异常", e);
                            }
                        }

                        if (callback != null) callback.onResult(0, "success", list);
                    } else if (callback != null) {
                        callback.onResult(0, "success", new ArrayList<>());
                    }
                    return;
                }

                // A nonzero code or a missing data object passes the server's code and msg on with
                // a null list, so code 0 without data still reaches here with a null list.
                if (callback != null) callback.onResult(code, msg, null);
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FunUserVerify|initApi] onFailure:", e);
                // Transport failures report the exception's HTTP code and message, with a null
                // list, through the same callback.
                if (callback != null)
                    callback.onResult(e.httpCode(), e.getMessage(), null);
            }
        });

    }

    /**
     * Serializes params once and uses that same plaintext for the AES-CBC body and for the
     * HMAC-SHA256 AUTH header. The signature therefore covers the unencrypted JSON, and the
     * receiver must decrypt before checking it. It returns a builder so the caller can add options
     * before build.
     */
    private static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params) {

        String paramsText = params.toString();
        FunLog.d("[RoleManagementApi|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
        FunRequestBody body = FunRequestBody.createTextBody(FunEncrypt.aesCBCEncrypt(FunRole.getInstance().getConfig().getApiKey(),
                FunRole.getInstance().getConfig().getApiIvBytes(), paramsText));

        return new FunRequest.Builder().url(url).post(body)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FunRole.getInstance().getConfig().getAppSecret(), paramsText))
                .addHeader("Sec-Tag", FunRole.getInstance().getConfig().getAppId() + "-" + API_VERSION)
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }


    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {

        // Copies the request, HTTP code and message into a new response. A code of -1 gets no
        // body, so nothing is decrypted for it.
        return old -> {
            FunResponse.Builder builder = new FunResponse.Builder().request(old.request()).httpCode(old.httpCode()).msg(old.msg());

            if (old.httpCode() == -1)
                return builder.build();

            return builder.body(new IFunResponseBody() {

                // Holds the decrypted body after the first bytes() call. string() and byteStream()
                // both read through bytes(), so later reads reuse that result.
                private byte[] bytes;

                @Override
                public long contentLength() {
                    // Length and type come from the original encrypted body, so contentLength need
                    // not match the decrypted byte count.
                    return old.bodyContentLength();
                }

                @Override
                public String contentType() {
                    return old.bodyContentType();
                }

                @Override
                public String string() {
                    return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                }

                @Override
                public byte[] bytes() {
                    if (bytes == null) {
                        try {
                            byte[] srcBytes = old.bodyBytes();
                            FunLog.d("[FPRequestHelper] src: {0}", new String(srcBytes));

                            // The raw body is Base64 text whose decoded bytes are the AES-CBC
                            // ciphertext, decrypted with the same key and IV that encrypt
                            // requests.
                            byte[] decodeSrc = Base64.decode(srcBytes, Base64.NO_WRAP);
                            FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));
                            bytes = FunEncrypt.aesCBCDecryptToBytes(FunRole.getInstance().getConfig().getApiKey(),
                                    FunRole.getInstance().getConfig().getApiIvBytes(), decodeSrc);

                        } catch (Exception e) {
                            FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                            // Any decode or decrypt failure is logged and cached as an empty
                            // array, so later reads return empty without retrying.
                            bytes = new byte[0];
                        }
                    }
                    return bytes;
                }

                @Override
                public InputStream byteStream() {
                    return new ByteArrayInputStream(bytes());
                }

                @Override
                public void close() {

                }
            }).build();
        };

    }

}
