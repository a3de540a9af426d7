/*
 * Stores per-app traffic rows in the SQLite table Apptraffic, reached through the shared Database
 * singleton's session. Each insert writes key "D", sent and received byte counts, a yyyy-MM-dd
 * date, a uid, the className (stored in the count column) and a type. The read methods return
 * Cursors whose columns follow the order given by the *_ID constants, so callers use
 * getValueSent(), getUID() and the other int getters as cursor column indexes. Each call fetches
 * the session again instead of keeping one open.
 */
package com.elreNia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AppsHandler implements IAppsHandler {
	
	private Context context;
 
	/**
	 * Database table name
	 */
	public static final String DB_TABLE_TRAFFIC = "Apptraffic";
	
	/**
	 * Each column has three constants: its name, its SQL type clause, and an *_ID index that
	 * matches its position in the projection arrays of getAllNetworkEntries and getNetworkEntry.
	 * Adding or reordering a column means changing all three, plus those arrays.
	 */
	private static final String ID_TRAFFIC_COLUMN = "_id";
	private static final String ID_TRAFFIC_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	private static final int ID_TRAFFIC_ID = 0;
	private static final String KEY_TRAFFIC_COLUMN = "key";
	private static final String ROW_TODAY_TRAFFIC = "D";
	private static final String KEY_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final int KEY_TRAFFIC_ID = 1;	
	private static final String VALUE_SENT_TRAFFIC_COLUMN = "valuesent";	
	private static final String VALUE_SENT_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final int VALUE_SENT_TRAFFIC_ID = 2;
	private static final String VALUE_REC_TRAFFIC_COLUMN = "valuerec";
	private static final String VALUE_REC_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final int VALUE_REC_TRAFFIC_ID = 3;
	private static final String UPDSTMP_TRAFFIC_COLUMN = "updstmp";
	private static final String UPDSTMP_TRAFFIC_OPTIONS = "DATE NOT NULL";
	private static final int UPDSTMP_TRAFFIC_ID = 4;
	private static final String UID_TRAFFIC_COLUMN = "uid";
	private static final String UID_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final int UID_TRAFFIC_ID = 5;
	private static final String COUNT_TRAFFIC_COLUMN = "count";
	private static final String COUNT_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final int COUNT_TRAFFIC_ID = 6;
	private static final String TYPE_TRAFFIC_COLUMN = "type";
	private static final String TYPE_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final int TYPE_TRAFFIC_ID = 7;
		
	
	
	/**
	 * This formatter is shared by every instance. Its yyyy-MM-dd strings sort as text in date
	 * order, and the updstmp "<" comparison in deleteAllFormerData depends on that.
	 */
	private static final SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Table DDL built from the constants above. It gives, in this order, _id INTEGER PRIMARY KEY
	 * AUTOINCREMENT, then key, valuesent, valuerec, updstmp, uid, count and type, all NOT NULL.
	 */
	static final String DB_CREATE_APP_TRAFFIC = 
        	"create table " + DB_TABLE_TRAFFIC + " (" + 
        	ID_TRAFFIC_COLUMN + " " + ID_TRAFFIC_OPTIONS + ", " +
        	KEY_TRAFFIC_COLUMN + " " + KEY_TRAFFIC_OPTIONS + ", " + 
        	VALUE_SENT_TRAFFIC_COLUMN + " " + VALUE_SENT_TRAFFIC_OPTIONS + ", " + 
        	VALUE_REC_TRAFFIC_COLUMN + " " + VALUE_REC_TRAFFIC_OPTIONS + ", " +
        	UPDSTMP_TRAFFIC_COLUMN + " " + UPDSTMP_TRAFFIC_OPTIONS + ", " +
        	UID_TRAFFIC_COLUMN + " " + UID_TRAFFIC_OPTIONS + ", " +
        	COUNT_TRAFFIC_COLUMN + " " + COUNT_TRAFFIC_OPTIONS + ", " +
        	TYPE_TRAFFIC_COLUMN + " " + TYPE_TRAFFIC_OPTIONS + ");";
	
	
	public AppsHandler(Context context) {
		this.context = context;
	}

	@Override
	public SQLiteDatabase getSession() {
		return Database.getSingletonInstance(context).getSession();
	}

	@Override
	public boolean deleteRow(String key) {
		// The key is written into the WHERE text as is, with no bind argument. The method returns
		// true when at least one row was deleted.
		String where = KEY_TRAFFIC_COLUMN + "=" + key;
		return getSession().delete(DB_TABLE_TRAFFIC, where, null) > 0;
	}

	@Override
	public Cursor getAllNetworkEntries() {
		String[] columns = {ID_TRAFFIC_COLUMN, KEY_TRAFFIC_COLUMN, VALUE_SENT_TRAFFIC_COLUMN, 
				VALUE_REC_TRAFFIC_COLUMN, UPDSTMP_TRAFFIC_COLUMN,UID_TRAFFIC_COLUMN, COUNT_TRAFFIC_COLUMN, TYPE_TRAFFIC_COLUMN};
		return getSession().query(DB_TABLE_TRAFFIC, columns, null, null, null, null, null);
	}

	@Override
	public Cursor getNetworkEntry(String key) {
		String[] columns = {ID_TRAFFIC_COLUMN, KEY_TRAFFIC_COLUMN, VALUE_SENT_TRAFFIC_COLUMN, 
				VALUE_REC_TRAFFIC_COLUMN, UPDSTMP_TRAFFIC_COLUMN,UID_TRAFFIC_COLUMN, COUNT_TRAFFIC_COLUMN, TYPE_TRAFFIC_COLUMN};		
		// The key argument is used as the whole selection clause, not as a value, so callers pass
		// a full condition. A null selects every row, and distinct=true drops duplicate rows.
		return getSession().query(true, DB_TABLE_TRAFFIC, columns, key, null, null, null, null, null);
	}

	@Override
	public Cursor getRawNetworkEntry(String sql) {
		// Runs the caller's SQL exactly as given, with no bind arguments. The caller owns the
		// returned Cursor and must close it.
		return getSession().rawQuery(sql, null);
	}

	@Override
	public long saveAppTraffic(long sent, long rec, String className, String uid, String type) {
		ContentValues values = new ContentValues();
		values.put(KEY_TRAFFIC_COLUMN, ROW_TODAY_TRAFFIC);
		values.put(VALUE_SENT_TRAFFIC_COLUMN, sent);
		values.put(VALUE_REC_TRAFFIC_COLUMN, rec);	
		// Stamps the row with today's date in the default time zone. insert returns the new _id,
		// or -1 on failure.
		values.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
		values.put(UID_TRAFFIC_COLUMN, uid);
		values.put(COUNT_TRAFFIC_COLUMN, className);
		values.put(TYPE_TRAFFIC_COLUMN, type);
		return getSession().insert(DB_TABLE_TRAFFIC, null, values);		
	}
	
	@Override
	public long saveAppTrafficWithDate(long sent, long rec, String className, String uid, String updstmp, String type) {
		ContentValues values = new ContentValues();
		values.put(KEY_TRAFFIC_COLUMN, ROW_TODAY_TRAFFIC);
		values.put(VALUE_SENT_TRAFFIC_COLUMN, sent);
		values.put(VALUE_REC_TRAFFIC_COLUMN, rec);	
		values.put(UPDSTMP_TRAFFIC_COLUMN, updstmp);
		values.put(UID_TRAFFIC_COLUMN, uid);
		values.put(COUNT_TRAFFIC_COLUMN, className);
		values.put(TYPE_TRAFFIC_COLUMN, type);
		return getSession().insert(DB_TABLE_TRAFFIC, null, values);		
	}
	

	@Override
	public boolean updateAppTraffic(String id, long sent, long rec) {
		// Matches on _id, overwrites both counters and moves updstmp to today. key, uid, count and
		// type stay as they are.
		String where = ID_TRAFFIC_COLUMN + "=" + id;
		ContentValues values = new ContentValues();
		values.put(VALUE_SENT_TRAFFIC_COLUMN, sent);
		values.put(VALUE_REC_TRAFFIC_COLUMN, rec);
		values.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
		return getSession().update(DB_TABLE_TRAFFIC, values, where, null) > 0;		
	}

	@Override
	public void deleteAllAppsTraffic() {
		getSession().delete(DB_TABLE_TRAFFIC, null, null);		
	}
	
	@Override
	public void deleteAllFormerData(){
		Date day = new Date();
		Calendar c = new GregorianCalendar();
		c.setTime(day);
		// Subtracting 30 from DAY_OF_YEAR lets Calendar carry across month and year boundaries,
		// giving the date 30 days before now.
		c.add(Calendar.DAY_OF_YEAR, -30);
		String dayBefore = pattern.format(c.getTime());
		// If the formatted cutoff contains any ASCII digit, rows whose updstmp sorts before it are
		// deleted. Otherwise the fallback keeps only the 1000 rows with the highest _id.
		if(dayBefore.contains( "1") || dayBefore.contains( "2") || dayBefore.contains( "3") || dayBefore.contains( "4") || dayBefore.contains( "5")
				|| dayBefore.contains( "6") || dayBefore.contains( "7") || dayBefore.contains( "8") || dayBefore.contains( "9") || dayBefore.contains( "0"))
			getSession().delete(DB_TABLE_TRAFFIC, UPDSTMP_TRAFFIC_COLUMN + "<\'" + dayBefore + "\'", null);
		else
			getSession().delete(DB_TABLE_TRAFFIC, ID_TRAFFIC_COLUMN + " not in " +
					" (SELECT "+ ID_TRAFFIC_COLUMN +" FROM (SELECT "+
					ID_TRAFFIC_COLUMN+" from "+ DB_TABLE_TRAFFIC +" ORDER BY "+ID_TRAFFIC_COLUMN+" DESC) LIMIT "+1000+")", null);
	}
	
	/**
	 * The int getters return cursor column indexes. getSentKey and getRecKey return the same
	 * indexes as getValueSent and getValueRec.
	 */
	@Override
	public int getId() {
		return ID_TRAFFIC_ID;
	}

	public int getType() {
		return TYPE_TRAFFIC_ID;
	}

	@Override
	public int getCount() {
		return COUNT_TRAFFIC_ID;
	}
	@Override
	public int getUID() {
		return UID_TRAFFIC_ID;
	}
	@Override
	public int getUpdstmp() {
		return UPDSTMP_TRAFFIC_ID;
	}
	@Override
	public int getValueSent() {
		return VALUE_SENT_TRAFFIC_ID;
	}




	@Override
	public int getValueRec() {
		return VALUE_REC_TRAFFIC_ID;
	}
	
	@Override
	public int getSentKey() {
		return VALUE_SENT_TRAFFIC_ID;
	}




	@Override
	public int getRecKey() {
		return VALUE_REC_TRAFFIC_ID;
	}

	/**
	 * The String getters expose column names so callers can build selections or raw SQL against
	 * this table.
	 */
	@Override
	public String getColumnUpdstmp() {
		return UPDSTMP_TRAFFIC_COLUMN;
	}

	@Override
	public String getColumnType() {
		return TYPE_TRAFFIC_COLUMN;
	}

	@Override
	public String getColumnValueSent() {
		return VALUE_SENT_TRAFFIC_COLUMN;
	}

	@Override
	public String getColumnValueRec() {
		return VALUE_REC_TRAFFIC_COLUMN;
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
	public String getColumnCount() {
		return COUNT_TRAFFIC_COLUMN;
	}
}
