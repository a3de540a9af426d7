package com.elreNia.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The id the activation screen shows for this device: ANDROID_ID, or, where the system gives
 * none, a random id made once and kept in the preferences under KDID.
 */
public class CheckIdDevice {

	private static final String KEY_DEVICE_ID = "KDID";
	private static CheckIdDevice checkIdDevice;

	public static synchronized CheckIdDevice getInstance() {
		if (checkIdDevice == null) {
			checkIdDevice = new CheckIdDevice();
		}
		return checkIdDevice;
	}

	public String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		Preference pref = new Preference(context);
		id = pref.readString(KEY_DEVICE_ID);
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			pref.writeString(KEY_DEVICE_ID, id);
		}
		return id;
	}
}
