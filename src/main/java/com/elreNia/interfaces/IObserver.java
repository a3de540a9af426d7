/*
 * A refreshable component: update takes zero or more Contexts, and shutdownObserver shuts it down.
 */
package com.elreNia.interfaces;

import android.content.Context;

public interface IObserver {
    void update(Context... context);

    void shutdownObserver();
}
