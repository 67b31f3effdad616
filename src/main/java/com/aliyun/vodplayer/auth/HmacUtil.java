/*
 * Signs a text with a key using HMAC-SHA1 from javax.crypto and returns the raw digest as
 * single-line Base64 through Android's Base64 class.
 */
package com.aliyun.vodplayer.auth;

import android.util.Base64;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {
    /**
     * 将指定的字符串用hmac sha1算法签名，结果为Base64字符串
     */
    public static String hmacSha1(String encryptText, String encryptKey)
            throws SignatureException {
        String result = null;
        try {
            // getBytes() encodes both the key and the text with the platform default charset.
            SecretKeySpec signingKey = new SecretKeySpec(
                    encryptKey.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(encryptText.getBytes());
            result = toBase64(rawHmac);
        } catch (Exception e) {
            // Any failure, including a null key or text, becomes a SignatureException that carries
            // only the cause's message.
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
        return result;
    }


    /**
     * 将加密后的字节数组转换成字符串
     *
     * @param b 字节数组
     * @return 字符串
     */
    public static String toBase64(byte[] b) {
        //noinspection UnnecessaryLocalVariable
        String result = Base64.encodeToString(b, Base64.NO_WRAP);
        // NO_WRAP keeps the output on one line with no trailing newline.
        return result;
    }
}
