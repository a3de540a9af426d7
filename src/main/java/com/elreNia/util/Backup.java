/*
 * Backs up and restores the app's stored traffic data and preference values as JSON files in a
 * mobileCounter folder on external storage. performExport and performImport each show a progress
 * dialog and start an AsyncTask. That task's doInBackground runs three steps in a fixed order:
 * settings, network traffic rows, then per-app traffic rows, each with its own file. Export copies
 * database cursors and preferences into lists and writes each list with Gson. Import reads the
 * one-line JSON back and either replaces database rows inside a transaction or writes preference
 * values. When the task finishes, the dialog is dismissed, the activity is finished and a toast is
 * shown.
 */
package com.elreNia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.base.AppTrafficUnit;
import com.elreNia.base.DataContext;
import com.elreNia.base.Setting;
import com.elreNia.base.TrafficUnit;
import com.elreNia.database.AppsHandler;
import com.elreNia.database.IAppsHandler;
import com.elreNia.database.ILogsHandler;
import com.elreNia.database.INetworkHandler;
import com.elreNia.database.LogsHandler;
import com.elreNia.database.NetworkHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class Backup {

	/**
	 * Folder path ending in a slash. The file paths below append "/backup..." to it, and
	 * java.io.File collapses the doubled separator, so root + "/backup" and new File(root,
	 * "backup") name the same file.
	 */
	private String root;
	/**
	 * Holds the dialog from the most recent perform call; whichever task finishes dismisses the
	 * dialog stored here at that moment.
	 */
	private ProgressDialog progDailog;
	private AsyncImportTask asyncImportTask;
	private AsyncExportTask asyncExportTask;

	/**
	 * The same object is kept both as a Context for handlers, preferences and dialogs and as an
	 * Activity so onPostExecute can finish it.
	 */
	private Context context;
	private Activity activity;

	/**
	 * The storage path is fixed when the object is built, from the external storage directory at
	 * that time.
	 */
	public Backup(Activity activity) {
		this.root = Environment.getExternalStorageDirectory().toString()
				+ "/mobileCounter/";
		this.context = activity;
		this.activity = activity;
	}

	/**
	 * Must be called on the UI thread, since it creates a dialog and AsyncTask.execute requires
	 * that thread; the import work itself then runs on a background thread.
	 */
	public void performImport() {
		progDailog = ProgressDialog.show(context, context.getString(R.string.appslist_progresbar_title),
				context.getString(R.string.loading), true);
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		asyncImportTask = new AsyncImportTask();
		asyncImportTask.execute();
	}

	public void performExport() {
		progDailog = ProgressDialog.show(context, context.getString(R.string.appslist_progresbar_title),
				context.getString(R.string.loading), true);
		asyncExportTask = new AsyncExportTask();
		asyncExportTask.execute();
	}

	/**
	 * Copies every row returned by AppsHandler.getAllNetworkEntries into AppTrafficUnit objects
	 * and writes them as one JSON array to backup_apps, the file that importAppsData reads.
	 */
	private void exportAppData() {
		AppsHandler networkHandler = new AppsHandler(context);
		Cursor cursor = networkHandler.getAllNetworkEntries();
		Collection<AppTrafficUnit> appsTraffic = new ArrayList<AppTrafficUnit>();
		if (cursor.moveToFirst()) {
			do {

				// Each column is read as a string and parsed, with indexes taken from the handler
				// getters rather than fixed positions. The uid, count and byte totals must hold
				// numeric text for Integer.valueOf and Long.valueOf to succeed.
				int uid = Integer.valueOf(cursor.getString(networkHandler.getUID()));
				int count = Integer.valueOf(cursor.getString(networkHandler.getCount()));
				long value_rec = Long.valueOf(cursor.getString(networkHandler.getValueRec()));
				long value_sent = Long.valueOf(cursor.getString(networkHandler.getValueSent()));
				String type = cursor.getString(networkHandler.getType());
				String updstmp = cursor.getString(networkHandler.getUpdstmp());
				appsTraffic.add(new AppTrafficUnit(value_sent, value_rec, uid, updstmp,
						count, type));
			} while (cursor.moveToNext());
		}
		cursor.close();
		// The TypeToken carries the generic element type so Gson serializes the list as
		// AppTrafficUnit objects; the import side parses with the same token shape.
		Type type = new TypeToken<Collection<AppTrafficUnit>>() {
		}.getType();
		File folder = new File(root);
		boolean folderExists = folder.exists();
		if (!folderExists) {
			folder.mkdirs();
		}
		// The previous file is removed before the writability check, so if storage cannot be
		// written afterwards no backup_apps file remains.
		File oldFile = new File(root + "/backup_apps");
		if (oldFile.exists()) {
			oldFile.delete();
		}
		BufferedWriter bufferedWriter = null;
		try {
			if (Environment.getExternalStorageDirectory().canWrite()) {
				File applicationData = new File(root, "backup_apps");
				FileWriter fileWriter = new FileWriter(applicationData);
				bufferedWriter = new BufferedWriter(fileWriter);
				// Gson's default output has no line breaks, which is why the import methods can
				// read the whole document with a single readLine.
				bufferedWriter.write(new Gson().toJson(appsTraffic, type));

			}
		} catch (IOException exception) {
			// Write failures are only logged. The task goes on with the next step and still shows
			// the exported toast.
			Logs.getLogs(context).saveExceptionToFile(exception);
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException exception) {
					Logs.getLogs(context).saveExceptionToFile(exception);
				}
			}
		}

	}

	/**
	 * Same flow as exportAppData, but for the network table. getNetworkEntry(null) supplies the
	 * rows, all five columns are kept as strings, and the result goes to the backup file that
	 * importData reads.
	 */
	private void exportData() {
		NetworkHandler networkHandler = new NetworkHandler(context);
		Cursor cursor = networkHandler.getNetworkEntry(null);
		Collection<TrafficUnit> trafficWirelessUnits = new ArrayList<TrafficUnit>();
		if (cursor.moveToFirst()) {
			do {

				String key = cursor.getString(networkHandler.getKey());
				String value = cursor.getString(networkHandler.getValue());
				String updstmp = cursor.getString(networkHandler.getUpdstmp());
				String type = cursor.getString(networkHandler.getType());
				String count = cursor.getString(networkHandler.getCount());
				trafficWirelessUnits.add(new TrafficUnit(key, updstmp, value, type, count));
			} while (cursor.moveToNext());
		}
		cursor.close();
		Type type = new TypeToken<Collection<TrafficUnit>>() {
		}.getType();
		File folder = new File(root);
		boolean folderExists = folder.exists();
		if (!folderExists) {
			folder.mkdirs();
		}
		File oldFile = new File(root + "/backup");
		if (oldFile.exists()) {
			oldFile.delete();
		}
		BufferedWriter bufferedWriter = null;
		try {
			if (Environment.getExternalStorageDirectory().canWrite()) {
				File applicationData = new File(root, "backup");
				FileWriter fileWriter = new FileWriter(applicationData);
				bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(new Gson().toJson(trafficWirelessUnits, type));

			}
		} catch (IOException exception) {
			Logs.getLogs(context).saveExceptionToFile(exception);
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException exception) {
					Logs.getLogs(context).saveExceptionToFile(exception);
				}
			}
		}
	}

	/**
	 * Returns at once when no backup_apps file exists, leaving stored app traffic untouched.
	 * Otherwise it parses the file into a list and then replaces the table contents.
	 */
	private void importAppsData() {
		File previousData = new File(root + "/backup_apps");
		boolean hasBackup = previousData.exists();
		if (!hasBackup) {
			return;
		}

		BufferedReader bufferedReader = null;
		ArrayList<AppTrafficUnit> appTrafficUnits = null;
		try {
			// If storage is not readable, appTrafficUnits stays null. The loop below then throws,
			// and the catch turns that into a log entry before the transaction is ended without
			// being committed.
			if (Environment.getExternalStorageDirectory().canRead()) {
				File applicationData = new File(root, "backup_apps");
				FileReader fileReader = new FileReader(applicationData);
				bufferedReader = new BufferedReader(fileReader);
				String json = bufferedReader.readLine();
				appTrafficUnits = new Gson().fromJson(json,
						new TypeToken<Collection<AppTrafficUnit>>() {
						}.getType());
			}
		} catch (IOException exception) {
			Logs.getLogs(context).saveExceptionToFile(exception);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException exception) {
					Logs.getLogs(context).saveExceptionToFile(exception);
				}
			}
		}

		IAppsHandler iAppsHandler = new AppsHandler(context);
		// Import replaces the stored app traffic instead of merging with it. The delete is part of
		// the transaction, so a backup that could not be read leaves the stored rows in place.
		try {
			iAppsHandler.getSession().beginTransaction();
			iAppsHandler.deleteAllAppsTraffic();
			for (AppTrafficUnit appTrafficUnit : appTrafficUnits) {
				// Count and uid are passed as strings to saveAppTrafficWithDate, and the backed-up
				// date and type are passed through unchanged.
				iAppsHandler.saveAppTrafficWithDate(appTrafficUnit.getValueSent(),
						appTrafficUnit.getValueReceived(), String.valueOf(appTrafficUnit.getCount()), String.valueOf(appTrafficUnit.getUid()), appTrafficUnit.getDate(),appTrafficUnit.getType());
			}
			iAppsHandler.getSession().setTransactionSuccessful();
		} catch (Exception exception) {
			Logs.getLogs(context).saveExceptionToFile(exception);
		} finally {
			// Calling endTransaction without a prior setTransactionSuccessful rolls back the
			// delete and any inserts. The inTransaction check keeps this from running when
			// beginTransaction itself failed.
			if (iAppsHandler != null && iAppsHandler.getSession() != null
					&& iAppsHandler.getSession().inTransaction()) {
				iAppsHandler.getSession().endTransaction();
			}
		}
	}

	/**
	 * Restores network rows from the backup file, then resets the in-memory mobile and wireless
	 * entities and carries the mobile transfer counted since the recorded start into the saved
	 * total.
	 */
	private void importData() {
		File previousData = new File(root + "/backup");
		boolean hasBackup = previousData.exists();
		if (!hasBackup) {
			return;
		}

		BufferedReader bufferedReader = null;
		ArrayList<TrafficUnit> trafficUnits = null;
		try {
			if (Environment.getExternalStorageDirectory().canRead()) {
				File applicationData = new File(root, "backup");
				FileReader fileReader = new FileReader(applicationData);
				bufferedReader = new BufferedReader(fileReader);
				String json = bufferedReader.readLine();
				trafficUnits = new Gson().fromJson(json, new TypeToken<Collection<TrafficUnit>>() {
				}.getType());
			}
		} catch (IOException exception) {
			Logs.getLogs(context).saveExceptionToFile(exception);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException exception) {
					Logs.getLogs(context).saveExceptionToFile(exception);
				}
			}
		}

		ILogsHandler logsHandler = new LogsHandler(context);
		INetworkHandler networkHandler = new NetworkHandler(context);
		// Existing network rows are dropped and logs are cleared, in favour of the backup's
		// contents, within the transaction: a backup that could not be read keeps them.
		try {
			networkHandler.getSession().beginTransaction();
			networkHandler.deleteAllNetworks();
			logsHandler.deleteAllLogs();
			for (TrafficUnit trafficUnit : trafficUnits) {
				networkHandler.saveNetwork(trafficUnit);
			}
			// Once the transaction is marked successful, endTransaction commits it. Everything
			// after this call therefore stays committed even if a later step throws; only a
			// failure in the database steps above causes a rollback.
			networkHandler.getSession().setTransactionSuccessful();
			DataContext.getInstance(context).getMobileEntity().clearAll();
			DataContext.getInstance(context).getWirelessEntity().clearAll();
			// Sum of the received and sent mobile bytes as reported by Device.
			long mobileTotalTransferred = Device.getInstance(context.getApplicationContext())
					.readMobileReceivedData()
					+ Device.getInstance(context.getApplicationContext())
							.readMobileSentData();
			// Bytes moved since the recorded start, clamped to 0 when the device total is not
			// above the start. For example, a total of 5000 with a start of 3000 gives 2000, and a
			// total of 2000 with a start of 3000 gives 0.
			long ElapsedTransfer = mobileTotalTransferred > DataContext
					.getInstance(context.getApplicationContext())
					.getMobileStartTransfer() ? mobileTotalTransferred - DataContext
					.getInstance(context.getApplicationContext())
					.getMobileStartTransfer() : 0;
			long ElapsedSavedTransfer = DataContext
					.getInstance(context.getApplicationContext())
					.getElapsedSavedTransfer();
			// The mobile entity takes the saved total as it was before this import adds to it, and
			// only then is the saved total raised. For example, a saved total of 10000 and an
			// elapsed value of 2000 set the entity to 10000 and the saved total to 12000.
			DataContext.getInstance(context.getApplicationContext())
					.getMobileEntity().setElapsedTransfer(ElapsedSavedTransfer);
			DataContext
					.getInstance(context.getApplicationContext())
					.setElapsedSavedTransfer(
							ElapsedSavedTransfer + ElapsedTransfer);

		} catch (Exception exception) {
			Logs.getLogs(context).saveExceptionToFile(exception);
		} finally {
			if (networkHandler != null && networkHandler.getSession() != null
					&& networkHandler.getSession().inTransaction()) {
				networkHandler.getSession().endTransaction();
			}
		}
	}

	/**
	 * Writes each setting from backup_settings into preferences, choosing the store by which field
	 * is set: a non-null string value wins, then an int other than -1, then a long other than -1.
	 * A setting with none of these is skipped. For example, a setting with value null, int -1 and
	 * long 5 is written with writeLong.
	 */
	public void importSettings() {
		File previousData = new File(root + "/backup_settings");
		boolean hasBackup = previousData.exists();
		if (!hasBackup) {
			return;
		}

		BufferedReader bufferedReader = null;
		ArrayList<Setting> settings = null;
		try {
			if (Environment.getExternalStorageDirectory().canRead()) {
				File applicationData = new File(root, "backup_settings");
				FileReader fileReader = new FileReader(applicationData);
				bufferedReader = new BufferedReader(fileReader);
				String json = bufferedReader.readLine();
				settings = new Gson().fromJson(json, new TypeToken<Collection<Setting>>() {
				}.getType());
			}
		} catch (IOException exception) {
			Logs.getLogs(context).saveExceptionToFile(exception);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException exception) {
					Logs.getLogs(context).saveExceptionToFile(exception);
				}
			}
		}

		Preference preference = new Preference(context);
		// A missing or unreadable file leaves settings null or empty, so no preference is written,
		// but DataContext is still initialized below.
		if (settings != null && settings.size() > 0) {
			for (Setting setting : settings) {
				if (setting.getValue() != null) {
					preference.writeString(setting.getKey(), setting.getValue());
					continue;
				}
				if (setting.getValueInt() != -1) {
					preference.writeInt(setting.getKey(), setting.getValueInt());
					continue;
				}
				if (setting.getValueLong() != -1) {
					preference.writeLong(setting.getKey(), setting.getValueLong());
				}
			}
		}

		// Runs after the preference writes. In the import task it also runs before importData
		// reads the start and saved transfer values from DataContext.
		DataContext.getInstance(context.getApplicationContext()).initizalize();
	}

	/**
	 * Collects a fixed list of preference keys, each read with the reader that matches its stored
	 * type. The Setting constructor chosen for each key decides which field importSettings later
	 * finds set. Keys not listed here are not exported and are not written by an import.
	 */
	private void exportSettings() {
		Collection<Setting> settings = new ArrayList<Setting>();
		Preference preference = new Preference(context);
		long med = preference.readLong("MED");
		settings.add(new Setting("MED", med));
		String medA = preference.readString("MEDA");
		settings.add(new Setting("MEDA", medA));
		long kmcod = preference.readLong("KMCOD");
		settings.add(new Setting("KMCOD", kmcod));
		String medao = preference.readString("MEDAO");
		settings.add(new Setting("MEDAO", medao));
		String kawi = preference.readString("KAWI");
		settings.add(new Setting("KAWI", kawi));
		int kist = preference.readInt("KIST");
		settings.add(new Setting("KIST", kist));
		String apd = preference.readString("APD");
		settings.add(new Setting("APD", apd));
		long meo = preference.readLong("MEO");
		settings.add(new Setting("MEO", meo));
		String mrd = preference.readString("MRD");
		settings.add(new Setting("MRD", mrd));
		String sd = preference.readString("SD");
		settings.add(new Setting("SD", sd));
		String mn = preference.readString("MN");
		settings.add(new Setting("MN", mn));
		String an = preference.readString("AN");
		settings.add(new Setting("AN", an));
		String scd = preference.readString("SCD");
		settings.add(new Setting("SCD", scd));
		String scda = preference.readString("SCDA");
		settings.add(new Setting("SCDA", scda));
		String scdb = preference.readString("SCDB");
		settings.add(new Setting("SCDB", scdb));
		String twto = preference.readString("TWTO");
		settings.add(new Setting("TWTO", twto));
		String asp = preference.readString("ASP");
		settings.add(new Setting("ASP", asp));
		String asptd = preference.readString("ASPTD");
		settings.add(new Setting("ASPTD", asptd));
		String srd = preference.readString("SRD");
		settings.add(new Setting("SRD", srd));
		int apv = preference.readInt("APV");
		settings.add(new Setting("APV", apv));
		int kfs = preference.readInt("KFS");
		settings.add(new Setting("KFS", kfs));
		int kfdi = preference.readInt("KFDI");
		settings.add(new Setting("KFDI", kfdi));
		String khin = preference.readString("KHIN");
		settings.add(new Setting("KHIN", khin));
		String ksinn = preference.readString("KSINN");
		settings.add(new Setting("KSINN", ksinn));
		int kiin = preference.readInt("KIiN");
		settings.add(new Setting("KIiN", kiin));
		int kffd = preference.readInt("KFFD");
		settings.add(new Setting("KFFD", kffd));
		String awn = preference.readString("AWN");
		settings.add(new Setting("AWN", awn));
		String aast = preference.readString("AAST");
		settings.add(new Setting("AAST", aast));
		String mnst = preference.readString("MNST");
		settings.add(new Setting("MNST", mnst));
		int mnstd = preference.readInt("MNSTD");
		settings.add(new Setting("MNSTD", mnstd));
		int mnstp = preference.readInt("MNSTP");
		settings.add(new Setting("MNSTP", mnstp));
		int knbl = preference.readInt("KNBL");
		settings.add(new Setting("KNBL", knbl));
		int kstt = preference.readInt("KSTT");
		settings.add(new Setting("KSTT", kstt));
		String kka = preference.readString("KKA");
		settings.add(new Setting("KKA", kka));
		String kla = preference.readString("KLA");
		settings.add(new Setting("KLA", kla));
		String klun = preference.readString("KLUN");
		settings.add(new Setting("KLUN", klun));
		String kuun = preference.readString("KUUN");
		settings.add(new Setting("KUUN", kuun));
		String kadc = preference.readString("KADC");
		settings.add(new Setting("KADC", kadc));
		String kev = preference.readString("KEV");
		settings.add(new Setting("KEV", kev));
		String kcsd = preference.readString("KCSD");
		settings.add(new Setting("KCSD", kcsd));
		String kcrd = preference.readString("KCRD");
		settings.add(new Setting("KCRD", kcrd));
		int klrp = preference.readInt("KLRP");
		settings.add(new Setting("KLRP", klrp));
		int klrpu = preference.readInt("KLRPU");
		settings.add(new Setting("KLRPU", klrpu));
		String kliot = preference.readString("KLIOT");
		settings.add(new Setting("KLIOT", kliot));
		String srt = preference.readString("SRT");
		settings.add(new Setting("SRT", srt));
		int rew = preference.readInt("REW");
		settings.add(new Setting("REW", rew));
		int reh = preference.readInt("REH");
		settings.add(new Setting("REH", reh));
		int ktse = preference.readInt("KTSE");
		settings.add(new Setting("KTSE", ktse));
		String ktlu = preference.readString("KTLU");
		settings.add(new Setting("KTLU", ktlu));
		String ktfu = preference.readString("KTFU");
		settings.add(new Setting("KTFU", ktfu));
		String khon = preference.readString("KHON");
		settings.add(new Setting("KHON", khon));
		String khn = preference.readString("KHN");
		settings.add(new Setting("KHN", khn));
		String khe = preference.readString("KHE");
		settings.add(new Setting("KHE", khe));
		String kete = preference.readString("KETE");
		settings.add(new Setting("KETE", kete));
		String kero = preference.readString("KERO");
		settings.add(new Setting("KERO", kero));
		String kstc = preference.readString("KSTC");
		settings.add(new Setting("KSTC", kstc));
		int kstct = preference.readInt("KSTCT");
		settings.add(new Setting("KSTCT", kstct));
		int kstcts = preference.readInt("KSTCTS");
		settings.add(new Setting("KSTCTS", kstcts));
		// The list is serialized only after every key has been gathered, and it goes to
		// backup_settings, the file that importSettings reads.
		Type type = new TypeToken<Collection<Setting>>() {
		}.getType();
		File folder = new File(root);
		boolean folderExists = folder.exists();
		if (!folderExists) {
			folder.mkdirs();
		}
		File oldFile = new File(root + "/backup_settings");
		if (oldFile.exists()) {
			oldFile.delete();
		}
		BufferedWriter bufferedWriter = null;
		try {
			if (Environment.getExternalStorageDirectory().canWrite()) {
				File applicationData = new File(root, "backup_settings");
				FileWriter fileWriter = new FileWriter(applicationData);
				bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(new Gson().toJson(settings, type));

			}
		} catch (IOException exception) {
			Logs.getLogs(context).saveExceptionToFile(exception);
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException exception) {
					Logs.getLogs(context).saveExceptionToFile(exception);
				}
			}
		}
	}

	/**
	 * Runs the three export steps in the background. Each step catches its own I/O errors, so a
	 * write failure in one does not stop the others.
	 */
	private class AsyncExportTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String finished) {
			// Called on the UI thread after doInBackground returns; the dialog is dismissed before
			// the activity is finished.
			progDailog.dismiss();
			activity.finish();
			// The toast is shown through the MobileCounter instance rather than the finishing
			// activity, and is skipped when that instance is null.
			if (MobileCounter.getInstance() != null) {
				Toast.makeText(
						MobileCounter.getInstance(),
						MobileCounter.getInstance().getString(R.string.settings_data_exported),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			exportSettings();
			exportData();
			exportAppData();
			return "";
		}
	}

	/**
	 * Runs the three import steps in order. Settings come first so that DataContext.initizalize
	 * runs after the restored preferences are written and before importData uses DataContext's
	 * transfer values.
	 */
	private class AsyncImportTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String finished) {
			// Same ending as the export task, with the imported message in place of the exported
			// one.
			progDailog.dismiss();
			activity.finish();
			if (MobileCounter.getInstance() != null) {
				Toast.makeText(
						MobileCounter.getInstance(),
						MobileCounter.getInstance().getString(R.string.settings_data_imported),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			importSettings();
			importData();
			importAppsData();
			return "";
		}
	}

}
