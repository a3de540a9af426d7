/*
 * Service facade for traffic queries: totals, weekly, monthly and billing-period series, widget
 * entities, per-app figures from running counters or the database, and a period's network traffic.
 * It also gives access to the BaseService, its Context and system services by name.
 */
package com.elreNia.interfaces;

import android.content.Context;
import android.os.Handler;

import com.elreNia.base.Application;
import com.elreNia.base.Entity;
import com.elreNia.service.BaseService;

import java.util.ArrayList;

public interface IService {
    /**
     * Raw ArrayList<ArrayList> results leave the inner element types unchecked, so callers cast
     * items themselves.
     */
    ArrayList<ArrayList> requestTotal();

    ArrayList<Double> requestWeekWireless();

    ArrayList<Double> requestWeekMobile();

    ArrayList<ArrayList> requestMonthMobile();

    ArrayList<ArrayList> requestPeriodBilling();

    Entity[] requestWidgetData(Context context);

    void requestMainActivityData(Handler handler);

    ArrayList<Double> requestChartWeekApps(int superDay);

    IApplicationEntity requestApplications(Context context, boolean isWifiEnabled);

    IApplicationEntity requestTop5Applications(Context context, boolean isWifiEnabled);

    IEntity[] getNetworkTrafficForPeriod(int value);

    Application getTotalAppRunningTraffic(Context context);

    Application getTotalAppPeriodTraffic(Context context, int accountStartDay);

    Application getAppTrafficRunning(Context context, Application application);

    Application getAppTrafficDB(int key, int value);

    BaseService getRootControler();

    Context getServiceContext();

    Object getSystemService(String name);
}
