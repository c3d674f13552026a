/*
 * Wraps JDK hashing, HMAC and AES and Android Base64 in helpers that take and return strings. Text
 * is always encoded as UTF-8 before processing. Digests are shown as lowercase hex through
 * bytes2HexStr, and Base64 output uses NO_WRAP, so it has no line breaks. Each method that hashes,
 * signs or encrypts catches its own exceptions, logs them and returns an empty string or empty
 * byte array, so callers must treat empty output as failure.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description: 加解密相关类
 * @Function: 检测，加密解密，的具体实现
 */
public final class FunEncrypt {

    /**
     * md5 算法加密出数据
     */
    public static String md5(String content) {
        // Null or empty input returns "" at once, without using MessageDigest.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String md5Str = "";
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = mDigest.digest(content.getBytes(FunIOUtil.UTF8_CHARSET));
            // MD5 produces 16 bytes, so a successful result is 32 hex characters.
            md5Str = bytes2HexStr(md5Bytes);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|md5] create md5 failed: " + content, e);
        }
        return md5Str;
    }

    /**
     * 算法加密出数据
     */
    public static String hash(String algorithm, String content) {
        String strResult = "";
        try {
            // algorithm is a JCA name such as "SHA-256". An unknown name or null content raises an
            // exception, which is caught and yields "".
            MessageDigest mDigest = MessageDigest.getInstance(algorithm);
            mDigest.update(content.getBytes(FunIOUtil.UTF8_CHARSET));
            strResult = bytes2HexStr(mDigest.digest());
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|hash] calculate failure; algorithm: " + algorithm + " & input: " + content, e);
        }
        return strResult;
    }

    /**
     * hex 转换 string 数据
     */
    public static String bytes2HexStr(byte[] hashBytes) {
        // Each byte becomes two characters, so the buffer is sized to exactly twice the input
        // length.
        StringBuilder sb = new StringBuilder(hashBytes.length * 2);
        String strBase = "0123456789abcdef";
        for (byte hashByte : hashBytes) {
            // The high nibble is masked after the shift because bytes are signed. For -1 (0xFF),
            // -1 >> 4 is still -1, and & 0xf turns it into 15, giving 'f'. The low nibble also
            // gives 'f', so the byte prints as "ff".
            sb.append(strBase.charAt((hashByte >> 4) & 0xf));
            sb.append(strBase.charAt(hashByte & 0xf));
        }
        return sb.toString();
    }


    /**
     * 传入key以及源数据进行HmacSHA256加密，结果Base64编码
     */
    public static String hmacSHA256Encrypt(String sSecret, String sServerStr) {
        // A 32-byte HMAC-SHA256 encodes to 44 Base64 characters; on failure the empty array
        // encodes to "".
        return Base64.encodeToString(hmacSHA256EncryptToBytes(sSecret, sServerStr), Base64.NO_WRAP);
    }

    public static byte[] hmacSHA256EncryptToBytes(String sSecret, String sServerStr) {
        byte[] digestBytes = new byte[0];
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            // The secret's UTF-8 bytes are used directly as the key, and HMAC accepts a key of any
            // length.
            SecretKeySpec secretKey = new SecretKeySpec(sSecret.getBytes(FunIOUtil.UTF8_CHARSET), "HmacSHA256");
            sha256Hmac.init(secretKey);
            digestBytes = sha256Hmac.doFinal(sServerStr.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeHmacSHA256Bytes] calculate failure: " + sServerStr, e);
        }
        return digestBytes;
    }

    /**
     * AES/CBC 加密，结果Base64编码
     */
    public static String aesCBCEncrypt(String sSecret, byte[] ivKeyBytes, String sInput) {
        return Base64.encodeToString(aesCBCEncryptToBytes(sSecret, ivKeyBytes, sInput), Base64.NO_WRAP);
    }

    /**
     * 向量长度必须是16字节
     */
    public static String aesCBCDecrypt(String sSecret, byte[] ivKeyBytes, byte[] encryptBytes) {
        byte[] decodeBytes;
        try {
            // encryptBytes must be Base64 text as bytes, as produced by aesCBCEncrypt. Malformed
            // Base64 throws IllegalArgumentException, and the method returns "".
            decodeBytes = aesCBCDecryptToBytes(sSecret, ivKeyBytes, Base64.decode(encryptBytes, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            FunLog.w("[FunEncrypt|aesCBCDecrypt] base64 decode failure", e);
            return "";
        }
        // If decryption fails inside aesCBCDecryptToBytes, the empty array it returns decodes to
        // "".
        return new String(decodeBytes, FunIOUtil.UTF8_CHARSET);
    }

    public static byte[] aesCBCEncryptToBytes(String sSecret, byte[] ivKeyBytes, String sInput) {
        byte[] encryptBytes = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The secret's UTF-8 bytes become the AES key, so they must total 16, 24 or 32 bytes.
            // Any other length makes init throw, and the method returns an empty array.
            SecretKeySpec keySpec = new SecretKeySpec(sSecret.getBytes(FunIOUtil.UTF8_CHARSET), "AES");
            // CBC needs the IV to be exactly 16 bytes, the AES block size.
            IvParameterSpec iv = new IvParameterSpec(ivKeyBytes);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            // PKCS5 padding rounds up to the next 16-byte block: a 5-byte input gives 16 bytes,
            // and a 16-byte input gives 32.
            encryptBytes = cipher.doFinal(sInput.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeAesCBCBytes] failure: " + sInput, e);
        }

        return encryptBytes;
    }

    /**
     * AES/CBC 解密
     */
    public static byte[] aesCBCDecryptToBytes(String sSecret, byte[] ivKeyBytes, byte[] inputBytes) {
        byte[] encryptBytes = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(sSecret.getBytes(FunIOUtil.UTF8_CHARSET), "AES");
            IvParameterSpec iv = new IvParameterSpec(ivKeyBytes);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // A wrong key or IV usually fails the padding check here; the exception is caught and
            // an empty array is returned.
            encryptBytes = cipher.doFinal(inputBytes);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeAesCBCBytes] failure: " + new String(inputBytes, FunIOUtil.UTF8_CHARSET), e);
        }
        return encryptBytes;
    }

    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String base64Decode(byte[] bytes) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this method
        // does not catch.
        return new String(Base64.decode(bytes, Base64.NO_WRAP), FunIOUtil.UTF8_CHARSET);
    }
}
