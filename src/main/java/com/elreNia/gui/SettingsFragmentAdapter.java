/*
 * Supplies settings pages to a ViewPager as SettingsFragmentNewApi instances picked by position,
 * with a page count that callers can change at run time.
 */
package com.elreNia.gui;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

class SettingsFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Default page count. setCount accepts only 1 to 10 and ignores any other value, leaving the
	 * pager unchanged.
	 */
	private int mCount = 4;
	private Context context;

	public SettingsFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		// Keeps the application context, not the context passed in.
		this.context = context.getApplicationContext();
	}

	@Override
	public Fragment getItem(int position) {

		// SettingsFragmentNewApi is the settings page on every API level.
		if (Build.VERSION.SDK_INT < 23)
			return SettingsFragmentNewApi.newInstance(position,
					context.getApplicationContext());
		else
			return SettingsFragmentNewApi.newInstance(position,
					context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which
		// setCount relies on to show a new count.
		return PagerAdapter.POSITION_NONE;
	}

}
