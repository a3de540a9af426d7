package com.elreNia.util;

import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;

import com.elreNia.base.Application;
import com.elreNia.interfaces.IDevice;

import java.io.IOException;
import java.util.HashMap;

/**
 * The device's traffic counters, all in KB. The running counters (readMobile..., readWireless...)
 * come from TrafficStats at every API level, since sessions are kept without any permission;
 * where TrafficStats is unsupported the interface files are read. Traffic over a period
 * (readData, readUidData) exists only in the network history of Android M and later, read through
 * NetworkStatsHelper; below M, or without the netstats service, there is no history and those
 * reads add nothing. Method "M" means mobile, "W" Wi-Fi.
 */
public class Device extends DeviceBase implements IDevice {

	private static Device device;
	private Context context;

	private Device(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the application context of the latest caller.
	 */
	public static synchronized Device getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (device == null) {
			device = new Device(appContext);
		} else {
			device.context = appContext;
		}
		return device;
	}

	@Override
	public long readMobileData() {
		return readMobileReceivedData() + readMobileSentData();
	}

	@Override
	public long readMobileReceivedData() {
		long bytes = TrafficStats.getMobileRxBytes();
		if (bytes == TrafficStats.UNSUPPORTED) {
			return readMobileStatsPath(context);
		}
		return MathUtils.roundBToKB(bytes);
	}

	@Override
	public long readMobileSentData() {
		long bytes = TrafficStats.getMobileTxBytes();
		if (bytes == TrafficStats.UNSUPPORTED) {
			return sendMobileStatsPath(context);
		}
		return MathUtils.roundBToKB(bytes);
	}

	@Override
	public long readWirelessData() {
		return readWirelessReceivedData() + readWirelessSentData();
	}

	/**
	 * TrafficStats has no Wi-Fi counter: Wi-Fi is all traffic less the mobile part.
	 */
	@Override
	public long readWirelessReceivedData() {
		long total = TrafficStats.getTotalRxBytes();
		if (total == TrafficStats.UNSUPPORTED) {
			return readWifiInterface(true);
		}
		return MathUtils.roundBToKB(total - Math.max(0, TrafficStats.getMobileRxBytes()));
	}

	@Override
	public long readWirelessSentData() {
		long total = TrafficStats.getTotalTxBytes();
		if (total == TrafficStats.UNSUPPORTED) {
			return readWifiInterface(false);
		}
		return MathUtils.roundBToKB(total - Math.max(0, TrafficStats.getMobileTxBytes()));
	}

	/**
	 * Traffic from start until now.
	 */
	@Override
	public long readData(String method, long start) {
		return readData(method, start, System.currentTimeMillis());
	}

	/**
	 * Traffic from start until now of one kind: status NetworkStatsHelper.ROAMING (1), TETHERING
	 * (2) or FOREGROUND (3).
	 */
	@Override
	public long readData(String method, long start, int status) {
		NetworkStatsHelper helper = getNetworkStatsHelper();
		if (helper == null) {
			return 0;
		}
		try {
			return MathUtils.roundBToKB(helper.getAllBytesMobile(context, networkType(method), start, status));
		} catch (SecurityException e) {
			Logs.getLogs(context).saveExceptionToFile(e);
			return 0;
		}
	}

	/**
	 * Traffic from start until end; as NetworkStatsHelper counts it, KCSD "Y" leaves sent bytes
	 * out. Mobile traffic leaves the excluded apps out (readExcludedData).
	 */
	@Override
	public long readData(String method, long start, long end) {
		NetworkStatsHelper helper = getNetworkStatsHelper();
		if (helper == null) {
			return 0;
		}
		try {
			return Math.max(0, MathUtils.roundBToKB(helper.getAllBytesMobile(context, networkType(method), start, end))
					- readExcludedData(helper, method, start, end));
		} catch (SecurityException e) {
			Logs.getLogs(context).saveExceptionToFile(e);
			return 0;
		}
	}

	/**
	 * Mobile traffic between start and end of the apps ticked on the excluded-apps screen, which
	 * the counting leaves out of every mobile figure, as StorageHandler.mobileHandler does below
	 * API 23; Wi-Fi counts every app. "MEA" holds their uids, each followed by ';', and one closing
	 * character that is cut off before splitting ("10050;1013;#"). With KCSD "Y" only received
	 * traffic, as in the device total.
	 */
	private long readExcludedData(NetworkStatsHelper helper, String method, long start, long end) {
		Preference pref = new Preference(context);
		String excluded = pref.readString("MEA");
		if (!"M".equals(method) || excluded.equals("")) {
			return 0;
		}
		boolean receivedOnly = pref.readString("KCSD").contains("Y");
		long total = 0;
		for (String uid : excluded.substring(0, excluded.length() - 1).split(";")) {
			Application application = new Application(Integer.parseInt(uid));
			helper.getPackageBytes(application, start, end, ConnectivityManager.TYPE_MOBILE);
			total += receivedOnly ? application.getMobileReceivedTransfer() : application.getMobileTotal();
		}
		return total;
	}

	/**
	 * Adds the application's traffic between start and end to its mobile or Wi-Fi figures.
	 */
	@Override
	public void readUidData(Application application, String method, long start, long end) {
		NetworkStatsHelper helper = getNetworkStatsHelper();
		if (helper != null) {
			helper.getPackageBytes(application, start, end, networkType(method));
		}
	}

	/**
	 * Adds every uid's traffic from start until now to the map, creating an Application for each
	 * uid not yet in it.
	 */
	@Override
	public void readUidData(HashMap<Integer, Application> applications, String method, long start) {
		NetworkStatsHelper helper = getNetworkStatsHelper();
		if (helper != null) {
			helper.getPackageBytes(applications, start, networkType(method));
		}
	}

	/**
	 * A new helper per read, so a changed KCSD setting and a netstats service that came up later
	 * are both seen. Null below M or when the service is missing.
	 */
	private NetworkStatsHelper getNetworkStatsHelper() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return null;
		}
		NetworkStatsManager manager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
		if (manager == null) {
			return null;
		}
		return new NetworkStatsHelper(manager, context);
	}

	private static int networkType(String method) {
		if ("M".equals(method)) {
			return ConnectivityManager.TYPE_MOBILE;
		} else if ("W".equals(method)) {
			return ConnectivityManager.TYPE_WIFI;
		}
		throw new IllegalArgumentException("Unknown network method: " + method);
	}

	private long readWifiInterface(boolean received) {
		String wifi = getWifiInterface(context);
		long bytes = 0;
		try {
			bytes = received ? SysClassNet.getRxBytes(wifi) : SysClassNet.getTxBytes(wifi);
		} catch (IOException ignored) {
		}
		return MathUtils.roundBToKB(bytes);
	}
}
