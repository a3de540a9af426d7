package com.elreNia.base;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.elreNia.MobileCounter;
import com.elreNia.RootControler;
import com.elreNia.interfaces.IObserver;

/**
 * Keeps the main screen up to date: when BaseService refreshes its observers and the app's main
 * activity is open, the screen reloads its entities (RootControler.loadData) and redraws. While
 * the display is off nobody sees it, and MobileCounter reloads on its next onResume anyway.
 */
public class MobileCounterUpdater implements IObserver {

	private final Context context;

	/**
	 * Set by shutdownObserver: this observer no longer reloads the screen on update.
	 */
	private volatile boolean shutdown = false;

	public MobileCounterUpdater(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void update(Context... context) {
		if (shutdown) {
			return;
		}
		MobileCounter mobileCounter = MobileCounter.getInstance();
		if (mobileCounter == null || mobileCounter.isFinishing() || !isDisplayOn()) {
			return;
		}
		RootControler.getInstance().loadData();
	}

	@Override
	public void shutdownObserver() {
		shutdown = true;
	}

	private boolean isDisplayOn() {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (powerManager == null) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return powerManager.isInteractive();
		}
		return powerManager.isScreenOn();
	}
}
