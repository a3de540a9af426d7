/*
 * Starts MobileCounterService, binds to it and exposes the bound instance; getConnectionService
 * returns a new object on each call. bindService both starts the service and binds it with
 * BIND_AUTO_CREATE, and onServiceConnected stores the service and sets mBound.
 */
package com.elreNia.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elreNia.util.Logs;
import com.elreNia.util.Semaphore;

public class ConnectionService implements ServiceConnection {

    private MobileCounterService mobileCounterService;
    private Activity serviceActivity;
    private Intent intent;
    private Semaphore semaphore = new Semaphore();
    private boolean mBound = false;
    private final Object object = new Object();

    private Context context;

    private ConnectionService(Context context, Activity activity) {
        this.context = context;
        serviceActivity = activity;
    }

    public void bindService() {
        intent = new Intent(serviceActivity, MobileCounterService.class);
        serviceActivity.startService(intent);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        try {
            semaphore.release();
        } catch (InterruptedException e) {

            Logs.getLogs(context).saveExceptionToFile(e);
        }
    }

    public void unbindStopService(Context context, boolean shouldStopService) {
        if (mBound && context != null) {
            context.unbindService(this);
            mBound = false;
        }
        // Stopping needs the intent that bindService created, so nothing is stopped before
        // bindService has run.
        if (shouldStopService && intent != null) {
            serviceActivity.stopService(intent);
        }
    }

    public void unbindService() {
        context.unbindService(this);
    }

    public static ConnectionService getConnectionService(Context context, Activity activity) {
        return new ConnectionService(context, activity);
    }

    /**
     * Returns null until onServiceConnected has run.
     */
    public MobileCounterService getService() {
        return mobileCounterService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // The cast holds only for a MyBinder from MobileCounterService; any other IBinder throws
        // ClassCastException.
        MobileCounterService.MyBinder binder = (MobileCounterService.MyBinder) service;
        mobileCounterService = binder.getMyService();
        mBound = true;
        semaphore.take();

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBound = false;
    }
}
