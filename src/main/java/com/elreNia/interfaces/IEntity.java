/*
 * Describes one traffic record tagged by a string type, with a long getter and setter pair for
 * each counter: elapsed and total transfer, weekly and monthly account periods, day, week and
 * month traffic, last and calendar week and month transfers, and an overall total.
 */
package com.elreNia.interfaces;

public interface IEntity {

    String getType();

    void setType(String type);

    long getElapsedTransfer();

    void setElapsedTransfer(long elapsedTransfer);

    long getAccountPeriodMonth();

    void setAccountPeriodMonth(long accountPeriod);

    long getAccountPeriodWeek();

    void setAccountPeriodWeek(long accountPeriod);

    long getTotalTransfer();

    void setTotalTransfer(long totalTransfer);

    long getDayTraffic();

    void setDayTraffic(long dayTraffic);

    long getWeekTraffic();

    void setWeekTraffic(long weekTraffic);

    long getMonthTraffic();

    void setMonthTraffic(long monthTraffic);

    long getLastWeekTransfer();

    void setLastWeekTransfer(long lastWeekTransfer);

    long getCalendarWeekTransfer();

    void setCalendarWeekTransfer(long calendarWeekTransfer);

    long getLastMonthTransfer();

    void setLastMonthTransfer(long lastMonthTransfer);

    long getCalendarMonthTransfer();

    void setCalendarMonthTransfer(long calendarMonthTransfer);

    long getTotal();

    void setTotal(long total);

    /**
     * Tethering, roaming and hotspot each use the same four windows: today, last 30, period month
     * and calendar month. Hotspot declares its calendar-month pair before its period-month pair.
     */
    long getTetheringToday();

    void setTetheringToday(long tetheringToday);

    long getTetheringLast30();

    void setTetheringLast30(long tetheringLast30);

    long getTetheringPeriodMonth();

    void setTetheringPeriodMonth(long tetheringPeriodMonth);

    long getTetheringCalendarMonth();

    void setTetheringCalendarMonth(long tetheringCalendarMonth);

    long getRoamingToday();

    void setRoamingToday(long roamingToday);

    long getRoamingLast30();

    void setRoamingLast30(long roamingLast30);

    long getRoamingPeriodMonth();

    void setRoamingPeriodMonth(long roamingPeriodMonth);

    long getRoamingCalendarMonth();

    void setRoamingCalendarMonth(long roamingCalendarMonth);

    long getHotspotToday();

    void setHotspotToday(long hotspotToday);

    long getHotspotLast30();

    void setHotspotLast30(long hotspotLast30);

    long getHotspotCalendarMonth();

    void setHotspotCalendarMonth(long hotspotCalendarMonth);

    long getHotspotPeriodMonth();

    void setHotspotPeriodMonth(long hotspotPeriodMonth);

    /**
     * The only member that is not part of a getter and setter pair; it acts on the whole record.
     */
    void clearAll();
}
