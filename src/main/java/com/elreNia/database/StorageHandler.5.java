package com.elreNia.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import com.elreNia.apps.AndroidApplications;
import com.elreNia.apps.AppIconHelperV26;
import com.elreNia.base.Application;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.util.Logs;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.Preference;
import com.elreNia.util.ResolutionUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class StorageHandler implements IStorageHandler {

    private Context context;


    /**
     * Sorts installed applications into user and system lists, keeping only those
     * that request the network permission.
     */
    @Override
    public void applicationExcludeIncludeHandler(IApplicationEntity callback) {
        ArrayList<Application> lagAppList = new ArrayList<>();
        ArrayList<Application> systemApps = new ArrayList<>();
        ArrayList<Application> userApps = new ArrayList<>();
        AndroidApplications net = new AndroidApplications();

        int[] uids = net.loadAllApps(context);

        Preference p = new Preference(context);
        // Sets the static sort key that the Collections.sort calls below rely on. It must stay 3
        // until both lists are sorted.
        Application.SORT_ID = 3;
        PackageManager pm = context.getPackageManager();
        String appName;
        Drawable appIcon;
        // One placeholder per uid. The name and icon are resolved in the next loop.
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

                        // Only info carries forward from this loop. The name is fetched again
                        // below from info, and the icon always comes from pkgNames[0].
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


                    // Used for single-package uids, or when no package sharing the uid is the
                    // downloads provider.
                    if (info == null) {
                        info = AndroidApplications.getAppInfo(
                                context.getApplicationContext(), pkgNames[0]);
                    }

                    appName = AndroidApplications.getAppName(context.getApplicationContext(), info);
                    appIcon = AndroidApplications.getApIcon(context.getApplicationContext(), pkgNames[0]);
                    // Names longer than 28 characters are cut to 28 and get "..", so a
                    // 35-character name becomes 30 characters.
                    if (appName.length() > 28) {
                        appName = appName.substring(0, 28) + "..";
                    }
                    // Icon edge in pixels depends on the scaled width: above 1 gives 48, below 1
                    // gives 24, and exactly 1 keeps 32.
                    int size = 32;
                    float scale = ResolutionUtils.getScaledWidth(context);

                    if (scale > 1) {
                        size = 48;
                    } else if (scale < 1) {
                        size = 24;
                    }

                    Application application = null;
                    // Apps without a name or an icon are left out of both lists.
                    if (appName != null && appIcon != null) {
                        // On API 26+, adaptive icons are rendered through AppIconHelperV26 from
                        // the package name instead of being cast to a bitmap drawable.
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

                        // Any requested permission whose name contains "INTERNET" marks the app.
                        // If NameNotFoundException is thrown, the flag is left as the constructor
                        // set it.
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
                            String[] permissions = packageInfo.requestedPermissions;

                            if (permissions != null) {
                                for (int perm = 0; perm < permissions.length; perm++) {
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
                        // Only apps that request a permission containing "INTERNET" are kept.
                        // Non-system apps go to the user list, system apps to the system list, and
                        // the rest are dropped.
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
        // Ordering follows Application's comparison under SORT_ID 3.
        Collections.sort(userApps);
        Collections.sort(systemApps);
        // Restores the static sort key once both sorts are done, so it holds 3 only during this
        // method's sorting.
        Application.SORT_ID = -1;

        // Both lists are always delivered, even when empty.
        callback.setUserApplications(userApps);
        callback.setSystemApplications(systemApps);
    }

}
