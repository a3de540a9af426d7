/*
 * Robolectric tests of how the storage classes turn device counters into stored rows and chart
 * figures. Before each test, singletons are reset, tasks are made to run at once, usage access is
 * refused, and the database is created. The single uid's counters are then given traffic from an
 * hour earlier. A session is driven by connectivity broadcasts around added bytes (mobileSession).
 * Results are read back as Traffic rows through a NetworkHandler cursor, and through ServiceStub
 * and DataContext. Each test passes only if no "error" file has been written.
 */
package com.elreNia.database;

import static com.elreNia.Steps.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Process;

import com.elreNia.MobileCounter;
import com.elreNia.Steps;
import com.elreNia.base.DataContext;
import com.elreNia.base.TrafficUnit;
import com.elreNia.service.BaseService;
import com.elreNia.service.ServiceStub;
import com.elreNia.stubs.AppStatics;
import com.elreNia.stubs.DeviceTraffic;
import com.elreNia.stubs.HostServiceBinding;
import com.elreNia.stubs.ShadowDeviceTrafficStats;
import com.elreNia.util.MathUtils;
import com.elreNia.util.Preference;
import com.elreNia.widget.RefreshTraffic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Counting and storing: the device counters (DeviceTraffic through TrafficStats and netstats) go
 * through the connectivity listener and the service into StorageHandler (usage access refused) or
 * StorageHandlerNewApi (granted), and come back through ServiceStub as the charts ask for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceTrafficStats.class)
public class StorageHandlerTest {
	private static final long MB = 1024 * 1024;
	/**
	 * The one uid that all device traffic in these tests is counted under.
	 */
	private static final int UID = 10123;
	/**
	 * Same pattern as the dates in the Traffic rows, used both to write rows and to set dates.
	 */
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppStatics.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DeviceTraffic.install();
		// With access refused, the older StorageHandler is used unless a test grants access later.
		usageAccess(AppOpsManager.MODE_IGNORED);
		// The app has run before: its database exists and the device has counted traffic.
		Steps.usedBefore();
		// This traffic is already in the counters before any session starts. Sessions store only
		// what is added after they open, so the 1 MB each way seen here is not in the rows.
		DeviceTraffic.addBytes(UID, DeviceTraffic.MOBILE, MB, MB, System.currentTimeMillis() - 3600000);
		DeviceTraffic.addBytes(UID, DeviceTraffic.WIFI, MB, MB, System.currentTimeMillis() - 3600000);
	}

	/** The storage swallows its exceptions into the "error" file: none may have been thrown. */
	@After
	public void tearDown() {
		DeviceTraffic.uninstall();
		assertFalse(new File(app.getFilesDir(), "error").exists());
	}

	@Test
	public void storageHandlerStoresSessionsInTheRowsTheChartsRead() {
		// A row for yesterday, 3000 KB of mobile traffic.
		new NetworkHandler(app).saveNetwork(new TrafficUnit("DAY_TRAFFIC", daysAgo(1), "3000", "M", "0"));
		HostServiceBinding.install();

		mobileSession(3 * MB, MB);
		mobileSession(MB, 0);
		network(ConnectivityManager.TYPE_WIFI, true);
		DeviceTraffic.addBytes(UID, DeviceTraffic.WIFI, 2 * MB, 0);
		network(ConnectivityManager.TYPE_WIFI, false);

		// Yesterday's row comes first. Today's 5120 KB is the first session's 3 MB received plus 1
		// MB sent, and the second session's 1 MB received.
		assertEquals("[DAY_TRAFFIC 3000 0, DAY_TRAFFIC 5120 1, WEEK_TRAFFIC 5120 0, MONTH_TRAFFIC 5120 0]", rows("M"));
		assertEquals("[DAY_TRAFFIC 2048 0, WEEK_TRAFFIC 2048 0, MONTH_TRAFFIC 2048 0]", rows("W"));
		Robolectric.buildActivity(MobileCounter.class).setup();
		assertEquals(Arrays.asList(5120.0, 3000.0), ServiceStub.requestWeekMobile(app));
		// The mobile total is 5120 + 3000 = 8120 KB. The Wi-Fi total is the single 2048 KB
		// session.
		assertEquals("[[8120.0], [2048.0]]", ServiceStub.requestTotal(app).toString());
		ArrayList<Double> month = ServiceStub.requestMonthMobile(app).get(0);
		boolean firstOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
		// On the first of the month, yesterday lies in the month before, so 5120 and 3000 stay
		// apart. On any other day the month holds both, 8120, with 0 after it.
		assertEquals(firstOfMonth ? Arrays.asList(5120.0, 3000.0) : Arrays.asList(8120.0, 0.0), month);
	}

	@Test
	public void storageHandlerNewApiReadsTheDaysAndTotalsFromTheNetworkHistory() {
		usageAccess(AppOpsManager.MODE_ALLOWED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Clears the counters, removing the traffic from setUp, so only the bytes below are in the
		// history.
		DeviceTraffic.clear();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 12);
		DeviceTraffic.addBytes(UID, DeviceTraffic.MOBILE, 2 * MB, 0, yesterday.getTimeInMillis());
		// With no time given, this traffic is counted today: 3 MB plus 1 MB makes 4 MB mobile.
		DeviceTraffic.addBytes(UID, DeviceTraffic.MOBILE, 3 * MB, MB);
		DeviceTraffic.addBytes(UID, DeviceTraffic.WIFI, 3 * MB, 0);
		HostServiceBinding.install();
		Robolectric.buildActivity(MobileCounter.class).setup();

		assertTrue(StorageHandlerProxy.getStorageHandler(app) instanceof StorageHandlerNewApi);
		// In kilobytes: 4 MB today, 2 MB yesterday, and 6 MB across both days.
		double today = kb(4 * MB), before = kb(2 * MB), both = kb(6 * MB);
		assertEquals(Arrays.asList(today, before, 0.0, 0.0, 0.0, 0.0, 0.0), ServiceStub.requestWeekMobile(app));
		assertEquals(kb(3 * MB), ServiceStub.requestWeekWireless(app).get(0), 0);
		assertEquals("[[" + both + "], [" + kb(3 * MB) + "]]", ServiceStub.requestTotal(app).toString());
		boolean firstOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
		assertEquals(firstOfMonth ? Arrays.asList(today, before) : Arrays.asList(both, 0.0),
				ServiceStub.requestMonthMobile(app).get(0));
		assertEquals((long) today, DataContext.getInstance(app).getMobileEntity().getDayTraffic());
	}

	/** After a reboot the counters start below the saved start points: nothing negative is kept. */
	@Test
	public void countersThatRestartLowerStoreOnlyTheNewTraffic() {
		// Raises the counters further before the sessions open, so the start points are saved
		// high.
		DeviceTraffic.addBytes(UID, DeviceTraffic.MOBILE, 10 * MB, 0, System.currentTimeMillis() - 3600000);
		DeviceTraffic.addBytes(UID, DeviceTraffic.WIFI, 20 * MB, 0, System.currentTimeMillis() - 3600000);
		HostServiceBinding.install();
		network(ConnectivityManager.TYPE_MOBILE, true);
		network(ConnectivityManager.TYPE_WIFI, true);
		DeviceTraffic.addBytes(UID, DeviceTraffic.MOBILE, MB, 0);
		DeviceTraffic.addBytes(UID, DeviceTraffic.WIFI, MB, 0);

		// Reboot with both sessions open: the process and its receivers end (files, preferences and
		// the database stay), the counters restart.
		BaseService.get(app).initNetworkListener().removeListenerWithTimer(app);
		AppStatics.reset();
		// The restarted counters are below the saved start points.
		DeviceTraffic.clear();
		DeviceTraffic.addBytes(UID, DeviceTraffic.MOBILE, 300 * 1024, 0);
		DeviceTraffic.addBytes(UID, DeviceTraffic.WIFI, 100 * 1024, 0);
		new RefreshTraffic(app).update();
		// The lower counters add nothing, rather than a negative amount.
		assertEquals(0, DataContext.getInstance(app).getMobileEntity().getDayTraffic());
		HostServiceBinding.install();
		DeviceTraffic.addBytes(UID, DeviceTraffic.MOBILE, 512 * 1024, 0);
		DeviceTraffic.addBytes(UID, DeviceTraffic.WIFI, 256 * 1024, 0);
		network(ConnectivityManager.TYPE_MOBILE, false);
		network(ConnectivityManager.TYPE_WIFI, false);

		// Only the 512 KB added after the listener is back is stored. The 1 MB before the restart
		// and the 300 KB after it are not.
		assertEquals("[DAY_TRAFFIC 512 0, WEEK_TRAFFIC 512 0, MONTH_TRAFFIC 512 0]", rows("M"));
		assertEquals("[DAY_TRAFFIC 256 0, WEEK_TRAFFIC 256 0, MONTH_TRAFFIC 256 0]", rows("W"));
		assertEquals(512, DataContext.getInstance(app).getMobileEntity().getDayTraffic());
	}

	/** "MRD" rounds each saved session up to whole blocks; "SRD" rounds sent and received apart. */
	@Test
	public void roundingSettingRoundsEachSavedSessionUp() {
		HostServiceBinding.install();
		// Sessions are rounded up to whole blocks of 1024 KB.
		DataContext.getInstance(app).setRoundValue("1024");

		mobileSession(MB + MB / 2, 0);
		mobileSession(100 * 1024, 0);
		// 1.5 MB rounds up to 2048 KB and 100 KB rounds up to 1024 KB, for 3072 KB.
		assertEquals("[DAY_TRAFFIC 3072 0, WEEK_TRAFFIC 3072 0, MONTH_TRAFFIC 3072 0]", rows("M"));

		new Preference(app).writeString("SRD", "Y");
		mobileSession(100 * 1024, 100 * 1024);
		mobileSession(0, MB + MB / 2);
		// Rounded part by part: 100 KB and 100 KB give 1024 + 1024, then 0 and 1.5 MB give 0 +
		// 2048. That adds 4096 to the 3072 before, for 7168.
		assertEquals("[DAY_TRAFFIC 7168 0, WEEK_TRAFFIC 7168 0, MONTH_TRAFFIC 7168 0]", rows("M"));
	}

	/** Week and month rows are numbered in 7- and 30-day steps from the start date "SD". */
	@Test
	public void startDateNumbersTheWeekAndMonthRows() {
		// 45 days after the start date is week 6, since 45 / 7 rounds down to 6, and month 1,
		// since 45 / 30 rounds down to 1.
		new Preference(app).writeString("SD", daysAgo(45));
		NetworkHandler rows = new NetworkHandler(app);
		rows.saveNetwork(new TrafficUnit("WEEK_TRAFFIC", daysAgo(3), "9000", "M", "5"));
		rows.saveNetwork(new TrafficUnit("MONTH_TRAFFIC", daysAgo(3), "7000", "M", "1"));
		HostServiceBinding.install();

		mobileSession(MB, 0);
		// Week row 5 is left as it is and a new row is made for week 6. Month row 1 matches the
		// current month and grows in place by 1024 KB.
		assertEquals("[WEEK_TRAFFIC 9000 5, MONTH_TRAFFIC 8024 1, DAY_TRAFFIC 1024 0, WEEK_TRAFFIC 1024 6]", rows("M"));
	}

	/** The previous billing period is the month before the period start "APD", in both storages. */
	@Test
	public void previousBillingPeriodIsTheMonthBeforeThePeriodStartInBothStorages() {
		Calendar previous = billingPeriodFrom(20);
		previous.add(Calendar.MONTH, -1);
		NetworkHandler rows = new NetworkHandler(app);
		// 300 KB on the first day of the previous period, plus 5000 KB a day earlier, which falls
		// outside that period.
		rows.saveNetwork(new TrafficUnit("DAY_TRAFFIC", day.format(previous.getTime()), "300", "M", "0"));
		rows.saveNetwork(new TrafficUnit("DAY_TRAFFIC", daysBefore(previous, 1), "5000", "M", "0"));
		ActivityController<MobileCounter> main = Steps.launch();
		// Only the 300 KB inside the previous period is counted.
		assertEquals(300.0, ServiceStub.requestPeriodBilling(app).get(0).get(1));

		// Back from the usage access page with access granted: the new API storage answers.
		usageAccess(AppOpsManager.MODE_ALLOWED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		previous.add(Calendar.DAY_OF_YEAR, 1);
		// Dated one day after the previous period's start, so the new API storage counts it in
		// that period.
		DeviceTraffic.addBytes(UID, DeviceTraffic.MOBILE, 3 * MB, 0, previous.getTimeInMillis());
		// Resuming picks the storage again, now with access granted.
		main.pause().resume();
		assertTrue(StorageHandlerProxy.getStorageHandler(app) instanceof StorageHandlerNewApi);
		assertEquals(kb(3 * MB), ServiceStub.requestPeriodBilling(app).get(0).get(1));
	}

	/** A saved session larger than the plan's remainder "MED" leaves 0, not a negative remainder. */
	@Test
	public void sessionLargerThanTheRemainingPlanLeavesNothing() {
		HostServiceBinding.install();
		// 1124 KB remains in the plan, and each session uses 1024 KB of it.
		DataContext.getInstance(app).setElapsedSavedTransfer(1124);

		mobileSession(MB, 0);
		assertEquals(100, DataContext.getInstance(app).getElapsedSavedTransfer());
		mobileSession(MB, 0);
		// The second 1024 KB is more than the 100 KB left, and the remainder stops at 0.
		assertEquals(0, DataContext.getInstance(app).getElapsedSavedTransfer());
		assertEquals(0, DataContext.getInstance(app).getMobileEntity().getElapsedTransfer());
	}

	/** The new API's Wi-Fi billing-period week begins at midnight six days ago, not at this hour. */
	@Test
	public void newApiWirelessPeriodWeekStartsAtMidnightSixDaysAgo() {
		usageAccess(AppOpsManager.MODE_ALLOWED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		DeviceTraffic.clear();
		billingPeriodFrom(20);
		// Dated exactly at midnight six days ago, the earliest moment the week still takes in.
		DeviceTraffic.addBytes(UID, DeviceTraffic.WIFI, 2 * MB, 0, midnight(6).getTimeInMillis());
		Steps.launch();

		assertEquals((long) kb(2 * MB), DataContext.getInstance(app).getWirelessEntity().getAccountPeriodWeek());
	}

	/** Per-app totals above Integer.MAX_VALUE / 100 (about 20 GB in KB) are not capped. */
	@Test
	public void appTrafficAbove20GbIsNotCapped() {
		// 30,000,000 KB is about 28.6 GB, which is above Integer.MAX_VALUE / 100 = 21,474,836.
		new AppsHandler(app).saveAppTraffic(0, 30000000L, "0", String.valueOf(UID), "M");
		Steps.launch();

		assertEquals(30000000L, ServiceStub.getTotalAppPeriodTraffic(app, 6).getMobileTotal());
		assertEquals(30000000L, ServiceStub.getAppPeriodTraffic(app, UID, 6).getMobileTotal());
	}

	/**
	 * The closing broadcast is what ends the session, so the added bytes are stored once it
	 * arrives.
	 */
	private void mobileSession(long rx, long tx) {
		network(ConnectivityManager.TYPE_MOBILE, true);
		DeviceTraffic.addBytes(UID, DeviceTraffic.MOBILE, rx, tx);
		network(ConnectivityManager.TYPE_MOBILE, false);
	}

	private void usageAccess(int mode) {
		// Sets the usage-stats app op for this app's own uid and package.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
	}

	/** The Traffic rows of a type in the order they were made, as key, value and count. */
	private String rows(String type) {
		// The type is pasted into the where clause as given. Columns 1, 2 and 5 hold the key,
		// value and count.
		Cursor c = new NetworkHandler(app).getNetworkEntry("type = '" + type + "' order by _id");
		ArrayList<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(1) + " " + c.getString(2) + " " + c.getString(5));
		}
		c.close();
		return rows.toString();
	}

	private String daysAgo(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -days);
		return day.format(calendar.getTime());
	}

	/** Billing by period (KSTT 2) starting at midnight the given days ago; returns that start. */
	private Calendar billingPeriodFrom(int days) {
		Calendar start = midnight(days);
		new Preference(app).writeInt("KSTT", 2);
		DataContext.getInstance(app).setMobileDateAccountPeriod(day.format(start.getTime()));
		return start;
	}

	/**
	 * Midnight at the start of the day the given number of days ago.
	 */
	private static Calendar midnight(int daysAgo) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private String daysBefore(Calendar calendar, int days) {
		// Works on a clone, so the caller's calendar keeps its date.
		Calendar before = (Calendar) calendar.clone();
		before.add(Calendar.DAY_OF_YEAR, -days);
		return day.format(before.getTime());
	}

	private static double kb(long bytes) {
		// Uses the app's own byte-to-KB rounding, so expected values match the stored ones.
		return MathUtils.roundBToKB(bytes);
	}
}
