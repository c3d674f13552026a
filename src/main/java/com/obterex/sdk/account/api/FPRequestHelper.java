/*
 * Builds encrypted POST requests for the account API and decrypts their replies.
 * buildAesRequestBuilder serializes the JSON params once, AES-CBC encrypts that text into the body
 * using the key and IV from FPAccountSDK's info, signs the same plaintext into the AUTH header,
 * and attaches a response interceptor. The interceptor rebuilds each response around a lazy body
 * that Base64-decodes and AES-decrypts with the same key and IV, so requests and responses depend
 * on one shared key state.
 */
package com.obterex.sdk.account.api;

import android.util.Base64;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.account.FPAccountSDK;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 网络请求辅助类
 */
public final class FPRequestHelper {

    public static FunRequest.Builder buildAesRequestBuilder(String api, JSONObject params) {
        // paramsText feeds both the cipher body and the HMAC header, so the signature covers the
        // plaintext JSON rather than the ciphertext.
        String paramsText = params.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);

        // AES 加密
        String bodyText = FunEncrypt.aesCBCEncrypt(
                FPAccountSDK.getInstance().getFpInfo().ApiKey,
                FPAccountSDK.getInstance().getFpInfo().ApiIV,
                paramsText
        );
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] bodyText:[{0}]", bodyText);

        FunRequestBody body =  FunRequestBody.createTextBody(
                bodyText
        );

        // The builder is returned unfinished so the caller can add more before building; the
        // interceptor set here is what makes the response readable as plain bytes.
        return new FunRequest.Builder()
                .url(api)
                .post(body)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FPAccountSDK.getInstance().getFpInfo().AppSecret, paramsText))
                .addHeader("Sec-Tag", FPAccountSDK.getInstance().getFpInfo().AppId + "-" + FPAccountSDK.getInstance().getFpInfo().ApiVersion)
                .addHeader("fp_device_token", FPAccountSDK.getInstance().getFpInfo().fpDeviceToken)
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }

    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {
        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(final FunResponse old) {
                FunResponse.Builder builder = new FunResponse.Builder()
                        .request(old.request())
                        .httpCode(old.httpCode())
                        .msg(old.msg());
                // A code of -1 produces a response with no body, so callers must check httpCode
                // before reading the body.
                if (old.httpCode() == -1) {
                    return builder.build();
                }
                return builder.body(new IFunResponseBody() {

                    // Cache for the decrypted payload; null means it has not been computed yet.
                    private byte[] bytes;

                    @Override
                    public String contentType() {
                        return old.bodyContentType();
                    }

                    @Override
                    public long contentLength() {
                        // Reports the encrypted body's length, which differs from bytes().length
                        // after decoding and decryption.
                        return old.bodyContentLength();
                    }

                    @Override
                    public String string() {
                        // string(), bytes() and byteStream() all go through bytes(), so decoding
                        // and decryption run at most once per response.
                        return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                    }

                    @Override
                    public byte[] bytes() {
                        // Any failure in reading, Base64 decoding or decryption caches an empty
                        // array, so later calls return zero bytes and never retry.
                        if (bytes == null) {
                            try {
                                byte[] src = old.bodyBytes();
                                FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                // The body is treated as Base64 without line breaks and is decoded
                                // before it is decrypted.
                                byte[] decodeSrc = Base64.decode(src, Base64.NO_WRAP);
                                FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));
                                bytes = FunEncrypt.aesCBCDecryptToBytes(
                                        FPAccountSDK.getInstance().getFpInfo().ApiKey,
                                        FPAccountSDK.getInstance().getFpInfo().ApiIV,
                                        decodeSrc
                                );
                            } catch (Exception e) {
                                FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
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
            }
        };
    }
}
