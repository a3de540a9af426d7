/*
 * Contract for the log table: insert a line, read logs as a cursor, delete all or older entries,
 * and expose column names and positions.
 */
package com.elreNia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface ILogsHandler {

	public long insertLogs(String logs);
	
	public Cursor getLogs();
	
	public void deleteAllLogs();
	
	public void deleteAllFormerLogs();
	
	public SQLiteDatabase getSession();
	
	public String getColumnID();

	public String getColumnValue();

	public String getColumnUpdstmp();
	
	public int getId();

	public int getValue();

	public int getUpdstmp();
}
