package com.elreNia.widget;

import android.content.Context;

import com.elreNia.base.WidgetUnit;
import com.elreNia.interfaces.IWidgetLayout;

/**
 * The standard (2x1) home-screen widget, configured by WidgetConfiguration. It also receives the
 * refresh tap of both widget kinds.
 */
public class MobileCounterWidget extends MobileCounterWidgetBase {

	@Override
	IWidgetLayout createDefaultLayout(Context context, WidgetUnit widgetUnit) {
		return new StyleDayMonthGSM12(context, widgetUnit);
	}
}
