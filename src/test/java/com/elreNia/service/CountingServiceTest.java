/*
 * Each test runs the counting service under Robolectric the way the system would. setUp clears the
 * stubs' shared state, installs stub device counters and makes AsyncTasks run inline, so every
 * refresh has finished before the next assertion. A test starts the service through its public
 * start call, then sends connectivity broadcasts, fires alarms, changes preference keys or taps
 * widgets. It then checks the session state in preferences ("MS"), the log table, DataContext, the
 * notification with id 1 and the widget bitmaps kept per id. tearDown uninstalls the counters so
 * traffic does not carry into the next test.
 */
package com.elreNia.service;

import static com.elreNia.Steps.midnightAlarm;
import static com.elreNia.Steps.network;
import static com.elreNia.Steps.widgetBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.Steps;
import com.elreNia.base.DataContext;
import com.elreNia.base.WidgetUnit;
import com.elreNia.database.LogsHandler;
import com.elreNia.stubs.AppStatics;
import com.elreNia.stubs.DeviceTraffic;
import com.elreNia.stubs.ShadowDeviceTrafficStats;
import com.elreNia.util.CheckIdDevice;
import com.elreNia.util.Device;
import com.elreNia.util.FileUtil;
import com.elreNia.util.Preference;
import com.elreNia.widget.MobileCounterWidget;
import com.elreNia.widget.MobileCounterWidgetSmall;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The counting service, its status-bar notification and the widget providers, driven as the
 * system drives them: the service is started, connectivity broadcasts arrive, widgets are placed
 * and tapped. Traffic moves through the stubs' device counters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceTrafficStats.class)
public class CountingServiceTest {

	/**
	 * Two distinct ids, one per widget provider, so each provider's drawn view can be looked up on
	 * its own in the shadow AppWidgetManager.
	 */
	private static final int WIDGET = 7;
	private static final int SMALL_WIDGET = 8;

	/**
	 * Rebuilt for each test in setUp; pref opens the unnamed preference file, the one the
	 * service's keys such as "MS" and "KWRTT" are read from here.
	 */
	private Application app;
	private Preference pref;

	@Before
	public void setUp() {
		// Runs first, before the application context and preferences are taken, so static state
		// left by the previous test is not reused.
		AppStatics.reset();
		app = RuntimeEnvironment.getApplication();
		pref = new Preference(app);
		// Every later addBytes call adds to these stub counters; tearDown uninstalls them.
		DeviceTraffic.install();
		// The observers refresh in an AsyncTask; run it at once so each step is complete.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Steps.usedBefore();
	}

	@After
	public void tearDown() {
		DeviceTraffic.uninstall();
	}

	/** Starts the service as the app and the widget configuration do, and as the system then does. */
	private void startService() {
		// This call only asks for a start, and Robolectric records the Intent without running
		// anything. The helper therefore takes the Intent back, checks that it targets
		// MobileCounterService and builds the service from it.
		MobileCounterService.startService(app);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MobileCounterService.class.getName(), started.getComponent().getClassName());
		// create() and then startCommand follow the system's order. The idle() afterwards runs the
		// main-looper work posted by the first start, such as the first widget drawing checked in
		// mobileSessionIsCountedStoredAndShown.
		Robolectric.buildService(MobileCounterService.class, started).create().startCommand(0, 1);
		idle();
	}

	/** BaseService refreshes the observers at most every 5 s (KWRTT); the next step comes later. */
	private void laterThanRefreshThrottle() {
		// Subtracting 10 moves the last refresh back past the 5 s window, so the next step's
		// refresh is not skipped. If the key was never written, readLong gives 0 (see
		// PreferenceTest) and the result, -10, still lies in the past.
		pref.writeLong("KWRTT", pref.readLong("KWRTT") - 10);
	}

	private static void idle() {
		// Runs only the main-looper tasks already due; the clock does not move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification bar() {
		// getNotification returns null when no notification with id 1 is shown, which the "KIiN" 0
		// check relies on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private String barText(int id) {
		// apply inflates the notification's RemoteViews into a real view tree under a throwaway
		// parent, so the texts the service set can be read back.
		View view = bar().contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void placeWidget(int id, Class<?> provider, String style) {
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider.getName()));
		FileUtil.saveWidgetConfiguration(new WidgetUnit(style, id, 0xffff8000, 0xff00aaff, 0xffffffff, 0xff000000, 80, 1f), app);
	}

	private View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	private int logCount() {
		// Each call opens and closes its own cursor, so repeated counts in one test leave no
		// cursor open.
		Cursor cursor = new LogsHandler(app).getLogs();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private String lastLog() {
		Cursor cursor = new LogsHandler(app).getLogs();
		// The first row is taken as the latest entry, the order these assertions rely on; column 1
		// is its text, and an empty table gives null.
		String last = cursor.moveToFirst() ? cursor.getString(1) : null;
		cursor.close();
		return last;
	}

	@Test
	public void mobileSessionIsCountedStoredAndShown() {
		// With the permission granted the session goes the other storage path than in
		// disconnectSavesTheSessionOnceAndResetsIt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		placeWidget(WIDGET, MobileCounterWidget.class, "StyleDayMonthGSM12");
		// 1 200 000 bytes counted before the service starts. They belong to the day but not to the
		// session, which begins at the connect: 1 200 000 + 3 500 000 = 4 700 000 for today, and 4
		// 700 000 / 1 048 576 ≈ 4.48 MB.
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.MOBILE, 1000000, 200000);

		startService();
		assertNotNull(MobileCounterService.getMobileCounterService());
		Bitmap first = widgetBitmap(WIDGET);
		assertNotNull("the service's first refresh draws the placed widget", first);

		network(ConnectivityManager.TYPE_MOBILE, true);
		// The session flag reads "C" while connected and "D" after the disconnect; these tests
		// check only these two values.
		assertEquals("C", pref.readString("MS"));
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.MOBILE, 3000000, 500000);
		// The throttle is pushed back before the disconnect, so that refresh redraws the widget
		// instead of being skipped, which the final assertNotSame needs.
		laterThanRefreshThrottle();
		network(ConnectivityManager.TYPE_MOBILE, false);

		// 3 500 000 bytes in the session, logged with the network's subtype.
		assertEquals("D", pref.readString("MS"));
		assertTrue(lastLog(), lastLog().endsWith("LTE saved 3.34MB"));
		assertEquals(0, DataContext.getInstance().getMobileSessionData());
		// The next session's start point is the counters' total at the moment of saving, so bytes
		// of the session just saved are not counted again.
		assertEquals(Device.getInstance(app).readMobileData(), DataContext.getInstance().getMobileStartTransfer());

		// The first-run settings choose the calendar style; today holds 4 700 000 bytes.
		assertEquals(R.layout.notificationappcal, bar().contentView.getLayoutId());
		assertEquals("Today:", barText(R.id.textToday));
		assertEquals(" GSM: 4.48 MB, WIFI: 0.0 KB", barText(R.id.valueToday));

		Bitmap after = widgetBitmap(WIDGET);
		assertNotNull(after);
		// assertNotSame checks object identity, so any redraw passes, even one with the same
		// pixels.
		assertNotSame("the widget is redrawn after the session", first, after);
	}

	@Test
	public void disconnectSavesTheSessionOnceAndResetsIt() {
		// Without READ_PHONE_STATE the sessions go into the app's own tables (StorageHandler).
		startService();
		network(ConnectivityManager.TYPE_MOBILE, true);
		// 2 048 000 + 1 024 000 = 3 072 000 bytes: divided by 1 048 576 this gives the logged 2.93
		// MB, and divided by 1024 it gives the 3000 in the expected day traffic.
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.MOBILE, 2048000, 1024000);
		network(ConnectivityManager.TYPE_MOBILE, false);

		assertEquals("D", pref.readString("MS"));
		assertTrue(lastLog(), lastLog().endsWith("LTE saved 2.93MB"));
		assertEquals(3000 + 2, DataContext.getInstance().getMobileEntity().getDayTraffic());
		assertEquals(0, DataContext.getInstance().getMobileSessionData());
		// A start time of 0 marks that no session is open, the state the repeated disconnect below
		// meets.
		assertEquals(0, DataContext.getInstance().getMobileNetworksStartTime());

		// A second disconnect (the system repeats them) saves nothing more.
		int logs = logCount();
		network(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals(logs, logCount());
		assertEquals(3000 + 2, DataContext.getInstance().getMobileEntity().getDayTraffic());
	}

	@Test
	public void midnightAlarmSavesTheOpenSessionAndIsSetAgain() throws Exception {
		startService();
		network(ConnectivityManager.TYPE_MOBILE, true);
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.MOBILE, 1024000, 0);

		// The expected trigger is the start of the next calendar day in the default time zone.
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_YEAR, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = midnightAlarm();
		assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());

		// The alarm goes off: the system drops it and sends its intent.
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		alarm.operation.send();
		idle();
		// The day keeps its 1001 KB; the session goes on from the counters now.
		assertTrue(lastLog(), lastLog().endsWith("GSM 1001.0KB saved 1001.0KB"));
		assertEquals(1001, DataContext.getInstance().getMobileEntity().getDayTraffic());
		// The flag stays "C" because the mobile connection is still open; the session goes on
		// across midnight from the new start point.
		assertEquals("C", pref.readString("MS"));
		assertEquals(1001, DataContext.getInstance().getMobileStartTransfer());
		assertNotNull(midnightAlarm());
	}

	/** From Android 6 on nothing sets the alarms at a connect: a disconnect leaves them set. */
	@Test
	public void midnightAlarmStaysSetAfterADisconnect() {
		startService();
		// Only Wi-Fi connects and disconnects here, so no mobile session is saved and only the
		// alarm's presence is checked.
		network(ConnectivityManager.TYPE_WIFI, true);
		network(ConnectivityManager.TYPE_WIFI, false);
		assertNotNull(midnightAlarm());
	}

	@Test
	public void notificationStyleFollowsTheSettings() {
		// 3 MiB + 2 MiB = 5 242 880 mobile bytes, the "5.0 MB" several styles show.
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.MOBILE, 1048576 * 3, 1048576 * 2);
		// The account style shows this operator name upper-cased in its carrier text.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Orange");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		startService();

		// SCDB, KNBL -> layout, view, its text
		Object[][] styles = {
				{"Y", -1, R.layout.notificationappcal, R.id.valuedata, " GSM: 5.0 MB, WIFI: 0.0 KB"},
				{"N", -1, R.layout.notificationapp, R.id.textdata, "Remaining data:"},
				{"Y", 0, R.layout.notificationappcal, R.id.valueToday, " GSM: 5.0 MB, WIFI: 0.0 KB"},
				{"Y", 1, R.layout.notificationapp, R.id.textdate, "Plan end:"},
				{"Y", 2, R.layout.notificationelapsedprogress, R.id.valuedata, " Remaining"},
				{"Y", 3, R.layout.notification_gsm, R.id.valuedata, "5.0 MB, "},
				{"Y", 4, R.layout.notification_account, R.id.carrier, " (ORANGE)"},
				{"Y", 5, R.layout.notificationelapsedprogress, R.id.valuepercent, " 5.0 MB"}};
		// The rows run in order on the same running service. Each row writes both keys and forces
		// a refresh, then checks the notification's layout id and the text of one view. The first
		// two rows show that with "KNBL" -1 the "SCDB" value picks the layout.
		for (Object[] style : styles) {
			pref.writeString("SCDB", (String) style[0]);
			pref.writeInt("KNBL", (Integer) style[1]);
			BaseService.get(app).refreshAllComponents(app);
			String which = style[0] + "/" + style[1];
			assertEquals(which, style[2], bar().contentView.getLayoutId());
			assertEquals(which, style[4], barText((Integer) style[3]));
		}

		// "KIiN" 0: no icon in the status bar.
		pref.writeInt("KIiN", 0);
		BaseService.get(app).refreshAllComponents(app);
		// A null result means the notification with id 1 has been removed, not just left
		// unchanged.
		assertNull(bar());
	}

	@Test
	public void widgetTapRefreshesOrOpensTheApp() {
		placeWidget(WIDGET, MobileCounterWidget.class, "StyleDayMonthGSM12");
		placeWidget(SMALL_WIDGET, MobileCounterWidgetSmall.class, "StyleAccountGSM11");
		startService();
		Bitmap big = widgetBitmap(WIDGET);
		Bitmap small = widgetBitmap(SMALL_WIDGET);
		assertNotNull(big);
		assertNotNull(small);

		// Without "TWTO" a tap refreshes the traffic and redraws both kinds.
		widget(SMALL_WIDGET).performClick();
		idle();
		// The toast text is compared with the app's own string resource, so the check follows
		// whatever locale the test runs in.
		assertEquals(app.getString(R.string.data_refreshed), ShadowToast.getTextOfLatestToast());
		assertNotSame(big, widgetBitmap(WIDGET));
		assertNotSame(small, widgetBitmap(SMALL_WIDGET));
		// The first tap only refreshes the data and starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		// "TWTO" "Y": the next drawing wires the tap to open the app.
		pref.writeString("TWTO", "Y");
		// The throttle is pushed back so that performUpdateGUI really redraws and wires the new
		// tap behaviour before the click.
		laterThanRefreshThrottle();
		new MobileCounterReceiver().performUpdateGUI(app);
		widget(WIDGET).performClick();
		idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MobileCounter.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void rebuiltObserversRedrawBothWidgetKinds() {
		startService();
		// The small widget is placed after the service has started, so only the rebuild below can
		// pick it up.
		placeWidget(SMALL_WIDGET, MobileCounterWidgetSmall.class, "StyleDayMonthGSM11");
		BaseService baseService = BaseService.get(app);
		// Clearing the service's update list leaves it with no observers. refreshAllComponents
		// must then build them again from the bound widgets for the small widget to be drawn.
		baseService.getComponentsToUpdate().clear();
		baseService.refreshAllComponents(app);
		assertNotNull(widgetBitmap(SMALL_WIDGET));
	}

	@Test
	public void aktywowanoRefusesAnyStoredCode() {
		// Five candidates are each written to "KKA" in turn: the empty string, a fixed code, the
		// device id, the device id with "PRO" in front, and the word itself. aktywowano must
		// return false for every one of them.
		String deviceId = CheckIdDevice.getInstance().getDeviceID(app);
		for (String code : new String[] {"", "1234-5678", deviceId, "PRO" + deviceId, "aktywowano"}) {
			pref.writeString("KKA", code);
			assertFalse(code, ServiceStub.aktywowano(app));
		}
	}
}
