package com.elreNia.gui;

import static com.elreNia.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.Steps;
import com.elreNia.stubs.AppStatics;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The settings job: SettingsPanel opened from the main screen's menu, its pages, Save, and the
 * rules saving rests on. The app runs as the non-activated version.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {

	private static final long MB = 1024L; // the app keeps amounts in KB
	private Context app;
	private Preference pref;

	@Before
	public void setUp() {
		AppStatics.reset();
		DeviceTraffic.install();
		app = RuntimeEnvironment.getApplication();
		pref = new Preference(app);
		Steps.usedBefore();
	}

	@After
	public void tearDown() {
		DeviceTraffic.uninstall();
	}

	private static ActivityController<SettingsPanel> open(Intent intent) {
		ActivityController<SettingsPanel> c = Robolectric.buildActivity(SettingsPanel.class, intent).setup();
		idle();
		return c;
	}

	private static ActivityController<SettingsPanel> open() {
		return open(new Intent(RuntimeEnvironment.getApplication(), SettingsPanel.class));
	}

	/** The view of the page at position, once the pager has shown it. */
	private static View page(SettingsPanel panel, int position) {
		((ViewPager) panel.findViewById(R.id.pager)).setCurrentItem(position, false);
		idle();
		for (Fragment f : panel.getSupportFragmentManager().getFragments()) {
			if (((SettingsFragmentNewApi) f).position == position && f.getView() != null)
				return f.getView();
		}
		throw new AssertionError("page " + position + " not shown");
	}

	private static void setDate(View page, int id, Calendar day) {
		((DatePicker) page.findViewById(id)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
	}

	private static Calendar day(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, daysFromToday);
		return c;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void select(View page, int id, int position) {
		((Spinner) page.findViewById(id)).setSelection(position);
		idle();
	}

	private static int selected(View page, int id) {
		return ((Spinner) page.findViewById(id)).getSelectedItemPosition();
	}

	/** Save from the tool bar's menu, then the system ends the finished panel. */
	private static void save(ActivityController<SettingsPanel> c) {
		assertTrue(shadowOf(c.get()).clickMenuItem(R.id.btn_save));
		assertTrue("Save closes the panel", c.get().isFinishing());
		c.pause().stop().destroy();
		idle();
	}

	@Test
	public void savedSettingsReachMainScreenAndNotification() throws Exception {
		// 256 MB of mobile data an hour ago
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.MOBILE, 200L << 20, 56L << 20,
				System.currentTimeMillis() - 3600000L);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityController<MobileCounter> main = Steps.launch();
		idle();

		assertTrue(shadowOf(main.get()).clickMenuItem(R.id.menu_settings));
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		ActivityController<SettingsPanel> c = open(intent);
		SettingsPanel panel = c.get();
		ViewPager pager = (ViewPager) panel.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("DATA PLAN", pager.getAdapter().getPageTitle(0));
		assertEquals("DISPLAY", pager.getAdapter().getPageTitle(1));
		assertEquals("WI-FI", pager.getAdapter().getPageTitle(2));

		// a 2048 MB plan from two days ago to ten days ahead
		View plan = page(panel, 0);
		assertEquals("102400", text(plan, R.id.m_original_package_edittext));
		((EditText) plan.findViewById(R.id.m_original_package_edittext)).setText("2048");
		setDate(plan, R.id.datepickerstart, day(-2));
		setDate(plan, R.id.datepicker, day(10));
		// dd.MM.yyyy and the "remaining data and plan end" notification
		View gui = page(panel, 1);
		select(gui, R.id.format_date_spinner, 3);
		select(gui, R.id.spinner_notification_type, 1);
		page(panel, 2);
		// turning the phone keeps the pages and Save
		Configuration land = new Configuration(panel.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		assertEquals(panel, c.get());
		save(c);

		assertEquals(2048 * MB, pref.readLong("KMCOD"));
		assertEquals(2048 * MB, pref.readLong("MEO"));
		assertEquals("MB", pref.readString("KLUN"));
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(ymd.format(day(10).getTime()), pref.readString("MEDA"));
		assertEquals(ymd.format(day(-2).getTime()), ymd.format(pref.readLong("KMPSD")));
		assertEquals(3, pref.readInt("KFFD"));
		assertEquals(1, pref.readInt("KNBL"));

		// back on the main screen: 2048 - 256 MB left of the plan (the counters round up a KB)
		main.restart().start().resume();
		idle();
		BaseView baseView = (BaseView) main.get().findViewById(R.id.baseview);
		assertEquals(1792 * MB, baseView.getMobileEntity().getElapsedTransfer(), 1);

		// the next refresh of the counting (the midnight alarm) shows the chosen notification
		Steps.midnightAlarm().operation.send();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification bar = null;
		for (int i = 0; i < 200 && (bar == null || bar.contentView.getLayoutId() != R.layout.notificationapp); i++) {
			idle();
			Thread.sleep(50);
			bar = shadowOf(nm).getNotification(1);
		}
		assertEquals(R.layout.notificationapp, bar.contentView.getLayoutId());
		View shown = bar.contentView.apply(app, new FrameLayout(app));
		assertEquals(" 1792.0 MB", text(shown, R.id.valuedata));

		// opened again, the pages show what was stored, dates in the new format
		c = open(intent);
		plan = page(c.get(), 0);
		assertEquals("2048", text(plan, R.id.m_original_package_edittext));
		assertEquals(0, selected(plan, R.id.transfer_limit_unit));
		assertEquals("Plan end date (" + new SimpleDateFormat("dd.MM.yyyy").format(day(10).getTime()) + " 23:59)",
				text(plan, R.id.startdataview));
		gui = page(c.get(), 1);
		assertEquals(3, selected(gui, R.id.format_date_spinner));
		assertEquals(1, selected(gui, R.id.spinner_notification_type));
	}

	@Test
	public void planLimitInGigabytesAndInvalidAmount() {
		ActivityController<SettingsPanel> c = open();
		View plan = page(c.get(), 0);
		EditText amount = (EditText) plan.findViewById(R.id.m_original_package_edittext);
		// not a number: the amount becomes 0 and the plan's dates and restart are off
		amount.setText("abc");
		assertEquals("0", amount.getText().toString());
		assertFalse(plan.findViewById(R.id.datepicker).isEnabled());
		assertFalse(plan.findViewById(R.id.datepickerstart).isEnabled());
		assertFalse(plan.findViewById(R.id.m_resetTransfer_checkbox).isEnabled());
		amount.setText("3");
		assertTrue(plan.findViewById(R.id.datepicker).isEnabled());
		select(plan, R.id.transfer_limit_unit, 1);
		save(c);

		assertEquals(3 * 1024 * MB, pref.readLong("KMCOD"));
		assertEquals(3 * 1024 * MB, pref.readLong("MEO"));
		assertEquals("GB", pref.readString("KLUN"));
		plan = page(open().get(), 0);
		assertEquals("3", text(plan, R.id.m_original_package_edittext));
		assertEquals(1, selected(plan, R.id.transfer_limit_unit));
	}

	/** Opening the plan page leaves the plan's start as stored. */
	@Test
	public void planPageKeepsTheStoredPlanStart() {
		Calendar start = day(-3);
		start.set(Calendar.HOUR_OF_DAY, 3);
		start.set(Calendar.MINUTE, 0);
		pref.writeLong("KMPSD", start.getTimeInMillis());
		page(open().get(), 0);
		assertEquals(start.getTimeInMillis(), pref.readLong("KMPSD"));
	}

	/** A panel the system makes again shows each page's own settings. */
	@Test
	public void recreatedPanelKeepsItsPages() {
		ActivityController<SettingsPanel> c = open();
		c.recreate();
		idle();
		assertNotNull(page(c.get(), 1).findViewById(R.id.format_date_spinner));
	}

	/** The page saves and shows whole units: the amount field takes no fraction. */
	@Test
	public void planAmountTakesNoFraction() {
		EditText amount = (EditText) page(open().get(), 0).findViewById(R.id.m_original_package_edittext);
		assertEquals("15", String.valueOf(((InputFilter) amount.getKeyListener())
				.filter("1.5", 0, 3, new SpannableStringBuilder(), 0, 0)));
	}

	@Test
	public void saveWarnsAndStaysOpenWhenPlanIsUsedUpOrOver() {
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.MOBILE, 60L << 20, 0,
				System.currentTimeMillis() - 3600000L);
		ActivityController<SettingsPanel> c = open();
		View plan = page(c.get(), 0);
		long planEnd = pref.readLong("MENDA");

		// 50 MB plan, 60 MB used since its start
		((EditText) plan.findViewById(R.id.m_original_package_edittext)).setText("50");
		assertTrue(shadowOf(c.get()).clickMenuItem(R.id.btn_save));
		assertFalse(c.get().isFinishing());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertTrue(shadowOf(warning).getMessage().toString().contains("is used up: 60.0 MB used"));

		// an end date picked before the start, both past
		((EditText) plan.findViewById(R.id.m_original_package_edittext)).setText("500");
		setDate(plan, R.id.datepickerstart, day(-1));
		setDate(plan, R.id.datepicker, day(-5));
		warning.dismiss();
		assertTrue(shadowOf(c.get()).clickMenuItem(R.id.btn_save));
		assertFalse(c.get().isFinishing());
		assertEquals(app.getString(R.string.plan_past_enddate),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// leaving anyway (Back) stores the end date, but the alarms keep the earlier plan end
		c.get().onBackPressed();
		c.pause().stop().destroy();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day(-5).getTime()), pref.readString("MEDA"));
		assertEquals(planEnd, pref.readLong("MENDA"));
	}

	@Test
	public void lockedSettingsShowAsNonActivated() {
		// values a Pro user stored
		pref.writeString("KHE", "Y");
		pref.writeString("KHN", "Home");
		pref.writeInt("KNBL", 4);
		pref.writeInt("KIiN", 3);
		pref.writeInt("KSTT", 2);
		pref.writeString("KEV", "Y");
		ActivityController<SettingsPanel> c = open();
		View plan = page(c.get(), 0);
		CheckBox vibrate = (CheckBox) plan.findViewById(R.id.enable_vibrate);
		assertFalse(vibrate.isEnabled() || vibrate.isChecked());
		assertTrue(vibrate.getText().toString().endsWith("(PRO VERSION)"));
		assertFalse(plan.findViewById(R.id.limit_time_repeat).isEnabled());

		View gui = page(c.get(), 1);
		assertEquals(0, selected(gui, R.id.spinner_notification_type));
		assertEquals(1, selected(gui, R.id.spinner_show_icon));
		assertEquals(0, selected(gui, R.id.show_calendar_type));
		assertFalse(gui.findViewById(R.id.roaming_checkbox_id).isEnabled());
		assertFalse(gui.findViewById(R.id.datepickerperiodaccount).isEnabled());
		// a Pro notification style goes back to the first and offers Pro
		select(gui, R.id.spinner_notification_type, 3);
		assertEquals(0, selected(gui, R.id.spinner_notification_type));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(offer);
		assertEquals("Available in PRO", shadowOf(offer).getTitle().toString());
		offer.dismiss();

		View wifi = page(c.get(), 2);
		assertFalse(wifi.findViewById(R.id.hotspot_checkbox_id).isEnabled());
		assertTrue(text(wifi, R.id.hotspot_desc).endsWith("(PRO VERSION)"));
		assertEquals("Home", text(wifi, R.id.hotspot_name));
		((CheckBox) wifi.findViewById(R.id.tethering_checkbox_id)).setChecked(true);
		save(c);

		// what is open to everyone is stored; a Pro-only key keeps its value
		assertEquals("Y", pref.readString("KETE"));
		assertEquals(0, pref.readInt("KNBL"));
		assertEquals("Y", pref.readString("KEV"));
	}
}

