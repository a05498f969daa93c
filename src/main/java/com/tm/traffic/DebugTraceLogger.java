/*
 * Status source labelled "DbgT" with description "v{1}" and no details, held as a lazily created
 * singleton. The static logValue stores label{formatted time} under the same key through
 * CoreMediator, independent of the instance and its enabled flag.
 */
package com.tm.traffic;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.ReportBuilder;
import com.zalrerix.monitoring.StatusSource;

public final class DebugTraceLogger implements StatusSource {
    private boolean enabled = false;

    private static DebugTraceLogger instance = null;

    public static DebugTraceLogger getInstance() {
        if (instance == null) {
            instance = new DebugTraceLogger();
        }
        return instance;
    }

    public static void logValue(final String label, final long value) {
        String timestamp = CodecUtils.formatTimestamp(value);
        String text = label + "{" + timestamp + "}";
        CoreMediator monitor = CoreMediator.getInstance();
        monitor.storeValue("DbgT", text);
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final String getLabel() {
        return "DbgT";
    }

    @Override
    public final String getDescription() {
        return "v{1}";
    }

    @Override
    public final ReportBuilder getDetails() {
        return null;
    }
}
