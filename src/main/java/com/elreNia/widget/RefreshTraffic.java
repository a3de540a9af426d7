package com.elreNia.widget;

import android.content.Context;

import com.elreNia.base.DataContext;
import com.elreNia.base.MasterDataContext;
import com.elreNia.database.IStorageHandler;
import com.elreNia.database.StorageHandlerProxy;
import com.elreNia.interfaces.IObserver;

/**
 * The traffic refresh: BaseService updates it first, so that the notification, the widgets and
 * the main screen that follow read fresh mobile and wireless entities from DataContext. The
 * storage fills them with the traffic counted up to now, without saving the open session.
 */
public class RefreshTraffic implements IObserver {

	private final Context context;

	/**
	 * Set by shutdownObserver: this observer no longer refreshes on update.
	 */
	private volatile boolean shutdown = false;

	public RefreshTraffic(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Refreshes on the context given, or on its own when none is.
	 */
	@Override
	public void update(Context... context) {
		if (shutdown) {
			return;
		}
		Context refreshContext = this.context;
		if (context != null && context.length > 0 && context[0] != null) {
			refreshContext = context[0].getApplicationContext();
		}
		MasterDataContext dataContext = DataContext.getInstance(refreshContext);
		IStorageHandler storage = StorageHandlerProxy.getStorageHandler(refreshContext);
		storage.mobileHandler(false, dataContext.initMobileEntity());
		storage.wirelessHandler(false, dataContext.initWirelessEntity());
	}

	@Override
	public void shutdownObserver() {
		shutdown = true;
	}
}
