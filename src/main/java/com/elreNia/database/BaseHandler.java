/*
 * Computes mobile and wireless traffic totals since a given date. For each kind, it sums stored
 * daily rows through networkHandler and adds the amount the device has counted since the start
 * marker held in DataContext. Both networkHandler and context must be set before calling. The
 * mobile total goes into the "M" entry and the wireless total into the "W" entry, both through
 * setAccountPeriodMonth.
 */
package com.elreNia.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elreNia.base.DataContext;
import com.elreNia.base.Entity;
import com.elreNia.interfaces.IEntity;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseHandler {
	
	protected INetworkHandler networkHandler;
	Context context;
	
	public IEntity[] getNetworkTrafficForPeriod(Date date){
		Entity monthEntry = new Entity("M");
		Entity weekEntry = new Entity("W");
		Cursor cursor = null;
		String dateSt = new SimpleDateFormat("yyyy-MM-dd").format(date);
		
		long deviceMobileTraffic = Device.getInstance(context).readMobileReceivedData() + Device.getInstance(context).readMobileSentData();
		// Negative differences are clamped to zero. For example, device 5000 and start 3000 give
		// 2000, while device 1000 and start 3000 give 0.
		long currentUsedMobile = (deviceMobileTraffic - DataContext.getInstance(context).getMobileStartTransfer()) > 0 ? (deviceMobileTraffic -  DataContext.getInstance(context).getMobileStartTransfer() ) : 0;
		
		try {
			cursor = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN (\'M\') and updstmp >= \'"+ dateSt +"\'");
			
			if (cursor.moveToFirst()) {
				String tmp = String.valueOf(cursor.getLong(0));
				try{
					if(tmp != null)
						monthEntry.setAccountPeriodMonth(Long.parseLong(tmp) + currentUsedMobile);
					else
						monthEntry.setAccountPeriodMonth(currentUsedMobile);
				}catch (NumberFormatException e) {
					monthEntry.setAccountPeriodMonth(currentUsedMobile);
					Logs.getLogs(context).saveExceptionToFile(e);
				}
			}			
		} catch (Exception e) {
			Log.d("BLAD", e.getMessage(), e.getCause());
			Logs.getLogs(context).saveExceptionToFile(e);
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		long deviceWifiTraffic = Device.getInstance(context).readWirelessData();
		
		long currentUsedWifi = 0;
		
		// When the counter is below the marker, the marker is reset to the current reading and
		// currentUsedWifi stays 0. For example, marker 8000 and device 2000 set the marker to
		// 2000. The mobile marker is never reset here.
		if(deviceWifiTraffic > DataContext.getInstance(context).getWirelessStartTransfer()) {
			currentUsedWifi = deviceWifiTraffic -  DataContext.getInstance(context).getWirelessStartTransfer();
		} else if (deviceWifiTraffic < DataContext.getInstance(context).getWirelessStartTransfer()){
			DataContext.getInstance(context).setWirelessStartTransfer(deviceWifiTraffic);
		}
		
		try {
			cursor = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN (\'W\') and updstmp >= \'" + dateSt +"\'");
			
			if (cursor.moveToFirst()) {
				String tmp = String.valueOf(cursor.getLong(0));
				try{
					if(tmp != null)
						weekEntry.setAccountPeriodMonth(Long.parseLong(tmp) + currentUsedWifi);
					else
						weekEntry.setAccountPeriodMonth(currentUsedWifi);
				}catch (NumberFormatException e) {
					weekEntry.setAccountPeriodMonth(currentUsedWifi);
					Logs.getLogs(context).saveExceptionToFile(e);
				}
			}
		} catch (Exception e) {
			Log.d("BLAD", e.getMessage(), e.getCause());
			Logs.getLogs(context).saveExceptionToFile(e);
		}
		finally
		{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		// The wireless "W" entry comes first and the mobile "M" entry second; callers depend on
		// this order.
		return new Entity[] {weekEntry, monthEntry};
	}
}
