/*
 * Thin wrappers over android.util.Base64 that convert strings and byte arrays without line breaks.
 * A URL-safe pair uses '-' and '_' in place of '+' and '/'. Strings use the platform default
 * charset.
 */
package com.galrenix.common.ads.util;

import android.util.Base64;

public class Base64Coder {

    public static String encodeString(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }
 
    public static String decodeString(String str) {
        return new String(Base64.decode(str, Base64.NO_WRAP));
    }
 
    public static byte[] decodeByte(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
 
    public static byte[] encodeByte(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
    public static String encodeStrUrlSafe(String str){
    	return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP|Base64.URL_SAFE);
    }
    
    /**
     * NO_WRAP only affects encoding, so URL_SAFE alone reads what encodeStrUrlSafe writes.
     */
    public static String decodeStrUrlSafe(String str)
    {
    	return new String(Base64.decode(str,Base64.URL_SAFE));
    }
}
