package com.elreNia.base;

/**
 * One preference for the settings backup: its key and one value, a String, an int or a long.
 * The two number fields hold -1 when the setting is not of their kind, which is how the import
 * in util/Backup tells which writer to use. Gson writes and reads the fields as they are.
 */
public class Setting {

	private String key;
	private String value;
	private int valueInt = -1;
	private long valueLong = -1;

	/**
	 * For Gson: a record without a number field keeps -1 there instead of 0.
	 */
	private Setting() {
	}

	public Setting(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public Setting(String key, int valueInt) {
		this.key = key;
		this.valueInt = valueInt;
	}

	public Setting(String key, long valueLong) {
		this.key = key;
		this.valueLong = valueLong;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public int getValueInt() {
		return valueInt;
	}

	public long getValueLong() {
		return valueLong;
	}
}
