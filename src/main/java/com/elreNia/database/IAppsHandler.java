/*
 * Contract for per-application traffic rows (save sent and received counts with timestamp, uid and
 * count, update or delete rows, fetch cursors, expose the session), with paired String and int
 * getters per column in the style the other handlers use for column names and cursor positions.
 */
package com.elreNia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface IAppsHandler {

	public long saveAppTraffic(long down, long up, String updstmp, String uid, String count);
	
	public long saveAppTrafficWithDate(long down, long up, String updstmp, String uid, String count, String type);
	
	public boolean updateAppTraffic(String id, long down, long up);
	
	public boolean deleteRow(String uid);
	
	public void deleteAllAppsTraffic();
	
	public void deleteAllFormerData();
	
	public Cursor getAllNetworkEntries();
	
	public Cursor getNetworkEntry(String uid);
	
	public Cursor getRawNetworkEntry(String query);
	
	public SQLiteDatabase getSession();

	public String getColumnID();

	public String getColumnKey();
	
	public String getColumnType();

	public String getColumnValueSent();
	
	public String getColumnValueRec();

	public String getColumnUpdstmp();
	
	public String getColumnCount();

	public int getId();

	public int getSentKey();
	
	public int getRecKey();

	public int getValueSent();
	
	public int getValueRec();

	public int getUpdstmp();
	
	public int getUID();
	
	public int getCount();
}
