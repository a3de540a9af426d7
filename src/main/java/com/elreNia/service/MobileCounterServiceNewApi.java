package com.elreNia.service;

import android.content.Context;

/**
 * The IService from API 23 (ServiceHandlerProxy keeps one): MobileCounterService's queries on a
 * context of its own, so it needs no running Android service.
 */
public class MobileCounterServiceNewApi extends MobileCounterService {

	private final Context context;

	public MobileCounterServiceNewApi(Context context) {
		this.context = context.getApplicationContext();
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
