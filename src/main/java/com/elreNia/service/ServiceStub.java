package com.elreNia.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.elreNia.base.Application;
import com.elreNia.base.Entity;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.interfaces.IEntity;
import com.elreNia.interfaces.IService;
import com.elreNia.util.CheckIdDevice;
import com.elreNia.util.Preference;

import java.util.ArrayList;

/**
 * The static face that screens, charts and widgets call. Every query goes to the IService that
 * ServiceHandlerProxy hands out: the running MobileCounterService below API 23,
 * MobileCounterServiceNewApi from 23. It also holds the activation check (aktywowano).
 */
public class ServiceStub {

	/**
	 * The binding the application screens keep while they load, released by
	 * closeConnectionService. Null while nothing is bound.
	 */
	private static ServiceConnection connection;
	private static Context boundContext;

	/**
	 * Below API 23 the answers come from the running MobileCounterService. When it is not running
	 * yet, it is started here; until it is created, ServiceHandlerProxy's own instance answers on
	 * the context startService keeps.
	 */
	private static IService getService(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				&& MobileCounterService.getMobileCounterService() == null) {
			MobileCounterService.startService(context);
		}
		return ServiceHandlerProxy.getServiceHandler(context);
	}

	/**
	 * Binds the counting service for the application screens, once, on the application context,
	 * so that it runs while they load. The screens release it with closeConnectionService.
	 */
	private static synchronized void openConnectionService(Context context) {
		if (connection != null) {
			return;
		}
		boundContext = context.getApplicationContext();
		// The binding only keeps the service running; its instance is reached through
		// MobileCounterService.getMobileCounterService(), so the callbacks have nothing to hold.
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		if (!boundContext.bindService(new Intent(boundContext, MobileCounterService.class), connection,
				Context.BIND_AUTO_CREATE)) {
			boundContext.unbindService(connection);
			connection = null;
		}
	}

	/**
	 * Releases the binding the application screens opened. With shouldStopService the counting
	 * service is stopped too; the screens pass false, so it goes on counting.
	 */
	public static synchronized void closeConnectionService(boolean shouldStopService) {
		if (connection != null) {
			boundContext.unbindService(connection);
			connection = null;
		}
		if (shouldStopService && boundContext != null) {
			boundContext.stopService(new Intent(boundContext, MobileCounterService.class));
		}
	}

	public static Entity[] requestWidgetData(Context context) {
		return getService(context).requestWidgetData(context);
	}

	public static ArrayList<ArrayList> requestTotal(Context context) {
		return getService(context).requestTotal();
	}

	public static ArrayList<Double> requestWeekMobile(Context context) {
		return getService(context).requestWeekMobile();
	}

	public static ArrayList<Double> requestWeekWireless(Context context) {
		return getService(context).requestWeekWireless();
	}

	public static ArrayList<ArrayList> requestMonthMobile(Context context) {
		return getService(context).requestMonthMobile();
	}

	public static ArrayList<ArrayList> requestPeriodBilling(Context context) {
		return getService(context).requestPeriodBilling();
	}

	/**
	 * One application's traffic for each of the last seven days.
	 */
	public static ArrayList<Double> requestChartWeekApps(Context context, int uid) {
		return getService(context).requestChartWeekApps(uid);
	}

	/**
	 * The application lists of the apps screens: with forExclusion every app that may use the
	 * network (the excluded-apps screen), otherwise the apps with their traffic. The service stays
	 * bound until the screen calls closeConnectionService.
	 */
	public static IApplicationEntity requestApplications(Context context, boolean forExclusion) {
		openConnectionService(context);
		return getService(context).requestApplications(context, forExclusion);
	}

	/**
	 * The wireless (index 0) and mobile (index 1) traffic since midnight, days back.
	 */
	public static IEntity[] getNetworkTrafficForPeriod(Context context, int days) {
		return getService(context).getNetworkTrafficForPeriod(days);
	}

	public static Application getTotalAppRunningTraffic(Context context) {
		return getService(context).getTotalAppRunningTraffic(context);
	}

	public static Application getTotalAppPeriodTraffic(Context context, int days) {
		return getService(context).getTotalAppPeriodTraffic(context, days);
	}

	/**
	 * One application's stored traffic, days back.
	 */
	public static Application getAppPeriodTraffic(Context context, int uid, int days) {
		return getService(context).getAppTrafficDB(uid, days);
	}

	public static Application getAppTrafficRunning(Context context, Application application) {
		return getService(context).getAppTrafficRunning(context, application);
	}

	/**
	 * The activation (licence) check: the code stored under "KKA" and this device's id go to the
	 * verifier. ActivationVerifier stands in for the missing verification and refuses every code,
	 * so this answers false.
	 */
	public static boolean aktywowano(Context context) {
		String code = new Preference(context).readString("KKA");
		String deviceId = CheckIdDevice.getInstance().getDeviceID(context);
		return ActivationVerifier.verify(code, deviceId);
	}
}
