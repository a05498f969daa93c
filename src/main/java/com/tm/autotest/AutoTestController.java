package com.tm.autotest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tm.database.NetworkUtils;
import com.tm.notification.ConditionFailureNotifier;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the alarm broadcasts for test tasks and, as a TaskListener itself, passes every task
 * callback on to its registered listeners.
 */
public class AutoTestController extends BroadcastReceiver implements TaskListener {

    /**
     * Static, so every controller instance shares this lock for its listener list.
     */
    private static final Object lock = new Object();
    private Context context;
    private List<TaskListener> listeners;
    private TaskStore config;
    private TaskLog taskLog;
    private String startTsSuffix;
    private String stopTsSuffix;

    /**
     * <p/>
     * The controller uses callbacks defined by {@link TaskListener} to signal
     * the start, finish or abort of a test task.</p>
     *
     * @see TaskListener
     */
    public AutoTestController() {
        super();
        this.startTsSuffix = "_start_ts";
        this.stopTsSuffix = "_stop_ts";
        // This context, not the one given to onReceive, is used to register and unregister the
        // receiver.
        this.context = CoreMediator.getContext();
        this.taskLog = new TaskLog();
        this.listeners = new ArrayList<>();
    }

    /**
     * The {@link BroadcastReceiver} implementation of onReceive() handles the
     * wakeup actions for test tasks. The task matching the action and the
     * task id of the intent gets its {@link TaskRecord} and, if it may run,
     * its runner thread, which is then started together with a timeout task.
     * <p/>
     * <p/>
     * If the task is already running, or in a queued task configuration
     * another task is still running, then this task will be stopped.</p>
     *
     * @see TestRunner
     * @see TaskRecord
     */
    @Override
    public void onReceive(Context c, Intent intent) {
        InterruptibleThread thread = null;
        TestRunner testRunner = null;
        TimeoutTask timeoutTask = null;
        AutoTask task = null;
        String action = intent.getAction();
        if (action == null) return;
        boolean hasTaskKey = false;
        // The action must match a configured task key and the extra must match a task id;
        // otherwise the broadcast is ignored.
        if (config != null && config.tasks != null && !config.tasks.isEmpty()) {
            for (AutoTask current : config.tasks) {
                if (current.getTaskKey().equals(action)) {
                    hasTaskKey = true;
                    break;
                }
            }
        }
        if (hasTaskKey && intent.hasExtra("TASK_EXTRA")) {
            long id = intent.getLongExtra("TASK_EXTRA", 0);
            if (config != null && config.tasks != null && !config.tasks.isEmpty()) {
                for (AutoTask current : config.tasks) {
                    if (current.id == id) {
                        task = current;
                        break;
                    }
                }
            }
            if (task != null && task.running) {
                // A run still in progress keeps its thread, logger and timeout; only the next
                // alarm is armed when tasks are not queued.
                if (!config.tasksQueued) {
                    scheduleAlarm(task);
                }
            } else if (task != null) {
                // Speed test tasks run through a TestRunner and call tasks through a
                // CallController, each on its own thread. Other types get a plain TaskRecord,
                // thread stays null, and no timeout starts.
                switch (task.type) {
                    case SPEEDTEST:
                    case AUTOSPEEDTEST:
                        task.logger = new AutoTestTaskImpl(task);
                        boolean runnable = checkDependencies(task);
                        if (runnable) {
                            testRunner = new TestRunner(this, task);
                            thread = new InterruptibleThread(new ControllerLooperRunnable(
                                    this,
                                    testRunner));
                            thread.runner = testRunner;
                        } else {
                            // A blocked task is reported stopped at once, which
                            // logs it and, when queued, schedules the next task.
                            onTaskStopped(task);
                        }
                        break;
                    case VIDEOTEST:
                    case CALLEVENT:
                        task.logger = new StepTaskRecord(task);
                        runnable = checkDependencies(task);
                        if (runnable) {
                            CallController videoRunner = new CallController(this, task);
                            thread = new InterruptibleThread(new CallControllerRunnable(
                                    this,
                                    videoRunner));
                            thread.controller = videoRunner;
                        } else {
                            onTaskStopped(task);
                        }
                        break;
                    default:
                        task.logger = new TaskRecord(task);
                        break;
                }
                // Overwritten even with null, so the task never keeps the thread of an earlier
                // run.
                task.thread = thread;
                timeoutTask = new TimeoutTask(this, task);
                task.timeoutTask = timeoutTask;
                // The timeout runs only together with a started thread.
                if (thread != null) {
                    thread.start();
                    timeoutTask.execute();
                }
                // schedule next task execution only if tasks are not
                // queued! with queued configuration scheduling is done in the
                // onTaskCompleted() and onTaskStopped() methods.
                if (!config.tasksQueued) {
                    scheduleAlarm(task);
                }
            }
        }
    }

    // ==========================================================================
    // TaskListener Interface (TaskController callbacks)
    // ==========================================================================

    @Override
    public final void onTaskStarted(AutoTask task) {
        if (task != null) {
            dispatchEvent(LogEvent.START, task);

            // Listeners are notified before running is set, so they still see the previous state.
            task.running = true;
            task.logger.update(task);
            new StringBuilder().append("task started: ").append(task.logger.toCsvString());
            recordStart(task);
        }
    }

    @Override
    public final void onTaskStopped(AutoTask task) {
        if (taskLog != null && task != null) {
            dispatchEvent(LogEvent.STOP, task);

            // The final state goes into the logger before the entry is added; reset() runs only
            // after logging.
            task.finished = true;
            task.logger.update(task);
            taskLog.addEntry(task.logger);
            new StringBuilder().append("task aborted - addLogEntry: ").append(task.logger
                    .toCsvString());
            task.reset();
            // schedule next task execution only if tasks are queued
            if (config.tasksQueued) {
                // scheduleNext() looks the task up in config.tasks, so it must still be in the
                // list.
                scheduleNext(task);
            }
            recordStop(task);
        }
    }

    @Override
    public final void onTaskCompleted(AutoTask task) {
        if (taskLog != null && task != null) {
            dispatchEvent(LogEvent.COMPLETE, task);

            task.finished = true;
            task.logger.update(task);
            taskLog.addEntry(task.logger);
            new StringBuilder().append("task finished - addLogEntry: ").append(task.logger
                    .toCsvString());
            task.reset();
            // schedule next task execution if tasks are queued
            if (config.tasksQueued) {
                scheduleNext(task);
            }
            recordStop(task);
        }
    }

    /**
     * Aborted only notifies listeners; the task is not finished, logged or rescheduled. TestRunner
     * sends this before each test phase.
     */
    @Override
    public final void onTaskAborted(AutoTask task) {
        if (task != null) {
            dispatchEvent(LogEvent.ABORT, task);
        }
    }

    // ==========================================================================
    // Controller Methods
    // ==========================================================================

    /**
     * Registers the object as a BroadcastReceiver for all defined test
     * tasks. If the task configuration is queued, then an alarm will be set
     * for the very first task in the queue, otherwise for every task. The
     * start and stop timestamps of all tasks are recorded.
     *
     * @see #cancel()
     */
    public final void start() {
        // With no config or an empty task list nothing is registered or scheduled.
        if (config != null && config.tasks != null) {
            if (!config.tasks.isEmpty()) {
                IntentFilter filter = new IntentFilter();
                for (AutoTask task : config.tasks) {
                    String key = task.getTaskKey();
                    filter.addAction(key);
                }
                // The task actions are the app's own, sent only by its alarms.
                if (context != null) context.registerReceiver(this, filter,
                        Context.RECEIVER_NOT_EXPORTED);
                // Queued mode arms only the first task; the chain continues from scheduleNext()
                // after each stop or completion.
                if (config.tasksQueued) {
                    // pick first task in queue
                    scheduleAlarm(config.tasks.get(0));
                } else {
                    for (AutoTask task : config.tasks) {
                        scheduleAlarm(task);
                    }
                }
                // Both timestamps start as the current time.
                for (AutoTask task : config.tasks) {
                    recordStart(task);
                    recordStop(task);
                }
            }
        }
    }

    /**
     * This method will unregister the object as a BroadcastReceiver for the
     * test tasks, cancel all alarms previously scheduled and reset the task
     * timestamps. The listeners stay, so an open screen keeps getting the
     * events of the next configuration.
     *
     * @see #start()
     */
    public final void cancel() {
        // With no config or no tasks this does nothing at all.
        if (config != null && config.tasks != null) {
            if (!config.tasks.isEmpty()) {
                for (AutoTask task : config.tasks) {
                    PendingIntent pending = createPendingIntent(task);
                    if (pending != null) {
                        AlarmManager mgr = NetworkUtils.getAlarmManager();
                        mgr.cancel(pending); // even if not set
                    }
                    new StringBuilder().append("canceled alarm for task: ").append(task
                            .type.toString());
                }
                // unregisterReceiver() throws IllegalArgumentException when the receiver is not
                // registered; the exception is logged and cancel continues.
                try {
                    if (context != null) context.unregisterReceiver(this);
                } catch (Exception ex) {
                    CoreMediator.logError(ex);
                }
                resetTimestamps();
            }
        }
    }

    /**
     * Reset the timestamps of the last run of a certain task.
     */
    private void resetTimestamps() {
        // Covers every TaskType, configured or not, committing once per type.
        PrefsEditor prefs = new PrefsEditor();
        for (TaskType type : TaskType.copyValues()) {
            prefs.putLong(type.toString() + startTsSuffix, 0);
            prefs.putLong(type.toString() + stopTsSuffix, 0);
            prefs.commit();
        }
    }

    /**
     * Passes the given task event on to all registered listeners.
     */
    private void dispatchEvent(int events, AutoTask task) {
        // Listeners are called while the lock is held and the list is iterated, so a callback must
        // not add or remove listeners.
        synchronized (lock) {
            if (!listeners.isEmpty()) {
                for (TaskListener listener : listeners) {
                    if (events == LogEvent.START) {
                        listener.onTaskStarted(task);
                    } else if (events == LogEvent.STOP) {
                        listener.onTaskStopped(task);
                    } else if (events == LogEvent.COMPLETE) {
                        listener.onTaskCompleted(task);
                    } else if (events == LogEvent.ABORT) {
                        listener.onTaskAborted(task);
                    }
                }
            }
        }
    }

    /**
     * Add a listener for task events.
     *
     * @param listener object
     * @see #removeListener(TaskListener)
     */
    public final void addListener(TaskListener listener) {
        synchronized (lock) {
            // A listener already in the list is not added twice.
            if (listeners.isEmpty()) {
                listeners.add(listener);
            } else if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Remove a listener for task events.
     *
     * @param listener object
     * @see #addListener(TaskListener)
     */
    public final void removeListener(TaskListener listener) {
        synchronized (lock) {
            if (!listeners.isEmpty()) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * The method checks whether the task may run in the given task
     * configuration. A task that is already running may not run again.
     * <p/>
     * <p/>
     * If the configuration is queued and another task in the queue is still
     * running, then this task is marked as blocked by that task.</p>
     *
     * @param task
     * @return whether the task may run
     */
    private boolean checkDependencies(AutoTask task) {
        boolean runnable = true;
        AutoTask blocker = null;
        // A missing config counts as not queued.
        boolean queued = (config == null || !config.tasksQueued) ? false : true;
        if (!task.running) { // checking only makes sense if we are not running
            if (queued) {
                if (config != null && config.tasks != null && !config.tasks
                        .isEmpty()) {
                    for (AutoTask current : config.tasks) {
                        // The first task that is running and not finished blocks this one.
                        if (current.running && !current.finished) {
                            blocker = current;
                            break;
                        }
                    }
                }
                if (blocker != null) {
                    TaskState state = TaskState.BLOCKED;
                    runnable = false;
                    // The blocker's type and id are kept in the logger's targetType and elapsed
                    // fields.
                    task.logger.targetType = blocker.type;
                    task.logger.elapsed = blocker.id;
                    task.state = state;
                }
            }
        } else {
            runnable = false;
        }
        return runnable;
    }

    private void scheduleNext(AutoTask task) {
        if (task != null && config != null) {
            List<AutoTask> tasks = config.tasks;
            if (tasks != null && !tasks.isEmpty()) {
                int index = tasks.indexOf(task);
                // Wraps around: with three tasks, finishing index 2 arms index 0. A task not in
                // the list gives -1, so index 0 is armed too.
                if (index == tasks.size() - 1) {
                    // last task finished, return with first
                    scheduleAlarm(tasks.get(0));
                } else {
                    scheduleAlarm(tasks.get(index + 1));
                }
            }
        }
    }

    /**
     * Start the alarm that will wakeup the device for the specified test task.
     *
     * @param task
     */
    private static void scheduleAlarm(AutoTask task) {
        long interval = task.executionPeriod;
        // executionPeriod is the value handed to setExactAlarm().
        NetworkUtils.setExactAlarm(createPendingIntent(task), interval);
    }

    /**
     * Create a PendingIntent for the test task.
     *
     * @param task
     * @return a PendingIntent
     */
    private static PendingIntent createPendingIntent(AutoTask task) {
        PendingIntent pending = null;
        // onReceive matches the action against the task key and the extra against the id. Request
        // code and flags are equal for every task, so the PendingIntents differ only by action;
        // cancel() rebuilds an equal one to cancel the alarm.
        Intent intent = new Intent(task.getTaskKey());
        intent.putExtra("TASK_EXTRA", task.id);
        pending = PendingIntent.getBroadcast(
                CoreMediator.getContext(),
                1, intent, PendingIntent.FLAG_IMMUTABLE);
        return pending;
    }

    private void recordStart(AutoTask task) {
        PrefsEditor prefs = new PrefsEditor();
        String key = task.type.toString() + this.startTsSuffix;
        prefs.putLong(key, System.currentTimeMillis());
        prefs.commit();
    }

    private void recordStop(AutoTask task) {
        PrefsEditor prefs = new PrefsEditor();
        String key = task.type.toString() + this.stopTsSuffix;
        prefs.putLong(key, System.currentTimeMillis());
        prefs.commit();
    }

    /**
     * 0 when never recorded or after cancel() reset the timestamps.
     */
    public final long getStopTime(TaskType type) {
        String key = type.toString() + stopTsSuffix;
        return PrefStore.getLong2(key, 0);
    }

    public final TaskLog getTaskLog() {
        return this.taskLog;
    }

    /**
     * Cancels the current configuration and stores the given one.
     */
    public final void configure(TaskStore config) {
        // cancel() still works on the old config, dropping its alarms and receiver before the
        // swap. The new config must not be null.
        this.cancel();
        this.config = config;
        this.config.save();
    }

    /**
     * Removes all tasks and disables queueing.
     */
    public final void clearTasks() {
        // Alarms and the receiver stay as they are; the saved config is emptied too, so a restart
        // does not bring the tasks back.
        if (this.config != null) {
            if (this.config.tasks != null && !this.config.tasks.isEmpty()) {
                this.config.tasks.clear();
            }
            this.config.tasksQueued = false;
            this.config.save();
        }
    }

    /**
     * Takes up the tasks saved before the process ended and arms them again, with the failure
     * notification the screens add when they schedule tasks.
     */
    public final void restore() {
        TaskStore stored = TaskStore.load();
        if (!stored.tasks.isEmpty()) {
            configure(stored);
            start();
            addListener(new ConditionFailureNotifier());
        }
    }

}
