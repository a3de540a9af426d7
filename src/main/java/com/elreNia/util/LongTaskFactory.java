/*
 * Runs a LongTaskListener's perform method once on a background thread. progress builds a factory,
 * whose constructor wraps the listener in an ActionLongTaskListener Runnable, and startTask hands
 * that Runnable to a new single-thread executor.
 */
package com.elreNia.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LongTaskFactory
{

    static Exception exception; 
    
    LongTaskListener longTaskListener=null;
    boolean isDone = false;
    ActionLongTaskListener actionLongTaskListener;

    ExecutorService service;
    Object synchObject = new Object();
    
    boolean progressStart;
    
    
    public static void progress(LongTaskListener longTaskListener)
    {
        LongTaskFactory lt = new LongTaskFactory(longTaskListener);
        lt.startTask();
    }
    
    private void startTask()
    {
        // A fresh executor per task. Calling shutdown right after execute lets the queued task
        // finish and then ends the thread, so the caller never blocks.
        service = Executors.newSingleThreadExecutor();
        service.execute(actionLongTaskListener);
        service.shutdown();        
    }
    
    public LongTaskFactory( LongTaskListener longTaskListener)
    {
        this.longTaskListener = longTaskListener;
        this.actionLongTaskListener = new ActionLongTaskListener();
        
    }
    class ActionLongTaskListener implements Runnable
    {
        @Override
        public void run()
        {
            longTaskListener.perform();
        }
    }
}
