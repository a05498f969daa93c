package com.tm.autotest;

import android.content.Context;

import com.zalrerix.monitoring.CoreMediator;

import java.io.File;
import java.io.FileWriter;

/**
 * <h1>TaskLog</h1>
 * <p/>
 * Keeps the {@link TaskRecord} of every finished task run: each entry is appended as one line to
 * the log file ("|" separated) and one line to the CSV file (";" separated) in the app's files
 * directory.
 */
public final class TaskLog {

    static final String LOG_FILE = "autotest.log";
    static final String CSV_FILE = "autotest.csv";

    public TaskLog() {
        super();
    }

    final synchronized void addEntry(TaskRecord entry) {
        if (entry != null) {
            append(LOG_FILE, entry.toLogString());
            append(CSV_FILE, entry.toCsvString());
        }
    }

    private static void append(String name, String line) {
        Context context = CoreMediator.getContext();
        if (context != null) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(new File(context.getFilesDir(), name), true);
                writer.write(line);
                writer.write('\n');
            } catch (Exception ex) {
                CoreMediator.logError(ex);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception ex) {
                        CoreMediator.logError(ex);
                    }
                }
            }
        }
    }
}
