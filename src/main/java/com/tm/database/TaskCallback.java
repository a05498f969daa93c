/*
 * Callback contract with a reset, a readiness query and delivery of a StatsDao result.
 */
package com.tm.database;

public interface TaskCallback {

    public void reset();

    public boolean isReady();

    public void onResult(StatsDao statsDao);

}
