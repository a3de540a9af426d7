package com.elreNia.util;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.elreNia.base.Application;

import java.util.HashMap;

/**
 * The plain NetworkStatsManager queries NetworkStatsHelper builds on: per-app bytes are summed per
 * uid and converted to KB once, device totals are received plus sent, and a failed query counts
 * as no traffic. The subclass refines each of the five queries.
 */
@TargetApi(23)
public class NetworkStatsHelperOld {

	protected Context context;
	protected NetworkStats networkStats;
	protected NetworkStatsManager networkStatsManager;

	/**
	 * Adds each uid's traffic from startTime until now to its Application, creating missing ones.
	 */
	public void getPackageBytes(HashMap<Integer, Application> applications, long startTime, int networkType) {
		HashMap<Integer, long[]> bytes = sumPerUid(startTime, System.currentTimeMillis(), networkType);
		for (Integer uid : bytes.keySet()) {
			Application application = applications.get(uid);
			if (application == null) {
				application = new Application(uid);
				applications.put(uid, application);
			}
			addBytes(application, bytes.get(uid), networkType);
		}
	}

	/**
	 * Adds the application's own traffic between startTime and endTime.
	 */
	public void getPackageBytes(Application application, long startTime, long endTime, int networkType) {
		long[] bytes = sumPerUid(startTime, endTime, networkType).get(application.getUid());
		if (bytes != null) {
			addBytes(application, bytes, networkType);
		}
	}

	/**
	 * Bytes received plus sent on the network type from startTime until now.
	 */
	public long getAllBytesMobile(Context context, int what, long startTime) {
		return getAllBytesMobile(context, what, startTime, System.currentTimeMillis());
	}

	/**
	 * Bytes received plus sent by the buckets matching the status (NetworkStatsHelper.ROAMING,
	 * TETHERING or FOREGROUND) from startTime until now.
	 */
	public long getAllBytesMobile(Context context, int what, long startTime, int status) {
		long allBytes = 0;
		NetworkStats stats = null;
		try {
			stats = networkStatsManager.querySummary(what, getSubscriberId(context, what), startTime,
					System.currentTimeMillis());
			NetworkStats.Bucket bucket = new NetworkStats.Bucket();
			while (stats.getNextBucket(bucket)) {
				boolean matches;
				if (status == NetworkStatsHelper.ROAMING) {
					matches = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
							&& bucket.getRoaming() == NetworkStats.Bucket.ROAMING_YES;
				} else if (status == NetworkStatsHelper.TETHERING) {
					matches = bucket.getUid() == NetworkStats.Bucket.UID_TETHERING;
				} else {
					matches = status == NetworkStatsHelper.FOREGROUND
							&& bucket.getState() == NetworkStats.Bucket.STATE_FOREGROUND;
				}
				if (matches) {
					allBytes += bucket.getRxBytes() + bucket.getTxBytes();
				}
			}
		} catch (RemoteException e) {
			Logs.getLogs(context).saveLogToFile(e.getMessage(), true);
		} finally {
			if (stats != null) {
				stats.close();
			}
		}
		return allBytes;
	}

	/**
	 * Bytes received plus sent on the network type between startTime and endTime.
	 */
	public long getAllBytesMobile(Context context, int what, long startTime, long endTime) {
		try {
			NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(what,
					getSubscriberId(context, what), startTime, endTime);
			return bucket.getRxBytes() + bucket.getTxBytes();
		} catch (RemoteException e) {
			return 0;
		}
	}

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

	/**
	 * Map of uid to {received, sent} bytes; empty when the query fails.
	 */
	private HashMap<Integer, long[]> sumPerUid(long startTime, long endTime, int networkType) {
		HashMap<Integer, long[]> bytes = new HashMap<Integer, long[]>();
		NetworkStats stats = null;
		try {
			stats = networkStatsManager.querySummary(networkType, getSubscriberId(context, networkType),
					startTime, endTime);
			NetworkStats.Bucket bucket = new NetworkStats.Bucket();
			while (stats.getNextBucket(bucket)) {
				long[] sum = bytes.get(bucket.getUid());
				if (sum == null) {
					sum = new long[2];
					bytes.put(bucket.getUid(), sum);
				}
				sum[0] += bucket.getRxBytes();
				sum[1] += bucket.getTxBytes();
			}
		} catch (RemoteException e) {
			Logs.getLogs(context).saveLogToFile(e.getMessage(), true);
		} finally {
			if (stats != null) {
				stats.close();
			}
		}
		return bytes;
	}

	private void addBytes(Application application, long[] bytes, int networkType) {
		if (networkType == ConnectivityManager.TYPE_MOBILE) {
			application.setMobileReceivedTransfer(application.getMobileReceivedTransfer() + MathUtils.roundBToKB(bytes[0]));
			application.setMobileSentTransfer(application.getMobileSentTransfer() + MathUtils.roundBToKB(bytes[1]));
		} else if (networkType == ConnectivityManager.TYPE_WIFI) {
			application.setWirelessReceivedTransfer(application.getWirelessReceivedTransfer() + MathUtils.roundBToKB(bytes[0]));
			application.setWirelessSentTransfer(application.getWirelessSentTransfer() + MathUtils.roundBToKB(bytes[1]));
		}
	}
}
