/*
 * Robolectric tests that drive the backup screen and Backup's export and import against the
 * traffic databases and the preferences. setUp resets the app's statics, sets dir to the
 * mobileCounter folder on external storage and runs AsyncTask background work inline, so each test
 * only has to idle the main looper for the post-execute step. storeTrafficAndSettings seeds the
 * data, rows turns a cursor into a sorted snapshot, and runBackup drives Backup on a fresh
 * activity. The round-trip test runs in a fixed order: import with no files, export, clear,
 * import, then import of emptied files.
 */
package com.elreNia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.Steps;
import com.elreNia.base.TrafficUnit;
import com.elreNia.database.AppsHandler;
import com.elreNia.database.NetworkHandler;
import com.elreNia.stubs.AppStatics;
import com.elreNia.util.Backup;
import com.elreNia.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Backup: BackupActivity from the main menu (export only, import locked while not activated), and
 * util/Backup's export then import giving back the same rows and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

	private Context context;
	private File dir;

	@Before
	public void setUp() {
		AppStatics.reset();
		context = RuntimeEnvironment.getApplication();
		// The export assertions read backup, backup_apps and backup_settings from this folder, and
		// the final check empties two of them here.
		dir = new File(Environment.getExternalStorageDirectory(), "mobileCounter");
		// The backup's AsyncTask runs its background part at once; onPostExecute still goes
		// through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * 987654321, 9000000000 and 5368709120 are each searched for in the exported text. The last
	 * two exceed Integer.MAX_VALUE (2147483647), so a value cut to int would fail the round trip.
	 */
	private void storeTrafficAndSettings() {
		NetworkHandler network = new NetworkHandler(context);
		network.saveNetwork(new TrafficUnit("DAY_TRAFFIC", "2026-12-01", "123456", "M", "1"));
		network.saveNetwork(new TrafficUnit("MONTH_TRAFFIC", "2026-12-02", "987654321", "W", "2"));
		AppsHandler apps = new AppsHandler(context);
		apps.saveAppTrafficWithDate(1500L, 2500L, "3", "10123", "2026-12-01", "M");
		apps.saveAppTrafficWithDate(7L, 9000000000L, "0", "10456", "2026-12-03", "W");
		Preference pref = new Preference(context);
		pref.writeString("SD", "2026-11-15");
		pref.writeInt("KFDI", 2);
		pref.writeLong("KMCOD", 5368709120L);
	}

	/**
	 * Column 0 is skipped, so snapshots match whenever columns 1 onward match. For example, a row
	 * (x, a, b) becomes "a|b|". Sorting makes the comparison independent of row order, and the
	 * cursor is closed here.
	 */
	private static List<String> rows(Cursor cursor) {
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i < cursor.getColumnCount(); i++) {
				row.append(cursor.getString(i)).append('|');
			}
			rows.add(row.toString());
		}
		cursor.close();
		Collections.sort(rows);
		return rows;
	}

	private List<String> trafficRows() {
		return rows(new NetworkHandler(context).getAllNetworkEntries());
	}

	private List<String> appRows() {
		return rows(new AppsHandler(context).getAllNetworkEntries());
	}

	/** Runs Backup's export or import as BackupActivity does, on a BackupActivity of its own. */
	private BackupActivity runBackup(boolean export) {
		// A new activity is used each time because a finished run finishes the activity it was
		// given.
		BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
		Backup backup = new Backup(activity);
		if (export) {
			backup.performExport();
		} else {
			backup.performImport();
		}
		// The background part already ran inline, so idling only delivers onPostExecute, which
		// finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void mainMenuOpensBackupWhereExportWritesTheFilesAndImportIsLocked() throws Exception {
		MobileCounter main = Steps.launch().get();
		shadowOf(Looper.getMainLooper()).idle();
		storeTrafficAndSettings();

		// The click only records an intent, so the test builds the activity from that intent
		// itself.
		shadowOf(main).clickMenuItem(R.id.menu_backup);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(BackupActivity.class.getName(), started.getComponent().getClassName());
		BackupActivity activity = Robolectric.buildActivity(BackupActivity.class, started).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.backuplist);
		assertEquals("not activated: only Export is offered", 1, list.getAdapter().getCount());
		assertEquals(context.getString(R.string.export_app), list.getAdapter().getItem(0));

		shadowOf(list).performItemClick(0);
		// Idling runs the export's post-execute step, which dismisses the dialog, shows the toast
		// and finishes the screen.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(new String(Files.readAllBytes(new File(dir, "backup").toPath()), "UTF-8")
				.contains("\"987654321\""));
		assertTrue(new String(Files.readAllBytes(new File(dir, "backup_apps").toPath()), "UTF-8")
				.contains("9000000000"));
		assertTrue(new String(Files.readAllBytes(new File(dir, "backup_settings").toPath()), "UTF-8")
				.contains("5368709120"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.isFinishing());
		assertEquals(context.getString(R.string.settings_data_exported), ShadowToast.getTextOfLatestToast());
	}

	private void clearData() {
		new NetworkHandler(context).deleteAllNetworks();
		new AppsHandler(context).deleteAllAppsTraffic();
		new Preference(context).clearAll();
	}

	@Test
	public void exportThenImportGivesBackTheSameRowsAndSettings() throws Exception {
		storeTrafficAndSettings();
		List<String> traffic = trafficRows();
		List<String> apps = appRows();
		assertEquals(2, traffic.size());
		assertEquals(2, apps.size());

		// Without backup files, import leaves the stored data as it is.
		runBackup(false);
		assertEquals(traffic, trafficRows());
		assertEquals(apps, appRows());

		// Asserting emptiness after the clear proves that the following import is what brings the
		// rows back.
		runBackup(true);
		clearData();
		assertTrue(trafficRows().isEmpty());

		BackupActivity importing = runBackup(false);

		assertEquals(traffic, trafficRows());
		assertEquals(apps, appRows());
		Preference pref = new Preference(context);
		assertEquals("2026-11-15", pref.readString("SD"));
		assertEquals(2, pref.readInt("KFDI"));
		assertEquals(5368709120L, pref.readLong("KMCOD"));
		assertTrue(importing.isFinishing());
		// Import reports its failure through this file in the app's files directory, not through
		// an exception.
		assertFalse("import hit an error", new File(context.getFilesDir(), Preference.FILE_NAME_ERROR).exists());

		// A backup file left empty (a failed write) restores nothing and must not wipe the data.
		new FileWriter(new File(dir, "backup")).close();
		new FileWriter(new File(dir, "backup_apps")).close();
		runBackup(false);
		assertEquals(traffic, trafficRows());
		assertEquals(apps, appRows());
	}
}
