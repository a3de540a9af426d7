/*
 * Reads Android's NetworkStatsManager for one network type and time window. It either spreads
 * per-UID totals into Application objects or sums device-wide bytes. The per-app methods walk the
 * buckets of querySummary, convert each bucket's received and sent bytes with
 * MathUtils.roundBToKB, and add them to the mobile or wireless fields. The device methods take the
 * single bucket of querySummaryForDevice. The networkStats cursor is a shared field that each
 * querySummary method opens, then closes and clears in finally, so overlapping calls on one
 * instance would share one cursor. The KCSD setting, read once at construction, drops sent bytes
 * from the device totals only.
 */
package com.elreNia.util;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;

import com.elreNia.base.Application;

import java.util.HashMap;

@TargetApi(23)
public class NetworkStatsHelper extends NetworkStatsHelperOld {
	
	public static final int ROAMING = 1;
	public static final int TETHERING = 2;
	public static final int FOREGROUND = 3;
	private boolean dontCalculateSent = false;
	private Preference pref;

	public NetworkStatsHelper(NetworkStatsManager networkStatsManager, Context context) {
		this.networkStatsManager = networkStatsManager;
		this.context = context;
		pref = new Preference(context);
		// Read only here, so a later change to KCSD takes effect only for a new instance.
		dontCalculateSent = pref.readString("KCSD").contains("Y");
	}

	/**
	 * Populates the application objects passed in with the bytes
	 * received/transferred.
	 * 
	 * @param applications
	 * @param startTime
	 * @param networkType (WIFI, MOBILE)
	 */
	@Override
	public void getPackageBytes(HashMap<Integer, Application> applications, long startTime, int networkType) {

		try {

			networkStats = this.networkStatsManager.querySummary(networkType,
					this.getSubscriberId(this.context, networkType),
					startTime,
					System.currentTimeMillis());

			// An empty summary adds nothing and leaves the map unchanged.
			while (this.networkStats.hasNextBucket()) {

				NetworkStats.Bucket bucket = new NetworkStats.Bucket();
				networkStats.getNextBucket(bucket);
				// Applications are keyed by UID. A UID not yet in the map gets a new entry, even
				// when the network type is neither mobile nor Wi-Fi and nothing is added to it.
				Application application = applications.get(bucket.getUid()); 
				
				if (application == null) {
					application = new Application(bucket.getUid());
					applications.put(bucket.getUid(), application);
				}

				if (networkType == ConnectivityManager.TYPE_MOBILE) {
					// Each bucket is converted on its own, so the rounding and the added 1 of
					// roundBToKB apply per bucket; three buckets of 100 bytes add 3.
					application.setMobileReceivedTransfer(application.getMobileReceivedTransfer() + MathUtils.roundBToKB(bucket.getRxBytes()));
					application.setMobileSentTransfer(application.getMobileSentTransfer() + MathUtils.roundBToKB(bucket.getTxBytes()));
				} else if (networkType == ConnectivityManager.TYPE_WIFI) {
					application.setWirelessReceivedTransfer(application.getWirelessReceivedTransfer() + MathUtils.roundBToKB(bucket.getRxBytes()));
					application.setWirelessSentTransfer(application.getWirelessSentTransfer() + MathUtils.roundBToKB(bucket.getTxBytes()));
				}

			}

		} catch (RemoteException e) {

			// Failures are logged rather than thrown, so the map keeps whatever was added before
			// the failure.
			Logs.getLogs(context).saveLogToFile(e.getMessage(), true);
		} catch (Exception e) {

			Logs.getLogs(context).saveLogToFile(e.getMessage(), false);
		} finally {
			
			// Closing and clearing the field lets the next query start with a fresh cursor; a
			// failing close is only logged.
			try {
				if (this.networkStats != null) {
					networkStats.close();
					networkStats = null;
				}
			} catch (Exception e) {
				
				Logs.getLogs(context).saveLogToFile("Error NetworkStats closed", true);
			}
		}
	}

	/**
	 * Populates the application object passed in with the bytes received/transferred.
	 * 
	 * @param application
	 * @param startTime 
	 * @param endTime 
	 * @param networkType (WIFI, MOBILE)
	 */
	@Override
	public void getPackageBytes(Application application, long startTime, long endTime, int networkType) {

		try {

			this.networkStats = this.networkStatsManager.querySummary(networkType,
					this.getSubscriberId(this.context, networkType),
					startTime,
					endTime);

			// Buckets of every app are read, and only those whose UID matches the given
			// application are added.
			do {

				NetworkStats.Bucket bucket = new NetworkStats.Bucket();
				networkStats.getNextBucket(bucket);

				if (application.getUid() == bucket.getUid()){
					if (networkType == ConnectivityManager.TYPE_MOBILE) {
						application.setMobileReceivedTransfer(application.getMobileReceivedTransfer() + MathUtils.roundBToKB(bucket.getRxBytes()));
						application.setMobileSentTransfer(application.getMobileSentTransfer() + MathUtils.roundBToKB(bucket.getTxBytes()));
					} else if (networkType == ConnectivityManager.TYPE_WIFI) {
						application.setWirelessReceivedTransfer(application.getWirelessReceivedTransfer() + MathUtils.roundBToKB(bucket.getRxBytes()));
						application.setWirelessSentTransfer(application.getWirelessSentTransfer() + MathUtils.roundBToKB(bucket.getTxBytes()));
					}
				}

			} while (this.networkStats.hasNextBucket());

		} catch (RemoteException e) {

			Logs.getLogs(context).saveLogToFile(e.getMessage(), true);
		} catch (Exception e) {

			Logs.getLogs(context).saveLogToFile(e.getMessage(), false);
		} finally {
			try {
				if (this.networkStats != null) {
					networkStats.close();
					networkStats = null;
				}
			} catch (Exception e) {
				
				Logs.getLogs(context).saveLogToFile("Error NetworkStats closed", true);
			}
		}
	}

	/**
	 * Returns the bytes of the given network type
	 * 
	 * @param context
	 * @param what (TYPE_MOBILE, TYPE_WIFI)
	 * @param startTime - start of period in milliseconds since the epoch
	 * @return
	 */
	@Override
	public long getAllBytesMobile(Context context, int what, long startTime) {

		try {

			// The device summary is one aggregate bucket over the window up to now. A
			// RemoteException yields 0, and other exceptions reach the caller.
			NetworkStats.Bucket bucket = this.networkStatsManager.querySummaryForDevice(
					what,
					this.getSubscriberId(context, what),
					startTime,
					System.currentTimeMillis());
				
			if (dontCalculateSent) {
				return  bucket.getRxBytes();
			} else {
				return  bucket.getRxBytes() + bucket.getTxBytes();
			}
		} catch (RemoteException e) {
			return 0;
		}
	}

	/**
	 * Returns the bytes of the given network type matching the status
	 * 
	 * @param context
	 * @param what (TYPE_MOBILE, TYPE_WIFI)
	 * @param startTime - start of period in milliseconds since the epoch
	 * @param status (ROAMING, TETHERING, FOREGROUND)
	 * @return
	 */
	@Override
	public long getAllBytesMobile(Context context, int what, long startTime, int status) {

		long allBytes = 0;
		try {

			this.networkStats = this.networkStatsManager.querySummary(what,
					this.getSubscriberId(context, what),
					startTime,
					System.currentTimeMillis());

			do {

				NetworkStats.Bucket bucket = new NetworkStats.Bucket();
				networkStats.getNextBucket(bucket);

				// Bucket.getRoaming exists only from API 24, so on API 23 a ROAMING request
				// matches no branch and returns 0. Each match adds both received and sent bytes,
				// whatever KCSD says.
				if (status == ROAMING && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					if(bucket.getRoaming() == NetworkStats.Bucket.ROAMING_YES){
						allBytes = allBytes + bucket.getRxBytes() + bucket.getTxBytes();
					}
				} else if (status == FOREGROUND) {
					if(bucket.getState() == NetworkStats.Bucket.STATE_FOREGROUND){
						allBytes = allBytes + bucket.getRxBytes() + bucket.getTxBytes();
					}
				} else if (status == TETHERING) {
					if(bucket.getUid() == NetworkStats.Bucket.UID_TETHERING){
						allBytes = allBytes + bucket.getRxBytes() + bucket.getTxBytes();
					}
				}

			} while (this.networkStats.hasNextBucket());

		} catch (RemoteException e) {

			// After a failure, the bytes summed so far are still returned.
			Logs.getLogs(context).saveLogToFile(e.getMessage(), true);
		} catch (Exception e) {

			Logs.getLogs(context).saveLogToFile(e.getMessage(), false);
		} finally {
			
			try {
				if (this.networkStats != null) {
					networkStats.close();
					networkStats = null;
				}
			} catch (Exception e) {
				
				Logs.getLogs(context).saveLogToFile("Error NetworkStats closed", true);
			}
		}
		
		return allBytes;
	}

	/**
	 * Returns the bytes of the given network type
	 * 
	 * @param context
	 * @param what (TYPE_MOBILE, TYPE_WIFI)
	 * @param startTime - start of period in milliseconds since the epoch
	 * @param endTime - end of period in milliseconds since the epoch
	 * @return
	 */
	@Override
	public long getAllBytesMobile(Context context, int what, long startTime, long endTime) {

		// Works like the three-argument form but with a caller-given end time; a RemoteException
		// returns 0.
		NetworkStats.Bucket bucket;
		try {
			bucket = networkStatsManager.querySummaryForDevice(what,
					this.getSubscriberId(context, what), startTime,
					endTime);
		} catch (RemoteException e) {
			return 0;
		}
		
		if (dontCalculateSent) {
			return  bucket.getRxBytes();
		} else {
			return  bucket.getRxBytes() + bucket.getTxBytes();
		}
	}
	
}
