package com.tm.autotest;

/**
 * Callbacks for the events of a test task. onTaskAborted is sent before each step of a running
 * task.
 */
public interface TaskListener {

    void onTaskStarted(AutoTask task);

    void onTaskStopped(AutoTask task);

    void onTaskCompleted(AutoTask task);

    void onTaskAborted(AutoTask task);
}
