/*
 * Keeps one shared service that owns the observers refreshed after traffic changes and that saves
 * mobile and Wi-Fi counter progress. get creates the singleton once, and init fills
 * componentsToUpdate with the traffic refresher, a notification-bar observer chosen from
 * preferences, two widgets and the updater. refreshAllComponents rebuilds that list when it is
 * empty, rebuilds the notification, then updates every listed observer; when the list is not empty
 * it runs at most once per five seconds. saveActualTransferStateToFIle reconciles live counters
 * with the start and session values in DataContext. Context, observers and preference are static,
 * so every instance shares them.
 */
package com.elreNia.service;

import android.content.Context;
import android.os.Build;

import com.elreNia.R;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.DataContext;
import com.elreNia.base.MobileCounterUpdater;
import com.elreNia.base.Type;
import com.elreNia.database.AppsHandler;
import com.elreNia.database.IStorageHandler;
import com.elreNia.database.LogsHandler;
import com.elreNia.database.StorageHandler;
import com.elreNia.database.StorageHandlerProxy;
import com.elreNia.gui.MobileCounterNotification;
import com.elreNia.gui.NotificationBarAccountFactory;
import com.elreNia.gui.NotificationBarCalendarFactory;
import com.elreNia.gui.NotificationBarElapsedFactory;
import com.elreNia.gui.NotificationBarElapsedProgressFactory;
import com.elreNia.gui.NotificationBarElapsedTodayProgressFactory;
import com.elreNia.gui.NotificationBarGSMFactory;
import com.elreNia.interfaces.IObserver;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.LongTaskListener;
import com.elreNia.util.MathUtils;
import com.elreNia.util.Permissions;
import com.elreNia.util.Preference;
import com.elreNia.widget.MobileCounterWidget;
import com.elreNia.widget.MobileCounterWidgetSmall;
import com.elreNia.widget.RefreshTraffic;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseService {

    private static BaseService baseService;
    /**
     * Static, yet the public constructor assigns it, so the most recently constructed BaseService
     * decides which Context every instance and the refresh listener use.
     */
    private static Context context;
    private static IObserver mobileCounterWidget;
    private static IObserver mobileCounterNotification;
    private static IObserver mobileCounterWidgetSmall;
    private static IObserver appSettings;
    private static IObserver trafficRefresh;
    /**
     * Created by init or lazily by displayNotificationBar, whichever runs first.
     */
    private static Preference preference;
    private IStorageHandler storage;
    private NetworkListener networkListener;
    /**
     * Observers notified by the refresh listener. CopyOnWriteArrayList iterates over a snapshot,
     * so displayNotificationBar can remove and re-add entries while a refresh is walking the list.
     */
    private CopyOnWriteArrayList<IObserver> componentsToUpdate = new CopyOnWriteArrayList<>();

    public BaseService(Context context) {
        this.context = context;
    }

    public CopyOnWriteArrayList<IObserver> getComponentsToUpdate() {
        return componentsToUpdate;
    }

    public IStorageHandler getStorageHandler() {
        // Looks the handler up through StorageHandlerProxy with the shared context each time it is
        // called.
        return StorageHandlerProxy.getStorageHandler(context);
    }

    public Context getContext() {
        return context;
    }

    public IObserver getMobileCounterNotification() {
        return mobileCounterNotification;
    }

    /**
     * Returns the listener built in init and creates nothing, so it is null on an instance that
     * never ran init.
     */
    public NetworkListener initNetworkListener() {
        return networkListener;
    }

    /**
     * Lazy singleton: the first call constructs the object and runs init with the given Context;
     * later calls ignore their argument and return the same object.
     */
    public static BaseService get(Context context) {
        if (baseService == null) {
            baseService = new BaseService(context);
            baseService.init();
        }
        return baseService;
    }

    private void init() {
        Device.getInstance(context).checkAppCalc(context);
        storage = StorageHandlerProxy.getStorageHandler(context);
        preference = new Preference(context);
        networkListener = new NetworkListener(this);

        mobileCounterWidget = new MobileCounterWidget();
        mobileCounterWidgetSmall = new MobileCounterWidgetSmall();
        trafficRefresh = new RefreshTraffic(context);

        componentsToUpdate.add(trafficRefresh);
        // On this first call mobileCounterNotification is null, so displayNotificationBar only
        // builds it and leaves the list alone. The adds below then give the order refresher,
        // notification, widget, small widget, updater.
        displayNotificationBar(context);

        appSettings = new MobileCounterUpdater(context);

        componentsToUpdate.add(mobileCounterNotification);
        componentsToUpdate.add(mobileCounterWidget);
        componentsToUpdate.add(mobileCounterWidgetSmall);
        componentsToUpdate.add(appSettings);
    }

    /**
     * For each network whose session grew past its start value, stores an entity, logs a line and
     * moves the start to the current reading. Mobile saving needs preference MS equal to C and
     * Wi-Fi saving needs WS equal to C. Both are skipped when the app holds both the
     * network-history and phone-stats permissions.
     */
    public void saveActualTransferStateToFIle() {

        long startMobileTransferSaved = DataContext.getInstance(context).getMobileStartTransfer();
        long startMobileTxTransferSaved = DataContext.getInstance(context).getMobileStartTxTransfer();
        long startMobileRxTransferSaved = DataContext.getInstance(context).getMobileStartRxTransfer();

        // These readings become the new start values. The second read below feeds the session
        // values, so the two can differ by traffic that arrives between the calls.
        long mobileTx = Device.getInstance(context).readMobileSentData();
        long mobileRx = Device.getInstance(context).readMobileReceivedData();
        long actualMobileTransfer = mobileTx + mobileRx;
        long actualWirelessTransfer = Device.getInstance(context).readWirelessData();
        long startWifiTransferSaved = DataContext.getInstance(context).getWirelessStartTransfer();

        long mobileRxActual = Device.getInstance(context).readMobileReceivedData();
        long mobileTxActual = Device.getInstance(context).readMobileSentData();

        long mobileTotal = mobileRxActual + mobileTxActual;

        // Session values never go down: a live reading below the stored session value is replaced
        // by it. For example, a reading of 800 against a session of 1000 keeps 1000.
        if (mobileTotal < DataContext.getInstance(context).getMobileSessionData()) {
            mobileTotal = DataContext.getInstance(context).getMobileSessionData();
        }

        long mobileTxSession = DataContext.getInstance(context).getMobileSessionTxData();
        long mobileRxSession = DataContext.getInstance(context).getMobileSessionRxData();
        if (mobileRxActual < mobileRxSession) {
            mobileRxActual = mobileRxSession;
        }
        if (mobileTxActual < mobileTxSession) {
            mobileTxActual = mobileTxSession;
        }

        DataContext.getInstance(context).setMobileSessionRxData(mobileRxActual);
        DataContext.getInstance(context).setMobileSessionTxData(mobileTxActual);
        DataContext.getInstance(context).setMobileSessionData(mobileTotal);

        // Example: a start of 1000 and a session total of 1200 give 200 > 0, so the mobile session
        // is saved; with no growth, nothing is written or logged.
        if (DataContext.getInstance(context).getMobileSessionData() - startMobileTransferSaved > 0) {
            if (preference.readString("MS").compareTo("C") == 0) {
                if (!(Permissions.getInstance().hasPermissionToReadNetworkHistory(context)
                        && Permissions.getInstance().hasPermissionToReadPhoneStats(context))) {
                    // Runs before the reset below, while DataContext still holds this session's
                    // values.
                    getStorageHandler().mobileHandler(true, DataContext.getInstance(context).initMobileEntity());
                    int roundedValue = StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE;
                    CalculatedEntity roundedEntity = MathUtils.roundedCalculatedEntity(roundedValue);
                    // roundedValue comes from the StorageHandler constant, so this branch is fixed
                    // by that constant; at zero or below, no log line is written.
                    if (roundedValue > 0) {
                        String saved = " " + context.getString(R.string.saved) + " ";
                        // With SRD set to Y, the log splits sent and received traffic since their
                        // start values and appends the rounded constant in brackets. Otherwise it
                        // logs the combined growth, the localized saved text and the rounded
                        // constant.
                        if (preference.readString("SRD").compareTo("Y") == 0) {
                            CalculatedEntity tx = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileSessionTxData() - DataContext.getInstance(context).getMobileStartTxTransfer());
                            CalculatedEntity rx = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileSessionRxData() - DataContext.getInstance(context).getMobileStartRxTransfer());
                            Logs.getLogs(context).save("GSM TX:" + tx.getValue() + tx.getUnit().getName() + " RX:" + rx.getValue() + rx.getUnit().getName() + "[" + roundedEntity.getValue() + roundedEntity.getUnit().getName() + "]");
                        } else {
                            CalculatedEntity saving = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileSessionData() - DataContext.getInstance(context).getMobileStartTransfer());
                            Logs.getLogs(context).save("GSM " + saving.getValue() + saving.getUnit().getName() + saved + roundedEntity.getValue() + roundedEntity.getUnit().getName());
                        }
                    }
                    // Zeroing the session and moving all three starts to the readings taken at
                    // entry means the next save counts only traffic after this point.
                    DataContext.getInstance(context).setMobileSessionData(0);
                    DataContext.getInstance(context).setMobileStartTxTransfer(mobileTx);
                    DataContext.getInstance(context).setMobileStartRxTransfer(mobileRx);
                    DataContext.getInstance(context).setMobileStartTransfer(actualMobileTransfer);

                    int apiVersion = Build.VERSION.SDK_INT;
                    boolean isGeneralCounting = preference.readString("MS").equals("C");

                    if (apiVersion > 7 && isGeneralCounting) {
                        getStorageHandler().stopApplicationCounting(Type.MOBILE);
                    }
                }
            }
        }

        // Wi-Fi follows the mobile pattern with one combined counter and WS in place of MS,
        // without the rounding check or the SRD log choice.
        long actualWirelessData = Device.getInstance(context).readWirelessData();
        long wirelessSession = DataContext.getInstance(context).getWirelessSessionData();
        if (actualWirelessData < wirelessSession) {
            actualWirelessData = wirelessSession;
        }

        DataContext.getInstance(context).setWirelessSessionData(actualWirelessData);

        if (DataContext.getInstance(context).getWirelessSessionData() - startWifiTransferSaved > 0) {
            boolean isGeneralCounting = preference.readString("WS").equals("C");
            if (isGeneralCounting && !(Permissions.getInstance().hasPermissionToReadNetworkHistory(context)
                    && Permissions.getInstance().hasPermissionToReadPhoneStats(context))) {
                getStorageHandler().wirelessHandler(true, DataContext.getInstance(context).initWirelessEntity());
                CalculatedEntity wifiSaving = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getWirelessSessionData() - DataContext.getInstance(context).getWirelessStartTransfer());
                Logs.getLogs(context).save("WIFI " + wifiSaving.getValue() + " " + wifiSaving.getUnit().getName());
                DataContext.getInstance(context).setWirelessSessionData(0);
                DataContext.getInstance(context).setWirelessStartTransfer(actualWirelessTransfer);

                if (Build.VERSION.SDK_INT > 7 && isGeneralCounting) {
                    getStorageHandler().stopApplicationCounting(Type.WIFI);
                }
            }
        }

        // Starts captured at entry are corrected here: a start above the current reading, or a
        // start of zero, becomes the current reading. For example, a start of 5000 with a reading
        // of 200 sets the start to 200. Where the save branch already moved a start, the same
        // reading is written again.
        if (startMobileTxTransferSaved > mobileTx) {
            DataContext.getInstance(context).setMobileStartTxTransfer(mobileTx);
        } else if (startMobileTxTransferSaved == 0) {
            DataContext.getInstance(context).setMobileStartTxTransfer(mobileTx);
        }
        if (startMobileRxTransferSaved > mobileRx) {
            DataContext.getInstance(context).setMobileStartRxTransfer(mobileRx);
        } else if (startMobileRxTransferSaved == 0) {
            DataContext.getInstance(context).setMobileStartRxTransfer(mobileRx);
        }

        if (startMobileTransferSaved > actualMobileTransfer) {
            DataContext.getInstance(context).setMobileStartTransfer(actualMobileTransfer);
        } else if (startMobileTransferSaved == 0) {
            DataContext.getInstance(context).setMobileStartTransfer(actualMobileTransfer);
        }
        if (startWifiTransferSaved > actualWirelessTransfer) {
            DataContext.getInstance(context).setWirelessStartTransfer(actualWirelessTransfer);
        } else if (startWifiTransferSaved == 0) {
            DataContext.getInstance(context).setWirelessStartTransfer(actualWirelessTransfer);
        }

        // All session values end at zero. The clamping above therefore raises a reading only when
        // a session value was stored after the previous call returned.
        DataContext.getInstance(context).setMobileSessionRxData(0);
        DataContext.getInstance(context).setMobileSessionTxData(0);
        DataContext.getInstance(context).setMobileSessionData(0);
        DataContext.getInstance(context).setWirelessSessionData(0);
    }

    /**
     * The argument only builds new observers and reads the throttle preference; the observers
     * themselves are updated with the static context.
     */
    public void refreshAllComponents(Context context) {
        if (componentsToUpdate.isEmpty()) {
            // With an empty list, the widgets, updater and refresher are rebuilt with the given
            // context before they are registered.
            mobileCounterWidget = new MobileCounterWidget();
            mobileCounterWidgetSmall = new MobileCounterWidgetSmall();
            appSettings = new MobileCounterUpdater(context);
            trafficRefresh = new RefreshTraffic(context);

            componentsToUpdate.add(trafficRefresh);
            // If a notification already existed, displayNotificationBar takes its else path,
            // removes trafficRefresh and re-adds all five observers. They are added here only when
            // it did not exist, which avoids duplicates.
            boolean notificationExisted = mobileCounterNotification != null;
            displayNotificationBar(context);

            if (!notificationExisted) {
                componentsToUpdate.add(mobileCounterNotification);
                componentsToUpdate.add(mobileCounterWidget);
                componentsToUpdate.add(mobileCounterWidgetSmall);
                componentsToUpdate.add(appSettings);
            }

            refreshAllComponents.perform();

        } else {
            Preference prefence = new Preference(context);
            long valuePrefence = prefence.readLong("KWRTT");
            // Seconds since the epoch, compared with the KWRTT value stored by the last refresh
            // that ran.
            long actualDelay = (new Date().getTime()) / 1000;
            // The notification is rebuilt even when the throttle below skips the refresh.
            displayNotificationBar(context);
            // skip the refresh when the last one was less than 5 seconds ago
            if (valuePrefence + 5 > actualDelay) {
                // Example: a last refresh at 100 and a current time of 103 give 105 > 103, so it
                // returns. At 105 the check fails, 105 is stored and the refresh runs.
                return;
            }
            // Only refreshes that actually run update the timestamp, so skipped calls do not push
            // the window forward.
            prefence.writeLong("KWRTT", actualDelay);
            refreshAllComponents.perform();
        }
    }

    /**
     * Walks a snapshot of componentsToUpdate and updates each entry of the five known observer
     * types with the static context. Null entries and other types fail the instanceof test and are
     * skipped.
     */
    private LongTaskListener refreshAllComponents = new LongTaskListener() {
        @Override
        public void perform() {
            for (IObserver observer : componentsToUpdate) {
                if (observer instanceof MobileCounterWidget
                        || observer instanceof MobileCounterWidgetSmall
                        || observer instanceof MobileCounterNotification
                        || observer instanceof MobileCounterUpdater
                        || observer instanceof RefreshTraffic) {
                    observer.update(context);
                }
            }
        }
    };


    public void clearLogs() {
        LogsHandler logs = new LogsHandler(context);
        Logs.getLogs(context);
        logs.deleteAllFormerLogs();
    }

    public void clearAppData() {
        AppsHandler app = new AppsHandler(context);
        app.deleteAllFormerData();
    }

    /**
     * Chooses the notification-bar observer from SCDB and KNBL. When none exists yet, it only
     * builds one. Otherwise it drops the five observers from the list, builds a replacement and
     * re-adds them, so each later call replaces the notification object.
     */
    public void displayNotificationBar(Context context) {

        // Created lazily because this can run on an instance that never ran init.
        if (preference == null) {
            preference = new Preference(context);
        }
        String splitCalendar = preference.readString("SCDB");
        int period = preference.readInt("KNBL");

        if (mobileCounterNotification == null) {
            // A negative KNBL defers to SCDB: Y gives the calendar bar and N the elapsed bar. Any
            // other SCDB, for example X with KNBL -1, falls to the switch, whose default gives the
            // calendar bar.
            if (splitCalendar.compareTo("Y") == 0 && period < 0) {
                mobileCounterNotification = new NotificationBarCalendarFactory(context);
            } else if (splitCalendar.compareTo("N") == 0 && period < 0) {
                mobileCounterNotification = new NotificationBarElapsedFactory(context);
            } else {
                // KNBL values 0 to 5 each pick one factory; any other value gives the calendar
                // bar.
                switch (period) {
                    case 0:
                        mobileCounterNotification = new NotificationBarCalendarFactory(context);
                        break;
                    case 1:
                        mobileCounterNotification = new NotificationBarElapsedFactory(context);
                        break;
                    case 2:
                        mobileCounterNotification = new NotificationBarElapsedProgressFactory(context);
                        break;
                    case 3:
                        mobileCounterNotification = new NotificationBarGSMFactory(context);
                        break;
                    case 4:
                        mobileCounterNotification = new NotificationBarAccountFactory(context);
                        break;
                    case 5:
                        mobileCounterNotification = new NotificationBarElapsedTodayProgressFactory(context);
                        break;
                    default:
                        mobileCounterNotification = new NotificationBarCalendarFactory(context);
                        break;
                }
            }
        } else {
            // The old notification is removed before the field is reassigned, otherwise it would
            // stay registered next to its replacement. remove drops only the first matching entry.
            componentsToUpdate.remove(mobileCounterNotification);
            componentsToUpdate.remove(appSettings);
            componentsToUpdate.remove(trafficRefresh);
            componentsToUpdate.remove(mobileCounterWidget);
            componentsToUpdate.remove(mobileCounterWidgetSmall);
            if (splitCalendar.compareTo("Y") == 0 && period < 0) {
                mobileCounterNotification = new NotificationBarCalendarFactory(context);
            } else if (splitCalendar.compareTo("Y") != 0 && period < 0) {
                mobileCounterNotification = new NotificationBarElapsedFactory(context);
            } else if (period >= 0) {
                // This switch has no default, so a KNBL above 5 keeps the previous notification
                // object, which is then re-added.
                switch (period) {
                    case 0:
                        mobileCounterNotification = new NotificationBarCalendarFactory(context);
                        break;
                    case 1:
                        mobileCounterNotification = new NotificationBarElapsedFactory(context);
                        break;
                    case 2:
                        mobileCounterNotification = new NotificationBarElapsedProgressFactory(context);
                        break;
                    case 3:
                        mobileCounterNotification = new NotificationBarGSMFactory(context);
                        break;
                    case 4:
                        mobileCounterNotification = new NotificationBarAccountFactory(context);
                        break;
                    case 5:
                        mobileCounterNotification = new NotificationBarElapsedTodayProgressFactory(context);
                        break;
                }
            }
            // Re-adding in this order keeps the refresher first and the updater last, the same
            // order init builds.
            componentsToUpdate.add(trafficRefresh);
            componentsToUpdate.add(mobileCounterNotification);
            componentsToUpdate.add(mobileCounterWidget);
            componentsToUpdate.add(mobileCounterWidgetSmall);
            componentsToUpdate.add(appSettings);
        }
    }
}
