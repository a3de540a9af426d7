package com.elreNia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elreNia.database.Database;
import com.elreNia.service.MobileCounterReceiver;
import com.elreNia.stubs.HostServiceBinding;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The steps the test classes share: what the user or the system does, and how a test reads back
 * what the app shows.
 */
public final class Steps {

	private Steps() {
	}

	/** Lets the main thread run what falls due within the next second. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** The app has been opened before: its database exists with the first-run settings. */
	public static void usedBefore() {
		Database.getSingletonInstance(RuntimeEnvironment.getApplication()).getSession();
	}

	/** The launcher starts the main activity; its binds reach the counting service. */
	public static ActivityController<MobileCounter> launch() {
		HostServiceBinding.install();
		return Robolectric.buildActivity(MobileCounter.class).setup();
	}

	/**
	 * The connectivity broadcast the system sends when a network of the type comes up or goes
	 * down, that network then the active one; a device names the mobile subtype (LTE).
	 */
	public static void network(int type, boolean up) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type,
				TelephonyManager.NETWORK_TYPE_LTE, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		info.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, type == ConnectivityManager.TYPE_MOBILE ? "LTE" : "");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down on the view at x, y. */
	public static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** The view drawn as the display draws it. */
	public static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves a picture to look at as a PNG file under target/. */
	public static File save(Bitmap bitmap, String name) throws IOException {
		File png = new File("target/" + name + ".png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** The picture a placed widget shows, or null while it shows none. */
	public static Bitmap widgetBitmap(int id) {
		View view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
		BitmapDrawable drawable = view == null ? null
				: (BitmapDrawable) ((ImageView) view.findViewById(R.id.ImageView01)).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	/** The alarm set for the midnight update, or null while none is set. */
	public static ShadowAlarmManager.ScheduledAlarm midnightAlarm() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (MobileCounterReceiver.ACTION_MIDNIGHT_UPDATE.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}
}
