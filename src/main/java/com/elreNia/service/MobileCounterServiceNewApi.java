package com.elreNia.service;

import android.content.Context;
import android.os.Handler;

import com.elreNia.base.Application;
import com.elreNia.base.ApplicationEntity;
import com.elreNia.base.DataContext;
import com.elreNia.base.Entity;
import com.elreNia.base.MasterDataContext;
import com.elreNia.database.IStorageHandler;
import com.elreNia.database.StorageHandlerProxy;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.interfaces.IEntity;
import com.elreNia.interfaces.IService;
import com.elreNia.util.Preference;

import java.util.ArrayList;

/**
 * The IService from API 23 (ServiceHandlerProxy keeps one): it needs no running Android service
 * and answers every query from the storage that StorageHandlerProxy chooses for its context.
 * Below API 23 the running MobileCounterService answers the same way through one of these.
 */
public class MobileCounterServiceNewApi implements IService {

	private final Context context;

	public MobileCounterServiceNewApi(Context context) {
		this.context = context.getApplicationContext();
	}

	private IStorageHandler storage() {
		return StorageHandlerProxy.getStorageHandler(context);
	}

	/**
	 * Days back of the application lists, as the apps screen's filter stores it under "KAPSD"
	 * (0 is today); nothing stored (-1) means today.
	 */
	private int applicationDays() {
		int days = new Preference(context).readInt("KAPSD");
		return days < 0 ? 0 : days;
	}

	@Override
	public ArrayList<ArrayList> requestTotal() {
		return storage().requestTotal();
	}

	@Override
	public ArrayList<Double> requestWeekWireless() {
		return storage().requestWeekWireless();
	}

	@Override
	public ArrayList<Double> requestWeekMobile() {
		return storage().requestWeekMobile();
	}

	@Override
	public ArrayList<ArrayList> requestMonthMobile() {
		return storage().requestMonthMobile();
	}

	@Override
	public ArrayList<ArrayList> requestPeriodBilling() {
		return storage().requestPeriodBilling();
	}

	/**
	 * The mobile and wireless entities as the last traffic refresh (RefreshTraffic) left them in
	 * DataContext.
	 */
	@Override
	public Entity[] requestWidgetData(Context context) {
		MasterDataContext dataContext = DataContext.getInstance(context.getApplicationContext());
		return new Entity[] { (Entity) dataContext.initMobileEntity(), (Entity) dataContext.initWirelessEntity() };
	}

	/**
	 * Fills the mobile and wireless entities from the storage and sends them to the handler as an
	 * IEntity array (mobile first, each with its type "M" or "W") in msg.obj, what = 0.
	 */
	@Override
	public void requestMainActivityData(Handler handler) {
		MasterDataContext dataContext = DataContext.getInstance(context);
		IEntity mobile = dataContext.initMobileEntity();
		IEntity wireless = dataContext.initWirelessEntity();
		IStorageHandler storage = storage();
		storage.mobileHandler(false, mobile);
		storage.wirelessHandler(false, wireless);
		handler.sendMessage(handler.obtainMessage(0, new IEntity[] { mobile, wireless }));
	}

	@Override
	public ArrayList<Double> requestChartWeekApps(int uid) {
		return storage().requestChartWeekApps(uid);
	}

	/**
	 * With forExclusion, every application that may use the network, for the excluded-apps
	 * screen; otherwise the applications with their traffic over the apps screen's days.
	 */
	@Override
	public IApplicationEntity requestApplications(Context context, boolean forExclusion) {
		IApplicationEntity applications = new ApplicationEntity();
		if (forExclusion) {
			storage().applicationExcludeIncludeHandler(applications);
		} else {
			storage().applicationHandler(applications, applicationDays());
		}
		return applications;
	}

	/**
	 * The applications that used most over the apps screen's days; with onlySaved (the chart
	 * preview) only what is stored is read.
	 */
	@Override
	public IApplicationEntity requestTop5Applications(Context context, boolean onlySaved) {
		IApplicationEntity applications = new ApplicationEntity();
		storage().getTop5AppsForChart(applications, applicationDays(), onlySaved);
		return applications;
	}

	@Override
	public IEntity[] getNetworkTrafficForPeriod(int days) {
		return storage().getNetworkTrafficForPeriod(days);
	}

	@Override
	public Application getTotalAppRunningTraffic(Context context) {
		return storage().getTotalAppRunningTraffic(context);
	}

	@Override
	public Application getTotalAppPeriodTraffic(Context context, int days) {
		return storage().getTotalAppDatabasePeriodTraffic(context, days);
	}

	@Override
	public Application getAppTrafficRunning(Context context, Application application) {
		return storage().getAppTrafficRunning(application);
	}

	@Override
	public Application getAppTrafficDB(int uid, int days) {
		return storage().getAppTrafficDB(uid, days);
	}

	@Override
	public BaseService getRootControler() {
		return BaseService.get(context);
	}

	@Override
	public Context getServiceContext() {
		return context;
	}

	@Override
	public Object getSystemService(String name) {
		return context.getSystemService(name);
	}
}
