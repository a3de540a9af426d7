package com.elreNia.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Rows of one page of the excluded apps screen (AppExcludedFragment): the two-line row of
 * MyCustomAdapter with a check box on its right. The box shows and sets Application.isExcluded;
 * AppExcludedFragment.onDestroy stores the ticked uids under "MEA", and
 * AppTrafficExcludeActivity ticks them again from "MEA" when the lists load. A tap anywhere on the
 * row toggles the box.
 */
public class MyCustomExcludedAdapter extends MyCustomAdapter {

	public MyCustomExcludedAdapter(Context context, int resource, Object[] applications, int position) {
		super(context, resource, applications, position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		final CheckBox excluded;
		// The list only hands back rows made below: the inflated row layout, then the check box.
		if (convertView != null) {
			row = (LinearLayout) convertView;
			excluded = (CheckBox) row.getChildAt(1);
		} else {
			row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.addView(inflateRow(row), new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			excluded = new CheckBox(getContext());
			row.addView(excluded);
		}

		final Application application = (Application) getItem(position);
		fillRow(row.getChildAt(0), application);
		// The exclusion lists carry no traffic (StorageHandler applicationExcludeIncludeHandler):
		// the line would read 0 for every app, so it is hidden.
		row.getChildAt(0).findViewById(android.R.id.text2).setVisibility(View.GONE);

		// The listener of a reused row belongs to its former app: drop it before the box is set.
		excluded.setOnCheckedChangeListener(null);
		excluded.setChecked(application.isExcluded());
		excluded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				application.setExcluded(isChecked);
			}
		});
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				excluded.toggle();
			}
		});
		return row;
	}
}
