package com.elreNia.widget;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.elreNia.R;

/**
 * Configuration screen of the small widget (MobileCounterWidgetSmall): the base screen with the
 * small style list.
 */
public class WidgetConfigurationSmall extends WidgetConfigurationBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base reads the widget kind from the Bundle it gets and uses widgetStyle at once, so
		// both are set before its onCreate runs.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : new Bundle();
		bundle.putString(WIDGET_NAME, "WidgetConfigurationSmall");
		widgetStyle = ArrayAdapter.createFromResource(
				this, R.array.selected_style_small, android.R.layout.simple_spinner_item);
		super.onCreate(bundle);
	}
}
