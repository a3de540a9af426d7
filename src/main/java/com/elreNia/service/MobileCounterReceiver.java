package com.elreNia.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elreNia.base.DataContext;
import com.elreNia.util.Device;
import com.elreNia.util.Preference;

import java.util.Calendar;

/**
 * The alarms of the counting, and the boot broadcast. The midnight alarm saves the open session at
 * the turn of the day, so that each day keeps its own traffic, and refreshes the observers. The
 * plan alarms follow the stop-counting plan of the advanced settings ("KSTC" "Y", from hour
 * "KSTCT" to hour "KSTCTS"): at its start the mobile counters are noted ("TCVT", "TCVR"), at its
 * end again ("TCVST", "TCVSR"), and the storage takes the traffic between the two off the session.
 * Below API 23 NetworkListener sets the alarms when a network connects and cancels them when it
 * disconnects; from API 23 on the service sets them at its start and they stay.
 */
public class MobileCounterReceiver extends BroadcastReceiver {

	public static final String ACTION_MIDNIGHT_UPDATE = "com.elreNia.service.ACTION_MIDNIGHT_UPDATE";
	public static final String ACTION_STOP_COUNTING_START = "com.elreNia.service.ACTION_STOP_COUNTING_START";
	public static final String ACTION_STOP_COUNTING_END = "com.elreNia.service.ACTION_STOP_COUNTING_END";

	private static final int REQUEST_MIDNIGHT = 1;
	private static final int REQUEST_STOP_COUNTING_START = 2;
	private static final int REQUEST_STOP_COUNTING_END = 3;

	/**
	 * Hours the settings page shows while the plan hours are not stored yet.
	 */
	private static final int DEFAULT_STOP_COUNTING_FROM = 23;
	private static final int DEFAULT_STOP_COUNTING_TO = 6;

	/**
	 * Application context of the last call that set an alarm; shutdownAlarm, which gets none,
	 * cancels through it.
	 */
	private static Context alarmContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		Context appContext = context.getApplicationContext();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// Counting goes on after a restart; the service arms the alarms again.
			MobileCounterService.startService(appContext);
		} else if (ACTION_MIDNIGHT_UPDATE.equals(action)) {
			BaseService.get(appContext).saveActualTransferStateToFIle();
			performUpdateGUI(appContext);
			midnightUpdate(appContext);
		} else if (ACTION_STOP_COUNTING_START.equals(action)) {
			noteStopCountingStart(appContext);
			planUpdate(appContext);
		} else if (ACTION_STOP_COUNTING_END.equals(action)) {
			noteStopCountingEnd(appContext);
			performUpdateGUI(appContext);
			planUpdate(appContext);
		}
	}

	/**
	 * Sets the alarm for the next midnight, replacing one set before.
	 */
	public void midnightUpdate(Context context) {
		Context appContext = context.getApplicationContext();
		alarmContext = appContext;
		AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		midnight.add(Calendar.DAY_OF_YEAR, 1);
		setAlarm(alarmManager, midnight.getTimeInMillis(),
				alarm(appContext, ACTION_MIDNIGHT_UPDATE, REQUEST_MIDNIGHT));
	}

	/**
	 * Sets the alarms for the next start and end of the stop-counting plan, replacing those set
	 * before; with the plan off ("KSTC" not "Y"), or starting and ending at the same hour, it
	 * only cancels them.
	 */
	public void planUpdate(Context context) {
		Context appContext = context.getApplicationContext();
		alarmContext = appContext;
		AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		PendingIntent start = alarm(appContext, ACTION_STOP_COUNTING_START, REQUEST_STOP_COUNTING_START);
		PendingIntent end = alarm(appContext, ACTION_STOP_COUNTING_END, REQUEST_STOP_COUNTING_END);
		alarmManager.cancel(start);
		alarmManager.cancel(end);

		Preference preference = new Preference(appContext);
		int from = preference.readInt("KSTCT");
		int to = preference.readInt("KSTCTS");
		if (from < 0) {
			from = DEFAULT_STOP_COUNTING_FROM;
		}
		if (to < 0) {
			to = DEFAULT_STOP_COUNTING_TO;
		}
		if (!preference.readString("KSTC").equals("Y") || from == to) {
			return;
		}
		setAlarm(alarmManager, nextHour(from), start);
		setAlarm(alarmManager, nextHour(to), end);
	}

	/**
	 * Refreshes BaseService's observers (traffic, notification, widgets, main screen) off the
	 * calling thread.
	 */
	public void performUpdateGUI(Context context) {
		new AsyncTaskUpdateMasterData(context.getApplicationContext()).execute();
	}

	/**
	 * Below API 23 cancels the midnight and plan alarms; nothing is set until a network connects
	 * again. From API 23 on NetworkListener does not set them at a connect, so they stay.
	 */
	public void shutdownAlarm() {
		if (alarmContext == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager) alarmContext.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		alarmManager.cancel(alarm(alarmContext, ACTION_MIDNIGHT_UPDATE, REQUEST_MIDNIGHT));
		alarmManager.cancel(alarm(alarmContext, ACTION_STOP_COUNTING_START, REQUEST_STOP_COUNTING_START));
		alarmManager.cancel(alarm(alarmContext, ACTION_STOP_COUNTING_END, REQUEST_STOP_COUNTING_END));
	}

	/**
	 * At the start of the plan, with a mobile session open ("MS" "C"), the mobile counters are
	 * noted and the end values cleared: until the end the storage counts the session only up to
	 * here.
	 */
	private void noteStopCountingStart(Context context) {
		Preference preference = new Preference(context);
		if (!preference.readString("MS").equals("C")) {
			return;
		}
		preference.writeLong("TCVT", Device.getInstance(context).readMobileSentData());
		preference.writeLong("TCVR", Device.getInstance(context).readMobileReceivedData());
		preference.writeLong("TCVST", 0);
		preference.writeLong("TCVSR", 0);
	}

	/**
	 * At the end of the plan, with a mobile session open, the mobile counters are noted again. A
	 * session that began inside the plan, or went on from a midnight save, has no start values;
	 * it was all inside, so its own start values stand for them.
	 */
	private void noteStopCountingEnd(Context context) {
		Preference preference = new Preference(context);
		if (!preference.readString("MS").equals("C")) {
			return;
		}
		if (preference.readLong("TCVT") + preference.readLong("TCVR") == 0) {
			preference.writeLong("TCVT", DataContext.getInstance(context).getMobileStartTxTransfer());
			preference.writeLong("TCVR", DataContext.getInstance(context).getMobileStartRxTransfer());
		}
		preference.writeLong("TCVST", Device.getInstance(context).readMobileSentData());
		preference.writeLong("TCVSR", Device.getInstance(context).readMobileReceivedData());
	}

	/**
	 * The next time the clock shows hour:00, today or tomorrow.
	 */
	private static long nextHour(int hour) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_YEAR, 1);
		}
		return next.getTimeInMillis();
	}

	/**
	 * The broadcast an alarm sends to this receiver. Equal intents and request codes give the
	 * same PendingIntent, so a new alarm replaces the old one and cancel finds it.
	 */
	private static PendingIntent alarm(Context context, String action, int requestCode) {
		Intent intent = new Intent(context, MobileCounterReceiver.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, requestCode, intent, 0);
	}

	private static void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
		}
	}
}
