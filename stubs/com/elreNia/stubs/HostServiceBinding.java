/*
 * Host part, not app code: on a device, binding MobileCounterService (service/ConnectionService)
 * hands the caller the binder that the service's own onBind returns. Robolectric does not create
 * the service for a bind and hands a null binder. This creates the app's service through its
 * lifecycle and registers its own binder, so the bind reaches the real service as on a device.
 */
package com.elreNia.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.elreNia.service.MobileCounterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

public final class HostServiceBinding {

	private HostServiceBinding() {
	}

	/** Creates the counting service and makes binds to it receive its binder. */
	public static MobileCounterService install() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<MobileCounterService> controller = Robolectric.buildService(MobileCounterService.class).create();
		MobileCounterService service = controller.get();
		Intent intent = new Intent(app, MobileCounterService.class);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, MobileCounterService.class), service.onBind(intent));
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MobileCounterService.class), service.onBind(intent));
		return service;
	}
}
