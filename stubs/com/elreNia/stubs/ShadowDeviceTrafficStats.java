/*
 * Stand-in for the device's traffic counters, a host part (not app code): a TrafficStats shadow
 * whose per-uid, mobile and total byte counters are summed from what DeviceTraffic was given (all
 * records up to now). Wi-Fi is what the total holds beyond mobile, as on a device. Enable it with
 * @Config(shadows = ShadowDeviceTrafficStats.class); ShadowTrafficStats' setters then have no
 * effect on these counters.
 */
package com.elreNia.stubs;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

@Implements(TrafficStats.class)
public class ShadowDeviceTrafficStats extends ShadowTrafficStats {

	@Implementation
	protected static long getUidRxBytes(int uid) {
		return DeviceTraffic.sinceBoot(uid, null, true);
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		return DeviceTraffic.sinceBoot(uid, null, false);
	}

	@Implementation
	protected static long getMobileRxBytes() {
		return DeviceTraffic.sinceBoot(null, DeviceTraffic.MOBILE, true);
	}

	@Implementation
	protected static long getMobileTxBytes() {
		return DeviceTraffic.sinceBoot(null, DeviceTraffic.MOBILE, false);
	}

	@Implementation
	protected static long getTotalRxBytes() {
		return DeviceTraffic.sinceBoot(null, null, true);
	}

	@Implementation
	protected static long getTotalTxBytes() {
		return DeviceTraffic.sinceBoot(null, null, false);
	}
}
