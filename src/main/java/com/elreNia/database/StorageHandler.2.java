package com.elreNia.database;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.util.Log;
import com.elreNia.apps.AndroidApplications;
import com.elreNia.base.AppTrafficUnit;
import com.elreNia.base.DataContext;
import com.elreNia.interfaces.IEntity;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.Preference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Turns raw device and per-app counters into the mobile session and keeps the DAY, WEEK and MONTH
 * traffic rows and the entity's summary totals up to date.
 */
public class StorageHandler implements IStorageHandler {
	private Context context;
    /**
     * Bytes of the current unsaved session. It is set only when activeCallBack is false, and it is
     * back to 0 after every call.
     */
    private long MOBILE_VALUE_SESSION = 0;
    public static int MOBILE_ROUND_VALUE_TO_SAVE = 0;
    private Preference pref;
	private static INetworkHandler networkHandler;
    private Date startDate;

    @Override
    public synchronized boolean mobileHandler(boolean activeCallBack, IEntity mobile) {
        try {
            String isRoaming = pref.readString("SRD");
            String isTethering = pref.readString("KSTC");
            // Holds each app's AppTrafficUnit baseline, keyed by its uid as a string. Per-app
            // growth is the live uid counter minus this baseline.
            Preference traffic = new Preference(context, "appstrafficgsm");
            String mobileEnableApps = pref.readString("MEA");
            long elapsedTransfer = 0;

            if (!activeCallBack) {

				long transferAll = Device.getInstance(context).readMobileReceivedData() +
						Device.getInstance(context).readMobileSentData();

			    boolean mobileIsConnected = pref.readString("MS").equals("C");

				// Only a positive growth while MS is "C" becomes the session. Otherwise the
				// session stays at 0.
				if((transferAll - DataContext.getInstance(context).getMobileStartTransfer() > 0) && mobileIsConnected) {
					MOBILE_VALUE_SESSION = transferAll - DataContext.getInstance(context).getMobileStartTransfer();
				}

				// Tether correction applies only while no per-app list is configured, because the
				// app branch below already narrows the session.
				if(mobileEnableApps.equals("") && (isTethering != null) && (isTethering.equals("Y")) && mobileIsConnected) {
					final long startTetherTx = pref.readLong("TCVST");
					final long startTetherRx = pref.readLong("TCVSR");
					final long readTetherTx = pref.readLong("TCVT");
					final long readTetherRx = pref.readLong("TCVR");

					final long calculationTetherTx = startTetherTx - readTetherTx;
					final long calculationTetherRx = startTetherRx - readTetherRx;
					final long tetherTransfer = calculationTetherTx + calculationTetherRx;

					// The tether delta is start minus read across both directions. For example, a
					// session of 1000 with a tether delta of 300 leaves 700. When the delta is
					// positive but the remainder is 20 bytes or less, nothing matches, so the
					// session is unchanged and elapsedTransfer stays 0.
					if (tetherTransfer > 0 && (MOBILE_VALUE_SESSION - tetherTransfer > 20)) {
						elapsedTransfer = MOBILE_VALUE_SESSION - tetherTransfer;
						MOBILE_VALUE_SESSION = MOBILE_VALUE_SESSION - tetherTransfer;
					} else if (tetherTransfer < 0 && (readTetherTx + readTetherRx - DataContext.getInstance(context).getMobileStartTransfer() >= 20)) {
						elapsedTransfer = readTetherTx + readTetherRx - DataContext.getInstance(context).getMobileStartTransfer();
						MOBILE_VALUE_SESSION = readTetherTx + readTetherRx - DataContext.getInstance(context).getMobileStartTransfer();
					} else if (tetherTransfer < 0 && (readTetherTx + readTetherRx - DataContext.getInstance(context).getMobileStartTransfer() < 20)) {
						elapsedTransfer = 0;
						MOBILE_VALUE_SESSION = 0;
					} else if (tetherTransfer == 0) {
						elapsedTransfer = MOBILE_VALUE_SESSION;
					}
				}

				if (!mobileEnableApps.equals("") && mobileIsConnected){

					long disableAppsTransfer = 0;
					long enableAppsTransfer;

					AndroidApplications app = new AndroidApplications();
					int [] uid = app.LoadUidInfo(true, context);

					// Sums only positive growth of each listed uid since the baseline stored in
					// "appstrafficgsm". A uid whose counter fell below its baseline adds nothing,
					// and a uid with no stored baseline is skipped.
					for(int aUid : uid) {

						final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(aUid), AppTrafficUnit.class);
						if (mobileApp != null) {
							final long transfer = mobileApp.getValueReceived() + mobileApp.getValueSent();
							enableAppsTransfer = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) +
									Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - transfer;
							if (enableAppsTransfer > 0) disableAppsTransfer += enableAppsTransfer;
						}
					}

					// The session share not explained by the measured apps is floored at 0. It is
					// later handed out to the enabled apps in proportion to their own growth.
					long sessionData = MOBILE_VALUE_SESSION - disableAppsTransfer > 0 ? MOBILE_VALUE_SESSION - disableAppsTransfer : 0;
					long valueTransferApp = 0;

					// MEA must end with exactly one separator character, which is cut off before
					// splitting. For example, "1001;1002;" becomes ["1001", "1002"]. The empty
					// check above keeps substring from running on a zero-length string.
					mobileEnableApps = mobileEnableApps.substring(0, mobileEnableApps.length() - 1);
					String str_separator = ";"; //NON-NLS
					String[] arr_app = mobileEnableApps.split(str_separator);

					for (String anArr_app : arr_app) {
						final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(anArr_app), AppTrafficUnit.class);
						if (mobileApp != null) {
							final long sent = Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - mobileApp.getValueSent();
							final long received = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) - mobileApp.getValueReceived();
							int percentLocalSent;
							long localTransfer = 0;

							if (disableAppsTransfer > 0 && (sent + received) > 0) {
								percentLocalSent = (int) (((sent + received) * 100) / disableAppsTransfer);
								localTransfer = (sessionData * percentLocalSent / 100);
							}

							int percentRemoteTransfer;

							// Splits localTransfer by the app's received share. With 300 received
							// and 100 sent the share is 75%, so localTransfer 200 adds 150 to
							// received and 50 to sent. Truncation can drop a byte on each side.
							percentRemoteTransfer = (received + sent) > 0 ? (int) ((received * 100) / (received + sent)) : 0;

							long localReceivedData = received + (localTransfer * percentRemoteTransfer / 100);
							long localSentData = sent + (localTransfer * (100 - percentRemoteTransfer) / 100);

							if (localReceivedData + localSentData > 0) {
								valueTransferApp += received + (localTransfer * percentRemoteTransfer / 100) + (sent + (localTransfer * (100 - percentRemoteTransfer) / 100));
							} else if (received > 0 || sent > 0) {
								valueTransferApp += sent + received;
							}
						}
					}
					// The enabled apps' traffic is removed from the session, so only the remainder
					// is counted. A negative result is clamped just below.
					MOBILE_VALUE_SESSION -= valueTransferApp;
				}
                // Subtractions above can overshoot, and a session is never reported below 0.
                if(MOBILE_VALUE_SESSION < 0) MOBILE_VALUE_SESSION = 0;
            } else {
                if(isRoaming != null && isRoaming.compareTo("Y") == 0) { //NON-NLS

					if(DataContext.getInstance(context).getMobileSessionData() > DataContext.getInstance(context).getMobileStartTransfer()) {

						long sessionTxData = DataContext.getInstance(context).getMobileSessionTxData() -
								DataContext.getInstance(context).getMobileStartTxTransfer();
						long sessionRxData = DataContext.getInstance(context).getMobileSessionRxData() -
								DataContext.getInstance(context).getMobileStartRxTransfer();

						long transferTxApps = 0;
						long transferRxApps = 0;

						if (!mobileEnableApps.equals("")) {

							long disableAppsTransfer = 0;
							long enableAppsTransfer;

							AndroidApplications app = new AndroidApplications();
							int[] uid = app.LoadUidInfo(false, context);

							for (int aUid : uid) {

								final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(aUid), AppTrafficUnit.class);
								if (mobileApp != null) {
									final long transfer = mobileApp.getValueReceived() + mobileApp.getValueSent();
									enableAppsTransfer = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) +
											Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - transfer;
									if (enableAppsTransfer > 0) disableAppsTransfer += enableAppsTransfer;
								}
							}
							long sessionData = sessionRxData + sessionTxData - disableAppsTransfer > 0 ? sessionRxData + sessionTxData - disableAppsTransfer : 0;

							mobileEnableApps = mobileEnableApps.substring(0, mobileEnableApps.length() - 1);
							String str_separator = ";"; //NON-NLS
							String[] arr_app = mobileEnableApps.split(str_separator);

							for (String anArr_app : arr_app) {

								final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(anArr_app), AppTrafficUnit.class);
								if (mobileApp != null) {
									final long sentGspData = Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - mobileApp.getValueSent();
									final long receivedGspData = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) - mobileApp.getValueReceived();
									int percentSent = 0;

									// An app whose sent or received delta is negative gets no
									// share, and its negative direction is left out of
									// transferTxApps and transferRxApps entirely.
									if (disableAppsTransfer > 0 && sentGspData >= 0 && receivedGspData >= 0) {
										percentSent = (int) (((receivedGspData + sentGspData) * 100) / disableAppsTransfer);
									}
									long localTransfer = percentSent * sessionData / 100;

									int percentLocalReceived = 0;
									if (receivedGspData >= 0 && sentGspData >= 0 && (receivedGspData + sentGspData) > 0) {
										percentLocalReceived = (int) ((receivedGspData * 100) / (receivedGspData + sentGspData));
									}

									long localSentData = sentGspData + ((100 - percentLocalReceived) * localTransfer) / 100;
									if (localSentData > 0 && sentGspData >= 0) {
										transferTxApps += localSentData;
									} else if (sentGspData >= 0) {
										transferTxApps += sentGspData;
									}

									long localReceivedData = receivedGspData + (localTransfer * percentLocalReceived) / 100;
									if (localReceivedData > 0 && receivedGspData >= 0) {
										transferRxApps += localReceivedData;
									} else if (receivedGspData >= 0) {
										transferRxApps += receivedGspData;
									}
								}
							}
						}

						// round the session values up to whole blocks of the round value
						float value = ((float) (sessionTxData - transferTxApps)) / DataContext.getInstance(context).getRoundValue();
						// Partial blocks round up to a whole block. With round value 1024, 100
						// bytes gives 0.098 and becomes 1024, while 3000 bytes gives 2.93, then
						// ceil 3, then 3072. A quotient of 0 or below is kept and later truncated
						// toward 0 by the int cast.
						value = (value > 0) && (value < 1) ? DataContext.getInstance(context).getRoundValue()
								: (value >= 1) ? (int)(Math.ceil(value) * DataContext.getInstance(context).getRoundValue()) : value;
						float value1 = ((float)(sessionRxData - transferRxApps)) / DataContext.getInstance(context).getRoundValue();
						// Unlike the Tx rounding above, any Rx quotient below 1, including 0 or a
						// negative value, becomes one full round value. With round value 1024, Tx
						// 3000 and Rx 100, the result is 3072 + 1024 = 4096.
						MOBILE_ROUND_VALUE_TO_SAVE = (int)(value1 < 1 ? (float) DataContext.getInstance(context).getRoundValue()
								: (int)(Math.ceil(value1) * DataContext.getInstance(context).getRoundValue())) + (int)value;

						if(mobileEnableApps.equals("") && (isTethering != null) && (isTethering.equals("Y"))) {
							final long tetherReadTx = pref.readLong("TCVST");
							final long tetherReadRx = pref.readLong("TCVSR");
							final long tetherWriteTx = pref.readLong("TCVT");
							final long tetherWriteRx = pref.readLong("TCVR");

							final long calculationTxTether = tetherReadTx - tetherWriteTx;
							final long calculationRxTether = tetherReadRx - tetherWriteRx;

							// Each direction is rounded separately and the two are added, so a
							// 100-byte Tx and a 100-byte Rx save 2048 with round value 1024.
							if(calculationTxTether > 0 && calculationRxTether > 0 && sessionTxData > calculationTxTether && sessionRxData > calculationRxTether
									&& (sessionTxData + sessionRxData - calculationTxTether - calculationRxTether > 20)) {

								float value2 = ((float)(sessionTxData - calculationTxTether)) / DataContext.getInstance(context).getRoundValue();
								value2 = (value2 > 0) && (value2 < 1) ? DataContext.getInstance(context).getRoundValue()
										: (value2 >= 1) ? (int)(Math.ceil(value2) * DataContext.getInstance(context).getRoundValue()) : value2;

								float value3 = ((float)(sessionRxData - calculationRxTether)) / DataContext.getInstance(context).getRoundValue();
								value3 = (value3 > 0) && (value3 < 1) ? DataContext.getInstance(context).getRoundValue()
										: (value3 >= 1) ? (int)(Math.ceil(value3) * DataContext.getInstance(context).getRoundValue()) : value3;
								elapsedTransfer = (int)value3 + (int)value2;
								MOBILE_ROUND_VALUE_TO_SAVE = (int)elapsedTransfer;
							} else if ((calculationTxTether >= 0 && calculationRxTether >= 0)
									|| tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer() < 20) {
								// Both tether deltas at 0 leave the Tx+Rx rounding from above as
								// the saved value and copy it into elapsedTransfer. In the other
								// cases that reach this block, both values are left unchanged.
								if ((calculationTxTether < 0 || calculationRxTether < 0)
										&& tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer() < 20) {
									MOBILE_ROUND_VALUE_TO_SAVE = 0;
									elapsedTransfer = 0;
								} else if (calculationTxTether == 0 && calculationRxTether == 0) {
									elapsedTransfer = MOBILE_ROUND_VALUE_TO_SAVE;
								}
							} else {

								// A negative direction falls back to its write counter minus that
								// direction's start baseline, but only when that difference is
								// positive.
								final long calculationTxTether1;

								if (calculationTxTether < 0 && tetherWriteTx - DataContext.getInstance(context).getMobileStartTxTransfer() > 0) {
									calculationTxTether1 = tetherWriteTx - DataContext.getInstance(context).getMobileStartTxTransfer();
								} else calculationTxTether1 = calculationTxTether;

								final long calculationRxTether1;
								if (calculationRxTether < 0 && tetherWriteRx - DataContext.getInstance(context).getMobileStartRxTransfer() > 0) {
									calculationRxTether1 = tetherWriteRx - DataContext.getInstance(context).getMobileStartRxTransfer();
								} else calculationRxTether1 = calculationRxTether;

								float value2 = ((float)calculationTxTether1) / DataContext.getInstance(context).getRoundValue();
								value2 = (value2 > 0) && (value2 < 1) ? DataContext.getInstance(context).getRoundValue()
										: (value2 >= 1) ? (int)(Math.ceil(value2) * DataContext.getInstance(context).getRoundValue()) : value2;
								float value3 = ((float)calculationRxTether1) / DataContext.getInstance(context).getRoundValue();
								value3 = (value3 > 0) && (value3 < 1) ? DataContext.getInstance(context).getRoundValue()
										: (value3 >= 1) ? (int)(Math.ceil(value3) * DataContext.getInstance(context).getRoundValue()) : value3;
								elapsedTransfer = (int)value3 + (int)value2;
								MOBILE_ROUND_VALUE_TO_SAVE = (int)elapsedTransfer;
							}
						} else {
							// With an app list, or with tethering off, the session counts as not
							// tethered.
							elapsedTransfer = 0;
						}

						// This clamps the entity held by DataContext, not the mobile argument.
						if(DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0)
							DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0);
					} else {
                        MOBILE_ROUND_VALUE_TO_SAVE = 0;
                        elapsedTransfer = 0;
                    }
                } else {
                    // Without roaming the session is handled as one total, not split into Tx and
                    // Rx.
                    long mobileSessionData = DataContext.getInstance(context).getMobileSessionData();
                    if(mobileSessionData - DataContext.getInstance(context).getMobileStartTransfer() > 0) {
                        long sessionTransfer = mobileSessionData - DataContext.getInstance(context).getMobileStartTransfer();
                        long valueTransferApp = 0;

						if (!mobileEnableApps.equals("")) {

							long disableAppsTransfer = 0;
							long enableAppsTransfer;

							AndroidApplications app = new AndroidApplications();
							int[] uid = app.LoadUidInfo(false, context);

							for (int aUid : uid) {

								final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(aUid), AppTrafficUnit.class);
								if (mobileApp != null) {
									final long transfer = mobileApp.getValueReceived() + mobileApp.getValueSent();
									enableAppsTransfer = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) +
											Device.getInstance(context).readUidSentData(mobileApp.getUid(), context);
									// update the value, only if traffic is greater "transfer"
									if ((enableAppsTransfer > transfer)) disableAppsTransfer += enableAppsTransfer - transfer;
								}
							}

							// Same floor at 0 as in the live branch.
							long sessionData = sessionTransfer - disableAppsTransfer > 0 ? sessionTransfer - disableAppsTransfer : 0;

							mobileEnableApps = mobileEnableApps.substring(0, mobileEnableApps.length() - 1);
							String str_separator = ";"; //NON-NLS
							String[] arr_app = mobileEnableApps.split(str_separator);

							for (String anArr_app : arr_app) {
								final AppTrafficUnit mobileApp = (AppTrafficUnit) traffic.readObject(String.valueOf(anArr_app), AppTrafficUnit.class);
								if (mobileApp != null) {
									final long sent = Device.getInstance(context).readUidSentData(mobileApp.getUid(), context) - mobileApp.getValueSent();
									final long received = Device.getInstance(context).readUidReceivedData(mobileApp.getUid(), context) - mobileApp.getValueReceived();
									int percentLocalSent;
									long localTransfer = 0;

									if (disableAppsTransfer > 0 && sent >= 0 && received >= 0) {
										percentLocalSent = (int) (((received + sent) * 100) / disableAppsTransfer);
										// Capping at 100 keeps localTransfer no larger than
										// sessionData even when one app grew more than the
										// measured total.
										if (percentLocalSent > 100) {
											percentLocalSent = 100;
										}
										localTransfer = percentLocalSent * sessionData / 100;

									}

									int percentLocalReceived = (received + sent) > 0 ? (int) ((received * 100) / (received + sent)) : 0;

									long localReceivedData = received + (localTransfer * percentLocalReceived / 100);
									long localSentData = sent + (localTransfer * (100 - percentLocalReceived) / 100);

									if (localReceivedData + localSentData > 0) {
										valueTransferApp += received + (localTransfer * percentLocalReceived / 100) + (sent + (localTransfer * (100 - percentLocalReceived) / 100));
									} else if (received >= 0 && sent >= 0) {
										valueTransferApp += received + sent;
									}
								}
							}
						}

						float value = ((float)(sessionTransfer - valueTransferApp)) / DataContext.getInstance(context).getRoundValue();
                        // Any result below one block, including 0 or a negative value left after
                        // the app subtraction, saves one whole round value. For example, 500 bytes
                        // with round value 1024 saves 1024.
                        MOBILE_ROUND_VALUE_TO_SAVE = (int)(value < 1 ? (float) DataContext.getInstance(context).getRoundValue()
                                : (int)(Math.ceil(value) * DataContext.getInstance(context).getRoundValue()));

						if(mobileEnableApps.equals("") && (isTethering != null) && (isTethering.equals("Y"))) {
							final long tetherReadTx = pref.readLong("TCVST");
							final long tetherReadRx = pref.readLong("TCVSR");
							final long tetherWriteTx = pref.readLong("TCVT");
							final long tetherWriteRx = pref.readLong("TCVR");

							final long calculationTether = tetherReadTx - tetherWriteTx +
									(tetherReadRx - tetherWriteRx);
							if (calculationTether > 0 && (sessionTransfer - calculationTether > 20)) {
								float value2 = ((float)(sessionTransfer - calculationTether)) / DataContext.getInstance(context).getRoundValue();
								elapsedTransfer = (int)(value2 < 1 ? (float) DataContext.getInstance(context).getRoundValue()
										: (int)(Math.ceil(value2) * DataContext.getInstance(context).getRoundValue()));
								MOBILE_ROUND_VALUE_TO_SAVE = (int)elapsedTransfer;
							} else if (calculationTether < 0 && (tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer() >= 20)) {
								float value2 = ((float)(tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer()))
										/ DataContext.getInstance(context).getRoundValue();
								elapsedTransfer = (int)(value2 < 1 ? (float) DataContext.getInstance(context).getRoundValue()
										: (int)(Math.ceil(value2) * DataContext.getInstance(context).getRoundValue()));
								MOBILE_ROUND_VALUE_TO_SAVE = (int)elapsedTransfer;
							} else if(calculationTether < 0 && (tetherWriteTx + tetherWriteRx - DataContext.getInstance(context).getMobileStartTransfer() < 20)) {
								elapsedTransfer = 0;
								MOBILE_ROUND_VALUE_TO_SAVE = 0;
							} else if (calculationTether == 0) {
								elapsedTransfer = MOBILE_ROUND_VALUE_TO_SAVE;
							}
						} else {
							elapsedTransfer = 0;
						}

						if(DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0)
							DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0);

                    } else {
                        MOBILE_ROUND_VALUE_TO_SAVE = 0;
                        elapsedTransfer = 0;
                    }
                }
            }

        	boolean roamingActive = pref.readString("KISR").equals("Y");
        	boolean countRoaming = pref.readString("KERO").equals("Y");

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); //NON-NLS
            boolean saved = true;
            // Exceptions thrown by the calculation above skip this try, so they reach the caller
            // through the outer catch and MOBILE_VALUE_SESSION is not reset. Only exceptions
            // escaping from here on make the method return false.
            try {
			if(mobile != null && mobile.getType() != null && mobile.getType().equals("M")) {
				Cursor c = null;
				try {
					// Takes the newest DAY_TRAFFIC row of type "M". Without one, the first row is
					// written with count "0". On the same day the row is updated. On a later day a
					// new row is written with the previous count plus 1.
					c = networkHandler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\"M\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"M\")"); //NON-NLS
					if(!c.moveToFirst()) {
						if (activeCallBack) {
							if (MOBILE_ROUND_VALUE_TO_SAVE > 0) {
								mobile.setDayTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
								networkHandler.saveDayNetwork(mobile, "0");
							} else mobile.setDayTraffic(MOBILE_VALUE_SESSION);
						} else mobile.setDayTraffic(MOBILE_VALUE_SESSION);
					} else {
						String id = c.getString(networkHandler.getId());
						String yesterday = c.getString(networkHandler.getValue());
						String updStmt = c.getString(networkHandler.getUpdstmp());
						String count = c.getString(networkHandler.getCount());

						Date lastDate = format.parse(updStmt);
						Date currentDate = new Date();
						String currDate = format.format(currentDate.getTime());

						// Both sides went through yyyy-MM-dd, so only the local calendar day is
						// compared, not the time of day.
						if(format.parse(currDate).getTime() == lastDate.getTime()) {
							if (activeCallBack) {
								if (MOBILE_ROUND_VALUE_TO_SAVE > 0) {
									long data = Long.parseLong(yesterday) + MOBILE_ROUND_VALUE_TO_SAVE;
									mobile.setDayTraffic(data);
									networkHandler.updateDayNetwork(id, mobile);
								} else mobile.setDayTraffic(Long.parseLong(yesterday) + MOBILE_VALUE_SESSION);
							} else mobile.setDayTraffic(Long.parseLong(yesterday) + MOBILE_VALUE_SESSION);
						} else {
							if (activeCallBack) {
								if (MOBILE_ROUND_VALUE_TO_SAVE > 0) {
									mobile.setDayTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
									int counter = Integer.valueOf(count) + 1;
									networkHandler.saveDayNetwork(mobile, String.valueOf(counter));
								} else mobile.setDayTraffic(MOBILE_VALUE_SESSION);
							} else mobile.setDayTraffic(MOBILE_VALUE_SESSION);
						}
					}
				} catch (Exception e) {
					// Failures are logged and swallowed so that every later section still runs.
					// They never turn saved to false.
					Log.d("BLAD", e.getMessage(), e.getCause());
					Logs.getLogs(context).saveExceptionToFile(e);
				} finally {
					if(c != null && !c.isClosed()){
						c.close();
						c = null;
					}
				}

				try {
					// The roaming day row receives the same rounded session as the mobile row, but
					// only while KISR is "Y".
					c = networkHandler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\"R\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"R\")"); //NON-NLS
					if(c.moveToFirst()) {
						String id = c.getString(networkHandler.getId());
						String value = c.getString(networkHandler.getValue());
						String updStmt = c.getString(networkHandler.getUpdstmp());
						String count = c.getString(networkHandler.getCount());

						Date lastDate = format.parse(updStmt);
						Date currentDate = new Date();
						String currDate = format.format(currentDate.getTime());

						if(format.parse(currDate).getTime() == lastDate.getTime()) {
							if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && roamingActive) {
								long sessionData = Long.parseLong(value) + MOBILE_ROUND_VALUE_TO_SAVE;
								networkHandler.updateDay(id, sessionData);
								mobile.setRoamingToday(Long.parseLong(value) + MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
								if (roamingActive && MOBILE_VALUE_SESSION > 0) {
									mobile.setRoamingToday(Long.parseLong(value) + MOBILE_VALUE_SESSION);
								} else {
									mobile.setRoamingToday(Long.parseLong(value));
								}
							}
						} else {
							if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && roamingActive) {
                                int counter = Integer.valueOf(count) + 1;
								networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE, String.valueOf(counter), "R");
								mobile.setRoamingToday(MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
								if (roamingActive && MOBILE_VALUE_SESSION > 0) {
									mobile.setRoamingToday(MOBILE_VALUE_SESSION);
								} else {
									mobile.setRoamingToday(0);
								}
							}
						}
					} else {
						if (roamingActive) {
							if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0) {
								networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE, "0", "R");
								mobile.setRoamingToday(MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
								if (MOBILE_VALUE_SESSION > 0) {
									mobile.setRoamingToday(MOBILE_VALUE_SESSION);
								} else {
									mobile.setRoamingToday(0);
								}
							}
						} else {
							mobile.setRoamingToday(0);
						}
					}
				} catch (Exception e) {
					Log.d("BLAD", e.getMessage(), e.getCause());
					Logs.getLogs(context).saveExceptionToFile(e);
				} finally {
					if(c != null && !c.isClosed()){
						c.close();
						c = null;
					}
				}

                // KERO controls whether roaming sums are built at all. KISR decides whether the
                // live session is added to them.
                if(countRoaming) {
                    try {
                        Date currentDate = new Date();
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(currentDate);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        String dateFrom = format.format(calendar.getTime());
                        String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
                                + "' AND TYPE=\"R\""; //NON-NLS
                        c = networkHandler.getRawNetworkEntry(query);
                        if(c.moveToFirst()) {
                            String count = String.valueOf(c.getLong(0));
                            if(roamingActive) {
                                if(count != null) {
                                    try {
                                        mobile.setRoamingCalendarMonth(Long.parseLong(count) + MOBILE_VALUE_SESSION);
                                    } catch(NumberFormatException e) {
                                        mobile.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);
                                        Logs.getLogs(context).saveExceptionToFile(e);
                                    }
                                } else {
                                    try {
                                        mobile.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);
                                    } catch(NumberFormatException e) {
                                        mobile.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);
                                        Logs.getLogs(context).saveExceptionToFile(e);
                                    }
                                }
                            } else {
                                if(count != null) {
                                    try {
										mobile.setRoamingCalendarMonth(Long.parseLong(count));
                                    } catch(NumberFormatException e) {
                                        mobile.setRoamingCalendarMonth(0);
                                        Logs.getLogs(context).saveExceptionToFile(e);
                                    }
                                } else {
                                    try {
                                        mobile.setRoamingCalendarMonth(0);
                                    } catch(NumberFormatException e) {
                                        mobile.setRoamingCalendarMonth(0);
                                        Logs.getLogs(context).saveExceptionToFile(e);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if(c != null && !c.isClosed()) c.close();
						c = null;
                    }

                    try {
                        Date currentDate = new Date();
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(currentDate);
                        // Going back 29 days and counting today gives a 30-day window. On the 30th
                        // of a month this starts on the 1st.
                        calendar.add(Calendar.DAY_OF_YEAR, -29);
                        String dateFrom = format.format(calendar.getTime());
                        String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
                                + "' AND TYPE=\"R\""; //NON-NLS
                        c = networkHandler.getRawNetworkEntry(query);
                        if(roamingActive) {
                            if(c.moveToFirst()) {
                                mobile.setRoamingLast30(Long.parseLong(String.valueOf(c.getLong(0))) + MOBILE_VALUE_SESSION);
                            } else {
                                mobile.setRoamingLast30(MOBILE_VALUE_SESSION);
                            }
                        } else {
                            if(c.moveToFirst()) {
                                mobile.setRoamingLast30(Long.parseLong(String.valueOf(c.getLong(0))));
                            } else {
                                mobile.setRoamingLast30(0);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if(c != null && !c.isClosed()) c.close();
						c = null;
                    }
                }

				boolean isTethered = pref.readString("KITH").equals("Y");
				boolean countTethering = pref.readString("KETE").equals("Y");

				// isWifiApEnabled is looked up by name through reflection on the WifiManager
				// class. Once it reports true, KITH is stored as "Y" and the check is skipped on
				// later calls, because nothing here sets KITH back. If the invoke fails, the
				// exception is ignored and isTethered stays false.
				if(countTethering && !isTethered) {
					final WifiManager wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
					Method[] wmMethods = wifi_manager.getClass().getDeclaredMethods();
					for (Method method : wmMethods) {
						if (method.getName().equals("isWifiApEnabled")) {
							try {
								boolean ischecked = (Boolean) method.invoke(wifi_manager);
								if(ischecked) {
									pref.writeString("KITH", "Y");
									isTethered = true;
								}
							} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
							}
						}
					}
				}

				if(countTethering) {

					try {
						// The newest tether day row follows the same day and count rules as the
						// mobile day row. A write happens only on a callback while tethered.
						c = networkHandler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\"T\" and updstmp = (select max(updstmp) from "
								+ "Traffic where key = \"DAY_TRAFFIC\" AND type=\"T\")"); //NON-NLS
						if(!c.moveToFirst()) {
							if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && isTethered) {
								mobile.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
								networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE, "0", "T");
							} else if (isTethered && MOBILE_VALUE_SESSION > 0) {
								mobile.setTetheringToday(MOBILE_VALUE_SESSION);
							} else {
								mobile.setTetheringToday(0);
							}
						} else {
							String id = c.getString(networkHandler.getId());
							String value = c.getString(networkHandler.getValue());
							String updStmt = c.getString(networkHandler.getUpdstmp());
							String count = c.getString(networkHandler.getCount());

							Date lastDate = format.parse(updStmt);
							Date currentDate = new Date();
							String currDate = format.format(currentDate.getTime());

							if(format.parse(currDate).getTime() == lastDate.getTime()) {
								if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && isTethered) {
									mobile.setTetheringToday(Long.parseLong(value) + MOBILE_ROUND_VALUE_TO_SAVE);
									networkHandler.updateDay(id, Long.parseLong(value) + MOBILE_ROUND_VALUE_TO_SAVE);
								} else if (isTethered && MOBILE_VALUE_SESSION > 0) {
									mobile.setTetheringToday(Long.parseLong(value) + MOBILE_VALUE_SESSION);
								} else {
									mobile.setTetheringToday(Long.parseLong(value));
								}
							} else {
								if(isTethered) {
									mobile.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
								} else {
									mobile.setTetheringToday(0);
								}
								if (activeCallBack && MOBILE_ROUND_VALUE_TO_SAVE > 0 && isTethered) {
									mobile.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
									int counter = Integer.valueOf(count) + 1;
									networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE, String.valueOf(counter), "T");
								} else if (isTethered && MOBILE_VALUE_SESSION > 0) {
									mobile.setTetheringToday(MOBILE_VALUE_SESSION);
								} else {
									mobile.setTetheringToday(0);
								}
							}
						}
					} catch (Exception e) {
						Log.d("BLAD", e.getMessage(), e.getCause());
						Logs.getLogs(context).saveExceptionToFile(e);
					} finally {
						if(c != null && !c.isClosed()) c.close();
						c = null;
					}
				}

				if(countTethering) {
					try {
						Date currentDate = new Date();
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(currentDate);
                        calendar.add(Calendar.DAY_OF_YEAR, -29);
                        String dateFrom = format.format(calendar.getTime());
						String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
								+ "' AND TYPE=\"T\""; // NON-NLS
						c = networkHandler.getRawNetworkEntry(query);
						if(c.moveToFirst()) {
							String count = String.valueOf(c.getLong(0));
							if (isTethered) {
								mobile.setTetheringLast30(Long.parseLong(count) + MOBILE_VALUE_SESSION);
							} else {
								mobile.setTetheringLast30(Long.parseLong(count));
							}
						} else {
							if (isTethered) {
								mobile.setTetheringLast30(MOBILE_VALUE_SESSION);
							} else mobile.setTetheringLast30(0);
						}
					} catch (Exception e) {
						Log.d("BLAD", e.getMessage(), e.getCause());
						Logs.getLogs(context).saveExceptionToFile(e);
					} finally {
						if(c != null && !c.isClosed()) c.close();
						c = null;
					}
				}

				if(countTethering) {
					try {
						Date currentDate = new Date();
						Calendar calendar = new GregorianCalendar();
						calendar.setTime(currentDate);
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						String dateFrom = format.format(calendar.getTime());
						String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
								+ "' AND TYPE=\"T\""; //NON-NLS
						c = networkHandler.getRawNetworkEntry(query);
						if(c.moveToFirst()) {
							String count = String.valueOf(c.getLong(0));
							if(isTethered) {
								if(count != null) {
									try {
										mobile.setTetheringCalendarMonth(Long.parseLong(count)
												+ MOBILE_VALUE_SESSION);
									} catch(NumberFormatException e) {
										mobile.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);
										Logs.getLogs(context).saveExceptionToFile(e);
									}
								} else {
									try {
										mobile.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);
									} catch(NumberFormatException e) {
										mobile.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);
										Logs.getLogs(context).saveExceptionToFile(e);
									}
								}
							} else {
								if(count != null) {
									try {
										mobile.setTetheringCalendarMonth(Long.parseLong(count));
									} catch(NumberFormatException e) {
										mobile.setTetheringCalendarMonth(0);
										Logs.getLogs(context).saveExceptionToFile(e);
									}
								} else {
									try {
										mobile.setTetheringCalendarMonth(0);
									} catch(NumberFormatException e) {
										mobile.setTetheringCalendarMonth(0);
										Logs.getLogs(context).saveExceptionToFile(e);
									}
								}
							}
						}
					} catch (Exception e) {
						Log.d("BLAD", e.getMessage(), e.getCause());
						Logs.getLogs(context).saveExceptionToFile(e);
					} finally {
						if(c != null && !c.isClosed()) c.close();
						c = null;
					}
				}

                // days passed since the counting start date
                long diff = (new Date().getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);

                // diff / 7 is long division, so ceil has nothing to round. Eight to thirteen days
                // give index 0, and 15 days give 2 - 1 = 1. The index is both the count looked up
                // and the count written for a new row.
                int count = (diff > 7) ? (int) Math.ceil(diff / 7) - 1 : 0;
                try {
                    c = networkHandler.getNetworkEntry("key = \"WEEK_TRAFFIC\" and type=\"M\"" +
                            " and updstmp = (select max(updstmp) from Traffic where key = \"WEEK_TRAFFIC\" AND" +
                            " type=\"M\" AND count=" + String.valueOf(count) + ")"); //NON-NLS
                    if (c.moveToFirst()) {
                        String sessionData = c.getString(networkHandler.getValue());
                        String idWeek = c.getString(networkHandler.getId());
                        if(activeCallBack && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
                            mobile.setWeekTraffic(Long.parseLong(sessionData) + MOBILE_ROUND_VALUE_TO_SAVE);
                            networkHandler.updateWeekNetwork(idWeek, mobile);
                        } else {
                            mobile.setWeekTraffic(Long.parseLong(sessionData) + MOBILE_VALUE_SESSION);
                        }
                    }
                    else {
                        if(activeCallBack && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
                            mobile.setWeekTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
                            networkHandler.saveWeekNetwork(mobile, String.valueOf(count));
                        } else {
                            mobile.setWeekTraffic(MOBILE_VALUE_SESSION);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }

                // Works the same way in 30-day steps. Thirty-one to fifty-nine days give index 0,
                // and 61 days give 2 - 1 = 1.
                int monthCount = (diff > 30) ? (int) Math.ceil(diff / 30) - 1 : 0;
                try {
                    c = networkHandler.getNetworkEntry("key = \"MONTH_TRAFFIC\" and type=\"M\"" +
                            " and updstmp = (select max(updstmp) from Traffic where key = \"MONTH_TRAFFIC\" AND" +
                    " type=\"M\" AND count=" + String.valueOf(monthCount) + ")"); //NON-NLS
                    if(c.moveToFirst()) {
                    	String sessionData = c.getString(networkHandler.getValue());
                    	String idMonth = c.getString(networkHandler.getId());
                        if(activeCallBack && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
                            mobile.setMonthTraffic(Long.parseLong(sessionData) + MOBILE_ROUND_VALUE_TO_SAVE);
                            networkHandler.updateMonthNetwork(idMonth, mobile);
                        } else {
                        	mobile.setMonthTraffic(Long.parseLong(sessionData) + MOBILE_VALUE_SESSION);
                        }
                    }
                    else {
                    	if(activeCallBack && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
                    		mobile.setMonthTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
                            networkHandler.saveMonthNetwork(mobile, String.valueOf(monthCount));
                    	} else {
                    		mobile.setMonthTraffic(MOBILE_VALUE_SESSION);
                    	}
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
					c = null;
                }

                try {
                    // KFDI picks the first day of the week: 0 or any unknown value means Monday, 1
                    // means Saturday, 2 means Sunday. set(DAY_OF_WEEK) stays inside the calendar's
                    // current week, so Saturday or Sunday can land after today. In that case the
                    // start moves back one week.
                    int accountingDay = pref.readInt("KFDI");
                    Date today = new Date();
                    Calendar calendarFrom = new GregorianCalendar();
                    calendarFrom.setTime(today);
                    Calendar calendarNow = new GregorianCalendar();
                    calendarNow.setTime(today);
                    switch (accountingDay) {
                        case 0:
                            calendarFrom.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            break;
                        case 1:
                            calendarFrom.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            if((calendarNow.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) &&
                                    (calendarFrom.getTime().getTime() > today.getTime())) {
                                calendarFrom.add(Calendar.WEEK_OF_YEAR, -1);
                            } else if((calendarNow.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) &&
                                    (calendarFrom.getTime().getTime() > (today.getTime() + 48L * 3600 * 1000))) {
                                calendarFrom.add(Calendar.WEEK_OF_YEAR, -1);
                            }
                            break;
                        case 2:
                            calendarFrom.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            if((calendarNow.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) &&
                                    (calendarFrom.getTime().getTime() > today.getTime())) {
                                calendarFrom.add(Calendar.WEEK_OF_YEAR, -1);
                            } else if((calendarNow.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) &&
                                    (calendarFrom.getTime().getTime() > (today.getTime() + 48L * 3600 * 1000))) {
                                calendarFrom.add(Calendar.WEEK_OF_YEAR, -1);
                            }
                            break;
                        default:
                            calendarFrom.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            break;
                    }
                    String dateFrom = format.format(calendarFrom.getTime());
                    String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
                            + "'  and TYPE='M'"; //NON-NLS
                    c = networkHandler.getRawNetworkEntry(query);
                    if(c.moveToFirst()) {
                        String sum = String.valueOf(c.getLong(0));
                        if(sum != null) {
                            try {
                                mobile.setCalendarWeekTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                            } catch(NumberFormatException e) {
                                mobile.setCalendarWeekTransfer(MOBILE_VALUE_SESSION);
                                Logs.getLogs(context).saveExceptionToFile(e);
                            }
                        } else mobile.setCalendarWeekTransfer(MOBILE_VALUE_SESSION);
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }

                try {
                    Date today = new Date();
                    Calendar calendarFrom = new GregorianCalendar();
                    calendarFrom.setTime(today);
                    calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                    String dateFrom = format.format(calendarFrom.getTime());
                    String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='" + dateFrom //NON-NLS
                            + "'  and TYPE='M'"; //NON-NLS
                    c = networkHandler.getRawNetworkEntry(query);
                    if(c.moveToFirst()) {
                        String sum = String.valueOf(c.getLong(0));
                        if(sum != null) {
                            try {
                                mobile.setCalendarMonthTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                            } catch(NumberFormatException e) {
                                mobile.setCalendarMonthTransfer(MOBILE_VALUE_SESSION);
                                Logs.getLogs(context).saveExceptionToFile(e);
                            }
                        } else {
                            mobile.setCalendarMonthTransfer(MOBILE_VALUE_SESSION);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }

                try {
                    Date today = new Date();
                    Calendar calendarFrom = new GregorianCalendar();
                    calendarFrom.setTime(today);
                    // Going back 6 days and counting today gives a 7-day window.
                    calendarFrom.add(Calendar.DAY_OF_MONTH, -6);
                    String dateFrom = format.format(calendarFrom.getTime());
                    String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '" + dateFrom + "'"; //NON-NLS
                    c = networkHandler.getRawNetworkEntry(query);
                    if (c.moveToFirst()) {
                        String sum = String.valueOf(c.getLong(0));
                        if (sum != null) {
                            try {
                                mobile.setLastWeekTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                            } catch (NumberFormatException e) {
                                mobile.setLastWeekTransfer(MOBILE_VALUE_SESSION);
                                Logs.getLogs(context).saveExceptionToFile(e);
                            }
                        } else {
                            mobile.setLastWeekTransfer(MOBILE_VALUE_SESSION);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if (c != null && !c.isClosed()) c.close();
                    c = null;
                }

                try {
                    Date today = new Date();
                    Calendar calendarFrom = new GregorianCalendar();
                    calendarFrom.setTime(today);
                    // Going back 29 days and counting today gives a 30-day window.
                    calendarFrom.add(Calendar.DAY_OF_MONTH, -29);
                    String dateFrom = format.format(calendarFrom.getTime());
                    String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '" + dateFrom + "'"; //NON-NLS

                    c = networkHandler.getRawNetworkEntry(query);
                    if (c.moveToFirst()) {
                        String sum = String.valueOf(c.getLong(0));
                        if (sum != null) {
                            try {
                                mobile.setLastMonthTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                            } catch (NumberFormatException e) {
                                mobile.setLastMonthTransfer(MOBILE_VALUE_SESSION);
                                Logs.getLogs(context).saveExceptionToFile(e);
                            }
                        } else {
                            mobile.setLastMonthTransfer(MOBILE_VALUE_SESSION);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if (c != null && !c.isClosed()) c.close();
                    c = null;
                }

                // getMobileDateAccountPeriod must not return null, because length() is called on
                // it. An empty string skips the account-period totals.
                String accountPeriodDate = DataContext.getInstance(context).getMobileDateAccountPeriod();
                if (accountPeriodDate.length() > 0) {
                    try {
                    	Date accountPeriod = format.parse(accountPeriodDate);
                        Calendar accountPeriodCal = Calendar.getInstance();
                        accountPeriodCal.setTime(accountPeriod);
                        Date today = new Date();
                        Calendar calendarFrom = new GregorianCalendar();
                        calendarFrom.setTime(today);
                        calendarFrom.add(Calendar.DAY_OF_MONTH, -6);
                        String dateFrom;
                        // The week total starts at the later of the account period start and the
                        // 7-day window start. It never reaches back before the current period.
                        if(accountPeriodCal.getTimeInMillis() < calendarFrom.getTimeInMillis()) {
                            dateFrom = format.format(calendarFrom.getTime());
                        } else {
                            dateFrom = format.format(accountPeriodCal.getTime());
                        }
                        String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '" + dateFrom + "'"; //NON-NLS

                        c = networkHandler.getRawNetworkEntry(query);
                        if (c.moveToFirst()) {
                            String sum = String.valueOf(c.getLong(0));
                            if (sum != null) {
                                try {
                                    mobile.setAccountPeriodWeek(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                                } catch (NumberFormatException e) {
                                    mobile.setAccountPeriodWeek(MOBILE_VALUE_SESSION);
                                    Logs.getLogs(context).saveExceptionToFile(e);
                                }
                            } else {
                                mobile.setAccountPeriodWeek(MOBILE_VALUE_SESSION);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if (c != null && !c.isClosed()) c.close();
                        c = null;
                    }
                }

                accountPeriodDate = DataContext.getInstance(context).getMobileDateAccountPeriod();
                if (accountPeriodDate.length() > 0) {
                    try {
                        // The stored period date goes straight into the query. It must use the
                        // same yyyy-MM-dd text as the rows for the >= comparison to hold.
                        String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '" + accountPeriodDate + "'"; //NON-NLS

                        c = networkHandler.getRawNetworkEntry(query);
                        if (c.moveToFirst()) {
                            String sum = String.valueOf(c.getLong(0));
                            if (sum != null) {
                                try {
                                    mobile.setAccountPeriodMonth(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                                } catch (NumberFormatException e) {
                                    mobile.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
                                    Logs.getLogs(context).saveExceptionToFile(e);
                                }
                            } else {
                                mobile.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if (c != null && !c.isClosed()) c.close();
                        c = null;
                    }

                    if (countRoaming) {
                        try {
                            String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('R') and updstmp >= '" + accountPeriodDate + "'"; //NON-NLS
                            c = networkHandler.getRawNetworkEntry(query);
                            if (c.moveToFirst()) {
                                String sum = String.valueOf(c.getLong(0));
                                if (roamingActive) {
                                    if (sum != null) {
                                        try {
                                            mobile.setRoamingPeriodMonth(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                                        } catch (NumberFormatException e) {
                                            mobile.setRoamingPeriodMonth(MOBILE_VALUE_SESSION);
                                            Logs.getLogs(context).saveExceptionToFile(e);
                                        }
                                    } else {
                                        mobile.setRoamingPeriodMonth(MOBILE_VALUE_SESSION);
                                    }
                                } else {
                                    if (sum != null) {
                                        try {
                                            mobile.setRoamingPeriodMonth(Long.parseLong(sum));
                                        } catch (NumberFormatException e) {
                                            mobile.setRoamingPeriodMonth(0);
                                            Logs.getLogs(context).saveExceptionToFile(e);
                                        }
                                    } else {
                                        mobile.setRoamingPeriodMonth(0);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("BLAD", e.getMessage(), e.getCause());
                            Logs.getLogs(context).saveExceptionToFile(e);
                        } finally {
                            if (c != null && !c.isClosed()) c.close();
                            c = null;
                        }
                    }

                    if (countTethering) {
                        try {
                            String query = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('T') and updstmp >= '" + accountPeriodDate + "'"; //NON-NLS

                            c = networkHandler.getRawNetworkEntry(query);
                            if (c.moveToFirst()) {
                                String sum = String.valueOf(c.getLong(0));
                                if (isTethered) {
                                    if (sum != null) {
                                        try {
                                            mobile.setTetheringPeriodMonth(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                                        } catch (NumberFormatException e) {
                                            mobile.setTetheringPeriodMonth(MOBILE_VALUE_SESSION);
                                            Logs.getLogs(context).saveExceptionToFile(e);
                                        }
                                    } else {
                                        mobile.setTetheringPeriodMonth(MOBILE_VALUE_SESSION);
                                    }
                                } else {
                                    if (sum != null) {
                                        try {
                                            mobile.setTetheringPeriodMonth(Long.parseLong(sum));
                                        } catch (NumberFormatException e) {
                                            mobile.setTetheringPeriodMonth(0);
                                            Logs.getLogs(context).saveExceptionToFile(e);
                                        }
                                    } else {
                                        mobile.setTetheringPeriodMonth(0);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("BLAD", e.getMessage(), e.getCause());
                            Logs.getLogs(context).saveExceptionToFile(e);
                        } finally {
                            if (c != null && !c.isClosed()) c.close();
                            c = null;
                        }
                    }
                }

                try {
                	// All-time sum of the mobile day rows, plus the live session.
                	c = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" AND TYPE=\"M\"");
                	if (c.moveToFirst()) {
                    	String sum = String.valueOf(c.getLong(0));
                    	if(sum != null) {
                    		try {
                    			mobile.setTotalTransfer(Long.parseLong(sum) + MOBILE_VALUE_SESSION);
                    		} catch(NumberFormatException e) {
                    			mobile.setTotalTransfer(0);
                                Logs.getLogs(context).saveExceptionToFile(e);
                    		}
                    	} else {
                    		mobile.setTotalTransfer(0);
                    	}
                	}
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }

                try {
					long elapsed = DataContext.getInstance(context).getElapsedSavedTransfer();
                	long elapsedDay = mobile.getElapsedTransfer();
					if(isTethering != null && isTethering.equals("Y")) {
						if(elapsedTransfer > 0 && activeCallBack && elapsed - elapsedTransfer > 0) {
							mobile.setElapsedTransfer(elapsed - elapsedTransfer);
                        	DataContext.getInstance(context).setElapsedSavedTransfer(elapsed - elapsedTransfer);
						} else if(elapsedDay - elapsedTransfer > 0)
							mobile.setElapsedTransfer(elapsed - elapsedTransfer);
						else
							mobile.setElapsedTransfer(0);
                    	if((elapsedDay - elapsedTransfer) < 0) {
                            mobile.setElapsedTransfer(0);
                        }
                    } else {
                    	// A callback that saved a rounded session takes that rounded amount off
                    	// the stored elapsed value and persists it. Without a save, only the
                    	// entity shows elapsed minus the live session, and the stored value is not
                    	// changed.
                    	if(MOBILE_ROUND_VALUE_TO_SAVE > 0 && activeCallBack) {
                    		if(elapsed - MOBILE_VALUE_SESSION > 0) {
								mobile.setElapsedTransfer(elapsed - MOBILE_ROUND_VALUE_TO_SAVE);
								DataContext.getInstance(context).setElapsedSavedTransfer(elapsed - MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
                    			mobile.setElapsedTransfer(0);
								DataContext.getInstance(context).setElapsedSavedTransfer(0);
							}
                    	} else {
                    		if(elapsed - MOBILE_VALUE_SESSION > 0)
								mobile.setElapsedTransfer(elapsed - MOBILE_VALUE_SESSION);
                    		else
                        		mobile.setElapsedTransfer(0);
						}
                    }

                    // The tether counters are zeroed only after a callback has consumed them. The
                    // next tether delta then starts from this point. This must stay after every
                    // read of TCVST, TCVSR, TCVT and TCVR above.
                    if(activeCallBack) {
                        pref.writeLong("TCVST", 0);
                        pref.writeLong("TCVT", 0);
                        pref.writeLong("TCVSR", 0);
                        pref.writeLong("TCVR", 0);
                    }
                } catch (Exception e) {
                    Log.d("BLAD", e.getMessage(), e.getCause());
                    Logs.getLogs(context).saveExceptionToFile(e);
                } finally {
                    if(c != null && !c.isClosed()) c.close();
                    c = null;
                }
			}
            } catch(Exception e) {
                Logs.getLogs(context).saveExceptionToFile(e);
                saved = false;
            } finally {
			    // Resetting here means a live session never leaks into the next call. It is also
			    // why the callback branch, which never assigns MOBILE_VALUE_SESSION, always sees 0
			    // there, so its "+ MOBILE_VALUE_SESSION" terms add nothing.
			    MOBILE_VALUE_SESSION = 0;
            }
            if (saved) {
                // The computed counters reach DataContext only when no exception escaped the
                // saving block.
                DataContext.getInstance(context).setMobileEntity(mobile);
            }
            return saved;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
