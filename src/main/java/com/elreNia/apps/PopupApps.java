/*
 * Shows one app's usage in a small window: it reads a name and two long totals, today and week,
 * from the starting intent's extras, and titles the window with the name. It then fills two text
 * views with each total, rounded by MathUtils.roundedCalculatedEntity and written as the value, a
 * space and the unit name.
 */
package com.elreNia.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elreNia.R;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.util.MathUtils;

public class PopupApps extends Activity {
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		// Both extras must be present as Long; a missing one unboxes null and throws
		// NullPointerException.
		long today = (Long) intent.getSerializableExtra("today");
		long week = (Long) intent.getSerializableExtra("week");
		
		this.setTitle((String)intent
						.getSerializableExtra("name"));
		setContentView(R.layout.popupapps);
		final CalculatedEntity calculatedEntityToday = MathUtils.roundedCalculatedEntity(today);
		final CalculatedEntity calculatedEntityWeek = MathUtils.roundedCalculatedEntity(week);
		TextView today_view = (TextView) findViewById(R.id.todaydata);
		TextView week_view = (TextView) findViewById(R.id.weekdata);
		today_view.setText(calculatedEntityToday.getValue().toString()
								+ " "
								+ calculatedEntityToday.getUnit().getName());
		week_view.setText(calculatedEntityWeek.getValue().toString()
								+ " "
								+ calculatedEntityWeek.getUnit().getName());
		super.onCreate(savedInstanceState);
	}
}
