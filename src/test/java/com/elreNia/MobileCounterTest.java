package com.elreNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elreNia.gui.BackupActivity;
import com.elreNia.gui.BaseView;
import com.elreNia.gui.SettingsPanel;
import com.elreNia.stubs.DeviceTraffic;
import com.elreNia.stubs.HostServiceBinding;
import com.elreNia.stubs.ShadowDeviceTrafficStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The main screen as the launcher activity shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowDeviceTrafficStats.class)
public class MobileCounterTest {

	private static final long MB = 1024 * 1024;
	private Application app;
	private ActivityController<MobileCounter> controller;

	@Before
	public void setUp() throws ReflectiveOperationException {
		// A fresh process, as each start on a device: the app's singletons of an earlier test
		// (holding its dead Application) are dropped and the screen opens on the network view.
		for (String name : new String[] { "MobileCounter", "RootControler", "service.BaseService",
				"service.MobileCounterService", "service.ServiceHandlerProxy", "service.NetworkListener",
				"database.StorageHandlerProxy", "database.StorageHandler", "database.StorageHandlerNewApi",
				"database.Database", "base.DataContext", "util.Device", "util.Logs" }) {
			for (Field field : Class.forName("com.elreNia." + name).getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		ReflectionHelpers.setStaticField(BaseView.class, "actualView", BaseView.NETWORK_VIEW);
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
		HostServiceBinding.install();
		controller = Robolectric.buildActivity(MobileCounter.class).setup();
		idle();
		return (BaseView) controller.get().findViewById(R.id.baseview);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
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
		float y = view.getMenuHeight() + view.getItemHeight();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	private void network(NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 13, true, state);
		// A device names the subtype (Robolectric leaves the name null).
		ReflectionHelpers.setField(info, "mSubtypeName", "LTE");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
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
		network(NetworkInfo.State.CONNECTED);
		DeviceTraffic.addBytes(10001, DeviceTraffic.MOBILE, 3 * MB, 1 * MB);
		network(NetworkInfo.State.DISCONNECTED);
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
}
