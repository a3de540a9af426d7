/*
 * Turns live device byte counters into traffic totals. A session amount is the counter minus a
 * start value kept in DataContext; it is added to day, week and month rows of the Traffic table
 * through the static networkHandler, and the filled IEntity objects go back into DataContext.
 * Per-app counting first saves each uid's counters into the "appstraffic" or "appstrafficgsm"
 * store, then turns growth since that snapshot into Apptraffic rows. List and chart methods
 * combine those rows with live growth. Session amounts live in fields shared between calls, and
 * mobileHandler clears its unrounded one after every call.
 */
package com.elreNia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import com.elreNia.base.DataContext;
import com.elreNia.interfaces.IEntity;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.Preference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import android.net.wifi.WifiManager;
import com.elreNia.apps.AndroidApplications;
import com.elreNia.base.AppTrafficUnit;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import android.content.pm.PackageManager;
import com.elreNia.base.Application;
import com.elreNia.base.Type;
import com.elreNia.interfaces.IApplicationEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import com.elreNia.apps.AppIconHelperV26;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.ResolutionUtils;
import java.util.Iterator;
import com.elreNia.MobileCounter;
import com.elreNia.base.Entity;
import android.os.AsyncTask;

public class StorageHandler implements IStorageHandler {
	/** The context of the module. */
	private Context context;
  /**
   * Day from which the week and month bucket indexes are counted. It is set only once, at
   * construction, from the "SD" preference, so a later change of that preference takes effect only
   * in a new instance.
   */
  private Date startDate;
  /**
   * Default preference store. The class reads settings such as "WS", "MS", "KFDI" and the four
   * "TCV" tethering readings from it, and writes "KITH" and the zeroed tethering readings back to
   * it.
   */
  private Preference pref;
	/** The network handler. */
	private static INetworkHandler 	networkHandler;
    /**
     * Static, like the network handler above it, and init assigns both on every construction. The
     * most recently built StorageHandler therefore decides which handler objects all instances
     * use.
     */
    private static IAppsHandler appsHandler;
	/** The wireless traffic from last update. */
	private long WIRELESS_VALUE_TO_SAVE = 0;
    /**
     * Rounded mobile amount that a callback run of mobileHandler writes to the database. It is
     * public and static, and a live run never clears it, so between callbacks it keeps the last
     * computed value. The tethering day block reads it in both modes.
     */
    public static int MOBILE_ROUND_VALUE_TO_SAVE = 0;
    /**
     * Unrounded mobile session bytes, set only by the live branch of mobileHandler. The callback
     * branch never assigns it, and mobileHandler's finally block resets it to 0 after every call,
     * so it is always 0 during a callback run.
     */
    private long MOBILE_VALUE_SESSION = 0;

  /**
   * Keeps the application context rather than the one passed in. Every database handler,
   * preference store and Device call in the class uses this stored context.
   */
  public StorageHandler(Context context) {
    this.context = context.getApplicationContext();
    init();
  }
  /**
   * Called only from the constructor. It creates the two database handlers, then loads the round
   * value and the start date.
   */
  private void init() {
    networkHandler = new NetworkHandler(context);
    appsHandler = new AppsHandler(context);
    initPreferences();
  }
  /**
   * Reads "MRD" into DataContext's round value and "SD" into startDate. Both reads call length()
   * on the result, so readString must return a non-null string for an absent key.
   */
  private void initPreferences() {
    pref = new Preference(context);
    /*Date init*/
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String dateString = pref.readString("SD");
    String roundValue = pref.readString("MRD");
    // An empty "MRD" stores "1" as the round value, so the rounding in mobileHandler then works in
    // steps of one byte.
    if (roundValue.length() > 0)
    	DataContext.getInstance(context).setRoundValue(roundValue);
    else
    	DataContext.getInstance(context).setRoundValue("1");
    // An unparsable "SD" falls back to the current time, the same as an empty one. Elapsed days
    // then start at 0, and the first week and month buckets are index 0.
    if (dateString.length() > 0) {
      try {
        this.startDate = sdf.parse(dateString);
      } catch (ParseException e) {
        this.startDate = new Date();
      }
    } else
      this.startDate = new Date();
    /*END Date init*/
  }

  /**
   * Builds the wireless entity in two modes. With end false it reads the live wireless counter and
   * only fills entity fields. With end true it uses the session data stored in DataContext and
   * also writes day, hotspot, week and month rows when the amount is positive. That amount is held
   * in WIRELESS_VALUE_TO_SAVE and added to every stored total. The method returns false only when
   * the outer catch runs, and only a true result stores the entity in DataContext. A non-"W"
   * entity is stored without any field being computed.
   */
  @Override
  public synchronized boolean wirelessHandler(boolean end, IEntity entity) {
    boolean isNoError = true;
    long WIRELESS_CURRENT_VALUE = 0L;
    if (!end) {
      WIRELESS_CURRENT_VALUE = Device.getInstance(context).readWirelessData();
      // "C" in "WS" turns on the live delta. With any other value the delta is 0, although a
      // counter that fell below the start still moves the start value.
      boolean IS_CUT_OFF_ALG_ENABLED = pref.readString("WS").equals("C") ? true : false;
      // There are three live cases. A reading above the start with counting on gives the
      // difference: start 5000 and counter 8000 give 3000. A reading below the start means the
      // counter restarted, so the start moves down to the reading and nothing is added. Any other
      // case adds 0.
      if (WIRELESS_CURRENT_VALUE > DataContext.getInstance(context)
          .getWirelessStartTransfer()
          && IS_CUT_OFF_ALG_ENABLED) {
        WIRELESS_VALUE_TO_SAVE = WIRELESS_CURRENT_VALUE
            - DataContext.getInstance(context)
            .getWirelessStartTransfer();
      } else if (WIRELESS_CURRENT_VALUE < DataContext.getInstance(context)
          .getWirelessStartTransfer()) {
        // counter was reset, start again from the current value
        DataContext.getInstance(context).setWirelessStartTransfer(
            WIRELESS_CURRENT_VALUE);
        WIRELESS_VALUE_TO_SAVE = 0L;
      } else {
        WIRELESS_VALUE_TO_SAVE = 0L;
      }
    } else {
      // At session end the delta is DataContext's session data minus its start value, or 0 when
      // that is not positive. The live counter and the "WS" flag are not read in this mode.
      if ((DataContext.getInstance(context).getWirelessSessionData() - DataContext
          .getInstance(context).getWirelessStartTransfer()) > 0)
        WIRELESS_VALUE_TO_SAVE = DataContext
            .getInstance(context).getWirelessSessionData()
            - DataContext.getInstance(context)
            .getWirelessStartTransfer();
      else
        WIRELESS_VALUE_TO_SAVE = 0L;
    }

    // Hotspot totals are computed only when "KHE" is "Y". The "KHON" text is later matched against
    // the hotspot name to decide whether the current delta belongs to the hotspot.
    boolean isHotspotTrafficCalculate = pref.readString("KHE").equals("Y") ? true : false;
    String closestHotspotText = pref.readString("KHON");

    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      // Everything below applies only to "W" entities. A null type throws here and is caught by
      // the outer catch, so the method returns false.
      if (entity.getType().equals("W")) {
        Cursor rawCursor = null;
        try {
          // Fetches the newest DAY_TRAFFIC row of type W, chosen by the largest updstmp, so at
          // most one day row can be extended.
          rawCursor = networkHandler.getNetworkEntry(new StringBuilder()
              .append("key = \"")
              .append("DAY_TRAFFIC")
              .append("\" and type=\"W\" and updstmp = (select max(updstmp) from Traffic where key = \"")
              .append("DAY_TRAFFIC").append(
                  "\" AND type=\"W\")").toString());
          if (rawCursor.moveToFirst()) {
            String id = rawCursor.getString(networkHandler.getId());
            String value = rawCursor.getString(networkHandler.getValue());
            String updstmp = rawCursor.getString(networkHandler
                .getUpdstmp());
            String count = rawCursor.getString(networkHandler
                .getCount());
            // Both dates are reduced to midnight of a yyyy-MM-dd day in the default time zone;
            // today is formatted and parsed back for this. Equal millisecond values therefore mean
            // the newest row is today's.
            Date date = sdf.parse(updstmp);
            Date currentDate = sdf.parse(sdf.format(new Date()
                .getTime()));
            // Today's row already exists. The shown day traffic is the stored value plus the
            // delta, and at session end the row is updated in place, but only when there is
            // something to add.
            if (currentDate.getTime() == date.getTime()) {
              entity.setDayTraffic((Long.parseLong(value) + WIRELESS_VALUE_TO_SAVE));
              if (end){
            	if (WIRELESS_VALUE_TO_SAVE > 0L)
            		networkHandler.updateDayNetwork(id, entity);
              }
            } else {/*od nowego dnia*/
              // The newest row belongs to an earlier day, so today's total is the delta alone. At
              // session end a new row is written with that row's count plus one: count "41" gives
              // "42".
              entity.setDayTraffic(WIRELESS_VALUE_TO_SAVE);
        	  if (end && WIRELESS_VALUE_TO_SAVE > 0L){
	              // Integer.valueOf throws on a null or non-numeric count. The catch below logs
	              // the exception, and the remaining blocks still run.
	              int tmp_count = Integer.valueOf(count);
	              tmp_count++;
	              networkHandler.saveDayNetwork(entity, String.valueOf(tmp_count));
        	  }
            }
          } else {
            // No W day row exists at all, so at session end the first one is written with count
            // "0".
            entity.setDayTraffic(WIRELESS_VALUE_TO_SAVE);
            if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
              networkHandler.saveDayNetwork(entity, "0");
            }
          }
        } catch (Exception e) {
          // A failure in the day block is logged and saved to file without changing the result.
          // Later blocks still run.
          Log.d("BLAD", e.getMessage(), e.getCause());
          Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
          // Every block reuses rawCursor, so each block closes it in its own finally before the
          // next query assigns a new cursor.
          if (rawCursor != null)
            if (!rawCursor.isClosed()) {
              rawCursor.close();
            }
        }
        /* HOTSPOT TRAFFIC */
        String hotspotName = pref.readString("KHN").toLowerCase();
        // The lowercased "KHN" name is quoted with sqlEscapeString so it can stand directly as a
        // type value. Hotspot day rows are stored with that name as their type.
        String hotspotLiteral = DatabaseUtils.sqlEscapeString(hotspotName);
        // The hotspot block mirrors the W day block. It adds the delta only when the lowercased
        // "KHON" text contains the hotspot name; otherwise it shows the stored value or 0 and
        // writes nothing.
        if (isHotspotTrafficCalculate){
	        try {
	          rawCursor = networkHandler.getNetworkEntry("key = \""
	                  + "DAY_TRAFFIC"
	                  + "\" and type="+hotspotLiteral+" and updstmp = (select max(updstmp) from Traffic where key = \""
	                  + "DAY_TRAFFIC" + "\" AND type="+hotspotLiteral+")");
	          if (rawCursor.moveToFirst()) {
	            String id = rawCursor.getString(networkHandler.getId());
	            String value = rawCursor.getString(networkHandler
	                .getValue());
	            String updstmp = rawCursor.getString(networkHandler
	                .getUpdstmp());
	            String count = rawCursor.getString(networkHandler
	                .getCount());
	            Date date = sdf.parse(updstmp);
	            Date currentDate = sdf.parse(sdf.format(new Date()
	                .getTime()));
	            if (currentDate.getTime() == date.getTime()) {
	            	long value_to_save;
	            	// With a matching name, a stored 1000 and a delta of 300 give 1300. Without a
	            	// match the stored 1000 is shown unchanged.
	            	if (closestHotspotText.toLowerCase().contains(hotspotName))
	            		value_to_save = Long.parseLong(value) + WIRELESS_VALUE_TO_SAVE;
	            	else
	            		value_to_save = Long.parseLong(value);
	              entity.setHotspotToday(value_to_save);
	              // The inner if has no braces but still governs the updateDay call. A row is
	              // updated only at session end, with a positive delta and a matching name.
	              if (end && WIRELESS_VALUE_TO_SAVE > 0L)
	            	if (closestHotspotText.toLowerCase().contains(hotspotName))
	            		networkHandler.updateDay(id,value_to_save);
	            } else {
	            	if (closestHotspotText.toLowerCase().contains(hotspotName))
	                	entity.setHotspotToday(WIRELESS_VALUE_TO_SAVE);
	            	else
	            		entity.setHotspotToday(0L);
	              // A new hotspot day row takes the previous row's count plus one and uses the
	              // hotspot name as its type.
	              if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
	            	if (closestHotspotText.toLowerCase().contains(hotspotName)){
		            	int tmp_count = Integer.valueOf(count);
		                tmp_count++;
		                networkHandler.saveDay(WIRELESS_VALUE_TO_SAVE,String.valueOf(tmp_count),hotspotName);
	            	}
	              }
	            }
	          } else {
	            if (closestHotspotText.toLowerCase().contains(hotspotName))
	            	entity.setHotspotToday(WIRELESS_VALUE_TO_SAVE);
	            else
	            	entity.setHotspotToday(0L);
	            // No hotspot row exists yet, so the first one gets count "0", under the same end,
	            // delta and name conditions.
	            if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
	            	if (closestHotspotText.toLowerCase().contains(hotspotName))
	            		networkHandler.saveDay(WIRELESS_VALUE_TO_SAVE, "0",hotspotName);
	            }
	          }
	        } catch (Exception e) {
	          Log.d("BLAD", e.getMessage(), e.getCause());
	          Logs.getLogs(context).saveExceptionToFile(e);
	        } finally {
	          if (rawCursor != null)
	            if (!rawCursor.isClosed()) {
	              rawCursor.close();
	            }
	        }
        }
        /* WEEK TRAFFIC */
        long curDaysSartDate = ((new Date().getTime() - this.startDate
            .getTime()) / 86400000L);
        // The bucket index stays 0 for 0 to 7 elapsed days since startDate.
        int weekCount = 0;
        if (curDaysSartDate > 7L) {
          if (curDaysSartDate > 7L) {
            // Whole weeks since the start date, rounded up, minus 1: days 8 through 14 give bucket
            // 1 and 20 days give ceil(2.86) - 1 = bucket 2.
            weekCount = ((int) Math.ceil(curDaysSartDate / 7.0));
            weekCount--;
          }
        }
        // Looks up the newest W week row whose count equals the bucket index, so each new bucket
        // starts a new row. This try has no catch. A failure here reaches the outer catch, skips
        // every later block and makes the method return false.
        try {
          rawCursor = networkHandler.getNetworkEntry("key = \""
              + "WEEK_TRAFFIC"
              + "\" and type=\"W\" and updstmp = (select max(updstmp) from Traffic where key = \""
              + "WEEK_TRAFFIC" + "\" AND type=\"W\" AND count="
              + String.valueOf(weekCount) + ")");
          if (rawCursor.moveToFirst()) {
            String value = rawCursor.getString(networkHandler.getValue());
            String id = rawCursor.getString(networkHandler.getId());
            // The bucket already has a row. The shown week traffic is the stored value plus the
            // delta, and at session end the row is updated in place.
            entity.setWeekTraffic((Long.parseLong(value) + WIRELESS_VALUE_TO_SAVE));
            if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
              networkHandler.updateWeekNetwork(id, entity);
            }
          } else {
            // This is the first write for the bucket. It holds the delta alone and stores the
            // bucket index as its count, for example count "2" for elapsed days 15 to 21.
            entity.setWeekTraffic(WIRELESS_VALUE_TO_SAVE);
            if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
              networkHandler.saveWeekNetwork(entity,
                  String.valueOf(weekCount));
            }
          }
        } finally {
          if (rawCursor != null)
            if (!rawCursor.isClosed()) {
              rawCursor.close();
            }
        }
        /* MONTH TRAFFIC */
        int monthCount = 0;
        // Month buckets stay 0 for 0 to 30 elapsed days.
        if (curDaysSartDate > 30L) {
          if (curDaysSartDate > 30L) {
            // Same arithmetic as the week bucket in 30-day steps: days 31 through 60 give bucket 1.
            monthCount = ((int) Math.ceil(curDaysSartDate / 30.0));
            monthCount--;
          }
        }
        // Same lookup as the week block, for MONTH_TRAFFIC rows with the month index as count.
        // This try also has no catch, so a failure here ends the method with false.
        try {
          rawCursor = networkHandler.getNetworkEntry("key = \""
              + "MONTH_TRAFFIC"
              + "\" and type=\"W\" and updstmp = (select max(updstmp) from Traffic where key = \""
              + "MONTH_TRAFFIC" + "\" AND type=\"W\" AND count="
              + String.valueOf(monthCount) + ")");
          if (rawCursor.moveToFirst()) {
            String value = rawCursor.getString(networkHandler.getValue());
            String id = rawCursor.getString(networkHandler.getId());
            entity.setMonthTraffic((Long.parseLong(value) + WIRELESS_VALUE_TO_SAVE));
            if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
              networkHandler.updateMonthNetwork(id, entity);
            }
          } else {
            // A new month bucket starts with the delta alone and stores the month index as its
            // count.
            entity.setMonthTraffic(WIRELESS_VALUE_TO_SAVE);
            if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
              networkHandler.saveMonthNetwork(entity,
                  String.valueOf(monthCount));
            }
          }
        } finally {
          if (rawCursor != null)
            if (!rawCursor.isClosed()) {
              rawCursor.close();
            }
        }
        /* TOP30 HOTSPOT */
        if (isHotspotTrafficCalculate){
	        // Sums hotspot day rows from 29 days back onward, which covers 30 calendar dates
	        // including today.
	        try {
	          Date wcCurrentDate = new Date();
	          Calendar calendarWeek = new GregorianCalendar();
	          calendarWeek.setTime(wcCurrentDate);
	          calendarWeek.add(Calendar.DAY_OF_YEAR, -29);
	          String wcFormattedDate = sdf.format(calendarWeek
	              .getTime());
	          rawCursor = networkHandler
	              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and updstmp >='"
			              + wcFormattedDate+"' AND TYPE="+hotspotLiteral);
	          if (rawCursor.moveToFirst()) {
	            // The SUM is read with getLong, turned into text and parsed back. The delta is
	            // added only when the hotspot name matches.
	            String sum = String.valueOf(rawCursor.getLong(0));
	            long value_to_save;
	            if (closestHotspotText.toLowerCase().contains(hotspotName))
	            	value_to_save = Long.parseLong(sum) + WIRELESS_VALUE_TO_SAVE;
	            else
	            	value_to_save = Long.parseLong(sum);
	            entity.setHotspotLast30(value_to_save);
	          } else {
	        	// Without a first result row the value falls back to the delta or to 0, by the
	        	// same name test.
	        	if (closestHotspotText.toLowerCase().contains(hotspotName))
	              entity.setHotspotLast30(WIRELESS_VALUE_TO_SAVE);
	        	else
		            entity.setHotspotLast30(0L);
	          }
	        } catch (Exception e) {
	          Log.d("BLAD", e.getMessage(), e.getCause());
	          Logs.getLogs(context).saveExceptionToFile(e);
	        } finally {
	          if (rawCursor != null)
	            if (!rawCursor.isClosed()) {
	              rawCursor.close();
	            }
	        }
        }
        /* TOP30 WEEK PERIOD */
        try {
          // "KFDI" picks the weekday on which the calendar week starts. Any value other than 0, 1
          // or 2 falls back to Monday.
          int day = pref.readInt("KFDI");
          Date currentDate = new Date();
          Calendar calendarWeekStart = new GregorianCalendar();
          calendarWeekStart.setTime(currentDate);
          Calendar today = new GregorianCalendar();
          today.setTime(currentDate);
          /* first day of week setting: 0 - Monday, 1 - Saturday, 2 - Sunday */
          switch (day) {
            // Monday is set within the calendar's current week, with no check for a date later
            // than today.
            case 0:
              calendarWeekStart
                  .set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
              break;
            case 1:
              // Setting DAY_OF_WEEK stays in the calendar's current week, whose first day depends
              // on the default locale, so Saturday can land after today. If today is not Saturday
              // and the set date is later than now, one week is subtracted. On a Wednesday in a
              // week that starts on Sunday, Saturday is three days ahead and becomes last
              // Saturday.
              calendarWeekStart
                  .set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
              if (today.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                if (calendarWeekStart.getTime().getTime() > currentDate
                    .getTime()) {
                  calendarWeekStart.add(Calendar.WEEK_OF_YEAR, -1);
                }
              } else {
                // On a Saturday the set date keeps the current time, so it equals now. Only a date
                // more than one day ahead moves back a week.
                if (calendarWeekStart.getTime().getTime() > (currentDate
                    .getTime() + 1000 * 60 * 60 * 24)) {
                  calendarWeekStart.add(Calendar.WEEK_OF_YEAR, -1);
                }
              }

              break;
            case 2:
              // Sunday follows the same rules as Saturday above.
              calendarWeekStart
                  .set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
              if (today.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                if (calendarWeekStart.getTime().getTime() > currentDate
                    .getTime()) {
                  calendarWeekStart.add(Calendar.WEEK_OF_YEAR, -1);
                }
              } else {
                if (calendarWeekStart.getTime().getTime() > (currentDate
                    .getTime() + 1000 * 60 * 60 * 24)) {
                  calendarWeekStart.add(Calendar.WEEK_OF_YEAR, -1);
                }
              }

              break;
            default:
              calendarWeekStart
                  .set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
              break;
          }
          // The week start is formatted as yyyy-MM-dd, and the SUM takes every W day row on or
          // after it.
          String firstDayOfWeek = sdf.format(calendarWeekStart.getTime());
          rawCursor = networkHandler
              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and updstmp >='"
		              + firstDayOfWeek+"' AND TYPE=\"W\"");
          // The SUM of W rows since the week start, plus the current delta, becomes the
          // calendar-week total.
          if (rawCursor.moveToFirst()) {
            String sum = String.valueOf(rawCursor.getLong(0));
            try {
              if (sum != null)
                entity.setCalendarWeekTransfer(Long.parseLong(sum)
                    + WIRELESS_VALUE_TO_SAVE);
              else
                entity.setCalendarWeekTransfer(WIRELESS_VALUE_TO_SAVE);
            } catch (NumberFormatException e) {
              entity.setCalendarWeekTransfer(WIRELESS_VALUE_TO_SAVE);
              Logs.getLogs(context).saveExceptionToFile(e);
            }
          }
        } catch (Exception e) {
          Log.d("BLAD", e.getMessage(), e.getCause());
          Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
          if (rawCursor != null)
            if (!rawCursor.isClosed()) {
              rawCursor.close();
            }
        }
        /* TOP30 MONTH PERIOD */
        try {
          // Day 1 of the current month, formatted, is the lower bound of the calendar-month sum.
          Date currentDate = new Date();
          Calendar calendarMonthStart = new GregorianCalendar();
          calendarMonthStart.setTime(currentDate);
          calendarMonthStart.set(Calendar.DAY_OF_MONTH, 1);
          String firstDayOfMonth = sdf.format(calendarMonthStart
              .getTime());
          rawCursor = networkHandler
              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and updstmp >='"
		              + firstDayOfMonth+"' AND TYPE=\"W\"");
          if (rawCursor.moveToFirst()) {
            String sum = String.valueOf(rawCursor.getLong(0));
            try {
              if (sum != null)
                entity.setCalendarMonthTransfer(Long.parseLong(sum)
                    + WIRELESS_VALUE_TO_SAVE);
              else
                entity.setCalendarMonthTransfer(WIRELESS_VALUE_TO_SAVE);
            } catch (NumberFormatException e) {
              entity.setCalendarMonthTransfer(WIRELESS_VALUE_TO_SAVE);
              Logs.getLogs(context).saveExceptionToFile(e);
            }
          }
        } catch (Exception e) {
          Log.d("BLAD", e.getMessage(), e.getCause());
          Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
          if (rawCursor != null)
            if (!rawCursor.isClosed()) {
              rawCursor.close();
            }
        }
        /* Top HOTSPOT MONTH PERIOD*/
        if (isHotspotTrafficCalculate){
	        try {
	          // Hotspot calendar-month total: hotspot rows since day 1, plus the delta when the
	          // name matches. The field is set only when the cursor has a first row.
	          Date currentDate = new Date();
	          Calendar calendarMonthStart = new GregorianCalendar();
	          calendarMonthStart.setTime(currentDate);
	          calendarMonthStart.set(Calendar.DAY_OF_MONTH, 1);
	          String firstDayOfMonth = sdf.format(calendarMonthStart
	              .getTime());
	          rawCursor = networkHandler
	              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and updstmp >='"
	            		  + firstDayOfMonth+"' AND TYPE="+hotspotLiteral);
	          if (rawCursor.moveToFirst()) {
	            String sum = String.valueOf(rawCursor.getLong(0));
	            long value_to_save;
        		if (closestHotspotText.toLowerCase().contains(hotspotName))
            		value_to_save = Long.parseLong(sum) + WIRELESS_VALUE_TO_SAVE;
            	else
            		value_to_save = Long.parseLong(sum);
	            entity.setHotspotCalendarMonth(value_to_save);
	          }
	        } catch (Exception e) {
	          Log.d("BLAD", e.getMessage(), e.getCause());
	          Logs.getLogs(context).saveExceptionToFile(e);
	        } finally {
	          if (rawCursor != null)
	            if (!rawCursor.isClosed()) {
	              rawCursor.close();
	            }
	        }
        }
        /* TOP30 NO CALENDAR PERIOD LAST ACCOUNT WEEK*/
        try {
          // Rolling week: six days back plus today gives seven dates.
          Date currentDate = new Date();
          Calendar calendar = new GregorianCalendar();
          calendar.setTime(currentDate);
          calendar.add(Calendar.DAY_OF_MONTH, -6);
          String formattedDate = sdf.format(calendar.getTime());
          rawCursor = networkHandler
              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and type IN ('"+ "W"+"') and updstmp >= '"
		              + formattedDate+"'");
          if (rawCursor.moveToFirst()) {
            String sum = String.valueOf(rawCursor.getLong(0));
            try {
              if (sum != null)
                entity.setLastWeekTransfer(Long.parseLong(sum)
                    + WIRELESS_VALUE_TO_SAVE);
              else
                entity.setLastWeekTransfer(WIRELESS_VALUE_TO_SAVE);
            } catch (NumberFormatException e) {
              entity.setLastWeekTransfer(WIRELESS_VALUE_TO_SAVE);
              Logs.getLogs(context).saveExceptionToFile(e);
            }
          }
        } catch (Exception e) {
          Log.d("BLAD", e.getMessage(), e.getCause());
          Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
          if (rawCursor != null)
            if (!rawCursor.isClosed()) {
              rawCursor.close();
            }
        }
        /* TOP30 NO CALENDAR PERIOD LAST ACCOUNT MONTH*/
        try {
          // Rolling month: 29 days back plus today gives thirty dates.
          Date currentDate = new Date();
          Calendar calendar = new GregorianCalendar();
          calendar.setTime(currentDate);
          calendar.add(Calendar.DAY_OF_MONTH, -29);
          String formattedDate = sdf.format(calendar.getTime());
          rawCursor = networkHandler
              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and type IN ('"+ "W"+"') and updstmp >= '"
		              + formattedDate+"'");
          if (rawCursor.moveToFirst()) {
            String sum = String.valueOf(rawCursor.getLong(0));
            try {
              if (sum != null)
                entity.setLastMonthTransfer(Long.parseLong(sum)
                    + WIRELESS_VALUE_TO_SAVE);
              else
                entity.setLastMonthTransfer(WIRELESS_VALUE_TO_SAVE);
            } catch (NumberFormatException e) {
              entity.setLastMonthTransfer(WIRELESS_VALUE_TO_SAVE);
              Logs.getLogs(context).saveExceptionToFile(e);
            }
          }
        } catch (Exception e) {
          // This catch only saves to file; it does not write the debug log line that the other
          // blocks write.
          Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
          if (rawCursor != null)
            if (!rawCursor.isClosed()) {
              rawCursor.close();
            }
        }
        /* TOP30 ACCOUNT PERIOD WEEK PERIOD and MONTH*/
        String accountTrafficDate = DataContext.getInstance(context).getMobileDateAccountPeriod();
        // The two account-period blocks run only when DataContext holds a non-empty period start.
        // That start is parsed with the yyyy-MM-dd pattern, so it must be in that form.
        if (accountTrafficDate.length()>0)
        	try {
	          Date accountDate = sdf.parse(accountTrafficDate);
	          Calendar calDate = Calendar.getInstance();
	          calDate.setTime(accountDate);
	          Date currentDate = new Date();
	          Calendar lastWeekCalendar = new GregorianCalendar();
	          lastWeekCalendar.setTime(currentDate);
	          lastWeekCalendar.add(Calendar.DAY_OF_MONTH, -6);
	          // The week window starts at the later of the period start and six days ago. A period
	          // that began three days ago is summed from its start; one that began a month ago is
	          // summed over the last seven dates.
	          String formattedDate;
	          /* Compare last week date with account period to choose latest one*/
	          if (calDate.getTimeInMillis()<lastWeekCalendar.getTimeInMillis())
	        	  formattedDate = sdf.format(lastWeekCalendar.getTime());
	          else
	        	  formattedDate = sdf.format(calDate.getTime());
	          rawCursor = networkHandler
	              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and type IN ('"+ "W"+"') and updstmp >= '"
	            		  + formattedDate+"'");
	          if (rawCursor.moveToFirst()) {
	            String sum = String.valueOf(rawCursor.getLong(0));
	            try {
	              if (sum != null)
	                entity.setAccountPeriodWeek(Long.parseLong(sum)
	                    + WIRELESS_VALUE_TO_SAVE);
	              else
	                entity.setAccountPeriodWeek(WIRELESS_VALUE_TO_SAVE);
	            } catch (NumberFormatException e) {
	              entity.setAccountPeriodWeek(WIRELESS_VALUE_TO_SAVE);
	              Logs.getLogs(context).saveExceptionToFile(e);
	            }
	          }
	        } catch (Exception e) {
	          Log.d("BLAD", e.getMessage(), e.getCause());
	          Logs.getLogs(context).saveExceptionToFile(e);
	        } finally {
	          if (rawCursor != null)
	            if (!rawCursor.isClosed()) {
	              rawCursor.close();
	            }
	        }
        
        accountTrafficDate = DataContext.getInstance(context).getMobileDateAccountPeriod();
        if (accountTrafficDate.length()>0)
        	try {
	          // Account month: every W day row since the period start, which is passed through
	          // sqlEscapeString, plus the delta.
	          rawCursor = networkHandler
	              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and type IN ('"+ "W"+"') and updstmp >= "
		              + DatabaseUtils.sqlEscapeString(accountTrafficDate));
	          if (rawCursor.moveToFirst()) {
	            String sum = String.valueOf(rawCursor.getLong(0));
	            try {
	              if (sum != null)
	                entity.setAccountPeriodMonth(Long.parseLong(sum)
	                    + WIRELESS_VALUE_TO_SAVE);
	              else
	                entity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
	            } catch (NumberFormatException e) {
	              entity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
	              Logs.getLogs(context).saveExceptionToFile(e);
	            }
	          }
	        } catch (Exception e) {
	          Log.d("BLAD", e.getMessage(), e.getCause());
	          Logs.getLogs(context).saveExceptionToFile(e);
	        } finally {
	          if (rawCursor != null)
	            if (!rawCursor.isClosed()) {
	              rawCursor.close();
	            }
	        }
        /* Month period Hotspot traffic*/
        if(accountTrafficDate.length()>0 && isHotspotTrafficCalculate)
        	try {
      	          // Hotspot account-period total, using the same name test as the other hotspot
      	          // sums. It runs only when a period start exists and hotspot counting is on.
      	          rawCursor = networkHandler
      	              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and type IN ("+hotspotLiteral+") and updstmp >= "
		              + DatabaseUtils.sqlEscapeString(accountTrafficDate));
      	          if (rawCursor.moveToFirst()) {
      	            String sum = String.valueOf(rawCursor.getLong(0));
      	            long value_to_save;
      	          	if (closestHotspotText.toLowerCase().contains(hotspotName))
      	          		value_to_save = Long.parseLong(sum) + WIRELESS_VALUE_TO_SAVE;
      	          	else
      	          		value_to_save = Long.parseLong(sum);
      	          	entity.setHotspotPeriodMonth(value_to_save);
      	          }
      	        } catch (Exception e) {
      	          Log.d("BLAD", e.getMessage(), e.getCause());
      	          Logs.getLogs(context).saveExceptionToFile(e);
      	        } finally {
      	          if (rawCursor != null)
      	            if (!rawCursor.isClosed()) {
      	              rawCursor.close();
      	            }
      	        }
        /* TOP30 TOTAL */
        try {
          // All W day rows ever stored, plus the delta, give the total.
          rawCursor = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\"  AND TYPE=\"W\" ");
          if (rawCursor.moveToFirst()) {
            String sum = String.valueOf(rawCursor.getLong(0));
            try {
              // Unlike the other sums, a failed parse here sets 0 rather than the delta.
              if (sum != null)
                entity.setTotalTransfer(Long.parseLong(sum)
                    + WIRELESS_VALUE_TO_SAVE);
              else
                entity.setTotalTransfer(0L);
            } catch (NumberFormatException e) {
              entity.setTotalTransfer(0L);
              Logs.getLogs(context).saveExceptionToFile(e);
            }
          }
        } catch (Exception e) {
          Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
          if (rawCursor != null)
            if (!rawCursor.isClosed()) {
              rawCursor.close();
            }
        }
      }
    } catch (Exception e) {
      // Reaching this catch means a block without its own catch failed. The result becomes false,
      // and the entity is not stored.
      Logs.getLogs(context).saveExceptionToFile(e);
      Log.d("BLAD", e.getMessage(), e.getCause());
      isNoError = false;
    }
    if (isNoError) {
      // Only a successful run replaces DataContext's wireless entity, so readers keep the previous
      // entity after a failure.
      DataContext.getInstance(context).setWirelessEntity(entity);
    }
    return isNoError;
  }


    /**
     * Builds the mobile entity in two modes. With activeCallBack false it computes the live,
     * unrounded session from the device counters, takes off tethering or the traffic of apps
     * listed in "MEA", and only fills fields. With activeCallBack true it uses the session stored
     * in DataContext, rounds it up to whole round-value blocks, writes day, roaming, tethering,
     * week and month rows and lowers the saved elapsed balance. The method returns false when the
     * inner catch runs. Any other Throwable is rethrown unchanged through rethrow$.
     */
    @Override
    public synchronized boolean mobileHandler(boolean activeCallBack, IEntity mobile) {
        try {
            // "SRD" set to "Y" makes a callback run round sent and received separately. "KSTC" set
            // to "Y" turns on the tethering subtraction.
            String isRoaming = pref.readString("SRD");
            String isTethering = pref.readString("KSTC");
            // This store holds one AppTrafficUnit snapshot per uid for mobile counting, keyed by
            // the uid as text.
            Preference traffic = new Preference(context, "appstrafficgsm");
            // "MEA" is a list of app keys, each ending with a separator. The code drops the last
            // character before splitting on ";", so "10123;10456;" gives two keys.
            String mobileEnableApps = pref.readString("MEA");
            // The amount taken off the elapsed balance in the tethering case at the end of the
            // method. It stays 0 unless a tethering branch sets it.
            long elapsedTransfer = 0;

            if (!activeCallBack) {

				// Total mobile bytes, sent plus received, as reported by Device.
				long transferAll = Device.getInstance(context).readMobileReceivedData() +
						Device.getInstance(context).readMobileSentData();

			    boolean mobileIsConnected = pref.readString("MS").equals("C");

				// The session counts only when the total is above DataContext's start and "MS" is
				// "C". Otherwise MOBILE_VALUE_SESSION keeps the 0 left by the previous call's
				// finally block.
				if((transferAll - DataContext.getInstance(context).getMobileStartTransfer() > 0) && mobileIsConnected) {
					MOBILE_VALUE_SESSION = transferAll - DataContext.getInstance(context).getMobileStartTransfer();
				}

				// Tethering is subtracted only when no app list is set. The four "TCV" preferences
				// hold two tethering readings per direction, and tetherTransfer is the first pair
				// minus the second.
				if(mobileEnableApps.equals("") && (isTethering != null) && (isTethering.equals("Y")) && mobileIsConnected) {
					final long startTetherTx = pref.readLong("TCVST");
					final long startTetherRx = pref.readLong("TCVSR");
					final long readTetherTx = pref.readLong("TCVT");
					final long readTetherRx = pref.readLong("TCVR");

					final long calculationTetherTx = startTetherTx - readTetherTx;
					final long calculationTetherRx = startTetherRx - readTetherRx;
					final long tetherTransfer = calculationTetherTx + calculationTetherRx;

					// There are four cases. A positive tethering amount that leaves more than 20
					// bytes is subtracted: session 10000 and tethering 3000 give 7000. A negative
					// amount, with the second readings at least 20 above the mobile start, makes
					// that difference the session. A negative amount below 20 clears the session.
					// An amount of zero keeps the session and copies it to elapsedTransfer.
					if (tetherTransfer > 0 && (MOBILE_VALUE_SESSION - tetherTransfer > 20)) {
						elapsedTransfer = MOBILE_VALUE_SESSION - tetherTransfer;
						MOBILE_VALUE_SESSION = MOBILE_VALUE_SESSION - tetherTransfer;
					} else if (tetherTransfer < 0 && (readTetherTx + readTetherRx - DataContext.getInstance(context).getMobileStartTransfer() >= 20)) {
						elapsedTransfer = readTetherTx + readTetherRx - DataContext.getInstance(context).getMobileStartTransfer();
						MOBILE_VALUE_SESSION = readTetherTx + readTetherRx - DataContext.getInstance(context).getMobileStartTransfer();
					} else if (tetherTransfer < 0 && (readTetherTx + readTetherRx - DataContext.getInstance(context).getMobileStartTransfer() < 20)) {
						elapsedTransfer = 0;
						MOBILE_VALUE_SESSION = 0;
					} else if (tetherTransfer == 0) {
						elapsedTransfer = MOBILE_VALUE_SESSION;
					}
				}

				// App-list adjustment, first step. For the uids returned by LoadUidInfo(true,
				// ...), it sums each uid's positive growth since its snapshot into
				// disableAppsTransfer.
				if (!mobileEnableApps.equals("") && mobileIsConnected){

					long disableAppsTransfer = 0;
					long enableAppsTransfer;

					AndroidApplications app = new AndroidApplications();
					int [] uid = app.LoadUidInfo(true, context);

					for(int aUid : uid) {

						final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(aUid), AppTrafficUnit.class);
						if (mobileApp != null) {
							final long transfer = mobileApp.getValueReceived() + mobileApp.getValueSent();
							enableAppsTransfer = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) +
									Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - transfer;
							if (enableAppsTransfer > 0) disableAppsTransfer += enableAppsTransfer;
						}
					}

					// sessionData is the part of the session that no uid accounts for, floored at
					// 0. A session of 5000 with 4600 of uid growth leaves 400.
					long sessionData = MOBILE_VALUE_SESSION - disableAppsTransfer > 0 ? MOBILE_VALUE_SESSION - disableAppsTransfer : 0;
					long valueTransferApp = 0;

					mobileEnableApps = mobileEnableApps.substring(0, mobileEnableApps.length() - 1);
					String str_separator = ";"; //NON-NLS
					String[] arr_app = mobileEnableApps.split(str_separator);

					// For each listed app, the amount is its own growth plus a share of
					// sessionData in proportion to its share of disableAppsTransfer, split between
					// received and sent by its received ratio. Example: disableAppsTransfer 1000,
					// an app at 200 received and 50 sent, sessionData 400. The share is 25%,
					// giving 100 extra; the app is 80% received, so 280 plus 70, or 350, is added.
					for (String anArr_app : arr_app) {
						final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(anArr_app), AppTrafficUnit.class);
						if (mobileApp != null) {
							final long sent = Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - mobileApp.getValueSent();
							final long received = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) - mobileApp.getValueReceived();
							int percentLocalSent;
							long localTransfer = 0;

							if (disableAppsTransfer > 0 && (sent + received) > 0) {
								percentLocalSent = (int) (((sent + received) * 100) / disableAppsTransfer);
								localTransfer = (sessionData * percentLocalSent / 100);
							}

							int percentRemoteTransfer;

							percentRemoteTransfer = (received + sent) > 0 ? (int) ((received * 100) / (received + sent)) : 0;

							long localReceivedData = received + (localTransfer * percentRemoteTransfer / 100);
							long localSentData = sent + (localTransfer * (100 - percentRemoteTransfer) / 100);

							if (localReceivedData + localSentData > 0) {
								// The added value is the same as localReceivedData plus
								// localSentData.
								valueTransferApp += received + (localTransfer * percentRemoteTransfer / 100) + (sent + (localTransfer * (100 - percentRemoteTransfer) / 100));
							} else if (received > 0 || sent > 0) {
								// When the sum is not positive, only a positive raw delta in
								// either direction is added as it is.
								valueTransferApp += sent + received;
							}
						}
					}
					// The listed apps' traffic is taken out of the session, and the session is
					// then floored at 0.
					MOBILE_VALUE_SESSION -= valueTransferApp;
				}
                if(MOBILE_VALUE_SESSION < 0) MOBILE_VALUE_SESSION = 0;
            } else {
                // Callback run in roaming mode: sent and received are worked out and rounded
                // separately. This happens only when DataContext's session data exceeds its start;
                // otherwise both amounts are 0.
                if(isRoaming != null && isRoaming.compareTo("Y") == 0) { //NON-NLS

					if(DataContext.getInstance(context).getMobileSessionData() > DataContext.getInstance(context).getMobileStartTransfer()) {

						// Per-direction session amounts, taken from DataContext's session and
						// start values.
						long sessionTxData = DataContext.getInstance(context).getMobileSessionTxData() -
								DataContext.getInstance(context).getMobileStartTxTransfer();
						long sessionRxData = DataContext.getInstance(context).getMobileSessionRxData() -
								DataContext.getInstance(context).getMobileStartRxTransfer();

						long transferTxApps = 0;
						long transferRxApps = 0;

						if (!mobileEnableApps.equals("")) {

							long disableAppsTransfer = 0;
							long enableAppsTransfer;

							AndroidApplications app = new AndroidApplications();
							// Unlike the live branch, this one loads the uid list with false.
							int[] uid = app.LoadUidInfo(false, context);

							for (int aUid : uid) {

								final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(aUid), AppTrafficUnit.class);
								if (mobileApp != null) {
									final long transfer = mobileApp.getValueReceived() + mobileApp.getValueSent();
									enableAppsTransfer = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) +
											Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - transfer;
									if (enableAppsTransfer > 0) disableAppsTransfer += enableAppsTransfer;
								}
							}
							// The part of the combined session that no uid accounts for, floored
							// at 0.
							long sessionData = sessionRxData + sessionTxData - disableAppsTransfer > 0 ? sessionRxData + sessionTxData - disableAppsTransfer : 0;

							mobileEnableApps = mobileEnableApps.substring(0, mobileEnableApps.length() - 1);
							String str_separator = ";"; //NON-NLS
							String[] arr_app = mobileEnableApps.split(str_separator);

							for (String anArr_app : arr_app) {

								final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(anArr_app), AppTrafficUnit.class);
								if (mobileApp != null) {
									final long sentGspData = Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - mobileApp.getValueSent();
									final long receivedGspData = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) - mobileApp.getValueReceived();
									int percentSent = 0;

									// An app gets a share only when both its deltas are
									// non-negative, so an app whose counter fell gets none.
									if (disableAppsTransfer > 0 && sentGspData >= 0 && receivedGspData >= 0) {
										percentSent = (int) (((receivedGspData + sentGspData) * 100) / disableAppsTransfer);
									}
									// A share of 30% of a sessionData of 1000 gives 300 bytes to
									// split between the two directions.
									long localTransfer = percentSent * sessionData / 100;

									int percentLocalReceived = 0;
									if (receivedGspData >= 0 && sentGspData >= 0 && (receivedGspData + sentGspData) > 0) {
										percentLocalReceived = (int) ((receivedGspData * 100) / (receivedGspData + sentGspData));
									}

									// Sent gets the rest of the share: 80% received leaves 20% for
									// sent.
									long localSentData = sentGspData + ((100 - percentLocalReceived) * localTransfer) / 100;
									// A positive combined value is added. A non-positive one falls
									// back to the raw delta when that delta is not negative; the
									// received side works the same way below.
									if (localSentData > 0 && sentGspData >= 0) {
										transferTxApps += localSentData;
									} else if (sentGspData >= 0) {
										transferTxApps += sentGspData;
									}

									long localReceivedData = receivedGspData + (localTransfer * percentLocalReceived) / 100;
									if (localReceivedData > 0 && receivedGspData >= 0) {
										transferRxApps += localReceivedData;
									} else if (receivedGspData >= 0) {
										transferRxApps += receivedGspData;
									}
								}
							}
						}

						// round the session values up to whole blocks of the round value
						float value = ((float) (sessionTxData - transferTxApps)) / DataContext.getInstance(context).getRoundValue();
						// A quotient under one block rounds up to a full block. One block or more
						// rounds up to whole blocks through ceil. Zero or a negative quotient
						// stays as it is.
						value = (value > 0) && (value < 1) ? DataContext.getInstance(context).getRoundValue()
								: (value >= 1) ? (int)(Math.ceil(value) * DataContext.getInstance(context).getRoundValue()) : value;
						float value1 = ((float)(sessionRxData - transferRxApps)) / DataContext.getInstance(context).getRoundValue();
						// Rx is rounded as Tx is above, so a direction without traffic adds nothing.
						// With round value 1024, Tx 3000 and Rx 100, the result is 3072 + 1024 = 4096.
						MOBILE_ROUND_VALUE_TO_SAVE = (int)((value1 > 0) && (value1 < 1) ? (float) DataContext.getInstance(context).getRoundValue()
								: (value1 >= 1) ? (int)(Math.ceil(value1) * DataContext.getInstance(context).getRoundValue()) : value1) + (int)value;

						// Tethering adjustment for the roaming case, again used only when no app
						// list is set. The Tx and Rx tethering amounts are the first reading pair
						// minus the second.
						if(mobileEnableApps.equals("") && (isTethering != null) && (isTethering.equals("Y"))) {
							final long tetherReadTx = pref.readLong("TCVST");
							final long tetherReadRx = pref.readLong("TCVSR");
							final long tetherWriteTx = pref.readLong("TCVT");
							final long tetherWriteRx = pref.readLong("TCVR");

							final long calculationTxTether = tetherReadTx - tetherWriteTx;
							final long calculationRxTether = tetherReadRx - tetherWriteRx;

							// Both tethering amounts are positive and smaller than the session in
							// each direction, with more than 20 bytes left. Each direction's
							// remainder is rounded up, and the rounded sum replaces both
							// elapsedTransfer and the saved amount.
							if(calculationTxTether > 0 && calculationRxTether > 0 && sessionTxData > calculationTxTether && sessionRxData > calculationRxTether
									&& (sessionTxData + sessionRxData - calculationTxTether - calculationRxTether > 20)) {

								float value2 = ((float)(sessionTxData - calculationTxTether)) / DataContext.getInstance(context).getRoundValue();
								value2 = (value2 > 0) && (value2 < 1) ? DataContext.getInstance(context).getRoundValue()
										: (value2 >= 1) ? (int)(Math.ceil(value2) * DataContext.getInstance(context).getRoundValue()) : value2;

								float value3 = ((float)(sessionRxData - calculationRxTether)) / DataContext.getInstance(context).getRoundValue();
								value3 = (value3 > 0) && (value3 < 1) ? DataContext.getInstance(context).getRoundValue()
										: (value3 >= 1) ? (int)(Math.ceil(value3) * DataContext.getInstance(context).getRoundValue()) : value3;
								elapsedTransfer = (int)value3 + (int)value2;
								MOBILE_ROUND_VALUE_TO_SAVE = (int)elapsedTransfer;
							} else if ((calculationTxTether >= 0 && calculationRxTether >= 0)
									|| tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer() < 20) {
								// Reached when both amounts are non-negative but failed the first
								// test, or when the second readings are less than 20 above the
								// mobile start. A negative amount with under 20 bytes clears both
								// values. Both amounts at zero copy the saved amount to
								// elapsedTransfer. Any other case leaves the rounded amount as it
								// was and elapsedTransfer at 0.
								if ((calculationTxTether < 0 || calculationRxTether < 0)
										&& tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer() < 20) {
									MOBILE_ROUND_VALUE_TO_SAVE = 0;
									elapsedTransfer = 0;
								} else if (calculationTxTether == 0 && calculationRxTether == 0) {
									elapsedTransfer = MOBILE_ROUND_VALUE_TO_SAVE;
								}
							} else {

								// Remaining case. A direction whose amount went negative uses its
								// second reading minus that direction's start when this is
								// positive, and otherwise keeps the negative value. Each direction
								// is then rounded and the two are summed.
								final long calculationTxTether1;

								if (calculationTxTether < 0 && tetherWriteTx - DataContext.getInstance(context).getMobileStartTxTransfer() > 0) {
									calculationTxTether1 = tetherWriteTx - DataContext.getInstance(context).getMobileStartTxTransfer();
								} else calculationTxTether1 = calculationTxTether;

								final long calculationRxTether1;
								if (calculationRxTether < 0 && tetherWriteRx - DataContext.getInstance(context).getMobileStartRxTransfer() > 0) {
									calculationRxTether1 = tetherWriteRx - DataContext.getInstance(context).getMobileStartRxTransfer();
								} else calculationRxTether1 = calculationRxTether;

								float value2 = ((float)calculationTxTether1) / DataContext.getInstance(context).getRoundValue();
								value2 = (value2 > 0) && (value2 < 1) ? DataContext.getInstance(context).getRoundValue()
										: (value2 >= 1) ? (int)(Math.ceil(value2) * DataContext.getInstance(context).getRoundValue()) : value2;
								float value3 = ((float)calculationRxTether1) / DataContext.getInstance(context).getRoundValue();
								value3 = (value3 > 0) && (value3 < 1) ? DataContext.getInstance(context).getRoundValue()
										: (value3 >= 1) ? (int)(Math.ceil(value3) * DataContext.getInstance(context).getRoundValue()) : value3;
								elapsedTransfer = (int)value3 + (int)value2;
								MOBILE_ROUND_VALUE_TO_SAVE = (int)elapsedTransfer;
							}
						} else {
							// elapsedTransfer is used only in the tethering path at the end of the
							// method; the other path takes the saved amount off the balance
							// instead.
							elapsedTransfer = 0;
						}

						// Clamps the elapsed transfer of the entity already held in DataContext,
						// not of the mobile argument.
						if(DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0)
							DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0);
					} else {
                        // No session growth, so this callback writes no new traffic.
                        MOBILE_ROUND_VALUE_TO_SAVE = 0;
                        elapsedTransfer = 0;
                    }
                } else {
                    // Non-roaming callback: one combined session amount, DataContext's session
                    // data minus its start, used only when positive.
                    long mobileSessionData = DataContext.getInstance(context).getMobileSessionData();
                    if(mobileSessionData - DataContext.getInstance(context).getMobileStartTransfer() > 0) {
                        long sessionTransfer = mobileSessionData - DataContext.getInstance(context).getMobileStartTransfer();
                        long valueTransferApp = 0;

						if (!mobileEnableApps.equals("")) {

							long disableAppsTransfer = 0;
							long enableAppsTransfer;

							AndroidApplications app = new AndroidApplications();
							int[] uid = app.LoadUidInfo(false, context);

							for (int aUid : uid) {

								final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(aUid), AppTrafficUnit.class);
								if (mobileApp != null) {
									final long transfer = mobileApp.getValueReceived() + mobileApp.getValueSent();
									enableAppsTransfer = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) +
											Device.getInstance(context).readUidSentData(mobileApp.getUid(), context);
									// update the value, only if traffic is greater "transfer"
									if ((enableAppsTransfer > transfer)) disableAppsTransfer += enableAppsTransfer - transfer;
								}
							}

							// The part of the session that no uid accounts for, floored at 0.
							long sessionData = sessionTransfer - disableAppsTransfer > 0 ? sessionTransfer - disableAppsTransfer : 0;

							mobileEnableApps = mobileEnableApps.substring(0, mobileEnableApps.length() - 1);
							String str_separator = ";"; //NON-NLS
							String[] arr_app = mobileEnableApps.split(str_separator);

							for (String anArr_app : arr_app) {
								final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(anArr_app), AppTrafficUnit.class);
								if (mobileApp != null) {
									final long sent = Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - mobileApp.getValueSent();
									final long received = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) - mobileApp.getValueReceived();
									int percentLocalSent;
									long localTransfer = 0;

									if (disableAppsTransfer > 0 && sent >= 0 && received >= 0) {
										percentLocalSent = (int) (((received + sent) * 100) / disableAppsTransfer);
										// The share is capped at 100%, so one app never takes more
										// than sessionData.
										if (percentLocalSent > 100) {
											percentLocalSent = 100;
										}
										localTransfer = percentLocalSent * sessionData / 100;

									}

									int percentLocalReceived = (received + sent) > 0 ? (int) ((received * 100) / (received + sent)) : 0;

									long localReceivedData = received + (localTransfer * percentLocalReceived / 100);
									long localSentData = sent + (localTransfer * (100 - percentLocalReceived) / 100);

									if (localReceivedData + localSentData > 0) {
										valueTransferApp += received + (localTransfer * percentLocalReceived / 100) + (sent + (localTransfer * (100 - percentLocalReceived) / 100));
									} else if (received >= 0 && sent >= 0) {
										valueTransferApp += received + sent;
									}
								}
							}
						}

						// Rounds the session minus the app amount up to whole blocks. Any quotient
						// under 1, including zero or a negative one, becomes one full block. With
						// round value 1024, 100 bytes give 1024, and 5000 bytes give ceil(4.88),
						// five blocks, or 5120.
						float value = ((float)(sessionTransfer - valueTransferApp)) / DataContext.getInstance(context).getRoundValue();
                        MOBILE_ROUND_VALUE_TO_SAVE = (int)(value < 1 ? (float) DataContext.getInstance(context).getRoundValue()
                                : (int)(Math.ceil(value) * DataContext.getInstance(context).getRoundValue()));

						// Same tethering cases as the live branch, applied to the combined
						// session. Each result is rounded the same way and copied to both
						// elapsedTransfer and the saved amount.
						if(mobileEnableApps.equals("") && (isTethering != null) && (isTethering.equals("Y"))) {
							final long tetherReadTx = pref.readLong("TCVST");
							final long tetherReadRx = pref.readLong("TCVSR");
							final long tetherWriteTx = pref.readLong("TCVT");
							final long tetherWriteRx = pref.readLong("TCVR");

							final long calculationTether = tetherReadTx - tetherWriteTx +
									(tetherReadRx - tetherWriteRx);
							if (calculationTether > 0 && (sessionTransfer - calculationTether > 20)) {
								float value2 = ((float)(sessionTransfer - calculationTether)) / DataContext.getInstance(context).getRoundValue();
								elapsedTransfer = (int)(value2 < 1 ? (float) DataContext.getInstance(context).getRoundValue()
										: (int)(Math.ceil(value2) * DataContext.getInstance(context).getRoundValue()));
								MOBILE_ROUND_VALUE_TO_SAVE = (int)elapsedTransfer;
							} else if (calculationTether < 0 && (tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer() >= 20)) {
								float value2 = ((float)(tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer()))
										/ DataContext.getInstance(context).getRoundValue();
								elapsedTransfer = (int)(value2 < 1 ? (float) DataContext.getInstance(context).getRoundValue()
										: (int)(Math.ceil(value2) * DataContext.getInstance(context).getRoundValue()));
								MOBILE_ROUND_VALUE_TO_SAVE = (int)elapsedTransfer;
							} else if(calculationTether < 0 && (tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer() < 20)) {
								elapsedTransfer = 0;
								MOBILE_ROUND_VALUE_TO_SAVE = 0;
							} else if (calculationTether == 0) {
								// No tethering amount, so the rounded session is also the amount
								// that leaves the elapsed balance.
								elapsedTransfer = MOBILE_ROUND_VALUE_TO_SAVE;
							}
						} else {
							elapsedTransfer = 0;
						}

						if(DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0)
							DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0);

                    } else {
                        // No growth since the start, so nothing is saved this time.
                        MOBILE_ROUND_VALUE_TO_SAVE = 0;
                        elapsedTransfer = 0;
                    }
                }
            }

        	// "KISR" says roaming is active now. "KERO" turns on the roaming totals.
        	boolean roamingActive = pref.readString("KISR").equals("Y");
        	boolean countRoaming = pref.readString("KERO").equals("Y");

            // Every date string below, in queries and in updstmp comparisons, uses yyyy-MM-dd in
            // the default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); //NON-NLS
            boolean saved = true;
            try {
			// All entity work needs a non-null "M" entity. For any other entity nothing is
			// computed, and the entity is still stored while saved stays true.
			if(mobile != null && mobile.getType() != null && mobile.getType().equals("M")) {
				Cursor c = null;
				try {
					// The newest M day row is the only day row this logic extends.
					c = networkHandler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\"M\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"M\")"); //NON-NLS
					// No M row yet. A callback with a positive rounded amount writes the first row
					// with count "0". Otherwise the shown day value is the unrounded session,
					// which is 0 in a callback run.
					if(!c.moveToFirst()) {
						if (activeCallBack) {
							if (MOBILE_ROUND_VALUE_TO_SAVE > 0) {
								mobile.setDayTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
								networkHandler.saveDayNetwork(mobile, "0");
							} else mobile.setDayTraffic(MOBILE_VALUE_SESSION);
						} else mobile.setDayTraffic(MOBILE_VALUE_SESSION);
					} else {
						String id = c.getString(networkHandler.getId());
						// The newest row's stored value, whichever day it belongs to.
						String yesterday = c.getString(networkHandler.getValue());
						String updStmt = c.getString(networkHandler.getUpdstmp());
						String count = c.getString(networkHandler.getCount());

						Date lastDate = format.parse(updStmt);
						Date currentDate = new Date();
						String currDate = format.format(currentDate.getTime());

						// Same midnight comparison as in wirelessHandler. Equal means the newest
						// row is today's, and a callback updates it in place with the stored value
						// plus the rounded amount.
						if(format.parse(currDate).getTime() == lastDate.getTime()) {
							if (activeCallBack) {
								if (MOBILE_ROUND_VALUE_TO_SAVE > 0) {
									long data = Long.parseLong(yesterday) + MOBILE_ROUND_VALUE_TO_SAVE;
									mobile.setDayTraffic(data);
									networkHandler.updateDayNetwork(id, mobile);
								} else mobile.setDayTraffic(Long.parseLong(yesterday) + MOBILE_VALUE_SESSION);
							} else mobile.setDayTraffic(Long.parseLong(yesterday) + MOBILE_VALUE_SESSION);
						} else {
							// The newest row is from an earlier day. A callback starts today's row
							// with the rounded amount and the previous count plus one.
							if (activeCallBack) {
								if (MOBILE_ROUND_VALUE_TO_SAVE > 0) {
									mobile.setDayTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
									int counter = Integer.valueOf(count) + 1;
									networkHandler.saveDayNetwork(mobile, String.valueOf(counter));
								} else mobile.setDayTraffic(MOBILE_VALUE_SESSION);
							} else mobile.setDayTraffic(MOBILE_VALUE_SESSION);
						}
					}
				} catch (Exception e) {
					Log.d("BLAD", e.getMessage(), e.getCause());
					Logs.getLogs(context).saveExceptionToFile(e);
				} finally {
					if(c != null && !c.isClosed()){
						c.close();
						c = null;
					}
				}

				try {
					// Roaming day rows have type "R". They are written only while roaming is
					// active, in a callback with a positive rounded amount.
					c = networkHandler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\"R\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"R\")"); //NON-NLS
					if(c.moveToFirst()) {
						String id = c.getString(networkHandler.getId());
						String value = c.getString(networkHandler.getValue());
						String updStmt = c.getString(networkHandler.getUpdstmp());
						String count = c.getString(networkHandler.getCount());

						Date lastDate = format.parse(updStmt);
						Date currentDate = new Date();
						String currDate = format.format(currentDate.getTime());

						if(format.parse(currDate).getTime() == lastDate.getTime()) {
							if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && roamingActive) {
								long sessionData = Long.parseLong(value) + MOBILE_ROUND_VALUE_TO_SAVE;
								networkHandler.updateDay(id, sessionData);
								mobile.setRoamingToday(Long.parseLong(value) + MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
								// A live run adds the session only while roaming is active;
								// otherwise the stored value is shown.
								if (roamingActive && MOBILE_VALUE_SESSION > 0) {
									mobile.setRoamingToday(Long.parseLong(value) + MOBILE_VALUE_SESSION);
								} else {
									mobile.setRoamingToday(Long.parseLong(value));
								}
							}
						} else {
							if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && roamingActive) {
                                int counter = Integer.valueOf(count) + 1;
								networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE, String.valueOf(counter), "R");
								mobile.setRoamingToday(MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
								if (roamingActive && MOBILE_VALUE_SESSION > 0) {
									mobile.setRoamingToday(MOBILE_VALUE_SESSION);
								} else {
									mobile.setRoamingToday(0);
								}
							}
						}
					} else {
						// No roaming row yet. The first one is written with count "0" under the
						// same conditions; when roaming is not active the value is 0.
						if (roamingActive) {
							if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0) {
								networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE, "0", "R");
								mobile.setRoamingToday(MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
								if (MOBILE_VALUE_SESSION > 0) {
									mobile.setRoamingToday(MOBILE_VALUE_SESSION);
								} else {
									mobile.setRoamingToday(0);
								}
							}
						} else {
							mobile.setRoamingToday(0);
						}
					}
				} catch (Exception e) {
					Log.d("BLAD", e.getMessage(), e.getCause());
					Logs.getLogs(context).saveExceptionToFile(e);
				} finally {
					if(c != null && !c.isClosed()){
						c.close();
						c = null;
					}
				}

                // The roaming calendar-month and last-30-dates sums run only when "KERO" is "Y".
                // The session is added only while roaming is active.
                if(countRoaming) {
                    try {
                        Date currentDate = new Date();
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(currentDate);
                        // Day 1 of the current month.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        String dateFrom = format.format(calendar.getTime());
                        String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
                                + "' AND TYPE=\"R\""; //NON-NLS
                        c = networkHandler.getRawNetworkEntry(query);
                        if(c.moveToFirst()) {
                            String count = String.valueOf(c.getLong(0));
                            if(roamingActive) {
                                if(count != null) {
                                    try {
                                        mobile.setRoamingCalendarMonth(Long.parseLong(count) + MOBILE_VALUE_SESSION);
                                    } catch(NumberFormatException e) {
                                        mobile.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);
                                        Logs.getLogs(context).saveExceptionToFile(e);
                                    }
                                } else {
                                    try {
                                        mobile.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);
                                    } catch(NumberFormatException e) {
                                        mobile.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);
                                        Logs.getLogs(context).saveExceptionToFile(e);
                                    }
                                }
                            } else {
                                if(count != null) {
                                    try {
										mobile.setRoamingCalendarMonth(Long.parseLong(count));
                                    } catch(NumberFormatException e) {
                                        mobile.setRoamingCalendarMonth(0);
                                        Logs.getLogs(context).saveExceptionToFile(e);
                                    }
                                } else {
                                    try {
                                        mobile.setRoamingCalendarMonth(0);
                                    } catch(NumberFormatException e) {
                                        mobile.setRoamingCalendarMonth(0);
                                        Logs.getLogs(context).saveExceptionToFile(e);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if(c != null && !c.isClosed()) c.close();
						c = null;
                    }

                    try {
                        Date currentDate = new Date();
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(currentDate);
                        // 29 days back, giving 30 dates including today.
                        calendar.add(Calendar.DAY_OF_YEAR, -29);
                        String dateFrom = format.format(calendar.getTime());
                        String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
                                + "' AND TYPE=\"R\""; //NON-NLS
                        c = networkHandler.getRawNetworkEntry(query);
                        if(roamingActive) {
                            if(c.moveToFirst()) {
                                mobile.setRoamingLast30(Long.parseLong(String.valueOf(c.getLong(0))) + MOBILE_VALUE_SESSION);
                            } else {
                                mobile.setRoamingLast30(MOBILE_VALUE_SESSION);
                            }
                        } else {
                            if(c.moveToFirst()) {
                                mobile.setRoamingLast30(Long.parseLong(String.valueOf(c.getLong(0))));
                            } else {
                                mobile.setRoamingLast30(0);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if(c != null && !c.isClosed()) c.close();
						c = null;
                    }
                }

				// "KITH" marks tethering as on. "KETE" turns on the tethering totals.
				boolean isTethered = pref.readString("KITH").equals("Y");
				boolean countTethering = pref.readString("KETE").equals("Y");

				// When tethering totals are on but tethering is not yet flagged, the WifiManager's
				// declared isWifiApEnabled method is looked up by name and called by reflection. A
				// true result writes "KITH" as "Y", in live and callback runs alike. The
				// reflection failures listed in the catch are ignored.
				if(countTethering && !isTethered) {
					final WifiManager wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
					Method[] wmMethods = wifi_manager.getClass().getDeclaredMethods();
					for (Method method : wmMethods) {
						if (method.getName().equals("isWifiApEnabled")) {
							try {
								boolean ischecked = (Boolean) method.invoke(wifi_manager);
								if(ischecked) {
									pref.writeString("KITH", "Y");
									isTethered = true;
								}
							} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
							}
						}
					}
				}

				if(countTethering) {

					try {
						// Tethering day rows have type "T" and follow the same newest-row logic as
						// the roaming rows.
						c = networkHandler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\"T\" and updstmp = (select max(updstmp) from "
								+ "Traffic where key = \"DAY_TRAFFIC\" AND type=\"T\")"); //NON-NLS
						if(!c.moveToFirst()) {
							// First T row: written with count "0" only in a callback with a
							// positive rounded amount while tethered.
							if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && isTethered) {
								mobile.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
								networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE, "0", "T");
							} else if (isTethered && MOBILE_VALUE_SESSION > 0) {
								mobile.setTetheringToday(MOBILE_VALUE_SESSION);
							} else {
								mobile.setTetheringToday(0);
							}
						} else {
							String id = c.getString(networkHandler.getId());
							String value = c.getString(networkHandler.getValue());
							String updStmt = c.getString(networkHandler.getUpdstmp());
							String count = c.getString(networkHandler.getCount());

							Date lastDate = format.parse(updStmt);
							Date currentDate = new Date();
							String currDate = format.format(currentDate.getTime());

							if(format.parse(currDate).getTime() == lastDate.getTime()) {
								// Today's row. A callback adds the rounded amount and updates the
								// row; a live run shows the stored value plus the session while
								// tethered.
								if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && isTethered) {
									mobile.setTetheringToday(Long.parseLong(value) + MOBILE_ROUND_VALUE_TO_SAVE);
									networkHandler.updateDay(id, Long.parseLong(value) + MOBILE_ROUND_VALUE_TO_SAVE);
								} else if (isTethered && MOBILE_VALUE_SESSION > 0) {
									mobile.setTetheringToday(Long.parseLong(value) + MOBILE_VALUE_SESSION);
								} else {
									mobile.setTetheringToday(Long.parseLong(value));
								}
							} else {
								// The newest row is from an earlier day. The value shown is
								// settled by the chain that follows: in a callback it starts a new
								// row with the previous count plus one, otherwise it shows the
								// session or 0.
								if(isTethered) {
									mobile.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
								} else {
									mobile.setTetheringToday(0);
								}
								if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && isTethered) {
									mobile.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
									int counter = Integer.valueOf(count) + 1;
									networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE, String.valueOf(counter), "T");
								} else if (isTethered && MOBILE_VALUE_SESSION > 0) {
									mobile.setTetheringToday(MOBILE_VALUE_SESSION);
								} else {
									mobile.setTetheringToday(0);
								}
							}
						}
					} catch (Exception e) {
						Log.d("BLAD", e.getMessage(), e.getCause());
						Logs.getLogs(context).saveExceptionToFile(e);
					} finally {
						if(c != null && !c.isClosed()) c.close();
						c = null;
					}
				}

				if(countTethering) {
					try {
						// Tethering over the last 30 dates: T rows from 29 days back, plus the
						// session while tethered.
						Date currentDate = new Date();
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(currentDate);
                        calendar.add(Calendar.DAY_OF_YEAR, -29);
                        String dateFrom = format.format(calendar.getTime());
						String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
								+ "' AND TYPE=\"T\""; // NON-NLS
						c = networkHandler.getRawNetworkEntry(query);
						if(c.moveToFirst()) {
							String count = String.valueOf(c.getLong(0));
							if (isTethered) {
								mobile.setTetheringLast30(Long.parseLong(count) + MOBILE_VALUE_SESSION);
							} else {
								mobile.setTetheringLast30(Long.parseLong(count));
							}
						} else {
							if (isTethered) {
								mobile.setTetheringLast30(MOBILE_VALUE_SESSION);
							} else mobile.setTetheringLast30(0);
						}
					} catch (Exception e) {
						Log.d("BLAD", e.getMessage(), e.getCause());
						Logs.getLogs(context).saveExceptionToFile(e);
					} finally {
						if(c != null && !c.isClosed()) c.close();
						c = null;
					}
				}

				if(countTethering) {
					try {
						// Tethering calendar month: T rows since day 1, plus the session while
						// tethered.
						Date currentDate = new Date();
						Calendar calendar = new GregorianCalendar();
						calendar.setTime(currentDate);
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						String dateFrom = format.format(calendar.getTime());
						String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
								+ "' AND TYPE=\"T\""; //NON-NLS
						c = networkHandler.getRawNetworkEntry(query);
						if(c.moveToFirst()) {
							String count = String.valueOf(c.getLong(0));
							if(isTethered) {
								if(count != null) {
									try {
										mobile.setTetheringCalendarMonth(Long.parseLong(count)
												+ MOBILE_VALUE_SESSION);
									} catch(NumberFormatException e) {
										mobile.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);
										Logs.getLogs(context).saveExceptionToFile(e);
									}
								} else {
									try {
										mobile.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);
									} catch(NumberFormatException e) {
										mobile.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);
										Logs.getLogs(context).saveExceptionToFile(e);
									}
								}
							} else {
								if(count != null) {
									try {
										mobile.setTetheringCalendarMonth(Long.parseLong(count));
									} catch(NumberFormatException e) {
										mobile.setTetheringCalendarMonth(0);
										Logs.getLogs(context).saveExceptionToFile(e);
									}
								} else {
									try {
										mobile.setTetheringCalendarMonth(0);
									} catch(NumberFormatException e) {
										mobile.setTetheringCalendarMonth(0);
										Logs.getLogs(context).saveExceptionToFile(e);
									}
								}
							}
						}
					} catch (Exception e) {
						Log.d("BLAD", e.getMessage(), e.getCause());
						Logs.getLogs(context).saveExceptionToFile(e);
					} finally {
						if(c != null && !c.isClosed()) c.close();
						c = null;
					}
				}

                // days passed since the counting start date
                long diff = (new Date().getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);

                // Up to 7 days give index 0, 8 to 14 days give 1, and 15 days give 3 - 1 = 2. The
                // index is both the count looked up and the count written for a new row.
                int count = (diff > 7) ? (int) Math.ceil(diff / 7.0) - 1 : 0;
                // Week row for the current bucket index. A callback extends that row, or, for a
                // new bucket, writes the first row with the index as its count.
                try {
                    c = networkHandler.getNetworkEntry("key = \"WEEK_TRAFFIC\" and type=\"M\"" +
                            " and updstmp = (select max(updstmp) from Traffic where key = \"WEEK_TRAFFIC\" AND" +
                            " type=\"M\" AND count=" + String.valueOf(count) + ")"); //NON-NLS
                    if (c.moveToFirst()) {
                        String sessionData = c.getString(networkHandler.getValue());
                        String idWeek = c.getString(networkHandler.getId());
                        if(activeCallBack && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
                            mobile.setWeekTraffic(Long.parseLong(sessionData) + MOBILE_ROUND_VALUE_TO_SAVE);
                            networkHandler.updateWeekNetwork(idWeek, mobile);
                        } else {
                            mobile.setWeekTraffic(Long.parseLong(sessionData) + MOBILE_VALUE_SESSION);
                        }
                    }
                    else {
                        if(activeCallBack && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
                            mobile.setWeekTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
                            networkHandler.saveWeekNetwork(mobile, String.valueOf(count));
                        } else {
                            mobile.setWeekTraffic(MOBILE_VALUE_SESSION);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }

                // Works the same way in 30-day steps. Thirty-one to sixty days give index 1, and 61
                // days give 3 - 1 = 2.
                int monthCount = (diff > 30) ? (int) Math.ceil(diff / 30.0) - 1 : 0;
                // Month row for the current 30-day bucket, handled the same way as the week row.
                try {
                    c = networkHandler.getNetworkEntry("key = \"MONTH_TRAFFIC\" and type=\"M\"" +
                            " and updstmp = (select max(updstmp) from Traffic where key = \"MONTH_TRAFFIC\" AND" +
                    " type=\"M\" AND count=" + String.valueOf(monthCount) + ")"); //NON-NLS
                    if(c.moveToFirst()) {
                    	String sessionData = c.getString(networkHandler.getValue());
                    	String idMonth = c.getString(networkHandler.getId());
                        if(activeCallBack && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
                            mobile.setMonthTraffic(Long.parseLong(sessionData) + MOBILE_ROUND_VALUE_TO_SAVE);
                            networkHandler.updateMonthNetwork(idMonth, mobile);
                        } else {
                        	mobile.setMonthTraffic(Long.parseLong(sessionData) + MOBILE_VALUE_SESSION);
                        }
                    }
                    else {
                    	if(activeCallBack && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
                    		mobile.setMonthTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
                            networkHandler.saveMonthNetwork(mobile, String.valueOf(monthCount));
                    	} else {
                    		mobile.setMonthTraffic(MOBILE_VALUE_SESSION);
                    	}
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
					c = null;
                }

                try {
                    // Calendar-week start from "KFDI", as in wirelessHandler, except that on the
                    // start weekday itself the set date is compared with 48 hours ahead instead of
                    // 24.
                    int accountingDay = pref.readInt("KFDI");
                    Date today = new Date();
                    Calendar calendarFrom = new GregorianCalendar();
                    calendarFrom.setTime(today);
                    Calendar calendarNow = new GregorianCalendar();
                    calendarNow.setTime(today);
                    switch (accountingDay) {
                        case 0:
                            calendarFrom.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            break;
                        case 1:
                            calendarFrom.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            if((calendarNow.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) &&
                                    (calendarFrom.getTime().getTime() > today.getTime())) {
                                calendarFrom.add(Calendar.WEEK_OF_YEAR, -1);
                            } else if((calendarNow.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) &&
                                    (calendarFrom.getTime().getTime() > (today.getTime() + 48L * 3600 * 1000))) {
                                calendarFrom.add(Calendar.WEEK_OF_YEAR, -1);
                            }
                            break;
                        case 2:
                            calendarFrom.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            if((calendarNow.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) &&
                                    (calendarFrom.getTime().getTime() > today.getTime())) {
                                calendarFrom.add(Calendar.WEEK_OF_YEAR, -1);
                            } else if((calendarNow.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) &&
                                    (calendarFrom.getTime().getTime() > (today.getTime() + 48L * 3600 * 1000))) {
                                calendarFrom.add(Calendar.WEEK_OF_YEAR, -1);
                            }
                            break;
                        default:
                            calendarFrom.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            break;
                    }
                    String dateFrom = format.format(calendarFrom.getTime());
                    // Sums the M day rows since the week start, plus the session.
                    String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
                            + "'  and TYPE='M'"; //NON-NLS
                    c = networkHandler.getRawNetworkEntry(query);
                    if(c.moveToFirst()) {
                        String sum = String.valueOf(c.getLong(0));
                        if(sum != null) {
                            try {
                                mobile.setCalendarWeekTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                            } catch(NumberFormatException e) {
                                mobile.setCalendarWeekTransfer(MOBILE_VALUE_SESSION);
                                Logs.getLogs(context).saveExceptionToFile(e);
                            }
                        } else mobile.setCalendarWeekTransfer(MOBILE_VALUE_SESSION);
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }

                try {
                    Date today = new Date();
                    Calendar calendarFrom = new GregorianCalendar();
                    calendarFrom.setTime(today);
                    // Day 1 of the month is the lower bound of the calendar-month sum of M rows.
                    calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                    String dateFrom = format.format(calendarFrom.getTime());
                    String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
                            + "'  and TYPE='M'"; //NON-NLS
                    c = networkHandler.getRawNetworkEntry(query);
                    if(c.moveToFirst()) {
                        String sum = String.valueOf(c.getLong(0));
                        if(sum != null) {
                            try {
                                mobile.setCalendarMonthTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                            } catch(NumberFormatException e) {
                                mobile.setCalendarMonthTransfer(MOBILE_VALUE_SESSION);
                                Logs.getLogs(context).saveExceptionToFile(e);
                            }
                        } else {
                            mobile.setCalendarMonthTransfer(MOBILE_VALUE_SESSION);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }

                try {
                    Date today = new Date();
                    Calendar calendarFrom = new GregorianCalendar();
                    calendarFrom.setTime(today);
                    // Rolling week of seven dates, including today.
                    calendarFrom.add(Calendar.DAY_OF_MONTH, -6);
                    String dateFrom = format.format(calendarFrom.getTime());
                    String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '" + dateFrom + "'"; //NON-NLS
                    c = networkHandler.getRawNetworkEntry(query);
                    if (c.moveToFirst()) {
                        String sum = String.valueOf(c.getLong(0));
                        if (sum != null) {
                            try {
                                mobile.setLastWeekTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                            } catch (NumberFormatException e) {
                                mobile.setLastWeekTransfer(MOBILE_VALUE_SESSION);
                                Logs.getLogs(context).saveExceptionToFile(e);
                            }
                        } else {
                            mobile.setLastWeekTransfer(MOBILE_VALUE_SESSION);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if (c != null && !c.isClosed()) c.close();
                    c = null;
                }

                try {
                    Date today = new Date();
                    Calendar calendarFrom = new GregorianCalendar();
                    calendarFrom.setTime(today);
                    // Rolling thirty dates, including today.
                    calendarFrom.add(Calendar.DAY_OF_MONTH, -29);
                    String dateFrom = format.format(calendarFrom.getTime());
                    String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '" + dateFrom + "'"; //NON-NLS

                    c = networkHandler.getRawNetworkEntry(query);
                    if (c.moveToFirst()) {
                        String sum = String.valueOf(c.getLong(0));
                        if (sum != null) {
                            try {
                                mobile.setLastMonthTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                            } catch (NumberFormatException e) {
                                mobile.setLastMonthTransfer(MOBILE_VALUE_SESSION);
                                Logs.getLogs(context).saveExceptionToFile(e);
                            }
                        } else {
                            mobile.setLastMonthTransfer(MOBILE_VALUE_SESSION);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if (c != null && !c.isClosed()) c.close();
                    c = null;
                }

                String accountPeriodDate = DataContext.getInstance(context).getMobileDateAccountPeriod();
                if (accountPeriodDate.length() > 0) {
                    try {
                    	// Account-period week window: the later of the period start and six days
                    	// ago, as in wirelessHandler.
                    	Date accountPeriod = format.parse(accountPeriodDate);
                        Calendar accountPeriodCal = Calendar.getInstance();
                        accountPeriodCal.setTime(accountPeriod);
                        Date today = new Date();
                        Calendar calendarFrom = new GregorianCalendar();
                        calendarFrom.setTime(today);
                        calendarFrom.add(Calendar.DAY_OF_MONTH, -6);
                        String dateFrom;
                        if(accountPeriodCal.getTimeInMillis() < calendarFrom.getTimeInMillis()) {
                            dateFrom = format.format(calendarFrom.getTime());
                        } else {
                            dateFrom = format.format(accountPeriodCal.getTime());
                        }
                        String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '" + dateFrom + "'"; //NON-NLS

                        c = networkHandler.getRawNetworkEntry(query);
                        if (c.moveToFirst()) {
                            String sum = String.valueOf(c.getLong(0));
                            if (sum != null) {
                                try {
                                    mobile.setAccountPeriodWeek(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                                } catch (NumberFormatException e) {
                                    mobile.setAccountPeriodWeek(MOBILE_VALUE_SESSION);
                                    Logs.getLogs(context).saveExceptionToFile(e);
                                }
                            } else {
                                mobile.setAccountPeriodWeek(MOBILE_VALUE_SESSION);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if (c != null && !c.isClosed()) c.close();
                        c = null;
                    }
                }

                accountPeriodDate = DataContext.getInstance(context).getMobileDateAccountPeriod();
                if (accountPeriodDate.length() > 0) {
                    try {
                        // Account month for M rows. The stored period start is placed between
                        // single quotes without escaping.
                        String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '" + accountPeriodDate + "'"; //NON-NLS

                        c = networkHandler.getRawNetworkEntry(query);
                        if (c.moveToFirst()) {
                            String sum = String.valueOf(c.getLong(0));
                            if (sum != null) {
                                try {
                                    mobile.setAccountPeriodMonth(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                                } catch (NumberFormatException e) {
                                    mobile.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
                                    Logs.getLogs(context).saveExceptionToFile(e);
                                }
                            } else {
                                mobile.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if (c != null && !c.isClosed()) c.close();
                        c = null;
                    }

                    // Roaming account-period total, with the session added only while roaming is
                    // active.
                    if (countRoaming) {
                        try {
                            String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('R') and updstmp >= '" + accountPeriodDate + "'"; //NON-NLS
                            c = networkHandler.getRawNetworkEntry(query);
                            if (c.moveToFirst()) {
                                String sum = String.valueOf(c.getLong(0));
                                if (roamingActive) {
                                    if (sum != null) {
                                        try {
                                            mobile.setRoamingPeriodMonth(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                                        } catch (NumberFormatException e) {
                                            mobile.setRoamingPeriodMonth(MOBILE_VALUE_SESSION);
                                            Logs.getLogs(context).saveExceptionToFile(e);
                                        }
                                    } else {
                                        mobile.setRoamingPeriodMonth(MOBILE_VALUE_SESSION);
                                    }
                                } else {
                                    if (sum != null) {
                                        try {
                                            mobile.setRoamingPeriodMonth(Long.parseLong(sum));
                                        } catch (NumberFormatException e) {
                                            mobile.setRoamingPeriodMonth(0);
                                            Logs.getLogs(context).saveExceptionToFile(e);
                                        }
                                    } else {
                                        mobile.setRoamingPeriodMonth(0);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("BLAD", e.getMessage(), e.getCause());
                            Logs.getLogs(context).saveExceptionToFile(e);
                        } finally {
                            if (c != null && !c.isClosed()) c.close();
                            c = null;
                        }
                    }

                    // Tethering account-period total, with the session added only while tethered.
                    if (countTethering) {
                        try {
                            String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('T') and updstmp >= '" + accountPeriodDate + "'"; //NON-NLS

                            c = networkHandler.getRawNetworkEntry(query);
                            if (c.moveToFirst()) {
                                String sum = String.valueOf(c.getLong(0));
                                if (isTethered) {
                                    if (sum != null) {
                                        try {
                                            mobile.setTetheringPeriodMonth(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                                        } catch (NumberFormatException e) {
                                            mobile.setTetheringPeriodMonth(MOBILE_VALUE_SESSION);
                                            Logs.getLogs(context).saveExceptionToFile(e);
                                        }
                                    } else {
                                        mobile.setTetheringPeriodMonth(MOBILE_VALUE_SESSION);
                                    }
                                } else {
                                    if (sum != null) {
                                        try {
                                            mobile.setTetheringPeriodMonth(Long.parseLong(sum));
                                        } catch (NumberFormatException e) {
                                            mobile.setTetheringPeriodMonth(0);
                                            Logs.getLogs(context).saveExceptionToFile(e);
                                        }
                                    } else {
                                        mobile.setTetheringPeriodMonth(0);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("BLAD", e.getMessage(), e.getCause());
                            Logs.getLogs(context).saveExceptionToFile(e);
                        } finally {
                            if (c != null && !c.isClosed()) c.close();
                            c = null;
                        }
                    }
                }

                try {
                	// All M day rows plus the session. A failed parse gives 0.
                	c = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" AND TYPE=\"M\"");
                	if (c.moveToFirst()) {
                    	String sum = String.valueOf(c.getLong(0));
                    	if(sum != null) {
                    		try {
                    			mobile.setTotalTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                    		} catch(NumberFormatException e) {
                    			mobile.setTotalTransfer(0);
                                Logs.getLogs(context).saveExceptionToFile(e);
                    		}
                    	} else {
                    		mobile.setTotalTransfer(0);
                    	}
                	}
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }

                try {
					// The elapsed balance is kept in DataContext. In tethering mode,
					// elapsedTransfer is taken off it; a callback saves the new balance, while a
					// live run only shows it. Without tethering, a callback subtracts the rounded
					// amount and saves the result floored at 0: a balance of 10000 minus 2048
					// leaves 7952. A live run shows the balance minus the session.
					long elapsed = DataContext.getInstance(context).getElapsedSavedTransfer();
                	long elapsedDay = mobile.getElapsedTransfer();
					if(isTethering != null && isTethering.equals("Y")) {
						if(elapsedTransfer > 0 && activeCallBack && elapsed - elapsedTransfer > 0) {
							mobile.setElapsedTransfer(elapsed - elapsedTransfer);
                        	DataContext.getInstance(context).setElapsedSavedTransfer(elapsed - elapsedTransfer);
						} else if(elapsedDay - elapsedTransfer > 0)
							mobile.setElapsedTransfer(elapsed - elapsedTransfer);
						else
							mobile.setElapsedTransfer(0);
                    	// This check uses elapsedDay, which was read before any update above. If
                    	// that earlier value minus elapsedTransfer is negative, the shown balance
                    	// is forced to 0.
                    	if((elapsedDay - elapsedTransfer) < 0) {
                            mobile.setElapsedTransfer(0);
                        }
                    } else {
                    	if(MOBILE_ROUND_VALUE_TO_SAVE > 0 && activeCallBack) {
                    		if(elapsed - MOBILE_ROUND_VALUE_TO_SAVE > 0) {
								mobile.setElapsedTransfer(elapsed - MOBILE_ROUND_VALUE_TO_SAVE);
								DataContext.getInstance(context).setElapsedSavedTransfer(elapsed - MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
                    			mobile.setElapsedTransfer(0);
								DataContext.getInstance(context).setElapsedSavedTransfer(0);
							}
                    	} else {
                    		if(elapsed - MOBILE_VALUE_SESSION > 0)
								mobile.setElapsedTransfer(elapsed - MOBILE_VALUE_SESSION);
                    		else
                        		mobile.setElapsedTransfer(0);
						}
                    }

                    // After a callback the four tethering readings are set to zero, so the next
                    // tethering amount starts from new readings.
                    if(activeCallBack) {
                        pref.writeLong("TCVST", 0);
                        pref.writeLong("TCVT", 0);
                        pref.writeLong("TCVSR", 0);
                        pref.writeLong("TCVR", 0);
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }
			}
            } catch(Exception e) {
                // A failure outside the per-block catches ends up here, and the entity is then not
                // stored.
                Logs.getLogs(context).saveExceptionToFile(e);
                saved = false;
            } finally {
			    // Always cleared, whether or not the run succeeded. A following callback run
			    // therefore sees 0, and a live run recomputes the session from the counters.
			    MOBILE_VALUE_SESSION = 0;
            }
            if (saved) {
                // Only a successful run replaces DataContext's mobile entity.
                DataContext.getInstance(context).setMobileEntity(mobile);
            }
            return saved;
        } catch (Throwable thrown) {
            // Errors and unchecked exceptions leave the method unwrapped. rethrow$ never returns;
            // the throw statement is there only for the compiler.
            throw rethrow$(thrown);
        }
    }

	
	

	/**
	 * Takes the snapshot on an AsyncTask, so the call returns before any snapshot is written. The
	 * task writes to "appstrafficgsm" only when the type's text is "M", and to "appstraffic"
	 * otherwise.
	 */
	@Override
	public void startApplicationCounting(Type type, Context context) {
		// The constructor already set this.context; the passed context is used only when that
		// field is null.
		if (this.context == null) {
			this.context = context;
		}
		
		AsyncStartCountingApplications async = new AsyncStartCountingApplications();
		async.execute(type.toString());
	}
	
	/**
	 * Also asynchronous: in the background, growth since the snapshots is written to Apptraffic
	 * and the snapshots move forward.
	 */
	@Override
	public void stopApplicationCounting(Type type) {
		AsyncStopCountingApplications async = new AsyncStopCountingApplications();
		async.execute(type.toString());
	}
	
	/**
	 * Sums the stored per-app traffic of all uids from sinceDay days back, giving one result row
	 * per connection type.
	 */
	@Override
	public Application getTotalAppDatabasePeriodTraffic(Context c, int sinceDay) {
		
		long sent;
		long recv;
		String typeName;
		Application app = new Application(0, null, null);
		
		
		Date today = new Date();
		
		Calendar calToday = new GregorianCalendar();
		calToday.setTime(today);

		// calThen is the same Calendar object as calToday, so the subtraction moves both. With
		// sinceDay 7 on the 20th, the lower bound is the 13th.
		Calendar calThen = calToday;
		calThen.add(Calendar.DAY_OF_YEAR, -sinceDay);

		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = dtFormat.format(calThen.getTime());
		
		
		// GROUP BY type gives one row per type, so each setter below runs at most once per type.
		// Types other than mobile and Wi-Fi are ignored.
		Cursor dbCursor = appsHandler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + startDate + "' group by type");
		while (dbCursor.moveToNext()) {
			sent = dbCursor.getLong(0);
			recv = dbCursor.getLong(1);
			
			typeName = dbCursor.getString(2);
			if (typeName.equals(Type.MOBILE.toString())) {
				
				// Multiplying by 100, rounding and dividing by 100 returns the same long for any
				// value a double holds exactly: 1234 stays 1234.
				app.setMobileReceivedTransfer(Math.round((double) recv * 100) / 100);
				app.setMobileSentTransfer(Math.round((double) sent * 100) / 100);
			}
			else if (typeName.equals(Type.WIFI.toString())) {
				
				app.setWirelessReceivedTransfer(Math.round((double) recv * 100) / 100);
				app.setWirelessSentTransfer(Math.round((double) sent * 100) / 100);
			}
		}
		dbCursor.close();
		
		return app;
	}
	
	/**
	 * Adds up the live growth of each uid since its stored snapshot, for the connection being
	 * counted. With Wi-Fi counting on, the "appstraffic" store is read even when mobile is counted
	 * too.
	 */
	@Override
	public Application getTotalAppRunningTraffic(Context c) {
		Application app = new Application(0, null, null);
		
		Preference appsTrafficPrefs = null;
		int uid = 0;
		
		
		
		Preference monitor = new Preference(c);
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
				
				try {
					val = (AppTrafficUnit) appsTrafficPrefs.readObject(String.valueOf(uids[i]), AppTrafficUnit.class);
					
					long startWOptSent = 0;
					long startWOptRecv = 0;
					
					
					// A snapshot is used only when its type matches a counted connection: "M"
					// units under mobile counting, otherwise "W" units under Wi-Fi counting. Any
					// other snapshot is skipped.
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
					
					
					
					// The delta counts when neither live counter fell below the snapshot.
					// Snapshot 1000 sent and 5000 received, live 1000 and 8000, adds 0 and 3000.
					// Every other case adds zero for both directions.
					if (startWOptRecv >= val.getValueReceived() && startWOptSent >= val.getValueSent()) {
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
						
					
					// Mobile counting is checked first, so when both are on every accepted delta
					// goes to the mobile totals.
					if (mobileCounts) {
						app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + startWOptRecv);
						app.setMobileSentTransfer(app.getMobileSentTransfer() + startWOptSent);
					} 
					else if (wifiCounts) {
						app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + startWOptRecv);
						app.setWirelessSentTransfer(app.getWirelessSentTransfer() + startWOptSent);
					}
					
					
					
				} catch (Exception e) {
					// A failure for one uid is logged, and the loop goes on with the next uid.
					Log.d("BLAD", e.getMessage(), e.getCause());
					Logs logs = Logs.getLogs(c);
					logs.saveExceptionToFile(e);
				}
			}
		}
		return app;
	}
	
	/**
	 * Live growth of one uid since its snapshot, in the direction of the counted connection. For
	 * the com.google.android.youtube package, uid 1013's growth is added.
	 */
	@Override
	public Application getAppTrafficRunning(Application app) {
		Application temp = new Application(0, null, null);
		
		int uid = app.getUid();
		Preference appsTrafficPrefs = null;
		
		Preference monitor = new Preference(context);
		boolean wifiCounts = monitor.readString("WS").equals("C");
		boolean mobileCounts = monitor.readString("MS").equals("C");
		
		// The Wi-Fi store is chosen first when both connections are counted.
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
				
				

				// A counter below its snapshot gives no values, rather than a negative total.
				if (recv >= 0 && sent >= 0) {
					if (mobileCounts) {
						
						temp.setMobileReceivedTransfer(Math.round((double) recv * 100) / 100);
						temp.setMobileSentTransfer(Math.round((double) sent * 100) / 100);
					}
					else if (wifiCounts) {
						
						temp.setWirelessReceivedTransfer(Math.round((double) recv * 100) / 100);
						temp.setWirelessSentTransfer(Math.round((double) sent * 100) / 100);
					}
				}
			}
		}
		
		
		PackageManager pm = context.getPackageManager();
		// Only the first package of the uid decides whether uid 1013 is added.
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
								
								temp.setMobileReceivedTransfer(temp.getMobileReceivedTransfer() + (Math.round((double) recv * 100) / 100));
								temp.setMobileSentTransfer(temp.getMobileSentTransfer() + (Math.round((double) sent * 100) / 100));
							}
							else if (wifiCounts) {
								
								temp.setWirelessReceivedTransfer(temp.getWirelessReceivedTransfer() + (Math.round((double) recv * 100) / 100));
								temp.setWirelessSentTransfer(temp.getWirelessSentTransfer() + (Math.round((double) sent * 100) / 100));
							}
						}
					}
				}
			}
		}
		

		return temp;
	}
	
	/**
	 * Stored per-app traffic of one uid from sinceDay days back, by connection type. Uid 1013's
	 * rows are added when the uid's first package is com.google.android.youtube.
	 */
	@Override
	public Application getAppTrafficDB(int uid, int sinceDay) {
		long sent;
		long recv;
		Application app = new Application(0, null, null);
		String typeName;
		
		Date today = new Date();
		
		Calendar calToday = new GregorianCalendar();
		calToday.setTime(today);

		// As in the method above, calThen and calToday are the same object.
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
					
					app.setMobileReceivedTransfer(Math.round((double) recv * 100) / 100);
					app.setMobileSentTransfer(Math.round((double) sent * 100) / 100);
				}
				else if (typeName.equals(Type.WIFI.toString())) {
					
					app.setWirelessReceivedTransfer(Math.round((double) recv * 100) / 100);
					app.setWirelessSentTransfer(Math.round((double) sent * 100) / 100);
				}
			}
			
			
			PackageManager pm = context.getPackageManager();
			String[] pack = pm.getPackagesForUid(uid);
			
			if (pack != null) {
				if (pack[0].equals("com.google.android.youtube")) {
					// For YouTube also add the traffic of uid 1013
					dbCursor.close();
					// The same query for uid 1013; its values are added on top of the first uid's
					// values.
					dbCursor = appsHandler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + startDate + "' and uid=\"1013\" GROUP BY type");
					while (dbCursor.moveToNext()) {
						sent = dbCursor.getLong(0);
						recv = dbCursor.getLong(1);
						typeName = dbCursor.getString(2);
						if (typeName.equals(Type.MOBILE.toString())) {
							
							app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + Math.round((double) recv * 100) / 100);
							app.setMobileSentTransfer(app.getMobileSentTransfer() + Math.round((double) sent * 100) / 100);
						}
						else if (typeName.equals(Type.WIFI.toString())) {
							
							app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + Math.round((double) recv * 100) / 100);
							app.setWirelessSentTransfer(app.getWirelessSentTransfer() + Math.round((double) sent * 100) / 100);
						}
					}
				}
			}
			
		}
		catch (Exception e) {
			// On failure, the partly filled Application is still returned.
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


    /**
     * Fills applicationEntity with up to five apps ranked by traffic over the last period days,
     * plus an "Other" entry. Apps with equal totals are merged into one entry with joined names.
     * Network traffic that no app accounts for is then shared out among the entries by their share
     * of app traffic. Errors are logged, and applicationEntity is left unchanged.
     */
    @Override
    public void getTop5AppsForChart(IApplicationEntity applicationEntity, int period, boolean onlySaved){
        try{
            ArrayList<Application> userApplications = new ArrayList<>();

            Date today = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_YEAR, -period);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

            AndroidApplications androidAppsClass = new AndroidApplications();

            //Get raw uid
            int[] uid = null;
            // The live uid list is loaded only when onlySaved is false. The live branch below runs
            // only in that case, so uid is non-null there.
            if(!onlySaved){
                uid = androidAppsClass.LoadUidInfo(true, context);
            }

            //Totals seen so far and totals shared by more than one app
            ArrayList<String> uidTotals = new ArrayList<>();
            // uidTotals keeps each positive total seen, as text; a total met again goes into
            // uidDoubleApps, which later marks the apps to merge. Only the live branch fills these
            // lists.
            ArrayList<String> uidDoubleApps = new ArrayList<>();
            ArrayList<Application> finalUserApplications;

            //Get menager
            PackageManager pkMan = context.getPackageManager();

            //initialize preference
            Preference preference = new Preference(context);

            String wifi = preference.readString("WS");
            String mobile = preference.readString("MS");

            boolean isWirelessRead = wifi.equals("C");
            boolean isMobileRead = mobile.equals("C");

            // This local pref hides the field of the same name. It is the per-app snapshot store,
            // with Wi-Fi chosen first.
            Preference pref = null;
            if(isWirelessRead){
                pref = new Preference(context,"appstraffic");
            }

            else if(isMobileRead){
                pref = new Preference(context,"appstrafficgsm");
            }

            long totalMobile = 0;
            long totalWifi = 0;

            // Saved-data path, taken when neither connection is counted or when onlySaved is true.
            if((isMobileRead || isWirelessRead) == false || onlySaved == true){

                // Distinct uids with D rows since the start date; the array is sized from the
                // cursor's row count.
                Cursor cursor = networkHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic WHERE key = \"D\" and updstmp >='" + date + "' GROUP BY uid");
                int[] uids = new int[cursor.getCount()];

                int index = 0;
                while (cursor.moveToNext()) {
                    uids[index] = cursor.getInt(0);
                    index++;
                }
                cursor.close();

                ArrayList<Application> uidChecks = new ArrayList<>();

                // For each uid, sums of sent and received by type; the uid is kept only when its
                // total is positive.
                for(int i = 0; i < uids.length; i++){
                    Cursor cr = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type  FROM Apptraffic WHERE key = \"D\" and updstmp >='" + date + "'  and uid=\"" + uids[i] + "\" GROUP BY type");

                    Application uidChecksApp = new Application(uids[i], null, null);
                    while (cr.moveToNext()) {

                        long sent = cr.getLong(0);
                        long received = cr.getLong(1);
                        String type = cr.getString(2);

                        if(type.equals(Type.MOBILE.toString())){
                            // This leaves the value unchanged, e.g. 1234 becomes 123400.0, then
                            // 123400 after rounding, then returns to 1234.
                            uidChecksApp.setMobileReceivedTransfer(Math.round((double) received * 100) / 100);
                            uidChecksApp.setMobileSentTransfer(Math.round((double) sent * 100) / 100);
                        }

                        else if(type.equals(Type.WIFI.toString())){
                            uidChecksApp.setWirelessReceivedTransfer(Math.round((double) received * 100) / 100);
                            uidChecksApp.setWirelessSentTransfer(Math.round((double) sent * 100) / 100);
                        }
                    }

                    cr.close();
                    //If is not 0, add it to list of applications
                    if(uidChecksApp.getTotal() > 0){
                        uidChecks.add(uidChecksApp);
                        totalMobile += uidChecksApp.getMobileReceivedTransfer() + uidChecksApp.getMobileSentTransfer();
                        totalWifi += uidChecksApp.getWirelessReceivedTransfer() + uidChecksApp.getWirelessSentTransfer();
                    }
                }

                //If data is taken only from db, that it`s all but if not get names
                if(onlySaved == false){

                    for(Application app : uidChecks){
                        //Package name
                        String[] pkNames = pkMan.getPackagesForUid(app.getUid());
                        // When several packages share a uid, the downloads provider's package
                        // supplies the name and package name, if it is among them.
                        if(pkNames != null && pkNames.length > 1){
                            for(int i = 0; i < pkNames.length; i++){
                                if(pkNames[i].equals("com.android.providers.downloads")){
                                    String appName = AndroidApplications.getAppName(context.getApplicationContext(), AndroidApplications.getAppInfo(context.getApplicationContext(), pkNames[i]));
                                    app.setPackageName(pkNames[i]);
                                    app.setName(appName);
                                    break;
                                }
                            }
                        }
                        // Otherwise the first package names the app.
                        if(pkNames != null && pkNames.length > 0){
                            if(app.getName() == null || app.getName().equals("")){
                                String appName = AndroidApplications.getAppName(context.getApplicationContext(), AndroidApplications.getAppInfo(context.getApplicationContext(), pkNames[0]));
                                app.setPackageName(pkNames[0]);
                                app.setName(appName);
                            }
                            //If it is YouTube then check for raw download data
                            if(pkNames[0].equals("com.google.android.youtube")){

                                // The com.google.android.youtube entry also takes uid 1013's
                                // stored rows.
                                Cursor crs = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + date + "'  and uid=\"" + String.valueOf(1013) + "\" group by type");

                                while (crs.moveToNext()) {

                                    long sent = crs.getLong(0);
                                    long received = crs.getLong(1);
                                    String type = crs.getString(2);

                                    if(type.equals(Type.MOBILE.toString())){
                                        app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + Math.round((double) received * 100) / 100);
                                        app.setMobileSentTransfer(app.getMobileSentTransfer() + Math.round((double) sent * 100) / 100);
                                    }

                                    else if(type.equals(Type.WIFI.toString())){
                                        app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + Math.round((double) received * 100) / 100);
                                        app.setWirelessSentTransfer(app.getWirelessSentTransfer() + Math.round((double) sent * 100) / 100);
                                    }
                                }
                                crs.close();

                            }
                        }
                        //If it is not 0 bytes, add to list
                        if(app.getTotal() > 0 && app.getName() != null){
                            userApplications.add(app);
                            totalMobile += app.getMobileReceivedTransfer() + app.getMobileSentTransfer();
                            totalWifi += app.getWirelessReceivedTransfer() + app.getWirelessSentTransfer();
                        }
                    }

                }

                else{
                    // With onlySaved, the unnamed uid totals are the list.
                    userApplications = uidChecks;
                }
            }

            else{

                //Mobile and wireless is monitored get all results and then get from db
                for(int i = 0; i < uid.length; i++){
                    String uidString = String.valueOf(uid[i]);
                    Application uidCheckApp = new Application(uid[i], "", null);
                    // Uid 1013 is not listed on its own; its traffic is added to the
                    // com.google.android.youtube entry instead.
                    if(Integer.valueOf(uidString) != 1013){
                        //Check if the previous data is saved
                        AppTrafficUnit appTraffic = (AppTrafficUnit) pref.readObject(uidString, AppTrafficUnit.class);
                        long sentD = 0;
                        long receivedD = 0;
                        long currentSent = Device.getInstance(context).readUidSentData(uid[i], context);
                        long currentReceived = Device.getInstance(context).readUidReceivedData(uid[i], context);
                        // Live growth since the snapshot goes only to the counted direction,
                        // mobile first. Without a snapshot the app starts at 0.
                        if(appTraffic != null){
                            sentD = currentSent - appTraffic.getValueSent();
                            receivedD = currentReceived - appTraffic.getValueReceived();

                            if(isMobileRead){
                                uidCheckApp.setMobileSentTransfer(Math.round((double) sentD * 100) / 100);
                                uidCheckApp.setMobileReceivedTransfer(Math.round((double) receivedD * 100) / 100);
                            }

                            else if(isWirelessRead){
                                uidCheckApp.setWirelessReceivedTransfer(Math.round((double) receivedD * 100) / 100);
                                uidCheckApp.setWirelessSentTransfer(Math.round((double) sentD * 100) / 100);
                            }
                        }

                        // The duplicate check uses only the live growth, before stored rows are
                        // added. With totals 500, 700 and 500, only "500" goes into uidDoubleApps.
                        if(uidTotals.contains(String.valueOf(uidCheckApp.getTotal())) && uidCheckApp.getTotal() > 0){
                            uidDoubleApps.add(String.valueOf(uidCheckApp.getTotal()));
                        }

                        else if(!uidTotals.contains(String.valueOf(uidCheckApp.getTotal())) && uidCheckApp.getTotal() > 0){
                            uidTotals.add(String.valueOf(uidCheckApp.getTotal()));
                        }

                        // Stored rows are added on top of the live growth.
                        Cursor cursor = appsHandler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + date + "' and uid=\"" + uidString + "\" GROUP BY type");

                        while (cursor.moveToNext()) {

                            long sent = cursor.getLong(0);
                            long received = cursor.getLong(1);
                            String type = cursor.getString(2);

                            if(type.equals(Type.MOBILE.toString())){
                                uidCheckApp.setMobileReceivedTransfer(uidCheckApp.getMobileReceivedTransfer() + Math.round((double) received * 100) / 100);
                                uidCheckApp.setMobileSentTransfer(uidCheckApp.getMobileSentTransfer() + Math.round((double) sent * 100) / 100);
                            }

                            else if(type.equals(Type.WIFI.toString())){
                                uidCheckApp.setWirelessReceivedTransfer(uidCheckApp.getWirelessReceivedTransfer() + Math.round((double) received * 100) / 100);
                                uidCheckApp.setWirelessSentTransfer(uidCheckApp.getWirelessSentTransfer() + Math.round((double) sent * 100) / 100);
                            }
                        }

                        cursor.close();
                        //Package name
                        String[] pkNames = pkMan.getPackagesForUid(uidCheckApp.getUid());
                        if(pkNames != null && pkNames.length > 1){
                            for(int k = 0; k < pkNames.length; k++){
                                if(pkNames[k].equals("com.android.providers.downloads")){
                                    String appName = AndroidApplications.getAppName(context.getApplicationContext(), AndroidApplications.getAppInfo(context.getApplicationContext(), pkNames[k]));
                                    uidCheckApp.setPackageName(pkNames[k]);
                                    uidCheckApp.setName(appName);
                                    break;
                                }
                            }
                        }
                        if(pkNames != null && pkNames.length > 0){
                            if(uidCheckApp.getName() == null || uidCheckApp.getName().equals("")){
                                String appName = AndroidApplications.getAppName(context.getApplicationContext(), AndroidApplications.getAppInfo(context.getApplicationContext(), pkNames[0]));
                                uidCheckApp.setPackageName(pkNames[0]);
                                uidCheckApp.setName(appName);
                            }
                            //If it is YouTube then check for raw download data
                            if(pkNames[0].equals("com.google.android.youtube")){

                                AppTrafficUnit app1 = (AppTrafficUnit) pref.readObject(String.valueOf(1013), AppTrafficUnit.class);
                                long sentD1 = 0;
                                long receivedD1 = 0;
                                long currentSent1 = Device.getInstance(context).readUidSentData(1013, context);
                                long currentReceived1 = Device.getInstance(context).readUidReceivedData(1013, context);
                                if(app1 != null){
                                    sentD1 = currentSent1 - app1.getValueSent();
                                    receivedD1 = currentReceived1 - app1.getValueReceived();

                                    if(isMobileRead){
                                        uidCheckApp.setMobileReceivedTransfer(uidCheckApp.getMobileReceivedTransfer() + Math.round((double) receivedD1 * 100) / 100);
                                        uidCheckApp.setMobileSentTransfer(uidCheckApp.getMobileSentTransfer() + Math.round((double) sentD1 * 100) / 100);
                                    }

                                    else if(isWirelessRead){
                                        uidCheckApp.setWirelessReceivedTransfer(uidCheckApp.getWirelessReceivedTransfer() + Math.round((double) receivedD1 * 100) / 100);
                                        uidCheckApp.setWirelessSentTransfer(uidCheckApp.getWirelessSentTransfer() + Math.round((double) sentD1 * 100) / 100);
                                    }

                                    // If uid 1013's counter fell below its snapshot, the snapshot
                                    // moves to the current reading.
                                    if(sentD1 < 0 || receivedD1 < 0){
                                        app1.setValueReceived(currentReceived1);
                                        app1.setValueSent(currentSent1);
                                        pref.writeObject(String.valueOf(app1.getUid()), app1);
                                    }

                                }

                                Cursor crs = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + date + "'  and uid=\"" + String.valueOf(1013) + "\" group by type");

                                while (crs.moveToNext()) {

                                    long sent = crs.getLong(0);
                                    long received = crs.getLong(1);
                                    String type = crs.getString(2);

                                    if(type.equals(Type.MOBILE.toString())){
                                        uidCheckApp.setMobileReceivedTransfer(uidCheckApp.getMobileReceivedTransfer() + Math.round((double) received * 100) / 100);
                                        uidCheckApp.setMobileSentTransfer(uidCheckApp.getMobileSentTransfer() + Math.round((double) sent * 100) / 100);
                                    }

                                    else if(type.equals(Type.WIFI.toString())){
                                        uidCheckApp.setWirelessReceivedTransfer(uidCheckApp.getWirelessReceivedTransfer() + Math.round((double) received * 100) / 100);
                                        uidCheckApp.setWirelessSentTransfer(uidCheckApp.getWirelessSentTransfer() + Math.round((double) sent * 100) / 100);
                                    }
                                }
                                crs.close();

                            }
                        }
                        //If it is not 0 bytes, add to list
                        if(uidCheckApp.getTotal() > 0 && uidCheckApp.getName() != null){
                            userApplications.add(uidCheckApp);
                            totalMobile += uidCheckApp.getMobileReceivedTransfer() + uidCheckApp.getMobileSentTransfer();
                            totalWifi += uidCheckApp.getWirelessReceivedTransfer() + uidCheckApp.getWirelessSentTransfer();
                        }
                    }
                }
            }

            //Filter possible multiplied apps
            Set<String> uniqueAps = new HashSet<>(uidDoubleApps);
            ArrayList<Application> newAppList = new ArrayList<>();
            finalUserApplications = new ArrayList<>();
            Map<String, String> mspObj = new HashMap<String, String>();
            ArrayList<Application> clone = new ArrayList<>(userApplications);

            // For apps whose total is marked as a duplicate, the first keeps its entry and name,
            // and later ones only add their names. Two apps A and B at 5000 each become one entry
            // named "A, B". Other apps pass through unchanged.
            for(Application app : userApplications){

                if(uniqueAps.contains(String.valueOf(app.getTotal())) && app.getTotal() > 0){

                    boolean canRemove = mspObj.get(String.valueOf(app.getTotal())) == null;
                    if(canRemove){
                        mspObj.put(String.valueOf(app.getTotal()),app.getName());
                        finalUserApplications.add(app);
                    }

                    else{
                        String appObj = mspObj.get(String.valueOf(app.getTotal()));
                        mspObj.put(String.valueOf(app.getTotal()),appObj + ", " + app.getName());
                    }
                }

                else{
                    newAppList.add(app);
                }
            }

            userApplications = newAppList;

            // Merged entries are rebuilt with the joined name and with the first app's uid, icon
            // and traffic, then appended to the list.
            for(Application appSec : finalUserApplications){
                String name = mspObj.get(String.valueOf(appSec.getTotal()));
                Application application = new Application(appSec.getUid(),name,appSec.getIcon());
                application.setMobileReceivedTransfer(appSec.getMobileReceivedTransfer());
                application.setMobileSentTransfer(appSec.getMobileSentTransfer());
                application.setWirelessReceivedTransfer(appSec.getWirelessReceivedTransfer());
                application.setWirelessSentTransfer(appSec.getWirelessSentTransfer());
                userApplications.add(application);
            }


            //Ordany apps
            Collections.sort(userApplications);

            //New array
            ArrayList<Application> newApp = new ArrayList<>();

            // Keeps at most five entries: the first five after sorting, or all of them when there
            // are fewer.
            int num = 5;
            if(userApplications.size() > num){
                num = 5;
            }
            else{
                num = userApplications.size();
            }

            for(int i = 0; i < num; i++){
                newApp.add(userApplications.get(i));
            }

            //Add new application
            long totalReceivedMobile = 0;
            long totalReceivedWireless = 0;
            long totalSentMobile = 0;
            long totalSentWireless = 0;

            // Everything from index 5 on is summed into "Other", which is appended even when it is
            // empty.
            for(int i = 5; i < userApplications.size(); i++){
                Application app = userApplications.get(i);
                totalReceivedMobile += app.getMobileReceivedTransfer();
                totalSentMobile += app.getMobileSentTransfer();
                totalReceivedWireless += app.getWirelessReceivedTransfer();
                totalSentWireless += app.getWirelessSentTransfer();
            }

            Application other = new Application(0, "" + "Other", null);
            other.setMobileReceivedTransfer(totalReceivedMobile);
            other.setMobileSentTransfer(totalSentMobile);
            other.setWirelessReceivedTransfer(totalReceivedWireless);
            other.setWirelessSentTransfer(totalSentWireless);

            newApp.add(other);
            userApplications = newApp;

            //Spread traffic not assigned to any app over the apps by their share
            IEntity[] entity = getNetworkTrafficForPeriod(period);
            // Index 0 of getNetworkTrafficForPeriod is Wi-Fi and index 1 is mobile. Their
            // AccountPeriodMonth fields hold the stored sum plus the live session for the same
            // period.
            long total = entity[0].getAccountPeriodMonth();
            long totalGsm = entity[1].getAccountPeriodMonth();
            // Network traffic not covered by the app totals, floored at 0.
            long gsmTotal = totalGsm - totalMobile;
            if(gsmTotal <= 0){
                gsmTotal = 0;
            }
            long wifiTotal = total - totalWifi;
            if(wifiTotal <= 0){
                wifiTotal = 0;
            }

            // Each entry, Other included, gets a share of the uncovered traffic by its share of
            // the app total, split by its received ratio. Example: Wi-Fi total 1000, an entry at
            // 200 received and 50 sent, and 400 uncovered. The entry's 25% gives 100, so received
            // grows by 80 and sent by 20.
            for(Application app : userApplications){

                int percent = 0;
                if(totalWifi > 0){
                    percent = (int)((app.getWirelessReceivedTransfer() + app.getWirelessSentTransfer()) * 100 / totalWifi);
                }

                long currentUsageWifi = (percent * wifiTotal) / 100;

                int percentOfReceived = 0;
                if((app.getWirelessReceivedTransfer() + app.getWirelessSentTransfer()) > 0){
                    percentOfReceived = (int)((app.getWirelessReceivedTransfer() * 100) / (app.getWirelessReceivedTransfer() + app.getWirelessSentTransfer()));
                }

                app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + ((currentUsageWifi * percentOfReceived) / 100));
                app.setWirelessSentTransfer(app.getWirelessSentTransfer() + ((currentUsageWifi * (100 - percentOfReceived)) / 100));

                if(totalMobile > 0){
                    percent = (int)((app.getMobileReceivedTransfer() + app.getMobileSentTransfer()) * 100 / totalMobile);
                }

                else{
                    percent = 0;
                }

                long currentUsageMobile = (percent * gsmTotal) / 100;

                // percentOfReceived is recomputed only when the entry has mobile traffic.
                // Otherwise the Wi-Fi value remains, but the entry's mobile share is then 0, so
                // nothing is added.
                if((app.getMobileReceivedTransfer() + app.getMobileSentTransfer()) > 0){
                    percentOfReceived = (int)((app.getMobileReceivedTransfer() * 100) / (app.getMobileReceivedTransfer() + app.getMobileSentTransfer()));
                }

                app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + ((currentUsageMobile * percentOfReceived) / 100));
                app.setMobileSentTransfer(app.getMobileSentTransfer() + ((currentUsageMobile * (100 - percentOfReceived)) / 100));
            }

            // Only a run without exceptions reaches this setter.
            applicationEntity.setUserApplications(userApplications);

        }

        catch (Exception e) {
            Logs.getLogs(context).saveExceptionToFile(e);
            e.printStackTrace();
        }
    }


    /**
     * Sorts installed applications into user and system lists, keeping only those
     * that request the network permission.
     */
    @Override
    public void applicationExcludeIncludeHandler(IApplicationEntity callback) {
        // Every uid from loadAllApps first becomes a bare Application. Each one is then named,
        // given a resized icon and checked for a requested permission whose name contains
        // "INTERNET".
        ArrayList<Application> lagAppList = new ArrayList<>();
        ArrayList<Application> systemApps = new ArrayList<>();
        ArrayList<Application> userApps = new ArrayList<>();
        AndroidApplications net = new AndroidApplications();

        int[] uids = net.loadAllApps(context);

        Preference p = new Preference(context);
        // SORT_ID is static and selects the ordering that the Collections.sort calls at the end
        // use; it is set back to -1 after sorting.
        Application.SORT_ID = 3;
        PackageManager pm = context.getPackageManager();
        String appName;
        Drawable appIcon;
        for (int i = 0; i < uids.length; i++) {
            Application ap = new Application(uids[i], null, null);
            lagAppList.add(ap);
        }
        for (Application ap : lagAppList) {
            try {
                int uid = ap.getUid();
                String[] pkgNames = pm.getPackagesForUid(uid);
                if (pkgNames != null) {
                    String pack = pkgNames[0];
                    if (pack.equals("com.google.android.youtube")) {
                    }
                    ApplicationInfo info = null;

                    // Shared uids prefer the downloads provider package
                    if(pkgNames.length > 1) {

                        for (int pNames = 0; pNames < pkgNames.length; pNames++) {
                            if (pkgNames[pNames].equals("com.android.providers.downloads")) {
                                info = AndroidApplications.getAppInfo(
                                        context.getApplicationContext(), pkgNames[pNames]);
                                appName = AndroidApplications.getAppName(
                                        context.getApplicationContext(), info);
                                appIcon =    AndroidApplications.getApIcon(
                                        context.getApplicationContext(), pkgNames[pNames]);
                                break;
                            }
                        }
                    }


                    // Without the downloads provider, the application info comes from the first
                    // package.
                    if (info == null) {
                        info = AndroidApplications.getAppInfo(
                                context.getApplicationContext(), pkgNames[0]);
                    }

                    // The name comes from info, which may be the downloads provider's, while the
                    // icon always comes from the first package.
                    appName = AndroidApplications.getAppName(context.getApplicationContext(), info);
                    appIcon = AndroidApplications.getApIcon(context.getApplicationContext(), pkgNames[0]);
                    // Names longer than 28 characters keep their first 28 and get "..", so a
                    // 35-character name becomes 30 characters.
                    if (appName.length() > 28) {
                        appName = appName.substring(0, 28) + "..";
                    }
                    // The icon edge is 32, raised to 48 when the scaled width factor is above 1
                    // and lowered to 24 when it is below 1.
                    int size = 32;
                    float scale = ResolutionUtils.getScaledWidth(context);

                    if (scale > 1) {
                        size = 48;
                    } else if (scale < 1) {
                        size = 24;
                    }

                    Application application = null;
                    if (appName != null && appIcon != null) {
                        // Icon to bitmap, first match wins. Adaptive icons on API 26 and above go
                        // through AppIconHelperV26. State lists use their current drawable, which
                        // must be a BitmapDrawable or the cast throws and the catch skips the app.
                        // Bitmaps are used directly, and vectors on API 21 and above become a
                        // bitmap of their intrinsic size. A null info gives the package "sys".
                        if (Build.VERSION.SDK_INT >= 26 && appIcon instanceof AdaptiveIconDrawable) {
                            Bitmap appBitmap = AppIconHelperV26.getAppIcon(pm, info.packageName);

                            application = new Application(uid, appName, PhotoUtil.resizeImage(appBitmap, size, size), info.packageName);
                        } else if (appIcon instanceof StateListDrawable) {
                            StateListDrawable statelistdrawable = (StateListDrawable) appIcon;
                            Drawable draw = statelistdrawable.getCurrent();
                            Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();

                            application = new Application(uid, appName,
                                    PhotoUtil.resizeImage(bitmap, size, size), info.packageName);

                        } else if (info != null && appIcon instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) appIcon).getBitmap();
                            application = new Application(uid, appName,
                                    PhotoUtil.resizeImage(bitmap, size, size), info.packageName);
                        } else if (appIcon instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) appIcon).getBitmap();
                            application = new Application(uid, appName,
                                    PhotoUtil.resizeImage(bitmap, size, size), "sys");

                        } else if (Build.VERSION.SDK_INT >= 21
                                && info != null && appIcon instanceof VectorDrawable) {
                            Bitmap bitmap = Bitmap.createBitmap(
                                    ((VectorDrawable) appIcon).getIntrinsicWidth(),
                                    ((VectorDrawable) appIcon).getIntrinsicHeight(),
                                    Bitmap.Config.ARGB_8888);
                            application = new Application(uid, appName,
                                    PhotoUtil.resizeImage(bitmap, size, size), info.packageName);

                        } else if (Build.VERSION.SDK_INT >= 21
                                && appIcon instanceof VectorDrawable) {

                            Bitmap bitmap = Bitmap.createBitmap(
                                    ((VectorDrawable) appIcon).getIntrinsicWidth(),
                                    ((VectorDrawable) appIcon).getIntrinsicHeight(),
                                    Bitmap.Config.ARGB_8888);
                            application = new Application(uid, appName,
                                    PhotoUtil.resizeImage(bitmap, size, size), "sys");

                        }
                        // Any other drawable type goes through
                        // StorageHandlerNewApi.drawableToBitmap.
                        if (application == null) {
                            application = new Application(uid, appName, StorageHandlerNewApi.drawableToBitmap(appIcon, size),
                                    info != null ? info.packageName : "sys");
                        }

                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
                            String[] permissions = packageInfo.requestedPermissions;

                            if (permissions != null) {
                                for (int perm = 0; perm < permissions.length; perm++) {
                                    // Any requested permission whose name contains "INTERNET"
                                    // marks the app.
                                    if (permissions[perm].contains("INTERNET")) {
                                        application.setNetworkPermission(true);
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Without application info the app counts as a system app
                        boolean systemApp = true;
                        if (info != null) {
                            systemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        }
                        // Apps without that permission go to neither list. For apps with it,
                        // FLAG_SYSTEM decides between the system list and the user list.
                        if (!systemApp && application.isNetworkPermission()) {
                            userApps.add(application);
                        } else {
                            if (application.isNetworkPermission()) {
                                systemApps.add(application);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logs l = Logs.getLogs(context);
                l.saveExceptionToFile(e);
                e.printStackTrace();
            }
        }
        // Both lists are sorted while SORT_ID is 3, then it is set back to -1.
        Collections.sort(userApps);
        Collections.sort(systemApps);
        Application.SORT_ID = -1;

        callback.setUserApplications(userApps);
        callback.setSystemApplications(systemApps);
    }

  /**
   * Fills appEntity with user and system apps that have traffic in the last days days, including
   * live growth when a connection is counted. When no app has traffic, uids are listed with zero
   * traffic instead.
   */
  @Override
  public void applicationHandler(IApplicationEntity appEntity, int days) {
    try {
      Preference sp = new Preference(context);
      final boolean wifi = sp.readString("WS").equals("C");
      final boolean mobile = sp.readString("MS").equals("C");
      int[] uid = null;
      if (wifi || mobile) {
        AndroidApplications ai = new AndroidApplications();
        uid = ai.LoadUidInfo(true, context);
      }

      Date d = new Date();
      java.util.Calendar cal = new GregorianCalendar();
      cal.setTime(d);
      cal.add(Calendar.DAY_OF_YEAR, -days);

      SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd");
      String dateCriteria = F.format(cal.getTime());
      // The sort order comes from "KASO" and applies to both Collections.sort calls at the end.
      Application.SORT_ID = sp.readInt("KASO");

      Preference obj = null;
      if (wifi) obj = new Preference(context, "appstraffic");
      else if (mobile) obj = new Preference(context, "appstrafficgsm");

      ArrayList<Application> applicationsList = new ArrayList<Application>();
      Cursor c = null;

      if (mobile || wifi) {
        for (int i = 0; i < uid.length; i++) {
          Application apps = new Application(uid[i], null, null);
          AppTrafficUnit a = (AppTrafficUnit) obj.readObject(String.valueOf(apps.getUid()), AppTrafficUnit.class);
          long sent = Device.getInstance(context).readUidSentData(apps.getUid(), context);
          long rec = Device.getInstance(context).readUidReceivedData(apps.getUid(), context);
          if (a != null) {
            long asent = sent - a.getValueSent();
            long arec = rec - a.getValueReceived();
            // Mobile counting is checked first, so with both on only a non-negative mobile delta
            // is recorded. With only Wi-Fi counted, non-negative deltas go to Wi-Fi.
            if (mobile && asent >= 0 && arec >= 0) {
              apps.setMobileReceivedTransfer(Math.round((double) arec * 100) / 100);
              apps.setMobileSentTransfer(Math.round((double) asent * 100) / 100);
            } else if (wifi) {
              if (asent >= 0 && arec >= 0) {
                apps.setWirelessReceivedTransfer(Math.round((double) arec * 100) / 100);
                apps.setWirelessSentTransfer(Math.round((double) asent * 100) / 100);
              }
            }
            // A counter that fell below its snapshot moves the snapshot to the current reading, so
            // growth is counted from there next time.
            if (asent < 0 || arec < 0) {
              a.setValueReceived(rec);
              a.setValueSent(sent);
              obj.writeObject(String.valueOf(a.getUid()), a);
            }
          }
          // Stored rows for the period are added on top of the live growth.
          c = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + dateCriteria + "'  and uid=\"" + String.valueOf(apps.getUid()) + "\" GROUP BY type");
          while (c.moveToNext()) {
            long tx = c.getLong(0);
            long rx = c.getLong(1);
            String con_type = c.getString(2);
            if (con_type.equals(Type.MOBILE.toString())) {
              apps.setMobileReceivedTransfer(apps.getMobileReceivedTransfer() + Math.round((double) rx * 100) / 100);
              apps.setMobileSentTransfer(apps.getMobileSentTransfer() + Math.round((double) tx * 100) / 100);
            } else if (con_type.equals(Type.WIFI.toString())) {
              apps.setWirelessReceivedTransfer(apps.getWirelessReceivedTransfer() + Math.round((double) rx * 100) / 100);
              apps.setWirelessSentTransfer(apps.getWirelessSentTransfer() + Math.round((double) tx * 100) / 100);
            }
          }
          c.close();
          if (apps.getTotal() > 0) {
            applicationsList.add(apps);
          }
        }
      } else {
        // Saved-data path: distinct uids with D rows, then sums by type for each uid. Here the
        // setters replace the values rather than add to them.
        c = networkHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic WHERE key = \"D\" and updstmp >='" + dateCriteria + "' GROUP BY uid");
        int[] a_uid = new int[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
          a_uid[i] = c.getInt(0);
          i++;
        }
        c.close();
        for (i = 0; i < a_uid.length; i++) {
          c = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type, uid FROM Apptraffic WHERE key = \"D\" and updstmp >='" + dateCriteria + "'  and uid=\"" + a_uid[i] + "\" GROUP BY type");
          Application apps = new Application(a_uid[i], null, null);
          while (c.moveToNext()) {
            long tx = c.getLong(0);
            long rx = c.getLong(1);
            String con_type = c.getString(2);
            c.getInt(3);
            if (con_type.equals(Type.MOBILE.toString())) {
              apps.setMobileReceivedTransfer(Math.round((double) rx * 100) / 100);
              apps.setMobileSentTransfer(Math.round((double) tx * 100) / 100);
            } else if (con_type.equals(Type.WIFI.toString())) {
              apps.setWirelessReceivedTransfer(Math.round((double) rx * 100) / 100);
              apps.setWirelessSentTransfer(Math.round((double) tx * 100) / 100);
            }
          }
          c.close();
          if (apps.getTotal() > 0) {
            applicationsList.add(apps);
          }
        }
      }

      // Fallback when nothing had traffic: up to 20 uids from stored rows. If there are still
      // none, uids come from the live list, where the break after adding index 51 gives at most
      // 52.
      if (applicationsList.size() == 0) {
        c = networkHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic WHERE key = \"D\" GROUP BY uid ORDER BY UPDSTMP LIMIT 20");
        while (c.moveToNext()) {
          int uiid = c.getInt(0);
          applicationsList.add(new Application(uiid, null, null));
        }
        if (applicationsList.size() == 0) {
          if (uid != null && uid.length > 0) {
            for (int i = 0; i < uid.length; i++) {
              applicationsList.add(new Application(uid[i], null, null));
              if (i > 50) {
                break;
              }
            }
          }
        }
      }

      PackageManager pm = context.getPackageManager();
      final ArrayList<Application> userApplications = new ArrayList<Application>();
      final ArrayList<Application> systemApplications = new ArrayList<Application>();
      for (Application appsObj : applicationsList) {
        try {
          int app_uid = appsObj.getUid();
          String[] s = pm.getPackagesForUid(app_uid);
          // Uids without a package are skipped.
          if (s == null) {
            continue;
          }
          // YouTube also gets the traffic counted for uid 1013 (media server)
          if (s != null && s[0].equals("com.google.android.youtube")) {
            // The com.google.android.youtube entry adds uid 1013's live growth, with the same
            // snapshot reset, and also its stored rows.
            if (mobile || wifi) {
              AppTrafficUnit a = (AppTrafficUnit) obj.readObject(String.valueOf(1013), AppTrafficUnit.class);
              long sent = Device.getInstance(context).readUidSentData(1013, context);
              long rec = Device.getInstance(context).readUidReceivedData(1013, context);
              if (a != null) {
                long asent = sent - a.getValueSent();
                long arec = rec - a.getValueReceived();
                if (mobile && asent >= 0 && arec >= 0) {
                  appsObj.setMobileReceivedTransfer(appsObj.getMobileReceivedTransfer() + Math.round((double) arec * 100) / 100);
                  appsObj.setMobileSentTransfer(appsObj.getMobileSentTransfer() + Math.round((double) asent * 100) / 100);
                } else if (wifi) {
                  if (asent >= 0 && arec >= 0) {
                    appsObj.setWirelessReceivedTransfer(appsObj.getWirelessReceivedTransfer() + Math.round((double) arec * 100) / 100);
                    appsObj.setWirelessSentTransfer(appsObj.getWirelessSentTransfer() + Math.round((double) asent * 100) / 100);
                  }
                }
                if (asent < 0 || arec < 0) {
                  a.setValueReceived(rec);
                  a.setValueSent(sent);
                  obj.writeObject(String.valueOf(a.getUid()), a);
                }
              }
            }
            c = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + dateCriteria + "'  and uid=\"" + String.valueOf(1013) + "\" GROUP BY type");
            while (c.moveToNext()) {
              long tx = c.getLong(0);
              long rx = c.getLong(1);
              String con_type = c.getString(2);
              if (con_type.equals(Type.MOBILE.toString())) {
                appsObj.setMobileReceivedTransfer(appsObj.getMobileReceivedTransfer() + Math.round((double) rx * 100) / 100);
                appsObj.setMobileSentTransfer(appsObj.getMobileSentTransfer() + Math.round((double) tx * 100) / 100);
              } else if (con_type.equals(Type.WIFI.toString())) {
                appsObj.setWirelessReceivedTransfer(appsObj.getWirelessReceivedTransfer() + Math.round((double) rx * 100) / 100);
                appsObj.setWirelessSentTransfer(appsObj.getWirelessSentTransfer() + Math.round((double) tx * 100) / 100);
              }
            }
          }
          // Among packages sharing the uid, prefer the downloads provider
          ApplicationInfo _appInfo = null;
          if (s != null && s.length > 1) {
            for (int j = 0; j < s.length; j++) {
              if (s[j].equals("com.android.providers.downloads")) {
                _appInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), s[j]);
                AndroidApplications.getAppName(context.getApplicationContext(), _appInfo);
                AndroidApplications.getApIcon(context.getApplicationContext(), s[j]);
                break;
              }
            }
          }
          // The info comes from the downloads provider when the uid is shared, and from the first
          // package otherwise; the icon always comes from the first package.
          if (_appInfo == null) {
            _appInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), s[0]);
          }
          String appName = AndroidApplications.getAppName(context.getApplicationContext(), _appInfo);
          Drawable aIcon = AndroidApplications.getApIcon(context.getApplicationContext(), s[0]);
          // Same 28-character cut as in applicationExcludeIncludeHandler.
          if (appName.length() > 28) {
            appName = appName.substring(0, 28) + "..";
          }

          // Same icon sizes and conversion order as in applicationExcludeIncludeHandler.
          int setSize = 32;
          final float density = ResolutionUtils.getScaledWidth(context);
          if (density > 1.0f) {
            setSize = 48;
          } else if (density < 1.0f) {
            setSize = 24;
          }
          Application tempApp = null;
          if (!(appName == null || aIcon == null)) {
            if (Build.VERSION.SDK_INT >= 26 && aIcon instanceof AdaptiveIconDrawable) {
              Bitmap bitmap = AppIconHelperV26.getAppIcon(pm, _appInfo.packageName);
              bitmap = PhotoUtil.resizeImage(bitmap, setSize, setSize);
              tempApp = new Application(app_uid, appName, bitmap, _appInfo.packageName);

            } else if (aIcon instanceof StateListDrawable) {
              StateListDrawable stateListDrawable = (StateListDrawable) aIcon;
              Drawable current = stateListDrawable.getCurrent();
              Bitmap bitmap = ((BitmapDrawable) current).getBitmap();
              bitmap = PhotoUtil.resizeImage(bitmap, setSize, setSize);
              tempApp = new Application(app_uid, appName, bitmap, _appInfo.packageName);
            } else if (_appInfo != null && aIcon instanceof BitmapDrawable) {
              Bitmap bitmap = ((BitmapDrawable) aIcon).getBitmap();
              bitmap = PhotoUtil.resizeImage(bitmap, setSize, setSize);
              tempApp = new Application(app_uid, appName, bitmap, _appInfo.packageName);
            } else if (aIcon instanceof BitmapDrawable) {
              Bitmap bitmap = ((BitmapDrawable) aIcon).getBitmap();
              bitmap = PhotoUtil.resizeImage(bitmap, setSize, setSize);
              tempApp = new Application(app_uid, appName, bitmap, "sys");
            } else if (Build.VERSION.SDK_INT >= 21 && _appInfo != null && (aIcon instanceof VectorDrawable)) {
              VectorDrawable vectorDrawable = (VectorDrawable) aIcon;
              Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
              bitmap = PhotoUtil.resizeImage(bitmap, setSize, setSize);
              tempApp = new Application(app_uid, appName, bitmap, _appInfo.packageName);
            } else if (Build.VERSION.SDK_INT >= 21 && (aIcon instanceof VectorDrawable)) {
              VectorDrawable vectorDrawable = (VectorDrawable) aIcon;

              Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
              bitmap = PhotoUtil.resizeImage(bitmap, setSize, setSize);
              tempApp = new Application(app_uid, appName, bitmap, "sys");
            }
            if (tempApp == null) {
              tempApp = new Application(app_uid, appName, StorageHandlerNewApi.drawableToBitmap(aIcon, setSize),
                  _appInfo != null ? _appInfo.packageName : "sys");
            }
            // Traffic is copied from the counting entry to the new entry that carries the name and
            // icon.
            tempApp.setMobileReceivedTransfer(appsObj.getMobileReceivedTransfer());
            tempApp.setMobileSentTransfer(appsObj.getMobileSentTransfer());
            tempApp.setWirelessReceivedTransfer(appsObj.getWirelessReceivedTransfer());
            tempApp.setWirelessSentTransfer(appsObj.getWirelessSentTransfer());
            boolean isSystemApp = true;
            if (_appInfo != null) {
              isSystemApp = ((_appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            }
            // There is no permission filter here: FLAG_SYSTEM alone puts every named app into one
            // of the two lists.
            if (!isSystemApp)
              userApplications.add(tempApp);
            else
              systemApplications.add(tempApp);
          }
        } catch (Exception e) {
          Logs.getLogs(context).saveExceptionToFile(e);
          e.printStackTrace();
        } finally {
          // c is closed after each app, which also covers the uid 1013 query.
          if (c != null && !c.isClosed()) c.close();
        }
      }
      Collections.sort(userApplications);
      Collections.sort(systemApplications);
      Application.SORT_ID = -1;
      appEntity.setUserApplications(userApplications);
      appEntity.setSystemApplications(systemApplications);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

/**
 * The Class StorageHandler.
 * The main class for retrieving and storing data to the database
 */
	
	
	/* (non-Javadoc)
	 * @see com.elreNia.database.IStorageHandler#getNetworkTrafficForPeriod(int periodLength)
	 */
	@Override
	public IEntity[] getNetworkTrafficForPeriod(int periodLength) 
	{
		
		// Returns Wi-Fi at index 0 and mobile at index 1, each with AccountPeriodMonth set to the
		// sum of its day rows from periodLength days back plus the live session. It also assigns
		// the WIRELESS_VALUE_TO_SAVE field that wirelessHandler uses, and may lower DataContext's
		// wireless start.
		Entity [] waWrapper;
		Entity mobileEntity = new Entity ("M");
		Entity wirelessEntity = new Entity ("W");

		Date d = new Date();
		Calendar c = new GregorianCalendar();		
		c.setTime(d);
		
		c.add(Calendar.DAY_OF_YEAR, -periodLength);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Lower bound of the period, as yyyy-MM-dd.
        String displayDate = df.format(c.getTime());
        Cursor cursor2 = null;

        // Get mobile data
        long mtraffic = Device.getInstance(context).readMobileReceivedData() +	
		Device.getInstance(context).readMobileSentData();	
		
		// Only a reading above the stored start gives a session value. Otherwise it stays 0 and
		// nothing is added to the sum below.
		long MOBILE_VALUE_SESSION = 0;
		if ((mtraffic - DataContext.getInstance(context).getMobileStartTransfer()) > 0)
			MOBILE_VALUE_SESSION = (mtraffic - DataContext.getInstance(context).getMobileStartTransfer());


		try {
			cursor2 = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+ displayDate + "'");
	 
			if (cursor2.moveToFirst()) {
				String tmp = String.valueOf(cursor2.getLong(0));

				try {
					// The stored mobile sum plus the live session.
					if (tmp != null) mobileEntity.setAccountPeriodMonth(Long.parseLong(tmp) + MOBILE_VALUE_SESSION);
					else mobileEntity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
				}  catch (NumberFormatException ex) {
					mobileEntity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
                    Logs.getLogs(context).saveExceptionToFile(ex);
				}
			}

		} catch (Exception e) {
			Log.d("BLAD", e.getMessage(), e.getCause());
            Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
			if (cursor2 != null)
				if (!cursor2.isClosed())
					cursor2.close();
		}
		
		// Get wireless data
		long wtraffic = Device.getInstance(context).readWirelessData();	
	    	
		// Wireless session with the same cases as the live mode of wirelessHandler, but without
		// the "WS" check. A reading above the start gives the difference; a reading below moves
		// the start down to it and counts 0.
		if (wtraffic > (DataContext.getInstance(context).getWirelessStartTransfer()))	 
			WIRELESS_VALUE_TO_SAVE = (wtraffic - DataContext.getInstance(context).getWirelessStartTransfer());
		else if (wtraffic < (DataContext.getInstance(context).getWirelessStartTransfer()))
		{
			WIRELESS_VALUE_TO_SAVE = 0;
			DataContext.getInstance(context).setWirelessStartTransfer(wtraffic);
		}
		else 
		    WIRELESS_VALUE_TO_SAVE = 0;
        // query wireless traffic for the period
        try {
		cursor2 = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('W') and updstmp >= '"+ displayDate + "'");		
		
		if (cursor2.moveToFirst()) {
			String tmp = String.valueOf(cursor2.getLong(0));
			try {
				if (tmp != null) wirelessEntity.setAccountPeriodMonth(Long.parseLong(tmp)+WIRELESS_VALUE_TO_SAVE);
				else wirelessEntity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
			} catch (NumberFormatException ex) {
				wirelessEntity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
                Logs.getLogs(context).saveExceptionToFile(ex);
			}
		}
        } catch (Exception e) {
            Log.d("BLAD", e.getMessage(), e.getCause());
            Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
            if (cursor2 != null)
                if (!cursor2.isClosed())
                    cursor2.close();
        }

        // The order matters to callers such as getTop5AppsForChart, which read index 0 as Wi-Fi
        // and index 1 as mobile.
        waWrapper = new Entity [2];
		waWrapper[0] = wirelessEntity;
		waWrapper[1] = mobileEntity;


		return waWrapper;		
	}

	/* (non-Javadoc)
	 * @see com.elreNia.database.IStorageHandler#requestMonthMobile()
	 */
	@Override
	public ArrayList<ArrayList> requestMonthMobile() {
		
		// Returns lists for mobile, Wi-Fi and, when "KHE" is "Y", the hotspot. Each list starts
		// with this month's total up to yesterday plus today's day value from DataContext. The
		// previous month's total follows, or 0 when that month has no rows.
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> listTmobile = new ArrayList<Double>();
		ArrayList<Double> listTwireless = new ArrayList<Double>();
        ArrayList<Double> listThotspot = new ArrayList<Double>();
		Cursor cursor = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		Calendar c = new GregorianCalendar();	
		c.setTime(d);
		// First day of the current month.
		c.set(Calendar.DATE, 1);
		String b_startmobile = df.format(c.getTime());
		Calendar c2 = new GregorianCalendar();	
		// Date.getMonth is zero-based, so subtracting one targets the previous month. In January
		// the lenient calendar rolls month -1 back to December of the prior year. Month and day
		// are set before the calendar is read, so a 31st does not roll over into this month.
		c2.set(Calendar.MONTH,(d.getMonth()-1));
		// First day of the previous month.
		c2.set(Calendar.DATE, 1);
		String startMonth = df.format(c2.getTime());
		// Reads the hotspot settings through the MobileCounter instance's store. The name is
		// trimmed and lowercased so it matches the hotspot row types.
		Preference preference = new Preference(MobileCounter.getInstance());
		String KH_name = preference.readString("KHN").trim().toLowerCase();
		String KH_enabled = preference.readString("KHE");


		try {


            c = new GregorianCalendar();
            c.setTime(d);
            c.add(Calendar.DATE, -1);

			// A new NetworkHandler is built for these chart queries rather than using the static
			// one.
			NetworkHandler nh =	new NetworkHandler(context.getApplicationContext());
			// This month from day 1 to yesterday, both inclusive. On the 1st the range is empty,
			// and the empty-list fallbacks below supply today's value.
			cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+ b_startmobile + "' and updstmp <='" + df.format(c.getTime()) + "' GROUP BY TYPE ");
			Double total = 0.0;

            // One row per type. Rows whose type is not "M", not "W" and not the enabled hotspot
            // name are ignored.
            while (cursor.moveToNext()) {
				String rawvalue = String.valueOf(cursor.getLong(0));
				String rawtype = cursor.getString(1); 
				
				if (rawtype != null && rawtype.compareTo("M") == 0) 
				{

                    // Today's live day traffic from DataContext is added to the stored sum.
                    total = Double.parseDouble(rawvalue);			
					total  = total+DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic();

					
					listTmobile.add(total);

                }
				else if (rawtype != null && rawtype.compareTo("W") == 0) {

					total = Double.parseDouble(rawvalue);		
					total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic();
					
					listTwireless.add(total);

                }
                else if (rawtype != null && rawtype.compareTo(KH_name) == 0 && KH_enabled.equals("Y")) {
                    total = Double.parseDouble(rawvalue);
                    total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday();


                    listThotspot.add(total);
                }

			}


			// No stored rows this month, so the list starts with today's value alone.
			if (listTmobile.isEmpty())
			    listTmobile.add((double) DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
			
			if (listTwireless.isEmpty())
			    listTwireless.add((double) DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());

            if (listThotspot.isEmpty() && KH_enabled.equals("Y"))
                listThotspot.add((double) DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday());

            cursor.close();
            // Previous month: from its first day up to, but not including, this month's first day.
            cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+ startMonth + "' and updstmp <'" + b_startmobile + "' GROUP BY TYPE");
							

			
			while (cursor.moveToNext()) {
				String rawvalue = String.valueOf(cursor.getLong(0));
				String rawtype = cursor.getString(1); 				
				if (rawtype != null && rawtype.compareTo("M") == 0) {

                    total = Double.parseDouble(rawvalue);				
					listTmobile.add(total);

                }
				else if (rawtype != null && rawtype.compareTo("W") == 0) {

					total = Double.parseDouble(rawvalue );				
					listTwireless.add(total);
                }
                else if (rawtype != null && rawtype.compareTo(KH_name) == 0 && KH_enabled.equals("Y")) {
                    total = Double.parseDouble(rawvalue );

                    listThotspot.add(total);
                }
			}

			// A single entry means the previous month had no rows, so 0 is added and the chart
			// gets two values.
			if (listTmobile.size() == 1)
			    listTmobile.add(0.0);
			
			
			if (listTwireless.size() == 1)
			    listTwireless.add(0.0);

            if (listThotspot.size() == 1 && KH_enabled.equals("Y"))
                listThotspot.add(0.0);

        } finally {
			if (cursor != null)
				if (!cursor.isClosed())
					cursor.close();
		}      
		result.add(listTmobile);
		result.add(listTwireless);
        if (KH_enabled.equals("Y"))
		    result.add(listThotspot);
		
		return result;	
	}


	/* (non-Javadoc)
	 * @see com.elreNia.database.IStorageHandler#requestTotal()
	 */
	@Override
	public ArrayList<ArrayList> requestTotal () {

		
		// Returns two single-entry lists, mobile then Wi-Fi. Each holds all stored day rows up to
		// yesterday plus today's day value from DataContext, or today's value alone when there are
		// no rows.
		ArrayList<Double> totalM = new ArrayList<Double>();
		ArrayList<Double> totalW = new ArrayList<Double>();
		Cursor cursor = null;

		try {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date();
			NetworkHandler nh =	new NetworkHandler(context.getApplicationContext());


			Calendar c = new GregorianCalendar();
			c.setTime(d);
			c.add(Calendar.DATE, -1);


			// Rows with a null type are left out of the grouped result.
			cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" AND updstmp<='"+ df.format(c.getTime())+ "' GROUP BY TYPE HAVING TYPE NOT NULL");

			while (cursor.moveToNext()) {

				String rawtype = cursor.getString(1); 
				String rawvalue = String.valueOf(cursor.getLong(0));
				if (rawtype != null && rawtype.compareTo("M") == 0) 
                {

                    double total = Double.parseDouble(rawvalue);
                    // Today's live day value is added to the all-time sum.
                    total = total+DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic();
                    totalM.add(total);

                }
                else if (rawtype != null && rawtype.compareTo("W") == 0) 
                {

                    double total = Double.parseDouble(rawvalue);
                    total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic();
                    totalW.add(total);
                }
			}


            
			if (totalM.isEmpty())
			    totalM.add((double) DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());			
			if (totalW.isEmpty())
			    totalW.add((double) DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());


            
            
		}  finally {
			if (cursor != null)
				if (!cursor.isClosed())
					cursor.close();
		}

		ArrayList<ArrayList> list = new ArrayList<ArrayList>();
		list.add(totalM);
		list.add(totalW);
	
		return list;
		
	}


	/* (non-Javadoc)
	 * @see com.elreNia.database.IStorageHandler#requestPeriodBilling ()
	 */
	@Override
	public ArrayList<ArrayList> requestPeriodBilling () {
		
		// Works like requestMonthMobile but is anchored on the account period start. The lists
		// hold the current period from its start to yesterday plus today's value, then the month
		// before the start. An empty start returns an empty list; an unparsable start returns the
		// lists gathered before parsing.
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> listTmobile = new ArrayList<Double>();
		ArrayList<Double> listTwireless = new ArrayList<Double>();
        ArrayList<Double> listThotspot = new ArrayList<Double>();
        Preference preference = new Preference(MobileCounter.getInstance());
        String KH_name = preference.readString("KHN").trim().toLowerCase();
        String KH_enabled = preference.readString("KHE");

        NetworkHandler nh =	new NetworkHandler(context.getApplicationContext());

        Cursor cursor = null;

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");	
		// Account period start from DataContext, read through the MobileCounter instance.
		String b_startMobile = DataContext.getInstance(MobileCounter.getInstance()).getMobileDateAccountPeriod();
		
		try {
			Calendar c = new GregorianCalendar();
			Date d = new Date();
			c.setTime(d);
			c.add(Calendar.DATE, -1);

            String yesterday = df.format(c.getTime());
			if (b_startMobile.length() > 0) {


			
				double total = 0;


				// Rows of the current period, from its start to yesterday, both inclusive.
				cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+ b_startMobile + "' AND updstmp<='" + yesterday+"' GROUP BY TYPE ");

				while (cursor.moveToNext())
                {
                            String rawvalue = String.valueOf(cursor.getLong(0));
                            String rawtype = cursor.getString(1);

                            if (rawtype != null && rawtype.compareTo("M") == 0)
                            {

                                total = Double.parseDouble(rawvalue);
                                total = total+DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic();

                                listTmobile.add(total);

                            }
                            else if (rawtype != null && rawtype.compareTo("W") == 0) {


                                total = Double.parseDouble(rawvalue);
                                total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic();
                                listTwireless.add(total);
                            }
                            else if (rawtype != null && rawtype.compareTo(KH_name) == 0 && KH_enabled.equals("Y")) {
                                total = Double.parseDouble(rawvalue);
                                total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday();
                                listThotspot.add(total);
                        }
                }

				
				if (listTmobile.isEmpty())
				    listTmobile.add((double) DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
				if (listTwireless.isEmpty())
				    listTwireless.add((double) DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());
				
				// The hotspot fallback is filled whatever "KHE" holds, but the list is returned
				// only when "KHE" is "Y".
				if (listThotspot.isEmpty())
					listThotspot.add((double) DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday());

				Date d_mobile = df.parse(b_startMobile);
					
				c = new GregorianCalendar();	
				// The lower bound is the period start moved back one month.
				c.setTime(d_mobile);
				// The previous period runs from one month before the start up to the start,
				// exclusive. A start on the 15th gives the 15th of the month before.
				c.add(Calendar.MONTH, -1);
				df.format(c.getTime());

				cursor.close();
				cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+ df.format(c.getTime()) + "'" + " and updstmp <'" + b_startMobile + "' GROUP BY TYPE");
								
				while (cursor.moveToNext()) {
					String rawvalue = String.valueOf(cursor.getLong(0));
					String rawtype = cursor.getString(1); 				
					if (rawtype != null && rawtype.compareTo("M") == 0) {

						total = Double.parseDouble(rawvalue );
						listTmobile.add(total);

					}
					else if (rawtype != null && rawtype.compareTo("W") == 0){

                        total = Double.parseDouble(rawvalue);

						listTwireless.add(total);
					}
                    else if (rawtype != null && rawtype.compareTo(KH_name) == 0 && KH_enabled.equals("Y")) {
                        total = Double.parseDouble(rawvalue);
                        listThotspot.add(total);
                    }
				}

				if (listTmobile.size() == 1)
				    listTmobile.add(0d);
				
				if (listTwireless.size() == 1)
				    listTwireless.add(0d);

                    if (listThotspot.size() == 1 && KH_enabled.equals("Y"))
                        listThotspot.add(0d);
                }
			else {
				// no account period start known
				return new ArrayList<ArrayList>();
			}
		} catch(ParseException e) {
			// an unparsable period start keeps the lists gathered so far
		} finally {
			if (cursor != null)
				if (!cursor.isClosed())
					cursor.close();
		}
		
		result.add(listTmobile);
		result.add(listTwireless);
        if (KH_enabled.equals("Y"))
		result.add(listThotspot);
		return result;	
	}


    /**
     * Builds daily values for one uid, newest first, starting today and going back at most seven
     * days. The first value adds the live growth since the snapshots of every counted connection
     * to today's stored rows; uid 1013 is included for com.google.android.youtube.
     */
    @Override
    public ArrayList<Double> requestChartWeekApps(int uid) {
        SimpleDateFormat sdf;
        Calendar c = null;
        Date date = null;
        ArrayList<Double> data = new ArrayList<Double>();
        Cursor cursor = null;
        PackageManager pm = context.getPackageManager();
        String packageName[] = pm.getPackagesForUid(uid);

        long mobileData = 0;
        long wifiData = 0;

        Preference preference = new Preference(context);
        boolean wifi = preference.readString("WS").equals("C") ? true : false;
        boolean mobile = preference.readString("MS").equals("C") ? true : false;

        // Mobile growth since the "appstrafficgsm" snapshot; without a snapshot it stays 0.
        if (mobile){
            Preference preference2 = new Preference(context, "appstrafficgsm");
            AppTrafficUnit appTrafficUnit = (AppTrafficUnit) preference2.readObject(Integer.toString(uid), AppTrafficUnit.class);
            long sent = Device.getInstance(context).readUidSentData(uid, context);
            long rec = Device.getInstance(context).readUidReceivedData(uid, context);

            if (appTrafficUnit != null) {
                sent -= appTrafficUnit.getValueSent();
                sent = Math.round((double) sent * 100)/100;
                rec -= appTrafficUnit.getValueReceived();
                rec = Math.round((double) rec * 100)/100;
                mobileData = rec + sent;
            }
            // YouTube traffic is counted together with uid 1013
            if (packageName != null && packageName[0].equals("com.google.android.youtube")){
                AppTrafficUnit appTrafficUnit2 = (AppTrafficUnit) preference2.readObject(Integer.toString(1013), AppTrafficUnit.class);
                long sentY = Device.getInstance(context).readUidSentData(1013, context);
                long recY = Device.getInstance(context).readUidReceivedData(1013, context);

                if (appTrafficUnit2 != null){
                    sentY -= appTrafficUnit2.getValueSent();
                    sentY = Math.round((double) sentY * 100)/100;
                    recY -= appTrafficUnit2.getValueReceived();
                    recY = Math.round((double) recY * 100)/100;
                    mobileData += recY;
                    mobileData += sentY;
                }
            }
        }
        // Wi-Fi growth is computed separately, and the two are added together below.
        if (wifi){
            Preference preference2 = new Preference(context, "appstraffic");
            AppTrafficUnit appTrafficUnit = (AppTrafficUnit) preference2.readObject(Integer.toString(uid), AppTrafficUnit.class);
            long sent = Device.getInstance(context).readUidSentData(uid, context);
            long rec = Device.getInstance(context).readUidReceivedData(uid, context);

            if (appTrafficUnit != null) {
                sent -= appTrafficUnit.getValueSent();
                sent = Math.round((double) sent * 100)/100;
                rec -= appTrafficUnit.getValueReceived();
                rec = Math.round((double) rec * 100)/100;
                wifiData = rec + sent;
            }

            if (packageName != null && packageName[0].equals("com.google.android.youtube")){
                AppTrafficUnit appTrafficUnit2 = (AppTrafficUnit) preference2.readObject(Integer.toString(1013), AppTrafficUnit.class);
                long sentY = Device.getInstance(context).readUidSentData(1013, context);
                long recY = Device.getInstance(context).readUidReceivedData(1013, context);

                if (appTrafficUnit2 != null){
                    sentY -= appTrafficUnit2.getValueSent();
                    sentY = Math.round((double) sentY * 100)/100;
                    recY -= appTrafficUnit2.getValueReceived();
                    recY = Math.round((double) recY * 100)/100;
                    wifiData += recY;
                    wifiData += sentY;
                }
            }
        }

        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.add(Calendar.DATE, -6);
            // Stored rows from six days back to today, seven dates.
            String firstEntryDate = sdf.format(cal.getTime());

            c = new GregorianCalendar();
            c.setTime(date);
            String currentDate = sdf.format(c.getTime());

            AppsHandler handler = new AppsHandler(context.getApplicationContext());
            long _data = 0;
            long _data2 = 0;
            double _total = 0;
            long diff = 0;
            String updstmp;

            int k = 0;

            // For com.google.android.youtube, both uids are summed per day through the IN list.
            if (packageName != null && packageName[0].equals("com.google.android.youtube")) {
                cursor = handler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), updstmp FROM Apptraffic WHERE key = \"D\" and updstmp between '" + firstEntryDate + "' " +
                        "AND '" + currentDate + "' and uid in (" + uid + ",1013) GROUP BY updstmp ORDER BY updstmp DESC");
            }else {
                cursor = handler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), updstmp FROM Apptraffic WHERE key = \"D\" and updstmp between '" + firstEntryDate + "' " +
                        "AND '" + currentDate + "' and uid=\"" + uid + "\" GROUP BY updstmp ORDER BY updstmp DESC");
            }
            while (cursor.moveToNext()) {
                _data = cursor.getLong(0);
                _data2 = cursor.getLong(1);
                updstmp = cursor.getString(2);
                _total = _data + _data2;

                // Walks back from today, one date per value. A row that matches the current date
                // gives its total, plus the live growth in the first slot. Each date without a row
                // gives 0, or the live growth if it is the first slot. Rows for today and for two
                // days ago give [today plus live, 0, the older total]. No zeros are added after
                // the oldest row.
                for (int i = k + 1; i <= 7; i++) {
                    if (currentDate.compareTo(updstmp) == 0) {
                        if ((k+1) == 1 && mobileData + wifiData > 0) {
                            diff = mobileData + wifiData;
                            _total+=diff;
                            data.add(_total);
                        }else {
                            data.add(_total);
                        }
                        c.add(Calendar.DATE, -1);
                        firstEntryDate = sdf.format(c.getTime());
                        k++;
                        currentDate = firstEntryDate;
                        break;
                    } else {
                        if ((k+1) == 1 && mobileData + wifiData > 0) {
                            data.add((double) (mobileData + wifiData));
                        }else {
                            data.add(Double.parseDouble("0"));
                        }
                        c.add(Calendar.DATE, -1);
                        firstEntryDate = sdf.format(c.getTime());
                        k++;
                        currentDate = firstEntryDate;
                    }
                }
            }

            // No stored rows, so a positive live growth becomes the only value.
            if (data.size() == 0 && mobileData + wifiData > 0){
                diff = mobileData + wifiData;
                data.add((double)diff);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return data;
    }
    /**
     * Returns today's live mobile day value, followed by one value per date from yesterday back,
     * with zeros for dates without a row. The list stops at the oldest row within six days.
     */
    @Override
    public ArrayList<Double> requestWeekMobile() {
        Cursor cursor = null;
        SimpleDateFormat sdf;
        Calendar c = null;
        Date date = null;
        String type = "M";
        ArrayList<Double> data = new ArrayList<Double>();

        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.add(Calendar.DATE, -6);
            String firstEntryDate = sdf.format(cal.getTime());

            c = new GregorianCalendar();
            c.setTime(date);
            c.add(Calendar.DATE, -1);
            String currentDate = sdf.format(c.getTime());

            NetworkHandler handler = new NetworkHandler(context.getApplicationContext());
            String _data = "";
            String updstmp;

            int k = 0;

            // M day rows from six days back to yesterday, newest first.
            cursor = handler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp between '" + firstEntryDate + "' " +
                    "AND '" + currentDate + "' ORDER BY updstmp DESC");
            // Today's value comes first, from DataContext's mobile entity.
            data.add((double) DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());


            while (cursor.moveToNext()) {
                type = cursor.getString(handler.getType());
                _data = cursor.getString(handler.getValue());
                updstmp = cursor.getString(handler.getUpdstmp());

                // Each date without a row adds 0 and steps back one day. A matching row adds its
                // value and moves on to the next row. Rows for yesterday and three days ago give
                // [today, yesterday, 0, three days ago].
                for (int i = k + 1; i <= 7; i++) {
                    if (type != null && type.compareTo("M") == 0) {
                        if (currentDate.compareTo(updstmp) == 0) {
                            data.add(Double.parseDouble(_data));
                            c.add(Calendar.DATE, -1);
                            firstEntryDate = sdf.format(c.getTime());
                            k++;
                            currentDate = firstEntryDate;
                            break;
                        } else {
                            data.add(Double.parseDouble("0"));
                        }
                    }
                    c.add(Calendar.DATE, -1);
                    firstEntryDate = sdf.format(c.getTime());
                    k++;
                    currentDate = firstEntryDate;
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return data;
    }
    /**
     * Same as requestWeekMobile, for W rows, starting with today's Wi-Fi day value from
     * DataContext.
     */
    @Override
    public ArrayList<Double> requestWeekWireless() {
        Cursor cursor = null;
        SimpleDateFormat sdf;
        Calendar c = null;
        Date date = null;
        String type = "W";
        ArrayList<Double> data = new ArrayList<Double>();

        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.add(Calendar.DATE, -6);
            String firstEntryDate = sdf.format(cal.getTime());

            c = new GregorianCalendar();
            c.setTime(date);
            c.add(Calendar.DATE, -1);
            String currentDate = sdf.format(c.getTime());

            NetworkHandler handler = new NetworkHandler(context.getApplicationContext());
            String _data = "";
            String updstmp;

            int k = 0;

            cursor = handler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type IN ('W') and updstmp between '" + firstEntryDate + "' " +
                    "AND '" + currentDate + "' ORDER BY updstmp DESC");
            data.add((double) DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());

            while (cursor.moveToNext()) {
                type = cursor.getString(handler.getType());
                _data = cursor.getString(handler.getValue());
                updstmp = cursor.getString(handler.getUpdstmp());

                for (int i = k + 1; i <= 7; i++) {
                    if (type != null && type.compareTo("W") == 0) {
                        if (currentDate.compareTo(updstmp) == 0) {
                            data.add(Double.parseDouble(_data));
                            c.add(Calendar.DATE, -1);
                            firstEntryDate = sdf.format(c.getTime());
                            k++;
                            currentDate = firstEntryDate;
                            break;
                        } else {
                            data.add(Double.parseDouble("0"));
                        }
                    }
                    c.add(Calendar.DATE, -1);
                    firstEntryDate = sdf.format(c.getTime());
                    k++;
                    currentDate = firstEntryDate;
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return data;
    }


    /**
     * Snapshot task. For every uid from LoadUidInfo(false, ...), it writes the current counters as
     * an AppTrafficUnit tagged with the type text into that type's store, replacing earlier
     * snapshots. Later growth is measured against these values.
     */
    class AsyncStartCountingApplications extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                AndroidApplications androidApps = new AndroidApplications();
                int[] uidInfo = androidApps.LoadUidInfo(false, context);
                Preference preference;
                long received = 0;
                long sent = 0;
                AppTrafficUnit appTrafficUnit = null;
                String isValues = null;

                // Nothing is written when there is no type or no uid.
                if (params != null && params.length > 0 && params[0] != null &&
                        uidInfo != null && uidInfo.length > 0) {

                    isValues = params[0];
                    if ("M".equals(isValues)) {
                        preference = new Preference(context, "appstrafficgsm");
                    }else {
                        preference = new Preference(context, "appstraffic");
                    }

                    for (int i = 0; i < uidInfo.length; i++) {
                        received = Device.getInstance(context).readUidReceivedData(uidInfo[i], context);
                        sent = Device.getInstance(context).readUidSentData(uidInfo[i], context);

                        // The argument order here is sent, received, uid, type.
                        appTrafficUnit = new AppTrafficUnit(sent, received, uidInfo[i], isValues);
                        preference.writeObject(String.valueOf(appTrafficUnit.getUid()), appTrafficUnit);
                    }
                }
            } catch (Exception e) {
                Logs.getLogs(context).saveExceptionToFile(e);
                Log.d("BLAD", e.getMessage(), e.getCause());
            }
            return "";
        }
    }
    /**
     * Stop task. For up to 301 uids whose snapshot has the requested type, it adds growth since
     * the snapshot to today's Apptraffic row or starts a new row. It then moves the snapshot to
     * the current counters.
     */
    class AsyncStopCountingApplications extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Cursor cursor = null;
            AndroidApplications androidApps;
            int[] uidInfo;
            String isValues;
            Preference preference;
            AppTrafficUnit appTrafficUnit = null;
            int size;
            long received;
            long sent;
            long diffR;
            long diffS;
            long totalReceived;
            long totalSent;

            String type = null;
            String id = null;
            String valueR = null;
            String valueS = null;
            String updstmp = null;
            String valueCount = null;
            String uidString = null;
            int count;
            Date date1 = null;
            Date date2 = null;

            IAppsHandler handler = null;

            try {
                androidApps = new AndroidApplications();
                uidInfo = androidApps.LoadUidInfo(false, context);
                if (params != null && params.length > 0 && params[0] != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    isValues = params[0];
                    type = isValues;

                    if ("M".equals(isValues)) {
                        preference = new Preference(context, "appstrafficgsm");
                    } else {
                        preference = new Preference(context, "appstraffic");
                    }

                    size = uidInfo.length;

                    // The index limit of 300 is inclusive, so at most 301 uids are processed.
                    for (int i = 0; i < size && i <= 300; i++) {
                        appTrafficUnit = (AppTrafficUnit) preference.readObject(String.valueOf(uidInfo[i]), AppTrafficUnit.class);

                        // Only snapshots with a non-negative uid and the same type text are
                        // processed.
                        if (appTrafficUnit != null && appTrafficUnit.getUid() >= 0) {
                            // check which type is
                            if (appTrafficUnit.getType() != null && appTrafficUnit.getType().equals(type)) {
                                uidString = String.valueOf(appTrafficUnit.getUid());
                                received = Device.getInstance(context).readUidReceivedData(appTrafficUnit.getUid(), context);
                                sent = Device.getInstance(context).readUidSentData(appTrafficUnit.getUid(), context);

                                // A delta is kept when neither counter fell. For example, received
                                // going from 100 to 150 while sent stays at 40 records 50 received.
                                if (received >= appTrafficUnit.getValueReceived() && sent >= appTrafficUnit.getValueSent()) {
                                    diffR = received - appTrafficUnit.getValueReceived();
                                    diffS = sent - appTrafficUnit.getValueSent();
                                } else if (received >= appTrafficUnit.getValueReceived() &&
                                        sent < appTrafficUnit.getValueSent()) {
                                    diffR = 0;
                                    diffS = 0;
                                } else {
                                    diffR = 0;
                                    diffS = 0;
                                }

                                handler = appsHandler;
                                // The cursor from the previous uid is closed before the next
                                // query.
                                if (cursor != null && !cursor.isClosed()) cursor.close();
                                // Newest D row for this uid and type.
                                String sql = "key = \"D\" and uid=\"" + uidString + "\" AND type=\"" + type + "\" and updstmp = (select max(updstmp) from " + "Apptraffic" +
                                        " where key = \"D\" AND uid=\"" + uidString + "\" AND type=\"" + type + "\")";
                                cursor = handler.getNetworkEntry(sql);

                                if (cursor != null && cursor.moveToFirst()) {
                                    id = cursor.getString(appsHandler.getId());
                                    valueR = cursor.getString(appsHandler.getValueRec());
                                    valueS = cursor.getString(appsHandler.getValueSent());
                                    updstmp = cursor.getString(appsHandler.getUpdstmp());
                                    valueCount = cursor.getString(appsHandler.getCount());
                                    date1 = sdf.parse(updstmp);
                                    date2 = sdf.parse(sdf.format(Long.valueOf(new Date().getTime())));

                                    // Today's row is updated with the stored value plus the
                                    // growth, but only when something grew.
                                    if (date2.getTime() == date1.getTime()) {
                                        totalSent = Long.parseLong(valueS);
                                        totalSent += diffS;
                                        totalReceived = Long.parseLong(valueR);
                                        totalReceived += diffR;

                                        // check if data usage changed
                                        if (diffR > 0 || diffS > 0) {
                                            appsHandler.updateAppTraffic(id, totalSent, totalReceived);
                                        }
                                    } else {
                                        // check if data usage changed
                                        if (diffR > 0 || diffS > 0) {
                                            // The newest row is from an earlier day, so a new row
                                            // holds only this growth, with that row's count plus
                                            // one.
                                            count = Integer.valueOf(valueCount) + 1;
                                            appsHandler.saveAppTraffic(diffS, diffR, String.valueOf(count), uidString, type);
                                        }
                                    }
                                } else {
                                    // check if data usage changed
                                    if (diffR > 0 || diffS > 0) {
                                        // No row yet, so the first one gets count 0.
                                        appsHandler.saveAppTraffic(diffS, diffR, String.valueOf(0), uidString, type);
                                    }
                                }

                                // The baseline always moves to the current counters. After a
                                // counter fell, as at a reboot, nothing was saved above and
                                // counting goes on from the new reading.
                                if (appTrafficUnit != null) {
                                    appTrafficUnit.setValueReceived(received);
                                    appTrafficUnit.setValueSent(sent);
                                    preference.writeObject(String.valueOf(appTrafficUnit.getUid()), appTrafficUnit);
                                }
                            }
                        }
                    }// end for
                }
            } catch (Exception e) {
                // An exception anywhere ends the loop, and the uids after it keep their old
                // snapshots.
                Log.d("BLAD", e.getMessage(), e.getCause());
                Logs.getLogs(context).saveExceptionToFile(e);
            }finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
            return "";
        }
    }

	/**
	 * Lets mobileHandler and applicationHandler pass on whatever they catch without declaring it:
	 * the caught Throwable is thrown again as it is, unchecked and unwrapped.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original Throwable is thrown; the method never
		// returns normally.
		throw (T) thrown;
	}
}
