/*
 * Host part, not app code: on a device every start of the app is a fresh process, so the app's
 * process-wide singletons (BaseService, the storage and service proxies, Database, DataContext,
 * the notification's context ...) begin empty. Robolectric runs every test in one process and
 * gives each a new Application, so a singleton left from an earlier test would hold that test's
 * dead context and data. reset() empties the listed classes' static object fields (a new
 * process) before a test; primitive statics keep their values, but for the two a new process
 * starts again: the main screen's view and StorageHandler's rounding remainder.
 */
package com.elreNia.stubs;

import com.elreNia.database.StorageHandler;
import com.elreNia.gui.BaseView;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class AppStatics {

	private static final String[] CLASSES = {
			"com.elreNia.MobileCounter", "com.elreNia.RootControler",
			"com.elreNia.service.BaseService", "com.elreNia.service.MobileCounterService",
			"com.elreNia.service.ServiceHandlerProxy", "com.elreNia.service.ServiceStub",
			"com.elreNia.service.NetworkListener", "com.elreNia.service.MobileCounterReceiver",
			"com.elreNia.database.StorageHandlerProxy", "com.elreNia.database.StorageHandler",
			"com.elreNia.database.StorageHandlerNewApi", "com.elreNia.database.Database",
			"com.elreNia.base.DataContext", "com.elreNia.util.Device", "com.elreNia.util.DeviceBase",
			"com.elreNia.util.Logs", "com.elreNia.util.Permissions", "com.elreNia.util.CheckIdDevice",
			"com.elreNia.gui.MobileCounterNotification", "com.elreNia.gui.ApplicationsPie",
			"com.elreNia.gui.SettingsPanel", "com.elreNia.widget.BackgroundTask",
			"com.elreNia.widget.ICSDayMonthGSM11" };

	private AppStatics() {
	}

	public static void reset() {
		try {
			for (String name : CLASSES) {
				for (Field field : Class.forName(name).getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ReflectionHelpers.setStaticField(BaseView.class, "actualView", BaseView.NETWORK_VIEW);
		StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE = 0;
	}
}
