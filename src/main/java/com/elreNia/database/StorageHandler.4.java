package com.elreNia.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import com.elreNia.apps.AndroidApplications;
import com.elreNia.base.AppTrafficUnit;
import com.elreNia.base.Application;
import com.elreNia.base.Type;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.interfaces.IEntity;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.Preference;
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

/**
 * Builds chart data for per-app traffic from the Apptraffic table and from live per-uid counters
 * compared against saved snapshots.
 */
public class StorageHandler implements IStorageHandler {

    private Context context;
    private static IAppsHandler appsHandler;
    private static INetworkHandler networkHandler;

    @Override
    public void getTop5AppsForChart(IApplicationEntity applicationEntity, int period, boolean onlySaved){
        try{
            ArrayList<Application> userApplications = new ArrayList<>();

            Date today = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(today);
            // The cutoff is `period` days before now. The zero-padded yyyy-MM-dd pattern keeps the
            // string order of dates the same as their time order.
            cal.add(Calendar.DAY_OF_YEAR, -period);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

            AndroidApplications androidAppsClass = new AndroidApplications();

            //Get raw uid
            int[] uid = null;
            // uid stays null when onlySaved is true. That is harmless because the condition at 81
            // then always takes the database-only branch and never reads uid.
            if(!onlySaved){
                uid = androidAppsClass.LoadUidInfo(true, context);
            }

            //Totals seen so far and totals shared by more than one app
            ArrayList<String> uidTotals = new ArrayList<>();
            ArrayList<String> uidDoubleApps = new ArrayList<>();
            ArrayList<Application> finalUserApplications;

            //Get menager
            PackageManager pkMan = context.getPackageManager();

            //initialize preference
            Preference preference = new Preference(context);

            String wifi = preference.readString("WS");
            String mobile = preference.readString("MS");

            // A value of "C" turns on live counter reading. Wifi is tested first, so when both are
            // "C" the "appstraffic" snapshots are the ones used.
            boolean isWirelessRead = wifi.equals("C");
            boolean isMobileRead = mobile.equals("C");

            Preference pref = null;
            if(isWirelessRead){
                pref = new Preference(context,"appstraffic");
            }

            else if(isMobileRead){
                pref = new Preference(context,"appstrafficgsm");
            }

            long totalMobile = 0;
            long totalWifi = 0;

            // The database-only path runs when neither counter is live or when the caller asked
            // for saved data only.
            if((isMobileRead || isWirelessRead) == false || onlySaved == true){

                Cursor cursor = networkHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic WHERE key = \"D\" and updstmp >='" + date + "' GROUP BY uid");
                // The array is sized from the cursor's row count, so each row of the loop fills
                // exactly one slot.
                int[] uids = new int[cursor.getCount()];

                int index = 0;
                while (cursor.moveToNext()) {
                    uids[index] = cursor.getInt(0);
                    index++;
                }

                ArrayList<Application> uidChecks = new ArrayList<>();

                for(int i = 0; i < uids.length; i++){
                    Cursor cr = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type  FROM Apptraffic WHERE key = \"D\" and updstmp >='" + date + "'  and uid=\"" + uids[i] + "\" GROUP BY type");

                    Application uidChecksApp = new Application(uids[i], null, null);
                    while (cr.moveToNext()) {

                        long sent = cr.getLong(0);
                        long received = cr.getLong(1);
                        String type = cr.getString(2);

                        // Rows whose type matches neither MOBILE nor WIFI are read and then
                        // ignored.
                        if(type.equals(Type.MOBILE.toString())){
                            // For ordinary byte counts this leaves the value unchanged, e.g. 1234
                            // becomes 123400, then stays 123400 after rounding, then returns to
                            // 1234. The multiplication by 100 overflows above Long.MAX_VALUE /
                            // 100.
                            uidChecksApp.setMobileReceivedTransfer(Math.round(received * 100) / 100);
                            uidChecksApp.setMobileSentTransfer(Math.round(sent * 100) / 100);
                        }

                        else if(type.equals(Type.WIFI.toString())){
                            uidChecksApp.setWirelessReceivedTransfer(Math.round(received * 100) / 100);
                            uidChecksApp.setWirelessSentTransfer(Math.round(sent * 100) / 100);
                        }
                    }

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
                        // When several packages share a uid, the downloads provider's label takes
                        // priority. Otherwise the first package names the entry (139).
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
                        if(pkNames != null && pkNames.length > 0){
                            if(app.getName() == null || app.getName().equals("")){
                                String appName = AndroidApplications.getAppName(context.getApplicationContext(), AndroidApplications.getAppInfo(context.getApplicationContext(), pkNames[0]));
                                app.setPackageName(pkNames[0]);
                                app.setName(appName);
                            }
                            //If it is YouTube then check for raw download data
                            if(pkNames[0].equals("com.google.android.youtube")){

                                Cursor crs = networkHandler.getRawNetworkEntry("SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + date + "'  and uid=\"" + String.valueOf(1013) + "\" group by type");

                                while (crs.moveToNext()) {

                                    long sent = crs.getLong(0);
                                    long received = crs.getLong(1);
                                    String type = crs.getString(2);

                                    if(type.equals(Type.MOBILE.toString())){
                                        app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + Math.round(received * 100) / 100);
                                        app.setMobileSentTransfer(app.getMobileSentTransfer() + Math.round(sent * 100) / 100);
                                    }

                                    else if(type.equals(Type.WIFI.toString())){
                                        app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + Math.round(received * 100) / 100);
                                        app.setWirelessSentTransfer(app.getWirelessSentTransfer() + Math.round(sent * 100) / 100);
                                    }
                                }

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
                    // In saved-only mode the entries have no names or packages.
                    userApplications = uidChecks;
                }
            }

            else{

                //Mobile and wireless is monitored get all results and then get from db
                for(int i = 0; i < uid.length; i++){
                    String uidString = String.valueOf(uid[i]);
                    // The empty name lets the check at 252 fill in a real name. If no package is
                    // found the name stays "", which still passes the null check at 309.
                    Application uidCheckApp = new Application(uid[i], "", null);
                    // Uid 1013 gets no entry of its own. Its traffic is only folded into YouTube's
                    // entry further below.
                    if(Integer.valueOf(uidString) != 1013){
                        //Check if the previous data is saved
                        AppTrafficUnit appTraffic = (AppTrafficUnit) pref.readObject(uidString, AppTrafficUnit.class);
                        long sentD = 0;
                        long receivedD = 0;
                        long currentSent = Device.getInstance(context).readUidSentData(uid[i], context);
                        long currentReceived = Device.getInstance(context).readUidReceivedData(uid[i], context);
                        // Without a saved snapshot the live delta stays 0 and only database rows
                        // count. With one, the delta is the current reading minus the snapshot,
                        // e.g. 5000 - 3000 = 2000.
                        if(appTraffic != null){
                            sentD = currentSent - appTraffic.getValueSent();
                            receivedD = currentReceived - appTraffic.getValueReceived();

                            if(isMobileRead){
                                uidCheckApp.setMobileSentTransfer(Math.round(sentD * 100) / 100);
                                uidCheckApp.setMobileReceivedTransfer(Math.round(receivedD * 100) / 100);
                            }

                            else if(isWirelessRead){
                                uidCheckApp.setWirelessReceivedTransfer(Math.round(receivedD * 100) / 100);
                                uidCheckApp.setWirelessSentTransfer(Math.round(sentD * 100) / 100);
                            }
                        }

                        // The duplicate check uses only the live delta, because the database rows
                        // are added afterwards (220). Equal positive totals from different uids
                        // are recorded as one shared figure.
                        if(uidTotals.contains(String.valueOf(uidCheckApp.getTotal())) && uidCheckApp.getTotal() > 0){
                            uidDoubleApps.add(String.valueOf(uidCheckApp.getTotal()));
                        }

                        else if(!uidTotals.contains(String.valueOf(uidCheckApp.getTotal())) && uidCheckApp.getTotal() > 0){
                            uidTotals.add(String.valueOf(uidCheckApp.getTotal()));
                        }

                        Cursor cursor = appsHandler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + date + "' and uid=\"" + uidString + "\" GROUP BY type");

                        while (cursor.moveToNext()) {

                            long sent = cursor.getLong(0);
                            long received = cursor.getLong(1);
                            String type = cursor.getString(2);

                            if(type.equals(Type.MOBILE.toString())){
                                uidCheckApp.setMobileReceivedTransfer(uidCheckApp.getMobileReceivedTransfer() + Math.round(received * 100) / 100);
                                uidCheckApp.setMobileSentTransfer(uidCheckApp.getMobileSentTransfer() + Math.round(sent * 100) / 100);
                            }

                            else if(type.equals(Type.WIFI.toString())){
                                uidCheckApp.setWirelessReceivedTransfer(uidCheckApp.getWirelessReceivedTransfer() + Math.round(received * 100) / 100);
                                uidCheckApp.setWirelessSentTransfer(uidCheckApp.getWirelessSentTransfer() + Math.round(sent * 100) / 100);
                            }
                        }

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
                                        uidCheckApp.setMobileReceivedTransfer(uidCheckApp.getMobileReceivedTransfer() + Math.round(receivedD1 * 100) / 100);
                                        uidCheckApp.setMobileSentTransfer(uidCheckApp.getMobileSentTransfer() + Math.round(sentD1 * 100) / 100);
                                    }

                                    else if(isWirelessRead){
                                        uidCheckApp.setWirelessReceivedTransfer(uidCheckApp.getWirelessReceivedTransfer() + Math.round(receivedD1 * 100) / 100);
                                        uidCheckApp.setWirelessSentTransfer(uidCheckApp.getWirelessSentTransfer() + Math.round(sentD1 * 100) / 100);
                                    }

                                    // A reading below its snapshot re-bases the snapshot to the
                                    // current value. The negative delta has already been added
                                    // above.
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
                                        uidCheckApp.setMobileReceivedTransfer(uidCheckApp.getMobileReceivedTransfer() + Math.round(received * 100) / 100);
                                        uidCheckApp.setMobileSentTransfer(uidCheckApp.getMobileSentTransfer() + Math.round(sent * 100) / 100);
                                    }

                                    else if(type.equals(Type.WIFI.toString())){
                                        uidCheckApp.setWirelessReceivedTransfer(uidCheckApp.getWirelessReceivedTransfer() + Math.round(received * 100) / 100);
                                        uidCheckApp.setWirelessSentTransfer(uidCheckApp.getWirelessSentTransfer() + Math.round(sent * 100) / 100);
                                    }
                                }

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

            for(Application appSec : finalUserApplications){
                String name = mspObj.get(String.valueOf(appSec.getTotal()));
                // The merged entry takes its uid, icon and transfer figures from the first app
                // with that total.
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

            // num ends up as min(5, size).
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

            // "Other" sums every entry from index 5 onward in the sorted list. It is always
            // appended, even when all of its values are 0.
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
            // entity[0] supplies the wifi total and entity[1] the mobile total for the period.
            long total = entity[0].getAccountPeriodMonth();
            long totalGsm = entity[1].getAccountPeriodMonth();
            long gsmTotal = totalGsm - totalMobile;
            // Clamped at 0 so that app traffic larger than the period total never takes bytes
            // away.
            if(gsmTotal <= 0){
                gsmTotal = 0;
            }
            long wifiTotal = total - totalWifi;
            if(wifiTotal <= 0){
                wifiTotal = 0;
            }

            // Each entry gets a share of the unassigned bytes equal to its share of the app
            // totals, then splits it by its own received/sent ratio. Example: totalWifi 1000 with
            // app wifi 250 gives 25%. With 400 unassigned bytes, 100 are added. With 200 received,
            // the received share is 80%, so 80 goes to received and 20 to sent. Integer division
            // truncates at each step, so the added bytes can total less than wifiTotal.
            for(Application app : userApplications){

                int percent = 0;
                // totalWifi also counts apps that were later merged, so the percentages here can
                // sum to less than 100.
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

                // percentOfReceived keeps its wifi value when the app has no mobile traffic. That
                // has no effect, because percent is then 0 and currentUsageMobile is 0.
                if((app.getMobileReceivedTransfer() + app.getMobileSentTransfer()) > 0){
                    percentOfReceived = (int)((app.getMobileReceivedTransfer() * 100) / (app.getMobileReceivedTransfer() + app.getMobileSentTransfer()));
                }

                app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + ((currentUsageMobile * percentOfReceived) / 100));
                app.setMobileSentTransfer(app.getMobileSentTransfer() + ((currentUsageMobile * (100 - percentOfReceived)) / 100));
            }

            applicationEntity.setUserApplications(userApplications);

        }

        catch (Exception e) {
            Logs.getLogs(context).saveExceptionToFile(e);
            e.printStackTrace();
        }
    }

}
