/*
 * Stores and reads typed values by key in one SharedPreferences file, and measures elapsed time
 * from a stored timestamp. A single shared instance holds the Context and the file name. Every
 * read and write opens the file by that name, so a later getNewInstance(ctx, fileName) redirects
 * all callers. save picks the put method from the value's runtime type and stores any other type
 * as its string, which getString and getDouble read back.
 */
package com.galrenix.common.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *	对SharePreference的灵活存储，任何格式的都可以进行存储，新增与修改操作，不过需要配合SharePreferenceUtil.save存储方式使用
 *
 */
public class SharePreferenceUtil {

	public static final int DIF_TIME_SS = 0;// 两个时间差的秒数
	public static final int DIF_TIME_MIN = 1;// 两个时间差的分钟
	public static final int DIF_TIME_HOUR = 2;// 两个时间差的小时
	public static final int DIF_TIME_MONTH = 3;// 两个时间差的月
	public static final int DIF_TIME_YEAR = 4;// 两个时间差的年
	public static final int DIF_TIME_WEEK = 5;// 两个时间差的周
	public static final int DIF_TIME_DAY = 6;// 两个时间差的天数

	/**
	 * The shared instance is created on the first call with that call's Context. Context arguments
	 * on later calls are ignored.
	 */
	private static SharePreferenceUtil util = null;
	private Context ctx;
	/**
	 * This is the file every method opens. The two-argument getNewInstance overwrites it for all
	 * holders of the instance.
	 */
	private String FILE_NAME = "DEX_FILE";

	private SharePreferenceUtil(Context ctx) {
		this.ctx = ctx;
	}

	public static SharePreferenceUtil getNewInstance(Context ctx) {
		if (util == null) {
			util = new SharePreferenceUtil(ctx);
		}
		return util;
	}

	/**
	 * If the instance already exists, the ctx argument is not used. Only the file name changes.
	 */
	public static SharePreferenceUtil getNewInstance(Context ctx, String fileName) {
		if (util == null) {
			util = new SharePreferenceUtil(ctx);
		}
		util.FILE_NAME = fileName;
		return util;
	}

	/**
	 * A null value returns before anything is written, so the existing entry stays; use remove to
	 * delete it. For example, a Double 1.5 falls to the string branch and is stored as "1.5",
	 * which getDouble parses back to 1.5.
	 */
	public void save(String key, Object value) {
		if (value == null) {
			return;
		}
		SharedPreferences sharePre = ctx.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, "" + value);
		}
		// commit writes synchronously, so the value is on disk when save returns.
		editor.commit();
	}

	public void remove(String key) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.remove(key);
		editor.commit();
	}

	public String getString(String key) {
		return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	public int getInt(String key, int defaultValue) {
		int result = defaultValue;
		// If the key holds a non-int value, SharedPreferences throws ClassCastException, and the
		// default is returned instead.
		try {
			SharedPreferences sharePre = ctx.getSharedPreferences(FILE_NAME,
					Context.MODE_PRIVATE);
			result = sharePre.getInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public float getFloat(String key, float defaultValue) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sharePre.getFloat(key, defaultValue);
	}

	public double getDouble(String key, float defaultValue) {
		double result = defaultValue;
		String string = ctx.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).getString(key, null);
		try {
			// A missing key gives null, and parseDouble then throws NullPointerException. A
			// non-numeric string throws NumberFormatException. Both cases return defaultValue.
			result = Double.parseDouble(string);
		} catch (Exception e) {
		}
		return result;
	}

	public long getLong(String key, long defaultValue) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sharePre.getLong(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences sharePre = ctx.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sharePre.getBoolean(key, defaultValue);
	}

	/**
	 *存储当前系统时间戳
	 * @param key
	 * @return
	 */
	public long saveCurrTime(String key){
		long ss = getCurrentSs();
		save(key,ss);
		return ss;
	}
	/**
	 * 获取之前存储过的时间戳，计算和当前差值
	 * @param key 之前存储的时间戳
	 * @param resultType DIF_TIME_#(ss,min,hour,month,year,day)
	 * @return
	 */
	public long getSaveTimeDif(String key, int resultType){
		// A -1 sentinel marks a missing key, and the method then returns -1.
		long upTime = getLong(key,-1);
		long result = -1;
		if(upTime!=-1){
			long currTime = getCurrentSs();
			// Math.abs makes the order of the two times irrelevant. A month counts as 30 days and
			// a year as 365, and integer division truncates. Example: stored 1000 and now 91000
			// give 90000 seconds, which is 1500 for MIN, 25 for HOUR, 1 for DAY and 0 for WEEK. An
			// unrecognised resultType yields 0.
			result = resultType==DIF_TIME_SS?Math.abs(upTime-currTime):resultType==DIF_TIME_MIN?(Math.abs(upTime-currTime))/60:resultType==DIF_TIME_HOUR?
					(Math.abs(upTime-currTime))/60/60:resultType==DIF_TIME_DAY? (Math.abs(upTime-currTime))/60/60/24:resultType==DIF_TIME_WEEK? 
							(Math.abs(upTime-currTime))/60/60/24/7: resultType == DIF_TIME_MONTH ? (Math.abs(upTime-currTime))/60/60/24/30:resultType == DIF_TIME_YEAR ? (Math.abs(upTime-currTime))/60/60/24/365:0;
		}
		return result;
	}

	/**
	 * Seconds since the epoch, the same unit saveCurrTime stores and getSaveTimeDif compares.
	 */
	private long getCurrentSs(){
		return System.currentTimeMillis()/1000;
	}
}
