/*
 * Static helpers that look up an installed package through PackageManager: whether it carries the
 * system flag, its ApplicationInfo, its label and its icon. Lookup failures come back as return
 * values, null or, for isSystemApp, true.
 */
package com.elreNia.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ApplicationUtils {
    private int[] appListToSave;
    private int[] appListFull;

    /**
     * Returns false only when the package is found and lacks FLAG_SYSTEM. A package that is not
     * installed counts as a system app.
     */
    public static boolean isSystemApp(Context context, String packgName){
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    packgName, PackageManager.GET_META_DATA);
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                return false;
            }

        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }

        return true;
    }

    /**
     * Returns null when no package has this name.
     */
    public static ApplicationInfo getAppInfo(Context context, String packgName){
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packgName,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

    }

    /**
     * Any exception raised while getting or converting the label yields null.
     */
    public static String getAppName(Context context, ApplicationInfo appInfo){
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any failure, including an unknown package name, yields null rather than a default icon.
     */
    public static Drawable getApIcon(Context context, String packgName){
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationIcon(packgName);
        } catch (Exception e) {
            return null;
        }
    }

}
