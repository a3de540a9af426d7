/*
 * Runs BaseService.refreshAllComponents on a background thread for the Context given at
 * construction. Because an AsyncTask instance can execute only once, execute starts a fresh copy
 * when this one is already running or finished.
 */
package com.elreNia.service;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncTaskUpdateMasterData extends AsyncTask<String, Void, String> {

    private Context context;
    private BaseService baseService;

    public void execute() {
        if (getStatus() == Status.FINISHED
                || getStatus() == Status.RUNNING) {
            // The new instance starts out pending, so its own execute takes the thread-pool
            // branch.
            new AsyncTaskUpdateMasterData(context).execute();
        } else {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public AsyncTaskUpdateMasterData(Context context) {
        this.context = context;
        // If this call creates the singleton, BaseService keeps the application context rather
        // than an Activity.
        baseService = BaseService.get(context.getApplicationContext());
    }

    @Override
    protected String doInBackground(String... params) {

        baseService.refreshAllComponents(context);

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
