package com.elreNia.widget;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.elreNia.R;

/**
 * Configuration screen of the standard widget (MobileCounterWidget): the base screen with the
 * standard style list.
 */
public class WidgetConfiguration extends WidgetConfigurationBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base reads the widget kind from the Bundle it gets and uses widgetStyle at once, so
		// both are set before its onCreate runs.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : new Bundle();
		bundle.putString(WIDGET_NAME, "WidgetConfiguration");
		widgetStyle = ArrayAdapter.createFromResource(
				this, R.array.selected_style, android.R.layout.simple_spinner_item);
		super.onCreate(bundle);
	}
}
