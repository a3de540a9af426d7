/*
 * Finds which network interface names carry mobile and Wi-Fi traffic, and caches them both in
 * static fields and in preferences. Lookup tries the stored preference first, then probes a fixed
 * candidate list with SysClassNet.isUp, and may then scan /proc/net/dev when the MS or WS
 * preference is "C". The per-uid readers dispatch on the APMN preference, which checkAppCalc
 * fills. verifyInterfaces dumps all of this to a diagnostic text file.
 */
package com.elreNia.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.elreNia.apps.AndroidApplications;
import com.elreNia.interfaces.IDeviceAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;

public abstract class DeviceBase implements IDeviceAdapter {

	/**
	 * Candidate mobile interface names, probed in this order; getMobileInterface keeps the last
	 * one found up, so later entries win when several are up.
	 */
	private final String[] MOBILE_INTERFACES = new String[] { "rmnet0", "pdp0", "ppp0", "gre0", "vsnet0", "hsi0" };
	/**
	 * Candidate Wi-Fi interface names, used the same way by getWifiInterface and verifyInterfaces.
	 */
	private final String[] WIFI_INTERFACES = new String[] { "wlan0", "tiwlan0", "eth0", "athwlan0", "eth1" };

	/**
	 * Static, so the first non-null name found is shared by every instance and subclass for the
	 * life of the process and is never looked up again.
	 */
	private static String mobile = null;
	private static String wifi = null;

	/**
	 * Returns the mobile interface name, or null when none is found. A non-empty GSM_INT
	 * preference wins over probing, and a probe hit is written back to GSM_INT along with the SDK
	 * level under KAA.
	 */
	@Override
	public String getMobileInterface(Context context) {
		if (mobile != null)
			return mobile;

		if (context == null)
			return null;
		Preference pre = new Preference(context);
		if (pre == null)
			return null;

		String tmp = pre.readString("GSM_INT");
		if (tmp != null && tmp.length() > 0)
			mobile = tmp;
		else {
			// No break here, so with rmnet0 and ppp0 both up, ppp0 is written last and kept.
			for (String interfaceName : MOBILE_INTERFACES) {
				if (SysClassNet.isUp(interfaceName)) {
					pre.writeString("GSM_INT", interfaceName);
					pre.writeInt("KAA", android.os.Build.VERSION.SDK_INT);
					mobile = interfaceName;
				}
			}
		}

		String monitorSource = pre.readString("MS");
		// This fallback runs only when probing found nothing and MS is "C"; the interface then
		// only has to be listed in /proc/net/dev, not be up.
		if (mobile == null && monitorSource.equals("C")) {
			File file = new File("/proc/net/dev");
			FileReader fr = null;
			LineNumberReader lnr = null;
			if (file.exists() && file.canRead()) {
				try {
					fr = new FileReader(file);
					lnr = new LineNumberReader(fr);

					// The first line is read and discarded as a header; each loop pass then reads
					// the next line, and the final null ends the loop.
					String name = lnr.readLine();
					while (name != null) {
						name = lnr.readLine();
						if (name != null) {
							if (name.contains(":")) {
								// A line such as "  rmnet0: 1234 5 ..." becomes "rmnet0", which
								// must then match a candidate exactly; lines without a colon are
								// skipped.
								name = name.substring(0, name.indexOf(":"))
										.trim();

								for (String interfaceName : MOBILE_INTERFACES) {
									if (name != null
											&& name.equals(interfaceName)) {
										pre.writeString("GSM_INT",
												interfaceName);
										mobile = interfaceName;
										break;
									}
								}

								if (mobile != null)
									break;
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (lnr != null) {
							lnr.close();
						}
						if (fr != null) {
							fr.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return mobile;
	}

	/**
	 * Writes a '#'-separated diagnostic string to mobileCounter/interface.txt on external storage,
	 * deleting any earlier file first. Nothing is written when storage is not writable, and
	 * IOExceptions are only printed.
	 */
	public void verifyInterfaces(Context context) {

		String fos = Environment.getExternalStorageDirectory().toString()
				+ "/mobileCounter/";
		File folder = new File(fos);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File f = new File(fos + "/interface.txt");
		if (f.exists()) {

			f.delete();
		}
		BufferedWriter buf = null;
		try {
			boolean a = Environment.getExternalStorageDirectory()
					.canWrite();
			if (a) {
				FileWriter fstream = new FileWriter(new File(fos, "interface.txt"));

				buf = new BufferedWriter(fstream);
				String cadena = "";
				for (String s : WIFI_INTERFACES) {
					// Each up interface adds an entry such as "isWIFIUP:wlan0#READ1024#", pairing
					// the name with its received byte count.
					if (SysClassNet.isUp(s))
						cadena += "isWIFIUP:" + s + "#READ"
								+ SysClassNet.getRxBytes(s) + "#";

				}
				for (String s : MOBILE_INTERFACES) {
					if (SysClassNet.isUp(s))
						cadena += "isGSMUP:" + s + "#READ"
								+ SysClassNet.getRxBytes(s) + "#";
				}

				File[] f2 = new File("/sys/class/net/").listFiles();
				// listFiles returns null when the directory cannot be read; an empty array makes
				// the loops below run zero times.
				if (f2 == null)
					f2 = new File[0];
				for (int i1 = 0; i1 < f2.length; i1++) {
					if (f2[i1].isFile()) {
						cadena += "LIST:" + f2[i1].getName() + "#";
					} else if (f2[i1].isDirectory()) {
						cadena += "LIST:" + f2[i1].getName() + "#";
					}

				}
				for (int i1 = 0; i1 < f2.length; i1++) {
					if (SysClassNet.isUp(f2[i1].getName()))
						cadena += "ISUPOTHER:" + f2[i1].getName() + "#";

					File archivStat = new File(
							"/sys/class/net/" + f2[i1].getName()
									+ "/statistics/rx_bytes");
					if (archivStat.exists()) {
						cadena += "ST" + f2[i1].getName() + "#";
					}
				}

				Preference pre = new Preference(context);
				// Records the stored WIFI_INT and GSM_INT values; WIFI_INTERFACE_FILE is also the
				// name tested by the zero-counter checks at the end.
				final String WIFI_INTERFACE_FILE = pre
						.readString("WIFI_INT");
				cadena += "FILEWIFIINT:" + WIFI_INTERFACE_FILE + "#";
				final String GSM_INTERFACE_FILE = pre.readString("GSM_INT");
				cadena += "FILEGSMINT:" + GSM_INTERFACE_FILE + "#";

				File file = new File("/proc/net/dev");
				if (file.exists() && file.canRead()) {
					FileReader fr = new FileReader(file);
					// Every line after the header is appended with a "#DL#" marker, and a failure
					// to open jumps to the outer catch.
					LineNumberReader lnr = new LineNumberReader(fr);
					try {
						String name = lnr.readLine();
						while (name != null) {
							name = lnr.readLine();
							cadena += "\n" + name + "#DL#";
						}
					} finally {
						lnr.close();
					}
				}

				String interfaceName = getWifiInterface(context);
				if (interfaceName == null) {
					cadena += "WIFI Interface null#";
				} else
					cadena += "WIFI Interface " + interfaceName + "#";
				if (SysClassNet.getRxBytes(WIFI_INTERFACE_FILE) <= 0) {
					cadena += "getRxBytes=0#";
				}
				if (SysClassNet.getProcRxBytes(WIFI_INTERFACE_FILE) <= 0) {
					cadena += "getProcRxBytes=0#";
				}

				buf.write(cadena);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (buf != null)
				try {
					buf.close();
				} catch (IOException e) {
				}
		}

	}

	/**
	 * Same lookup as getMobileInterface, using WIFI_INT and the WS preference, except that the
	 * /proc/net/dev scan runs only when no WIFI_INT name was stored.
	 */
	@Override
	public String getWifiInterface(Context context) {
		if (wifi != null)
			return wifi;

		if (context == null)
			return null;
		Preference pre = new Preference(context);
		if (pre == null)
			return null;

		String tmp = pre.readString("WIFI_INT");
		if (tmp != null && tmp.length() > 0)
			wifi = tmp;
		else {
			for (String interfaceName : WIFI_INTERFACES) {
				if (SysClassNet.isUp(interfaceName)) {
					pre.writeString("WIFI_INT", interfaceName);
					pre.writeInt("KAA", android.os.Build.VERSION.SDK_INT);
					wifi = interfaceName;
				}
			}

			String monitorSource = pre.readString("WS");
			if (wifi == null && monitorSource.equals("C")) {
				File file = new File("/proc/net/dev");
				FileReader fr = null;
				LineNumberReader lnr = null;
				if (file.exists() && file.canRead()) {
					try {
						fr = new FileReader(file);
						lnr = new LineNumberReader(fr);

						String name = lnr.readLine();
						while (name != null) {
							name = lnr.readLine();
							if (name != null) {
								if (name.contains(":")) {
									name = name.substring(0, name.indexOf(":"))
											.trim();
									for (String interfaceName : WIFI_INTERFACES) {
										if (name != null
												&& name.equals(interfaceName)) {
											pre.writeString("WIFI_INT",
													interfaceName);
											wifi = interfaceName;
											break;
										}
									}

									if (wifi != null)
										break;
								}
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (lnr != null) {
								lnr.close();
							}
							if (fr != null) {
								fr.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return wifi;
	}

	/**
	 * The four readers below pass the current mobile interface to a SysClassNet counter and
	 * convert the bytes with MathUtils.roundBToKB. An IOException leaves the count at 0.
	 */
	public long readMobileStatsPath(Context context) {
		long bytes = 0;
		try {
			bytes = SysClassNet.getRxBytes(getMobileInterface(context));
		} catch (IOException ignored) {
		}
		return MathUtils.roundBToKB(bytes);
	}

	public long sendMobileStatsPath(Context context) {
		long bytes = 0;
		try {
			bytes = SysClassNet.getTxBytes(getMobileInterface(context));
		} catch (IOException ignored) {
		}
		return MathUtils.roundBToKB(bytes);
	}

	public long readMobileProc(Context context) {
		long bytes = 0;
		try {
			bytes = SysClassNet.getProcRxBytes(getMobileInterface(context));
		} catch (IOException ignored) {
		}
		return MathUtils.roundBToKB(bytes);
	}

	public long sendMobileProc(Context context) {
		long bytes = 0;
		try {
			bytes = SysClassNet.getProcTxBytes(getMobileInterface(context));
		} catch (IOException ignored) {
		}
		return MathUtils.roundBToKB(bytes);
	}

	/**
	 * Values stored under the APMN preference to pick how per-uid traffic is counted.
	 */
	private final static int METHOD_NET_STATS = 1;
	private final static int METHOD_TRAFFIC_STATS = 2;
	private final static int METHOD_USAGE_STATS = 3;
	private static int USE_TRAFFIC_STATS = -1;

	// gets the amount of KB that the given uid received
	public long readUidReceivedData(int uid, Context context) {
		long totalRxInKB = 0;

		Preference pre = new Preference(context);
		// APMN selects the source: 2 reads TrafficStats and 1 reads the manual SysClassNet count.
		// Any other value runs checkAppCalc to store a choice, then calls this method again to use
		// it.
		int USE_TRAFFIC_SATS = pre.readInt("APMN");
		if (USE_TRAFFIC_SATS == METHOD_TRAFFIC_STATS) {
			totalRxInKB = MathUtils.roundBToKB(TrafficStats.getUidRxBytes(uid));
		} else if (USE_TRAFFIC_SATS == METHOD_NET_STATS) {
			totalRxInKB = MathUtils.roundBToKB(SysClassNet
					.getReceivedBytesManual(uid));
		} else {
			checkAppCalc(context);
			totalRxInKB = readUidReceivedData(uid, context);
		}

		return totalRxInKB;
	}

	/*
	 * gets the amount of KB that the given uid sent
	 */
	public long readUidSentData(int uid, Context context) {
		long totalTxInKB = 0;

		Preference pre = new Preference(context);
		int USE_TRAFFIC_SATS = pre.readInt("APMN");
		if (USE_TRAFFIC_SATS == METHOD_TRAFFIC_STATS) {
			totalTxInKB = MathUtils.roundBToKB(TrafficStats.getUidTxBytes(uid));
		} else if (USE_TRAFFIC_SATS == METHOD_NET_STATS) {
			totalTxInKB = MathUtils.roundBToKB(SysClassNet
					.getSentBytesManual(uid));
		} else {
			checkAppCalc(context);
			totalTxInKB = readUidSentData(uid, context);
		}

		return totalTxInKB;
	}

	/**
	 * Chooses and stores the APMN method. On Android M and later, usage stats (3) is chosen when
	 * the usage-stats app op is allowed, READ_PHONE_STATE is granted and 3 is not already stored.
	 * Otherwise, and before M only while APMN is -1, the two counters' totals over all uids are
	 * compared.
	 */
	public void checkAppCalc(Context context) {

		Preference pre = new Preference(context);
		int method_traffic_stats = pre.readInt("APMN");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean isAboveKitKat45 = false;
			final AppOpsManager appOpsManager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(
					AppOpsManager.OPSTR_GET_USAGE_STATS,
					android.os.Process.myUid(), context.getPackageName());
			if (mode == AppOpsManager.MODE_ALLOWED) {
				isAboveKitKat45 = true;
			}
			boolean isAtLeastM = ContextCompat.checkSelfPermission(context,
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			// When 3 is already stored and both checks pass, control falls to the else branch,
			// which overwrites it with 1 or 2.
			if (isAtLeastM && isAboveKitKat45
					&& method_traffic_stats != METHOD_USAGE_STATS) {
				pre.writeInt("APMN", METHOD_USAGE_STATS);
			} else {
				AndroidApplications na = new AndroidApplications();
				int uids[] = na.LoadUidInfo(true, context);

				long totalBytes = 0;
				long totalBytes2 = 0;
				// A null or empty uid array leaves both totals at 0, which stores 1 below.
				if (uids != null && uids.length > 0) {
					for (int i = 0; i < uids.length; i++) {
						totalBytes += SysClassNet
								.getReceivedBytesManual(uids[i])
								+ SysClassNet.getSentBytesManual(uids[i]);
						totalBytes2 += TrafficStats.getUidRxBytes(uids[i])
								+ TrafficStats.getUidTxBytes(uids[i]);
					}
				}
				// The larger total wins: TrafficStats at 5000 bytes against a manual 3000 stores
				// 2, while a tie or both zero stores 1.
				if (totalBytes2 > 0 || totalBytes > 0) {
					if (totalBytes2 > totalBytes)
						pre.writeInt("APMN", METHOD_TRAFFIC_STATS);
					else
						pre.writeInt("APMN", METHOD_NET_STATS);
				} else {
					pre.writeInt("APMN", METHOD_NET_STATS);
				}
			}

		} else {
			if (method_traffic_stats == -1) {
				AndroidApplications na = new AndroidApplications();
				int uids[] = na.LoadUidInfo(true, context);
				long totalBytes = 0;
				long totalBytes2 = 0;
				for (int i = 0; i < uids.length; i++) {
					totalBytes += SysClassNet
							.getReceivedBytesManual(uids[i])
							+ SysClassNet.getSentBytesManual(uids[i]);

					totalBytes2 += TrafficStats.getUidRxBytes(uids[i])
							+ TrafficStats.getUidTxBytes(uids[i]);
				}
				if (totalBytes2 > 0 || totalBytes > 0) {
					if (totalBytes2 > totalBytes)
						pre.writeInt("APMN", METHOD_TRAFFIC_STATS);
					else
						pre.writeInt("APMN", METHOD_NET_STATS);
				} else {
					pre.writeInt("APMN", METHOD_NET_STATS);
				}
			}
		}
	}
}
