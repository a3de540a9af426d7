/*
 * Shows per-application network traffic on two pager pages, user apps and system apps, above a
 * panel that states the chosen period and sort order. On first creation AsyncLoadApplications
 * fetches both lists from ServiceStub into the static userApps and systemApps fields and sets each
 * app's progress share. It then spreads the device traffic not attributed to any app over the
 * apps, in proportion to their own traffic. onPostExecute refreshes the pages and the panel and
 * closes the progress dialog. The static lists outlive the activity, so a new instance shows them
 * at once, while the refresh, sort and filter menu actions rerun the same task with the refresh
 * status.
 */
package com.elreNia.apps;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elreNia.R;
import com.elreNia.RootControler;
import com.elreNia.base.Application;
import com.elreNia.base.DialogBuilder;
import com.elreNia.interfaces.IApplicationEntity;
import com.elreNia.interfaces.IEntity;
import com.elreNia.interfaces.IListener;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.Logs;
import com.elreNia.util.Preference;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppTrafficPagerActivity extends AppCompatActivity {

    /**
     * Status that makes onPostExecute skip every UI step: no page refresh, no panel update, no
     * toast and no dialog dismissal.
     */
    public static final String BACKGROUND = "B";
    private static AppTrafficPagerActivity appTrafficPagerActivity;

    AppFragmentAdapter mAdapter;
    ViewPager mPager;
    TitlePageIndicator mIndicator;
    private static String[] CONTENT;
    public AsyncLoadApplications asyncApps;
    /**
     * Static and kept across instances: onDestroy here does not clear them, and onCreate loads
     * again only when both are null.
     */
    public static ArrayList<Application> userApps;
    public static ArrayList<Application> systemApps;
    private ProgressDialog progDailog;
    /**
     * Makes onPostExecute show the "data refreshed" toast. Every menu-started load passes it; the
     * load from onCreate passes nothing.
     */
    private static String STATUS_REFRESH = "R";

    TextView filter;
    TextView sort;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(getActionBar() != null)
            getActionBar().setDisplayShowHomeEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applist);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CONTENT = new String[]{getApplicationContext().getString(R.string.applist_tab_user_title),getApplicationContext().getString(R.string.applist_tab_system_title)};
        appTrafficPagerActivity = this;
        mAdapter = new AppsListAdapter(getSupportFragmentManager());

        filter = (TextView)findViewById(R.id.filter_title);
        sort = (TextView)findViewById(R.id.sort_title);

        // Runs before the pager is set up and needs only the filter and sort views looked up just
        // above.
        updatePanel();

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // Loads only when neither static list exists. Otherwise the lists kept from an earlier
        // instance are shown at once, without a progress dialog.
        if(userApps == null && systemApps == null) {
            progDailog = ProgressDialog.show(AppTrafficPagerActivity.this, getApplicationContext().getString(R.string.appslist_progresbar_title), getApplicationContext().getString(R.string.applist_progressbar_content), true);
            asyncApps = new AsyncLoadApplications();
            asyncApps.setContext(getApplicationContext());
            asyncApps.execute();
        }
        else{
            mAdapter.notifyDataSetChanged();
            updatePanel();
        }

    }


    /**
     * Async task do pobrania obiektow Application
     */
    public class AsyncLoadApplications extends AsyncTask<String, Void, String> {
        /**
         * Every launch in this class sets this to the application context before execute.
         * doInBackground reaches the service, the preferences and the exception log through it.
         */
        Context context;
        public void setContext(Context context){
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String statusStr = "";
            try {
                if (params != null && params.length > 0 && params[0] != null) {
                    statusStr = params[0];
                }

                // When the service returns null, the previous static lists stay in place and the
                // sums and adjustments below run on them again.
                IApplicationEntity applicationEntity = ServiceStub.requestApplications(context.getApplicationContext(), false);
                if(applicationEntity != null) {
                    userApps = applicationEntity.getUserApplications();
                    systemApps = applicationEntity.getSystemApplications();
                }

                // Wifi and mobile totals per group, received plus sent, summed over every app in
                // that group.
                long wifiSumSystem = 0, mobileSumSystem = 0;
                long wifiSumUser = 0, mobileSumUser = 0;

                if(systemApps != null) {
                    for (com.elreNia.base.Application application : systemApps) {
                        wifiSumSystem += application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();
                        mobileSumSystem += application.getMobileReceivedTransfer() + application.getMobileSentTransfer();
                    }
                }

                if(userApps != null) {
                    for (com.elreNia.base.Application application : userApps) {
                        wifiSumUser += application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();
                        mobileSumUser += application.getMobileReceivedTransfer() + application.getMobileSentTransfer();
                    }
                }

                // These four hold the group sums, not directions. wirelessReceived + wirelessSent
                // is the wifi total of all apps, and mobileReceived + mobileSent is their mobile
                // total.
                long wirelessReceived = wifiSumUser;
                long wirelessSent = wifiSumSystem;
                long mobileReceived = mobileSumUser;
                long mobileSent = mobileSumSystem;

                // The period comes from the same "KAPSD" preference the panel shows; a negative
                // stored value counts as 0.
                int period = new Preference(context.getApplicationContext()).readInt("KAPSD");
                if(period < 0)
                    period = 0;
                IEntity[] iEntity = ServiceStub.getNetworkTrafficForPeriod(context.getApplicationContext(),period);

                // Entry 0 is set against the apps' wifi sums and entry 1 against their mobile
                // sums.
                long wifiTotalFromDevice = iEntity[0].getAccountPeriodMonth();
                long mobileTotalFromDevice = iEntity[1].getAccountPeriodMonth();

                // Keeps only what the device counted beyond the apps' own traffic, floored at 0.
                // For example, device mobile 1500 against the apps' 1200 leaves 300 to spread,
                // while the apps' 1600 leaves 0.
                mobileTotalFromDevice = mobileTotalFromDevice - (mobileReceived + mobileSent);
                if(mobileTotalFromDevice <= 0)
                    mobileTotalFromDevice = 0;
                wifiTotalFromDevice = wifiTotalFromDevice - (wirelessReceived + wirelessSent);
                if(wifiTotalFromDevice <= 0)
                    wifiTotalFromDevice = 0;



                // Shares are taken from each app's values before its own additions. The group sums
                // are not updated as apps are adjusted, so every app in both loops is measured
                // against the same totals.
                if(systemApps != null) {
                    for (com.elreNia.base.Application application : systemApps) {
                        // The divisor reduces to mobileSumSystem + wifiSumSystem, so a system
                        // app's bar is its share of all system traffic: getTotal 50 out of 200
                        // gives 25.
                        if(mobileSumSystem + wifiSumSystem > 0)
                            application.setProgressPercent((int) ((application.getTotal() * 100) / ((mobileReceived + mobileSent) - (mobileSumUser) + (wirelessReceived + wirelessSent) - (wifiSumUser))));
                        else
                            application.setProgressPercent(0);
                        int wifiPersent = 0;


                        if(wirelessReceived+wirelessSent > 0){
                            // The app's share of all apps' wifi, in whole percent and capped at
                            // 100.
                            wifiPersent = (int) (((application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer()) * 100) / (wirelessReceived + wirelessSent));
                            if (wifiPersent > 100)
                                wifiPersent = 100;
                        }
                        // wifiGot is that share of the leftover device wifi, and wifiInPercent
                        // splits it between received and sent in the app's own ratio. For example,
                        // all-apps wifi 1000, app 200 received and 50 sent, leftover 400: share
                        // 25, wifiGot 100, split 80, so received becomes 280 and sent 70. Integer
                        // division drops fractions at each step, so the added parts can sum to
                        // less than wifiGot.
                        long wifiGot = (wifiPersent * wifiTotalFromDevice) / 100;
                        int wifiInPercent = 0;
                        if (application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer() > 0)
                            wifiInPercent = (int) ((application.getWirelessReceivedTransfer() * 100) / (application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer()));
                        application.setWirelessReceivedTransfer(application.getWirelessReceivedTransfer() + ((wifiInPercent * wifiGot) / 100));
                        application.setWirelessSentTransfer(application.getWirelessSentTransfer() + ((( 100 - wifiInPercent ) * wifiGot) / 100));
                        int mobilePersent = 0;
                        if(mobileReceived+mobileSent > 0) {
                            // Mobile traffic gets the same treatment, using the all-apps mobile
                            // total and the leftover device mobile traffic.
                            mobilePersent = (int) (((application.getMobileReceivedTransfer() + application.getMobileSentTransfer()) * 100) / (mobileReceived + mobileSent));
                            if (mobilePersent > 100)
                                mobilePersent = 100;
                        }
                        long mobileGot = (mobilePersent * mobileTotalFromDevice) / 100;
                        int mobileInPercent = 0;
                        if( application.getMobileReceivedTransfer() + application.getMobileSentTransfer() > 0 )
                            mobileInPercent = (int) ((application.getMobileReceivedTransfer() * 100) / ( application.getMobileReceivedTransfer() + application.getMobileSentTransfer() ));
                        application.setMobileReceivedTransfer(application.getMobileReceivedTransfer()+ ((mobileInPercent*mobileGot) / 100));
                        application.setMobileSentTransfer(application.getMobileSentTransfer()+ ((( 100 - mobileInPercent)*mobileGot) / 100));
                    }
                }

                if(userApps != null) {
                    for (com.elreNia.base.Application application : userApps) {
                        // A user app's bar is its share of all user traffic, wifi plus mobile. For
                        // example, total 30 out of 120 gives 25.
                        if(mobileSumUser + wifiSumUser > 0)
                            application.setProgressPercent((int) ((application.getTotal() * 100) / ( (mobileSumUser) + (wifiSumUser)  )));
                        else
                            application.setProgressPercent(0);
                        int wifiPersent = 0;
                        if(wirelessReceived+wirelessSent > 0){
                            // The same spreading as for system apps. The shares are taken against
                            // the traffic of all apps, not only user apps.
                            wifiPersent = (int) (((application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer()) * 100) / (wirelessReceived + wirelessSent));
                            if (wifiPersent > 100)
                                wifiPersent = 100;
                        }
                        long wifiGot = (wifiPersent * wifiTotalFromDevice) / 100;
                        int wifiInPercent = 0;
                        if(application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer() > 0)
                            wifiInPercent = (int) ((application.getWirelessReceivedTransfer() * 100) / (application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer()));
                        application.setWirelessReceivedTransfer(application.getWirelessReceivedTransfer() + ((wifiInPercent * wifiGot) / 100));
                        application.setWirelessSentTransfer(application.getWirelessSentTransfer() + ((( 100 - wifiInPercent ) * wifiGot) / 100));
                        int mobilePersent = 0;
                        if(mobileReceived+mobileSent > 0) {
                            mobilePersent = (int) (((application.getMobileReceivedTransfer() + application.getMobileSentTransfer()) * 100) / (mobileReceived + mobileSent));
                            if (mobilePersent > 100)
                                mobilePersent = 100;
                        }
                        long mobileGot = (mobilePersent * mobileTotalFromDevice) / 100;
                        int mobileInPercent = 0;
                        if( application.getMobileReceivedTransfer() + application.getMobileSentTransfer() > 0 )
                            mobileInPercent = (int) ((application.getMobileReceivedTransfer() * 100) / ( application.getMobileReceivedTransfer() + application.getMobileSentTransfer() ));
                        application.setMobileReceivedTransfer(application.getMobileReceivedTransfer()+ ((mobileInPercent*mobileGot) / 100));
                        application.setMobileSentTransfer(application.getMobileSentTransfer()+ ((( 100 - mobileInPercent)*mobileGot) / 100));
                    }
                }
            }
            catch (Exception e){
                // Any exception is printed, logged under "BLAD" and saved through Logs. The status
                // is still returned, so onPostExecute runs with whatever the lists hold at that
                // point.
                e.printStackTrace();
                Log.d("BLAD", e.getMessage(), e.getCause());
                Logs.getLogs(context).saveExceptionToFile(e);
            }
            return statusStr;
        }

        @Override
        protected void onPostExecute(String status) {
            try {
                // Only a BACKGROUND status skips this block, and only the refresh status adds the
                // toast.
                if(!status.equals(BACKGROUND)) {
                    mAdapter.notifyDataSetChanged();
                    if (status != null && status.equals(STATUS_REFRESH)) {
                        Toast.makeText(appTrafficPagerActivity, getApplicationContext().getString(R.string.data_refreshed), Toast.LENGTH_SHORT).show();
                    }
                    updatePanel();
                    progDailog.dismiss();
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Log.d("BLAD", e.getMessage(), e.getCause());
                Logs.getLogs(context).saveExceptionToFile(e);
            }
        }
    }

    @Override
    protected void onPause() {
        if (progDailog != null) {
            // Closes the progress dialog and the ServiceStub connection whenever the activity
            // leaves the foreground. A running load keeps going.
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
            // Dropping the reference does not cancel a running task. The static lists are left
            // untouched for the next instance.
            asyncApps = null;
        }
        super.onDestroy();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = new MenuInflater(getApplicationContext());
        // This menu carries the refresh, close, sort and filter items handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menuapps, menu);
        return true;
    }

    /**
     * Rewrites the panel's two lines from the saved preferences. It runs at creation and after
     * each finished load, so the panel follows settings changed in the sort and filter dialogs.
     */
    private void updatePanel(){
        Preference preference = new Preference(getApplicationContext());
        int period = preference.readInt("KAPSD");

        // The period is a number of days back from today's midnight. For example, 7 gives midnight
        // seven days ago, formatted with the pattern from RootControler.reloadFormatDate. A value
        // of 0 or less shows the today text.
        if(period > 0){
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_YEAR, -period);
            SimpleDateFormat sdf = new SimpleDateFormat(RootControler.reloadFormatDate(getApplicationContext()));
            String dateString = sdf.format(c.getTime());
            filter.setText(getApplicationContext().getString(R.string.menu_filter_app)+": "+getApplicationContext().getString(R.string.m_date_period_since) + " " + dateString);
        }
        else {
            filter.setText(getApplicationContext().getString(R.string.menu_filter_app)+": "+getApplicationContext().getString(R.string.m_date_period_since) + " " + getApplicationContext().getString(R.string.today));
        }

        preference.readInt("KASO");
        // -1 shows the total label, 1 the mobile network label, 2 the wifi label and 3 the apps
        // column label. Any other value leaves the previous sort text in place.
        int sortV = preference.readInt("KASO");
        if(sortV != -1){
            switch (sortV) {
                case 1:
                    sort.setText(getApplicationContext().getString(R.string.sort_app)+": "+getApplicationContext().getString(R.string.mobile_network));
                    break;
                case 2:
                    sort.setText(getApplicationContext().getString(R.string.sort_app)+": "+getApplicationContext().getString(R.string.wifi_network));
                    break;
                case 3:
                    sort.setText(getApplicationContext().getString(R.string.sort_app)+": "+getApplicationContext().getString(R.string.appslist_column_apps));
                    break;
                default:
                    break;
            }
        }else{
            sort.setText(getApplicationContext().getString(R.string.sort_app)+": "+getApplicationContext().getString(R.string.total_chart_str));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Refresh, and the callbacks of the sort and filter dialogs, each show a new progress
        // dialog and run a fresh task with STATUS_REFRESH. That reloads the lists, recomputes them
        // and shows the toast. Every item is reported as handled.
        if (item.getItemId() == R.id.refreshapps) {
            progDailog = ProgressDialog.show(appTrafficPagerActivity, getApplicationContext().getString(R.string.appslist_progresbar_title), getApplicationContext().getString(R.string.applist_progressbar_content), true);
            AsyncLoadApplications asyncLoadApplications = new AsyncLoadApplications();
            asyncLoadApplications.setContext(getApplicationContext());
            asyncLoadApplications.execute(STATUS_REFRESH);
        }
        else if (item.getItemId() == R.id.closeapps) {
            finish();
        }
        else if(item.getItemId() == R.id.appsort){
            // The reload starts in the IListener callback handed to the dialog, not when the
            // dialog opens.
            DialogBuilder.getAppSortDialog(appTrafficPagerActivity, new IListener(){

                @Override
                public void perform() {
                    progDailog = ProgressDialog.show(appTrafficPagerActivity, getApplicationContext().getString(R.string.appslist_progresbar_title), getApplicationContext().getString(R.string.applist_progressbar_content), true);
                    AsyncLoadApplications asyncLoadApplications = new AsyncLoadApplications();
                    asyncLoadApplications.setContext(getApplicationContext());
                    asyncLoadApplications.execute(STATUS_REFRESH);
                }


            }).show();
        }
        else if(item.getItemId() == R.id.filter){
            DialogBuilder.getFilterDialog(this, new IListener(){

                @Override
                public void perform() {
                    progDailog = ProgressDialog.show(appTrafficPagerActivity, getApplicationContext().getString(R.string.appslist_progresbar_title), getApplicationContext().getString(R.string.applist_progressbar_content), true);
                    AsyncLoadApplications asyncLoadApplications = new AsyncLoadApplications();
                    asyncLoadApplications.setContext(getApplicationContext());
                    asyncLoadApplications.execute(STATUS_REFRESH);
                }
            }).show();
        }
        return true;
    }

    /**
     * Two pages: position 0 for user apps and 1 for system apps, each an AppFragment created for
     * its position, with titles taken from CONTENT.
     */
    class AppsListAdapter extends AppFragmentAdapter {
        public AppsListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AppFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length].toUpperCase();
        }
    }


    /**
     * Returns the most recently created instance, or null before any onCreate.
     */
    public static AppTrafficPagerActivity getInstance() {
        return appTrafficPagerActivity;
    }

}
