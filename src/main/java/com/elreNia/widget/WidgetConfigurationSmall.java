package com.elreNia.widget;

import com.elreNia.R;

/**
 * Configuration screen of the small widget (MobileCounterWidgetSmall): the standard widget's
 * screen with the small style list.
 */
public class WidgetConfigurationSmall extends WidgetConfiguration {

	@Override
	int styles() {
		return R.array.selected_style_small;
	}
}
