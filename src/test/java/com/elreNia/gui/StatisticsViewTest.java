package com.elreNia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.Steps;
import com.elreNia.base.DataContext;
import com.elreNia.base.PlanMobileConfigurationImpl;
import com.elreNia.stubs.AppStatics;
import com.elreNia.stubs.DeviceTraffic;
import com.elreNia.stubs.ShadowDeviceTrafficStats;
import com.elreNia.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The statistics job: the device counted traffic on some of the last days, the user taps the
 * menu bar's statistics item, sees the six overview tiles and taps each for its chart. The bars
 * and slices are measured in the drawn pixels (screenshots in target/statistics/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowDeviceTrafficStats.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsViewTest {

	private static final long MB = 1024 * 1024;
	private static final long DAY = 24 * 3600 * 1000L;
	private static final int MOBILE = Color.rgb(102, 153, 0);
	private static final int WIFI = Color.rgb(0, 153, 204);
	private static final int USED = Color.rgb(204, 0, 0);
	private static final int APP_FIRST = Color.rgb(0, 150, 0);
	private static final int APP_SECOND = Color.rgb(200, 0, 0);
	private static final int MAPS = 10101;
	private static final int VIDEO = 10102;

	private final Application app = RuntimeEnvironment.getApplication();
	private long today;
	private long monthStart;
	private long threeDaysAgo;
	private long fourDaysAgo;
	private MobileCounter activity;
	private BaseView view;

	@Before
	public void setUp() throws Exception {
		AppStatics.reset();
		DeviceTraffic.install();
		Steps.usedBefore();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		install("org.example.maps", "Maps", MAPS);
		install("org.example.video", "Video", VIDEO);
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		today = c.getTimeInMillis();
		c.set(Calendar.DAY_OF_MONTH, 1);
		monthStart = c.getTimeInMillis();
		// Mobile: 40 MB today, 20 yesterday, 10 three days ago; Wi-Fi: 100 today, 50 four days ago.
		long now1 = Math.max(today, now - 1000);
		threeDaysAgo = today - 3 * DAY + DAY / 2;
		fourDaysAgo = today - 4 * DAY + DAY / 2;
		DeviceTraffic.addBytes(MAPS, DeviceTraffic.MOBILE, 30 * MB, 10 * MB, now1);
		DeviceTraffic.addBytes(MAPS, DeviceTraffic.MOBILE, 15 * MB, 5 * MB, today - DAY / 2);
		DeviceTraffic.addBytes(VIDEO, DeviceTraffic.MOBILE, 8 * MB, 2 * MB, threeDaysAgo);
		DeviceTraffic.addBytes(VIDEO, DeviceTraffic.WIFI, 80 * MB, 20 * MB, now1);
		DeviceTraffic.addBytes(MAPS, DeviceTraffic.WIFI, 40 * MB, 10 * MB, fourDaysAgo);
	}

	@After
	public void tearDown() {
		DeviceTraffic.uninstall();
	}

	@Test
	public void overviewAndEachChartDrawTheCountedTraffic() throws Exception {
		// A 200 MB plan (kept in KB, as the settings page saves it) started ten days ago.
		PlanMobileConfigurationImpl plan = new PlanMobileConfigurationImpl(app);
		plan.saveOriginalPlanNewApiTransfer(200 * 1024);
		plan.setNewPlan(today - 10 * DAY);
		openStatistics();
		// This month's and last month's mobile and Wi-Fi (early in a month the older days fall into
		// the last one), as the month tile groups them.
		long mobileNow = 40 + inMonth(20, today - DAY / 2) + inMonth(10, threeDaysAgo);
		long wifiNow = 100 + inMonth(50, fourDaysAgo);
		long[][] month = { { MOBILE, mobileNow }, { WIFI, wifiNow }, { MOBILE, 70 - mobileNow }, { WIFI, 150 - wifiNow } };
		long[][][] bars = { { { MOBILE, 1, 40 }, { MOBILE, 2, 20 }, { MOBILE, 4, 10 } },
				{ { WIFI, 1, 100 }, { WIFI, 5, 50 } }, month, { { MOBILE, 70 }, { WIFI, 150 } } };

		Bitmap overview = frames("overview");
		for (int i = 0; i < 4; i++)
			assertBars("tile " + (i + 1), overview, tile(i), bars[i]);
		assertRatio("limit tile", overview, tile(4), MOBILE, USED, 130, 70);
		assertRatio("apps tile", overview, tile(5), APP_FIRST, APP_SECOND, 100, 40);

		Rect chartArea = new Rect(0, 0, view.getWidth(), view.getMenuHeight());
		for (int i = 0; i < 6; i++) {
			Rect t = tile(i);
			tap(t.centerX(), t.centerY());
			Bitmap chart = frames("chart" + (i + 1));
			if (i < 4)
				assertBars("chart " + (i + 1), chart, chartArea, bars[i]);
			else if (i == 4)
				assertRatio("limit chart", chart, chartArea, MOBILE, USED, 130, 70);
			else
				assertRatio("apps chart", chart, chartArea, APP_FIRST, APP_SECOND, 100, 40);
			// Any tap on a chart goes back to the overview.
			tap(t.centerX(), t.centerY());
			frames("overview");
		}
	}

	@Test
	public void billingPeriodTileWhenThePeriodIsChosen() throws Exception {
		// Settings saved with "billing period" shown (KSTT 2) and a period that began two days ago;
		// 80 MB more mobile today make mobile this period's larger part.
		DeviceTraffic.addBytes(VIDEO, DeviceTraffic.MOBILE, 80 * MB, 0, today);
		new Preference(app).writeInt("KSTT", 2);
		DataContext.getInstance(app).setMobileDateAccountPeriod(
				new SimpleDateFormat("yyyy-MM-dd").format(today - 2 * DAY + DAY / 2));
		openStatistics();
		long[][] periods = { { MOBILE, 140 }, { WIFI, 100 }, { MOBILE, 10 }, { WIFI, 50 } };
		assertBars("period tile", frames("period-overview"), tile(2), periods);
		Rect t = tile(2);
		tap(t.centerX(), t.centerY());
		assertBars("period chart", frames("period-chart"), new Rect(0, 0, view.getWidth(), view.getMenuHeight()),
				periods);
	}

	/** Starts the app and taps the statistics item, the second of the menu bar's four. */
	private void openStatistics() throws Exception {
		activity = Steps.launch().get();
		view = (BaseView) activity.findViewById(R.id.baseview);
		settle();
		frames("network");
		tap(view.getWidth() * 0.4f, (view.getMenuHeight() + view.getHeight()) / 2f);
	}

	/** Megabytes counted at time t that fall into this calendar month. */
	private long inMonth(long mb, long t) {
		return t >= monthStart ? mb : 0;
	}

	/** The overview tile i: two columns, three rows between the top margin and the menu bar. */
	private Rect tile(int i) {
		int third = (view.getMenuHeight() - view.getMobileHeight()) / 3;
		int top = view.getMobileHeight() + third * (i / 2);
		int half = view.getWidth() / 2;
		return new Rect(half * (i % 2), top, half * (i % 2 + 1), top + third);
	}

	private void tap(float x, float y) throws Exception {
		Steps.touch(view, x, y);
		settle();
	}

	/** Lets the background loads finish and their results reach the main thread. */
	private void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
	}

	/**
	 * Draws the screen as the display does while a chart grows (three animation frames), saves the
	 * last frame and returns the base view's part of it.
	 */
	private Bitmap frames(String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = null;
		for (int i = 0; i < 4; i++)
			screen = Steps.draw(decor);
		Steps.save(screen, "statistics/" + name);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return Bitmap.createBitmap(screen, at[0], at[1], view.getWidth(), view.getHeight());
	}

	/**
	 * The bars inside r, left to right, must be expected's: {colour, [x,] megabytes}, bars of 0
	 * left out. Heights go with the megabytes; with x given, the bars' distances go with x.
	 */
	private static void assertBars(String what, Bitmap b, Rect r, long[]... expected) {
		List<long[]> wanted = new ArrayList<long[]>();
		for (long[] e : expected)
			if (e[e.length - 1] > 0)
				wanted.add(e);
		List<int[]> found = bars(b, r, MOBILE, WIFI);
		assertEquals(what + ": bars", wanted.size(), found.size());
		double perMb = (double) found.get(0)[2] / wanted.get(0)[wanted.get(0).length - 1];
		assertTrue(what + ": bars drawn to scale", found.get(0)[2] > 20);
		for (int i = 0; i < wanted.size(); i++) {
			long[] w = wanted.get(i);
			int[] f = found.get(i);
			assertEquals(what + ": colour of bar " + i, (int) w[0], f[0]);
			assertEquals(what + ": height of bar " + i, w[w.length - 1] * perMb, f[2], 2 + f[2] * 0.03);
			if (w.length == 3 && i > 1) {
				double perX = (double) (found.get(1)[1] - found.get(0)[1]) / (wanted.get(1)[1] - wanted.get(0)[1]);
				assertEquals(what + ": place of bar " + i, (w[1] - wanted.get(0)[1]) * perX, f[1] - found.get(0)[1], 2);
			}
		}
	}

	/** Runs of columns holding one of the colours, wider than a legend mark: {colour, centre, height}. */
	private static List<int[]> bars(Bitmap b, Rect r, int... colors) {
		List<int[]> bars = new ArrayList<int[]>();
		int start = -1;
		int color = 0;
		int height = 0;
		for (int x = r.left; x <= r.right; x++) {
			int best = 0;
			int bestColor = 0;
			for (int c : colors) {
				int n = x < r.right ? count(b, new Rect(x, r.top, x + 1, r.bottom), c) : 0;
				if (n > best) {
					best = n;
					bestColor = c;
				}
			}
			if (start >= 0 && (best == 0 || bestColor != color)) {
				if (x - start > 16)
					bars.add(new int[] { color, (start + x) / 2, height });
				start = -1;
			}
			if (best > 0 && start < 0) {
				start = x;
				color = bestColor;
				height = 0;
			}
			height = Math.max(height, best);
		}
		return bars;
	}

	/**
	 * The slices of the two colours inside r go as a to b: their shares of a ring at a quarter of
	 * the pie's radius, clear of the labels. The pie's left, right and bottom edges (labels stay
	 * off them) give its centre; rows and columns with few pixels (legend marks) are left out.
	 */
	private static void assertRatio(String what, Bitmap b, Rect r, int colorA, int colorB, double a, double bValue) {
		int left = r.right;
		int right = r.left;
		int bottom = r.top;
		for (int x = r.left; x < r.right; x++)
			if (count(b, new Rect(x, r.top, x + 1, r.bottom), colorA, colorB) > 30) {
				left = Math.min(left, x);
				right = x;
			}
		for (int y = r.top; y < r.bottom; y++)
			if (count(b, new Rect(r.left, y, r.right, y + 1), colorA, colorB) > 30)
				bottom = y;
		double radius = (right - left) / 2.0;
		assertTrue(what + ": pie drawn", radius > 40);
		int onA = 0;
		int onB = 0;
		for (int i = 0; i < 720; i++) {
			double t = Math.toRadians(i / 2.0);
			int p = b.getPixel((int) Math.round((left + right) / 2.0 + radius / 4 * Math.cos(t)),
					(int) Math.round(bottom - radius + radius / 4 * Math.sin(t)));
			onA += p == colorA ? 1 : 0;
			onB += p == colorB ? 1 : 0;
		}
		assertEquals(what + ": slices", a / bValue, (double) onA / onB, a / bValue * 0.05);
	}

	/** The pixels inside r of any of the colours. */
	private static int count(Bitmap b, Rect r, int... colors) {
		int n = 0;
		for (int x = r.left; x < r.right; x++)
			for (int y = r.top; y < r.bottom; y++)
				for (int c : colors)
					if (b.getPixel(x, y) == c)
						n++;
		return n;
	}

	private void install(String pkg, String label, int uid) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
