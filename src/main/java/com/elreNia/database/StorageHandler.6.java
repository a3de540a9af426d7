package com.elreNia.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import com.elreNia.apps.AndroidApplications;
import com.elreNia.apps.AppIconHelperV26;
import com.elreNia.base.AppTrafficUnit;
import com.elreNia.base.Application;
import com.elreNia.base.Type;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.PhotoUtil;
import com.elreNia.util.Preference;
import com.elreNia.util.ResolutionUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

public class StorageHandler implements IStorageHandler {
  private Context context;
  private static INetworkHandler networkHandler;

  @Override
  public void applicationHandler(IApplicationEntity appEntity, int days) {
    try {
      Preference sp = new Preference(context);
      final boolean wifi = sp.readString("WS").equals("C");
      final boolean mobile = sp.readString("MS").equals("C");
      int[] uid = null;
      // uid stays null when neither live source is enabled. The fallback further down checks for
      // that.
      if (wifi || mobile) {
        AndroidApplications ai = new AndroidApplications();
        uid = ai.LoadUidInfo(true, context);
      }

      Date d = new Date();
      java.util.Calendar cal = new GregorianCalendar();
      cal.setTime(d);
      cal.add(Calendar.DAY_OF_YEAR, -days);

      SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd");
      // The yyyy-MM-dd format is fixed-width and zero-padded, so the string comparison with
      // updstmp in the queries below follows date order. For example, days = 7 gives the date
      // seven days before today, and month and year boundaries are handled by the calendar.
      String dateCriteria = F.format(cal.getTime());
      Application.SORT_ID = sp.readInt("KASO");

      Preference obj = null;
      // When both flags are set, the snapshot store for wifi is used.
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
          // The live delta is the current counter minus the stored snapshot. For example, a
          // snapshot of 1000 sent and a counter of 1500 gives 500.
          if (a != null) {
            long asent = sent - a.getValueSent();
            long arec = rec - a.getValueReceived();
            // When mobile is enabled, non-negative deltas always go to the mobile fields. The wifi
            // fields get them only when mobile is off.
            if (mobile && asent >= 0 && arec >= 0) {
              apps.setMobileReceivedTransfer(Math.round(arec * 100) / 100);
              apps.setMobileSentTransfer(Math.round(asent * 100) / 100);
            } else if (wifi) {
              if (asent >= 0 && arec >= 0) {
                apps.setWirelessReceivedTransfer(Math.round(arec * 100) / 100);
                apps.setWirelessSentTransfer(Math.round(asent * 100) / 100);
              }
            }
            // A negative delta means the counter fell below the snapshot. The snapshot is reset to
            // the current values and nothing is added this round.
            if (asent < 0 || arec < 0) {
              a.setValueReceived(rec);
              a.setValueSent(sent);
              obj.writeObject(String.valueOf(a.getUid()), a);
            }
          }
          // Stored daily rows in the window are added on top of any live delta, one summed row per
          // connection type.
          c = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + dateCriteria + "'  and uid=\"" + String.valueOf(apps.getUid()) + "\" GROUP BY type");
          while (c.moveToNext()) {
            long tx = c.getLong(0);
            long rx = c.getLong(1);
            String con_type = c.getString(2);
            if (con_type.equals(Type.MOBILE.toString())) {
              apps.setMobileReceivedTransfer(apps.getMobileReceivedTransfer() + Math.round(rx * 100) / 100);
              apps.setMobileSentTransfer(apps.getMobileSentTransfer() + Math.round(tx * 100) / 100);
            } else if (con_type.equals(Type.WIFI.toString())) {
              apps.setWirelessReceivedTransfer(apps.getWirelessReceivedTransfer() + Math.round(rx * 100) / 100);
              apps.setWirelessSentTransfer(apps.getWirelessSentTransfer() + Math.round(tx * 100) / 100);
            }
          }
          // Apps with no traffic in the window are dropped.
          if (apps.getTotal() > 0) {
            applicationsList.add(apps);
          }
        }
      } else {
        // Without live counting, first collect every uid that has rows in the window, then sum
        // each uid separately.
        c = networkHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic WHERE key = \"D\" and updstmp >='" + dateCriteria + "' GROUP BY uid");
        int[] a_uid = new int[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
          a_uid[i] = c.getInt(0);
          i++;
        }
        for (i = 0; i < a_uid.length; i++) {
          c = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type, uid FROM Apptraffic WHERE key = \"D\" and updstmp >='" + dateCriteria + "'  and uid=\"" + a_uid[i] + "\" GROUP BY type");
          Application apps = new Application(a_uid[i], null, null);
          while (c.moveToNext()) {
            long tx = c.getLong(0);
            long rx = c.getLong(1);
            String con_type = c.getString(2);
            c.getInt(3);
            if (con_type.equals(Type.MOBILE.toString())) {
              // GROUP BY type yields at most one row per type, so plain set is enough here.
              apps.setMobileReceivedTransfer(Math.round(rx * 100) / 100);
              apps.setMobileSentTransfer(Math.round(tx * 100) / 100);
            } else if (con_type.equals(Type.WIFI.toString())) {
              apps.setWirelessReceivedTransfer(Math.round(rx * 100) / 100);
              apps.setWirelessSentTransfer(Math.round(tx * 100) / 100);
            }
          }
          if (apps.getTotal() > 0) {
            applicationsList.add(apps);
          }
        }
      }

      // If nothing had traffic in the window, list up to 20 uids from all stored rows with zero
      // totals. If there are none, use the live uid list instead.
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
              // The break comes after the add, so at most 52 uids are taken (indexes 0 to 51).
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
          // Uids with no installed package are skipped.
          if (s == null) {
            continue;
          }
          // YouTube also gets the traffic counted for uid 1013 (media server)
          if (s != null && s[0].equals("com.google.android.youtube")) {
            // Uid 1013 is handled the same way as the main loop: live delta, snapshot reset on a
            // negative delta, then stored rows. All of it is added to this app's totals.
            if (mobile || wifi) {
              AppTrafficUnit a = (AppTrafficUnit) obj.readObject(String.valueOf(1013), AppTrafficUnit.class);
              long sent = Device.getInstance(context).readUidSentData(1013, context);
              long rec = Device.getInstance(context).readUidReceivedData(1013, context);
              if (a != null) {
                long asent = sent - a.getValueSent();
                long arec = rec - a.getValueReceived();
                if (mobile && asent >= 0 && arec >= 0) {
                  appsObj.setMobileReceivedTransfer(appsObj.getMobileReceivedTransfer() + Math.round(arec * 100) / 100);
                  appsObj.setMobileSentTransfer(appsObj.getMobileSentTransfer() + Math.round(asent * 100) / 100);
                } else if (wifi) {
                  if (asent >= 0 && arec >= 0) {
                    appsObj.setWirelessReceivedTransfer(appsObj.getWirelessReceivedTransfer() + Math.round(arec * 100) / 100);
                    appsObj.setWirelessSentTransfer(appsObj.getWirelessSentTransfer() + Math.round(asent * 100) / 100);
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
                appsObj.setMobileReceivedTransfer(appsObj.getMobileReceivedTransfer() + Math.round(rx * 100) / 100);
                appsObj.setMobileSentTransfer(appsObj.getMobileSentTransfer() + Math.round(tx * 100) / 100);
              } else if (con_type.equals(Type.WIFI.toString())) {
                appsObj.setWirelessReceivedTransfer(appsObj.getWirelessReceivedTransfer() + Math.round(rx * 100) / 100);
                appsObj.setWirelessSentTransfer(appsObj.getWirelessSentTransfer() + Math.round(tx * 100) / 100);
              }
            }
          }
          // Among packages sharing the uid, prefer the downloads provider
          ApplicationInfo _appInfo = null;
          // This check only applies when several packages share the uid.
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
          // If the downloads provider was not found, the first package's info is used.
          if (_appInfo == null) {
            _appInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), s[0]);
          }
          String appName = AndroidApplications.getAppName(context.getApplicationContext(), _appInfo);
          // The icon always comes from the first package, even when the info came from another
          // one.
          Drawable aIcon = AndroidApplications.getApIcon(context.getApplicationContext(), s[0]);
          // Names longer than 28 characters are cut to 28 and get "..", so they are 30 characters
          // at most.
          if (appName.length() > 28) {
            appName = appName.substring(0, 28) + "..";
          }

          // The icon size is 48 above density 1.0, 24 below it, and 32 at exactly 1.0.
          int setSize = 32;
          final float density = ResolutionUtils.getScaledWidth(context);
          if (density > 1.0f) {
            setSize = 48;
          } else if (density < 1.0f) {
            setSize = 24;
          }
          Application tempApp = null;
          if (!(appName == null || aIcon == null)) {
            // Adaptive icons are rendered through the helper from the package name.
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
              // Without app info, "sys" takes the place of the package name.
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
            // tempApp is built fresh with its icon, so the totals gathered on appsObj are copied
            // across.
            tempApp.setMobileReceivedTransfer(appsObj.getMobileReceivedTransfer());
            tempApp.setMobileSentTransfer(appsObj.getMobileSentTransfer());
            tempApp.setWirelessReceivedTransfer(appsObj.getWirelessReceivedTransfer());
            tempApp.setWirelessSentTransfer(appsObj.getWirelessSentTransfer());
            // An app with no info counts as a system app.
            boolean isSystemApp = true;
            if (_appInfo != null) {
              isSystemApp = ((_appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            }
            if (!isSystemApp)
              userApplications.add(tempApp);
            else
              systemApplications.add(tempApp);
          }
        } catch (Exception e) {
          // A failure on one app is logged and the loop moves on to the next.
          Logs.getLogs(context).saveExceptionToFile(e);
          e.printStackTrace();
        } finally {
          // This closes whatever cursor c holds at that point, on both success and failure.
          if (c != null && !c.isClosed()) c.close();
        }
      }
      Collections.sort(userApplications);
      Collections.sort(systemApplications);
      // SORT_ID is set from preferences before the loop and put back to -1 only after both sorts.
      Application.SORT_ID = -1;
      appEntity.setUserApplications(userApplications);
      appEntity.setSystemApplications(systemApplications);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }
}
