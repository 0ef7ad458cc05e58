package com.lorviren.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtil
{
    private static final String TAG = "SecurityUtil";

    private static String asHexString(byte buf[]) {
        String result = null;
        if (buf != null) {
            final StringBuilder strbul = new StringBuilder();
            for (byte b : buf) {
                strbul.append(String.format("%02x", b));
            }

            result = strbul.toString();
        }
        return result;
    }

    /**
     * The function computes the MD5 digest of the given data
     * and returns the result. Output is stored in a byte array
     * and returned to the caller.
     * @param data The data for which the MD5 digest is calculated.
     * @return The MD5 digest of the data.
     * */
    private static byte[] md5(byte []data) {
        byte[] digest = null;
        if (data != null) {
            try {
                final MessageDigest msgDigest = MessageDigest.getInstance("MD5");

                msgDigest.update(data);

                digest = msgDigest.digest();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return digest;
    }

    /**
     * Function calls the md5(byte[]) to compute the MD5 digest
     * of a plain text passed in String.
     * @param sourceText Plain text
     * @return md5 digest.
     * */
    private static byte[] md5(String sourceText) {
        byte[] digest = null;
        try {
            final byte []data = sourceText.getBytes("utf-8");
            digest = md5(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return digest;
    }

    /**
     * Function calculates the MD5 digest of a specified String,
     * converts it to a hex String, and returns the result.
     * @return md5 digest string representation.
     * */
    public static String md5String(String source) {
        LogHelper.d(TAG, "md5String : " + source);
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        final byte[] digest = md5(source);
        return asHexString(digest);
    }
}
