/*
 * Signs a string with HMAC-SHA256 using a UTF-8 key, returning either the raw digest bytes or
 * their Base64 text.
 */
package com.lorlabex.sdk.help_center;

import android.util.Base64;

import com.lorlabex.tools.KGLog;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KGEncrypt {

    /**
     * 使用 HMAC-SHA256 签名方法对value进行签名
     *
     * @param key   秘钥
     * @param value 需要签名的字符串
     * @return 签名之后的值
     */
    public static String hmacSHA256Encrypt(String key, String value) {
        KGLog.i("[sdk-log-help]", "[from-unity|hmacSHA256Encrypt] ", value);
        // If signing fails, this gets a zero-length array, so the returned string is empty rather
        // than null.
        byte[] data = hmacSHA256EncryptToBytes(key, value);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] hmacSHA256EncryptToBytes(String key, String value) {
        // Any exception, including one from a null key or value, is caught and logged. The method
        // then returns a zero-length array instead of throwing.
        try {
            Mac sha256 = Mac.getInstance("HmacSHA256");
            // Key and value are both encoded as UTF-8, so the digest does not depend on the
            // platform default charset.
            Charset charset = Charset.forName("UTF-8");
            sha256.init(new SecretKeySpec(key.getBytes(charset), "HmacSHA256"));
            return sha256.doFinal(value.getBytes(charset));
        } catch (Exception e) {
            KGLog.w("KGEncrypt", "[KGEncrypt|encodeHmacSHA256Bytes] calculate failure: " + value, e);
        }
        return new byte[0];
    }
}
