/*
 * Activity that hosts the settings pages in a ViewPager with a title indicator and a save button
 * in the toolbar. onCreate registers the static instance and builds the tab titles, adapter and
 * pager. The inner SettingsAdapter sizes the pager from those titles and, on API 23 and up, tracks
 * the fragment currently shown so the save button can query it. On destroy the activity triggers a
 * RootControler reload and drops the static instance.
 */
package com.elreNia.gui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elreNia.R;
import com.elreNia.RootControler;
import com.elreNia.database.IAppsHandler;
import com.elreNia.database.ILogsHandler;
import com.elreNia.database.INetworkHandler;
import com.elreNia.database.ISettingsHandler;
import com.viewpagerindicator.TitlePageIndicator;

public class SettingsPanel extends AppCompatActivity {

    /**
     * Tab titles, rebuilt on each creation. Their length is the page count: below API 23 there is
     * a fourth advanced page, and from 23 on there are three.
     */
    private static String CONTENT[];
    public static boolean CHANGED = false;
    SettingsAdapter mAdapter;
    ViewPager mPager;
    TitlePageIndicator mIndicator;
    ISettingsHandler settingsHandler;
    IAppsHandler appHandler;
    ILogsHandler logsHandler;
    INetworkHandler networkHandler;

    /**
     * The visible settings page. It is only assigned on API 23 and up, so on older levels it stays
     * null and the save button does nothing.
     */
    SettingsFragmentNewApi settingsFragmmentNewApi = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.btn_save) {
            if (settingsFragmmentNewApi != null) {
                // The activity closes only when showMessage returns false; otherwise it stays
                // open. The item is reported handled either way.
                boolean edited = settingsFragmmentNewApi.showMessage();
                if (edited == false)
                    this.finish();
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = new MenuInflater(getApplicationContext());
        inflater.inflate(R.menu.menusettings, menu);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Static handle for getInstance(). It is set on each creation and cleared on destroy.
        settingInstance = this;
        initialize();
    }

    public static SettingsPanel settingInstance;

    public static SettingsPanel getInstance() {
        return settingInstance;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every close of the settings screen triggers a RootControler data reload.
        RootControler.getInstance(false).loadData();
        // Clear the handle only if no newer instance has replaced this one, so a recreated
        // activity keeps its own.
        if (settingInstance == this)
            settingInstance = null;
    }

    private void initialize() {

        setContentView(R.layout.settings_layout);

        if (Build.VERSION.SDK_INT < 23)
            CONTENT = new String[]{getApplicationContext()
                    .getString(R.string.notification_text_data_progress),
                    getApplicationContext().getString(R.string.settings_gui),
                    getApplicationContext().getString(R.string.wifi_stats)
                    , getApplicationContext().getString(R.string.settings_advanced)
            };
        else
            CONTENT = new String[]{getApplicationContext()
                    .getString(R.string.notification_text_data_progress),
                    getApplicationContext().getString(R.string.settings_gui),
                    getApplicationContext().getString(R.string.wifi_stats)
            };

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The adapter must be created after CONTENT is set, because its getCount reads that array.
        mAdapter = new SettingsAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    }

    class SettingsAdapter extends SettingsFragmentAdapter {
        public SettingsAdapter(FragmentManager fm) {
            super(fm, getApplicationContext());
        }

        @Override
        public Fragment getItem(int position) {

            if (Build.VERSION.SDK_INT < 23)
                return SettingsFragmentNewApi.newInstance(position, getApplicationContext());
            else {
                // Remember each page created on API 23 and up. setPrimaryItem corrects this to the
                // page actually shown, since the pager also creates neighbouring pages.
                settingsFragmmentNewApi = SettingsFragmentNewApi.newInstance(position, getApplicationContext());
                return settingsFragmmentNewApi;
            }

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (Build.VERSION.SDK_INT >= 23)
                settingsFragmmentNewApi = (SettingsFragmentNewApi) object;
        }

        @Override
        public int getCount() {
            // Overrides the base count, so setCount has no effect on this adapter's size.
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within CONTENT, and titles are shown upper-cased.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }
    }
}
