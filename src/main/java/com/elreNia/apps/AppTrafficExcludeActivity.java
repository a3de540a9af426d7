/*
 * Lists user and system applications on two pager pages and flags as excluded each one whose uid
 * is stored in the "MEA" preference. onCreate builds the tab titles, the pager and its indicator,
 * then shows a blocking progress dialog and starts AsyncLoadApplications. That task fetches both
 * lists from ServiceStub off the main thread, flags them and publishes them in the static userApps
 * and systemApps fields. Back on the main thread it refreshes the adapter and closes the dialog.
 * The static fields and getInstance expose the lists and the activity to other classes until
 * onDestroy empties and nulls the lists.
 */
package com.elreNia.apps;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.elreNia.R;
import com.elreNia.base.Application;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.Preference;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

public class AppTrafficExcludeActivity extends AppCompatActivity {

    /**
     * Set in onCreate and returned by getInstance; onPostExecute also uses it as the toast's
     * context. onDestroy does not reset it.
     */
    private static AppTrafficExcludeActivity appTrafficExcludeActivity;

    AppFragmentAdapter mAdapter;
    ViewPager mPager;
    TitlePageIndicator mIndicator;
    /**
     * Tab titles, user first and system second. The adapter takes its page count and titles from
     * this array, so it must be filled before the pager gets the adapter.
     */
    private static String[] CONTENT;
    private AsyncLoadApplications asyncApps;
    /**
     * Null until the first load publishes a list; emptied and set back to null in onDestroy.
     */
    public static ArrayList<Application> userApps;
    public static ArrayList<Application> systemApps;
    private ProgressDialog progDailog;
    /**
     * Passed to execute to ask for the "data refreshed" toast. onCreate starts the task with no
     * argument, so the first load shows no toast.
     */
    private static String STATUS_REFRESH = "R";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exapplist);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CONTENT = new String[]{getString(R.string.applist_tab_user_title),getString(R.string.applist_tab_system_title)};
        appTrafficExcludeActivity = this;
        mAdapter = new AppsListAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // Indeterminate dialog that stays up until onPostExecute or onPause dismisses it.
        progDailog = ProgressDialog.show(AppTrafficExcludeActivity.this, getString(R.string.appslist_progresbar_title), getString(R.string.applist_progressbar_content), true);
        asyncApps = new AsyncLoadApplications();
        asyncApps.execute();
    }


    /**
     * Async task do pobrania obiektow Application
     */
    private class AsyncLoadApplications extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String statusStr = "";
            if (params != null && params.length > 0 && params[0] != null) {
                statusStr = params[0];
            }
            IApplicationEntity applicationEntity = ServiceStub.requestApplications(getApplicationContext(), true);
            if (applicationEntity == null)
                return statusStr;
            // The flags are set on the new lists before the pages get them: onDestroy may empty
            // and drop the static lists meanwhile.
            ArrayList<Application> users = applicationEntity.getUserApplications();
            ArrayList<Application> systems = applicationEntity.getSystemApplications();
            String value = new Preference(AppTrafficExcludeActivity.this).readString("MEA");
            // An empty preference leaves every app unflagged.
            if (!value.equals("")){
                // Each uid is stored followed by ';', so the last character is cut off before
                // splitting. For example "1001;1042;" gives ["1001","1042"], and every app in
                // either list with one of those uids is flagged. A piece that is not a whole
                // number makes Integer.valueOf throw NumberFormatException.
                String[] values = value.substring(0, value.length() - 1).split(";");
                for(int i = 0; i < values.length; i++){
                    for(Application application : users){
                        if(application.getUid() == Integer.valueOf(values[i])){
                            application.setExcluded(true);
                        }
                    }
                    for(Application application : systems){
                        if(application.getUid() == Integer.valueOf(values[i])){
                            application.setExcluded(true);
                        }
                    }
                }
            }
            userApps = users;
            systemApps = systems;
            return statusStr;

        }

        @Override
        protected void onPostExecute(String status) {
            // Runs on the main thread. It refreshes the pages even after an early return, then
            // closes the dialog.
            mAdapter.notifyDataSetChanged();
            if (status != null && status.equals(STATUS_REFRESH)) {
                Toast.makeText(appTrafficExcludeActivity, getApplicationContext().getString(R.string.data_refreshed), Toast.LENGTH_SHORT).show();
            }
            progDailog.dismiss();
        }


    }

    @Override
    protected void onPause() {
        // Closes the progress dialog and the ServiceStub connection whenever the activity leaves
        // the foreground. A load that is still running keeps going and calls dismiss again when it
        // ends.
        if (progDailog != null) {
            progDailog.dismiss();
        }
        ServiceStub.closeConnectionService(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (progDailog != null && !progDailog.isShowing()) {
            progDailog.dismiss();
        }
        ServiceStub.closeConnectionService(false);

        if (asyncApps != null) {
            // Dropping the reference does not cancel the task, which may still finish and refresh
            // the adapter.
            asyncApps = null;
        }
        // The shared lists are emptied as well as nulled, so any other holder of the same list
        // objects also sees them empty.
        if (userApps != null) {
            userApps.clear();
        }
        userApps = null;
        if (systemApps != null) {
            systemApps.clear();
        }
        systemApps = null;
        super.onDestroy();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Of this menu's items, only closeapps is handled below.
        MenuInflater inflater = new MenuInflater(getApplicationContext());
        inflater.inflate(R.menu.menuappexc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Every item is reported as handled, whether or not it matched closeapps.
        if (item.getItemId() == R.id.closeapps) {
            finish();
        }
        return true;
    }



    /**
     * Two pages: position 0 for user apps and 1 for system apps, each an AppExcludedFragment
     * created for its position.
     */
    class AppsListAdapter extends AppFragmentAdapter {
        public AppsListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AppExcludedFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the two titles, for example position 3 gives
            // the system title.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }
    }


    /**
     * Returns the most recently created instance, or null before any onCreate.
     */
    public static AppTrafficExcludeActivity getInstance() {
        return appTrafficExcludeActivity;
    }


}
