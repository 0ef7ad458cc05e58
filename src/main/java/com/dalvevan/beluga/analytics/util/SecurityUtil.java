/*
 * Hashes a non-empty string with MD5 and renders the digest as lowercase hexadecimal. md5String
 * encodes the input as UTF-8, digests the bytes and formats each digest byte as two hex digits. It
 * returns null for null or empty input and for any failure inside the digest steps.
 */
package com.dalvevan.beluga.analytics.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtil {

    private static final String TAG = "SecurityUtil";


    private static String asHexString(byte[] data) {
        String ret = null;
        if (data != null) {
            StringBuilder sb = new StringBuilder();
            for (byte b : data) {
                // %02x formats a negative byte as its unsigned value, so every byte takes exactly
                // two characters: 0x0a gives "0a" and -1 gives "ff". A 16-byte MD5 digest
                // therefore becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            ret = sb.toString();
        }
        return ret;
    }


    private static byte[] md5(byte[] data) {
        byte[] md5 = null;
        if (data != null) {
            // Any failure is printed and swallowed, leaving the result null.
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(data);
                md5 = md.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5;
    }


    private static byte[] md5(String value) {
        byte[] md5 = null;
        try {
            byte[] bytes = value.getBytes("utf-8");
            md5 = md5(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String md5String(String value) {
        LogHelper.d(TAG, "md5String : " + value);
        byte[] md5 = null;
        String ret = null;
        // Null and empty input skip hashing and return null.
        if (!TextUtils.isEmpty(value)) {
            md5 = md5(value);
            ret = asHexString(md5);
        }
        return ret;
    }
}
