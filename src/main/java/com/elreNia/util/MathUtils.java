/*
 * Turns raw counts into value-and-unit pairs, converts them between KB, MB and GB, and works out
 * the start and reset dates of usage periods. Every formatting method uses the same thresholds,
 * 1024 and 1048576, and stores its number as a Float string. roundToGB, roundToMB and roundToKB
 * build on calculatedEntity and parse that string back. The date methods read stored settings
 * through Preference and DataContext, and the reset methods move a caller's Calendar in place.
 */
package com.elreNia.util;

import android.content.Context;

import com.elreNia.RootControler;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.DataContext;
import com.elreNia.base.Unit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MathUtils {

	/**
	 * No rounding is applied here, so the value keeps float precision; e.g. 1536 gives 1.5 with
	 * MB. Negative input stays in the first branch.
	 */
	public static CalculatedEntity calculatedEntity(double bytes) {

        String m = "";

        if (bytes < 1024) {

            m = Float.valueOf((float) (bytes * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_KB, m);
        } else if (bytes >= 1024 && bytes < 1048576){

            m = Float.valueOf((float) ((bytes / 1024) * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_MB, m);
        } else {

            m = Float.valueOf((float) ((bytes / 1048576) * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_GB, m);
        }
    }
	
	/**
	 * The thresholds apply to the bit count: 200 gives 1600, and 1600/1024 = 1.5625 rounds to 1.56
	 * with Mb.
	 */
	public static CalculatedEntity calculatedSpeedWithBits(double bytes) {

        String m = "";
        double f = bytes * (double) 8;

        if (f < 1024) {

            m = Float.valueOf((float) Math.round(f * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_Kb, m);
        } else if (f >= 1024 && f < 1048576){

            m = Float.valueOf((float) Math.round((f / 1024) * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_Mb, m);
        } else {

            m = Float.valueOf((float) Math.round((f / 1048576) * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_Gb, m);
        }
	}
	
	/**
	 * Like calculatedEntity, but rounded to two decimals and tagged with per-second units; 2048000
	 * gives 1.95 with MBS.
	 */
	public static CalculatedEntity calculatedSpeed(double bytes) {

        String m = "";

        if (bytes < 1024) {

            m = Float.valueOf((float) Math.round(bytes * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_KBS, m);
        } else if (bytes >= 1024 && bytes < 1048576){

            m = Float.valueOf((float) Math.round((bytes / 1024) * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_MBS, m);
        } else {

            m = Float.valueOf((float) Math.round((bytes / 1048576) * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_GBS, m);
        }
	}
	
	/**
	 * Rounds half up to two decimals: 1100 gives 1.07421875, round(107.42) = 107, so 1.07 with MB.
	 */
	public static CalculatedEntity roundedCalculatedEntity(double bytes) {

        String m = "";

        if (bytes < 1024) {

            m = Float.valueOf((float) Math.round(bytes * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_KB, m);
        } else if (bytes >= 1024 && bytes < 1048576){

            m = Float.valueOf((float) Math.round((bytes / 1024) * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_MB, m);
        } else {

            m = Float.valueOf((float) Math.round((bytes / 1048576) * 100) / 100).toString();
            return new CalculatedEntity(Unit.UNIT_GB, m);
        }
	}
	
	/**
	 * Keeps one decimal: 1300 gives 1.2695..., round(12.695) = 13, so 1.3 with MB.
	 */
	public static CalculatedEntity roundedCalculatedEntityToOne(double bytes) {

        String m = "";

        if (bytes < 1024) {

            m = Float.valueOf((float) Math.round(bytes * 10) / 10).toString();
            return new CalculatedEntity(Unit.UNIT_KB, m);
        } else if (bytes >= 1024 && bytes < 1048576){

            m = Float.valueOf((float) Math.round((bytes / 1024) * 10) / 10).toString();
            return new CalculatedEntity(Unit.UNIT_MB, m);
        } else {

            m = Float.valueOf((float) Math.round((bytes / 1048576) * 10) / 10).toString();
            return new CalculatedEntity(Unit.UNIT_GB, m);
        }
	}
	
	/**
	 * Input below 1024 yields the KB unit, which no branch handles, so the result stays 0. E.g.
	 * 512000 gives 500.0 MB, and 500/1024 = 0.48828 rounds to 0.488.
	 */
	public static double roundToGB(double bytes) {
		
		double result = 0;
		CalculatedEntity entety = calculatedEntity(bytes);
		
		if (entety.getUnit().isMB()) {
			result = Math.round((Double.parseDouble(entety.getValue()) / 1024) * 1000) / (double) 1000;
		} else if (entety.getUnit().isGB()) {
			result = Math.round(Double.parseDouble(entety.getValue()) * 100) / (double) 100;
		}
		
		return result;
    }
	
	/**
	 * A KB value is divided by 1024 and a GB value multiplied by 1024; e.g. 512 gives 0.5, and
	 * 2097152 gives 2048.0.
	 */
	public static double roundToMB(double bytes) {
		
		double result = 0;
		CalculatedEntity entety = calculatedEntity(bytes);
		
		if (entety.getUnit().isKB()) {
			result = Math.round((Double.parseDouble(entety.getValue()) / 1024) * 100) / (double) 100;
		} else if (entety.getUnit().isMB()) {
			result = Math.round(Double.parseDouble(entety.getValue()) * 100) / (double) 100;
		} else if (entety.getUnit().isGB()) {
			result = Math.round(Double.parseDouble(entety.getValue()) * 1024 * 100) / (double) 100;
		}
		
		return result;
    }
	
	/**
	 * Rounds half up to a whole number: 1536 gives 2 and 511 gives 0.
	 */
	public static long roundKBToMB(double bytes) {
		
		return Math.round(bytes / 1024);
    }
	
	/**
	 * Adding 1 after rounding makes any positive input count as at least 1: 100 gives 1 and 1024
	 * gives 2. Zero and negative input give 0.
	 */
	public static long roundBToKB(double bytes) {
		
		if (bytes > 0) {
			return Math.round(bytes / 1024) + 1;
		} else {
			return 0;
		}
		
    }
	
	/**
	 * MB and GB values are multiplied back by 1024 and 1048576; 1536 gives 1.5 MB and back 1536.0.
	 */
	public static double roundToKB(double bytes) {
		
		double result = 0;
		CalculatedEntity entety = calculatedEntity(bytes);
		
		if (entety.getUnit().isKB()) {
			result = (Math.round(Double.parseDouble(entety.getValue()) * 100) / (double) 100);
		} else if (entety.getUnit().isMB()) {
			result = (Math.round(Double.parseDouble(entety.getValue()) * 1024 * 100) / (double) 100);
		} else if (entety.getUnit().isGB()) {
			result = (Math.round(Double.parseDouble(entety.getValue()) * 1024 * 1024 * 100) / (double) 100);
		}
		
		return result;
    }
	
	/**
	 * Starting from 0 makes an empty or all-negative array return 0.
	 */
	public static double maxValue(double[] values) {
		
		double max = 0;
		
		for (int i = 0; i < values.length; i++) {
			max = Math.max(max, values[i]);
		}
		
		return max;
	}
	
	public static Date getFirstBillingDate(Context context) {
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
		
		SimpleDateFormat df = new SimpleDateFormat(RootControler.reloadFormatDate(context));
		Preference pr = new Preference(context);
		int KSTT = pr.readInt("KSTT");
		
		Date firstDay = new Date();
		
		// KSTT 0 gives 30 days before today's midnight, 1 gives the first of this month, and 2
		// gives the stored account date. Any other value returns the current moment with its time
		// of day.
		switch (KSTT) {
			case 0:
				cal.add(Calendar.DATE, -30);
				firstDay = cal.getTime();
				break;
			case 1:
				cal.set(Calendar.DATE, 1);
		        firstDay = cal.getTime();
				break;
			case 2:
				String abilingDate = DataContext.getInstance(context).getMobileDateAccountPeriod();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				// A null, empty or unparsable yyyy-MM-dd date leaves cal at today's midnight.
				if (abilingDate != null && abilingDate.length() > 0) {
					try {
						Date accountDate = sdf.parse(abilingDate);
						cal.setTime(accountDate);
					} catch (Exception e) {

					}
				}
				firstDay = cal.getTime();
				break;
				
		}
		
		return firstDay;
	}

	/**
	 * KFDI 1 or 2 gives the latest Saturday or Sunday, today included. Any other value gives the
	 * Monday of the calendar's current week. The result is at midnight.
	 */
	public static Date getFirstDayInWeek(Preference pr) {
		
		int KFDI = pr.readInt("KFDI");
		Date currDay = new Date();
		Calendar fday = new GregorianCalendar();
		fday.setTime(currDay);
		
		// cal keeps the current time and is read only for today's weekday.
		Calendar cal = new GregorianCalendar();
		fday.set(Calendar.HOUR_OF_DAY, 0);
        fday.set(Calendar.MINUTE, 0);
        fday.set(Calendar.SECOND, 0);
        fday.set(Calendar.MILLISECOND, 0);
		cal.setTime(currDay);
		
		if (KFDI == 0) {
			fday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else if (KFDI == 1) {
			// DAY_OF_WEEK moves within the calendar's current week, whose first day depends on the
			// locale. So on a Wednesday this lands on the coming Saturday, and the check below
			// moves it back a week.
			fday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			if ((cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) && (fday.getTime().getTime() > currDay.getTime())) {
				fday.add(Calendar.WEEK_OF_YEAR, -1);
			} else if ((cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) && (fday.getTime().getTime() > (currDay.getTime() + 1000*60*60*24))) {
				fday.add(Calendar.WEEK_OF_YEAR, -1);
			}
		} else if (KFDI == 2) {
			fday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			if ((cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) && (fday.getTime().getTime() > currDay.getTime())) {
				fday.add(Calendar.WEEK_OF_YEAR, -1);
			} else if ((cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && (fday.getTime().getTime() > (currDay.getTime() + 1000*60*60*24))) {
				fday.add(Calendar.WEEK_OF_YEAR, -1);
			}
		} else {
			fday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		}
		
		return fday.getTime();
	}

	public static Date getFirstDayInMonth() {
		
		Date currDay = new Date();
		Calendar fday = new GregorianCalendar();
		fday.setTime(currDay);
		
		fday.set(Calendar.DAY_OF_MONTH, 1);
		fday.set(Calendar.HOUR_OF_DAY, 0);
        fday.set(Calendar.MINUTE, 0);
        fday.set(Calendar.SECOND, 0);
        fday.set(Calendar.MILLISECOND, 0);
		
		return fday.getTime();
	}
	
	/**
	 * Moves cal in place by billingPeriod units. 0 adds days; 1 adds weeks minus one day (a Monday
	 * plus 1 week gives the next Sunday); 2 adds months; 3 adds months, then jumps to that month's
	 * last day. Any other value ignores billingPeriod and jumps to the end of cal's month.
	 */
	public static void getResetDate(Calendar cal, int billingPeriod, int resetPeriod) {
		
		switch (resetPeriod) {
			case 0:
				cal.add(Calendar.DAY_OF_YEAR, billingPeriod);
				break;
			case 1:
				cal.add(Calendar.WEEK_OF_YEAR, billingPeriod);
				cal.add(Calendar.DAY_OF_YEAR, -1);
				break;
			case 2:
				// Calendar.add clamps the day, so 31 January plus 1 month gives the last day of
				// February.
				cal.add(Calendar.MONTH, billingPeriod);
				break;
			case 3:
				cal.add(Calendar.MONTH, billingPeriod);
		        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				break;
			default:
		        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				break;
		}
	}
	
	/**
	 * Differs from getResetDate in two ways. For 2, months minus one day are added, e.g. 15
	 * January plus 1 month gives 14 February. Every value above 2 adds months and jumps to the end
	 * of the resulting month.
	 */
	public static void getResetDateForBilling(Calendar cal, int billingPeriod, int resetPeriod) {
		
		switch (resetPeriod) {
			case 0:
				cal.add(Calendar.DAY_OF_YEAR, billingPeriod);
				break;
			case 1:
				cal.add(Calendar.WEEK_OF_YEAR, billingPeriod);
				cal.add(Calendar.DAY_OF_YEAR, -1);
				break;
			case 2:
				cal.add(Calendar.MONTH, billingPeriod);
				cal.add(Calendar.DAY_OF_YEAR, -1);
				break;
			default:
				cal.add(Calendar.MONTH, billingPeriod);
		        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				break;
		}
	}
	
}
