/*
 * For a Context, gives one string for the mobile interface and one for the Wi-Fi interface.
 */
package com.elreNia.interfaces;

import android.content.Context;

public interface IDeviceAdapter {
    public String getMobileInterface(Context context);

    public String getWifiInterface(Context context);
}
