package com.tm.autotest;

/**
 * <h1>AutoTask</h1>
 * <p/>
 * A test task that the {@link AutoTestController} runs each time its alarm fires: a speed test
 * task with its {@link AutoTestSettings}, or a call task with its {@link CallConfig}.
 */
public final class AutoTask {

    private static long lastId = 0L;

    long id;
    TaskType type;
    TaskRecord logger;
    InterruptibleThread thread;
    TimeoutTask timeoutTask;
    boolean running;
    boolean finished;
    public TaskState state;
    public TaskResult result;
    public AutoTestSettings stConfig;
    public CallConfig callConfig;
    /**
     * Delay in ms from the alarm of one run to the next.
     */
    public long executionPeriod;
    /**
     * Number of runs, -1 for no limit.
     */
    public long executionTimes;
    /**
     * Seconds after which a running task is stopped; 0 for no timeout.
     */
    public int timeOutSec;
    /**
     * Ordinal of the {@link AutoTestKind} running now, -1 before the first one.
     */
    public int runIndex;

    public AutoTask(TaskType type) {
        super();
        this.id = nextId();
        this.type = type;
        this.state = TaskState.INIT;
        this.result = TaskResult.PASSED;
        this.executionTimes = -1L;
        this.runIndex = -1;
    }

    /**
     * Ids follow the clock, so a task made after a restart never takes the id of an older one.
     */
    private static synchronized long nextId() {
        long next = System.currentTimeMillis();
        if (next <= lastId) {
            next = lastId + 1;
        }
        lastId = next;
        return next;
    }

    /**
     * @return the broadcast action of this task's alarm; it is unique per task, because the
     * alarms' PendingIntents differ only by action.
     */
    public String getTaskKey() {
        return "com.tm.autotest." + type.toString() + "." + id;
    }

    public TaskType getType() {
        return this.type;
    }

    /**
     * Makes the task ready for its next run once the last one is logged.
     */
    void reset() {
        this.running = false;
        this.finished = false;
        this.state = TaskState.INIT;
        this.result = TaskResult.PASSED;
        this.runIndex = -1;
    }
}
