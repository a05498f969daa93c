/*
 * Single-method source of report text, returned as a StringBuilder so callers can keep appending.
 */
package com.zalrerix.monitoring;

public interface ReportBuilder {
    StringBuilder buildReport();
}
