/*
 * Stand-in for the device's traffic accounting, a host part (not app code): the Robolectric host
 * has no kernel counters and no netstats service. It keeps the bytes it is given per uid, network
 * (mobile or Wi-Fi) and time, and computes every answer from them: the per-uid and device counters
 * of TrafficStats (through ShadowDeviceTrafficStats, everything up to now) and the queries of
 * NetworkStatsManager (through a "netstats" binder service, the records inside the window, the
 * network told from the query's template). Packet counts are not kept and read as 0.
 *
 * Use: install() (and @Config(shadows = ShadowDeviceTrafficStats.class) for TrafficStats) before
 * the app first asks for NETWORK_STATS_SERVICE, addBytes(...) or load(file), uninstall() after.
 */
package com.elreNia.stubs;

import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class DeviceTraffic {

	public static final int MOBILE = ConnectivityManager.TYPE_MOBILE;
	public static final int WIFI = ConnectivityManager.TYPE_WIFI;
	/** Width of the history buckets served for one uid. */
	private static final long BUCKET_MS = 60 * 60 * 1000L;
	private static final String SERVICE = "netstats";

	private static final class Record {
		final int uid;
		final int network;
		final long rx;
		final long tx;
		final long time;
		final boolean roaming;

		Record(int uid, int network, long rx, long tx, long time, boolean roaming) {
			this.uid = uid;
			this.network = network;
			this.rx = rx;
			this.tx = tx;
			this.time = time;
			this.roaming = roaming;
		}
	}

	private static final List<Record> records = new ArrayList<Record>();

	private DeviceTraffic() {
	}

	/** Adds traffic of a uid on MOBILE or WIFI at the given time (ms since the epoch). */
	public static void addBytes(int uid, int network, long rx, long tx, long time) {
		add(new Record(uid, checkNetwork(network), rx, tx, time, false));
	}

	/** Adds traffic stamped now. */
	public static void addBytes(int uid, int network, long rx, long tx) {
		addBytes(uid, network, rx, tx, System.currentTimeMillis());
	}

	/** Adds mobile traffic made while roaming. */
	public static void addRoamingBytes(int uid, long rx, long tx, long time) {
		add(new Record(uid, MOBILE, rx, tx, time, true));
	}

	/** Replaces everything known for the uid on the network by this one record. */
	public static synchronized void setBytes(int uid, int network, long rx, long tx, long time) {
		for (int i = records.size() - 1; i >= 0; i--) {
			if (records.get(i).uid == uid && records.get(i).network == network) {
				records.remove(i);
			}
		}
		addBytes(uid, network, rx, tx, time);
	}

	public static synchronized void clear() {
		records.clear();
	}

	/**
	 * Reads a plain traffic file, one record a line: uid network rxBytes txBytes [time]. network
	 * is mobile or wifi (m, w, 0, 1 too); time is ms since the epoch, now when left out. Blank
	 * lines and lines starting with # are skipped. Returns the number of records added.
	 */
	public static int load(File file) throws IOException {
		int count = 0;
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+");
				if (f.length < 4) {
					throw new IOException("Expected: uid network rxBytes txBytes [time], got: " + line);
				}
				String n = f[1].toLowerCase();
				int network = n.startsWith("m") || n.equals("0") ? MOBILE : n.startsWith("w") || n.equals("1") ? WIFI : -1;
				long time = f.length > 4 ? Long.parseLong(f[4]) : System.currentTimeMillis();
				addBytes(Integer.parseInt(f[0]), network, Long.parseLong(f[2]), Long.parseLong(f[3]), time);
				count++;
			}
		} finally {
			reader.close();
		}
		return count;
	}

	/** Registers the "netstats" service that NetworkStatsManager talks to. */
	public static void install() {
		ShadowServiceManager.addBinderService(SERVICE, INetworkStatsService.class,
				(INetworkStatsService) proxy(INetworkStatsService.class, new ServiceHandler()));
	}

	/** Removes the service again (ShadowServiceManager's reset keeps it) and forgets all records. */
	@SuppressWarnings("unchecked")
	public static void uninstall() {
		try {
			Field field = ShadowServiceManager.class.getDeclaredField("binderServices");
			field.setAccessible(true);
			((Map<String, ?>) field.get(null)).remove(SERVICE);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		clear();
	}

	/**
	 * Sum of received (rx true) or sent bytes up to now; uid or network null means any. Used by
	 * ShadowDeviceTrafficStats.
	 */
	static synchronized long sinceBoot(Integer uid, Integer network, boolean rx) {
		long now = System.currentTimeMillis();
		long sum = 0;
		for (Record r : records) {
			if (r.time <= now && (uid == null || r.uid == uid) && (network == null || r.network == network)) {
				sum += rx ? r.rx : r.tx;
			}
		}
		return sum;
	}

	private static synchronized void add(Record record) {
		records.add(record);
	}

	private static int checkNetwork(int network) {
		if (network != MOBILE && network != WIFI) {
			throw new IllegalArgumentException("network must be MOBILE or WIFI: " + network);
		}
		return network;
	}

	/** The network a template asks for, or -1 for one this stand-in does not serve. */
	private static int network(NetworkTemplate template) {
		switch (template.getMatchRule()) {
			case NetworkTemplate.MATCH_MOBILE:
				return MOBILE;
			case NetworkTemplate.MATCH_WIFI:
				return WIFI;
			default:
				return -1;
		}
	}

	private static synchronized List<Record> window(NetworkTemplate template, long start, long end) {
		int network = network(template);
		List<Record> found = new ArrayList<Record>();
		for (Record r : records) {
			if (r.network == network && r.time >= start && r.time < end) {
				found.add(r);
			}
		}
		return found;
	}

	/** One entry per uid and roaming state, or per roaming state alone when perUid is false. */
	private static NetworkStats summary(NetworkTemplate template, long start, long end, boolean perUid) {
		List<Record> found = window(template, start, end);
		NetworkStats stats = new NetworkStats(end, found.size());
		for (Record r : found) {
			stats = stats.addEntry(new NetworkStats.Entry(NetworkStats.IFACE_ALL, perUid ? r.uid : NetworkStats.UID_ALL,
					NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
					r.network == MOBILE ? NetworkStats.METERED_YES : NetworkStats.METERED_NO,
					r.roaming ? NetworkStats.ROAMING_YES : NetworkStats.ROAMING_NO,
					NetworkStats.DEFAULT_NETWORK_YES, r.rx, 0, r.tx, 0, 0));
		}
		return stats;
	}

	/** Hourly buckets of one uid (null: all uids); other sets and tags have no traffic here. */
	private static NetworkStatsHistory history(NetworkTemplate template, Integer uid, int set, int tag, long start, long end) {
		TreeMap<Long, long[]> buckets = new TreeMap<Long, long[]>();
		boolean served = (set == NetworkStats.SET_DEFAULT || set == NetworkStats.SET_ALL)
				&& (tag == NetworkStats.TAG_NONE || tag == NetworkStats.TAG_ALL);
		if (served) {
			for (Record r : window(template, start, end)) {
				if (uid == null || r.uid == uid) {
					long bucket = r.time - Math.floorMod(r.time, BUCKET_MS);
					long[] sum = buckets.get(bucket);
					if (sum == null) {
						sum = new long[2];
						buckets.put(bucket, sum);
					}
					sum[0] += r.rx;
					sum[1] += r.tx;
				}
			}
		}
		NetworkStatsHistory.Builder builder = new NetworkStatsHistory.Builder(BUCKET_MS, buckets.size());
		for (Map.Entry<Long, long[]> e : buckets.entrySet()) {
			builder.addEntry(new NetworkStatsHistory.Entry(e.getKey(), 0, e.getValue()[0], 0, e.getValue()[1], 0, 0));
		}
		return builder.build();
	}

	private static synchronized int[] uids() {
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (Record r : records) {
			set.add(r.uid);
		}
		int[] uids = new int[set.size()];
		int i = 0;
		for (Integer uid : set) {
			uids[i++] = uid;
		}
		return uids;
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(DeviceTraffic.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private abstract static class Handler implements InvocationHandler {
		@Override
		public Object invoke(Object self, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("toString")) {
				return getClass().getSimpleName();
			} else if (name.equals("hashCode")) {
				return System.identityHashCode(self);
			} else if (name.equals("equals")) {
				return self == args[0];
			} else if (name.equals("asBinder")) {
				return null;
			}
			return answer(name, args);
		}

		abstract Object answer(String name, Object[] a);
	}

	private static final class ServiceHandler extends Handler {
		@Override
		Object answer(String name, Object[] a) {
			if (name.equals("openSession") || name.equals("openSessionForUsageStats")) {
				return proxy(INetworkStatsSession.class, new SessionHandler());
			}
			throw new UnsupportedOperationException("DeviceTraffic serves no INetworkStatsService." + name);
		}
	}

	private static final class SessionHandler extends Handler {
		@Override
		Object answer(String name, Object[] a) {
			if (name.equals("close")) {
				return null;
			} else if (name.equals("getRelevantUids")) {
				return uids();
			}
			NetworkTemplate t = (NetworkTemplate) a[0];
			if (name.equals("getDeviceSummaryForNetwork") || name.equals("getSummaryForNetwork")) {
				return summary(t, (Long) a[1], (Long) a[2], false);
			} else if (name.equals("getSummaryForAllUid")) {
				return summary(t, (Long) a[1], (Long) a[2], true);
			} else if (name.equals("getTaggedSummaryForAllUid")) {
				return new NetworkStats((Long) a[2], 0);
			} else if (name.equals("getHistoryIntervalForUid")) {
				return history(t, (Integer) a[1], (Integer) a[2], (Integer) a[3], (Long) a[5], (Long) a[6]);
			} else if (name.equals("getHistoryForUid")) {
				return history(t, (Integer) a[1], (Integer) a[2], (Integer) a[3], Long.MIN_VALUE, Long.MAX_VALUE);
			} else if (name.equals("getHistoryIntervalForNetwork")) {
				return history(t, null, NetworkStats.SET_ALL, NetworkStats.TAG_NONE, (Long) a[2], (Long) a[3]);
			} else if (name.equals("getHistoryForNetwork")) {
				return history(t, null, NetworkStats.SET_ALL, NetworkStats.TAG_NONE, Long.MIN_VALUE, Long.MAX_VALUE);
			}
			throw new UnsupportedOperationException("DeviceTraffic serves no INetworkStatsSession." + name);
		}
	}
}
