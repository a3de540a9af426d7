package com.elreNia.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;
import com.elreNia.apps.AndroidApplications;
import com.elreNia.base.AppTrafficUnit;
import com.elreNia.base.Application;
import com.elreNia.base.Type;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.Preference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Reports per-app traffic in two ways. Running traffic is live uid counters minus snapshots kept
 * in preferences. Period traffic is summed from "D" rows of the Apptraffic table.
 */
public class StorageHandler implements IStorageHandler {
	private static IAppsHandler appsHandler;
	private Context context;
	
	

	@Override
	public void startApplicationCounting(Type type, Context context) {
		if (this.context == null) {
			this.context = context;
		}
		
		// Counting starts on a background task, so this returns before it finishes.
		AsyncStartCountingApplications async = new AsyncStartCountingApplications();
		async.execute(type.toString());
	}
	
	@Override
	public void stopApplicationCounting(Type type) {
		AsyncStopCountingApplications async = new AsyncStopCountingApplications();
		async.execute(type.toString());
	}
	
	@Override
	public Application getTotalAppDatabasePeriodTraffic(Context c, int sinceDay) {
		
		long sent;
		long recv;
		String typeName;
		Application app = new Application(0, null, null);
		
		
		Date today = new Date();
		
		Calendar calToday = new GregorianCalendar();
		calToday.setTime(today);

		// calThen is the same object as calToday, so calToday is shifted too. Nothing reads it
		// afterwards.
		Calendar calThen = calToday;
		calThen.add(Calendar.DAY_OF_YEAR, -sinceDay);

		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = dtFormat.format(calThen.getTime());
		
		
		// yyyy-MM-dd strings sort in date order, so >= on text selects rows from startDate on.
		// With sinceDay 0, only today's rows match.
		Cursor dbCursor = appsHandler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + startDate + "' group by type");
		while (dbCursor.moveToNext()) {
			sent = dbCursor.getLong(0);
			recv = dbCursor.getLong(1);
			
			typeName = dbCursor.getString(2);
			// GROUP BY type gives at most one row per type, so values are set, not added. Types
			// other than MOBILE and WIFI are ignored.
			if (typeName.equals(Type.MOBILE.toString())) {
				
				app.setMobileReceivedTransfer(Math.round(recv * 100) / 100);
				app.setMobileSentTransfer(Math.round(sent * 100) / 100);
			}
			else if (typeName.equals(Type.WIFI.toString())) {
				
				app.setWirelessReceivedTransfer(Math.round(recv * 100) / 100);
				app.setWirelessSentTransfer(Math.round(sent * 100) / 100);
			}
		}
		
		return app;
	}
	
	@Override
	public Application getTotalAppRunningTraffic(Context c) {
		Application app = new Application(0, null, null);
		
		Preference appsTrafficPrefs = null;
		int uid = 0;
		
		
		
		Preference monitor = new Preference(c);
		// "C" under WS or MS marks that network as being counted.
		boolean wifiCounts = monitor.readString("WS").equals("C");
		boolean mobileCounts = monitor.readString("MS").equals("C");
		
		
		
		if (wifiCounts || mobileCounts) {
		
			if (wifiCounts) {
				appsTrafficPrefs = new Preference(c, "appstraffic");
			}
			else if (mobileCounts) {
				appsTrafficPrefs = new Preference(c, "appstrafficgsm");
			}
			
			AndroidApplications apps = new AndroidApplications();
			int[] uids = apps.LoadUidInfo(false, c);
			
			for (int i = 0; i < uids.length; i++) {
				// Count traffic for at most the first 301 uids.
				if (i > 300)
					break;
				
				AppTrafficUnit val = null;
				
				// A failure for one uid is logged and saved, and the loop goes on with the next
				// uid.
				try {
					val = (AppTrafficUnit) appsTrafficPrefs.readObject(String.valueOf(uids[i]), AppTrafficUnit.class);
					
					long startWOptSent = 0;
					long startWOptRecv = 0;
					
					
					// An entry is used only if its stored type matches a network that counts and
					// its uid is not negative. Any other entry is skipped.
					if (mobileCounts && val != null && val.getUid() >= 0 && (val.getType() != null && val.getType().equals("M"))) {
						uid = val.getUid();
					}
					else if (wifiCounts && val != null && val.getUid() >= 0 && (val.getType() != null && val.getType().equals("W"))) {
						uid = val.getUid();
					}
					else {
						continue;
					}
					
					if (String.valueOf(uid).length() <= 0) {
						continue;
					}
						
					startWOptRecv = Device.getInstance(c).readUidReceivedData(val.getUid(), c);
					startWOptSent = Device.getInstance(c).readUidSentData(val.getUid(), c);
					
					
					
					// The delta counts only when both live counters are strictly above the
					// snapshot. Snapshot 1000 sent and 5000 received, live 1500 and 8000, adds 500
					// and 3000. Every other case adds zero for both directions.
					if (startWOptRecv > val.getValueReceived() && startWOptSent > val.getValueSent()) {
						startWOptRecv = startWOptRecv - val.getValueReceived();
						startWOptSent = startWOptSent - val.getValueSent();
					}
					else if (startWOptSent >= val.getValueSent()) {
						startWOptSent = 0;
						startWOptRecv = 0;
					}
					else if (startWOptRecv >= val.getValueReceived()) {
						startWOptSent = 0;
						startWOptRecv = 0;
					}
					else if (startWOptSent < val.getValueSent()) {
						startWOptSent = 0;
						startWOptRecv = 0;
					}
						
					
					if (mobileCounts) {
						app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + startWOptRecv);
						app.setMobileSentTransfer(app.getMobileSentTransfer() + startWOptSent);
					} 
					else if (wifiCounts) {
						app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + startWOptRecv);
						app.setWirelessSentTransfer(app.getWirelessSentTransfer() + startWOptSent);
					}
					
					
					
				} catch (Exception e) {
					Log.d("BLAD", e.getMessage(), e.getCause());
					Logs logs = Logs.getLogs(c);
					logs.saveExceptionToFile(e);
				}
			}
		}
		return app;
	}
	
	@Override
	public Application getAppTrafficRunning(Application app) {
		Application temp = new Application(0, null, null);
		
		int uid = app.getUid();
		Preference appsTrafficPrefs = null;
		
		// This reads the context field, which only startApplicationCounting assigns. That method
		// must run first, and its first caller's context is the one kept.
		Preference monitor = new Preference(context);
		boolean wifiCounts = monitor.readString("WS").equals("C");
		boolean mobileCounts = monitor.readString("MS").equals("C");
		
		if (wifiCounts) {
			appsTrafficPrefs = new Preference(context, "appstraffic");
		}
		else if (mobileCounts) {
			appsTrafficPrefs = new Preference(context, "appstrafficgsm");
		}
		
		
		if (mobileCounts || wifiCounts) {
			AppTrafficUnit oldAppTraffic = (AppTrafficUnit) appsTrafficPrefs.readObject(Integer.toString(uid), AppTrafficUnit.class);
			long startWOptSent = Device.getInstance(context).readUidSentData(uid, context);
			long startWOptRecv = Device.getInstance(context).readUidReceivedData(uid, context);
			
			
			if (oldAppTraffic != null) {
				
				long sent = startWOptSent - oldAppTraffic.getValueSent();
				long recv = startWOptRecv - oldAppTraffic.getValueReceived();
				
				

				// A negative delta in either direction leaves both values at zero for this uid.
				// Equal counters give zero, which is kept.
				if (recv >= 0 && sent >= 0) {
					if (mobileCounts) {
						
						temp.setMobileReceivedTransfer(Math.round(recv * 100) / 100);
						temp.setMobileSentTransfer(Math.round(sent * 100) / 100);
					}
					else if (wifiCounts) {
						
						temp.setWirelessReceivedTransfer(Math.round(recv * 100) / 100);
						temp.setWirelessSentTransfer(Math.round(sent * 100) / 100);
					}
				}
			}
		}
		
		
		PackageManager pm = context.getPackageManager();
		// Only the first package of a shared uid is compared.
		String[] pack = pm.getPackagesForUid(uid);
		
		if (pack != null) {
			if (pack[0].equals("com.google.android.youtube")) {
				if (mobileCounts || wifiCounts) {
					// For YouTube also add the traffic of uid 1013
					AppTrafficUnit oldAppTraffic = (AppTrafficUnit) appsTrafficPrefs.readObject(Integer.toString(1013), AppTrafficUnit.class);
					long startWOptSent = Device.getInstance(context).readUidSentData(1013, context);
					long startWOptRecv = Device.getInstance(context).readUidReceivedData(1013, context);
					
					if (oldAppTraffic != null) {
						
						long sent = startWOptSent - oldAppTraffic.getValueSent();
						long recv = startWOptRecv - oldAppTraffic.getValueReceived();
						
						

						if (recv >= 0 && sent >= 0) {
							if (mobileCounts) {
								
								// The uid 1013 deltas are added on top of the app's own values
								// under the same sign check.
								temp.setMobileReceivedTransfer(temp.getMobileReceivedTransfer() + (Math.round(recv * 100) / 100));
								temp.setMobileSentTransfer(temp.getMobileSentTransfer() + (Math.round(sent * 100) / 100));
							}
							else if (wifiCounts) {
								
								temp.setWirelessReceivedTransfer(temp.getWirelessReceivedTransfer() + (Math.round(recv * 100) / 100));
								temp.setWirelessSentTransfer(temp.getWirelessSentTransfer() + (Math.round(sent * 100) / 100));
							}
						}
					}
				}
			}
		}
		

		return temp;
	}
	
	@Override
	public Application getAppTrafficDB(int uid, int sinceDay) {
		long sent;
		long recv;
		Application app = new Application(0, null, null);
		String typeName;
		
		Date today = new Date();
		
		Calendar calToday = new GregorianCalendar();
		calToday.setTime(today);

		Calendar calThen = calToday;
		calThen.add(Calendar.DAY_OF_YEAR, -sinceDay);

		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = dtFormat.format(calThen.getTime());
		Cursor dbCursor = null;
		try {
			dbCursor = appsHandler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + startDate + "' and uid=\"" + uid + "\" GROUP BY type");
			while (dbCursor.moveToNext()) {
				sent = dbCursor.getLong(0);
				recv = dbCursor.getLong(1);
				typeName = dbCursor.getString(2);
				if (typeName.equals(Type.MOBILE.toString())) {
					
					app.setMobileReceivedTransfer(Math.round(recv * 100) / 100);
					app.setMobileSentTransfer(Math.round(sent * 100) / 100);
				}
				else if (typeName.equals(Type.WIFI.toString())) {
					
					app.setWirelessReceivedTransfer(Math.round(recv * 100) / 100);
					app.setWirelessSentTransfer(Math.round(sent * 100) / 100);
				}
			}
			
			
			PackageManager pm = context.getPackageManager();
			String[] pack = pm.getPackagesForUid(uid);
			
			if (pack != null) {
				if (pack[0].equals("com.google.android.youtube")) {
					// For YouTube also add the traffic of uid 1013
					dbCursor = appsHandler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + startDate + "' and uid=\"1013\" GROUP BY type");
					while (dbCursor.moveToNext()) {
						sent = dbCursor.getLong(0);
						recv = dbCursor.getLong(1);
						typeName = dbCursor.getString(2);
						if (typeName.equals(Type.MOBILE.toString())) {
							
							app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + Math.round(recv * 100) / 100);
							app.setMobileSentTransfer(app.getMobileSentTransfer() + Math.round(sent * 100) / 100);
						}
						else if (typeName.equals(Type.WIFI.toString())) {
							
							app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + Math.round(recv * 100) / 100);
							app.setWirelessSentTransfer(app.getWirelessSentTransfer() + Math.round(sent * 100) / 100);
						}
					}
				}
			}
			
		}
		catch (Exception e) {
			Logs logs = Logs.getLogs(context);
			logs.saveExceptionToFile(e);
		}
		finally {
			if (dbCursor != null && !dbCursor.isClosed()) {
				dbCursor.close();
			}
		}
		
		
		return app;
	}
}
