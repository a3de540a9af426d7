/*
 * Gives the app one shared SQLite connection through a lazily created singleton that wraps a
 * static SQLiteOpenHelper. Every handler calls getSession, which opens or reopens the writable
 * database on demand. On the first open of a fresh file, the helper's onCreate builds the Traffic,
 * Logs and Apptraffic tables and seeds install-time preferences and DataContext values, while
 * onUpgrade rebuilds only Apptraffic.
 */
package com.elreNia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.elreNia.base.DataContext;
import com.elreNia.base.PlanMobileConfigurationImpl;
import com.elreNia.base.Unit;
import com.elreNia.util.Preference;
import com.elreNia.util.Semaphore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Database {
	private static Database instance;
	private static final String DB_NAME = "database.db";
	private static final int DB_VERSION = 3;
	private SQLiteDatabase db;
	/**
	 * Static and set only by the constructor, which runs once, so the context passed to later
	 * getSingletonInstance calls is ignored; the helper's onCreate also reads it.
	 */
	private static Context context;
	Semaphore semaphore = new Semaphore();
	
	private static DatabaseHelper myDatabaseHelper;
	
	private Database(Context aContext) {
		context = aContext;
		this.initializeConnection();		
	}
	
	private void initializeConnection() {
		if (myDatabaseHelper == null) {
			myDatabaseHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
		}
	}
	
	/**
	 * Synchronized so two threads cannot both see a null instance and build two objects.
	 */
	public synchronized static Database getSingletonInstance(Context context)
    {
        if (instance == null)
        {
        	instance = new Database(context);
        }
        return instance;
    }
	
	private Database open() {
		// The first getWritableDatabase call on a new database file is what triggers
		// DatabaseHelper.onCreate, so tables and preference seeding are created here lazily, not
		// in the constructor.
		db = myDatabaseHelper.getWritableDatabase();
		db.setLockingEnabled(true);
		return this;
	}
	
	public SQLiteDatabase getSession() {
		// Reopens through the helper after close(), so a later call still gets a usable handle.
		if(db == null || !db.isOpen()) {
			open();
		}
		return db;
	}

	public void close(){
		if(db != null && db.isOpen()) {
			db.close();
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(NetworkHandler.DB_CREATE_TRAFFIC);
			db.execSQL(LogsHandler.DB_CREATE_LOGS);
			db.execSQL("create table Apptraffic (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, valuesent TEXT NOT NULL, valuerec TEXT NOT NULL, updstmp DATE NOT NULL, uid TEXT NOT NULL, count TEXT NOT NULL, type TEXT NOT NULL);");
			
			Preference pref = new Preference(context);			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");			
			// Now plus 86,400,000 ms, one day; the int product fits below Integer.MAX_VALUE, and
			// adding it to a long gives tomorrow's epoch time.
			Date tomorrow = new Date(new Date().getTime()+(1000*60*60*24));
			
			PlanMobileConfigurationImpl pmc = new PlanMobileConfigurationImpl(context);
			pmc.setNewPlan(new Date().getTime());
			
			// new install
			pref.writeString("MRD", "1");
			pref.writeString("SD", sdf.format(new Date()));
			pref.writeString("SCDB", "Y");
			pref.writeString("SCD", "Y");
			pref.writeString("SCDA", "Y");
			pref.writeString("AN", "Y");
			pref.writeInt("KIiN", 1);
			
			pref.writeLong("MENDA", tomorrow.getTime());
			pref.writeLong("KMCOD", 104857600L);
			
			pref.writeString("KLUN", Unit.UNIT_MB.getName());
			pref.writeString("KUUN", Unit.UNIT_MB.getName());
			
			pref.writeInt("KLRP", 1);
			pref.writeInt("KLRPU", 0);
			
			pref.writeString("ASP", "Y");
			
			DataContext.getInstance(context).setElapsedSavedTransfer(104857600L); // 100MB
			DataContext.getInstance(context).setMobileDateElapsedTransfer(sdf.format(new Date(tomorrow.getTime())));
			
			// On API 23 and up, setNewPlan runs a second time with the current time minus one day,
			// after the earlier call with the current time.
			if(Build.VERSION.SDK_INT >= 23) {
				new PlanMobileConfigurationImpl(context).setNewPlan(new Date().getTime()-(1000*60*60*24));
			}
			
			DataContext.getInstance(context).setMobileOriginalElapsedTransfer(104857600L);
			
			DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(104857600L);
			
			// Called only after the transfer values above have been set on the DataContext
			// instance.
			DataContext.getInstance(context).initizalize();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only Apptraffic is dropped and recreated, so its rows are lost on each upgrade,
			// while Traffic and Logs keep their data.
			db.execSQL("DROP TABLE IF EXISTS Apptraffic");
			db.execSQL("create table Apptraffic (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, valuesent TEXT NOT NULL, valuerec TEXT NOT NULL, updstmp DATE NOT NULL, uid TEXT NOT NULL, count TEXT NOT NULL, type TEXT NOT NULL);");
		}
	}
}
