package com.elreNia.apps;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

/**
 * Pager base of the two apps screens (user and system pages). The pages build their lists from the
 * activity's static lists in onCreateView, so after the lists load, notifyDataSetChanged must
 * rebuild every page.
 */
public abstract class AppFragmentAdapter extends FragmentPagerAdapter {

    public AppFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Makes the ViewPager detach and attach every page after notifyDataSetChanged, so each page
     * creates its view, and with it its list, again.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
