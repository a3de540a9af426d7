package com.elreNia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.elreNia.base.Application;
import com.elreNia.base.Entity;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.interfaces.IEntity;
import com.elreNia.interfaces.IService;
import com.elreNia.util.Logs;

import java.util.ArrayList;

/**
 * The background counting service that the app (ConnectionService), the widget configuration and
 * the boot broadcast start. Its creation sets BaseService going (the connectivity listener, the
 * storage and the observers), saves what was left counted from before, arms the receiver's alarms
 * and refreshes the observers. Below API 23 the running instance is the IService that
 * ServiceHandlerProxy hands out.
 */
public class MobileCounterService extends Service implements IService {

	private static MobileCounterService mobileCounterService;
	/**
	 * The application context of the service, kept from startService or onCreate, so that an
	 * instance ServiceHandlerProxy makes before the service runs can answer too.
	 */
	private static Context serviceContext;

	private final IBinder binder = new MyBinder();
	private MobileCounterServiceNewApi queries;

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

	/**
	 * The queries are answered from the storage BaseService uses, as MobileCounterServiceNewApi
	 * answers them, on the service's context.
	 */
	private synchronized IService queries() {
		if (queries == null) {
			queries = new MobileCounterServiceNewApi(getServiceContext());
		}
		return queries;
	}

	@Override
	public ArrayList<ArrayList> requestTotal() {
		return queries().requestTotal();
	}

	@Override
	public ArrayList<Double> requestWeekWireless() {
		return queries().requestWeekWireless();
	}

	@Override
	public ArrayList<Double> requestWeekMobile() {
		return queries().requestWeekMobile();
	}

	@Override
	public ArrayList<ArrayList> requestMonthMobile() {
		return queries().requestMonthMobile();
	}

	@Override
	public ArrayList<ArrayList> requestPeriodBilling() {
		return queries().requestPeriodBilling();
	}

	@Override
	public Entity[] requestWidgetData(Context context) {
		return queries().requestWidgetData(context);
	}

	@Override
	public void requestMainActivityData(Handler handler) {
		queries().requestMainActivityData(handler);
	}

	@Override
	public ArrayList<Double> requestChartWeekApps(int uid) {
		return queries().requestChartWeekApps(uid);
	}

	@Override
	public IApplicationEntity requestApplications(Context context, boolean forExclusion) {
		return queries().requestApplications(context, forExclusion);
	}

	@Override
	public IApplicationEntity requestTop5Applications(Context context, boolean onlySaved) {
		return queries().requestTop5Applications(context, onlySaved);
	}

	@Override
	public IEntity[] getNetworkTrafficForPeriod(int days) {
		return queries().getNetworkTrafficForPeriod(days);
	}

	@Override
	public Application getTotalAppRunningTraffic(Context context) {
		return queries().getTotalAppRunningTraffic(context);
	}

	@Override
	public Application getTotalAppPeriodTraffic(Context context, int days) {
		return queries().getTotalAppPeriodTraffic(context, days);
	}

	@Override
	public Application getAppTrafficRunning(Context context, Application application) {
		return queries().getAppTrafficRunning(context, application);
	}

	@Override
	public Application getAppTrafficDB(int uid, int days) {
		return queries().getAppTrafficDB(uid, days);
	}

	@Override
	public BaseService getRootControler() {
		return BaseService.get(getServiceContext());
	}
}
