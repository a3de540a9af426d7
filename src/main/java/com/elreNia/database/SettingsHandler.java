/*
 * Accesses the Settings key-value table through the shared Database session, fetched on each call.
 * updateSetting changes one row's value by _id, and getSetting returns the rows matching a
 * caller-built clause. The public ROW_ constants hold key strings for callers; this class does not
 * use them itself.
 */
package com.elreNia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingsHandler implements ISettingsHandler {
	
	public static final String DB_TABLE_SETTINGS = "Settings";
	
	public static final String ROW_MOBILE_START_TRANSFER = "MOBILE_START_TRANSFER";
	public static final String ROW_MOBILE_ELAPSED_TRANSFER = "MOBILE_ELAPSED_TRANSFER";
	public static final String ROW_MOBILE_ORIGINAL_ELAPSED_TRANSFER = "MOBILE_ORIGINAL_ELAPSED_TRANSFER";
	public static final String ROW_MOBILE_DATE_ELAPSED_TRANSFER = "MOBILE_DATE_ELAPSED_TRANSFER";
	public static final String ROW_START_DAY = "START_DATE";
	
	protected static final String ID_SETTINGS_COLUMN = "_id";
	protected static final String KEY_SETTINGS_COLUMN = "key";
	protected static final String VALUE_SETTINGS_COLUMN = "value";
	protected static final String UPDSTMP_SETTINGS_COLUMN = "updstmp";
	
	private static final String ID_SETTINGS_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	private static final String KEY_SETTINGS_OPTIONS = "TEXT NOT NULL";
	private static final String VALUE_SETTINGS_OPTIONS = "TEXT NOT NULL";
	private static final String UPDSTMP_SETTINGS_OPTIONS = "DATE NOT NULL";
		
	/**
	 * Package-visible create statement for a four-column table of _id, key, value and updstmp, all
	 * NOT NULL.
	 */
	static final String DB_CREATE_SETTINGS = "create table " + DB_TABLE_SETTINGS + " ("
		+ ID_SETTINGS_COLUMN + " " + ID_SETTINGS_OPTIONS + ", "
		+ KEY_SETTINGS_COLUMN + " " + KEY_SETTINGS_OPTIONS + ", "
		+ VALUE_SETTINGS_COLUMN + " " + VALUE_SETTINGS_OPTIONS + ", "
		+ UPDSTMP_SETTINGS_COLUMN + " " + UPDSTMP_SETTINGS_OPTIONS + ");";
		
	/**
	 * Match the order of the columns array in getSetting: _id, key, value, updstmp.
	 */
	private static final int ID_SETTINGS_ID = 0;
	private static final int KEY_SETTINGS_ID = 1;
	private static final int VALUE_SETTINGS_ID = 2;
	private static final int UPDSTMP_SETTINGS_ID = 3;
	
	private Context context;
	
	public SettingsHandler(Context aContext) {
		context = aContext;
	}
	
	@Override
	public SQLiteDatabase getSession() {
		return Database.getSingletonInstance(context).getSession();
	}

	@Override
	public boolean updateSetting(String id, String settingValue) {
		// The id is appended unquoted and must be the numeric _id, e.g. "4" gives _id=4; only
		// value changes, and updstmp keeps its old content.
		String where = ID_SETTINGS_COLUMN + "=" + id;
		ContentValues args = new ContentValues();
		args.put(VALUE_SETTINGS_COLUMN, settingValue);
		
		int affectedRows = getSession().update(DB_TABLE_SETTINGS, args, where, null);
		        
		// False when no row has that _id; nothing is inserted.
		return affectedRows > 0;
	}
	
	@Override
	public Cursor getSetting(String key) {
		String[] columns = new String[]{
			ID_SETTINGS_COLUMN,
			KEY_SETTINGS_COLUMN,
			VALUE_SETTINGS_COLUMN,
			UPDSTMP_SETTINGS_COLUMN};

		// The key argument is used as the whole where clause, so it needs column and quotes, e.g.
		// "key='START_DATE'"; null returns every row.
		Cursor results = getSession().query(DB_TABLE_SETTINGS, columns, key, null, null, null, null, null);
    	
    	return results;
	}

	@Override
	public String getColumnID() {
		return ID_SETTINGS_COLUMN;
	}

	@Override
	public String getColumnKey() {
		return KEY_SETTINGS_COLUMN;
	}

	@Override
	public String getColumnUpdstmp() {
		return UPDSTMP_SETTINGS_COLUMN;
	}

	@Override
	public String getColumnValue() {
		return VALUE_SETTINGS_COLUMN;
	}
	
	@Override
	public int getId() {
		return ID_SETTINGS_ID;
	}

	@Override
	public int getKey() {
		return KEY_SETTINGS_ID;
	}

	@Override
	public int getUpdstmp() {
		return UPDSTMP_SETTINGS_ID;
	}
	
	@Override
	public int getValue() {
		return VALUE_SETTINGS_ID;
	}
}
