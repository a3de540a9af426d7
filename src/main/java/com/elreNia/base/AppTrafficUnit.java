package com.elreNia.base;

/**
 * An app's traffic for one network type ("M" or "W"). StorageHandler keeps one per uid in the
 * appstrafficgsm / appstraffic preferences (through Gson) as the uid counters at the start of
 * counting, and moves it on with the setters; the backup uses it for an Apptraffic row, with the
 * row's updstmp date and count.
 */
public class AppTrafficUnit {

	private long valueSent;
	private long valueReceived;
	private int uid;
	private String date;
	private int count;
	private String type;

	public AppTrafficUnit(long valueSent, long valueReceived, int uid, String type) {
		this.valueSent = valueSent;
		this.valueReceived = valueReceived;
		this.uid = uid;
		this.type = type;
	}

	public AppTrafficUnit(long valueSent, long valueReceived, int uid, String date, int count, String type) {
		this(valueSent, valueReceived, uid, type);
		this.date = date;
		this.count = count;
	}

	public long getValueSent() {
		return valueSent;
	}

	public void setValueSent(long valueSent) {
		this.valueSent = valueSent;
	}

	public long getValueReceived() {
		return valueReceived;
	}

	public void setValueReceived(long valueReceived) {
		this.valueReceived = valueReceived;
	}

	public int getUid() {
		return uid;
	}

	public String getDate() {
		return date;
	}

	public int getCount() {
		return count;
	}

	public String getType() {
		return type;
	}
}
