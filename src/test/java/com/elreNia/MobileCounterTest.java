package com.elreNia;

import static com.elreNia.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.elreNia.gui.BackupActivity;
import com.elreNia.gui.BaseView;
import com.elreNia.gui.SettingsPanel;
import com.elreNia.stubs.AppStatics;
import com.elreNia.stubs.DeviceTraffic;
import com.elreNia.stubs.ShadowDeviceTrafficStats;
import com.elreNia.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The main screen as the launcher activity shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowDeviceTrafficStats.class)
public class MobileCounterTest {

	private static final long MB = 1024 * 1024;
	private Application app;
	private ActivityController<MobileCounter> controller;

	@Before
	public void setUp() {
		AppStatics.reset();
		app = RuntimeEnvironment.getApplication();
		DeviceTraffic.install();
	}

	@After
	public void tearDown() throws InterruptedException {
		// The app's AsyncTasks run on real threads: they end before the next test's Application.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 200 && pool.getActiveCount() > 0; i++) {
			Thread.sleep(50);
		}
		DeviceTraffic.uninstall();
	}

	private BaseView start() {
		controller = Steps.launch();
		idle();
		return (BaseView) controller.get().findViewById(R.id.baseview);
	}

	/** Every text the view draws, in order. */
	private static List<String> drawn(BaseView view) {
		final List<String> texts = new ArrayList<String>();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** Taps item 0..3 of the menu bar (network, statistics, logs, apps), four equal slots. */
	private static void tapMenu(BaseView view, int item) {
		float x = view.getScreenWidth() * (item * 2 + 1) / 8f;
		Steps.touch(view, x, view.getMenuHeight() + view.getItemHeight());
		idle();
	}

	/** Granted usage access and phone state: back on the screen, the device's traffic history shows. */
	@Test
	public void networkViewShowsDeviceHistoryOnceAccessIsGranted() {
		DeviceTraffic.addBytes(10001, DeviceTraffic.WIFI, 10 * MB, 3 * MB);
		BaseView view = start();
		assertFalse(drawn(view).contains("13.0"));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		controller.pause().resume();
		idle();
		assertTrue(drawn(view).contains("13.0"));
	}

	/** A mobile session the listener stores and logs; the menu bar switches views. */
	@Test
	public void menuBarShowsLoggedSessionAndStatistics() {
		BaseView view = start();
		Steps.network(ConnectivityManager.TYPE_MOBILE, true);
		DeviceTraffic.addBytes(10001, DeviceTraffic.MOBILE, 3 * MB, 1 * MB);
		Steps.network(ConnectivityManager.TYPE_MOBILE, false);
		controller.pause().resume();
		idle();
		List<String> network = drawn(view);
		assertTrue(network.toString(), network.contains("4.0") && network.contains("MB"));
		tapMenu(view, 2);
		List<String> logs = drawn(view);
		assertTrue(logs.contains(app.getString(R.string.storage_info)));
		assertTrue(logs.toString(), logs.contains(" 4.0MB")
				&& logs.get(logs.indexOf(" 4.0MB") - 1).endsWith("] LTE " + app.getString(R.string.saved)));
		tapMenu(view, 1);
		List<String> stats = drawn(view);
		assertTrue(stats.toString(), stats.contains(app.getString(R.string.total_chart_str)) && !stats.contains(" 4.0MB"));
		tapMenu(view, 0);
		assertTrue(drawn(view).contains("4.0"));
	}

	/** Stopped on the logs screen, the activity holds no closed cursor to requery on restart (the shadow only lists them). */
	@Test
	public void logsScreenLeavesNoClosedCursorToRequeryOnRestart() {
		BaseView view = start();
		drawn(view);
		tapMenu(view, 2);
		assertTrue(drawn(view).contains(app.getString(R.string.storage_info)));
		controller.pause().stop();
		for (Cursor cursor : shadowOf(controller.get()).getManagedCursors()) {
			assertTrue("requery of the logs cursor on restart", cursor.requery());
		}
		controller.restart().start().resume();
		idle();
		assertTrue(drawn(view).contains(app.getString(R.string.storage_info)));
	}

	/** Back on the network screen (speeds zeroed as in a new process), Wi-Fi speed is not the whole gap while away. */
	@Test
	public void wifiSpeedOnReturnToNetworkScreenIsNotTheGapWhileAway() {
		for (String speedStatic : new String[] { "wifiValue", "lastWifiValue" }) {
			ReflectionHelpers.setStaticField(BaseView.class, speedStatic, 0L);
		}
		DeviceTraffic.addBytes(10001, DeviceTraffic.WIFI, 20 * MB, 0);
		BaseView view = start();
		drawn(view);
		tapMenu(view, 2);
		drawn(view);
		DeviceTraffic.addBytes(10001, DeviceTraffic.WIFI, 100 * MB, 0);
		tapMenu(view, 0);
		List<String> network = drawn(view);
		assertFalse(network.toString(), network.contains("100.0"));
	}

	@Test
	public void optionsMenuOpensSettingsAndBackup() {
		start();
		MobileCounter activity = controller.get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsPanel.class.getName(), settings.getComponent().getClassName());
		Robolectric.buildActivity(SettingsPanel.class, settings).setup();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_backup));
		Intent backup = shadowOf(activity).getNextStartedActivity();
		assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
		Robolectric.buildActivity(BackupActivity.class, backup).setup();
	}

	/** Week set to start on Sunday: the calendar week counts that Sunday's traffic from midnight on. */
	@Test
	public void calendarWeekCountsItsFirstDayFromMidnight() {
		Steps.usedBefore();
		new Preference(app).writeInt("KFDI", 2);
		Calendar sunday = Calendar.getInstance();
		sunday.set(Calendar.HOUR_OF_DAY, 0);
		sunday.set(Calendar.MINUTE, 0);
		sunday.set(Calendar.SECOND, 1);
		while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			sunday.add(Calendar.DAY_OF_YEAR, -1);
		}
		DeviceTraffic.addBytes(10001, DeviceTraffic.MOBILE, 100 * MB, 28 * MB, sunday.getTimeInMillis());
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals(128, start().getMobileEntity().getCalendarWeekTransfer() / 1024); // KB
	}

	/** "Calendar week and month" (KSTT 1): both cards label their week box Week. */
	@Test
	public void calendarModeLabelsBothWeekBoxesWeek() {
		Steps.usedBefore();
		new Preference(app).writeInt("KSTT", 1);
		List<String> texts = drawn(start());
		assertFalse(texts.toString(), texts.contains(app.getString(R.string.maingui_last7)));
		assertEquals(texts.toString(), 2, Collections.frequency(texts, app.getString(R.string.week)));
	}
}
