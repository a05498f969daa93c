/*
 * Collects ready tasks and runs them one after another on a background thread against a data
 * helper. It reports the run's duration and success to a traffic tracker and to the stored phone
 * stats. Callers enqueue tasks and then call dispatch. dispatch starts a thread running run() only
 * when no earlier worker is still alive; otherwise it resets and drops the queued tasks. The
 * worker reference is static, so a busy runner makes dispatch refuse on every instance.
 */
package com.tm.database;

import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.PhoneStats;
import com.tm.traffic.TrafficTracker2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the queued tasks against the data helper on a background thread.
 * 
 */
public final class BackgroundTaskRunner implements Runnable
{
    private final StatsDao helper;

    private final TrafficTracker2 callback;

    /**
     * Raw list of TaskCallback objects. Only enqueue adds to it, and dispatch empties it when it
     * refuses to start.
     */
    private final List tasks;

    /**
     * Shared by all instances, so an alive worker from any runner counts as busy.
     */
    private static Thread worker = null;

    public BackgroundTaskRunner(final StatsDao helper, final TrafficTracker2 callback)
    {
        this.helper = helper;

        this.callback = callback;

        this.tasks = new ArrayList();
    }

    /**
     * Will clean up any passed task, if the previous task is still running.
     * 
     * @return true, if a new task has been started, false otherwise
     */
    public final boolean dispatch()
    {
        if(worker != null && worker.isAlive())
        {
            // Walks from the end so that each remove(i) leaves the lower indexes unchanged.
            for(int i = this.tasks.size() - 1; i >= 0; i--)
            {
                ((TaskCallback) this.tasks.get(i)).reset();
                this.tasks.remove(i);
            }
            return false;
        } else
        {
            // The new thread runs this instance's run() over this instance's task list.
            worker = new Thread(this);
            worker.start();
            return true;
        }
    }

    public final boolean enqueue(TaskCallback task)
    {
        // Null tasks and tasks that report not ready are refused with false.
        if(task != null && task.isReady())
        {
            this.tasks.add(task);
            return true;
        }
        return false;
    }

    @Override
    public final void run()
    {
        final long timestamp = System.currentTimeMillis();
        final long requestBackupStarted = System.nanoTime();

        boolean success = false;

        // A null or non-writable helper skips every task and counts as a failure.
        if(this.helper != null && this.helper.isWritable())
        {
            try
            {
                // An exception from any task stops the remaining ones, and the whole run counts as
                // failed.
                for(Iterator it = tasks.iterator(); it.hasNext();)
                {
                    TaskCallback task = (TaskCallback) it.next();
                    task.onResult(this.helper);
                }
                success = true;
            } catch(Exception e)
            {
                CoreMediator.logError(e);
                success = false;
            }
        } else
        {
            CoreMediator.logError(new Exception("DataHelper null or not ready!"));
            success = false;
        }

        final long requestBackupEnded = System.nanoTime();
        final long requestBackupDuration = (requestBackupEnded - requestBackupStarted);
        // Converts nanoseconds to milliseconds and truncates: 2,500,000 ns gives 2.5 and then 2.
        final int duration = (int) (requestBackupDuration / 1E06);
        // callback is dereferenced without a check, so it must be non-null.
        this.callback.recordBackupResult(duration, success);

        final int timediff = (int) (System.currentTimeMillis() - timestamp);

        PhoneStats prefs = CoreMediator.getPreferences();
        // Stores the wall-clock start time and the wall-clock length of the whole run, which
        // includes the callback above.
        prefs.setLastDataTime(timestamp);
        prefs.setLastSignal(timediff);

        if(!success)
        {
            prefs.recordService();
        }
    }
}
