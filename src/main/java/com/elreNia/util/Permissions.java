package com.elreNia.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elreNia.MobileCounter;

/**
 * The two grants the NetworkStatsManager counting needs: usage access (an app-op the user turns
 * on in system settings) and READ_PHONE_STATE (a runtime permission).
 */
public class Permissions {

	/**
	 * Request code of the READ_PHONE_STATE request. MobileCounter reads the answer in onResume,
	 * which runs when the request's dialog closes.
	 */
	public static final int REQUEST_READ_PHONE_STATE = 23;

	private static Permissions permissions;

	public static synchronized Permissions getInstance() {
		if (permissions == null) {
			permissions = new Permissions();
		}
		return permissions;
	}

	/**
	 * Network history exists from Android M, so below it this is always false. MODE_DEFAULT
	 * leaves the decision to the PACKAGE_USAGE_STATS permission.
	 */
	public boolean hasPermissionToReadNetworkHistory(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		if (appOps == null) {
			return false;
		}
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName());
		if (mode == AppOpsManager.MODE_DEFAULT) {
			return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
					== PackageManager.PERMISSION_GRANTED;
		}
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	public boolean hasPermissionToReadPhoneStats(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Usage access cannot be requested by dialog: this opens the system screen where the user
	 * grants it.
	 */
	public void addPermissionsToReadNetworkHistory(Context context, MobileCounter activity) {
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		if (activity != null) {
			activity.startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Asks through the activity; without one, the app's system details screen is opened, where
	 * the permission can be granted.
	 */
	public void addPermissionToReadPhoneState(Context context, MobileCounter activity) {
		if (activity != null) {
			ActivityCompat.requestPermissions(activity,
					new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_READ_PHONE_STATE);
		} else {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", context.getPackageName(), null));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
