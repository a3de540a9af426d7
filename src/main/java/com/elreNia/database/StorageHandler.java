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

/**
 * Reads and stores traffic counters. The pending wireless delta is kept in a field between the
 * steps of one call.
 */
public class StorageHandler implements IStorageHandler {
  private Context context;
  private Date startDate;
  private Preference pref;
  private static INetworkHandler networkHandler;
  private static IAppsHandler appsHandler;
  private long WIRELESS_VALUE_TO_SAVE = 0L;
  public static int MOBILE_ROUND_VALUE_TO_SAVE;
  private long MOBILE_VALUE_SESSION = 0L;

  public StorageHandler(Context context) {
    // Keeps the application context so the handler never holds an Activity.
    this.context = context.getApplicationContext();
    init();
  }
  private void init() {
    // These handlers are static, so each new StorageHandler replaces them for every instance.
    networkHandler = new NetworkHandler(context);
    appsHandler = new AppsHandler(context);
    initPreferences();
  }
  private void initPreferences() {
    pref = new Preference(context);
    /*Date init*/
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String dateString = pref.readString("SD");
    String roundValue = pref.readString("MRD");
    // readString must return "" rather than null for a missing key, since length() is called on
    // the result. An absent round value defaults to "1".
    if (roundValue.length() > 0)
    	DataContext.getInstance(context).setRoundValue(roundValue);
    else
    	DataContext.getInstance(context).setRoundValue("1");
    // A missing or unparseable start date falls back to now, which puts the week and month period
    // numbers back at 0.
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
   * Fills every wireless total on the entity as stored value plus the pending delta. Only a call
   * with end set writes rows, and only when the delta is positive; other calls just refresh the
   * figures. Synchronized because the delta lives in an instance field shared by all steps.
   */
  @Override
  public synchronized boolean wirelessHandler(boolean end, IEntity entity) {
    boolean isNoError = true;
    long WIRELESS_CURRENT_VALUE = 0L;
    if (!end) {
      WIRELESS_CURRENT_VALUE = Device.getInstance(context).readWirelessData();
      // A running call computes a delta only when the cut-off setting equals "C". With any other
      // setting a running call contributes 0 even while the counter grows.
      boolean IS_CUT_OFF_ALG_ENABLED = pref.readString("WS").equals("C") ? true : false;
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
      // At the end of a session the delta comes from the stored session value instead of a fresh
      // device read. It is clamped to 0 when the session value does not exceed the start value.
      if ((DataContext.getInstance(context).getWirelessSessionData() - DataContext
          .getInstance(context).getWirelessStartTransfer()) > 0)
        WIRELESS_VALUE_TO_SAVE = DataContext
            .getInstance(context).getWirelessSessionData()
            - DataContext.getInstance(context)
            .getWirelessStartTransfer();
      else
        WIRELESS_VALUE_TO_SAVE = 0L;
    }

    // A "KHE" value of "Y" enables hotspot totals. When it is off, every hotspot block is skipped
    // and the hotspot fields are left as they were.
    boolean isHotspotTrafficCalculate = pref.readString("KHE").equals("Y") ? true : false;
    String closestHotspotText = pref.readString("KHON");

    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      // Only entities of type "W" are computed. Any other type skips every query and is still
      // stored as the wireless entity below.
      if (entity.getType().equals("W")) {
        Cursor rawCursor = null;
        try {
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
            Date date = sdf.parse(updstmp);
            // Formatting and reparsing drops the time of day, so this equals the stored date
            // exactly when the latest row is from today.
            Date currentDate = sdf.parse(sdf.format(new Date()
                .getTime()));
            if (currentDate.getTime() == date.getTime()) {
              entity.setDayTraffic((Long.parseLong(value) + WIRELESS_VALUE_TO_SAVE));
              if (end){
            	if (WIRELESS_VALUE_TO_SAVE > 0L)
            		networkHandler.updateDayNetwork(id, entity);
              }
            } else {/*od nowego dnia*/
              entity.setDayTraffic(WIRELESS_VALUE_TO_SAVE);
        	  if (end && WIRELESS_VALUE_TO_SAVE > 0L){
	              // The new day row gets the previous row's count plus one. A null or non-numeric
	              // count throws here, and the catch below skips the save.
	              int tmp_count = Integer.valueOf(count);
	              tmp_count++;
	              networkHandler.saveDayNetwork(entity, String.valueOf(tmp_count));
        	  }
            }
          } else {
            entity.setDayTraffic(WIRELESS_VALUE_TO_SAVE);
            if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
              // The first day row ever written starts its count at "0".
              networkHandler.saveDayNetwork(entity, "0");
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
        /* HOTSPOT TRAFFIC */
        String hotspotName = pref.readString("KHN").toLowerCase();
        // The hotspot name is used as the row type, so it is escaped into a SQL literal before
        // being concatenated into the queries. saveDay receives the raw lowercased name.
        String hotspotLiteral = DatabaseUtils.sqlEscapeString(hotspotName);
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
	            	// Pending traffic is credited to the hotspot only while the closest-hotspot
	            	// text contains the configured name. Otherwise the stored value is shown
	            	// unchanged and nothing is written.
	            	if (closestHotspotText.toLowerCase().contains(hotspotName))
	            		value_to_save = Long.parseLong(value) + WIRELESS_VALUE_TO_SAVE;
	            	else
	            		value_to_save = Long.parseLong(value);
	              entity.setHotspotToday(value_to_save);
	              // The hotspot row is updated only on an end call with a positive delta, and only
	              // while near the hotspot.
	              if (end && WIRELESS_VALUE_TO_SAVE > 0L)
	            	if (closestHotspotText.toLowerCase().contains(hotspotName))
	            		networkHandler.updateDay(id,value_to_save);
	            } else {
	            	if (closestHotspotText.toLowerCase().contains(hotspotName))
	                	entity.setHotspotToday(WIRELESS_VALUE_TO_SAVE);
	            	else
	            		entity.setHotspotToday(0L);
	              if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
	            	if (closestHotspotText.toLowerCase().contains(hotspotName)){
		            	int tmp_count = Integer.valueOf(count);
		                tmp_count++;
		                // A new hotspot day row continues the previous row's count plus one.
		                networkHandler.saveDay(WIRELESS_VALUE_TO_SAVE,String.valueOf(tmp_count),hotspotName);
	            	}
	              }
	            }
	          } else {
	            if (closestHotspotText.toLowerCase().contains(hotspotName))
	            	entity.setHotspotToday(WIRELESS_VALUE_TO_SAVE);
	            else
	            	entity.setHotspotToday(0L);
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
        int weekCount = 0;
        if (curDaysSartDate > 7L) {
          if (curDaysSartDate > 7L) {
            // Integer division runs before Math.ceil, so the ceil changes nothing. For example, 20
            // days gives 20 / 7 = 2, minus 1 is bucket 1, and every day from 0 through 13 lands in
            // bucket 0.
            weekCount = ((int) Math.ceil(curDaysSartDate / 7L));
            weekCount--;
          }
        }
        // Unlike the day and hotspot blocks, the week and month blocks have no catch. A failure
        // here reaches the outer catch, returns false and leaves the stored wireless entity
        // unchanged.
        try {
          rawCursor = networkHandler.getNetworkEntry("key = \""
              + "WEEK_TRAFFIC"
              + "\" and type=\"W\" and updstmp = (select max(updstmp) from Traffic where key = \""
              + "WEEK_TRAFFIC" + "\" AND type=\"W\" AND count="
              + String.valueOf(weekCount) + ")");
          if (rawCursor.moveToFirst()) {
            String value = rawCursor.getString(networkHandler.getValue());
            String id = rawCursor.getString(networkHandler.getId());
            entity.setWeekTraffic((Long.parseLong(value) + WIRELESS_VALUE_TO_SAVE));
            if (end && WIRELESS_VALUE_TO_SAVE > 0L) {
              networkHandler.updateWeekNetwork(id, entity);
            }
          } else {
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
        if (curDaysSartDate > 30L) {
          if (curDaysSartDate > 30L) {
            // Same arithmetic as the week bucket: 59 days gives 59 / 30 = 1, minus 1 is 0, so days
            // 0 through 59 share bucket 0 and day 60 starts bucket 1.
            monthCount = ((int) Math.ceil(curDaysSartDate / 30L));
            monthCount--;
          }
        }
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
	        try {
	          Date wcCurrentDate = new Date();
	          Calendar calendarWeek = new GregorianCalendar();
	          calendarWeek.setTime(wcCurrentDate);
	          calendarWeek.add(Calendar.DAY_OF_YEAR, -29);
	          String wcFormattedDate = sdf.format(calendarWeek
	              .getTime());
	          // updstmp holds yyyy-MM-dd text, so the string comparison >= orders the same as the
	          // dates. Going back 29 days gives a 30-day window including today.
	          rawCursor = networkHandler
	              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and updstmp >='"
			              + wcFormattedDate+"' AND TYPE="+hotspotLiteral);
	          // An aggregate SUM always returns exactly one row, so moveToFirst succeeds even when
	          // no day rows match.
	          if (rawCursor.moveToFirst()) {
	            String sum = String.valueOf(rawCursor.getLong(0));
	            long value_to_save;
	            if (closestHotspotText.toLowerCase().contains(hotspotName))
	            	value_to_save = Long.parseLong(sum) + WIRELESS_VALUE_TO_SAVE;
	            else
	            	value_to_save = Long.parseLong(sum);
	            entity.setHotspotLast30(value_to_save);
	          } else {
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
          // KFDI selects the first day of the week: 0 Monday, 1 Saturday, 2 Sunday. Any other
          // value falls back to Monday.
          int day = pref.readInt("KFDI");
          Date currentDate = new Date();
          Calendar calendarWeekStart = new GregorianCalendar();
          calendarWeekStart.setTime(currentDate);
          Calendar today = new GregorianCalendar();
          today.setTime(currentDate);
          /* first day of week setting: 0 - Monday, 1 - Saturday, 2 - Sunday */
          switch (day) {
            case 0:
              calendarWeekStart
                  .set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
              break;
            case 1:
              // Setting DAY_OF_WEEK stays inside the calendar's current week, which can put
              // Saturday after today. In that case the start moves back one week so it is never in
              // the future.
              calendarWeekStart
                  .set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
              if (today.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                if (calendarWeekStart.getTime().getTime() > currentDate
                    .getTime()) {
                  calendarWeekStart.add(Calendar.WEEK_OF_YEAR, -1);
                }
              } else {
                // On a Saturday the set day is today itself, so the one-day allowance keeps this
                // week instead of stepping back.
                if (calendarWeekStart.getTime().getTime() > (currentDate
                    .getTime() + 1000 * 60 * 60 * 24)) {
                  calendarWeekStart.add(Calendar.WEEK_OF_YEAR, -1);
                }
              }

              break;
            case 2:
              // Same correction as the Saturday case, for weeks starting on Sunday.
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
          String firstDayOfWeek = sdf.format(calendarWeekStart.getTime());
          rawCursor = networkHandler
              .getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\" and updstmp >='"
		              + firstDayOfWeek+"' AND TYPE=\"W\"");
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
          Date currentDate = new Date();
          Calendar calendarMonthStart = new GregorianCalendar();
          calendarMonthStart.setTime(currentDate);
          // Day 1 of the current month. The sum covers all wireless day rows from then through
          // today.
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
          Date currentDate = new Date();
          Calendar calendar = new GregorianCalendar();
          calendar.setTime(currentDate);
          // Six days back plus today makes a seven-day window.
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
          Date currentDate = new Date();
          Calendar calendar = new GregorianCalendar();
          calendar.setTime(currentDate);
          // Twenty-nine days back plus today makes a 30-day window.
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
          Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
          if (rawCursor != null)
            if (!rawCursor.isClosed()) {
              rawCursor.close();
            }
        }
        /* TOP30 ACCOUNT PERIOD WEEK PERIOD and MONTH*/
        String accountTrafficDate = DataContext.getInstance(context).getMobileDateAccountPeriod();
        // An empty account period date skips both account-period sums and the hotspot period sum,
        // leaving those entity fields as they were.
        if (accountTrafficDate.length()>0)
        	try {
	          Date accountDate = sdf.parse(accountTrafficDate);
	          Calendar calDate = Calendar.getInstance();
	          calDate.setTime(accountDate);
	          Date currentDate = new Date();
	          Calendar lastWeekCalendar = new GregorianCalendar();
	          lastWeekCalendar.setTime(currentDate);
	          lastWeekCalendar.add(Calendar.DAY_OF_MONTH, -6);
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
          // Total over every wireless day row. On a parse failure the total is set to 0 rather
          // than to the pending delta.
          rawCursor = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \""+ "DAY_TRAFFIC"+"\"  AND TYPE=\"W\" ");
          if (rawCursor.moveToFirst()) {
            String sum = String.valueOf(rawCursor.getLong(0));
            try {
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
      // Any exception that escapes an inner block marks the call as failed.
      Logs.getLogs(context).saveExceptionToFile(e);
      Log.d("BLAD", e.getMessage(), e.getCause());
      isNoError = false;
    }
    // The shared wireless entity is replaced only after a call that finished without an escaping
    // exception.
    if (isNoError) {
      DataContext.getInstance(context).setWirelessEntity(entity);
    }
    return isNoError;
  }
}
