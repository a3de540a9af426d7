package com.elreNia.base;

import com.elreNia.interfaces.IEntity;

/**
 * Entity class to serialize application data for both mobile or wireless 
 * 
 */

public class Entity implements IEntity {

	/**
	 * Every counter starts at zero, so a new entity reports no traffic until a setter fills it in.
	 */
	private long dayTransfer = 0;
	private long weekTransfer = 0;
	private long monthTransfer = 0;

	private long elapsedTransfer = 0;
	private long calendarMonthTransfer = 0;
	private long calendarWeekTransfer = 0;
	private long totalTransfer = 0;
	private long lastWeek = 0;
	private long lastMonth = 0;

	private long accountPeriodWeek = 0;
	private long accountPeriodMonth = 0;

	private long hotspotLast30 = 0;

	private long hotspotPeriodMonth = 0;

	private long hotspotCalendarMonth = 0;

	private long hotspotToday = 0;

	private long roamingToday = 0;

	private long roamingLast30 = 0;

	private long roamingPeriod = 0;

	private long roamingCalendarMonth = 0;

	private long tethToday = 0;

	private long tethLast30 = 0;

	private long tethPeriod = 0;

	private long tethCalendarMonth = 0;
	
	/**
	 * This field is separate from totalTransfer. setTotal and setTotalTransfer never touch each
	 * other, and clearAll resets totalTransfer but leaves this value as it is.
	 */
	private long total = 0;
	/**
	 * Type of Entity: M for mobile or W for wireless
	 */
	private String type;

	/**
	 * Leaves type null. MasterDataContext sets "M" or "W" when a stored entity comes back with a
	 * null type.
	 */
	public Entity() {
	}

	/**
	 * @param type M for mobile or W for wireless
	 */
	public Entity(String type) {
		this.type = type;
	}

	public long getHotspotLast30() {
		return hotspotLast30;
	}

	public void setHotspotLast30(long last30) {
		this.hotspotLast30 = last30;

	}

	public long getHotspotPeriodMonth() {
		return hotspotPeriodMonth;
	}

	public long getHotspotCalendarMonth() {
		return hotspotCalendarMonth;
	}

	public void setHotspotPeriodMonth(long hotspotPeriod) {
		this.hotspotPeriodMonth = hotspotPeriod;

	}

	public void setHotspotCalendarMonth(long hotspotCalendarMonth) {
		this.hotspotCalendarMonth = hotspotCalendarMonth;
	}

	public long getAccountPeriodWeek() {
		return this.accountPeriodWeek;
	}

	public long getAccountPeriodMonth() {
		return this.accountPeriodMonth;
	}

	public void setAccountPeriodWeek(long period) {
		accountPeriodWeek = period;
	}

	public void setAccountPeriodMonth(long period) {
		accountPeriodMonth = period;
	}

	/**
	 * Backed by lastWeek, which is separate from weekTransfer. clearAll does not reset it.
	 */
	public long getLastWeekTransfer() {

		return lastWeek;
	}

	public long getLastMonthTransfer() {

		return lastMonth;
	}

	public void setLastWeekTransfer(long last) {
		lastWeek = last;
	}

	public void setLastMonthTransfer(long last) {
		lastMonth = last;
	}

	public long getCalendarMonthTransfer() {
		return calendarMonthTransfer;
	}

	public long getCalendarWeekTransfer() {

		return calendarWeekTransfer;
	}

	public long getTotalTransfer() {
		return totalTransfer;
	}

	public void setCalendarMonthTransfer(long from) {
		calendarMonthTransfer = from;

	}

	public void setCalendarWeekTransfer(long from) {
		calendarWeekTransfer = from;
	}

	public void setTotalTransfer(long from) {
		totalTransfer = from;
	}

	/**
	 * Set the elapsed bytes for this period
	 * 
	 * @param value the elapsed bytes
	 */
	public void setElapsedTransfer(long value) {

		elapsedTransfer = value;
	}

	/**
	 * Get the elapsed bytes for this period
	 * 
	 * @return long the elapsed bytes
	 */
	public long getElapsedTransfer() {
		return elapsedTransfer;
	}

	/**
	 * get Type M for mobile or W for wireless;
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set Type M for mobile or W for wireless;
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The amount of bytes transferred today.
	 * 
	 * @return long
	 */
	public long getDayTraffic() {
		return dayTransfer;
	}

	/**
	 * Set Amount of bytes transferred today
	 * 
	 * @param total
	 *            bytes total
	 */
	public void setDayTraffic(long total) {
		this.dayTransfer = total;
	}

	/**
	 * The amount of bytes transferred this week.
	 * 
	 * @return long bytes transferred
	 */
	public long getWeekTraffic() {
		return weekTransfer;
	}

	/**
	 * Set Amount of bytes transferred this week
	 * 
	 * @param total
	 *            bytes total
	 */
	public void setWeekTraffic(long total) {
		this.weekTransfer = total;
	}

	/**
	 * The amount of bytes transferred this month.
	 * 
	 * @return long bytes
	 */
	public long getMonthTraffic() {
		return monthTransfer;
	}

	/**
	 * Set Amount of bytes transferred this month
	 * 
	 * @param total
	 *            long bytes total
	 */
	public void setMonthTraffic(long total) {
		this.monthTransfer = total;
	}

	/** @see Object#toString() */
	public String toString() {
		// Returns only the class name, never the counter values, so logging an entity shows none
		// of its data.
		return Entity.class.getName();
	}

	/**
	 * Resets only the day, week, month, elapsed, calendar week, calendar month and totalTransfer
	 * counters. lastWeek, lastMonth, both account periods, every hotspot, roaming and tethering
	 * counter, total and type keep their values.
	 */
	public void clearAll() {
		dayTransfer = 0L;
		weekTransfer = 0L;
		monthTransfer = 0L;
		elapsedTransfer = 0L;
		calendarMonthTransfer = 0L;
		calendarWeekTransfer = 0L;
		totalTransfer = 0L;
	}


	public long getHotspotToday() {
		return hotspotToday;
	}

	public void setHotspotToday(long hotspotToday) {
		this.hotspotToday = hotspotToday;
	}

	public long getRoamingToday() {
		return roamingToday;
	}

	public void setRoamingToday(long roamingToday) {
		this.roamingToday = roamingToday;
	}

	public long getRoamingCalendarMonth() {
		return roamingCalendarMonth;
	}

	public void setRoamingCalendarMonth(long roamingCalendarMonth) {
		this.roamingCalendarMonth = roamingCalendarMonth;
	}
	
	/**
	 * Backed by roamingPeriod. The field name has no "Month" even though the getter and setter
	 * names do; the tethering period works the same way.
	 */
	public long getRoamingPeriodMonth() {
		return roamingPeriod;
	}

	public void setRoamingPeriodMonth(long roamingPeriod) {
		this.roamingPeriod = roamingPeriod;
	}

	public long getRoamingLast30() {
		return roamingLast30;
	}

	public void setRoamingLast30(long roamingLast30) {
		this.roamingLast30 = roamingLast30;
	}

	/**
	 * @return the tethToday
	 */
	public long getTetheringToday() {
		return tethToday;
	}

	/**
	 * @param tethToday the tethToday to set
	 */
	public void setTetheringToday(long tethToday) {
		this.tethToday = tethToday;
	}

	/**
	 * @return the tethCalendarMonth
	 */
	public long getTetheringCalendarMonth() {
		return tethCalendarMonth;
	}

	/**
	 * @param tethCalendarMonth the tethCalendarMonth to set
	 */
	public void setTetheringCalendarMonth(long tethCalendarMonth) {
		this.tethCalendarMonth = tethCalendarMonth;
	}

	/**
	 * @return the tethPeriod
	 */
	public long getTetheringPeriodMonth() {
		return tethPeriod;
	}

	/**
	 * @param tethPeriod the tethPeriod to set
	 */
	public void setTetheringPeriodMonth(long tethPeriod) {
		this.tethPeriod = tethPeriod;
	}

	/**
	 * @return the tethLast30
	 */
	public long getTetheringLast30() {
		return tethLast30;
	}

	/**
	 * @param tethLast30 the tethLast30 to set
	 */
	public void setTetheringLast30(long tethLast30) {
		this.tethLast30 = tethLast30;
	}

	/**
	 * @param total the total to set
	 */
	public void setTotal(long total) {
		this.total = total;
	}

	/**
	 * @return the total
	 */
	public long getTotal() {
		return total;
	}

}
