/*
 * Robolectric tests for the per-app traffic screens and for excluding apps from counting. Before
 * each test, five packages are installed with icons, and DeviceTraffic is given per-uid bytes on
 * mobile and Wi-Fi, dated today or three days back. The app's singletons are also rebuilt for this
 * test. Each test opens a screen through its intent. It then reads the pager's pages through page,
 * rows and names, and works the dialogs and menu items as a user would. Exclusion tests compare
 * the storage handler's mobile day figure before and after. tearDown removes the traffic source
 * and clears the activity's static app lists.
 */
package com.elreNia.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elreNia.MobileCounter;
import com.elreNia.Steps;
import com.elreNia.stubs.AppStatics;
import com.elreNia.R;
import com.elreNia.RootControler;
import com.elreNia.base.Application;
import com.elreNia.base.Entity;
import com.elreNia.charts.Last7DaysAppsTrafficView;
import com.elreNia.database.StorageHandlerProxy;
import com.elreNia.service.ServiceHandlerProxy;
import com.elreNia.service.ServiceStub;
import com.elreNia.stubs.DeviceTraffic;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Per-app traffic (apps screen, its sort and filter dialogs, the app popup) and excluded apps,
 * with user apps Browser, Chat, Maps, Radio and the system app Sync installed and their traffic
 * in the netstats stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTrafficTest {

	/**
	 * Used both as each package's uid and as the key DeviceTraffic counts bytes under, so each
	 * value must differ from the others.
	 */
	static final int BROWSER = 10101, SYNC = 10102, MAPS = 10103, CHAT = 10104, RADIO = 10105;
	/**
	 * MB is in bytes and DAY in milliseconds. Expected figures written as n * 1024 are kilobytes,
	 * so 4 * 1024 means 4 MB.
	 */
	static final long MB = 1024 * 1024, DAY = 24 * 60 * 60 * 1000L;
	android.app.Application app;
	long today;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DeviceTraffic.install();
		// Granted before the handlers are built below, so they are made with the permission
		// already in place.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The app's singletons outlive a test: they take this test's context (and permissions).
		AppStatics.reset();
		ServiceHandlerProxy.getServiceHandler(app);
		StorageHandlerProxy.getStorageHandler(app);
		// The screens' loading tasks run at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A single solid 48x48 bitmap serves as the icon for all four user apps.
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		BitmapDrawable bitmap = new BitmapDrawable(app.getResources(), b);
		install("com.example.browser", "Browser", BROWSER, 0, bitmap);
		install("com.example.maps", "Maps", MAPS, 0, bitmap);
		install("com.example.chat", "Chat", CHAT, 0, bitmap);
		install("com.example.radio", "Radio", RADIO, 0, bitmap);
		// An adaptive icon, as most apps have from API 26.
		install("com.example.sync", "Sync", SYNC, ApplicationInfo.FLAG_SYSTEM,
				new AdaptiveIconDrawable(new ColorDrawable(0xFF33AA33), new ColorDrawable(0xFFFFFFFF)));
		// Today's traffic a minute ago (the app's clock may trail this one a little), not before
		// midnight.
		long now = System.currentTimeMillis();
		java.util.Calendar midnight = java.util.Calendar.getInstance();
		midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
		midnight.set(java.util.Calendar.MINUTE, 0);
		midnight.set(java.util.Calendar.SECOND, 0);
		midnight.set(java.util.Calendar.MILLISECOND, 0);
		// Takes the later of midnight and one minute ago. At 00:00:30, one minute ago falls on
		// yesterday, so midnight is used and all "today" bytes stay in today.
		today = Math.max(midnight.getTimeInMillis(), now - 60000);
		// Arguments are uid, network, received, sent and time. Browser's mobile today is 3 MB
		// received plus 1 MB sent, which the screen shows as 4.0 MB.
		DeviceTraffic.addBytes(BROWSER, DeviceTraffic.MOBILE, 3 * MB, MB, today);
		DeviceTraffic.addBytes(BROWSER, DeviceTraffic.WIFI, MB, 0, today);
		// Dated three days back, so it shows only once the filter reaches that far. It is also the
		// 1025 in the popup chart's fourth day.
		DeviceTraffic.addBytes(BROWSER, DeviceTraffic.MOBILE, MB, 0, now - 3 * DAY);
		DeviceTraffic.addBytes(MAPS, DeviceTraffic.MOBILE, 3 * MB, 0, today);
		DeviceTraffic.addBytes(MAPS, DeviceTraffic.WIFI, 6 * MB, 0, today);
		DeviceTraffic.addBytes(CHAT, DeviceTraffic.MOBILE, 2 * MB, 0, today);
		DeviceTraffic.addBytes(CHAT, DeviceTraffic.WIFI, 2 * MB, 0, today);
		// Radio has no traffic today, so it is missing from the default "Since Today" list.
		DeviceTraffic.addBytes(RADIO, DeviceTraffic.MOBILE, 2 * MB, 0, now - 3 * DAY);
		DeviceTraffic.addBytes(SYNC, DeviceTraffic.MOBILE, MB, MB, today);
		DeviceTraffic.addBytes(SYNC, DeviceTraffic.WIFI, 512 * 1024, 0, today);
	}

	@After
	public void tearDown() {
		DeviceTraffic.uninstall();
		// Both lists are static fields of the activity. Nulling them keeps the next test's screen
		// from starting with this test's apps.
		AppTrafficPagerActivity.userApps = null;
		AppTrafficPagerActivity.systemApps = null;
	}

	/**
	 * Registers a package that requests INTERNET, with the given uid and label. Flags of 0 put the
	 * app on the user page, and FLAG_SYSTEM puts it on the system page.
	 */
	void install(String pkg, String label, int uid, int flags, Drawable icon) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.uid = uid;
		pi.applicationInfo.flags = flags;
		pi.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, icon);
	}

	static void idle() {
		Steps.idle();
	}

	/**
	 * Draws the whole window and saves it as a PNG under target/ so it can be looked at.
	 */
	static void shot(Activity a, String name) throws Exception {
		Steps.save(Steps.draw(a.getWindow().getDecorView()), name);
	}

	/** The activity the intent resolves to in the manifest, started with a copy of it. */
	<T extends Activity> ActivityController<T> start(Intent intent, Class<T> expected) {
		// Fails if the manifest stops resolving the intent to the expected activity first. The
		// activity is then built from a copy, so the caller's intent is left unchanged.
		assertEquals(expected.getName(), app.getPackageManager().queryIntentActivities(intent, 0)
				.get(0).activityInfo.name);
		ActivityController<T> c = Robolectric.buildActivity(expected, new Intent(intent)).setup();
		idle();
		return c;
	}

	AppTrafficPagerActivity openAppsScreen() {
		return start(new Intent(Intent.ACTION_PICK, Uri.parse("apps://sample")), AppTrafficPagerActivity.class).get();
	}

	/** The list of the pager page at the position (0 user apps, 1 system apps). */
	static ListView page(android.support.v4.app.FragmentActivity a, int position) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Every fragment on both screens is taken to be one of these two types; any other type
			// would throw a ClassCastException here.
			int p = f instanceof AppFragment ? ((AppFragment) f).position : ((AppExcludedFragment) f).position;
			if (p == position)
				return (ListView) ((ViewGroup) f.getView()).getChildAt(0);
		}
		// Reached when no fragment reports the position, for example before the pager has made its
		// pages.
		throw new AssertionError("no page " + position);
	}

	/** Each row as the adapter shows it: name | traffic line. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convert view makes the adapter build a fresh row for every item, so
			// this works without the list being laid out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		return rows;
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Application) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/**
	 * Launches the main activity with its service binding in place and lets queued work run.
	 */
	static MobileCounter startMain() {
		MobileCounter main = Steps.launch().get();
		idle();
		return main;
	}

	@Test
	public void menuBarAppsItemOpensUserAndSystemAppsWithTheirTraffic() throws Exception {
		MobileCounter main = startMain();
		View base = RootControler.getInstance().getBaseView();
		// Drawing places the menu bar's touch areas; the apps item is the fourth of four.
		Steps.draw(base);
		// The down and up share one timestamp, so the pair reads as a quick tap.
		long t = SystemClock.uptimeMillis();
		// 84% of the width lands in the fourth of the bar's four items. Five pixels above the
		// bottom edge stays inside the bar.
		float x = base.getWidth() * 0.84f, y = base.getHeight() - 5;
		base.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		base.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The apps screen is started for a result with request code 2.
		assertEquals(2, started.requestCode);
		AppTrafficPagerActivity apps = start(started.intent, AppTrafficPagerActivity.class).get();

		// Sorted by total today: Maps 9 MB, Browser 5 MB, Chat 4 MB. Radio's traffic is three days
		// old, so Radio is not listed.
		assertEquals(Arrays.asList(
				"Maps | Mobile: 3.0 MB   Wi-Fi: 6.0 MB   49%",
				"Browser | Mobile: 4.0 MB   Wi-Fi: 1.0 MB   27%",
				"Chat | Mobile: 2.0 MB   Wi-Fi: 2.0 MB   22%"), rows(page(apps, 0)));
		// Sync is the only system app. Its mobile figure is 1 MB received plus 1 MB sent.
		assertEquals(Arrays.asList("Sync | Mobile: 2.0 MB   Wi-Fi: 513.0 KB   100%"), rows(page(apps, 1)));
		assertEquals("Filter: Since Today", ((TextView) apps.findViewById(R.id.filter_title)).getText().toString());
		shot(apps, "apps_screen");
	}

	/** Received traffic only, with a system app that only sent: user apps still get their shares. */
	@Test
	public void userAppsShowTheirSharesWhenSystemAppsCountNothing() {
		// With this setting, Browser's 1 MB sent on mobile is dropped, so its mobile figure falls
		// from 4.0 to 3.0 MB.
		new Preference(app).writeString("KCSD", "Y");
		// Sync's traffic today is replaced with sent bytes only, so under this setting Sync counts
		// nothing.
		DeviceTraffic.setBytes(SYNC, DeviceTraffic.MOBILE, 0, MB, today);
		DeviceTraffic.setBytes(SYNC, DeviceTraffic.WIFI, 0, MB, today);
		AppTrafficPagerActivity apps = openAppsScreen();
		assertEquals(Arrays.asList(
				"Maps | Mobile: 3.0 MB   Wi-Fi: 6.0 MB   52%",
				"Browser | Mobile: 3.0 MB   Wi-Fi: 1.0 MB   23%",
				"Chat | Mobile: 2.0 MB   Wi-Fi: 2.0 MB   23%"), rows(page(apps, 0)));
	}

	@Test
	public void sortDialogOrdersTheListsByTheChosenNetworkOrName() {
		AppTrafficPagerActivity apps = openAppsScreen();
		// The three arrays are parallel, and index i pairs a radio button with its expected order
		// and title. Mobile: Browser 4, Maps 3, Chat 2. Wi-Fi: Maps 6, Chat 2, Browser 1. Total:
		// 9, 5, 4 MB.
		int[] radios = { R.id.radioGsm, R.id.radioWifi, R.id.radioName, R.id.radioAll };
		String[][] orders = { { "Browser", "Maps", "Chat" }, { "Maps", "Chat", "Browser" },
				{ "Browser", "Chat", "Maps" }, { "Maps", "Browser", "Chat" } };
		String[] labels = { "Sort: Mobile", "Sort: Wi-Fi", "Sort: Application", "Sort: Total" };
		for (int i = 0; i < radios.length; i++) {
			// The dialog is opened again on each round, and the latest dialog is the one just
			// opened.
			shadowOf(apps).clickMenuItem(R.id.appsort);
			Dialog sort = ShadowDialog.getLatestDialog();
			sort.findViewById(radios[i]).performClick();
			sort.findViewById(R.id.Button_sort).performClick();
			idle();
			assertEquals(labels[i], Arrays.asList(orders[i]), names(page(apps, 0)));
			assertEquals(labels[i], ((TextView) apps.findViewById(R.id.sort_title)).getText().toString());
		}
	}

	@Test
	public void filterDialogListsTheTrafficOfTheChosenDays() {
		AppTrafficPagerActivity apps = openAppsScreen();
		assertFalse(names(page(apps, 0)).contains("Radio"));

		shadowOf(apps).clickMenuItem(R.id.filter);
		Dialog filter = ShadowDialog.getLatestDialog();
		((SeekBar) filter.findViewById(R.id.filter_days)).setProgress(3);
		assertEquals("4 days", ((TextView) filter.findViewById(R.id.filter_desc)).getText().toString());
		filter.findViewById(R.id.Button_filter).performClick();
		idle();

		List<String> rows = rows(page(apps, 0));
		// Radio appears with the 2 MB it used three days ago.
		assertTrue(rows.toString(), rows.contains("Radio | Mobile: 2.0 MB   Wi-Fi: 0.0 KB   9%"));
		// Browser's mobile figure now adds the older 1 MB to today's 4 MB.
		assertTrue(rows.toString(), rows.contains("Browser | Mobile: 5.0 MB   Wi-Fi: 1.0 MB   28%"));
		assertTrue(((TextView) apps.findViewById(R.id.filter_title)).getText().toString().startsWith("Filter: Since "));
		// The popup's week covers the same days.
		ListView users = page(apps, 0);
		shadowOf(users).performItemClick(names(users).indexOf("Browser"));
		idle();
		// 5 MB mobile plus 1 MB Wi-Fi, in kilobytes. The delta of 3 allows for small rounding in
		// the figures.
		assertEquals(6 * 1024, (Long) shadowOf(app).getNextStartedActivity().getSerializableExtra("week"), 3);
	}

	@Test
	public void tapOnAnAppOpensItsPopupWithTodayWeekAndSevenDayChart() throws Exception {
		startMain();
		AppTrafficPagerActivity apps = openAppsScreen();
		ListView users = page(apps, 0);
		shadowOf(users).performItemClick(names(users).indexOf("Browser"));
		idle();

		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		assertNotNull("the popup is started", popupIntent);
		PopupApps popup = start(popupIntent, PopupApps.class).get();
		assertEquals("Browser", popup.getTitle().toString());
		// Browser's figure today is 4 MB mobile plus 1 MB Wi-Fi.
		assertEquals("5.0 MB", ((TextView) popup.findViewById(R.id.todaydata)).getText().toString());
		// The week runs over the apps screen's filter days, here today.
		assertEquals("5.0 MB", ((TextView) popup.findViewById(R.id.weekdata)).getText().toString());
		// Exactly one seven-day chart must be in the popup's view tree.
		assertEquals(1, countViews(popup.getWindow().getDecorView(), Last7DaysAppsTrafficView.class));
		// The chart's seven days, today first: the app's own traffic only.
		assertEquals(Arrays.asList(5123d, 0d, 0d, 1025d, 0d, 0d, 0d), ServiceStub.requestChartWeekApps(app, BROWSER));
		shot(popup, "app_popup");
	}

	/** A tap whose figures arrive after the screen is left still opens the popup. */
	@Test
	public void popupOpensWhenTheAppsScreenIsLeftBeforeTheFiguresArrive() {
		ActivityController<AppTrafficPagerActivity> c = start(new Intent(Intent.ACTION_PICK, Uri.parse("apps://sample")),
				AppTrafficPagerActivity.class);
		List<Runnable> held = new ArrayList<Runnable>();
		// From here on, tasks are held instead of run, so the figures for the tap arrive only
		// after the screen is gone.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ListView users = page(c.get(), 0);
		shadowOf(users).performItemClick(names(users).indexOf("Browser"));
		c.pause().stop().destroy();
		// Runs the tap's task, which is assumed to be the first one queued, after the activity has
		// been destroyed.
		held.get(0).run();
		idle();
		assertEquals("Browser", shadowOf(app).getNextStartedActivity().getStringExtra("name"));
	}

	/** Both apps screens keep their user and system pages when the system makes them again. */
	@Test
	public void pagesKeepTheirListsWhenTheScreenIsMadeAgain() {
		ActivityController<AppTrafficPagerActivity> apps = start(new Intent(Intent.ACTION_PICK, Uri.parse("apps://sample")),
				AppTrafficPagerActivity.class);
		// recreate rebuilds the activity the way the system does after a configuration change.
		apps.recreate();
		idle();
		assertEquals(Arrays.asList("Sync"), names(page(apps.get(), 1)));
		ActivityController<AppTrafficExcludeActivity> exclude = openExcludeScreen();
		exclude.recreate();
		idle();
		assertEquals(Arrays.asList("Sync"), names(page(exclude.get(), 1)));
	}

	/**
	 * Counts the root view too, then recurses into every child of each ViewGroup.
	 */
	static int countViews(View v, Class<?> type) {
		int n = type.isInstance(v) ? 1 : 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += countViews(((ViewGroup) v).getChildAt(i), type);
		return n;
	}

	ActivityController<AppTrafficExcludeActivity> openExcludeScreen() {
		return start(new Intent(Intent.ACTION_PICK, Uri.parse("apptraffic://exclude")), AppTrafficExcludeActivity.class);
	}

	/** Taps the app's row on the page and returns whether its box is now ticked. */
	static boolean tap(ListView list, String name) {
		// Measuring and laying out creates the row views, which performClick needs. The name must
		// be on the page; otherwise the row is null.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1200);
		int i = names(list).indexOf(name);
		// Child indexes count from the first visible row, so the adapter index is shifted by that
		// position.
		ViewGroup row = (ViewGroup) list.getChildAt(i - list.getFirstVisiblePosition());
		row.performClick();
		// The second child of a row is its check box, which shows the state after the click.
		return ((android.widget.CheckBox) row.getChildAt(1)).isChecked();
	}

	long mobileToday() {
		// Fills an entity of type "M" from the current storage handler. The day figure is in
		// kilobytes, as the assertions below compare it with n * 1024.
		Entity mobile = new Entity("M");
		StorageHandlerProxy.getStorageHandler(app).mobileHandler(false, mobile);
		return mobile.getDayTraffic();
	}

	@Test
	public void excludeScreenLeavesATickedAppOutOfCounting() throws Exception {
		long before = mobileToday();
		// Today's mobile and Wi-Fi chart values before anything is excluded, kept as the baseline
		// for later comparison.
		double chartMobile = ServiceStub.requestWeekMobile(app).get(0), chartWifi = ServiceStub.requestWeekWireless(app).get(0);
		ActivityController<AppTrafficExcludeActivity> c = openExcludeScreen();
		AppTrafficExcludeActivity exclude = c.get();
		assertEquals(Arrays.asList("Browser", "Chat", "Maps", "Radio"), names(page(exclude, 0)));
		assertEquals(Arrays.asList("Sync"), names(page(exclude, 1)));
		assertTrue(tap(page(exclude, 0), "Browser"));
		// Skips the check box's state animation so the screenshot shows the finished tick.
		page(exclude, 0).jumpDrawablesToCurrentState();
		shot(exclude, "exclude_screen");
		shadowOf(exclude).clickMenuItem(R.id.closeapps);
		assertTrue(exclude.isFinishing());
		// The screen is fully torn down before the figures are read again.
		c.pause().stop().destroy();

		// Browser's 4 MB of mobile traffic today are left out of the day and the week chart; its
		// Wi-Fi is still counted.
		assertEquals(before - 4 * 1024, mobileToday(), 3);
		assertEquals(chartMobile - 4 * 1024, ServiceStub.requestWeekMobile(app).get(0), 3);
		assertEquals(chartWifi, ServiceStub.requestWeekWireless(app).get(0), 0);
	}

	static boolean ticked(ListView list, String name) {
		// Reads the item's excluded flag straight from the adapter, without clicking.
		return ((Application) list.getAdapter().getItem(names(list).indexOf(name))).isExcluded();
	}

	@Test
	public void exclusionsOfBothPagesAreKeptAndCanBeUndone() {
		ActivityController<AppTrafficExcludeActivity> c = openExcludeScreen();
		long before = mobileToday();
		assertTrue(tap(page(c.get(), 0), "Chat"));
		assertTrue(tap(page(c.get(), 1), "Sync"));
		c.pause().stop().destroy();
		// Chat's 2 MB and Sync's 1 MB received plus 1 MB sent, all on mobile today, are left out
		// of the day.
		assertEquals(before - 2 * 1024 - 2 * 1024, mobileToday(), 3);

		// Reopened, both are ticked again; unticking Sync counts it again.
		c = openExcludeScreen();
		assertTrue(ticked(page(c.get(), 0), "Chat"));
		assertFalse(tap(page(c.get(), 1), "Sync"));
		c.pause().stop().destroy();
		// Only Chat's 2 MB is still left out.
		assertEquals(before - 2 * 1024, mobileToday(), 3);
	}

	/** An exclusion moved from the system to the user page leaves out just that app; none ticked, all count. */
	@Test
	public void exclusionMovedFromSystemToUserPageLeavesOutOnlyTheUserApp() {
		long before = mobileToday();
		ActivityController<AppTrafficExcludeActivity> c = openExcludeScreen();
		assertTrue(tap(page(c.get(), 1), "Sync"));
		c.pause().stop().destroy();
		c = openExcludeScreen();
		assertFalse(tap(page(c.get(), 1), "Sync"));
		assertTrue(tap(page(c.get(), 0), "Chat"));
		c.pause().stop().destroy();
		// Sync was unticked, so only Chat's 2 MB is missing.
		assertEquals(before - 2 * 1024, mobileToday(), 3);

		c = openExcludeScreen();
		assertFalse(tap(page(c.get(), 0), "Chat"));
		c.pause().stop().destroy();
		// With nothing ticked, the day total is back to its starting value.
		assertEquals(before, mobileToday(), 3);
		assertFalse(ticked(page(openExcludeScreen().get(), 0), "Chat"));
	}
}
