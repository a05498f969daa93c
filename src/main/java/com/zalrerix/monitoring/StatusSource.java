/*
 * Describes one status item by its label, its description and a builder for its detailed report.
 */
package com.zalrerix.monitoring;

public interface StatusSource {
    String getLabel();

    String getDescription();

    ReportBuilder getDetails();
}
