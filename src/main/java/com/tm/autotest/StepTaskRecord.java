package com.tm.autotest;

/**
 * <p>
 * <h1>StepTaskRecord</h1> This class is a specialized descendant of the class
 * {@link TaskRecord}. It includes a string array holding step results, which
 * are appended to the log and CSV file entries.
 * </p>
 *
 * @see TaskRecord
 */
public final class StepTaskRecord extends TaskRecord {

    /**
     * Each element becomes one extra column after the fixed ones. The default single empty string
     * adds a trailing empty column, so a CSV line ends with ";".
     */
    public String[] steps;

    public StepTaskRecord(AutoTask task) {
        super(task);
        this.steps = new String[] {
            ""
        };
    }

    /**
     * Uses the same separators as the base lines, "|" for log and ";" for CSV.
     */
    @Override
    final String toLogString() {
        StringBuilder entry = this.toLogLine();
        for (String str : this.steps) {
            entry.append("|").append(str);
        }
        return entry.toString();
    }

    @Override
    final String toCsvString() {
        StringBuilder entry = this.toCsvLine();
        for (String str : this.steps) {
            entry.append(";").append(str);
        }
        return entry.toString();
    }

}
