package com.elreNia.widget;

import android.content.Context;

import com.elreNia.base.WidgetUnit;

/**
 * ICS-style Wi-Fi widget: a "WIFI" header, then today's, this calendar month's and the total Wi-Fi
 * traffic, each on its own row under a separator line, drawn as ICSStyleDayMonthGSM12 draws the
 * mobile ones.
 */
public class ICSStyleDayMonthWIFI12 extends ICSStyleDayMonthGSM12 {

	public static final String CLASS_NAME = "ICSStyleDayMonthWIFI12";

	public ICSStyleDayMonthWIFI12(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit, "W");
	}

	@Override
	public String getClassName() {
		return CLASS_NAME;
	}
}
