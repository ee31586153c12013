/*
 * Static readers for device and app facts: Android ID, app version code, build model, screen
 * density, SIM-based subscriber, country and operator codes, locale language and external storage
 * sizes. The three storage methods return kilobytes. They return -1 when storage is not mounted or
 * StatFs throws. convertStorage formats such a kilobyte count for display, and AdTools compares
 * total and available size against its limits.
 */
package com.galrenix.common.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class PhoneParams {
	
	/**
	 * Returns the same ANDROID_ID value as getAndroid_id.
	 */
	public static  String getDeviceId(Context ctx){
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	public static String getAndroid_id(Context ctx){
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	public static int getAppVersionCode(Context ctx){
		// Stays 0 when the package lookup fails.
		int versionCode=0;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(ctx.getPackageName(), 0);
			versionCode=pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
    public static String getModel() {
		return Build.MODEL;
	}
    public static String getProduct() {
    	return Build.PRODUCT;
	}

	/**
	 * Needs an Activity for its window manager; the result is the display scale factor, such as
	 * 2.0 on an xhdpi screen.
	 */
	public static float getDensity(Activity ac) {
		DisplayMetrics metric = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.density;
	}
	public static String getImsi(Context ac){
		TelephonyManager telManager= (TelephonyManager)ac.getSystemService(Context.TELEPHONY_SERVICE );
		// May be null, for example with no SIM; getMcc and getMnc then return null.
		return telManager.getSubscriberId();
	}
	public static String getMcc(Context ac) {
		String imsi = getImsi(ac);
		String mcc = null;
		// The first three characters form the country code; an IMSI of "123456789012345" gives
		// "123". Six characters or fewer give null.
		if (imsi != null && imsi.length() > 6) {
			mcc = imsi.substring(0, 3);
		}
		return mcc;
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
	public static String getMnc(Context ac) {
		String imsi = getImsi(ac);
		String mnc = null;
		if (imsi != null && imsi.length() > 6) {
			// Takes exactly characters 3 and 4, so the same IMSI gives "45".
			mnc = imsi.substring(3, 5);
		}
		return mnc;
	}

	public static String getSimCountry(Context ac) {
		TelephonyManager tel = (TelephonyManager) ac
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tel.getSimCountryIso();
	}
	
	public static long getExternalStorageTotalSize() {
		long rlt = -1;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			try {
				String externalPath = Environment.getExternalStorageDirectory()
						.getPath();
				StatFs statFs = new StatFs(externalPath);
				// Block size is cut to whole kilobytes before multiplying; 4096-byte blocks give
				// 4, and 1000000 blocks give 4000000 KB.
				int blockCount = statFs.getBlockCount();
				int size = statFs.getBlockSize() / 1024;
				rlt = size * blockCount;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rlt;
	}

	public static long getExternalStorageUsedSize() {

		long rlt = -1;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			try {
				String externalPath = Environment.getExternalStorageDirectory()
						.getPath();
				StatFs statFs = new StatFs(externalPath);
				// Used blocks are total minus those available to apps.
				int blockCount = statFs.getBlockCount()
						- statFs.getAvailableBlocks();
				int size = statFs.getBlockSize() / 1024;
				rlt = size * blockCount;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rlt;
	}

	public static long getExternalStorageAvailableSize() {
		long rlt = -1;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			try {
				String externalPath = Environment.getExternalStorageDirectory()
						.getPath();
				StatFs statFs = new StatFs(externalPath);
				// Counts only the blocks the file system reports as available to applications.
				int blockCount = statFs.getAvailableBlocks();
				int size = statFs.getBlockSize() / 1024;
				rlt = size * blockCount;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rlt;
	}
	
    
    public static  String getLanguage(){

    	// Returns the default locale's language code, such as "en".
    	return Locale.getDefault().getLanguage();
    }
    

	// The size is given in kilobytes.
	public static String convertStorage(long size) {
		// K is 1 because input is already kilobytes. 1536 gives "1.5 MB", 153600 gives "150 MB"
		// because values over 100 drop the decimal, and 2097152 gives "2.0 GB". Zero or negative
		// input such as -1 falls to the last branch as "-1 B".
		final long K = 1;
		final long M = K * 1024;
		final long G = M * 1024;

		String s;
		if (size >= G) {
			// String.format uses the default locale, so the decimal separator follows the device
			// settings.
			s = String.format("%.1f GB", (float) size / G);
		} else if (size >= M) {
			float num = (float) size / M;
			s = String.format(num > 100 ? "%.0f MB" : "%.1f MB", num);
		} else if (size >= K) {
			float num = (float) size / K;
			s = String.format(num > 100 ? "%.0f KB" : "%.1f KB", num);
		} else {
			s = String.format("%d B", size);
		}
		return s;
	}

}
