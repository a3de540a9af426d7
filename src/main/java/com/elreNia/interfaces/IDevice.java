/*
 * Reads device traffic counters as long values: mobile and wireless totals with their sent and
 * received parts, generic readData lookups keyed by a method string and a uid, and per-uid sent
 * and received figures. BaseService adds the mobile sent and received readings to get total mobile
 * traffic, and its init calls checkAppCalc before anything else.
 */
package com.elreNia.interfaces;

import android.content.Context;

import com.elreNia.base.Application;

import java.util.HashMap;

public interface IDevice {
    void checkAppCalc(Context context);

    long readMobileData();

    long readMobileSentData();

    long readMobileReceivedData();

    long readWirelessData();

    long readWirelessSentData();

    long readWirelessReceivedData();

    long readData(String method, long uid, int extra);

    long readData(String method, long uid, long extra);

    long readData(String method, long uid);

    long readUidSentData(int uid, Context context);

    long readUidReceivedData(int uid, Context context);

    void readUidData(Application application, String method, long i, long j);

    void readUidData(HashMap<Integer, Application> map, String destination, long source);

    void verifyInterfaces(Context context);
}
