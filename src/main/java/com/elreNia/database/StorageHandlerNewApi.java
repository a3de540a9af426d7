/*
 * Computes network traffic totals for a mobile entity and a wireless entity, and per-uid traffic
 * for app lists and charts. The counts come from Device.getInstance(context).readData and
 * readUidData over time windows built with Calendar, usually starting at local midnight. The
 * hotspot figures come from SQL sums over the networkHandler's Traffic table. wirelessHandler and
 * mobileHandler fill an IEntity and store it in the DataContext singleton when no exception
 * reaches their outer catch; the app-list methods resolve names and icons through PackageManager
 * and hand the lists to an IApplicationEntity. The constructor must run first, because init
 * creates the networkHandler and pref that the handlers use.
 */
package com.elreNia.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.Log;

import com.elreNia.MobileCounter;
import com.elreNia.apps.AndroidApplications;
import com.elreNia.apps.AppIconHelperV26;
import com.elreNia.apps.ApplicationUtils;
import com.elreNia.base.Application;
import com.elreNia.base.DataContext;
import com.elreNia.base.Entity;
import com.elreNia.base.PlanConfiguration;
import com.elreNia.base.PlanMobileConfigurationImpl;
import com.elreNia.base.Type;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.interfaces.IEntity;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.MathUtils;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.Preference;
import com.elreNia.util.ResolutionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StorageHandlerNewApi extends BaseHandler implements IStorageHandler {
    /**
     * Set only by wirelessHandler: first to the positive difference between the DataContext
     * wireless session and start counts, then, for a "W" entity, replaced by the readData count
     * since the instant stored under "KWPST" (background calls only) or by 0.
     */
    private long WIRELESS_VALUE_TO_SAVE = 0;
    /**
     * Static, so every instance reads and writes the same value. mobileHandler sets it from an
     * (int) cast of a long, so a count above Integer.MAX_VALUE keeps only its low 32 bits and can
     * turn negative.
     */
    public static int MOBILE_ROUND_VALUE_TO_SAVE = 0;
    /**
     * Scratch value for one mobileHandler call; the finally block there puts it back to 0, so each
     * call starts from 0.
     */
    private long MOBILE_VALUE_SESSION = 0;
    private Preference pref;
    /**
     * Result flag shared by both handlers. Each handler sets it to true first and is synchronized
     * on this instance, so one call cannot reset the flag while the other is still running.
     */
    boolean isSuccess = true;
    /**
     * Static, so every new instance replaces the AppsHandler that earlier instances created.
     */
    private static IAppsHandler appsHandler;
    /**
     * Parsed as yyyy-MM-dd from the "SD" preference. It falls back to the current instant when the
     * stored text is empty or fails to parse.
     */
    private Date startDate;

    /**
     * applicationHandler compares each uid with this value and builds an entry named "Tethering"
     * for it.
     */
    public static final int TETHERING_UID = -2;
    public static int SORT_ID = -1;
    /**
     * applicationHandler keeps this uid even though PackageManager has no packages for it, and
     * labels it "System OS".
     */
    public static int SYSTEM_ID = -10;

    /**
     * Keeps the application context, which lives as long as the process, so this handler does not
     * keep the caller's context alive.
     */
    public StorageHandlerNewApi(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * Assigns networkHandler and the inherited context's helpers; networkHandler is declared in
     * BaseHandler. It must run before any query, because the wireless hotspot code dereferences
     * networkHandler and pref without null checks.
     */
    private void init(){
        networkHandler = new NetworkHandler(context);
        appsHandler = new AppsHandler(context);
        initPreferences();
    }

    /**
     * Copies the rounding setting into DataContext and parses the start date. Both steps read
     * stored strings and treat a zero-length value as "not set".
     */
    private void initPreferences(){
        pref = new Preference(context);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String startDateString = pref.readString("SD");
        String roundValue = pref.readString("MRD");
        // A non-empty "MRD" value is passed through as is; an empty one becomes "1".
        if(roundValue.length() > 0){
            DataContext.getInstance(context).setRoundValue(roundValue);
        } else {
            DataContext.getInstance(context).setRoundValue("1");
        }
        // A ParseException is absorbed here, so a malformed stored date never stops construction;
        // startDate simply becomes the current instant.
        if(startDateString.length() > 0){
            try {
                startDate = sdf.parse(startDateString);
            } catch (ParseException e) {
                startDate = new Date();
            }
        } else {
            startDate = new Date();
        }
    }

    /**
     * Fills a "W" entity with hotspot totals from the Traffic table and with wireless counts for
     * today, the last 7 and 30 days, the calendar week and month, the billing period and the last
     * two years. It returns false only when an exception reaches the outer catch. The inner
     * hotspot blocks log their own failures and carry on, so a failed query leaves that field
     * unchanged while the call still reports success.
     */
    @Override
    public synchronized boolean wirelessHandler(boolean isBackground, IEntity entity) {
        isSuccess = true;
        // Example: a session count of 5000 and a start count of 3000 give 2000; any zero or
        // negative difference stores 0.
        if (DataContext.getInstance(context).getWirelessSessionData() - DataContext.getInstance(context)
                .getWirelessStartTransfer() > 0) {
            WIRELESS_VALUE_TO_SAVE = DataContext.getInstance(context).getWirelessSessionData() - DataContext
                    .getInstance(context).getWirelessStartTransfer();
        } else {
            WIRELESS_VALUE_TO_SAVE = 0;
        }

        boolean isTetheringEnabled = false;
        // Tethering counts as enabled only when "KHE" reads exactly "Y"; any other value,
        // including lower case, disables every hotspot query below.
        if (pref.readString("KHE").equals("Y")) {
            isTetheringEnabled = true;
        }
        String tetheringInterfaces = pref.readString("KHON");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Entities of any other type skip all reads, but are still stored in DataContext
            // because isSuccess stays true.
            if (entity.getType().equals("W")) {
                // Lower-cased so it matches the type column of the Traffic rows and the
                // lower-cased interface list tested with contains below.
                String keyToList = pref.readString("KHN").toLowerCase();
                Cursor cDay = null;
                Cursor cMonth = null;
                Cursor cCalendarMonth = null;
                long tetheringSession = 0;
                // The live tethering session is added only when the "KHON" list contains the key.
                // A missing start time (0 or less) or a negative read leaves the session at 0, so
                // it never lowers the stored totals.
                if (isTetheringEnabled) {
                    if (tetheringInterfaces.toLowerCase().contains(keyToList)) {
                        long start = DataContext.getInstance(context).getWirelessNetworkStartTime();
                        if(start > 0) {
                            tetheringSession = Device.getInstance(context).readData("W", start);
                        }
                        if (tetheringSession < 0) {
                            tetheringSession = 0;
                        }
                    }
                    // Selects the DAY_TRAFFIC row with the largest updstmp for this type. The key
                    // is concatenated straight into the SQL text, so quote characters in it change
                    // the query.
                    try {
                        //DAY TRAFFIC
                        cDay = networkHandler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\""+
                                keyToList+"\"" + " and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\""+ keyToList+"\")");
                        if (cDay.moveToFirst()) {
                            String id = cDay.getString(networkHandler.getId());
                            String value = cDay.getString(networkHandler.getValue());
                            String updst = cDay.getString(networkHandler.getUpdstmp());
                            String count = cDay.getString(networkHandler.getCount());
                            // Formatting now and parsing it back gives today's local midnight, the
                            // same form sdf.parse gives for the stored yyyy-MM-dd stamp. Equal
                            // times mean the newest row belongs to today.
                            Date date = sdf.parse(updst);
                            Date currentDate = sdf.parse(sdf.format(new Date().getTime()));
                            // Today's row exists: the shown value is the stored value plus the
                            // live session. Example: stored 1000 and session 250 give 1250, and a
                            // background call with a positive session writes 1250 back through
                            // updateDay.
                            if (currentDate.getTime() == date.getTime()) {
                                long updatedValue;
                                if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                    updatedValue = Long.parseLong(value) + tetheringSession;
                                } else {
                                    updatedValue = Long.parseLong(value);
                                }
                                entity.setHotspotToday(updatedValue);

                                if (isBackground && tetheringSession > 0) {
                                    if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                        networkHandler.updateDay(id, updatedValue);
                                    }
                                }
                            } else {
                                // The newest row is from an earlier day, so today shows only the
                                // live session. A background call saves a new day row whose count
                                // is the old count plus one, e.g. "3" becomes "4"; Integer.valueOf
                                // throws on a non-numeric count and the catch below logs it.
                                if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                    entity.setHotspotToday(tetheringSession);
                                } else {
                                    entity.setHotspotToday(0);
                                }
                                if (isBackground && tetheringSession > 0) {
                                    if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                        int entryCount = Integer.valueOf(count);
                                        entryCount++;
                                        networkHandler.saveDay(tetheringSession, String.valueOf(entryCount), keyToList);
                                    }
                                }
                            }
                        } else {
                            // No row at all for this type: the same as a new day, but the first
                            // saved row gets the count "0".
                            if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                entity.setHotspotToday(tetheringSession);
                            } else {
                                entity.setHotspotToday(0);
                            }
                            if (isBackground && tetheringSession > 0) {
                                if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                    networkHandler.saveDay(tetheringSession, "0", keyToList);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if(cDay != null) {
                            if (!cDay.isClosed()) {
                                cDay.close();
                            }
                        }
                    }
                    //MONTH TRAFFIC
                    try {
                        // Going back 29 days and including today makes a 30-day window. A plain
                        // string comparison works on updstmp because yyyy-MM-dd text sorts in date
                        // order.
                        Date d = new Date();
                        Calendar c = new GregorianCalendar();
                        c.setTime(d);
                        c.add(Calendar.DAY_OF_YEAR, -29);
                        String last = sdf.format(c.getTime());
                        cMonth = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + last + "' AND TYPE=\"" + keyToList + "\"");
                        // SUM without GROUP BY yields one row even when nothing matches, so the
                        // else branch is reached only if the cursor has no rows.
                        if (cMonth.moveToFirst()) {
                            String result = String.valueOf(cMonth.getLong(0));
                            long tempTetheringData;
                            if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                tempTetheringData = Long.parseLong(result) + tetheringSession;
                            } else {
                                tempTetheringData = Long.parseLong(result);
                            }
                            entity.setHotspotLast30(tempTetheringData);
                        } else {
                            if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                entity.setHotspotLast30(tetheringSession);
                            } else {
                                entity.setHotspotLast30(0);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if(cMonth != null) {
                            if (!cMonth.isClosed()) {
                                cMonth.close();
                            }
                        }
                    }
                    //CALENDAR MONTH TRAFFIC
                    try {
                        Date d = new Date();
                        Calendar c = new GregorianCalendar();
                        c.setTime(d);
                        // Starts at day 1 of the current month. Unlike the 30-day block, no value
                        // is set when the cursor is empty.
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        String first = sdf.format(c.getTime());
                        cCalendarMonth = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + first + "' AND TYPE=\"" + keyToList + "\"");
                        if (cCalendarMonth.moveToFirst()) {
                            String result = String.valueOf(cCalendarMonth.getLong(0));
                            long tempCalendarData;
                            if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                tempCalendarData = Long.parseLong(result) + tetheringSession;
                            } else {
                                tempCalendarData = Long.parseLong(result);
                            }
                            entity.setHotspotCalendarMonth(tempCalendarData);
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if(cCalendarMonth != null) {
                            if (!cCalendarMonth.isClosed()) {
                                cCalendarMonth.close();
                            }
                        }
                    }
                }

                // Runs only when DataContext has a billing-period start string and tethering is
                // enabled. The session is read again here so the period total uses a count taken
                // just before its query.
                String period = DataContext.getInstance(context).getMobileDateAccountPeriod();
                if (period.length() > 0 && isTetheringEnabled) {
                    String tetheringPeriod = null;
                    Cursor cursorPeriod = null;
                    try {
                        if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                            long start = DataContext.getInstance(context).getWirelessNetworkStartTime();
                            if (start > 0) {
                                tetheringSession = Device.getInstance(context).readData("W", start);
                            } else {
                                tetheringSession = 0;
                            }
                            if (tetheringSession < 0) {
                                tetheringSession = 0;
                            }
                        }
                        // The period string is compared as text with updstmp, so it has to use the
                        // same yyyy-MM-dd form for the comparison to follow date order.
                        cursorPeriod = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN (\'" + keyToList + "\')" + " and updstmp >= \'" + period + "\'");
                        if (cursorPeriod.moveToFirst()) {
                            tetheringPeriod = String.valueOf(cursorPeriod.getLong(0));
                            long tempPeriodData;
                            if(tetheringInterfaces.toLowerCase().contains(keyToList)) {
                                tempPeriodData = Long.parseLong(tetheringPeriod) + tetheringSession;
                            } else {
                                tempPeriodData = Long.parseLong(tetheringPeriod);
                            }

                            entity.setHotspotPeriodMonth(tempPeriodData);
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if(cursorPeriod != null) {
                            if (!cursorPeriod.isClosed()) {
                                cursorPeriod.close();
                            }
                        }
                    }
                }

                // Every window from here on starts at a local midnight, because the hour, minute,
                // second and millisecond fields are all cleared before getTimeInMillis.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long startDay = calendar.getTimeInMillis();

                entity.setDayTraffic(Device.getInstance(context).readData("W", startDay));

                // This local Preference hides the field of the same name for the rest of the
                // block; it is the one passed to getFirstDayInWeek.
                Preference pref = new Preference(context);

                calendar = Calendar.getInstance();
                // Six days back plus today gives a 7-day window that starts at midnight.
                calendar.add(Calendar.DAY_OF_YEAR, -6);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long start = calendar.getTimeInMillis();

                entity.setLastWeekTransfer(Device.getInstance(context).readData("W", start));

                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long calendarWeekInMillis;
                // setTime replaces the whole instant, so the window starts exactly at the Date
                // that MathUtils.getFirstDayInWeek(pref) returns.
                calendar.setTime(MathUtils.getFirstDayInWeek(pref));
                calendarWeekInMillis = calendar.getTimeInMillis();

                entity.setCalendarWeekTransfer(Device.getInstance(context).readData("W", calendarWeekInMillis));

                // Twenty-nine days back plus today gives 30 days starting at midnight.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -29);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long monthInMillis = calendar.getTimeInMillis();

                entity.setLastMonthTransfer(Device.getInstance(context).readData("W", monthInMillis));

                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long calendarMonthInMillis;
                // As with the week, setTime makes the start exactly the Date that
                // getFirstDayInMonth returns.
                calendar.setTime(MathUtils.getFirstDayInMonth());
                calendarMonthInMillis = calendar.getTimeInMillis();

                entity.setCalendarMonthTransfer(Device.getInstance(context).readData("W", calendarMonthInMillis));

                // Reuses the same calendar, moved to the billing start and truncated to midnight.
                // Its value is read again below for the weekly figure.
                calendar.setTime(MathUtils.getFirstBillingDate(context));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long monthAccont = calendar.getTimeInMillis();

                entity.setAccountPeriodMonth(Device.getInstance(context).readData("W", monthAccont));

                // The account-period week starts at the later of the billing start and midnight
                // six days ago. Example: a billing start three days ago is used as is, while one
                // twenty days ago is replaced by the six-days-ago midnight.
                Date d = new Date();
                Calendar c = new GregorianCalendar();
                c.setTime(d);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(Calendar.DAY_OF_MONTH, -6);
                if (calendar.getTimeInMillis() < c.getTimeInMillis()) {
                    entity.setAccountPeriodWeek(Device.getInstance(context).readData("W", c.getTimeInMillis()));
                } else {
                    entity.setAccountPeriodWeek(Device.getInstance(context).readData("W", calendar.getTimeInMillis()));
                }

                // The total covers the last two years, counted from today's midnight.
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.YEAR, -2);
                long total = calendar.getTimeInMillis();
                entity.setTotalTransfer(Device.getInstance(context).readData("W", total));

                // Only a background call with a positive "KWPST" instant keeps a count; every
                // other call sets WIRELESS_VALUE_TO_SAVE to 0.
                long wirelessStats = pref.readLong("KWPST");
                if (wirelessStats > 0 && isBackground) {
                    WIRELESS_VALUE_TO_SAVE = Device.getInstance(context).readData("W", wirelessStats);
                } else {
                    WIRELESS_VALUE_TO_SAVE = 0;
                }
            }
        } catch (Exception e) {
            // Any exception that escapes the inner blocks marks the call as failed, so the entity
            // is not published.
            isSuccess = false;
            Logs.getLogs(context).saveExceptionToFile(e);
            Log.d("BLAD", e.getMessage(), e.getCause());
        }

        // A failed call leaves the wireless entity already held in DataContext in place.
        if (isSuccess) {
            DataContext.getInstance(context).setWirelessEntity(entity);
        }
        return isSuccess;
    }

    /**
     * Fills an "M" entity with mobile counts over the same windows as the wireless handler, plus
     * roaming and tethering figures from the three-argument readData. It then computes the elapsed
     * transfer from the plan configuration or from the "KMPST" counter. Exceptions inside the
     * inner try are only logged, and the entity is stored in DataContext unless the outer catch
     * ran.
     */
    @Override
    public synchronized boolean mobileHandler(boolean isBackground, IEntity entity) {
        isSuccess = true;
        boolean copySession;
        // Copy-session mode is on only when "MS" reads exactly "C".
        copySession = pref.readString("MS").equals("C");
        if (!isBackground) {
            // 0 minus the start count is positive only when the stored start count is negative;
            // the session then takes its absolute value. Example: a start of -400 gives 400.
            if (0 - DataContext.getInstance(context).getMobileStartTransfer() > 0) {
                if (copySession) {
                    MOBILE_VALUE_SESSION = 0 - DataContext.getInstance(context).getMobileStartTransfer();
                }
            }
        }
        long mobileSessionData = DataContext.getInstance(context).getMobileSessionData();
        // Example: a session of 9000 and a start of 6000 give a round value of 3000. A negative
        // elapsed transfer on the mobile entity already in DataContext is raised to 0 at the same
        // time.
        if (mobileSessionData - DataContext.getInstance(context).getMobileStartTransfer() > 0) {
            MOBILE_ROUND_VALUE_TO_SAVE = (int) (mobileSessionData - DataContext.getInstance(context).getMobileStartTransfer());
            if (DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0) {
                DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0);
            }
        } else {
            MOBILE_ROUND_VALUE_TO_SAVE = 0;
        }
        try {
            // A null entity or a null type skips every window read, but execution still goes on to
            // the plan block below.
            if(entity != null) {

                if(entity.getType() != null) {
                    if (entity.getType().equals("M")) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long startDay = calendar.getTimeInMillis();
                        entity.setDayTraffic(Device.getInstance(context).readData("M", startDay));
                        Preference pref = new Preference(context);
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, -6);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long start = calendar.getTimeInMillis();
                        entity.setLastWeekTransfer(Device.getInstance(context).readData("M", start));

                        // No midnight truncation here: setTime alone decides the start, exactly as
                        // returned by getFirstDayInWeek.
                        calendar = Calendar.getInstance();
                        long calendarWeekInMillis;
                        calendar.setTime(MathUtils.getFirstDayInWeek(pref));
                        calendarWeekInMillis = calendar.getTimeInMillis();

                        entity.setCalendarWeekTransfer(Device.getInstance(context).readData("M", calendarWeekInMillis));

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, -29);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long monthInMillis = calendar.getTimeInMillis();

                        entity.setLastMonthTransfer(Device.getInstance(context).readData("M", monthInMillis));

                        calendar = Calendar.getInstance();
                        long calendarMonthInMillis;
                        calendar.setTime(MathUtils.getFirstDayInMonth());
                        calendarMonthInMillis = calendar.getTimeInMillis();

                        entity.setCalendarMonthTransfer(Device.getInstance(context).readData("M", calendarMonthInMillis));

                        calendar.setTime(MathUtils.getFirstBillingDate(context));
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long monthAccont = calendar.getTimeInMillis();

                        entity.setAccountPeriodMonth(Device.getInstance(context).readData("M", monthAccont));

                        // Same rule as for wireless: the later of the billing start and midnight
                        // six days ago.
                        Date d = new Date();
                        Calendar c = new GregorianCalendar();
                        c.setTime(d);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        c.add(Calendar.DAY_OF_MONTH, -6);
                        if (calendar.getTimeInMillis() < c.getTimeInMillis()) {
                            entity.setAccountPeriodWeek(Device.getInstance(context).readData("M", c.getTimeInMillis()));
                        } else {
                            entity.setAccountPeriodWeek(Device.getInstance(context).readData("M", calendar.getTimeInMillis()));
                        }

                        calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long start2 = calendar.getTimeInMillis();

                        // The third argument of readData decides which stored figure is read: 1
                        // feeds the roaming setters and 2 the tethering setters, each for today
                        // from midnight and for the period from the billing start.
                        entity.setRoamingToday(Device.getInstance(context).readData("M", start2, 1));

                        calendar = Calendar.getInstance();
                        calendar.setTime(MathUtils.getFirstBillingDate(context));
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long monthAccont3 = calendar.getTimeInMillis();

                        entity.setRoamingPeriodMonth(Device.getInstance(context).readData("M", monthAccont3, 1));

                        calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long start3 = calendar.getTimeInMillis();

                        entity.setTetheringToday(Device.getInstance(context).readData("M", start3, 2));

                        calendar = Calendar.getInstance();
                        calendar.setTime(MathUtils.getFirstBillingDate(context));
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long monthAccont4 = calendar.getTimeInMillis();

                        entity.setTetheringPeriodMonth(Device.getInstance(context).readData("M", monthAccont4, 2));

                        calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.add(Calendar.YEAR, -2);
                        long total = calendar.getTimeInMillis();
                        entity.setTotalTransfer(Device.getInstance(context).readData("M", total));
                    }
                }
            }

            // This inner try catches and logs its own failures, so an error while computing the
            // elapsed transfer does not clear isSuccess.
            try {
                long mobileStats = DataContext.getInstance(context).getElapsedSavedTransfer();
                long mobileStatsKey = pref.readLong("KMPST");
                // With no positive "KMPST" instant stored, the session used in the subtraction
                // below is 0.
                if (mobileStatsKey > 0) {
                    MOBILE_VALUE_SESSION = Device.getInstance(context).readData("M", mobileStatsKey);
                } else {
                    MOBILE_VALUE_SESSION = 0;
                }
                PlanConfiguration planConfiguration = new PlanMobileConfigurationImpl(context);
                // A plan that is set and has a positive start date is handled by
                // calculateLeftTransfer; that value is saved to the configuration and put on the
                // entity.
                if (planConfiguration.readStartDatePlan() > 0 && planConfiguration.isPlanSet()) {
                    long leftTransfer = planConfiguration.calculateLeftTransfer();
                    planConfiguration.saveElapsedPlanNewApiTransfer(leftTransfer);
                    entity.setElapsedTransfer(leftTransfer);
                } else {

                    // Without a plan the elapsed transfer is 0, both saved and shown.
                    if (!planConfiguration.isPlanSet()) {
                        planConfiguration.saveElapsedPlanNewApiTransfer(0);
                        entity.setElapsedTransfer(0);
                    } else {
                        // A plan that is set but has no start date: the elapsed value is the saved
                        // value minus the session, floored at 0. Example: 5000 saved and 1200 used
                        // give 3800. Only background calls with a key also update the round value
                        // and the DataContext copy.
                        if (mobileStatsKey > 0 && isBackground) {
                            MOBILE_ROUND_VALUE_TO_SAVE = (int) MOBILE_VALUE_SESSION;

                            if ((mobileStats - MOBILE_VALUE_SESSION) > 0) {
                                entity.setElapsedTransfer(mobileStats - MOBILE_VALUE_SESSION);
                                DataContext.getInstance(context).setElapsedSavedTransfer(mobileStats - MOBILE_VALUE_SESSION);
                            } else {
                                entity.setElapsedTransfer(0);
                                DataContext.getInstance(context).setElapsedSavedTransfer(0);
                            }
                        } else {
                            if ((mobileStats - MOBILE_VALUE_SESSION) > 0) {
                                entity.setElapsedTransfer(mobileStats - MOBILE_VALUE_SESSION);
                            } else {
                                entity.setElapsedTransfer(0);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("BLAD", e.getMessage(), e.getCause());
                Logs.getLogs(context).saveExceptionToFile(e);
            }
        } catch (Exception e) {
            // Only exceptions thrown outside the inner plan try reach here and mark the call as
            // failed.
            isSuccess = false;
            Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
            // Runs whether or not the call failed, so no session value carries over to the next
            // call.
            MOBILE_VALUE_SESSION = 0;
        }
        if (isSuccess) {
            DataContext.getInstance(context).setMobileEntity(entity);
        }
        return isSuccess;
    }

    /**
     * Sums the per-uid mobile and wireless traffic into one Application with uid 0. The window
     * starts period days before the current instant, not at midnight, so period 7 at noon begins
     * at noon seven days earlier.
     */
    @Override
    public Application getTotalAppDatabasePeriodTraffic(Context context, int period) {
        Application total = new Application(0, null, null);
        Date d = new Date();
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        c.add(Calendar.DAY_OF_YEAR, -period);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.format(c.getTime());

        // Both readUidData calls are given the same uid-keyed map, one for "M" and one for "W".
        HashMap<Integer, Application> appsTotalMap = new HashMap<Integer, Application>();
        Device.getInstance(context).readUidData(appsTotalMap, "M", c.getTimeInMillis());
        Device.getInstance(context).readUidData(appsTotalMap, "W", c.getTimeInMillis());

        ArrayList<Application> appsList = new ArrayList<Application>(appsTotalMap.values());

        for (Application a : appsList) {
            total.setMobileReceivedTransfer(total.getMobileReceivedTransfer() + a.getMobileReceivedTransfer());
            total.setMobileSentTransfer(total.getMobileSentTransfer() + a.getMobileSentTransfer());
            total.setWirelessReceivedTransfer(total.getWirelessReceivedTransfer() + a.getWirelessReceivedTransfer());
            total.setWirelessSentTransfer(total.getWirelessSentTransfer() + a.getWirelessSentTransfer());
        }
        return total;
    }

    /**
     * Always returns null, so callers must cope with a null result.
     */
    @Override
    public Application getTotalAppRunningTraffic(Context context) {
        return null;
    }

    /**
     * Builds at most five named chart entries plus an "Other" entry from per-uid traffic since
     * midnight, period days back. It then spreads the traffic that no app accounts for over those
     * entries by their share. When isData is false, names come from PackageManager and apps with
     * no name are dropped. Any exception is logged and leaves applicationEntity unchanged.
     */
    @Override
    public void getTop5AppsForChart(IApplicationEntity applicationEntity, int period, boolean isData) {
        try {
            ArrayList<Application> appListWithData = new ArrayList<Application>();
            Date d = new Date();
            Calendar c = new GregorianCalendar();

            // The calendar starts at the current instant; clearing the time fields moves the
            // window start to midnight before going back period days.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_YEAR, -period);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.format(c.getTime());

            HashMap<Integer, Application> appsMapTop = new HashMap<Integer, Application>();
            Device.getInstance(context).readUidData(appsMapTop, "M", c.getTimeInMillis());
            Device.getInstance(context).readUidData(appsMapTop, "W", c.getTimeInMillis());
            ArrayList<Application> appList = new ArrayList<>(appsMapTop.values());

            AndroidApplications androidApplications = new AndroidApplications();
            ArrayList<String> dataToCompareDuplicate = new ArrayList<String>();
            ArrayList<String> dataToCompareDup = new ArrayList<String>();
            Application app;
            PackageManager pm = context.getPackageManager();
            int shortestSize = 5;
            long mobileTraffics = 0L;
            long wirelessTraffic = 0L;

            Preference pref = new Preference(context);
            boolean wifiStatsCopySession = pref.readString("WS").equals("C");
            boolean mobileStatsCopySession = pref.readString("MS").equals("C");
            // Name resolution with duplicate tracking runs only when "MS" or "WS" is "C" and
            // isData is false; every other combination takes the else branch.
            if ((mobileStatsCopySession || wifiStatsCopySession) && !isData) {
                for (Application application : appList) {
                    app = application;
                    // uid 1013 is left out of the chart
                    if (Integer.valueOf(String.valueOf(app.getUid())) == 1013) {
                        continue;
                    } else {
                        // The first time a positive total appears it goes into dataToCompareDup,
                        // and each later equal total goes into dataToCompareDuplicate. Example:
                        // totals 500, 500 and 700 leave 500 and 700 in the first list and 500 in
                        // the second.
                        if (dataToCompareDup.contains(String.valueOf(app.getTotal()))) {
                            if (app.getTotal() > 0) {
                                dataToCompareDuplicate.add(String.valueOf(app.getTotal()));
                            }
                        } else {
                            if (app.getTotal() > 0) {
                                dataToCompareDup.add(String.valueOf(app.getTotal()));
                            }
                        }
                        // For a uid shared by several packages, the downloads provider package is
                        // preferred for the name. If none is found, the first package fills a name
                        // that is still null or empty.
                        String[] packageNames = pm.getPackagesForUid(app.getUid());
                        if (packageNames != null && packageNames.length > 1) {
                            for (int i = 0; i < packageNames.length; i++) {
                                if (packageNames[i].equals("com.android.providers.downloads")) {
                                    ApplicationInfo appInfo = AndroidApplications.getAppInfo(context.getApplicationContext(),
                                            packageNames[i]);
                                    String name = AndroidApplications.getAppName(context,
                                            appInfo);
                                    app.setPackageName(packageNames[i]);
                                    app.setName(name);
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        }

                        if (packageNames != null && packageNames.length > 0) {
                            if (app.getName() == null || app.getName().equals("")) {
                                ApplicationInfo appInfo = AndroidApplications.getAppInfo(context.getApplicationContext(),
                                        packageNames[0]);

                                String name = AndroidApplications.getAppName(context.getApplicationContext(),
                                        appInfo);

                                app.setPackageName(packageNames[0]);
                                app.setName(name);
                            }
                        }

                        // Only apps with positive traffic and a resolved name are charted; their
                        // traffic is added to the totals used for the share calculation below.
                        if (app.getTotal() > 0 && app.getName() != null) {
                            appListWithData.add(application);
                            mobileTraffics += application.getMobileReceivedTransfer() + application.getMobileSentTransfer();
                            wirelessTraffic += application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();
                        }
                    }
                }
            } else {
                // Zero-traffic apps are dropped first, and their traffic is never added to the
                // totals.
                ArrayList<Application> appListNotEmpty = new ArrayList<Application>();
                for (Application application : appList) {
                    if (application.getTotal() > 0) {
                        appListNotEmpty.add(application);
                        mobileTraffics += application.getMobileReceivedTransfer() + application.getMobileSentTransfer();
                        wirelessTraffic += application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();
                    }
                }
                if (!isData) {
                    for (Application application : appListNotEmpty) {
                        app = application;
                        String[] packageNames = pm.getPackagesForUid(app.getUid());
                        if (packageNames != null && packageNames.length > 1) {
                            for (int i = 0; i < packageNames.length; i++) {
                                if (packageNames[i].equals("com.android.providers.downloads")) {

                                    ApplicationInfo appInfo = AndroidApplications.getAppInfo(context.getApplicationContext(),
                                            packageNames[i]);
                                    String name = AndroidApplications.getAppName(context.getApplicationContext(),
                                            appInfo);

                                    app.setPackageName(packageNames[i]);
                                    app.setName(name);
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        }

                        if (packageNames != null && packageNames.length > 0) {
                            if (app.getName() == null || app.getName().equals("")) {
                                ApplicationInfo appInfo = AndroidApplications.getAppInfo(context.getApplicationContext(),
                                        packageNames[0]);
                                String name = AndroidApplications.getAppName(context.getApplicationContext(),
                                        appInfo);

                                app.setPackageName(packageNames[0]);
                                app.setName(name);
                            }
                        }

                        if (app.getTotal() > 0 && app.getName() != null) {
                            appListWithData.add(application);
                            mobileTraffics += application.getMobileReceivedTransfer() + application.getMobileSentTransfer();
                            wirelessTraffic += application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();
                        }
                    }
                } else {
                    // isData skips all name lookups and charts every app with positive traffic as
                    // it came from the map.
                    appListWithData = appListNotEmpty;
                }
            }

            // dataToCompareDuplicate is filled only in the copy-session branch, so apps are merged
            // only there. Apps with the same positive total collapse into one entry whose name
            // joins theirs with ", " and which keeps the first app's uid, icon and traffic.
            // Example: A and B with 500 each become "A, B" with A's numbers.
            Set<String> duplicateFound = new HashSet<String>(dataToCompareDuplicate);
            ArrayList<Application> appFirst = new ArrayList<Application>();
            ArrayList<Application> appFinal = new ArrayList<Application>();
            Map<String, String> appNames = new HashMap<String, String>();
            ArrayList<Application> appFromList = new ArrayList<Application>();
            for (Application a : appListWithData) {
                if (!duplicateFound.contains(String.valueOf(a.getTotal())) || !(a.getTotal() > 0)) {
                    appFirst.add(a);
                } else {
                    if (appNames.get(String.valueOf(a.getTotal())) == null) {
                        appNames.put(String.valueOf(a.getTotal()), a.getName());
                        appFromList.add(a);
                    } else {
                        String names = appNames.get(String.valueOf(a.getTotal()));
                        appNames.put(String.valueOf(a.getTotal()), names + ", " + a.getName());
                    }
                }
            }

            // Each merged group becomes a fresh Application, so the combined name does not
            // overwrite the first app's own name.
            for (Application appl : appFromList) {
                String appName = appNames.get(String.valueOf(appl.getTotal()));
                Application appTemp = new Application(appl.getUid(), appName, appl.getIcon());
                appTemp.setMobileReceivedTransfer(appl.getMobileReceivedTransfer());
                appTemp.setMobileSentTransfer(appl.getMobileSentTransfer());
                appTemp.setWirelessReceivedTransfer(appl.getWirelessReceivedTransfer());
                appTemp.setWirelessSentTransfer(appl.getWirelessSentTransfer());
                appFirst.add(appTemp);
            }
            // The order comes from Application's natural ordering, which also controls which
            // entries land in the top five.
            Collections.sort(appFirst);

            // With fewer than five entries, all of them are kept.
            if (appFirst.size() > 5) {
                shortestSize = 5;
            } else {
                shortestSize = appFirst.size();
            }
            for (int i = 0; i < shortestSize; i++) {
                appFinal.add(appFirst.get(i));
            }

            long mobileReceivedOther = 0;
            long mobileSentOther = 0;
            long wirelessReceivedOther = 0;
            long wirelessSentOther = 0;
            // Entries from index 5 onward are summed into "Other". The entry is always appended,
            // with zero values when five or fewer apps are present.
            for (int i = 5; i < appFirst.size(); i++) {
                Application a = appFirst.get(i);
                mobileReceivedOther += a.getMobileReceivedTransfer();
                mobileSentOther += a.getMobileSentTransfer();
                wirelessReceivedOther += a.getWirelessReceivedTransfer();
                wirelessSentOther += a.getWirelessSentTransfer();
            }
            Application a = new Application(0, "Other", null);
            a.setMobileReceivedTransfer(mobileReceivedOther);
            a.setMobileSentTransfer(mobileSentOther);
            a.setWirelessReceivedTransfer(wirelessReceivedOther);
            a.setWirelessSentTransfer(wirelessSentOther);
            appFinal.add(a);

            // Index 1 holds the mobile entity and index 0 the wireless one, both counted over the
            // same window as the apps. The part not covered by the apps is floored at 0.
            IEntity[] entities = getNetworkTrafficForPeriod(period);
            long mobileTotalFromBilling = entities[1].getAccountPeriodMonth();
            long wirelessTotalFromBilling = entities[0].getAccountPeriodMonth();
            long left = mobileTotalFromBilling - mobileTraffics;
            if (left <= 0) {
                left = 0;
            }
            long leftWireless = wirelessTotalFromBilling - wirelessTraffic;
            if (leftWireless <= 0) {
                leftWireless = 0;
            }

            // traffic not attributed to any app is spread over the chart entries by their share
            for (Application appno : appFinal) {

                // The share is an integer percentage rounded down. Example: wireless traffic 1000
                // and an app with 250 give 25; with 400 left over, the estimate is 100. Received
                // 200 and sent 50 give 80 percent received, so 80 is added to received and 20 to
                // sent.
                int percentwirles = 0;

                if (wirelessTraffic > 0) {
                    percentwirles = (int) (((appno.getWirelessReceivedTransfer() + appno.getWirelessSentTransfer()) * 100) / (wirelessTraffic));
                }
                long estimated = (percentwirles * leftWireless) / 100;

                int percentReceived = 0;
                if (appno.getWirelessReceivedTransfer() + appno.getWirelessSentTransfer() > 0) {
                    percentReceived = (int) ((appno.getWirelessReceivedTransfer() * 100) / (appno.getWirelessReceivedTransfer() + appno.getWirelessSentTransfer()));
                }
                appno.setWirelessReceivedTransfer(appno.getWirelessReceivedTransfer() + ((percentReceived * estimated) / 100));
                appno.setWirelessSentTransfer(appno.getWirelessSentTransfer() + ((estimated * (100 - percentReceived)) / 100));

                // Same integer split for mobile: the app's share of the mobile total times the
                // remaining mobile traffic, divided between received and sent by the app's own
                // ratio.
                int percent = 0;

                if (mobileTraffics > 0) {
                    percent = (int) (((appno.getMobileReceivedTransfer() + appno.getMobileSentTransfer()) * 100) / (mobileTraffics));
                }
                estimated = (percent * left) / 100;
                int percentReceivedMobile = 0;
                if (appno.getMobileReceivedTransfer() + appno.getMobileSentTransfer() > 0) {
                    percentReceivedMobile = (int) ((appno.getMobileReceivedTransfer() * 100) / (appno.getMobileReceivedTransfer() + appno.getMobileSentTransfer()));
                }
                appno.setMobileReceivedTransfer(appno.getMobileReceivedTransfer() + ((percentReceivedMobile * estimated) / 100));
                appno.setMobileSentTransfer(appno.getMobileSentTransfer() + ((estimated * (100 - percentReceivedMobile)) / 100));
            }

            applicationEntity.setUserApplications(appFinal);
        } catch (Exception e) {
            // The chart list is set only at the end of the try, so a failure anywhere leaves the
            // entity's previous list in place.
            Logs.getLogs(context).saveExceptionToFile(e);
            e.printStackTrace();
        }
    }

    /**
     * Lists installed apps that request a permission whose name contains "INTERNET", each with a
     * name and a resized icon. User apps and apps flagged FLAG_SYSTEM go to separate lists, and
     * apps without such a permission are left out of both. Each app runs in its own try, so one
     * failure skips only that app.
     */
    @Override
    public void applicationExcludeIncludeHandler(IApplicationEntity appsEntity) {
        int[] apps;
        // Returns uids; each becomes an Application with no name or icon until PackageManager
        // fills them in below.
        apps = new AndroidApplications().loadAllApps(context);
        new Preference(context, new String[0]);
        // Application.SORT_ID is static and selects the sort used by the Collections.sort calls
        // below. It is put back to -1 after sorting, so other sorts are not affected.
        Application.SORT_ID = 3;
        PackageManager pm = context.getPackageManager();
        ArrayList<Application> appList = new ArrayList<Application>();
        for (int i = 0; i < apps.length; i++) {
            Application app = new Application(apps[i], null, null);
            appList.add(app);
        }
        ArrayList<Application> appListNInternetPermission = new ArrayList<Application>();
        ArrayList<Application> appListNInternetPermissionSystem = new ArrayList<Application>();

        for (Application a : appList) {
            try {
                // Uids that PackageManager reports no packages for are skipped.
                String[] packageNames = pm.getPackagesForUid(a.getUid());
                if (packageNames == null) {
                    continue;
                }
                ApplicationInfo appInfo = null;
                // For a shared uid, the downloads provider package supplies appInfo when present,
                // otherwise the first package does. The icon always comes from the first package.
                if (packageNames.length > 1) {
                    for (int i = 0; i < packageNames.length; i++) {
                        if (packageNames[i].equals("com.android.providers.downloads")) {
                            appInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), packageNames[i]);
                            String name = AndroidApplications.getAppName(context.getApplicationContext(), appInfo);
                            Drawable icon = AndroidApplications.getApIcon(context.getApplicationContext(),
                                    packageNames[i]);
                            break;
                        } else {
                            continue;
                        }
                    }
                }
                if (appInfo == null) {
                    appInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), packageNames[0]);
                }
                String name = AndroidApplications.getAppName(context.getApplicationContext(), appInfo);
                Drawable icon = AndroidApplications.getApIcon(context.getApplicationContext(), packageNames[0]);
                // Names longer than 28 characters are cut to 28 and given "..". Example: a
                // 35-character name becomes 30 characters.
                if(name.length() > 28){
                    name = name.substring(0,28) + "..";
                }
                // The icon edge is 32 pixels, 48 when the scaled width is above 1 and 24 when it
                // is below 1.
                int deviceSize = 32;
                float multiplicity = ResolutionUtils.getScaledWidth(context);
                if(multiplicity > 1){
                    deviceSize = 48;
                } else if(multiplicity < 1){
                    deviceSize = 24;
                }

                if (name != null && icon != null) {
                    Application appInfo1;
                    // The drawable for the current state is cast to BitmapDrawable. Any other type
                    // throws ClassCastException, which the per-app catch logs, and the app is
                    // skipped.
                    if (icon instanceof StateListDrawable) {
                        Bitmap bm = ((BitmapDrawable) ((StateListDrawable) icon).getCurrent()).getBitmap();
                        bm = PhotoUtil.resizeImage(bm, deviceSize, deviceSize);
                        appInfo1 = new Application(a.getUid(), -1, name, bm, appInfo.packageName);
                    } else {

                        // Bitmap icons are used directly; any other drawable type is rendered
                        // through AppIconHelperV26 from the package name.
                        Bitmap bm = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : AppIconHelperV26.getAppIcon(pm, appInfo.packageName);
                        bm = PhotoUtil.resizeImage(bm, deviceSize, deviceSize);
                        appInfo1 = new Application(a.getUid(), -1, name, bm, appInfo.packageName);
                    }

                    PackageInfo info = null;
                    try {
                        // A substring match, so any requested permission containing "INTERNET"
                        // marks the app. A missing package is logged and leaves the flag false.
                        info = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);
                        String[] permissions = info.requestedPermissions;
                        if (permissions != null) {
                            for (int k = 0; k < permissions.length; k++) {
                                if (permissions[k].contains("INTERNET")) {
                                    appInfo1.setNetworkPermission(true);
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    boolean isSystemApp;
                    // A set FLAG_SYSTEM bit sends the app to the system list, provided it also has
                    // the network permission.
                    if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {

                        isSystemApp = true;
                    } else {
                        isSystemApp = false;
                    }

                    if (!isSystemApp && appInfo1.isNetworkPermission()) {
                        appListNInternetPermission.add(appInfo1);
                    } else if (appInfo1.isNetworkPermission()) {
                        appListNInternetPermissionSystem.add(appInfo1);
                    }
                }

            } catch (Exception e) {
                Logs.getLogs(context).saveExceptionToFile(e);
                e.printStackTrace();
            }
        }
        Collections.sort(appListNInternetPermission);
        Collections.sort(appListNInternetPermissionSystem);
        Application.SORT_ID = -1;

        appsEntity.setUserApplications(appListNInternetPermission);
        appsEntity.setSystemApplications(appListNInternetPermissionSystem);
    }

    /**
     * Builds user and system app lists with names, icons, traffic since midnight period days back,
     * and each app's share of all traffic. Entries are sorted by the order stored under "KASO",
     * and SORT_ID is put back to -1 afterwards. Each app runs in its own try, so one failure skips
     * only that app.
     */
    @Override
    public void applicationHandler(IApplicationEntity appsEntity, int period) {
        Preference pref = new Preference(context);
        boolean mobileStatsCopySession = pref.readString("MS").equals("C");

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -period);

        HashMap<Integer, Application> appsMap = new HashMap<Integer, Application>();
        // Mobile and wireless counts fill one uid-keyed map before the list is built from its
        // values.
        Device.getInstance(context).readUidData(appsMap, "M", calendar.getTimeInMillis());
        Device.getInstance(context).readUidData(appsMap, "W", calendar.getTimeInMillis());

        Application.SORT_ID = pref.readInt("KASO");
        ArrayList<Application> appList = new ArrayList<>(appsMap.values());

        PackageManager pm = context.getPackageManager();
        float all = 0;
        ArrayList<Application> appListWithDataTethering = new ArrayList<Application>();
        // Kept as a float so the percentage below uses floating-point division rather than integer
        // division.
        for (Application a : appList) {
            all += a.getTotal();
        }

        ArrayList<Application> appFinalList = new ArrayList<Application>();
        ArrayList<Application> appListWithDataSystem = new ArrayList<Application>();

        // an app without packages keeps the icon of the previous one
        Drawable icon = null;
        // icon is declared outside the loop, so an app whose lookup finds no icon reuses the
        // previous app's icon.
        for (Application a : appList) {
            try {
                String name = "";
                int uid = a.getUid();
                String[] packageNames = pm.getPackagesForUid(uid);

                if (uid == TETHERING_UID) {
                    String tetheringName = "Tethering";
                    if(tetheringName.length() > 28){
                        tetheringName = tetheringName.substring(0,28) + "..";
                    }
                    int deviceSize = 32;
                    float multiplicity = ResolutionUtils.getScaledWidth(context);
                    if(multiplicity > 1){
                        deviceSize = 48;
                    } else if(multiplicity < 1){
                        deviceSize = 24;
                    }
                    Application appInfo = new Application(uid, tetheringName, PhotoUtil.resizeImage(
                            ((BitmapDrawable) icon).getBitmap(), deviceSize, deviceSize), null);
                    appInfo.setMobileReceivedTransfer(a.getMobileReceivedTransfer());
                    appInfo.setMobileSentTransfer(a.getMobileSentTransfer());
                    appInfo.setWirelessReceivedTransfer(a.getWirelessReceivedTransfer());
                    appInfo.setWirelessSentTransfer(a.getWirelessSentTransfer());

                    appListWithDataTethering.add(appInfo);
                }

                ApplicationInfo appInfo = null;
                // A uid without packages is skipped unless it is SYSTEM_ID, which continues with
                // no appInfo and is named below.
                if (packageNames == null && uid != SYSTEM_ID) {
                    continue;
                }
                if (packageNames != null) {
                    // Name and icon come from the first package only, through ApplicationUtils.
                    appInfo = ApplicationUtils.getAppInfo(context.getApplicationContext(), packageNames[0]);
                }
                if (appInfo != null) {
                    name = ApplicationUtils.getAppName(context.getApplicationContext(), appInfo);
                }
                if(packageNames != null) {
                    if (packageNames.length > 0) {
                        icon = ApplicationUtils.getApIcon(context.getApplicationContext(), packageNames[0]);
                    }
                }

                // Set after the lookup, so the SYSTEM_ID entry is always named "System OS".
                if (uid == SYSTEM_ID) {
                    name = "System OS";
                }
                // Same 28-character cut as in the exclude/include list.
                if(name.length() > 28){
                    name = name.substring(0,28) + "..";
                }
                int deviceSize = 32;
                float multiplicity = ResolutionUtils.getScaledWidth(context);
                if(multiplicity > 1){
                    deviceSize = 48;
                } else if(multiplicity < 1){
                    deviceSize = 24;
                }
                Application appInfo1 = null;
                // name is never null at this point, so the icon decides whether an entry is built
                // at all.
                if (name != null && icon != null) {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    // On API 26 and above, adaptive icons of known packages are rendered through
                    // AppIconHelperV26; without a package the icon is drawn directly.
                    // Other icon types go through the same handling as on older versions.
                    if(currentapiVersion >= Build.VERSION_CODES.O) {
                        if (icon instanceof AdaptiveIconDrawable) {
                            Bitmap adaptiveBitmap = appInfo != null ? AppIconHelperV26.getAppIcon(pm, appInfo.packageName) : drawableToBitmap(icon, deviceSize);
                            appInfo1 = new Application(a.getUid(), name, PhotoUtil.resizeImage(
                                    adaptiveBitmap, deviceSize, deviceSize), appInfo != null ? appInfo.packageName : "sys");
                        } else if (!(icon instanceof StateListDrawable)) {
                            // Whenever appInfo is null, the entry's package name is the literal
                            // "sys".
                            if (appInfo != null && icon instanceof BitmapDrawable) {
                                appInfo1 = new Application(a.getUid(), name, PhotoUtil.resizeImage(((BitmapDrawable) icon).getBitmap(), deviceSize, deviceSize), appInfo.packageName);
                            } else if ((icon instanceof BitmapDrawable)) {
                                appInfo1 = new Application(a.getUid(), name, PhotoUtil.resizeImage(((BitmapDrawable) icon).getBitmap(), deviceSize, deviceSize), "sys");
                            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && appInfo != null) {
                                if (icon instanceof VectorDrawable) {
                                    VectorDrawable bitmapDrawable = (VectorDrawable) icon;
                                    int width = bitmapDrawable.getIntrinsicWidth();
                                    int height = bitmapDrawable.getIntrinsicHeight();
                                    Bitmap svgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    appInfo1 = new Application(a.getUid(), name, PhotoUtil.resizeImage(
                                            svgBitmap, deviceSize, deviceSize),
                                            appInfo.packageName);
                                }
                            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && icon instanceof VectorDrawable) {
                                VectorDrawable bitmapDrawable = (VectorDrawable) icon;
                                int width = bitmapDrawable.getIntrinsicWidth();
                                int height = bitmapDrawable.getIntrinsicHeight();
                                Bitmap svgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                appInfo1 = new Application(a.getUid(), name, PhotoUtil.resizeImage(
                                        svgBitmap, deviceSize, deviceSize),
                                        "sys");
                            }
                        } else {
                            Bitmap bm = ((BitmapDrawable) ((StateListDrawable) icon).getCurrent()).getBitmap();
                            bm = PhotoUtil.resizeImage(bm, deviceSize, deviceSize);
                            appInfo1 = new Application(a.getUid(), name, bm, appInfo != null ? appInfo.packageName : "sys");
                        }
                    } else {
                        if (icon instanceof StateListDrawable) {
                            Bitmap bm = ((BitmapDrawable) ((StateListDrawable) icon).getCurrent()).getBitmap();
                            bm = PhotoUtil.resizeImage(bm, deviceSize, deviceSize);

                            appInfo1 = new Application(a.getUid(), name, bm, appInfo != null ? appInfo.packageName : "sys");
                        } else {
                            if (appInfo != null && icon instanceof BitmapDrawable) {
                                appInfo1 = new Application(a.getUid(), name, PhotoUtil.resizeImage(((BitmapDrawable) icon).getBitmap(), deviceSize, deviceSize), appInfo.packageName);
                            } else if ((icon instanceof BitmapDrawable)) {
                                appInfo1 = new Application(a.getUid(), name, PhotoUtil.resizeImage(((BitmapDrawable) icon).getBitmap(), deviceSize, deviceSize), "sys");
                            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && appInfo != null) {
                                if (icon instanceof VectorDrawable) {
                                    VectorDrawable bitmapDrawable = (VectorDrawable) icon;
                                    int width = bitmapDrawable.getIntrinsicWidth();
                                    int height = bitmapDrawable.getIntrinsicHeight();
                                    Bitmap svgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    appInfo1 = new Application(a.getUid(), name, PhotoUtil.resizeImage(
                                            svgBitmap, deviceSize, deviceSize),
                                            appInfo.packageName);
                                }
                            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && icon instanceof VectorDrawable) {
                                VectorDrawable bitmapDrawable = (VectorDrawable) icon;
                                int width = bitmapDrawable.getIntrinsicWidth();
                                int height = bitmapDrawable.getIntrinsicHeight();
                                Bitmap svgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                appInfo1 = new Application(a.getUid(), name, PhotoUtil.resizeImage(
                                        svgBitmap, deviceSize, deviceSize),
                                        "sys");
                            }
                        }
                    }

                    // A drawable type that none of the branches handle is drawn at deviceSize by
                    // drawableToBitmap, so every app that reaches here still gets an entry.
                    if (appInfo1 == null) {
                        appInfo1 = new Application(a.getUid(), name, drawableToBitmap(icon, deviceSize),
                                appInfo != null ? appInfo.packageName : "sys");
                    }
                    appInfo1.setMobileReceivedTransfer(a.getMobileReceivedTransfer());
                    appInfo1.setMobileSentTransfer(a.getMobileSentTransfer());
                    appInfo1.setWirelessReceivedTransfer(a.getWirelessReceivedTransfer());
                    appInfo1.setWirelessSentTransfer(a.getWirelessSentTransfer());
                    // When "KCSD" contains "Y", both sent counts are zeroed after copying, so
                    // totals and percentages count received traffic only.
                    if(pref.readString("KCSD").contains("Y")) {
                        appInfo1.setMobileSentTransfer(0);
                        appInfo1.setWirelessSentTransfer(0);
                    }
                    // Example: all 2000 and an app total of 500 give 25. When every total is 0,
                    // 0/0f is NaN and the int cast gives 0.
                    int percent = (int) ((appInfo1.getTotal() / all) * 100);
                    appInfo1.setProgressPercent(percent);

                    boolean isSystemApp = true;
                    if(appInfo1 != null) {
                        if(appInfo1.getName() != null){
                            if(!appInfo1.getName().contains("Mobile Counter")) {
                                // An entry becomes a user app only when appInfo exists and
                                // FLAG_SYSTEM is clear. The SYSTEM_ID entry, which has no appInfo,
                                // always goes to the system list. Names containing the literal
                                // checked above are left out of both lists.
                                if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    isSystemApp = false;
                                }
                                if (!isSystemApp) {
                                    appFinalList.add(appInfo1);
                                } else {
                                    appListWithDataSystem.add(appInfo1);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Logs.getLogs(context).saveExceptionToFile(e);
                e.printStackTrace();
            }
        }
        // Sorted with the "KASO" order set earlier; SORT_ID is then put back to -1.
        Collections.sort(appFinalList);
        Collections.sort(appListWithDataSystem);
        Application.SORT_ID = -1;
        appsEntity.setUserApplications(appFinalList);
        appsEntity.setSystemApplications(appListWithDataSystem);
    }

    /**
     * Returns a wireless entity at index 0 and a mobile entity at index 1. Each holds, in
     * accountPeriodMonth, the count since midnight networkPreference days back; for example, 0
     * covers today only.
     */
    @Override
    public IEntity[] getNetworkTrafficForPeriod(int networkPreference) {
        Entity mobileEntity = new Entity("M");
        Entity wirelessEntity = new Entity("W");

        Date d = new Date();
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, -networkPreference);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.format(c.getTime());
        mobileEntity.setAccountPeriodMonth(Device.getInstance(context).readData("M", c.getTimeInMillis()));
        wirelessEntity.setAccountPeriodMonth(Device.getInstance(context).readData("W", c.getTimeInMillis()));
        return new Entity[]{wirelessEntity, mobileEntity};
    }

    /**
     * Returns a mobile list and a wireless list, plus a tethering list when "KHE" is "Y". Index 0
     * of each holds the current month from day 1 at midnight, and index 1 the previous month up to
     * that instant.
     */
    @Override
    public ArrayList<ArrayList> requestMonthMobile() {
        Context ctx = MobileCounter.getInstance();
        ArrayList<ArrayList> finalTraffic = new ArrayList();
        ArrayList<Double> mobileMonth = new ArrayList<Double>();
        ArrayList<Double> wirelessMonth = new ArrayList<Double>();
        ArrayList<Double> tetheringMonth = new ArrayList<Double>();
        Preference pref = new Preference(ctx);
        String isTethering = pref.readString("KHE");

        Date d = new Date();
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);

        Calendar c1 = new GregorianCalendar();
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        // getMonth is zero-based like Calendar.MONTH. In January the value -1 is normalized by the
        // lenient GregorianCalendar to December of the previous year.
        c1.set(Calendar.MONTH, d.getMonth() - 1);
        c1.set(Calendar.DAY_OF_MONTH, 1);

        mobileMonth.add((double) Device.getInstance(context).readData("M", c.getTimeInMillis()));
        wirelessMonth.add((double) Device.getInstance(context).readData("W", c.getTimeInMillis()));
        if (mobileMonth.isEmpty()) {
            mobileMonth.add((double) DataContext.getInstance(context.getApplicationContext()).getMobileEntity()
                    .getDayTraffic());
        }
        if (wirelessMonth.isEmpty()) {
            wirelessMonth.add((double) DataContext.getInstance(context.getApplicationContext()).getWirelessEntity()
                    .getDayTraffic());
        }
        // The tethering list starts empty, so with "Y" it gets today's hotspot value from the
        // DataContext wireless entity, then 0.0 below as its second item.
        if (tetheringMonth.isEmpty() && isTethering.equals("Y")) {
            tetheringMonth.add((double) DataContext.getInstance(context.getApplicationContext()).getWirelessEntity()
                    .getHotspotToday());
        }
        // The two-instant readData call covers the span from day 1 of the previous month up to day
        // 1 of the current month.
        mobileMonth.add((double) Device.getInstance(context).readData("M", c1.getTimeInMillis(), c.getTimeInMillis
                ()));
        wirelessMonth.add((double) Device.getInstance(context).readData("W", c1.getTimeInMillis(), c.getTimeInMillis
                ()));

        if (mobileMonth.size() == 1) {
            mobileMonth.add(0.0);
        }
        if (wirelessMonth.size() == 1) {
            wirelessMonth.add(0.0);
        }
        if (tetheringMonth.size() == 1 && isTethering.equals("Y")) {
            tetheringMonth.add(0.0);
        }

        finalTraffic.add(mobileMonth);
        finalTraffic.add(wirelessMonth);
        if (isTethering.equals("Y")) {
            finalTraffic.add(tetheringMonth);
        }
        return finalTraffic;
    }

    /**
     * Returns the total transfer held in the DataContext mobile and wireless entities, the values
     * that mobileHandler and wirelessHandler store there, without a new read.
     */
    @Override
    public ArrayList<ArrayList> requestTotal() {
        ArrayList<Double> mobile = new ArrayList<Double>();
        ArrayList<Double> wireless = new ArrayList<Double>();
        mobile.add((double) DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getTotalTransfer());
        wireless.add((double) DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getTotalTransfer());
        ArrayList<ArrayList> networkData = new ArrayList<ArrayList>();
        networkData.add(mobile);
        networkData.add(wireless);
        return networkData;
    }

    /**
     * Returns mobile and wireless lists, plus a tethering list when "KHE" is "Y". Index 0 holds
     * the count since the billing start at midnight, and index 1 the month before that start up to
     * it. The tethering list always starts with 0, so with "Y" it reads 0 then 0.0.
     */
    @Override
    public ArrayList<ArrayList> requestPeriodBilling() {
        ArrayList<ArrayList> finalTraffic = new ArrayList();
        ArrayList<Double> mobileMonth = new ArrayList<Double>();
        ArrayList<Double> wirelessMonth = new ArrayList<Double>();
        ArrayList<Double> tetheringMonth = new ArrayList<Double>();
        Preference pref = new Preference(MobileCounter.getInstance());
        String keyToList = pref.readString("KHN").trim().toLowerCase();
        String isTethering = pref.readString("KHE");

        Calendar c = Calendar.getInstance();
        c.setTime(MathUtils.getFirstBillingDate(context));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long thisMonth = c.getTimeInMillis();
        mobileMonth.add((double) Device.getInstance(context).readData("M", thisMonth));
        wirelessMonth.add((double) Device.getInstance(context).readData("W", thisMonth));
        if (mobileMonth.isEmpty()) {
            mobileMonth.add((double) 0);
        }
        if (wirelessMonth.isEmpty()) {
            wirelessMonth.add((double) 0);
        }
        if (tetheringMonth.isEmpty()) {
            tetheringMonth.add((double) 0);
        }
        Calendar c1 = new GregorianCalendar();
        c1.setTime(c.getTime());
        // One calendar month before the billing start. Example: a start on day 15 gives the
        // previous month's day 15.
        c1.add(Calendar.MONTH, -1);

        mobileMonth.add((double) Device.getInstance(context).readData("M", c1.getTimeInMillis(), thisMonth));
        wirelessMonth.add((double) Device.getInstance(context).readData("W", c1.getTimeInMillis(), thisMonth));

        if (mobileMonth.size() == 1) {
            mobileMonth.add(0.0);
        }
        if (wirelessMonth.size() == 1) {
            wirelessMonth.add(0.0);
        }
        if (tetheringMonth.size() == 1 && isTethering.equals("Y")) {
            tetheringMonth.add(0.0);
        }

        finalTraffic.add(mobileMonth);
        finalTraffic.add(wirelessMonth);
        if (isTethering.equals("Y")) {
            finalTraffic.add(tetheringMonth);
        }

        return finalTraffic;
    }

    /**
     * Returns seven daily totals for one uid, today first and six days ago last. Each day sums the
     * mobile and wireless traffic between two midnights and uses a fresh Application, so no day's
     * counts carry into the next.
     */
    @Override
    public ArrayList<Double> requestChartWeekApps(int uid) {
        Application app = new Application(uid);
        ArrayList<Double> mobileWeek = new ArrayList<Double>();
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        // c1 moves to the next midnight so the first window covers all of today. From then on both
        // calendars step back one day together.
        c1.add(Calendar.DAY_OF_YEAR, 1);
        Device.getInstance(context).readUidData(app, "M", c2.getTimeInMillis(), c1.getTimeInMillis());
        Device.getInstance(context).readUidData(app, "W", c2.getTimeInMillis(), c1.getTimeInMillis());
        mobileWeek.add((double) app.getTotal());

        Application app1 = new Application(uid);
        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);
        Device.getInstance(context).readUidData(app1, "M", c2.getTimeInMillis(), c1.getTimeInMillis());
        Device.getInstance(context).readUidData(app1, "W", c2.getTimeInMillis(), c1.getTimeInMillis());
        mobileWeek.add((double) app1.getTotal());

        Application app2 = new Application(uid);
        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);
        Device.getInstance(context).readUidData(app2, "M", c2.getTimeInMillis(), c1.getTimeInMillis());
        Device.getInstance(context).readUidData(app2, "W", c2.getTimeInMillis(), c1.getTimeInMillis());
        mobileWeek.add((double) app2.getTotal());

        Application app3 = new Application(uid);
        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);
        Device.getInstance(context).readUidData(app3, "M", c2.getTimeInMillis(), c1.getTimeInMillis());
        Device.getInstance(context).readUidData(app3, "W", c2.getTimeInMillis(), c1.getTimeInMillis());
        mobileWeek.add((double) app3.getTotal());

        Application app4 = new Application(uid);
        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);
        Device.getInstance(context).readUidData(app4, "M", c2.getTimeInMillis(), c1.getTimeInMillis());
        Device.getInstance(context).readUidData(app4, "W", c2.getTimeInMillis(), c1.getTimeInMillis());
        mobileWeek.add((double) app4.getTotal());

        Application app5 = new Application(uid);
        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);
        Device.getInstance(context).readUidData(app5, "M", c2.getTimeInMillis(), c1.getTimeInMillis());
        Device.getInstance(context).readUidData(app5, "W", c2.getTimeInMillis(), c1.getTimeInMillis());
        mobileWeek.add((double) app5.getTotal());

        Application app6 = new Application(uid);
        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);
        Device.getInstance(context).readUidData(app6, "M", c2.getTimeInMillis(), c1.getTimeInMillis());
        Device.getInstance(context).readUidData(app6, "W", c2.getTimeInMillis(), c1.getTimeInMillis());
        mobileWeek.add((double) app6.getTotal());
        return mobileWeek;
    }

    /**
     * Returns seven mobile counts, newest first. Index 0 runs from today's midnight to now, and
     * each later index covers one whole earlier day between midnights.
     */
    @Override
    public ArrayList<Double> requestWeekMobile() {
        ArrayList<Double> mobileWeek = new ArrayList<Double>();
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.MILLISECOND, 0);
        mobileWeek.add((double) Device.getInstance(context).readData("M", c2.getTimeInMillis(), c1.getTimeInMillis()));

        // c1 keeps the current instant until the first read, then becomes today's midnight, which
        // ends yesterday's window.
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        c2.add(Calendar.DAY_OF_YEAR, -1);

        mobileWeek.add((double) Device.getInstance(context).readData("M", c2.getTimeInMillis(), c1.getTimeInMillis()));

        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);

        mobileWeek.add((double) Device.getInstance(context).readData("M", c2.getTimeInMillis(), c1.getTimeInMillis()));

        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);

        mobileWeek.add((double) Device.getInstance(context).readData("M", c2.getTimeInMillis(), c1.getTimeInMillis()));

        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);

        mobileWeek.add((double) Device.getInstance(context).readData("M", c2.getTimeInMillis(), c1.getTimeInMillis()));

        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);

        mobileWeek.add((double) Device.getInstance(context).readData("M", c2.getTimeInMillis(), c1.getTimeInMillis()));
        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);
        mobileWeek.add((double) Device.getInstance(context).readData("M", c2.getTimeInMillis(), c1.getTimeInMillis()));
        return mobileWeek;
    }

    /**
     * Mirrors requestWeekMobile for "W" counts: today from midnight to now, then six whole earlier
     * days, newest first.
     */
    @Override
    public ArrayList<Double> requestWeekWireless() {
        ArrayList<Double> wirelessWeek = new ArrayList<Double>();
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.MILLISECOND, 0);
        wirelessWeek.add((double) Device.getInstance(context).readData("W", c2.getTimeInMillis(), c1.getTimeInMillis()));

        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        c2.add(Calendar.DAY_OF_YEAR, -1);

        wirelessWeek.add((double) Device.getInstance(context).readData("W", c2.getTimeInMillis(), c1.getTimeInMillis()));

        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);

        wirelessWeek.add((double) Device.getInstance(context).readData("W", c2.getTimeInMillis(), c1.getTimeInMillis()));

        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);

        wirelessWeek.add((double) Device.getInstance(context).readData("W", c2.getTimeInMillis(), c1.getTimeInMillis()));

        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);

        wirelessWeek.add((double) Device.getInstance(context).readData("W", c2.getTimeInMillis(), c1.getTimeInMillis()));

        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);

        wirelessWeek.add((double) Device.getInstance(context).readData("W", c2.getTimeInMillis(), c1.getTimeInMillis()));
        c1.add(Calendar.DAY_OF_YEAR, -1);
        c2.add(Calendar.DAY_OF_YEAR, -1);
        wirelessWeek.add((double) Device.getInstance(context).readData("W", c2.getTimeInMillis(), c1.getTimeInMillis()));
        return wirelessWeek;
    }

    /**
     * Does nothing; counting is not started here.
     */
    @Override
    public void startApplicationCounting(Type network, Context ctx) {
    }

    /**
     * Does nothing; counting is not stopped here.
     */
    @Override
    public void stopApplicationCounting(Type network) {
    }

    /**
     * Always returns null for any uid and period.
     */
    @Override
    public Application getAppTrafficDB(int uid, int period) {
        return null;
    }

    /**
     * Always returns null, whatever Application is passed in.
     */
    @Override
    public Application getAppTrafficRunning(Application app) {
        return null;
    }

    /**
     * Draws any drawable into a new size-by-size ARGB_8888 bitmap; for example, size 48 gives a
     * 48×48 image.
     */
    static Bitmap drawableToBitmap(Drawable drawable, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing needs bounds set first. This changes the bounds of the caller's drawable object,
        // and they stay changed after the call.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }
}
