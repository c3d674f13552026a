/*
 * Provides AES/CBC/PKCS5Padding encryption and decryption that carry ciphertext as Base64 text,
 * and HMAC-SHA256 signatures over sorted parameter maps. encryptAes, decryptAes and sign read
 * their key, IV or signing key from string resources on every call and pass the bytes to the
 * byte-level helpers. The helpers and the signing methods turn any caught exception into an empty
 * string, so a caller cannot tell an error from an empty result.
 */
package com.lorlabex.giftstore.event;

import android.text.TextUtils;
import android.util.Base64;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    //AES解密
    public static String decryptAes(String str) {
        // Key and IV strings become bytes in the platform default charset. AES needs a 16, 24 or
        // 32 byte key and a 16 byte IV; otherwise cipher setup throws and the result is an empty
        // string.
        String keyStr = UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__aes_key");
        String keyIV = UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__IV");
        return decryptBytes(str.getBytes(), keyStr.getBytes(), keyIV.getBytes());
    }

    public static String hmacSha256(String data, String key) {
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA256");
        } catch (Exception ex) {
            KGLog.e("[sdk-log-gift-store]", "hmacSha256 error==> ", ex);
            return "";
        }

        try {
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            // The 32-byte MAC is returned as Base64 text.
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), 2);
        } catch (Exception ex) {
            KGLog.e("[sdk-log-gift-store]", "hmacSha256 error==> ", ex);
            return "";
        }
    }

    public static String sign(TreeMap<String, String> params) {
        String signKey = UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__sign_key");
        return signWithKey(params, signKey);
    }

    public static String signWithKey(TreeMap<String, String> params, String key) {
        if(params == null) {
            return "";
        } else {
            try {
                // TreeMap iteration yields keys in ascending order, so the signature does not
                // depend on insertion order. Keys are appended unencoded. Example: {b: "x y", a:
                // "1"} builds a=1&b=x+y&, drops the trailing & and becomes a=1&b=x%20y before it
                // is signed.
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                StringBuilder builder = new StringBuilder();

                while(true) {
                    if(!iterator.hasNext()) {
                        String query = builder.toString();
                        // An empty map leaves the query empty, and the HMAC of an empty string is
                        // still returned.
                        if(!TextUtils.isEmpty(query)) {
                            query = query.substring(0, query.length() - 1);
                        }

                        // URLEncoder writes spaces as +, and a literal + in a value is already
                        // %2B, so this only rewrites encoded spaces as %20.
                        query = query.replaceAll("\\+", "%20");
                        return hmacSha256(query, key);
                    }

                    Map.Entry<String, String> entry = iterator.next();
                    // A null value makes the encoder throw, and the catch below returns an empty
                    // signature.
                    String encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(encodedValue);
                    builder.append("&");
                }
            } catch (Exception ex) {
                return "";
            }
        }
    }

    public static String decryptBytes(byte[] data, byte[] key, byte[] iv) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));

            // The input must be NO_WRAP Base64 of the ciphertext. The plaintext is rebuilt in the
            // platform default charset.
            return new String(cipher.doFinal(android.util.Base64.decode(data, android.util.Base64.NO_WRAP)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String encryptAes(String str) {
        String keyStr = UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__aes_key");
        String keyIV = UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__IV");
        return encryptBytes(str.getBytes(), keyStr.getBytes(), keyIV.getBytes());
    }

    public static String encryptBytes(byte[] data, byte[] key, byte[] iv) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));

            byte[] doFinal = cipher.doFinal(data);
            KGLog.e("[sdk-log-gift-store]", "Base64前： " + new String(doFinal));
            // The output is NO_WRAP Base64, the form decryptBytes expects.
            return android.util.Base64.encodeToString(doFinal, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
