package com.elreNia.base;

/**
 * The two networks that are counted. toString gives the short name stored in the type column of
 * the Traffic and Apptraffic tables and in AppTrafficUnit ("M" mobile, "W" Wi-Fi), so a stored
 * type compares equal to Type.MOBILE.toString() or Type.WIFI.toString().
 */
public enum Type {

	MOBILE("M"),
	WIFI("W");

	private final String name;

	Type(String name) {
		this.name = name;
	}

	public boolean isMobile() {
		return this == MOBILE;
	}

	public boolean isWifi() {
		return this == WIFI;
	}

	@Override
	public String toString() {
		return name;
	}
}
