package com.elreNia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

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
import com.elreNia.util.Logs;
import com.elreNia.util.Preference;

import java.util.ArrayList;

/**
 * The background counting service that the app (ConnectionService), the widget configuration and
 * the boot broadcast start. Its creation sets BaseService going (the connectivity listener, the
 * storage and the observers), saves what was left counted from before, arms the receiver's alarms
 * and refreshes the observers. Below API 23 the running instance is the IService that
 * ServiceHandlerProxy hands out; it answers every query from the storage that StorageHandlerProxy
 * chooses for the service's context.
 */
public class MobileCounterService extends Service implements IService {

	private static MobileCounterService mobileCounterService;
	/**
	 * The application context of the service, kept from startService or onCreate, so that an
	 * instance ServiceHandlerProxy makes before the service runs can answer too.
	 */
	private static Context serviceContext;

	private final IBinder binder = new MyBinder();

	/**
	 * The binder ConnectionService receives; it hands out the running service.
	 */
	public class MyBinder extends Binder {
		public MobileCounterService getMyService() {
			return MobileCounterService.this;
		}
	}

	/**
	 * The running service, or null while it is not created.
	 */
	public static MobileCounterService getMobileCounterService() {
		return mobileCounterService;
	}

	/**
	 * Starts the service; starting it again while it runs changes nothing. From API 26 a start
	 * from the background is refused by the system; that is logged.
	 */
	public static void startService(Context context) {
		serviceContext = context.getApplicationContext();
		try {
			context.startService(new Intent(context, MobileCounterService.class));
		} catch (IllegalStateException e) {
			Logs.getLogs(serviceContext).saveExceptionToFile(e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		serviceContext = getApplicationContext();
		mobileCounterService = this;

		BaseService baseService = BaseService.get(serviceContext);
		// The counters may have restarted (a reboot) or a session may have been left counted when
		// the service last ended: the state is saved and the start points set from the device.
		baseService.saveActualTransferStateToFIle();

		MobileCounterReceiver receiver = new MobileCounterReceiver();
		receiver.midnightUpdate(serviceContext);
		receiver.planUpdate(serviceContext);
		receiver.performUpdateGUI(serviceContext);
	}

	/**
	 * Kept running, and started again by the system after it had to end it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (mobileCounterService == this) {
			mobileCounterService = null;
		}
		super.onDestroy();
	}

	public Context getServiceContext() {
		return serviceContext;
	}

	private IStorageHandler storage() {
		return StorageHandlerProxy.getStorageHandler(getServiceContext());
	}

	/**
	 * Days back of the application lists, as the apps screen's filter stores it under "KAPSD"
	 * (0 is today); nothing stored (-1) means today.
	 */
	private int applicationDays() {
		int days = new Preference(getServiceContext()).readInt("KAPSD");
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
		MasterDataContext dataContext = DataContext.getInstance(getServiceContext());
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
		return BaseService.get(getServiceContext());
	}
}
