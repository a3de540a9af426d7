package com.elreNia.base;

/**
 * One row of the Traffic table as the backup keeps it: key (DAY_TRAFFIC, WEEK_TRAFFIC ...), the
 * updstmp date, the value, the type ("M" or "W") and the count column, all as the text read from
 * the cursor. NetworkHandler.saveNetwork writes it back unchanged.
 */
public class TrafficUnit {

	private String key;
	private String date;
	private String value;
	private String type;
	private String count;

	public TrafficUnit(String key, String date, String value, String type, String count) {
		this.key = key;
		this.date = date;
		this.value = value;
		this.type = type;
		this.count = count;
	}

	public String getKey() {
		return key;
	}

	public String getDate() {
		return date;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public String getCount() {
		return count;
	}
}
