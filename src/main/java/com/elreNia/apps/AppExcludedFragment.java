/*
 * One page of a two-page list of applications to exclude: position 0 shows
 * AppTrafficExcludeActivity's user apps, and any other position shows its system apps. When a page
 * is destroyed it writes the uids of its excluded apps to the "MEA" preference. The static
 * firstSaved flag lets the two pages take turns: the first writes its part, and the second appends
 * its own and closes the value with "#". A value that already holds "#" is complete and is cleared
 * when the next round starts.
 */
package com.elreNia.apps;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elreNia.base.Application;
import com.elreNia.base.MyCustomExcludedAdapter;
import com.elreNia.util.Preference;

import java.util.ArrayList;

public final class AppExcludedFragment extends Fragment {

    public int position;
    ListView list;
    /**
     * Shared by every page; each newInstance sets it again from the activity instance.
     */
    static Preference pref;
    // True once the first page of the current pair has written its part to MEA.
    static boolean firstSaved;

    static public AppExcludedFragment newInstance(int position) {
        AppExcludedFragment f = new AppExcludedFragment();
        f.position = position;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        f.setArguments(arguments);

        pref = new Preference(AppTrafficExcludeActivity.getInstance());

        return f;
    }

    public void onDestroy() {

        String tosave = "";
        String tmp = pref.readString("MEA");
        // A "#" marks a finished pair from an earlier round, so the new round starts from an empty
        // value.
        if(tmp.contains("#"))
            pref.writeString("MEA", "");

        // If no view was created, nothing is written and firstSaved keeps its value.
        if(list != null) {
            for (int i = 0; i < list.getCount(); i++) {
                Application app = (Application) list.getItemAtPosition(i);
                if (app.isExcluded()) {
                    // Each excluded app adds "uid;", such as "10050;".
                    tosave += app.getUid() + ";";

                    // A shared uid other than -1 is written after the app's own uid.
                    if (app.getUidShared() != -1)
                        tosave += app.getUidShared() + ";";
                }
            }

            tmp = pref.readString("MEA");

            // The first page always writes its part, even when empty, so the second page
            // appends its list and "#"; with nothing excluded on either page MEA stays empty.
            if (firstSaved && !tmp.contains("#")) {
                firstSaved = false;
                tmp += tosave;
                pref.writeString("MEA", tmp.length() > 0 ? tmp + "#" : "");
            } else {
                firstSaved = true;
                pref.writeString("MEA", tosave);
            }
        }

        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle inState) {

        // A page the system makes again (a turn of the screen) takes its position from here.
        position = getArguments().getInt("position");
        list = new ListView(getActivity());

        list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { Color.rgb(100,100,100), Color.rgb(100,100,100)}));
        list.setDividerHeight(1);

        MyCustomExcludedAdapter adapter = createAdapter();
        list.setAdapter(adapter);

        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParam);
        layout.setGravity(Gravity.TOP);

        layout.addView(list);

        return layout;
    }

    public MyCustomExcludedAdapter createAdapter() {
        if (position == 0) {
            return new MyCustomExcludedAdapter(getActivity(), android.R.layout.simple_list_item_2, getUserList(), this.position);
        } else {
            return new MyCustomExcludedAdapter(getActivity(), android.R.layout.simple_list_item_2, getSystemList(), this.position);
        }
    }

    public Object[] getSystemList() {
        // A list not yet loaded gives an empty page instead of null.
        if(AppTrafficExcludeActivity.systemApps != null)
            return AppTrafficExcludeActivity.systemApps.toArray();
        else
            return new ArrayList<Application>().toArray();
    }

    public Object[] getUserList() {
        if(AppTrafficExcludeActivity.userApps != null)
            return AppTrafficExcludeActivity.userApps.toArray();
        else
            return new ArrayList<Application>().toArray();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty bundle gets one boolean, so the saved state is never empty.
        if (outState.isEmpty()) {
            outState.putBoolean("bug:fix", true);
        }
    }
}
