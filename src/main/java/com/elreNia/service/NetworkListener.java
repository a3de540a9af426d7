/*
 * Tracks Wi-Fi and mobile data sessions by listening to connectivity broadcasts and, below Android
 * M, screen on/off broadcasts. On a connect broadcast it records byte-counter baselines and a
 * start time in DataContext, marks the network state "C" in preferences and, on older APIs, starts
 * per-app counting. On a disconnect broadcast, saveWirelessData or saveMobileData compute the
 * session traffic, pass it to the storage handler, write a log line, reset baselines and set the
 * state to "D". The receivers are static fields: the constructor builds them and then calls
 * addListener, and removeListenerWithTimer unregisters them and sets them to null.
 */
package com.elreNia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elreNia.R;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.DataContext;
import com.elreNia.base.MasterDataContext;
import com.elreNia.base.Type;
import com.elreNia.database.StorageHandler;
import com.elreNia.database.StorageHandlerNewApi;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.MathUtils;
import com.elreNia.util.Preference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class NetworkListener {
    /**
     * Set to true by addListener; removeListenerWithTimer holds it true while unregistering and
     * then sets it to false.
     */
    public static boolean isRegistered = false;
    /**
     * When true, removeListenerWithTimer also shuts down the alarm of the mobile counter receiver.
     */
    public static boolean DESTROY_MANUALLY = false;

    private BaseService rootControler;
    private Preference preference;
    private MasterDataContext masterDataContext;
    /**
     * The receivers are static, so each constructor call overwrites them, and
     * removeListenerWithTimer acts on whichever instance was assigned last.
     */
    private static BroadcastReceiver mReceiver;
    private static BroadcastReceiver screenReceiver;
    private static MobileCounterReceiver mobileCounterReceive;

    /**
     * Both receivers must be assigned before addListener runs at the end, because registration
     * reads these fields.
     */
    public NetworkListener(BaseService rootControler) {
        this.rootControler = rootControler;
        masterDataContext = DataContext.getInstance(rootControler.getContext().getApplicationContext());
        preference = new Preference(rootControler.getContext().getApplicationContext());
        mobileCounterReceive = new MobileCounterReceiver();
        screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen off sets KTLU and KTFU to "Y"; screen on sets them back to "N" and also
                // resets the KTSE counter to 0.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Preference pref = new Preference(context);
                    pref.writeString("KTLU", "Y");
                    pref.writeString("KTFU", "Y");
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Preference pref = new Preference(context);
                    pref.writeString("KTLU", "N");
                    pref.writeString("KTFU", "N");
                    pref.writeInt("KTSE", 0);
                    // These reads use the listener's application-context preference, not the local
                    // pref.
                    String wScreenOn = preference.readString("WS");
                    String mScreenOn = preference.readString("MS");

                    // The GUI is refreshed when WS has never been set, or when either network is
                    // currently marked "C".
                    if (wScreenOn.compareTo("") == 0 ||
                            wScreenOn.compareTo("C") == 0 ||
                            mScreenOn.compareTo("C") == 0) {
                        mobileCounterReceive.performUpdateGUI(context);
                    }
                }
            }
        };

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // If the broadcast carries no NetworkInfo, the code falls back to the active
                // network. Both can be null, so the branches below check for null before reading
                // the type.
                NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (currentNetworkInfo == null) {
                    ConnectivityManager conman = (ConnectivityManager) context.getSystemService
                            (Context.CONNECTIVITY_SERVICE);
                    currentNetworkInfo = conman.getActiveNetworkInfo();
                }

                // WiMAX is counted as mobile. A network whose type is in neither list is ignored.
                ArrayList<Integer> mobileTypesList = new ArrayList<Integer>();
                mobileTypesList.add(ConnectivityManager.TYPE_MOBILE);
                mobileTypesList.add(ConnectivityManager.TYPE_MOBILE_HIPRI);
                mobileTypesList.add(ConnectivityManager.TYPE_MOBILE_DUN);
                mobileTypesList.add(ConnectivityManager.TYPE_MOBILE_SUPL);
                mobileTypesList.add(ConnectivityManager.TYPE_WIMAX);

                ArrayList<Integer> wifiTypesList = new ArrayList<Integer>();
                wifiTypesList.add(ConnectivityManager.TYPE_WIFI);

                if (currentNetworkInfo != null && wifiTypesList.contains(currentNetworkInfo.getType())) {
                    if (currentNetworkInfo.getState() == NetworkInfo.State.CONNECTED || currentNetworkInfo.getState() == NetworkInfo.State.CONNECTING) {
                        String wifiSate = preference.readString("WS");
                        String mSate = preference.readString("MS");
                        // ISK is set to "Y" only when mobile is still marked "C" and ISKE is "Y".
                        // saveMobileData skips its work while ISK is "Y", and the mobile connect
                        // branch clears it again.
                        if (mSate.compareTo("C") == 0 && preference.readString("ISKE").equals("Y")) {
                            preference.writeString("ISK", "Y");
                        }
                        // These writes run on every CONNECTED or CONNECTING broadcast. The
                        // baseline block below runs only when WS is "" or "D", which is why
                        // repeated broadcasts do not reset the session.
                        preference.writeInt("KTSE", 0);
                        preference.writeLong("KWPST", (new Date()).getTime());

                        // Below Android M, the GUI, midnight and plan updates are started from
                        // here. On newer APIs this class does not call them.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            mobileCounterReceive.performUpdateGUI(context);
                            mobileCounterReceive.midnightUpdate(context);
                            mobileCounterReceive.planUpdate(context);
                        }
                        if (wifiSate.compareTo("") == 0 || wifiSate.compareTo("D") == 0) {
                            preference.writeString("WS", "C");
                            long actualTraffic = Device.getInstance(context).readWirelessData();
                            long start = DataContext.getInstance(context).getWirelessStartTransfer();
                            // The baseline is replaced only when the counter has moved more than
                            // 20 bytes past it, or has fallen below it. Example: with start 1000,
                            // a reading of 1015 keeps 1000, while a reading of 1030 or of 900
                            // becomes the new start.
                            if (actualTraffic > (start + 20) || actualTraffic < start) {
                                DataContext.getInstance(context).setWirelessStartTransfer(actualTraffic);
                            }

                            DataContext.getInstance(context).setWirelessNetworkStartTime((new Date()).getTime());
                            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            String ssid = null;
                            if (manager != null && manager.getConnectionInfo() != null) {
                                WifiInfo wifiInfo = manager.getConnectionInfo();
                                ssid = wifiInfo.getSSID();
                            }
                            // The literal string "null" is rejected as well as a null reference,
                            // so KHON keeps its previous value in both cases.
                            if (ssid != null && !ssid.equals("null")) {
                                preference.writeString("KHON", ssid);
                            }
                            // Per-app counting is started only for API levels above ECLAIR_MR1 and
                            // below M. The disconnect paths stop it under the same range.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 &&
                                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                rootControler.getStorageHandler().startApplicationCounting(Type.WIFI, context);
                            }
                            // The master data refresh runs asynchronously once the new state and
                            // baselines are stored.
                            new AsyncTaskUpdateMasterData(context).execute();
                        }
                    } else if (currentNetworkInfo.getState() == NetworkInfo.State.DISCONNECTING || currentNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        // Any disconnecting or disconnected Wi-Fi broadcast goes to
                        // saveWirelessData. That method does nothing unless WS is "" or "C".
                        saveWirelessData(context.getApplicationContext());
                    }
                } else if (currentNetworkInfo != null && mobileTypesList.contains(currentNetworkInfo.getType())) {
                    // For mobile, UNKNOWN is treated like a connect and starts a session.
                    if (currentNetworkInfo.getState() == NetworkInfo.State.CONNECTED ||
                            currentNetworkInfo.getState() == NetworkInfo.State.CONNECTING ||
                            currentNetworkInfo.getState() == State.UNKNOWN) {

                        String mobileState = preference.readString("MS");
                        preference.writeLong("KMPST", (new Date()).getTime());
                        preference.writeInt("KTSE", 0);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            mobileCounterReceive.performUpdateGUI(context);
                            mobileCounterReceive.midnightUpdate(context);
                            mobileCounterReceive.planUpdate(context);
                        }

                        // Clearing ISK means the next mobile disconnect is saved normally by
                        // saveMobileData.
                        String isActivityRunning = preference.readString("ISK");
                        if (isActivityRunning.equals("Y")) {
                            preference.writeString("ISK", "N");
                        }
                        if (mobileState.compareTo("") == 0
                                || mobileState.compareTo("D") == 0) {

                            // The KISR roaming flag is set only at session start, and
                            // saveMobileData resets it to "N".
                            if (currentNetworkInfo.isRoaming()) {
                                preference.writeString("KISR", "Y");
                            }

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                String isETE = preference.readString("KETE");
                                // KITH becomes "Y" when KETE is "Y" and either the connection is
                                // HIPRI or isWifiApEnabled, found by reflection on the
                                // WifiManager, returns true. If the reflective call fails, KITH is
                                // left unchanged.
                                if (isETE.equals("Y") && currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                                    preference.writeString("KITH", "Y");
                                } else if (isETE.equals("Y")) {
                                    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                                    Method[] methods = manager.getClass().getDeclaredMethods();
                                    for (Method method : methods) {
                                        if (method.getName().equals("isWifiApEnabled")) {
                                            try {
                                                Boolean isTetheringOn = (Boolean) method.invoke(manager);
                                                if (isTetheringOn) {
                                                    preference.writeString("KITH", "Y");
                                                }
                                            } catch (IllegalArgumentException illegalArgumentException) {
                                            } catch (IllegalAccessException illegalAccessException) {
                                            } catch (InvocationTargetException invocationTargetException) {
                                            }
                                        }
                                    }
                                }
                            }

                            // The combined total and the separate RX and TX baselines each follow
                            // the same 20-byte rule as the Wi-Fi baseline.
                            long mobileRxActualTotalTransfer = Device.getInstance(context).readMobileReceivedData();
                            long mobileTxActualTotalTransfer = Device.getInstance(context).readMobileSentData();
                            long actualTraffic = mobileRxActualTotalTransfer + mobileTxActualTotalTransfer;
                            long start = DataContext.getInstance(context).getMobileStartTransfer();
                            if (actualTraffic > (start + 20) || actualTraffic < start) {
                                DataContext.getInstance(context).setMobileStartTransfer(actualTraffic);
                            }
                            DataContext.getInstance(context).setMobileNetworksStartTime((new Date()).getTime());

                            long mobileTxStart = DataContext.getInstance(context).getMobileStartTxTransfer();
                            if (mobileTxActualTotalTransfer > (mobileTxStart + 20) || mobileTxActualTotalTransfer < mobileTxStart) {
                                DataContext.getInstance(context).setMobileStartTxTransfer(mobileTxActualTotalTransfer);
                            }

                            long mobileRxStart = DataContext.getInstance(context).getMobileStartRxTransfer();
                            if (mobileRxActualTotalTransfer > (mobileRxStart + 20) || mobileRxActualTotalTransfer < mobileRxStart) {
                                DataContext.getInstance(context).setMobileStartRxTransfer(mobileRxActualTotalTransfer);
                            }

                            // The state is set to "C" only after the baselines and start time are
                            // stored, so a second broadcast cannot re-enter this block.
                            preference.writeString("MS", "C");
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 &&
                                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                rootControler.getStorageHandler().startApplicationCounting(Type.MOBILE, context);
                            }
                            new AsyncTaskUpdateMasterData(context).execute();
                        }
                    } else if (currentNetworkInfo.getState() == State.UNKNOWN || currentNetworkInfo.getState() == State.DISCONNECTING || currentNetworkInfo.getState() == State.DISCONNECTED) {
                        // A mobile disconnect passes the broadcast's NetworkInfo to saveMobileData
                        // for the network name used in the log.
                        saveMobileData(currentNetworkInfo, context.getApplicationContext());
                    }
                }
            }
        };
        //  Register the screen and connectivity receivers
        addListener(this.rootControler.getContext().getApplicationContext());
    }

    /**
     * Closes a mobile session, but only when MS is "C" and ISK is not "Y"; otherwise the method
     * does nothing. The network name comes from the subtype name. When there is no NetworkInfo, it
     * is "CDMA" or "GSM" depending on the phone type.
     */
    public void saveMobileData(NetworkInfo currentNetworkInfo, Context context) {
        String networkTypeName;
        if (currentNetworkInfo == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                networkTypeName = "CDMA";
            } else {
                networkTypeName = "GSM";
            }
        } else {
            networkTypeName = currentNetworkInfo.getSubtypeName().toUpperCase();
        }
        String isActivityRunning = preference.readString("ISK");
        //            Check for state
        final String mobileState = preference.readString("MS");
        if (mobileState.compareTo("C") == 0 && !isActivityRunning.equals("Y")) {
            mobileCounterReceive.shutdownAlarm();
            long mobileRxActualTotalTransfer = Device.getInstance(context).readMobileReceivedData();
            long mobileTxActualTotalTransfer = Device.getInstance(context).readMobileSentData();
            long actualTraffic = (mobileRxActualTotalTransfer + mobileTxActualTotalTransfer);
            long sessionData = DataContext.getInstance(context).getMobileSessionData();
            // Session values only ever grow. If a live counter reads below the stored value, for
            // example 4800 against 5000, the stored 5000 is kept.
            if (actualTraffic >= sessionData) {
                sessionData = actualTraffic;
            }

            long mobileTxSessionData = DataContext.getInstance(context).getMobileSessionTxData();

            long mobileRxSessionData = DataContext.getInstance(context).getMobileSessionRxData();

            if (mobileRxActualTotalTransfer >= mobileRxSessionData) {
                mobileRxSessionData = mobileRxActualTotalTransfer;
            }
            if (mobileTxActualTotalTransfer >= mobileTxSessionData) {
                mobileTxSessionData = mobileTxActualTotalTransfer;
            }

            DataContext.getInstance(context).setMobileSessionRxData(mobileRxSessionData);
            DataContext.getInstance(context).setMobileSessionTxData(mobileTxSessionData);
            DataContext.getInstance(context).setMobileSessionData(sessionData);
            // If mobileHandler returns false, only an error line is logged. The state and counter
            // reset below still runs in both cases.
            if (rootControler.getStorageHandler().mobileHandler(true, masterDataContext.getMobileEntity())) {
                int rounded;
                // The rounded amount is read from the static field of whichever handler class is
                // in use, then zeroed there so the same amount is not logged twice.
                if (rootControler.getStorageHandler() instanceof StorageHandlerNewApi) {
                    rounded = StorageHandlerNewApi.MOBILE_ROUND_VALUE_TO_SAVE;
                    StorageHandlerNewApi.MOBILE_ROUND_VALUE_TO_SAVE = 0;
                } else {
                    rounded = StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE;
                    StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE = 0;
                }
                CalculatedEntity ce = MathUtils.roundedCalculatedEntity(rounded);
                // Logging and the baseline move happen only for a positive rounded amount.
                // Otherwise the baselines stay where they were.
                if (rounded > 0) {
                    // When SRD is "Y", the log line shows TX and RX separately (session minus
                    // start) with the rounded total in brackets. Otherwise it writes a single
                    // "saved" line.
                    if(preference.readString("SRD").compareTo("Y") == 0){
                        CalculatedEntity tx = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileSessionTxData() - DataContext.getInstance(context).getMobileStartTxTransfer());
                        CalculatedEntity rx = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileSessionRxData() - DataContext.getInstance(context).getMobileStartRxTransfer());
                        Logs.getLogs(context).save(networkTypeName + " " + "TX:" + tx.getValue() +  tx.getUnit().getName()  + " " +
                                 "RX:" +  rx.getValue() + rx.getUnit().getName() + " " + "[" + ce.getValue() +  ce.getUnit().getName() + "]");

                    }else{
                        String log = context.getString(R.string.saved) + " ";
                        MathUtils.roundedCalculatedEntity(sessionData - DataContext.getInstance(context).getMobileStartTransfer());
                        Logs.getLogs(context).save(networkTypeName + " " + log + ce.getValue()
                                 + ce.getUnit().getName());
                    }
                    // The RX and TX baselines move up to the session values, so the next session
                    // counts from here.
                    DataContext.getInstance(context).setMobileStartTxTransfer(mobileTxSessionData);
                    DataContext.getInstance(context).setMobileStartRxTransfer(mobileRxSessionData);

                    DataContext.getInstance(context).setMobileSessionData(0);
                    long mobileActualTotalTransferLast = Device.getInstance(context).readMobileReceivedData()
                            + Device.getInstance(context).readMobileSentData();
                    // The new start uses a fresh counter reading when it is positive, and
                    // otherwise falls back to sessionData.
                    if (mobileActualTotalTransferLast > 0) {
                        DataContext.getInstance(context).setMobileStartTransfer(mobileActualTotalTransferLast);
                    } else {
                        DataContext.getInstance(context).setMobileStartTransfer(sessionData);
                    }
                }
            } else {
                Logs.getLogs(context).save("mobile  error - please contact with DEV");
            }
            //  switch off network marker
            DataContext.getInstance(context).setMobileNetworksStartTime(0);
            // Setting "D" lets the next connect broadcast run the baseline block again.
            preference.writeString("MS", "D");
            preference.writeString("KISR", "N");
            preference.writeString("KITH", "N");
            new AsyncTaskUpdateMasterData(context).execute();

            // Session values and the TCV and KMPST preferences are zeroed only after the
            // asynchronous update has been started.
            DataContext.getInstance(context).setMobileSessionTxData(0);
            DataContext.getInstance(context).setMobileSessionRxData(0);
            DataContext.getInstance(context).setMobileSessionData(0);
            preference.writeLong("TCVST", 0);
            preference.writeLong("TCVT", 0);
            preference.writeLong("TCVSR", 0);
            preference.writeLong("TCVR", 0);
            preference.writeLong("KMPST", 0);
            final int version = Build.VERSION.SDK_INT;
            if (rootControler != null) {
                rootControler.clearLogs();
                // Here the raw API level is compared against 7.
                if (version > 7) {
                    rootControler.clearAppData();
                }
            }
            if (version > Build.VERSION_CODES.ECLAIR_MR1
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                rootControler.getStorageHandler().stopApplicationCounting(Type.MOBILE);
            }
            preference.writeLong("KMAS", 0);
        }
    }

    /**
     * Closes a Wi-Fi session, but only when WS is "" or "C". The current counter is read before
     * the state check.
     */
    public void saveWirelessData(Context context) {
        long actualTotalTransfer = Device.getInstance(context).readWirelessData();
        final String wirelessState = preference.readString("WS");
        if (wirelessState.compareTo("") == 0 || wirelessState.compareTo("C") == 0) {
            //  turn off previous timeAlarm
            mobileCounterReceive.shutdownAlarm();
            long sessionTransfer = DataContext.getInstance(context)
                    .getWirelessSessionData();
            // The value stored as session data is never lower than the previous session value.
            if (actualTotalTransfer < sessionTransfer) {
                actualTotalTransfer = sessionTransfer;
            }
            DataContext.getInstance(context).setWirelessSessionData(actualTotalTransfer);
            String ssid = preference.readString("KHON");
            // The SSID is read from the current WifiManager only when none was saved at connect
            // time.
            if (ssid.equals("")) {
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = manager.getConnectionInfo();
                ssid = wifiInfo.getSSID();
                if (ssid != null && !ssid.equals("null")) {
                    preference.writeString("KHON", ssid);
                }
            }
            if (!rootControler.getStorageHandler().wirelessHandler(true,
                    masterDataContext.getWirelessEntity())) {
                Logs.getLogs(context).save("wifi  error - please contact with DEV");
            } else {
                // The transfer is session data minus the baseline. Example: session 12000 and
                // start 2000 give 10000 bytes, rounded for the log.
                long transfered = (DataContext.getInstance(context)
                        .getWirelessSessionData() - DataContext.getInstance(context)
                        .getWirelessStartTransfer());
                CalculatedEntity bc = MathUtils.roundedCalculatedEntity(transfered);

                if (transfered > 0) {
                    String ssidSave = ssid;
                    // SSIDs longer than 10 characters are cut to their first 8 characters followed
                    // by "...".
                    if (ssid != null && ssid.length() > 10) {
                        ssidSave = ssid.substring(0, 8) + "...";
                    }
                    Logs.getLogs(context).save("WIFI [" + ssidSave + "] "
                            + bc.getValue() + bc.getUnit().getName());

                    // The baseline, the session value and KHON are reset only after a positive
                    // transfer. With zero or negative transfer they carry over.
                    DataContext.getInstance(context)
                            .setWirelessStartTransfer(actualTotalTransfer);
                    DataContext.getInstance(context).setWirelessSessionData(0);
                    preference.writeString("KHON", "");
                }
            }
            // The state becomes "D" and the timers are zeroed whether or not wirelessHandler
            // succeeded.
            preference.writeString("WS", "D");
            preference.writeLong("KWPST", 0);
            DataContext.getInstance(context).setWirelessNetworkStartTime(0);
            new AsyncTaskUpdateMasterData(context).execute();
            final int version = Build.VERSION.SDK_INT;
            if (rootControler != null) {
                rootControler.clearLogs();
                if (version > 7) {
                    rootControler.clearAppData();
                }
            }
            if (version > Build.VERSION_CODES.ECLAIR_MR1
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                rootControler.getStorageHandler().stopApplicationCounting(Type.WIFI);
            }
            preference.writeLong("KMAS", 0);
        }
    }

    /**
     * Each receiver is unregistered only if it is non-null. An IllegalArgumentException from a
     * receiver that is not registered is ignored, and the finally block still sets the field to
     * null.
     */
    public synchronized void removeListenerWithTimer(Context context) {
        isRegistered = true;
        if (mReceiver != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
            } finally {
                mReceiver = null;
            }
        }

        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) {
            } finally {
                screenReceiver = null;
            }
        }
        isRegistered = false;

        if (DESTROY_MANUALLY) {
            mobileCounterReceive.shutdownAlarm();
        }
    }

    /**
     * The screen receiver is registered only below Android M, once for each action. The
     * connectivity receiver is always registered.
     */
    public synchronized void addListener(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, screenFilter);
            screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenReceiver, screenFilter);
            isRegistered = true;
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mReceiver, filter);
        isRegistered = true;
    }
}
