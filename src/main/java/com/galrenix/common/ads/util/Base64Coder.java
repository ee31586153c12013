package com.galrenix.common.ads.util;

import android.util.Base64;

/**
 * Every encoder uses NO_WRAP, so the output has no line breaks. getBytes() uses the platform
 * default charset.
 */
public class Base64Coder {

    public static String encodeString(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }
 
    public static String decodeString(String str) {
        String ret = new String(Base64.decode(str, Base64.NO_WRAP));
        return ret;
    }
 
    public static byte[] decodeByte(String data) {
        byte[] b = Base64.decode(data, Base64.NO_WRAP);
        return b;
    }
 
    public static byte[] encodeByte(byte[] data) {
        byte[] b = Base64.encode(data, Base64.NO_WRAP);
        return b;
    }
    public static String encodeStrUrlSafe(String str){
    	return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP|Base64.URL_SAFE);
    }
    
    public static String decodeStrUrlSafe(String str)
    {
    	String ret=new String(Base64.decode(str,Base64.URL_SAFE));
    	return ret;
    }
}
