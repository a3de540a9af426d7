package com.elreNia.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elreNia.R;
import com.elreNia.util.MathUtils;

/**
 * Rows of one page of the apps screen (AppFragment). The row layout is a two-line item
 * (android.R.id.text1 and text2): the app's icon and name on the first line, its mobile and Wi-Fi
 * traffic and its share of the page's traffic on the second. The items are the Application
 * objects themselves, so the list's getItemAtPosition gives the app back.
 */
public class MyCustomAdapter extends ArrayAdapter<Object> {

	private static final int ICON_SIZE_DP = 32;
	private final int resource;

	/**
	 * @param resource     two-line row layout
	 * @param applications Application objects of the page
	 * @param position     page of the pager: 0 user apps, any other system apps. Both pages show
	 *                     the same rows.
	 */
	public MyCustomAdapter(Context context, int resource, Object[] applications, int position) {
		super(context, resource, applications);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflateRow(parent);
		Application application = (Application) getItem(position);
		fillRow(row, application);
		// The share that AppTrafficPagerActivity worked out for the app on its page.
		((TextView) row.findViewById(android.R.id.text2)).append("   "
				+ application.getProgressPercent() + "%");
		return row;
	}

	protected View inflateRow(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(resource, parent, false);
	}

	/**
	 * Name with the icon on its left (no icon when the app has none), then the traffic line, e.g.
	 * "Mobile: 1.5 MB   Wi-Fi: 300.0 KB".
	 */
	protected void fillRow(View row, Application application) {
		TextView name = (TextView) row.findViewById(android.R.id.text1);
		TextView traffic = (TextView) row.findViewById(android.R.id.text2);

		name.setText(application.getName());
		int size = (int) (ICON_SIZE_DP * getContext().getResources().getDisplayMetrics().density + 0.5f);
		BitmapDrawable icon = null;
		if (application.getIcon() != null) {
			icon = new BitmapDrawable(getContext().getResources(), application.getIcon());
			icon.setBounds(0, 0, size, size);
		}
		name.setCompoundDrawables(icon, null, null, null);
		name.setCompoundDrawablePadding(size / 4);

		CalculatedEntity mobile = MathUtils.roundedCalculatedEntity(application.getMobileTotal());
		CalculatedEntity wireless = MathUtils.roundedCalculatedEntity(application.getWirelessTotal());
		traffic.setText(getContext().getString(R.string.mobile_network) + ": "
				+ mobile.getValue() + " " + mobile.getUnit().getName() + "   "
				+ getContext().getString(R.string.wifi_network) + ": "
				+ wireless.getValue() + " " + wireless.getUnit().getName());
	}
}
