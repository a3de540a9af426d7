/*
 * One page of the app-traffic pager: position 0 lists AppTrafficPagerActivity's user apps, and
 * other positions list its system apps. A click puts the chosen Application in the static field
 * application and starts a background task. The network-history task runs when both read
 * permissions are held, and the older estimate runs otherwise. The task sums traffic for today and
 * for a period of KAPSD days into the fragment's today and week fields. Its onPostExecute then
 * starts a popup activity with both values and the app's name, and stores today on the
 * Application.
 */
package com.elreNia.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elreNia.base.Application;
import com.elreNia.base.DataContext;
import com.elreNia.base.MyCustomAdapter;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.Device;
import com.elreNia.util.Permissions;
import com.elreNia.util.Preference;

import java.util.ArrayList;
import java.util.Calendar;

public final class AppFragment extends Fragment {

    public int position;
    public final static String BACKGROUND = "B";
    /**
     * Written on each click and read by the running task, so a second click before the first task
     * ends changes the app that task reads.
     */
    public static Application application;

    static public AppFragment newInstance(int position) {
        AppFragment f = new AppFragment();
        f.position = position;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        f.setArguments(arguments);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle inState) {

        // A page the system makes again (a turn of the screen) takes its position from here.
        position = getArguments().getInt("position");
        ListView list = new ListView(getContext());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                AppFragment.application = (Application)parent.getItemAtPosition(position);

                // The history-based task needs both permissions; if either is missing, the
                // estimate from stored traffic runs.
                final boolean hasPermission = Permissions.getInstance().hasPermissionToReadNetworkHistory(getContext()) && Permissions.getInstance().hasPermissionToReadPhoneStats(getContext());
                if(hasPermission)
                {
                    AsyncLoadApplicationsNewApi loadApps = new AsyncLoadApplicationsNewApi();
                    loadApps.setContext(getContext());
                    loadApps.execute(new String[]{BACKGROUND});
                }
                else {
                    AsyncLoadApplications loadApps = new AsyncLoadApplications();
                    loadApps.setContext(getContext());
                    loadApps.execute(new String[]{BACKGROUND});
                }

            }
        });


        list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { Color.rgb(100,100,100), Color.rgb(100,100,100)}));
        list.setDividerHeight(1);

        MyCustomAdapter adapter = createAdapter();
        list.setAdapter(adapter);

        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParam);
        layout.setGravity(Gravity.TOP);

        layout.addView(list);

        return layout;
    }

    public MyCustomAdapter createAdapter() {
        if (position == 0) {
            return new MyCustomAdapter(getContext(), android.R.layout.simple_list_item_2, getUserList(), this.position);
        } else {
            return new MyCustomAdapter(getContext(), android.R.layout.simple_list_item_2, getSystemList(), this.position);
        }
    }

    public Object[] getSystemList() {
        if(AppTrafficPagerActivity.systemApps != null)
            return AppTrafficPagerActivity.systemApps.toArray();
        else
            return new ArrayList<Application>().toArray();
    }

    public Object[] getUserList() {
        if(AppTrafficPagerActivity.userApps != null)
            return AppTrafficPagerActivity.userApps.toArray();
        else
            return new ArrayList<Application>().toArray();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState.isEmpty()) {
            outState.putBoolean("bug:fix", true);
        }
    }

    /**
     * doInBackground sets these and onPostExecute reads them; they belong to the fragment, not to
     * the task.
     */
    long today = 0;
    long week = 0;

    /**
     * Adds the clicked application's "W" and "M" traffic from today's midnight and from KAPSD days
     * before it. The popup is started by the onPostExecute it inherits.
     */
    public class AsyncLoadApplicationsNewApi extends AsyncLoadApplications {

        /**
         * Hides the parent's context field; setContext below sets both.
         */
        Context context;

        public void setContext(Context cx) {
            context = cx;
            // The inherited onPostExecute starts the popup from its own field.
            super.setContext(cx);
        }

        @Override
        protected String doInBackground(String... isBackground) {

            // Falls back to the activity's application context when none was set. With neither,
            // the task returns "" and computes nothing.
            if (getActivity() != null && getActivity().getApplicationContext() != null && context == null) {
                context = getActivity().getApplicationContext();
            } else if((getActivity() == null || (getActivity() != null && getActivity().getApplicationContext() == null)) && context == null) {
                return "";
            }

            Preference pref = new Preference(context);
            int nrdays =  pref.readInt("KAPSD");
            // Nothing stored (-1) means today, as on the apps screen.
            if(nrdays < 0)
                nrdays = 0;
            long todayTotalMobile =0;
            long weekTotalMobile = 0;

            // start is today with hour, minute and millisecond zeroed.
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.MILLISECOND, 0);
            long start = now.getTimeInMillis(); // дата начала
            // A fresh Application for each window keeps today's sum and the period's sum apart.
            Application todayApplication = new Application(AppFragment.application.getUid());
            Device.getInstance(context).readUidData(todayApplication, "W", start, System.currentTimeMillis());
            Device.getInstance(context).readUidData(todayApplication, "M", start, System.currentTimeMillis());
            long todayMobile = todayApplication.getTotal();

            Calendar now1 = Calendar.getInstance();
            now1.set(Calendar.HOUR_OF_DAY, 0);
            now1.set(Calendar.MINUTE, 0);
            now1.set(Calendar.MILLISECOND, 0);
            // Moves back nrdays days: 6 starts six days before today, which covers seven calendar
            // days including today.
            now1.add(Calendar.DAY_OF_YEAR, -nrdays);
            long start1 = now1.getTimeInMillis(); // дата начала
            Application weekApplication = new Application(AppFragment.application.getUid());
            Device.getInstance(context).readUidData(weekApplication, "W", start1, System.currentTimeMillis());
            Device.getInstance(context).readUidData(weekApplication, "M", start1, System.currentTimeMillis());
            long weekMobile = weekApplication.getTotal();

            // todayTotalMobile and weekTotalMobile stay 0 here, so today and week are the two sums
            // read above.
            today = todayTotalMobile + todayMobile;
            week = weekTotalMobile + weekMobile;

            return null;
        }
    }

    /**
     * Estimates the clicked app's traffic from running and stored figures, then adds to the app's
     * figure a share of the gap between the entity figures and the all-app totals.
     */
    public class AsyncLoadApplications extends AsyncTask<String, Void, String> {

        Context context;

        public void setContext(Context cx) {
            context = cx;
        }

        @Override
        protected String doInBackground(String... isBackground) {

            if (getActivity() != null && getActivity().getApplicationContext() != null && context == null) {
                context = getActivity().getApplicationContext();
            } else if((getActivity() == null || (getActivity() != null && getActivity().getApplicationContext() == null)) && context == null) {
                return "";
            }

            Preference pref = new Preference(context);
            // No clamp here: a negative nrdays takes the nrdays <= 0 branches below.
            int nrdays =  pref.readInt("KAPSD");

            // Running traffic of the clicked app; null ends the task with "".
            Application todayApplication = ServiceStub.getAppTrafficRunning(context, AppFragment.application);

            if (todayApplication == null)
                return "";

            // Stored traffic of the app for the period arguments 0 and 6, then the same for all
            // apps together. The "today" figures use 0 and the "week" figures use 6.
            Application weekApplication = ServiceStub.getAppPeriodTraffic(getContext(), AppFragment.application.getUid(), 0);
            Application monthweekApplication = ServiceStub.getAppPeriodTraffic(getContext(), AppFragment.application.getUid(), 6);
            Application totalweekApplication = ServiceStub.getTotalAppPeriodTraffic(getContext(), 0);
            Application totalmonthweekApplication = ServiceStub.getTotalAppPeriodTraffic(getContext(), 6);

            long runnningTodayMobile = todayApplication.getMobileTotal();
            long runnningTodayWireless = todayApplication.getWirelessTotal();

            Application totalApplication = ServiceStub.getTotalAppRunningTraffic(getContext());
            long runningTotalMobile = totalApplication.getMobileTotal();
            long runningTotalWireless = totalApplication.getWirelessTotal();

            // Each figure is running traffic plus a stored period: todayMobile uses period 0,
            // weekMobile uses period 6, and the all-app totals follow the same pattern.
            long todayMobile = runnningTodayMobile + weekApplication.getMobileTotal();
            long weekMobile = runnningTodayMobile + monthweekApplication.getMobileTotal();
            long weekTotalMobile = runningTotalMobile + totalweekApplication.getMobileTotal();
            long monthweekTotalMobile = runningTotalMobile + totalmonthweekApplication.getMobileTotal();
            long todayAllowedTotal = DataContext.getInstance(getContext()).getMobileEntity().getDayTraffic();
            long weekAllowedTotal =  DataContext.getInstance(getContext()).getMobileEntity().getLastWeekTransfer();

            // Each value is the mobile entity's figure minus the matching all-app total; it is
            // positive only when the entity counted more than the apps.
            long todayTotalMobile   = todayAllowedTotal - weekTotalMobile;
            long weekTotalMobile1   = weekAllowedTotal - monthweekTotalMobile;

            if (nrdays > 0) {

                // The app gets a share of that difference equal to its share of the all-app total.
                // Example: todayMobile 300 of 1000 with 500 left gives 300*100/1000 = 30 percent,
                // then 30*500/100 = 150, so todayMobile becomes 450.
                if(weekTotalMobile > 0 && todayMobile < weekTotalMobile && todayTotalMobile > 0) {
                    float temp = (float) (todayMobile * 100 / weekTotalMobile) * todayTotalMobile / 100f;
                    if (temp < (float) 0.0)
                        temp = 0.0f;
                    todayMobile += temp;
                }


            } else if(nrdays <= 0) {
                // With no period set, today is the smaller of the mobile entity's day figure and
                // the app's own mobile total.
                if(DataContext.getInstance(context).getMobileEntity().getDayTraffic() < AppFragment.application.getMobileTotal())
                    todayMobile = DataContext.getInstance(context).getMobileEntity().getDayTraffic();
                else
                    todayMobile = AppFragment.application.getMobileTotal();
            }

            if(nrdays != 6) {

                if (monthweekTotalMobile > 0 && weekMobile < monthweekTotalMobile && weekTotalMobile1 > 0) {
                    // The same share rule applies to the period: weekMobile 200 of 2000 with 400
                    // left gives 10 percent, which adds 40.
                    float temp = (float) (weekMobile * 100 / monthweekTotalMobile) * weekTotalMobile1 / 100f;

                    weekMobile += temp;
                    if(temp < 0.0f)
                        temp = 0.0f;

                    // Below 6 days the period figure is raised to at least the app's mobile total.
                    if(nrdays < 6)
                        if (weekMobile < AppFragment.application.getMobileTotal())
                            weekMobile = AppFragment.application.getMobileTotal();
                }

            }

            else if (nrdays == 6) {
                // With exactly 6 days the app's own mobile total is used as it is.
                weekMobile = AppFragment.application.getMobileTotal();
            }

            // The period never shows less than today.
            if (todayMobile > weekMobile)
                weekMobile = todayMobile;

            // Wireless repeats the mobile steps, using the wireless totals and the wireless
            // entity.
            long todayWireless = runnningTodayWireless + weekApplication.getWirelessTotal();

            long weekWireless = runnningTodayWireless + monthweekApplication.getWirelessTotal();
            long weekTotalWireless = runningTotalWireless + totalweekApplication.getWirelessTotal();

            long monthweekTotalWireless = runningTotalWireless + ServiceStub.getTotalAppPeriodTraffic(getContext(), 6).getWirelessTotal();
            long todayAllowedTotalWireless = DataContext.getInstance(getContext()).getWirelessEntity().getDayTraffic();
            long weekAllowedTotalWireless =  DataContext.getInstance(getContext()).getWirelessEntity().getLastWeekTransfer();

            long todayTotalWireless = todayAllowedTotalWireless - weekTotalWireless;
            long weekTotalWireless1 = weekAllowedTotalWireless - monthweekTotalWireless;

            if (nrdays > 0) {

                if(weekTotalWireless > 0 && todayWireless < weekTotalWireless && todayTotalWireless > 0) {
                    // Long division truncates the percent: todayWireless 50 of 400 with 80 left
                    // gives 12 rather than 12.5, and 12*80/100 = 9.6. The long += float narrows
                    // 59.6 to 59, so 9 is added.
                    float temp = (float) (todayWireless * 100 / weekTotalWireless) * todayTotalWireless / 100f;
                    if (temp < (float) 0.0)
                        temp = 0.0f;
                    todayWireless += temp;
                }

            } else if(nrdays <= 0) {
                if(DataContext.getInstance(context).getWirelessEntity().getDayTraffic() < AppFragment.application.getWirelessTotal())
                    todayWireless = DataContext.getInstance(context).getWirelessEntity().getDayTraffic();
                else
                    todayWireless = AppFragment.application.getWirelessTotal();
            }

            if(nrdays != 6) {

                if (monthweekTotalWireless > 0 && weekWireless < monthweekTotalWireless && weekTotalWireless1 > 0) {
                    float temp = (float) (weekWireless * 100 / monthweekTotalWireless) * weekTotalWireless1 / 100f;
                    if(temp < 0.0f)
                        temp = 0.0f;
                    weekWireless += temp;

                    if(nrdays < 6) {
                        if (weekWireless < AppFragment.application.getWirelessTotal())
                            weekWireless = AppFragment.application.getWirelessTotal();
                    }
                }

            } else if (nrdays == 6) {
                weekWireless = AppFragment.application.getWirelessTotal();
            }

            if (todayWireless > weekWireless)
                weekWireless = todayWireless;

            // The popup values are mobile plus wireless.
            today = todayMobile + todayWireless;
            week = weekMobile + weekWireless;

            return null;
        }

        @Override
        protected void onPostExecute(String results) {

            Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("popup://aps"));
            intent.putExtra("today", today);
            intent.putExtra("week", week);
            intent.putExtra("name", application.getName());
            // Started from the task's context: the page may have left its activity meanwhile.
            context.startActivity(intent);
            // The computed today sum is kept on the clicked Application after the popup starts.
            application.setToday(today);
        }
    }
}
