/*
 * Looks up one installed package at a time through PackageManager (system flag, ApplicationInfo,
 * label, icon), returning true or null when the lookup fails, and gathers lists of distinct uids.
 * Both uid builders keep a uid only when it lies in 0–1999 or is 10000 or above, and they never
 * keep 1000. LoadUidInfo builds two arrays: the uids now present, cached under "APPL", and a
 * fuller list that adds uids found in Apptraffic rows of the last KAPSD days, cached under
 * "APPLF". The cache is reused while the number of entries in /proc/uid_stat matches the count
 * stored as "KNFA", and isSaveList picks which array is returned.
 */
package com.elreNia.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.elreNia.database.AppsHandler;
import com.elreNia.database.IAppsHandler;
import com.elreNia.util.Logs;
import com.elreNia.util.Preference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AndroidApplications {

    /**
     * Full list: the present uids followed by the uids taken from the database, as set by
     * LoadUidInfo.
     */
    private int[] appListFull;
    /**
     * Only the uids present on the device, without the database additions.
     */
    private int[] appListToSave;

    public static boolean isSystemApp(final Context packageContext, final String packageName) {
        boolean systemApp = true;
        final PackageManager pm = packageContext.getPackageManager();

        try {
            // Проверяем, является ли заданный пакет системным
            final ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // Является ли это системным пакетом?
            systemApp = (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found is reported as a system app.
            systemApp = true;
        }
        return systemApp;
    }

    public static ApplicationInfo getAppInfo(final Context packageContext, final String packageName) {
        final PackageManager pm = packageContext.getPackageManager();

        try {
            return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // null tells the caller the package is not installed.
            return null;
        }
    }

    public static String getAppName(final Context packageContext, final ApplicationInfo packageAppInfo) {
        try {
            return packageContext.getPackageManager().getApplicationLabel(packageAppInfo).toString();
        } catch (Exception ex) {
            // Any failure while loading the label gives null instead of an exception.
            return null;
        }
    }

    public static Drawable getApIcon(final Context packageContext, final String packageName) {
        final PackageManager pm = packageContext.getPackageManager();

        try {
            return pm.getApplicationIcon(packageName);
        } catch (Exception ex) {
            return null;
        }
    }

    public int[] loadAllApps(final Context packageContext) {

        final List<Integer> appIds = new ArrayList<Integer>();

        final PackageManager pm = packageContext.getPackageManager();
        final List<ApplicationInfo> appInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo ai : appInfo) {
            // Keeps uids 0–1999 and 10000 and up, so 1500 and 10050 pass and 5000 fails; uid 1000
            // is dropped just below. Packages that share a uid add it once, because contains is
            // checked first.
            if (ai.uid >= 0 && ai.uid < 2000 || ai.uid >= 10000) {
                if (!appIds.contains(ai.uid)) {
                    if(ai.uid != 1000)
                        appIds.add(ai.uid);
                }
            }
        }

        final int[] appIdsToReturn = new int[appIds.size()];
        for (int i = 0; i < appIds.size(); i++) {
            // Все идентификаторы приложений
            appIdsToReturn[i] = appIds.get(i);
        }

        return appIdsToReturn;
    }

    public int[] LoadUidInfo(final boolean isSaveList, final Context packageContext) {

        int[] list;
        Preference pref = new Preference(packageContext);
        int knfa = pref.readInt("KNFA"); // Количество файлов
        String[] uid_files = new File("/proc/uid_stat/").list();
        // A cache hit needs a readable directory whose entry count equals the stored KNFA, and
        // KNFA must be positive. With KNFA 120 and 120 entries the stored array is read, while 121
        // entries rebuild both lists.
        if (uid_files != null && knfa == uid_files.length && isSaveList && knfa > 0) {
            list = (int[]) new Preference(packageContext, "appids").readObject("APPLF", int[].class);
            appListFull = list;
        } else if (uid_files != null && knfa == uid_files.length && !isSaveList && knfa > 0) {
            list = (int[]) new Preference(packageContext, "appids").readObject("APPL", int[].class);
            appListToSave = list;
        } else {

            if (uid_files != null) {
                // The new count is stored before the rebuild, so the next call that sees the same
                // number of entries uses the arrays written below.
                pref.writeInt("KNFA", uid_files.length);
            }

            final List<Integer> appIds = new ArrayList<Integer>();

            // When the directory cannot be read or is empty, the installed applications supply the
            // uids; a failure there leaves the list empty.
            if (uid_files != null && uid_files.length > 0) {

                final int numOfuids = uid_files.length;

                for (int i = 0; i < numOfuids; i++) {
                    // Each entry name is taken as a decimal uid.
                    final int uid = Integer.parseInt(uid_files[i]);
                    if (uid >= 0 && uid < 2000 || uid >= 10000) {
                        if (!appIds.contains(uid)) {
                            if(uid != 1000)
                                appIds.add(uid);
                        }
                    }
                }
            } else {
                try {
                    final PackageManager pm = packageContext.getPackageManager();
                    final List<ApplicationInfo> appInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                    for (ApplicationInfo ai : appInfo) {
                        if (ai.uid >= 0 && ai.uid < 2000 || ai.uid >= 10000) {
                            if (!appIds.contains(ai.uid)) {
                                if(ai.uid != 1000)
                                    appIds.add(ai.uid);
                            }
                        }
                    }

                } catch (Exception ex) {
                }
            }

            int[] appIdsToReturn = new int[appIds.size()];
            for (int i = 0; i < appIds.size(); i++) {
                appIdsToReturn[i] = appIds.get(i);
            }

            // Stored before the database uids are added, so APPL holds the present uids and APPLF
            // begins with the same ones in the same order.
            appListToSave = appIdsToReturn;
            Preference pref1 = new Preference(packageContext, "appids");
            pref1.writeObject("APPL", appListToSave, int[].class);
            IAppsHandler appHandler = new AppsHandler(packageContext);
            Cursor c2 = null;

            try {
                Date currentDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                Calendar c = new GregorianCalendar();
                c.setTime(currentDate);
                // The window starts KAPSD days before now: 6 moves the start six days back. The
                // query compares updstmp with that day as a yyyy-MM-dd string.
                int daysBefore = pref.readInt("KAPSD");
                c.add(Calendar.DAY_OF_YEAR, -daysBefore);

                // group by uid gives one row per uid.
                c2 = appHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic where updstmp>='" + sdf.format(c.getTime()) + "' group by uid");

                if (c2 != null) {
                    if (c2.moveToFirst()) {
                        do {
                            int uid = c2.getInt(0);
                            // Database uids skip the range test; only duplicates and 1000 are left
                            // out.
                            if (!appIds.contains(uid)) {
                                if(uid != 1000)
                                    appIds.add(uid);
                            }
                        } while (c2.moveToNext());
                    }
                }

            } catch (Exception ex) {
                // On failure the full list keeps the uids gathered before the query.
                Logs.getLogs(packageContext).saveExceptionToFile(ex);
                Log.d("BLAD", ex.getMessage(), ex.getCause());
            } finally {
                if(c2 != null && !c2.isClosed()){
                    c2.close();
                }
            }

            list = new int[appIds.size()];
            for (int i = 0; i < appIds.size(); i++) {
                // Все идентификаторы приложений
                list[i] = appIds.get(i);
            }
            appListFull = list;
            pref1.writeObject("APPLF", list, int[].class);
        }

        // After a cache hit this call sets only one of the two fields; the other keeps its value
        // from an earlier call.
        if(isSaveList)
            return appListFull;
        else
            return appListToSave;
    }
}
