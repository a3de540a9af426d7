package com.elreNia.util;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elreNia.base.Application;

import java.util.HashMap;

/**
 * What NetworkStatsHelper builds on: the NetworkStatsManager it queries with the subscriber id of a
 * network type, its context and open NetworkStats, and the five queries it answers.
 */
@TargetApi(23)
public abstract class NetworkStatsHelperOld {

	protected Context context;
	protected NetworkStats networkStats;
	protected NetworkStatsManager networkStatsManager;

	/**
	 * Adds each uid's traffic from startTime until now to its Application, creating missing ones.
	 */
	public abstract void getPackageBytes(HashMap<Integer, Application> applications, long startTime, int networkType);

	/**
	 * Adds the application's own traffic between startTime and endTime.
	 */
	public abstract void getPackageBytes(Application application, long startTime, long endTime, int networkType);

	/**
	 * Bytes on the network type from startTime until now.
	 */
	public abstract long getAllBytesMobile(Context context, int what, long startTime);

	/**
	 * Bytes of the buckets matching the status (NetworkStatsHelper.ROAMING, TETHERING or
	 * FOREGROUND) from startTime until now.
	 */
	public abstract long getAllBytesMobile(Context context, int what, long startTime, int status);

	/**
	 * Bytes on the network type between startTime and endTime.
	 */
	public abstract long getAllBytesMobile(Context context, int what, long startTime, long endTime);

	/**
	 * Wi-Fi needs no subscriber and gets "". From Android Q the subscriber id is kept from
	 * ordinary apps, and null asks for all mobile networks; below Q a refused read gives null too.
	 */
	protected String getSubscriberId(Context context, int networkType) {
		if (networkType != ConnectivityManager.TYPE_MOBILE) {
			return "";
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
