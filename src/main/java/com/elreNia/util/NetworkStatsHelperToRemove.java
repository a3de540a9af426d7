/*
 * Sums the bytes one app, identified by its UID, has received or sent over mobile data and over
 * Wi-Fi, as recorded by NetworkStatsManager since time zero. Each public method runs its own
 * summary query, walks every bucket it returns and adds up the receive or transmit counts of the
 * buckets whose UID matches the stored package UID. The mobile queries pass the device subscriber
 * id from getSubscriberId, while the Wi-Fi queries pass an empty id. Any failure while querying
 * makes the method return 0.
 */
package com.elreNia.util;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * querySummary and NetworkStats buckets are API 23 calls, and the annotation marks the whole class
 * for that level.
 */
@TargetApi(23)
public class NetworkStatsHelperToRemove {
    /**
     * Supplied by the caller and used for every query; the class never replaces it.
     */
    NetworkStatsManager networkStatsManager;
    /**
     * Compared against each bucket UID, so only traffic that the system attributes to this UID is
     * counted.
     */
    int packageUid;

    public NetworkStatsHelperToRemove(NetworkStatsManager networkStatsManager, int packageUid) {
        this.networkStatsManager = networkStatsManager;
        this.packageUid = packageUid;
    }

    /**
     * The query covers 0 to the current time, so the result is the total over the whole recorded
     * history. If reading the buckets throws, the sum gathered so far is returned and close is
     * skipped.
     */
    public long getPackageRxBytesMobile(Context context) {
        long ret = 0;
        NetworkStats networkStats = null;
        try {
            // getSubscriberId is called inside this try, so a failure from the telephony service
            // also lands in the catch below and yields 0.
            networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE,
                    getSubscriberId(context, ConnectivityManager.TYPE_MOBILE), 0, System.currentTimeMillis());
        }catch (android.os.RemoteException e){
            return 0;
        }catch (Exception e){
            return 0;
        }
        try {
            while (networkStats.hasNextBucket()) {
                // getNextBucket fills the bucket passed to it, so each pass needs a bucket to hold
                // the next record.
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);

                if (bucket.getUid() == packageUid) {
                    ret += bucket.getRxBytes();
                }
            }
            networkStats.close();
        }catch (Exception e){
        }

        return ret;
    }

    /**
     * Works like getPackageRxBytesMobile but adds transmit bytes.
     */
    public long getPackageTxBytesMobile(Context context) {
        long ret = 0;
        NetworkStats networkStats = null;
        try {
            networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE,
                    getSubscriberId(context, ConnectivityManager.TYPE_MOBILE), 0, System.currentTimeMillis());
        }catch (android.os.RemoteException e){
            return 0;
        }catch (Exception e){
            return 0;
        }
        try {
            while (networkStats.hasNextBucket()) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);

                if (bucket.getUid() == packageUid) {
                    ret += bucket.getTxBytes();
                }
            }
            networkStats.close();
        }catch (Exception e){
        }
        return ret;
    }

    /**
     * Unlike the mobile methods, the bucket loop is not inside a try, so an exception while
     * reading buckets reaches the caller. Only close is guarded.
     */
    public long getPackageRxBytesWifi() {
        long ret = 0;
        NetworkStats networkStats = null;
        try {
            networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI,
                    "", 0, System.currentTimeMillis());
        } catch (android.os.RemoteException e){
            return 0;
        }catch (Exception e){
            return 0;
        }
        while (networkStats.hasNextBucket()) {
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            networkStats.getNextBucket(bucket);

            if (bucket.getUid() == packageUid) {
                ret += bucket.getRxBytes();
            }
        }
        try {
            networkStats.close();
        }catch (Exception e){
        }
        return ret;
    }

    /**
     * Same flow as getPackageRxBytesWifi, adding transmit bytes instead of receive bytes.
     */
    public long getPackageTxBytesWifi() {
        long ret = 0;
        NetworkStats networkStats = null;
        try {
            networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI,
                    "", 0, System.currentTimeMillis());
        } catch (android.os.RemoteException e){
            return 0;
        }catch (Exception e){
            return 0;
        }
        while (networkStats.hasNextBucket()) {
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            networkStats.getNextBucket(bucket);

            if (bucket.getUid() == packageUid) {
                ret += bucket.getTxBytes();
            }
        }
        try {
            networkStats.close();
        }catch (Exception e){
        }

        return ret;
    }

    /**
     * Only the mobile type needs a real subscriber id. Every other type gets an empty string.
     */
    private String getSubscriberId(Context context, int networkType) {
        if (ConnectivityManager.TYPE_MOBILE == networkType) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        }
        return "";
    }


}
