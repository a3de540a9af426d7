package com.elreNia.base;

import android.support.v4.app.FragmentActivity;

import com.elreNia.RootControler;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the settings pages.
 */
public class DateUtils {

	/**
	 * Midnight (00:00:00.000, default time zone) at the start of the given date's day, in
	 * milliseconds.
	 */
	public static long createMidnightDateInMilisec(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The date pattern chosen in the settings ("KFFD", a position in the "formats" array), the
	 * same as RootControler.reloadFormatDate gives for the activity.
	 */
	public static String reloadFormatDate(FragmentActivity activity) {
		return RootControler.reloadFormatDate(activity);
	}
}
