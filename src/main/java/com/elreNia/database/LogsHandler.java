/*
 * Stores timestamped log lines in the Logs table through the shared Database session, fetched anew
 * on each call. insertLogs stamps each line using the pattern from RootControler.reloadFormatDate
 * plus the time of day. getLogs returns the 30 newest rows, and deleteAllFormerLogs trims the
 * table down to those same 30.
 */
package com.elreNia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.elreNia.RootControler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogsHandler implements ILogsHandler {
	
	public static final String DB_TABLE_LOGS = "Logs";
	
	private static final String ID_LOGS_COLUMN = "_id";
	private static final String VALUE_LOGS_COLUMN = "value";
	private static final String UPDSTMP_LOGS_COLUMN = "updstmp";
	
	private static final String ID_LOGS_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	private static final String VALUE_LOGS_OPTIONS = "TEXT NOT NULL";
	private static final String UPDSTMP_LOGS_OPTIONS = "DATE NOT NULL";
		
	static final String DB_CREATE_LOGS = "create table " + DB_TABLE_LOGS + " ("
		+ ID_LOGS_COLUMN + " " + ID_LOGS_OPTIONS + ", "
		+ VALUE_LOGS_COLUMN + " " + VALUE_LOGS_OPTIONS + ", "
		+ UPDSTMP_LOGS_COLUMN + " " + UPDSTMP_LOGS_OPTIONS + ");";
		
	/**
	 * Positions match the column order selected in getLogs: _id, value, updstmp.
	 */
	private static final int ID_LOGS_ID = 0;
	private static final int VALUE_LOGS_ID = 1;
	private static final int UPDSTMP_LOGS_ID = 2;
	
	private Context context;
	
	public LogsHandler(Context aContext) {
		this.context = aContext;
	}
	
	public long insertLogs(String valueLogs) {
		// The same stamp goes into updstmp and in front of the message, so a message "sync" at
		// stamp S is stored as "[S] sync".
		SimpleDateFormat date = new SimpleDateFormat(RootControler.reloadFormatDate(context) + " HH:mm");
		String updstmp = date.format(new Date());
		
		ContentValues initialValues = new ContentValues();
        initialValues.put(VALUE_LOGS_COLUMN, "[" + updstmp + "] " + valueLogs);
        initialValues.put(UPDSTMP_LOGS_COLUMN, updstmp);

		// Returns the new row id, or -1 if SQLite rejects the insert.
		long result = getSession().insert(DB_TABLE_LOGS, null, initialValues);

        return result;
	}
	
	@Override
	public Cursor getLogs(){
		// The inner query orders by _id descending and the outer LIMIT keeps the first 30, giving
		// the 30 most recently inserted rows.
		Cursor results = getSession().rawQuery("SELECT " + ID_LOGS_COLUMN + ", " + VALUE_LOGS_COLUMN + ", " + UPDSTMP_LOGS_COLUMN + " FROM (SELECT * from " + DB_TABLE_LOGS + " ORDER BY " + DB_TABLE_LOGS + "._id DESC) LIMIT 30", null);
    	
    	return results;
	}
	
	@Override
    public void deleteAllLogs() {
    	// The clause "1" is true for every row, so the whole table is emptied.
    	String where = "1";
        getSession().delete(DB_TABLE_LOGS, where, null);
    }
	
	@Override
	public void deleteAllFormerLogs() {
		try
		{
			// Removes rows whose _id is not among the 30 highest; with 30 rows or fewer nothing is
			// deleted.
			getSession().delete(DB_TABLE_LOGS, ID_LOGS_COLUMN +" not in  (SELECT _id FROM (SELECT " + ID_LOGS_COLUMN + " from " + DB_TABLE_LOGS +" ORDER BY "+DB_TABLE_LOGS + "._id DESC) LIMIT 30)", null);
		}
		catch (SQLiteDiskIOException e)
		{
			// A disk I/O error on the first attempt leads to one retry; if that fails too, the
			// exception propagates.
			getSession().delete(DB_TABLE_LOGS, ID_LOGS_COLUMN +" not in  (SELECT _id FROM (SELECT " + ID_LOGS_COLUMN + " from " + DB_TABLE_LOGS +" ORDER BY "+DB_TABLE_LOGS + "._id DESC) LIMIT 30)", null);
		}
    }

	@Override
	public SQLiteDatabase getSession() {
		return Database.getSingletonInstance(context).getSession();
	}
	
	@Override
	public String getColumnID() {
		return ID_LOGS_COLUMN;
	}

	@Override
	public String getColumnUpdstmp() {
		return UPDSTMP_LOGS_COLUMN;
	}

	@Override
	public String getColumnValue() {
		return VALUE_LOGS_COLUMN;
	}

	@Override
	public int getId() {
		return ID_LOGS_ID;
	}

	@Override
	public int getUpdstmp() {
		return UPDSTMP_LOGS_ID;
	}

	@Override
	public int getValue() {
		return VALUE_LOGS_ID;
	}
}
