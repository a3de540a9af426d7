/*
 * Small widget whose default layout is a StyleDayMonthGSM11 built from the given context and
 * widget settings.
 */
package com.elreNia.widget;

import android.content.Context;

import com.elreNia.base.WidgetUnit;
import com.elreNia.interfaces.IWidgetLayout;

/**
 * The small (1x1) home-screen widget, configured by WidgetConfigurationSmall.
 */
public class MobileCounterWidgetSmall extends MobileCounterWidgetBase {

	@Override
	IWidgetLayout createDefaultLayout(Context context, WidgetUnit widgetUnit) {
		// Each call builds a new layout; nothing is cached here.
		return new StyleDayMonthGSM11(context, widgetUnit);
	}
}
