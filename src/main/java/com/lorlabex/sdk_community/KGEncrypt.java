/*
 * Computes an HMAC-SHA256 of UTF-8 text under a UTF-8 key and returns either the raw bytes or a
 * single-line Base64 string.
 */
package com.lorlabex.sdk_community;

import android.util.Base64;

import com.lorlabex.tools.KGLog;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unused")
public class KGEncrypt {

    public static String hmacSHA256Encrypt(String secret, String text) {
        byte[] buffer = hmacSHA256EncryptToBytes(secret, text);
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    public static byte[] hmacSHA256EncryptToBytes(String secret, String text) {
        // Stays empty if anything throws, including a null secret or text, so the Base64 form is
        // then an empty string.
        byte[] bytes = new byte[0];

        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            bytes = mac.doFinal(text.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            KGLog.w("KGEncrypt", "[KGEncrypt|encodeHmacSHA256Bytes] calculate failure: " + text, e);
        }

        return bytes;
    }

}
