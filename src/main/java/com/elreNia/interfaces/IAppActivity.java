/*
 * Contract for a screen that builds a list adapter, exposes its ListView and returns an array of
 * app entries.
 */
package com.elreNia.interfaces;

import android.widget.ListAdapter;
import android.widget.ListView;

public interface IAppActivity {

    ListAdapter createAdapter();

    ListView getList();

    Object[] getAppList();
}
