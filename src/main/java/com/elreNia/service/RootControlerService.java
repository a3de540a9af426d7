/*
 * Reconciles the stored mobile and wireless counter baselines with the device's current readings
 * when the service is built, saving and logging the pending session through the storage handler
 * when the MS or WS preference is C and either network-history or phone-stats permission is
 * missing. It also builds a list of observers (traffic refresher, notification bar, two widgets,
 * app updater). refreshAllComponents hands that list's update work to callers as a
 * LongTaskListener throttled to once per 30 seconds. displayNotificationBar picks the notification
 * layout from preferences and re-registers the observers after swapping the notification. Context,
 * preference and the observer objects are static, so every instance shares them and a later
 * instance replaces them.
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
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class RootControlerService {

    /**
     * Static, so it survives across instances; displayNotificationBar creates it lazily when it is
     * still null because it can run before any constructor has set it.
     */
    private static Preference preference;
    /**
     * Per-instance observer list; copy-on-write so the refresh task can iterate over a snapshot
     * while displayNotificationBar removes and re-adds entries, without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<IObserver> componentsToUpdate = new CopyOnWriteArrayList<>();
    /**
     * Static and overwritten by each constructor call; the methods that take no context argument
     * use the last one set.
     */
    private static Context context;
    /**
     * Static, so it outlives an instance; a non-null value at construction means an earlier
     * instance already built a notification, which changes how the constructor registers
     * observers.
     */
    private static IObserver mobileCounterNotification;
    private static IObserver mobileCounterWidget;
    private static IObserver mobileCounterWidgetSmall;
    private static IObserver appSettings;
    private static IObserver trafficRefresh;
    /**
     * Built in the constructor with a reference back to this service and only handed out by
     * initNetworkListener.
     */
    private NetworkListener networkListener;;
    /**
     * Class constructor
     *
     * @param initContext context
     */
    public RootControlerService(Context initContext) {
        // Assigned first, as the helpers below and getStorageHandler read the static context.
        context = initContext;
        Device.getInstance(context).checkAppCalc(context);
        storage = StorageHandlerProxy.getStorageHandler(context);
        preference = new Preference(context);
        networkListener = new NetworkListener(this);
        mobileCounterWidget = new MobileCounterWidget();
        mobileCounterWidgetSmall = new MobileCounterWidgetSmall();
        trafficRefresh = new RefreshTraffic(context);
        // Registered first so it stays at the head of the list in both constructor paths.
        componentsToUpdate.add(trafficRefresh);
        appSettings = new MobileCounterUpdater(context);
        // Captured before displayNotificationBar runs, because that call fills the notification
        // field when it is null and the value afterwards can no longer tell the two cases apart.
        boolean notificationExisted = mobileCounterNotification != null;
        // If a notification already existed, this call swaps it for a new one and re-registers all
        // five observers itself, removing the refresher added above and adding it back; otherwise
        // it only creates the notification.
        displayNotificationBar(context);
        // Only the first-time path adds the remaining four here, so in both paths the list ends as
        // refresher, notification, large widget, small widget, updater.
        if (!notificationExisted) {
            componentsToUpdate.add(mobileCounterNotification);
            componentsToUpdate.add(mobileCounterWidget);
            componentsToUpdate.add(mobileCounterWidgetSmall);
            componentsToUpdate.add(appSettings);
        }


        // Stored baselines are read once into locals before any writes, so the reset checks near
        // the end compare against the values as they were on entry even if the save blocks below
        // overwrite them.
        long fileStartTransfer = DataContext.getInstance(context).getMobileStartTransfer();
        long fileTxStartTransfer = DataContext.getInstance(context).getMobileStartTxTransfer();
        long fileRxStartTransfer = DataContext.getInstance(context).getMobileStartRxTransfer();
        long deviceTxStartTransfer = Device.getInstance(context).readMobileSentData();
        long deviceRxStartTransfer = Device.getInstance(context).readMobileReceivedData();
        // Total mobile baseline is the sum of the sent and received readings; for example 300 sent
        // and 700 received give 1000.
        long deviceStartTransfer = deviceTxStartTransfer + deviceRxStartTransfer;
        long deviceWifiStartTransfer = Device.getInstance(context).readWirelessData();
        long fileWifiStartTransfer = DataContext.getInstance(context).getWirelessStartTransfer();
        // Device readings are read again as session values, which are then raised to the stored
        // session values if lower.
        long mobileDeviceRxSessionData = Device.getInstance(context).readMobileReceivedData();
        long mobileDeviceTxSessionData = Device.getInstance(context).readMobileSentData();
        long mobileDeviceSessionData = mobileDeviceRxSessionData + mobileDeviceTxSessionData;
        long mobileFileSessionData = DataContext.getInstance(context).getMobileSessionData();
        // Keeps the larger of the device reading and the stored session value, so a device counter
        // that dropped does not shrink the session: a device reading of 1000 against a stored 1500
        // keeps 1500.
        if (mobileDeviceSessionData < mobileFileSessionData) {
            mobileDeviceSessionData = mobileFileSessionData;
        }
        long mobileFileTxSessionData =  DataContext.getInstance(context).getMobileSessionTxData();
        long mobileFileRxSessionData =  DataContext.getInstance(context).getMobileSessionRxData();
        if (mobileDeviceRxSessionData < mobileFileRxSessionData) {
            mobileDeviceRxSessionData = mobileFileRxSessionData;
        }
        if (mobileDeviceTxSessionData < mobileFileTxSessionData) {
            mobileDeviceTxSessionData = mobileFileTxSessionData;
        }
        // Written back so the check below reads the reconciled session total.
        DataContext.getInstance(context).setMobileSessionRxData(mobileDeviceRxSessionData);
        DataContext.getInstance(context).setMobileSessionTxData(mobileDeviceTxSessionData);
        DataContext.getInstance(context).setMobileSessionData(mobileDeviceSessionData);

        // Positive only when traffic has accumulated above the stored start; with a session of
        // 1000 and a stored start of 600 the difference is 400 and the save path is considered.
        if (DataContext.getInstance(context).getMobileSessionData() - fileStartTransfer > 0) {
            String statusGSM = preference.readString("MS");
            // C in the MS preference is what enables the mobile save; any other value skips it.
            if (statusGSM.compareTo("C") == 0) {
                // The save happens only when at least one of the two permissions is missing; with
                // both granted this block is skipped.
                if (!Permissions.getInstance().hasPermissionToReadNetworkHistory(context)
                        || !Permissions.getInstance().hasPermissionToReadPhoneStats(context)) {
                    // Persists the pending mobile session entity before the session is cleared
                    // below.
                    getStorageHandler().mobileHandler(true, DataContext.getInstance(context).initMobileEntity());
                    // The saved amount logged is the storage handler's rounding constant rather
                    // than a value computed from this session; the log lines below are written
                    // only when it is positive.
                    int diff = StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE;
                    CalculatedEntity savedFormatedData = MathUtils.roundedCalculatedEntity(diff);

                    if (diff > 0) {
                        String logs = " " + context.getString(R.string.saved) + " ";
                        // With SRD set to Y the log splits the session into sent and received
                        // parts, each the session value minus its stored start; otherwise one
                        // combined total is logged.
                        if (preference.readString("SRD").compareTo("Y") == 0) {
                            CalculatedEntity receivedTxFormatedData = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileSessionTxData()
                                    - DataContext.getInstance(context).getMobileStartTxTransfer());
                            CalculatedEntity receivedRxFormatedData = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileSessionRxData()
                                    - DataContext.getInstance(context).getMobileStartRxTransfer());
                            Logs.getLogs(context).save("GSM"
                                    + " TX:" + receivedTxFormatedData.getValue() + receivedTxFormatedData.getUnit().getName()
                                    + " RX:" + receivedRxFormatedData.getValue() + receivedRxFormatedData.getUnit().getName()
                                    + "[" + savedFormatedData.getValue() + savedFormatedData.getUnit().getName() + "]");
                        } else {
                            CalculatedEntity receivedFormatedData = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileSessionData() - DataContext.getInstance(context).getMobileStartTransfer());
                            Logs.getLogs(context).save("GSM" + " " + receivedFormatedData.getValue() + receivedFormatedData.getUnit().getName() + logs + savedFormatedData.getValue() + savedFormatedData.getUnit().getName());
                        }
                    }
                    // After saving, the session is cleared and the baselines move to the current
                    // device readings, so the next session counts from here.
                    DataContext.getInstance(context).setMobileSessionData(0);
                    DataContext.getInstance(context).setMobileStartTxTransfer(deviceTxStartTransfer);
                    DataContext.getInstance(context).setMobileStartRxTransfer(deviceRxStartTransfer);
                    DataContext.getInstance(context).setMobileStartTransfer(deviceStartTransfer);

                    int version = Build.VERSION.SDK_INT;
                    boolean mobileOn = preference.readString("MS").equals("C");
                    // Per-application counting is stopped only on SDK above 7; mobileOn re-reads
                    // the MS preference already matched as C above.
                    if (version > 7 && mobileOn) {
                        getStorageHandler().stopApplicationCounting(Type.MOBILE);
                    }
                }
            }
        }

        // Wireless follows the same pattern with one combined counter: keep the larger of device
        // and stored session, write it back, then save if it exceeds the stored start.
        long wirelessDeviceSessionData = Device.getInstance(context).readWirelessData();
        long wirelessFileSessionData = DataContext.getInstance(context).getWirelessSessionData();
        if (wirelessDeviceSessionData < wirelessFileSessionData) {
            wirelessDeviceSessionData = wirelessFileSessionData;
        }
        DataContext.getInstance(context).setWirelessSessionData(wirelessDeviceSessionData);

        if (DataContext.getInstance(context).getWirelessSessionData() - fileWifiStartTransfer > 0) {
            // C in the WS preference enables the wireless save.
            boolean isWifiOn = preference.readString("WS").equals("C");
            if (isWifiOn) {
                if (!Permissions.getInstance().hasPermissionToReadNetworkHistory(context)
                        || !Permissions.getInstance().hasPermissionToReadPhoneStats(context)) {
                    // Persists the wireless entity first, then logs the session minus the start,
                    // clears the session and moves the start to the current reading.
                    getStorageHandler().wirelessHandler(true, DataContext.getInstance(context).initWirelessEntity());
                    CalculatedEntity receivedFormatedData = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getWirelessSessionData()
                            - DataContext.getInstance(context).getWirelessStartTransfer());
                    Logs.getLogs(context).save("WIFI" + " " + receivedFormatedData.getValue() + " " + receivedFormatedData.getUnit().getName());
                    DataContext.getInstance(context).setWirelessSessionData(0);
                    DataContext.getInstance(context).setWirelessStartTransfer(deviceWifiStartTransfer);

                    int version = Build.VERSION.SDK_INT;
                    if (version > 7 && isWifiOn) {
                        getStorageHandler().stopApplicationCounting(Type.WIFI);
                    }
                }
            }
        }
        // Resets a baseline to the device reading when the stored one is larger, as after the
        // device counter restarts, or when it is zero, meaning never set; for example stored 5000
        // and device 1200 give 1200.
        if (fileTxStartTransfer > deviceTxStartTransfer) {
            DataContext.getInstance(context).setMobileStartTxTransfer(deviceTxStartTransfer);
        } else if (fileTxStartTransfer == 0) {
            DataContext.getInstance(context).setMobileStartTxTransfer(deviceTxStartTransfer);
        }
        if (fileRxStartTransfer > deviceRxStartTransfer) {
            DataContext.getInstance(context).setMobileStartRxTransfer(deviceRxStartTransfer);
        } else if (fileRxStartTransfer == 0) {
            DataContext.getInstance(context).setMobileStartRxTransfer(deviceRxStartTransfer);
        }

        if (fileStartTransfer > deviceStartTransfer) {
            DataContext.getInstance(context).setMobileStartTransfer(deviceStartTransfer);
        } else if (fileStartTransfer == 0) {
            DataContext.getInstance(context).setMobileStartTransfer(deviceStartTransfer);
        }
        // Same rule for the wireless baseline.
        if (fileWifiStartTransfer > deviceWifiStartTransfer) {
            DataContext.getInstance(context).setWirelessStartTransfer(deviceWifiStartTransfer);
        } else if (fileWifiStartTransfer == 0) {
            DataContext.getInstance(context).setWirelessStartTransfer(deviceWifiStartTransfer);
        }

        // Every session value ends at zero, whether or not a save happened above.
        DataContext.getInstance(context).setMobileSessionRxData(0);
        DataContext.getInstance(context).setMobileSessionTxData(0);
        DataContext.getInstance(context).setMobileSessionData(0);
        DataContext.getInstance(context).setWirelessSessionData(0);

    }

    /**
     * storage handler instance
     */

    private IStorageHandler storage;

    /**
     * Returns array with updatable components
     * (Notification, Widget etc.)
     *
     * @return
     */
    public CopyOnWriteArrayList<IObserver> getComponentsToUpdate() {
        // Returns the field itself, so changes a caller makes to this list change what the refresh
        // task updates.
        return componentsToUpdate;
    }

    /**
     * Returns storage handled used for all operation within service
     *
     * @return storage handler
     */
    public IStorageHandler getStorageHandler() {
        // Looked up through the proxy on each call rather than taken from the storage field, using
        // the static context.
        return StorageHandlerProxy.getStorageHandler(context);
    }

    /**
     * Returns used context in service
     *
     * @return
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns notification part of service
     *
     * @return
     */
    public IObserver getMobileCounterNotification() {
        // May be a different object on each call, since displayNotificationBar replaces the
        // notification.
        return  mobileCounterNotification;
    }


    /**
     * Returns the network listener of the service
     *
     * @return
     */
    public NetworkListener initNetworkListener() {
        // Returns the listener created in the constructor; no new one is built here.
        return networkListener;
    }

    /**
     * Refreshes all components(Widget) within service, at most once every 30 seconds
     */
    private LongTaskListener refreshAllComponents = new LongTaskListener() {
        @Override
        public void perform() {
            // The last refresh time is kept in preferences under KWRTT, in seconds, so the
            // throttle is shared through preferences rather than held in this object.
            Preference pref = new Preference(context);
            long refreshTime = pref.readLong("KWRTT");
            long actualTime = (new Date().getTime()) / 1000;
            // Runs at most once per 30 seconds: with the last refresh at 1000 and now 1025, 1030
            // is past 1025 and nothing happens; from 1030 onward it runs and stores the new time
            // before updating.
            if ((refreshTime + 30) <= actualTime) {
                pref.writeLong("KWRTT", actualTime);
                // The copy-on-write iterator walks a snapshot, so observers swapped in meanwhile
                // are picked up only on the next run.
                Iterator<IObserver> oldIterator = componentsToUpdate.iterator();
                while (oldIterator.hasNext()) {
                    IObserver item = oldIterator.next();
                    // Only these five observer types are updated; anything else in the list is
                    // passed over.
                    if ((item instanceof MobileCounterWidget) || (item instanceof MobileCounterWidgetSmall)
                            || (item instanceof MobileCounterNotification) || (item instanceof MobileCounterUpdater)
                            || (item instanceof RefreshTraffic)) {
                        item.update(context);
                    }
                }
            }
        }
    };

    /**
     * Returns the throttled task after making sure the observers exist: an empty list is rebuilt
     * from the given context, otherwise only the notification is rebuilt and re-registered.
     */
    public LongTaskListener refreshAllComponents(Context ctx) {
        if (componentsToUpdate.isEmpty()) {
            // Rebuilds the static observers with ctx, replacing any previous instances.
            mobileCounterWidget = new MobileCounterWidget();
            mobileCounterWidgetSmall = new MobileCounterWidgetSmall();
            appSettings =  new MobileCounterUpdater(ctx);
            trafficRefresh = new RefreshTraffic(ctx);
            componentsToUpdate.add(trafficRefresh);
            // When the static notification is still null this only creates it, and the adds below
            // register it with the others.
            displayNotificationBar(ctx);
            componentsToUpdate.add(mobileCounterNotification);
            componentsToUpdate.add(mobileCounterWidget);
            componentsToUpdate.add(mobileCounterWidgetSmall);
            componentsToUpdate.add(appSettings);
        } else {
            // Non-empty list: picks up any layout change in preferences by replacing the
            // notification.
            displayNotificationBar(ctx);
        }
        return refreshAllComponents;
    }
    /**
     * Deletes all stored logs
     */
    public void clearLogs() {
        // Removes earlier logs through a new logs handler bound to the static context.
        LogsHandler logsHandler = new LogsHandler(context);
        Logs.getLogs(context);
        logsHandler.deleteAllFormerLogs();
    }

    /**
     * Deletes all stored application data
     */
    public void clearAppData() {
        // Removes earlier per-application data through a new apps handler.
        AppsHandler appHandler = new AppsHandler(context);
        appHandler.deleteAllFormerData();
    }

    /**
     * Creates the notification bar matching the preferred layout and re-registers the components
     *
     * @param cnx context
     */
    public void displayNotificationBar(Context cnx) {
        // The static preference may still be null when this runs before a constructor; it is then
        // created from cnx and kept for later calls.
        if (preference == null) {
            preference = new Preference(cnx);
        }
        String showCalendarData = preference.readString("SCDB");
        // A negative KNBL means no explicit layout, so the SCDB flag chooses between calendar and
        // elapsed; 0 to 5 pick a layout directly.
        int notificationBarLayoutType = preference.readInt("KNBL");
        // First call: only creates the notification, leaving registration to the caller.
        if (mobileCounterNotification == null) {
            if (showCalendarData.compareTo("Y") == 0 && notificationBarLayoutType < 0) {
                mobileCounterNotification = new NotificationBarCalendarFactory(cnx);
            } else {
                // Here only an explicit N selects elapsed; a negative layout with SCDB neither Y
                // nor N falls through to the switch and its default.
                if (showCalendarData.compareTo("N") == 0 && notificationBarLayoutType < 0) {
                    mobileCounterNotification = new NotificationBarElapsedFactory(cnx);
                } else {
                    switch (notificationBarLayoutType) {
                        case 0:
                            mobileCounterNotification = new NotificationBarCalendarFactory(cnx);
                            break;
                        case 1:
                            mobileCounterNotification = new NotificationBarElapsedFactory(cnx);
                            break;
                        case 2:
                            mobileCounterNotification = new NotificationBarElapsedProgressFactory(cnx);
                            break;
                        case 3:
                            mobileCounterNotification = new NotificationBarGSMFactory(cnx);
                            break;
                        case 4:
                            mobileCounterNotification = new NotificationBarAccountFactory(cnx);
                            break;
                        case 5:
                            mobileCounterNotification = new NotificationBarElapsedTodayProgressFactory(cnx);
                            break;
                        // Values above 5, and negatives not caught above, fall back to the
                        // calendar layout.
                        default:
                            mobileCounterNotification = new NotificationBarCalendarFactory(cnx);
                            break;
                    }
                }
            }
        } else {
            // Old entries are removed before the notification field is reassigned, since
            // afterwards the old notification could no longer be found to remove it.
            componentsToUpdate.remove(mobileCounterNotification);
            componentsToUpdate.remove(appSettings);
            componentsToUpdate.remove(trafficRefresh);
            componentsToUpdate.remove(mobileCounterWidget);
            componentsToUpdate.remove(mobileCounterWidgetSmall);
            if (showCalendarData.compareTo("Y") == 0 && notificationBarLayoutType < 0) {
                mobileCounterNotification = new NotificationBarCalendarFactory(cnx);
            } else {
                // Unlike the first-call branch, any SCDB value other than Y selects elapsed here
                // when the layout is negative.
                if ((showCalendarData.compareTo("Y") != 0) && notificationBarLayoutType < 0) {
                    mobileCounterNotification = new NotificationBarElapsedFactory(cnx);
                } else {
                    if (notificationBarLayoutType >= 0) {
                        switch (notificationBarLayoutType) {
                            case 0:
                                mobileCounterNotification = new NotificationBarCalendarFactory(cnx);
                                break;
                            case 1:
                                mobileCounterNotification = new NotificationBarElapsedFactory(cnx);
                                break;
                            case 2:
                                mobileCounterNotification = new NotificationBarElapsedProgressFactory(cnx);
                                break;
                            case 3:
                                mobileCounterNotification = new NotificationBarGSMFactory(cnx);
                                break;
                            case 4:
                                mobileCounterNotification = new NotificationBarAccountFactory(cnx);
                                break;
                            case 5:
                                mobileCounterNotification = new NotificationBarElapsedTodayProgressFactory(cnx);
                                break;
                            // A layout above 5 keeps the previous notification object instead of
                            // falling back.
                            default:
                                break;
                        }
                    }
                }
            }
            // Re-added in the same order as in the constructor, refresher first.
            componentsToUpdate.add(trafficRefresh);
            componentsToUpdate.add(mobileCounterNotification);
            componentsToUpdate.add(mobileCounterWidget);
            componentsToUpdate.add(mobileCounterWidgetSmall);
            componentsToUpdate.add(appSettings);
        }
    }

}
