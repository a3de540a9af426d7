/*
 * Contract for the storage layer that StorageHandlerProxy hands out: reading app and network
 * traffic per period, building totals and chart series, and starting, stopping and reacting to
 * counting for mobile, wireless and application events.
 */
package com.elreNia.database;

import android.content.Context;

import com.elreNia.base.Application;
import com.elreNia.base.Type;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.interfaces.IEntity;

import java.util.ArrayList;

public interface IStorageHandler {
	public Application getAppTrafficRunning(Application entity);
	
	public Application getTotalAppDatabasePeriodTraffic(Context context, int period);
	
	public Application getTotalAppRunningTraffic(Context context);
	
	public Application getAppTrafficDB(int period, int equals);

	public IEntity[] getNetworkTrafficForPeriod(int period);
	
	/**
	 * These return raw ArrayList<ArrayList>, so callers must know which element types the
	 * implementation puts in the inner lists.
	 */
	public ArrayList<ArrayList> requestTotal();
	
	public ArrayList<ArrayList> requestPeriodBilling();
	
	public ArrayList<Double> requestChartWeekApps(int period);

	public ArrayList<ArrayList> requestMonthMobile();
	
	public ArrayList<Double> requestWeekMobile();

	public ArrayList<Double> requestWeekWireless();
	
	public void getTop5AppsForChart(IApplicationEntity entity, int x, boolean next);

	public void startApplicationCounting(Type type, Context context);

	public boolean mobileHandler(boolean active, IEntity entity);

	public boolean wirelessHandler(boolean active, IEntity entity);

	public void applicationExcludeIncludeHandler(IApplicationEntity entity);

	public void applicationHandler(IApplicationEntity iApp, int event);

	public void stopApplicationCounting(Type type);
}
