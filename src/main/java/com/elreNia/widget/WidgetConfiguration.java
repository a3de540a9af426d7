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
		// The base reads the widget kind (this class's name) from the Bundle it gets and uses
		// widgetStyle at once, so both are set before its onCreate runs.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : new Bundle();
		bundle.putString(WIDGET_NAME, getClass().getSimpleName());
		widgetStyle = ArrayAdapter.createFromResource(this, styles(), android.R.layout.simple_spinner_item);
		super.onCreate(bundle);
	}

	/**
	 * The style list of this widget kind.
	 */
	int styles() {
		return R.array.selected_style;
	}
}
