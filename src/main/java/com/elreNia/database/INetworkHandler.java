/*
 * Contract for the Traffic table, implemented by NetworkHandler, covering day, week and month
 * totals per entity, raw TrafficUnit rows, deletes by clause or in bulk, cursor queries, and
 * column name and position getters.
 */
package com.elreNia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elreNia.base.TrafficUnit;
import com.elreNia.interfaces.IEntity;

public interface INetworkHandler {

	public long saveDay(long down, String count, String type);
	
	public boolean updateDay(String key, long bytes);
	
	/**
	 * In NetworkHandler the String argument of the three save*Network methods is written to the
	 * count column; the type column comes from the entity itself.
	 */
	public long saveDayNetwork(IEntity network, String type);
	
	public long saveWeekNetwork(IEntity network, String type);
	
	public long saveMonthNetwork(IEntity network, String type);
	
	public long saveNetwork(TrafficUnit traffic);
	
	public boolean updateDayNetwork(String key, IEntity network);
	
	public boolean updateWeekNetwork(String key, IEntity network);
	
	public boolean updateMonthNetwork(String key, IEntity network);
	
	public boolean deleteRow(String where);
	
	public void deleteAllNetworks();
	
	public void deleteAllHotspots();
	
	public Cursor getAllNetworkEntries();
	
	public Cursor getNetworkEntry(String where);
	
	public Cursor getRawNetworkEntry(String query);
	
	public SQLiteDatabase getSession();

	public String getColumnCount();
	
	public String getColumnID();
	
	public String getColumnKey();

	public String getColumnType();
	
	public String getColumnValue();

	public String getColumnUpdstmp();

	public int getCount();
	
	public int getId();

	public int getKey();
	
	public int getType();

	public int getValue();

	public int getUpdstmp();
}
