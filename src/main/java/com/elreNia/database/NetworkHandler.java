/*
 * Reads and writes the Traffic table, where each row holds a key (DAY_TRAFFIC, WEEK_TRAFFIC,
 * MONTH_TRAFFIC or a TrafficUnit's own key), a value, a yyyy-MM-dd date, a type and a count. Every
 * method fetches the shared connection from Database through getSession, so no handle is kept
 * here. Save methods insert a new row and return its id, update methods rewrite value and date for
 * one _id, and query methods return cursors whose column positions match the int getters.
 */
package com.elreNia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elreNia.base.TrafficUnit;
import com.elreNia.interfaces.IEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NetworkHandler implements INetworkHandler  {
	
	/**
	 * Key strings written by the day, week and month save methods; updates find rows by _id, not
	 * by these keys.
	 */
	private static final String ROW_MONTH_TRAFFIC = "MONTH_TRAFFIC";
	private static final String ROW_TODAY_TRAFFIC = "DAY_TRAFFIC";
	private static final String ROW_WEEK_TRAFFIC = "WEEK_TRAFFIC";
	
	/**
	 * Shared by all instances; yyyy-MM-dd text sorts in date order, so string comparisons on
	 * updstmp follow the calendar.
	 */
	private static final SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd");
		
	public static final String DB_TABLE_TRAFFIC = "Traffic";
	
	private static final String ID_TRAFFIC_COLUMN = "_id";
	private static final String KEY_TRAFFIC_COLUMN = "key";
	private static final String VALUE_TRAFFIC_COLUMN = "value";
	private static final String UPDSTMP_TRAFFIC_COLUMN = "updstmp";
	private static final String TYPE_TRAFFIC_COLUMN = "type";
	private static final String COUNT_TRAFFIC_COLUMN = "count";
	
	/**
	 * Cursor positions in the order of the columns arrays in getAllNetworkEntries and
	 * getNetworkEntry; a getRawNetworkEntry query matches them only if it selects columns in that
	 * same order.
	 */
	private static final int ID_TRAFFIC_ID = 0;
	private static final int KEY_TRAFFIC_ID = 1;
	private static final int VALUE_TRAFFIC_ID = 2;
	private static final int UPDSTMP_TRAFFIC_ID = 3;
	private static final int TYPE_TRAFFIC_ID = 4;
	private static final int COUNT_TRAFFIC_ID = 5;
	
	private static final String ID_TRAFFIC_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	private static final String KEY_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final String VALUE_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final String UPDSTMP_TRAFFIC_OPTIONS = "DATE NOT NULL";
	private static final String TYPE_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final String COUNT_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	
	/**
	 * Run by Database's onCreate; value and count are TEXT columns, so longs written to them are
	 * stored as text under SQLite type affinity.
	 */
	static final String DB_CREATE_TRAFFIC = "create table " + DB_TABLE_TRAFFIC + " ("
		+ ID_TRAFFIC_COLUMN + " " + ID_TRAFFIC_OPTIONS + ", "
		+ KEY_TRAFFIC_COLUMN + " " + KEY_TRAFFIC_OPTIONS + ", "
		+ VALUE_TRAFFIC_COLUMN + " " + VALUE_TRAFFIC_OPTIONS + ", "
		+ UPDSTMP_TRAFFIC_COLUMN + " " + UPDSTMP_TRAFFIC_OPTIONS + ", "
		+ TYPE_TRAFFIC_COLUMN + " " + TYPE_TRAFFIC_OPTIONS + ", "
		+ COUNT_TRAFFIC_COLUMN + " " + COUNT_TRAFFIC_OPTIONS + ");";
	
	private Context context;
	
	public NetworkHandler(Context aContext) {
		context = aContext;
	}
	
	@Override
	public SQLiteDatabase getSession() {
		return Database.getSingletonInstance(context).getSession();
	}
	
	/**
	 * Inserts a DAY_TRAFFIC row with the entity's day traffic, today's date and the entity type's
	 * toString; the uid goes into the count column. Returns the new _id or -1.
	 */
	public long saveDayNetwork(IEntity network, String uid) {		
		ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, ROW_TODAY_TRAFFIC);
        initialValues.put(VALUE_TRAFFIC_COLUMN, network.getDayTraffic());
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        initialValues.put(TYPE_TRAFFIC_COLUMN, network.getType().toString());
        initialValues.put(COUNT_TRAFFIC_COLUMN, uid);
		
        long result = getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
        		
		return result;
	} 
	
	@Override
	public long saveNetwork(TrafficUnit network) {
		ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, network.getKey());
        initialValues.put(VALUE_TRAFFIC_COLUMN, network.getValue());
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, network.getDate());
        initialValues.put(TYPE_TRAFFIC_COLUMN, network.getType());
        initialValues.put(COUNT_TRAFFIC_COLUMN, network.getCount());
		
        long result = getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
        		
		return result;
	} 
	
	/**
	 * Same as saveDayNetwork, but with key WEEK_TRAFFIC and the entity's week traffic.
	 */
	public long saveWeekNetwork(IEntity network, String uid) {		
		ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, ROW_WEEK_TRAFFIC);
        initialValues.put(VALUE_TRAFFIC_COLUMN, network.getWeekTraffic());
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        initialValues.put(TYPE_TRAFFIC_COLUMN, network.getType().toString());
        initialValues.put(COUNT_TRAFFIC_COLUMN, uid);
		
        long result = getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
        		
		return result;
	}
	
	/**
	 * Same as saveDayNetwork, but with key MONTH_TRAFFIC and the entity's month traffic.
	 */
	public long saveMonthNetwork(IEntity network, String uid) {		
		ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, ROW_MONTH_TRAFFIC);
        initialValues.put(VALUE_TRAFFIC_COLUMN, network.getMonthTraffic());
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        initialValues.put(TYPE_TRAFFIC_COLUMN, network.getType().toString());
        initialValues.put(COUNT_TRAFFIC_COLUMN, uid);
		
        long result = getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
        		
		return result;
	}
	
	public boolean updateDayNetwork(String uid, IEntity network) {
		// The uid is appended unquoted and must be the row's numeric _id, e.g. "7" gives _id=7;
		// only value and updstmp change, while key, type and count stay.
		String where = ID_TRAFFIC_COLUMN + "=" + uid;
		ContentValues args = new ContentValues();
		args.put(VALUE_TRAFFIC_COLUMN, network.getDayTraffic());
		args.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
		
		int affectedRows = getSession().update(DB_TABLE_TRAFFIC, args, where, null);
        
		// True when a row with that _id was rewritten; an unknown _id gives false and inserts
		// nothing.
		return affectedRows > 0;
	}
	
	public boolean updateWeekNetwork(String uid, IEntity network) {
		// Same rule as updateDayNetwork, writing the week total.
		String where = ID_TRAFFIC_COLUMN + "=" + uid;
		ContentValues args = new ContentValues();
		args.put(VALUE_TRAFFIC_COLUMN, network.getWeekTraffic());
		args.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
		
		int affectedRows = getSession().update(DB_TABLE_TRAFFIC, args, where, null);
        
		return affectedRows > 0;
	}

	public boolean updateMonthNetwork(String uid, IEntity network) {
		// Same rule as updateDayNetwork, writing the month total.
		String where = ID_TRAFFIC_COLUMN + "=" + uid;
		ContentValues args = new ContentValues();
		args.put(VALUE_TRAFFIC_COLUMN, network.getMonthTraffic());
		args.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
		
		int affectedRows = getSession().update(DB_TABLE_TRAFFIC, args, where, null);
        
		return affectedRows > 0;
	}
		
	@Override
	public boolean deleteRow(String key){
		// The key is inserted raw, so a text key must arrive with its own single quotes, e.g.
		// 'DAY_TRAFFIC'; every row with that key is deleted, whatever its type.
		String where = KEY_TRAFFIC_COLUMN+"=" + key;
		int affectedRows = getSession().delete(DB_TABLE_TRAFFIC, where, null);
		
		return affectedRows > 0;
	}
	
	@Override
	public void deleteAllNetworks(){
		// The clause "1" matches every row, so traffic of every type is removed.
		String where = "1";
		getSession().delete(DB_TABLE_TRAFFIC, where, null);
	}
	
	@Override
	public Cursor getAllNetworkEntries() {
		String[] columns = new String[]{
			ID_TRAFFIC_COLUMN,
			KEY_TRAFFIC_COLUMN,
			VALUE_TRAFFIC_COLUMN,
			UPDSTMP_TRAFFIC_COLUMN,
			TYPE_TRAFFIC_COLUMN,
			COUNT_TRAFFIC_COLUMN};

		// No ORDER BY is given, so callers must not depend on row order.
		Cursor c = getSession().query(DB_TABLE_TRAFFIC, columns, null, null, null, null, null);
		
		return c;
	}
	
	@Override
	public Cursor getNetworkEntry(String where) {
		String[] columns = new String[]{
			ID_TRAFFIC_COLUMN,
			KEY_TRAFFIC_COLUMN,
			VALUE_TRAFFIC_COLUMN,
			UPDSTMP_TRAFFIC_COLUMN,
			TYPE_TRAFFIC_COLUMN,
			COUNT_TRAFFIC_COLUMN};
		
		// The where string is the whole selection, with no bind arguments and distinct set; a null
		// where returns every row.
		Cursor c = getSession().query(true, DB_TABLE_TRAFFIC, columns, where, null, null, null, null,	null);
		
		return c;
	}

	@Override
	public Cursor getRawNetworkEntry(String query) {
		// Runs the caller's full SQL text as given, without arguments.
		Cursor results = getSession().rawQuery(query, null);
    	
    	return results;
	}
	
	@Override
	public long saveDay(long down, String count, String type) {
		ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, ROW_TODAY_TRAFFIC);
        initialValues.put(VALUE_TRAFFIC_COLUMN, down);
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        initialValues.put(TYPE_TRAFFIC_COLUMN, type);
        initialValues.put(COUNT_TRAFFIC_COLUMN, count);

        long result = getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
        
        return result;
	}
	
	@Override
	public boolean updateDay(String key, long bytes) {
		// Like updateDayNetwork but with a raw byte count; key must be a numeric _id, not a
		// key-column value.
		String where = ID_TRAFFIC_COLUMN + "=" + key;
		ContentValues args = new ContentValues();
		args.put(VALUE_TRAFFIC_COLUMN, bytes);
		args.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
		
		int affectedRows = getSession().update(DB_TABLE_TRAFFIC, args, where, null);
        
		return affectedRows > 0;
	}
	
	@Override
	public void deleteAllHotspots(){
		// keeps only mobile (M) and wireless (W) rows
		String where = TYPE_TRAFFIC_COLUMN+" not in ('M','W')";
		getSession().delete(DB_TABLE_TRAFFIC, where, null);
	}

	@Override
	public String getColumnID() {
		return ID_TRAFFIC_COLUMN;
	}
	
	@Override
	public String getColumnKey() {
		return KEY_TRAFFIC_COLUMN;
	}

	@Override
	public String getColumnType() {
		return TYPE_TRAFFIC_COLUMN;
	}
	
	@Override
	public String getColumnValue() {
		return VALUE_TRAFFIC_COLUMN;
	}

	@Override
	public String getColumnUpdstmp() {
		return UPDSTMP_TRAFFIC_COLUMN;
	}

	@Override
	public int getId() {
		return ID_TRAFFIC_ID;
	}

	@Override
	public int getKey() {
		return KEY_TRAFFIC_ID;
	}

	@Override
	public int getType() {
		return TYPE_TRAFFIC_ID;
	}

	@Override
	public int getValue() {
		return VALUE_TRAFFIC_ID;
	}

	@Override
	public int getUpdstmp() {
		return UPDSTMP_TRAFFIC_ID;
	}

	@Override
	public String getColumnCount() {
		return COUNT_TRAFFIC_COLUMN;
	}
	
	@Override
	public int getCount() {
		return COUNT_TRAFFIC_ID;
	}
}
