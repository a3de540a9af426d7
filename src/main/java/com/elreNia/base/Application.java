/*
 * Holds one app's traffic record: a uid with an optional shared uid, a display name, an icon, a
 * package name, network-permission and exclusion flags, a progress percentage, and separate
 * received and sent counters for mobile and wireless, plus today, week and month totals. Combined
 * totals are worked out on demand by adding the counters and are never cached. Sorting order comes
 * from the static SORT_ID, which every instance shares, so it has to be set before a sort and
 * changes every comparison at once.
 */
package com.elreNia.base;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Application implements Comparable<Application>,Serializable{
	public boolean isExcluded() {
		return isExcluded;
	}

	public void setExcluded(boolean isExcluded) {
		this.isExcluded = isExcluded;
	}

	@Override
	public String toString(){
		return name;
		
	}


	/**
	 * Read on each compareTo call: 1 sorts by mobile total, 2 by wireless total, 3 by name, and
	 * any other value, including the default -1, by the total of all four counters.
	 */
	public static int SORT_ID = -1;
	private long rx_Mobile;
	private long tx_Mobile;
	private long rx_Wireless;
	private long tx_Wireless;
	private int uid;
	/**
	 * Stays -1 unless a constructor that takes uidShared, or setUidShared, supplies a value.
	 */
	private int uidShared = -1;
	private Bitmap icon;
	private String name = "";
	private int progressPercent = 0;
	/**
	 * Public, and also reached through isExcluded and setExcluded, which read and write this same
	 * field.
	 */
	public boolean isExcluded = false;
	private boolean networkPermission = false;
	
	
	public boolean isNetworkPermission() {
		return networkPermission;
	}

	public void setNetworkPermission(boolean networkPermission) {
		this.networkPermission = networkPermission;
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}

	/**
	 * Package-private, so other classes in com.elreNia.base can read these directly; they start as
	 * an empty string and zeros.
	 */
	String packageName = "";
	long today = 0;
	long week = 0;
	long month = 0;

	public int getUidShared() {
		return uidShared;
	}

	public void setUidShared(int uidShared) {
		this.uidShared = uidShared;
	}

	public long getWirelessReceivedTransfer() {
		return rx_Wireless;
	}

	public long getWirelessSentTransfer() {
		return tx_Wireless;
	}

	public void setWirelessReceivedTransfer(long rx_Wireless) {
		this.rx_Wireless = rx_Wireless;
	}

	public void setWirelessSentTransfer(long tx_Wireless) {
		this.tx_Wireless = tx_Wireless;
	}

	public long getToday() {
		return today;
	}

	public void setToday(long today) {
		this.today = today;
	}

	public long getWeek() {
		return week;
	}

	public void setWeek(long week) {
		this.week = week;
	}

	public long getMonth() {
		return month;
	}

	public void setMonth(long month) {
		this.month = month;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Leaves the name empty, the icon null and every counter at 0 until setters fill them.
	 */
	public Application(int uid) {
		this.uid = uid;
	}

	public Application(int uid, int uidShared, String name, Bitmap icon) {
		this.uid = uid;
		this.name = name;
		this.icon = icon;
		this.uidShared = uidShared;
	
	}

	public Application(int uid, int uidShared, String name, Bitmap icon,
			String packageName) {
		this.uid = uid;
		this.name = name;
		this.icon = icon;
		this.packageName = packageName;
		this.uidShared = uidShared;
	}

	public Application(int uid, String name, Bitmap icon) {
		this.uid = uid;
		this.name = name;
		this.icon = icon;
	}

	public Application(int uid, String name, Bitmap icon, String packageName) {
		this.uid = uid;
		this.name = name;
		this.icon = icon;
		this.packageName = packageName;
	}

	/**
	 * constructor with additional parameter for setting network permission
	 * @param uid
	 * @param name
	 * @param icon
	 * @param networkPermission
	 */
	public Application(int uid, String name, Bitmap icon, boolean networkPermission) {
		this.uid = uid;
		this.name = name;
		this.icon = icon;
		this.networkPermission = networkPermission;
	}
	
	/**
	 * constructor with additional parameter for setting network permission
	 * without uidShared
	 * @param uid
	 * @param name
	 * @param icon
	 * @param networkPermission
	 */
	public Application(int uid, String name, Bitmap icon, boolean networkPermission,
			String packageName) {
		this.uid = uid;
		this.name = name;
		this.icon = icon;
		this.networkPermission = networkPermission;
		this.packageName = packageName;
		
	}
	
	
	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * Summed on each call from the four counters: 10 mobile sent, 20 mobile received, 30 wireless
	 * received and 40 wireless sent give 100.
	 */
	public long getTotal() {
		return getMobileSentTransfer() + getMobileReceivedTransfer()
				+ getWirelessReceivedTransfer() + getWirelessSentTransfer();
	}

	public long getMobileTotal() {
		return getMobileSentTransfer() + getMobileReceivedTransfer();
	}

	public long getWirelessTotal() {
		return getWirelessReceivedTransfer() + getWirelessSentTransfer();
	}

	public long getMobileSentTransfer() {
		return tx_Mobile;
	}

	public void setMobileSentTransfer(long temp) {
		tx_Mobile = temp;
	}

	public int getUid() {
		return uid;
	}

	public long getMobileReceivedTransfer() {
		return rx_Mobile;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setMobileReceivedTransfer(long temp) {
		rx_Mobile = temp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * In the three traffic orders the larger usage sorts first, because each branch compares the
	 * other object's sum against this one's.
	 */
	public int compareTo(Application object) {
		if (SORT_ID == 1) {
			long transfer = getMobileReceivedTransfer()
					+ getMobileSentTransfer();
			long objTransfer = object.getMobileReceivedTransfer()
					+ object.getMobileSentTransfer();

			// With this at 100 and object at 300 the result is 1, so this sorts after the bigger
			// one; equal sums give 0.
			return objTransfer > transfer ? 1 : (objTransfer < transfer ? -1 : 0);
		} else if (SORT_ID == 2) {

			long transfer = getWirelessReceivedTransfer()
					+ getWirelessSentTransfer();
			long objTransfer = object.getWirelessReceivedTransfer()
					+ object.getWirelessSentTransfer();
			return objTransfer > transfer ? 1 : (objTransfer < transfer ? -1 : 0);
		} else if (SORT_ID == 3) {
			// Name order is ascending and case-sensitive, following String.compareTo; a null name,
			// possible through setName or a constructor, throws NullPointerException.
			return this.getName().compareTo(object.getName());
		}

		else {
			long mobileTransfer = getWirelessReceivedTransfer()
					+ getWirelessSentTransfer() + getMobileReceivedTransfer()
					+ getMobileSentTransfer();
			long mobileObjectTransfer = object.getWirelessReceivedTransfer()
					+ object.getWirelessSentTransfer()
					+ object.getMobileReceivedTransfer()
					+ object.getMobileSentTransfer();
			return mobileObjectTransfer > mobileTransfer ? 1
					: (mobileObjectTransfer < mobileTransfer ? -1 : 0);
		}

	}

	
}
