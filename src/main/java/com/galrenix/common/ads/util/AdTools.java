package com.galrenix.common.ads.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AdTools {
	/**
	 * The text "null" in any letter case also counts as missing.
	 */
	public static boolean isNull(String str) {
		return str == null || str.equals("")
				|| str.toLowerCase(Locale.getDefault()).equals("null");
	}

	/**
	 * True when either name is missing, or when the ad's package is neither this app nor
	 * installed; an uninstalled other package gives true, while this app's own package gives
	 * false.
	 */
	public static boolean needSave(Context con, String packageName)
			{
		String pkN = getPackageName(con);
		return isNull(packageName) || isNull(pkN)
				|| (!packageName.equals(pkN) && !isInstalled(
						con, packageName));
	}

	/**
	 * Any exception from the lookup, such as NameNotFoundException, is read as not installed.
	 */
	public static boolean isInstalled(Context con, String pkName)
			{
		try {
			con.getPackageManager().getPackageInfo(
					pkName, 0);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static String getPackageName(Context ctx) {
		String packageNames=null;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(ctx.getPackageName(), 0);
			packageNames = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageNames;
	}

	public static String getGpWebToMarketUrl(String webUrl) {
		if (!isNull(webUrl)) {
			if (!webUrl.startsWith("market://details?")) {
				StringBuffer buff = new StringBuffer("market://details?");
				int s = webUrl.indexOf("id=");
				if (s != -1) {
					buff.append(webUrl.substring(s));
					webUrl = buff.toString();
				}
			}
		}
		return webUrl;
	}
	/**
	 * Unlike the reverse method, it does not check the existing prefix, so any URL containing
	 * "id=" is rebuilt in web form from that point on.
	 */
	public static String getGpMarketToWebUrl(String marketUrl) {
		if (!isNull(marketUrl)) {
			StringBuffer buff = new StringBuffer("https://play.google.com/store/apps/details?");
			int s = marketUrl.indexOf("id=");
			if (s != -1) {
				buff.append(marketUrl.substring(s));
				marketUrl = buff.toString();
			}
		}
		return marketUrl;
	}
	public static String getStoredPath(String url,Context context) {
		// NO_WRAP with URL_SAFE keeps the name free of newlines and '/', so it is usable as a
		// single file name.
		return getSDPath(context)+Base64Coder.encodeStrUrlSafe(url);
	}

    private static String getSDPath(Context context) {
        String path = "";
        try {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Download/";
            // With a null context the external path is kept even when storage is not ready.
            if (!isSdcardReady() && context != null) {
                path = context.getFilesDir().getAbsolutePath()
                        + File.separator;
            }
            File file = new File(path);
            // If building the path throws, the exception is logged and path is returned as it
            // stood, "" if the external path itself failed.
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        	Log.e(e);
        }
        return path;
    }
    private static boolean isSdcardReady() {
        boolean isSdcardByState = false;
        // Both limits are in kilobytes, matching PhoneParams: total size must exceed 32768 KB and
        // free space 2048 KB. Unmounted storage gives false.
        int sdcardMixSize = 1024*32;
        int sdcardMixAvailabelSize = 1024*2;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                if (PhoneParams.getExternalStorageTotalSize() > sdcardMixSize) {
                    isSdcardByState = true;
                } else {
                    isSdcardByState = false;
                }
                if (isSdcardByState
                        && PhoneParams.getExternalStorageAvailableSize() > sdcardMixAvailabelSize) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
        	Log.e(e);
        }

        return isSdcardByState;
    }
	public static boolean copyFile(File srcFile,File dstFile){
		boolean ret=false;
		try{
		InputStream is=new FileInputStream(srcFile);
		OutputStream os=new FileOutputStream(dstFile);
        int byteread = 0;
        byte[] buffer = new byte[1024];
        // Copies in 1 KB chunks until read reports no more bytes; any exception is logged and
        // yields false.
        while ((byteread = is.read(buffer)) > 0) {            
            os.write(buffer, 0, byteread);
        }
        is.close();
        os.close();
        ret=true;
	} catch (Exception ioe) {
		Log.e(ioe);
		ret=false;
    }
	return ret;
	}
    /**
     * 判断当前网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
    	try{
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // Null context, no active network or any exception gives false.
                return mNetworkInfo.isAvailable();
            }
        }
    	}catch(Exception e){
    		Log.e(e);    		
    	}
    	return false;
    }

}
