/*
 * Contract for the key-value settings table: update a value by row id, query by a where clause,
 * and expose column names and positions.
 */
package com.elreNia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface ISettingsHandler {
	
	public boolean updateSetting(String id, String value);
	
	public Cursor getSetting(String key);
	
	public SQLiteDatabase getSession();
	
	public String getColumnID();

	public String getColumnKey();

	public String getColumnUpdstmp();
	
	public String getColumnValue();

	public int getId();

	public int getKey();
	
	public int getUpdstmp();
	
	public int getValue();
}
