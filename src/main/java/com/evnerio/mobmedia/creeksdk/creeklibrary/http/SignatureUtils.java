/*
 * Cryptographic helpers for request signing: HMAC-SHA256 keyed with JWT_SECRET returned as Base64,
 * SHA-256 and MD5 as lowercase hex, and RSA encryption with a Base64 X.509 public key.
 * getSecretStr packs a type, the Base64 of JWT_SECRET and a timestamp into one string and
 * RSA-encrypts it with GSSLib.PUB_KEY, while getPublicKeyMd5 fingerprints that same key, so the
 * key= and secret= parts of the header both derive from one key. On failure the helpers print the
 * stack trace and return null or an empty string instead of throwing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import android.text.TextUtils;
import android.util.Base64;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Base64Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {
    /**
     * Used both as the HMAC key and, Base64-encoded, inside the secret from getSecretStr, so the
     * signature and the secret depend on it together.
     */
    static final String JWT_SECRET = "YOUR_JWT_SECRET";

    private static final String PUBLIC_KEY_TEST = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAOU5fIYqg5lAGXbF8Km4O+sUKr+9r5i3DcS7GuFhbjT9a+4mf6MavXeSff14ajqah9l/VzvbeMZdCOn3MxEV490CAwEAAQ==";
    private static final String PUBLIC_KEY_MD5_TEST = "43826590456b57387a9bc59f6f961e6f";

    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy0XmEEEqSX4IEVKQJtgb\nDwgUKWNvYbh2bMgpD/UfCkhIDLqm6PhuZHtJLnE2AgjcZtVDWv4YDYvFqO/FEbB5\nB+XO6uxXvBYG5Im3fGVwQliYdZh07kAWRlOlX1kaLjYy9IGhdcPskWoGX4hp8JNW\nEj9HBDcIKKjtEXjFewMTtNU8DLhRifR9CxFcuSSd20S8qwlKdLn+WrQyVzjslqpd\nvqQ98TnVDlwaY8m0ceM74h29sUzNOjXP6NqrYl0i84lHJygUmZiJEvhlkyf8j8vE\nHB27heeUvpIT8lNmFKj4W+vw3zQXk/J8ca30eFd3Pswbmrt9bMCL68A61GlPMR9s\nwwIDAQAB";
    private static final String PUBLIC_KEY_MD5 = "9e7014d6b55e20ac80e4a54943b42d0b";

    /**
     * Used only by getRsaString; request signing uses GSSLib.PUB_KEY instead.
     */
    private static final String quPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCY1MDFjc4/dR5ceQGs6iBlMHgX4XhX9Vj4TYggNCSRD5TJ6I5UO8Az6NLLRbEPNl8Rbkn6TS0WYnDmo8YTL0wGWDm0NfHgUs55vPpV5z8Jvyk9uzmJwKxO/EYiB9qoH1n6e+Co8QdgjwvHgLwopMK4nOShBB4Tg+F/+eYFVGS/jQIDAQAB";

    /**
     * String.getBytes() uses the platform default charset, which is UTF-8 on Android; the result
     * is Base64 without line breaks, or null if the MAC cannot be set up.
     */
    public static String hs256(String input) {
        return hsEncrypt256(input.getBytes(), SignatureUtils.JWT_SECRET.getBytes());
    }

    public static String sha256(String input) {
        return shaEncrypt256(input);
    }

    private static String hsEncrypt256(byte[] data, byte[] key) {
        return encrypt(data, key, "HmacSHA256");
    }

    private static String shaEncrypt256(String input) {
        return shaEncrypt(input, "SHA-256");
    }

    /**
     * This byte[] overload computes a MAC whose algorithm name also names the key spec; the String
     * overload below does RSA encryption.
     */
    private static String encrypt(byte[] data, byte[] key, String type) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, type);
            Mac mac = Mac.getInstance(type);
            mac.init(signingKey);
            mac.update(data);
            byte[] rawHmac = mac.doFinal();
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String shaEncrypt(String input, String type) {
        try {
            byte[] bt = input.getBytes();
            MessageDigest digest = MessageDigest.getInstance(type);
            digest.update(bt);
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            // b & 0xFF makes the byte unsigned, so -1 becomes 255 and then "ff"; a value such as
            // 0x0a gives "a" and is padded to "0a", so a SHA-256 result is always 64 characters.
            for (byte b : messageDigest) {
                int icc = b & 0xFF;
                if (Integer.toHexString(icc).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(icc));
                } else {
                    hexString.append(Integer.toHexString(icc));
                }
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the Base64 text to DER bytes in X.509 SubjectPublicKeyInfo form; a malformed key
     * gives null.
     */
    private static PublicKey getPublicKey(String input) {
        try {
            byte[] keyBytes = Base64Utils.decode(input);

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] encrypt(String input, String publicKey) throws Exception {
        Cipher localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE. PKCS#1 padding limits input to the key size in bytes
        // minus 11, so a 1024-bit key takes at most 117 bytes; longer input makes doFinal throw,
        // and the callers catch that.
        localCipher.init(1, getPublicKey(publicKey));
        return localCipher.doFinal(input.getBytes());
    }

    public static String getSecretStr(String time, String type) {
        // With type "0" from JWTInterceptor this reads "type=0; key=<Base64 of JWT_SECRET>;
        // time=T".
        String content = "type=" + type + "; key=" + Base64Utils.encode(SignatureUtils.JWT_SECRET.getBytes()) + "; time=" + time;
        String publicKey;
        try {
            publicKey = getPublicKey();
            // With an empty public key the content is only Base64-encoded without encryption;
            // otherwise the RSA ciphertext is Base64-encoded. Any exception leads to "".
            return Base64Utils.encode(TextUtils.isEmpty(publicKey) ? content.getBytes() : encrypt(content, publicKey));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Null input is treated as empty, and any encryption failure returns "".
     */
    public static String getRsaString(String content) {
        content = content == null ? "" : content;

        try {
            return Base64Utils.encode(encrypt(content, quPublicKey));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Turns a null or empty GSSLib.PUB_KEY into "", so callers only need an emptiness check.
     */
    public static String getPublicKey() {
        if (TextUtils.isEmpty(GSSLib.PUB_KEY)) {
            return "";
        }
        return GSSLib.PUB_KEY;
    }

    /**
     * Hashes the key text as given, the Base64 string and not its decoded bytes; an empty key is
     * returned as "" without hashing.
     */
    public static String getPublicKeyMd5() {
        String key = getPublicKey();
        if (TextUtils.isEmpty(key)) {
            return key;
        }
        return getMd5ByString(key);
    }

    public static String getMd5ByString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(value.getBytes());
            byte[] md5Byte = messagedigest.digest();
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            StringBuilder sb = new StringBuilder(md5Byte.length * 2);
            for (byte b : md5Byte) {
                // High nibble first, then low: byte 0x3c gives '3' then 'c', so an MD5 result is
                // always 32 characters.
                sb.append(hexDigits[(b & 0xF0) >>> 4]);
                sb.append(hexDigits[b & 0xF]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            LogHelper.e("BaseInfoHelper", "Failed to getMD5!", e);
            return "";
        }
    }
}
