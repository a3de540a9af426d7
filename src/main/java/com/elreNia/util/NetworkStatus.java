/*
 * Answers whether the currently active network is Wi-Fi or one of the mobile types, based on
 * ConnectivityManager.getActiveNetworkInfo.
 */
package com.elreNia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatus {

    /**
     * Returns true only when an active network exists, its type is Wi-Fi and its state is
     * CONNECTED or CONNECTING. It returns false when there is no active network.
     */
    public static boolean isWirelessEnabled(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        List<Integer> type = new ArrayList<Integer>();
        type.add(ConnectivityManager.TYPE_WIFI);

        return (netInfo != null && type.contains(netInfo.getType()) &&
                (netInfo.getState() == NetworkInfo.State.CONNECTED || netInfo.getState() == NetworkInfo.State.CONNECTING));
    }

    /**
     * Counts WiMAX and the mobile subtypes as mobile. The state is not checked, so an active
     * mobile network in any state returns true.
     */
    public static boolean isMobileEnabled(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        List<Integer> type = new ArrayList<Integer>();
        type.add(ConnectivityManager.TYPE_MOBILE);
        type.add(ConnectivityManager.TYPE_MOBILE_HIPRI);
        type.add(ConnectivityManager.TYPE_MOBILE_DUN);
        type.add(ConnectivityManager.TYPE_MOBILE_SUPL);
        type.add(ConnectivityManager.TYPE_WIMAX);

        return (netInfo != null && type.contains(netInfo.getType()));
    }

}
