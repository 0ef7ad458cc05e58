/*
 * Computes the MD5 of a string's UTF-8 bytes as lowercase hex. md5String guards against empty
 * input, md5Bytes encodes the string, md5Digest hashes it and toHexString formats the result; a
 * null or caught exception at any step makes the final result null.
 */
package com.dalvevan.beluga.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtil {
	
	
	private static String toHexString(final byte[] b){
		String result = null;
		
        if(b != null){
        	 StringBuilder hexString = new StringBuilder();
             for (int i = 0, j = b.length; i < j; i++) {
                 // %02x formats each byte as unsigned and zero-padded, so -1 becomes "ff" and 10
                 // becomes "0a", giving 32 characters for a 16-byte digest.
                 hexString.append(String.format("%02x", b[i]));
             }
             result = hexString.toString();
        }
        return result;
	}
	
	
	
	private static byte[] md5Digest(final byte[] data ){
		byte[] result = null;
		if(data != null){
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(data);
				result = digest.digest();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
	private static byte[] md5Bytes(String str){
		byte[] result = null;
		try {
			result = md5Digest(str.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static String md5String(String str){
		String result = null;
		LogHelper.d("SecurityUtil", "md5String : " + str);
		if(!TextUtils.isEmpty(str)){
			byte[] bytes = md5Bytes(str);
			result = toHexString(bytes);
		}
		return result;
	}
}
