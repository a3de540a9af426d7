/*
 * Each test drives the two widget configuration activities the way a launcher does and checks the
 * per-widget look records that FileUtil stores. setUp resets the shared statics, grants the phone
 * permission, fills the stub counters with fixed mobile and Wi-Fi bytes and installs the host
 * service binding. A test binds ids in the shadow AppWidgetManager and opens a configuration
 * screen named in the provider's XML. It then makes choices through the spinner, the seek bars and
 * the colour picker, and compares drawn bitmaps. Update and delete broadcasts go to
 * MobileCounterWidget and take effect when the main looper is idled.
 */
package com.elreNia.widget;

import static com.elreNia.Steps.draw;
import static com.elreNia.Steps.idle;
import static com.elreNia.Steps.save;
import static com.elreNia.Steps.widgetBitmap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.elreNia.R;
import com.elreNia.base.DataContext;
import com.elreNia.base.WidgetUnit;
import com.elreNia.service.BaseService;
import com.elreNia.stubs.AppStatics;
import com.elreNia.stubs.DeviceTraffic;
import com.elreNia.stubs.HostServiceBinding;
import com.elreNia.stubs.ShadowDeviceTrafficStats;
import com.elreNia.stubs.ShadowHostWallpaperManager;
import com.elreNia.util.FileUtil;
import com.elreNia.util.Preference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The widget configuration screens as the launcher starts them for a new widget (job 6), and the
 * rules they rest on: the look saved per widget id and the styles of the non-activated app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
		shadows = { ShadowHostWallpaperManager.class, ShadowDeviceTrafficStats.class })
public class WidgetConfigurationTest {

	// A system property read by Robolectric's Spinner shadow. It is set in setUp and cleared in
	// tearDown so other test classes keep the default behaviour.
	private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";
	private Application app;
	private AppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		// A selection reaches the listener once, as on a device (not a second time from the shadow).
		System.setProperty(REAL_SPINNER, "true");
		app = RuntimeEnvironment.getApplication();
		AppStatics.reset();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		DeviceTraffic.install();
		// 4 000 000 mobile and 11 000 000 Wi-Fi bytes are counted before any screen opens, so
		// previews and widgets have traffic to draw.
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.MOBILE, 3000000, 1000000);
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.WIFI, 9000000, 2000000);
		HostServiceBinding.install();
		widgets = AppWidgetManager.getInstance(app);
	}

	@After
	public void tearDown() {
		System.clearProperty(REAL_SPINNER);
		DeviceTraffic.uninstall();
	}

	@Test
	public void standardWidgetIsConfiguredAndFollowsTheService() throws Exception {
		// The standard screen offers 9 styles. Position 0 is "StyleDayMonthGSM12", and its widget
		// is drawn 320 by 160 pixels at xhdpi.
		configureSaveAndUpdate(MobileCounterWidget.class, WidgetConfiguration.class, 9, "StyleDayMonthGSM12", 320, 160);
	}

	@Test
	public void smallWidgetIsConfiguredAndFollowsTheService() throws Exception {
		// The small screen offers 4 styles, with "StyleDayMonthGSM11" at position 0 and a widget
		// of 180 by 128 pixels.
		configureSaveAndUpdate(MobileCounterWidgetSmall.class, WidgetConfigurationSmall.class, 4, "StyleDayMonthGSM11", 180, 128);
	}

	/**
	 * The non-activated app lets the standard widget use styles 0 and 1 and the small widget style
	 * 0: a later style is still previewed, but shows the demo dialog and keeps Save disabled.
	 */
	@Test
	public void stylesPastTheDemoLimitShowTheDemoDialogAndKeepSaveDisabled() throws Exception {
		shadowOf(widgets).bindAppWidgetId(31, new ComponentName(app, MobileCounterWidget.class));
		shadowOf(widgets).bindAppWidgetId(32, new ComponentName(app, MobileCounterWidgetSmall.class));
		WidgetConfigurationBase standard = launch(new ComponentName(app, MobileCounterWidget.class), 31);
		WidgetConfigurationBase small = launch(new ComponentName(app, MobileCounterWidgetSmall.class), 32);
		Spinner standardStyles = standard.findViewById(R.id.spinner_widget_type);
		Spinner smallStyles = small.findViewById(R.id.spinner_widget_type);

		// Each step moves to a position other than the one shown, since reselecting the same style
		// would leave the preview unchanged and fail assertDemo. Going 1, 2, 1 also shows that
		// Save is enabled again once an allowed style follows a demo one.
		assertDemo(standard, standardStyles, 1, false);
		assertDemo(standard, standardStyles, 2, true);
		assertDemo(standard, standardStyles, 1, false);
		assertDemo(small, smallStyles, 1, true);
		assertDemo(small, smallStyles, 0, false);
	}

	private static void assertDemo(WidgetConfigurationBase screen, Spinner styles, int position, boolean demo) {
		// The dialogs already shown are counted first, so only a dialog raised by this selection
		// counts: exactly one for a demo style and none otherwise.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Bitmap before = preview(screen);
		select(styles, position);
		assertFalse("style " + position + " is previewed", preview(screen).sameAs(before));
		assertEquals(demo ? dialogs + 1 : dialogs, ShadowDialog.getShownDialogs().size());
		// Save must be enabled exactly when the selection raised no demo dialog.
		assertEquals(!demo, screen.save.isEnabled());
	}

	/**
	 * The look is stored per widget id: every field comes back for its id, saving an id again
	 * makes the last record the one the widget is drawn with, and a removed widget's records go
	 * while the others stay.
	 */
	@Test
	public void savedLookIsReadBackForItsWidgetId() {
		WidgetUnit first = new WidgetUnit("StyleDayMonthGSM12", 41, Color.BLUE, 0x80FF8800, Color.WHITE, Color.DKGRAY, 40, 0.9f);
		WidgetUnit other = new WidgetUnit("StyleDayMonthGSM11", 42, Color.RED, Color.GREEN, Color.BLACK, Color.WHITE, 0, 1.07f);
		FileUtil.saveWidgetConfiguration(first, app);
		FileUtil.saveWidgetConfiguration(other, app);
		// The records are compared through their toString output, one comparison per widget id.
		assertEquals(first.toString(), savedFor(41).toString());
		assertEquals(other.toString(), savedFor(42).toString());

		// Configured again with another style: the provider's update draws the last record.
		FileUtil.saveWidgetConfiguration(new WidgetUnit("ICSStyleDayMonthWIFI12", 41, Color.BLUE, Color.GREEN,
				Color.WHITE, Color.BLACK, 100, 1f), app);
		// A second record for id 41 now exists. The bitmap's size of 348 by 165, unlike the 320 by
		// 160 of "StyleDayMonthGSM12", shows that the ICS record, the last one saved, was drawn.
		shadowOf(widgets).bindAppWidgetId(41, new ComponentName(app, MobileCounterWidget.class));
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 41);
		Bitmap shown = widgetBitmap(41);
		assertEquals(348, shown.getWidth());
		assertEquals(165, shown.getHeight());

		// The delete broadcast must remove both records saved for id 41.
		broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, 41);
		for (Object unit : FileUtil.readWidgetConfiguration(app)) {
			assertNotEquals(41, ((WidgetUnit) unit).getWidgetId());
		}
		assertEquals(other.toString(), savedFor(42).toString());
	}

	/** From the day after the period's end date on, the elapsed widgets show 0 days left. */
	@Test
	public void elapsedWidgetsShowNoDaysLeftFromTheDayAfterThePeriodEnd() {
		shadowOf(widgets).bindAppWidgetId(51, new ComponentName(app, MobileCounterWidget.class));
		for (String style : new String[] { "StyleTodayElapsed12", "StyleElapsed12" }) {
			// Each elapsed style in turn replaces the look for id 51. An end 1 day ago and an end
			// 5 days ago must then draw identical bitmaps.
			FileUtil.saveWidgetConfiguration(new WidgetUnit(style, 51, Color.BLUE, Color.GREEN,
					Color.WHITE, Color.BLACK, 100, 1f), app);
			Bitmap endedYesterday = shownWithPeriodEndDaysAgo(51, 1);
			assertTrue(style + ": an end yesterday shows the 0 days of an end 5 days ago",
					endedYesterday.sameAs(shownWithPeriodEndDaysAgo(51, 5)));
		}
	}

	private Bitmap shownWithPeriodEndDaysAgo(int id, int days) {
		Calendar end = Calendar.getInstance();
		// Adding a negative number of days to DAY_OF_MONTH rolls back over month boundaries. The
		// date is formatted in the default time zone, as "yyyy-MM-dd".
		end.add(Calendar.DAY_OF_MONTH, -days);
		DataContext.getInstance(app).setMobileDateElapsedTransfer(new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
		return widgetBitmap(id);
	}

	/**
	 * The launcher binds a new id, reads the configuration activity from the provider's XML and
	 * starts it with APPWIDGET_CONFIGURE; the user picks a style, a colour and a font size, saves,
	 * and the widget shows the chosen look, then new traffic at the service's next update.
	 */
	private void configureSaveAndUpdate(Class<? extends AppWidgetProvider> provider,
			Class<? extends Activity> configuration, int styles, String style, int width, int height) throws Exception {
		int id = 21;
		ComponentName providerName = new ComponentName(app, provider);
		// The id is bound before the screen starts, as a launcher binds it before sending
		// APPWIDGET_CONFIGURE.
		shadowOf(widgets).bindAppWidgetId(id, providerName);
		WidgetConfigurationBase screen = launch(providerName, id);
		// This confirms that the provider's XML names the expected configuration activity.
		assertEquals(configuration, screen.getClass());

		Spinner spinner = screen.findViewById(R.id.spinner_widget_type);
		assertEquals(styles, spinner.getCount());
		Bitmap preview = preview(screen);
		save(preview, "widget_config_" + configuration.getSimpleName());

		// Moving to style 1 and back to 0 must change the preview each time; the record saved at
		// the end holds position 0's style.
		select(spinner, 1);
		preview = assertPreviewChanged(screen, preview);
		select(spinner, 0);
		preview = assertPreviewChanged(screen, preview);

		// Values colour: pure blue picked in the colour picker.
		screen.findViewById(R.id.widget_conf_btn_color_standard_bold).performClick();
		idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		// seekBars walks the dialog depth-first, so indexes 0 and 1 are the first two seek bars in
		// layout order. Setting them to 240 and 100 is what the later check expects to give
		// Color.BLUE.
		ArrayList<SeekBar> bars = seekBars(picker.getWindow().getDecorView(), new ArrayList<SeekBar>());
		bars.get(0).setProgress(240);
		bars.get(1).setProgress(100);
		idle();
		save(draw(picker.getWindow().getDecorView()), "color_picker");
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Color.BLUE, screen.getMainAccentuateColor().getColor());
		preview = assertPreviewChanged(screen, preview);

		((SeekBar) screen.findViewById(R.id.widget_conf_seekbar_fontsize)).setProgress(13);
		preview = assertPreviewChanged(screen, preview);
		save(draw(screen.getWindow().getDecorView()), "widget_config_chosen_" + configuration.getSimpleName());

		assertTrue(screen.save.isEnabled());
		screen.save.performClick();
		idle();
		// RESULT_OK together with the same EXTRA_APPWIDGET_ID is what a launcher needs before it
		// keeps a newly configured widget.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(screen.isFinishing());

		WidgetUnit saved = savedFor(id);
		assertEquals(style, saved.getClassName());
		assertEquals(Color.BLUE, saved.getMainAccentuateColor());
		assertEquals(1.25f, saved.getFontSize(), 0f);

		Bitmap shown = widgetBitmap(id);
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());
		// getPixel is compared for an exact colour match, so only pixels drawn in pure blue count.
		assertTrue("the chosen values colour is in the widget", countColor(shown, Color.BLUE) > 50);
		save(shown, "widget_" + configuration.getSimpleName());

		// Another 6 MB of mobile traffic today, and the service's last refresh lies past its 5 s
		// throttle: its next update redraws the widget.
		DeviceTraffic.addBytes(Process.myUid(), DeviceTraffic.MOBILE, 5000000, 1000000);
		// The refresh time is kept in seconds here; 6 seconds ago is just outside the 5 s
		// throttle.
		new Preference(app).writeLong(Preference.KEY_REFRESH_TIME, System.currentTimeMillis() / 1000 - 6);
		BaseService.get(app).refreshAllComponents(app);
		idle();
		// sameAs compares pixels, so the widget's drawn content must really have changed.
		assertFalse(widgetBitmap(id).sameAs(shown));
	}

	// ---- helpers ----

	private WidgetConfigurationBase launch(ComponentName provider, int id) throws Exception {
		PackageManager pm = app.getPackageManager();
		XmlResourceParser xml = pm.getReceiverInfo(provider, PackageManager.GET_META_DATA)
				.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// The loop skips to the first start tag, the provider's root element. Its
		// android:configure attribute holds the fully qualified activity name that Class.forName
		// loads below.
		while (xml.next() != XmlResourceParser.START_TAG) {
		}
		String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setComponent(new ComponentName(app.getPackageName(), configure))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(configure);
		// setup() takes the activity through create, start, resume and visible; the cast fails if
		// the named activity is not a WidgetConfigurationBase.
		WidgetConfigurationBase screen = (WidgetConfigurationBase) Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return screen;
	}

	private void broadcast(String action, int id) {
		// Both id extras are sent because AppWidgetProvider reads EXTRA_APPWIDGET_IDS for updates
		// and EXTRA_APPWIDGET_ID for deletions.
		app.sendBroadcast(new Intent(action).setClass(app, MobileCounterWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id })
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		idle();
	}

	private static void select(Spinner spinner, int position) {
		// With the real-selection property set, the listener hears the change once, when the
		// looper is idled.
		spinner.setSelection(position);
		idle();
	}

	private static Bitmap preview(WidgetConfigurationBase screen) {
		return draw(screen.findViewById(R.id.widget_preview));
	}

	private static Bitmap assertPreviewChanged(WidgetConfigurationBase screen, Bitmap before) {
		Bitmap after = preview(screen);
		assertFalse("the preview follows the choice", after.sameAs(before));
		return after;
	}

	// Recurses through every ViewGroup and collects each SeekBar in child order into the list
	// passed in.
	private static ArrayList<SeekBar> seekBars(View view, ArrayList<SeekBar> found) {
		if (view instanceof SeekBar) {
			found.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				seekBars(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private WidgetUnit savedFor(int id) {
		// The whole list is scanned and the last record for the id is kept, the one the widget is
		// drawn with; having no record for the id fails the test.
		WidgetUnit found = null;
		for (Object unit : FileUtil.readWidgetConfiguration(app)) {
			if (((WidgetUnit) unit).getWidgetId() == id) {
				found = (WidgetUnit) unit;
			}
		}
		assertNotNull("a record for widget " + id, found);
		return found;
	}

	private static int countColor(Bitmap bitmap, int color) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Only exact ARGB matches are counted; antialiased edge pixels blended with the
				// background are left out.
				if (bitmap.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}
}
