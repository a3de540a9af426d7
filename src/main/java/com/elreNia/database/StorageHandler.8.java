package com.elreNia.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import com.elreNia.apps.AndroidApplications;
import com.elreNia.base.AppTrafficUnit;
import com.elreNia.base.DataContext;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.Preference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Builds the per-day traffic series shown in the weekly charts and keeps the per-app traffic
 * baselines that later readings are measured against.
 */
public class StorageHandler implements IStorageHandler{

    private Context context;
    /**
     * Shared by every instance. The stop task reads it directly instead of creating its own
     * handler.
     */
    private static IAppsHandler appsHandler;

    /**
     * Returns one value per day for one app. Index 0 is today and index i is i days ago, each
     * value being sent plus received.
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
        // The live traffic since the last baseline is counted only for the networks whose flag is
        // "C".
        boolean wifi = preference.readString("WS").equals("C") ? true : false;
        boolean mobile = preference.readString("MS").equals("C") ? true : false;

        if (mobile){
            Preference preference2 = new Preference(context, "appstrafficgsm");
            AppTrafficUnit appTrafficUnit = (AppTrafficUnit) preference2.readObject(Integer.toString(uid), AppTrafficUnit.class);
            long sent = Device.getInstance(context).readUidSentData(uid, context);
            long rec = Device.getInstance(context).readUidReceivedData(uid, context);

            if (appTrafficUnit != null) {
                sent -= appTrafficUnit.getValueSent();
                sent = Math.round(sent*100)/100;
                rec -= appTrafficUnit.getValueReceived();
                rec = Math.round(rec*100)/100;
                // The live amount is the current counter minus the stored baseline. With no
                // baseline for this uid, the mobile part stays 0.
                mobileData = rec + sent;
            }
            // YouTube traffic is counted together with uid 1013
            if (packageName != null && packageName[0].equals("com.google.android.youtube")){
                // The uid 1013 baseline sits in the same preference file under the key "1013".
                AppTrafficUnit appTrafficUnit2 = (AppTrafficUnit) preference2.readObject(Integer.toString(1013), AppTrafficUnit.class);
                long sentY = Device.getInstance(context).readUidSentData(1013, context);
                long recY = Device.getInstance(context).readUidReceivedData(1013, context);

                if (appTrafficUnit2 != null){
                    sentY -= appTrafficUnit2.getValueSent();
                    sentY = Math.round(sentY*100)/100;
                    recY -= appTrafficUnit2.getValueReceived();
                    recY = Math.round(recY*100)/100;
                    mobileData += recY;
                    mobileData += sentY;
                }
            }
        }
        // This reads the same device counters as the mobile branch. Only the baseline differs,
        // taken from the "appstraffic" file.
        if (wifi){
            Preference preference2 = new Preference(context, "appstraffic");
            AppTrafficUnit appTrafficUnit = (AppTrafficUnit) preference2.readObject(Integer.toString(uid), AppTrafficUnit.class);
            long sent = Device.getInstance(context).readUidSentData(uid, context);
            long rec = Device.getInstance(context).readUidReceivedData(uid, context);

            if (appTrafficUnit != null) {
                sent -= appTrafficUnit.getValueSent();
                sent = Math.round(sent*100)/100;
                rec -= appTrafficUnit.getValueReceived();
                rec = Math.round(rec*100)/100;
                wifiData = rec + sent;
            }

            if (packageName != null && packageName[0].equals("com.google.android.youtube")){
                AppTrafficUnit appTrafficUnit2 = (AppTrafficUnit) preference2.readObject(Integer.toString(1013), AppTrafficUnit.class);
                long sentY = Device.getInstance(context).readUidSentData(1013, context);
                long recY = Device.getInstance(context).readUidReceivedData(1013, context);

                if (appTrafficUnit2 != null){
                    sentY -= appTrafficUnit2.getValueSent();
                    sentY = Math.round(sentY*100)/100;
                    recY -= appTrafficUnit2.getValueReceived();
                    recY = Math.round(recY*100)/100;
                    wifiData += recY;
                    wifiData += sentY;
                }
            }
        }

        try {
            // In yyyy-MM-dd form, string order matches date order. Both BETWEEN and compareTo
            // below depend on that.
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            // Going back 6 days gives a window of today plus the six days before it, seven days in
            // all.
            cal.add(Calendar.DATE, -6);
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

            if (packageName != null && packageName[0].equals("com.google.android.youtube")) {
                // GROUP BY updstmp sums both uids into one row per day, so each date appears at
                // most once.
                cursor = handler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), updstmp FROM Apptraffic WHERE key = \"D\" and updstmp between '" + firstEntryDate + "' " +
                        "AND '" + currentDate + "' and uid in (" + uid + ",1013) GROUP BY updstmp ORDER BY updstmp DESC");
            }else {
                cursor = handler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), updstmp FROM Apptraffic WHERE key = \"D\" and updstmp between '" + firstEntryDate + "' " +
                        "AND '" + currentDate + "' and uid=\"" + uid + "\" GROUP BY updstmp ORDER BY updstmp DESC");
            }
            // Rows come newest first. Each row fills the slots from the current day back to its
            // own date.
            while (cursor.moveToNext()) {
                _data = cursor.getLong(0);
                _data2 = cursor.getLong(1);
                updstmp = cursor.getString(2);
                _total = _data + _data2;

                // k is the number of slots already filled, which is also the age in days of
                // currentDate. At most 7 slots are filled.
                for (int i = k + 1; i <= 7; i++) {
                    if (currentDate.compareTo(updstmp) == 0) {
                        // Live traffic not yet stored is added only to today's slot.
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
                        // With no stored row for today, today's slot holds only the live traffic.
                        // Older missing days get 0.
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

            // With no stored rows at all, the list holds only today's live total. When that total
            // is 0 as well, the list stays empty.
            if (data.size() == 0 && mobileData + wifiData > 0){
                diff = mobileData + wifiData;
                data.add((double)diff);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // The length is one more than the age of the oldest stored row in the window. Days older
        // than that row are left out, not filled with 0.
        return data;
    }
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
            // Stored rows start at yesterday because today's value comes from DataContext instead.
            c.add(Calendar.DATE, -1);
            String currentDate = sdf.format(c.getTime());

            NetworkHandler handler = new NetworkHandler(context.getApplicationContext());
            String _data = "";
            String updstmp;

            int k = 0;

            cursor = handler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp between '" + firstEntryDate + "' " +
                    "AND '" + currentDate + "' ORDER BY updstmp DESC");
            // This is added before the loop so that it stays at index 0.
            data.add(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());


            while (cursor.moveToNext()) {
                type = cursor.getString(handler.getType());
                _data = cursor.getString(handler.getValue());
                updstmp = cursor.getString(handler.getUpdstmp());

                // One row per date is expected. A repeated date never matches again, and the loop
                // then pads zeros until k reaches 7.
                for (int i = k + 1; i <= 7; i++) {
                    // If a row's type were anything other than "M", the day would still advance
                    // without adding a slot, shifting every later index.
                    if (type != null && type.compareTo("M") == 0) {
                        if (currentDate.compareTo(updstmp) == 0) {
                            // A non-numeric stored value throws NumberFormatException out of this
                            // method. The cursor is still closed by the finally block.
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
                    // This is reached only when the date did not match, because a match breaks out
                    // before here.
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
            data.add(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());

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
     * Records each app's current sent and received counters as the baseline for later deltas.
     * params[0] is the network type.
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

                // Nothing is written when the type is missing or no uids were found.
                if (params != null && params.length > 0 && params[0] != null &&
                        uidInfo != null && uidInfo.length > 0) {

                    isValues = params[0];
                    // "M" selects the mobile file. Any other value selects the wifi file.
                    if ("M".equals(isValues)) {
                        preference = new Preference(context, "appstrafficgsm");
                    }else {
                        preference = new Preference(context, "appstraffic");
                    }

                    for (int i = 0; i < uidInfo.length; i++) {
                        received = Device.getInstance(context).readUidReceivedData(uidInfo[i], context);
                        sent = Device.getInstance(context).readUidSentData(uidInfo[i], context);

                        appTrafficUnit = new AppTrafficUnit(sent, received, uidInfo[i], isValues);
                        // The baseline is keyed by the uid as a string. The stop task and the
                        // chart read it back with the same key.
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
     * Turns the growth since each baseline into daily rows in Apptraffic, then moves the baseline
     * to the current counters.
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

                    // A null uid list throws here and ends in the catch below, so nothing is
                    // saved.
                    size = uidInfo.length;

                    // At most 301 uids are processed, indices 0 to 300.
                    for (int i = 0; i < size && i <= 300; i++) {
                        appTrafficUnit = (AppTrafficUnit) preference.readObject(String.valueOf(uidInfo[i]), AppTrafficUnit.class);

                        if (appTrafficUnit != null && appTrafficUnit.getUid() >= 0) {
                            // check which type is
                            if (appTrafficUnit.getType() != null && appTrafficUnit.getType().equals(type)) {
                                uidString = String.valueOf(appTrafficUnit.getUid());
                                received = Device.getInstance(context).readUidReceivedData(appTrafficUnit.getUid(), context);
                                sent = Device.getInstance(context).readUidSentData(appTrafficUnit.getUid(), context);

                                // A delta is kept only when both counters grew strictly. For
                                // example, received going from 100 to 150 while sent stays at 40
                                // records nothing on this pass.
                                if (received > appTrafficUnit.getValueReceived() && sent > appTrafficUnit.getValueSent()) {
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
                                // This selects the newest day row for this uid and type.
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
                                    // Formatting and parsing again cuts today to midnight, so it
                                    // compares equal to a parsed updstmp of the same day.
                                    date2 = sdf.parse(sdf.format(Long.valueOf(new Date().getTime())));

                                    // When the newest row is today's, the delta is added into that
                                    // row instead of creating a new one.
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
                                            // When the newest row is from an earlier day, a new
                                            // row is inserted with a count one higher than the
                                            // last.
                                            count = Integer.valueOf(valueCount) + 1;
                                            appsHandler.saveAppTraffic(diffS, diffR, String.valueOf(count), uidString, type);
                                        }
                                    }
                                } else {
                                    // check if data usage changed
                                    if (diffR > 0 || diffS > 0) {
                                        // The first row ever for this uid and type starts at count
                                        // 0.
                                        appsHandler.saveAppTraffic(diffS, diffR, String.valueOf(0), uidString, type);
                                    }
                                }

                                // The baseline is advanced even when no delta was saved. Growth in
                                // a pass that recorded nothing is therefore not carried into the
                                // next pass.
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
                Log.d("BLAD", e.getMessage(), e.getCause());
                Logs.getLogs(context).saveExceptionToFile(e);
            }finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
            return "";
        }
    }
}
