/*
 * AsyncTask whose background step returns an empty string and whose post-execute step does
 * nothing. execute picks an executor based on the task's current status.
 */
package com.elreNia.service;

import android.os.AsyncTask;

public class AsyncLoad extends AsyncTask<String, Void, String> {

    public void execute() {
        if (getStatus() == Status.FINISHED
                || getStatus() == Status.RUNNING) {
            super.execute();
        } else {
            // A pending task goes to AsyncTask's shared thread pool, where it can run in parallel
            // with other tasks.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }


    @Override
    protected String doInBackground(String... params) {

        return "";
    }

    @Override
    protected void onPostExecute(String result) {

    }
}
