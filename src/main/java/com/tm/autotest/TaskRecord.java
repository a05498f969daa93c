package com.tm.autotest;

import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.BatteryState;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.PhoneStats;

/**
 * <h1>TaskRecord</h1>
 * <p/>
 * <p/>
 * This class represents a single log entry for a single task.</p>
 * <p/>
 * <p/>
 * Objects of this class are used as log entries and are managed by the
 * {@link TaskLog}.</p>
 *
 * @see TaskLog
 */
public class TaskRecord {

    public TaskType taskType;
    public long taskId;
    private long startTime;
    public long endTime;
    public boolean finished;
    public TaskState state;
    public TaskType targetType;
    public long elapsed;
    private int batteryStatus;
    private int batteryLevel;
    private int batteryTemp;
    private long cellId;
    private long signalValue;
    private int signalCount;
    private int cellCount;
    private int memPss;
    private int memPrivateDirty;
    private boolean radioOn;
    private int memSharedDirty;

    /**
     * @param task the {@link AutoTask} instance for which this {@link TaskRecord}
     *             shall be created.
     */
    public TaskRecord(AutoTask task) {
        super();
        // Defaults first; type and id come from the task when one is given.
        this.taskType = TaskType.UNDEFINED;
        this.taskId = 0L;
        this.startTime = 0L;
        this.endTime = 0L;
        this.finished = false;
        this.state = TaskState.INIT;
        this.targetType = TaskType.UNDEFINED;
        this.elapsed = 0L;
        // batteryTemp takes getStatus() and batteryStatus takes getPlugged(); the output columns
        // follow these fields.
        this.batteryLevel = BatteryState.getLevel();
        this.batteryTemp = BatteryState.getStatus();
        this.batteryStatus = BatteryState.getPlugged();
        this.radioOn = NetworkUtils.isDataConnected();
        this.signalValue = 0L;
        this.signalCount = 0;
        this.cellCount = 0;
        this.memPss = 0;
        this.memPrivateDirty = 0;
        this.memSharedDirty = 0;
        this.cellId = 0;
        this.startTime = System.currentTimeMillis();
        if (task != null) {
            this.taskType = task.type;
            this.taskId = task.id;
        }
        // update() also sets endTime, so a new record starts with endTime close to startTime.
        this.update(task);
    }

    /**
     * Fixed order of 19 columns shared by log and CSV lines. swap writes enum names and
     * true/false; otherwise ordinals and 1/0, so log lines depend on the enum declaration order.
     */
    private StringBuilder format(String separator, boolean swap) {
        TaskType[] types = TaskType.copyValues();
        TaskState[] states = TaskState.copyValues();
        StringBuilder item = new StringBuilder();
        // Appends the copyValues() element at the ordinal.
        if (swap) item.append(types[taskType.ordinal()]);
        else item.append(taskType.ordinal());
        item.append(separator).append(String.valueOf(taskId));
        item.append(separator).append(startTime);
        item.append(separator).append(endTime);
        if (swap) {
            item.append(separator).append(String.valueOf(finished));
            item.append(separator).append(states[state.ordinal()]);
            item.append(separator).append(types[targetType.ordinal()]);
        } else {
            item.append(separator).append(finished ? "1" : "0");
            item.append(separator).append(state.ordinal());
            item.append(separator).append(targetType.ordinal());
        }
        item.append(separator).append(elapsed);
        item.append(separator).append(batteryLevel);
        item.append(separator).append(batteryTemp);
        item.append(separator).append(batteryStatus);
        if (swap) item.append(separator).append(String.valueOf(radioOn));
        else item.append(separator).append(radioOn ? "1" : "0");
        item.append(separator).append(signalValue);
        item.append(separator).append(signalCount);
        item.append(separator).append(cellCount);
        item.append(separator).append(cellId);
        item.append(separator).append(memPss);
        item.append(separator).append(memPrivateDirty);
        item.append(separator).append(memSharedDirty);
        return item;
    }

    /**
     * @return a {@link StringBuilder} instance representing a single line in the
     * format for log file entries.
     */
    final StringBuilder toLogLine() {
        return format("|", false);
    }

    /**
     * @return a {@link StringBuilder} instance representing a single line in the
     * format for CSV file entries.
     */
    final StringBuilder toCsvLine() {
        return format(";", true);
    }

    /**
     * Refreshes the entry from the task and the current device state.
     */
    final void update(AutoTask task) {
        // With a null task only the device fields are refreshed; endTime, finished and state stay.
        if (task != null) {
            this.finished = task.finished;
            this.endTime = System.currentTimeMillis();
            this.state = task.state;
        }
        this.batteryLevel = BatteryState.getLevel();
        this.batteryTemp = BatteryState.getStatus();
        this.batteryStatus = BatteryState.getPlugged();
        this.radioOn = NetworkUtils.isDataConnected();
        final PhoneStats prefs = CoreMediator.getPreferences();
        if (prefs != null) {
            // Accumulated before reading, so autoSeconds is current.
            prefs.accumulateAutoSeconds();
            this.signalValue = prefs.autoSeconds;
            this.signalCount = prefs.parsCount;
            this.cellCount = prefs.pdrsCount;
        }
        // getMemoryUsage() is called once per field, so the three values (kB of PSS, private dirty
        // and shared dirty memory) can come from different calls.
        this.memPss = NetworkUtils
                .getMemoryUsage().first;
        this.memPrivateDirty = NetworkUtils
                .getMemoryUsage().second;
        this.memSharedDirty = NetworkUtils.getMemoryUsage().third;
        // cellId holds CoreMediator.getUptime().
        this.cellId = CoreMediator.getUptime();
    }

    /**
     * @return a human readable representation of the log entry
     */
    String toLogString() {
        return this.toLogLine().toString();
    }

    /**
     * @return a human readable representation of the CSV file entry
     */
    String toCsvString() {
        return this.toCsvLine().toString();
    }

}
