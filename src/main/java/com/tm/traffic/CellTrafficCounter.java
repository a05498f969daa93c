/*
 * Accumulates, for one cell id, an amount and a change count for each hour slot, keyed as
 * dayOfYear*100 + hourOfDay (February 1 at 14:00 gives 3214). update resets both counters when a
 * new hour begins, adds the amount and records the slot for the current hour. appendTo serialises
 * the slots whose amount is non-zero. The methods that use the shared Calendar are synchronized.
 */
package com.tm.traffic;

import android.util.SparseArray;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CellTrafficCounter {

    private long lastTime;

    private long accumulatedTime;

    private int changeCount;

    private String cellId;

    SparseArray cellSlots = null;
    private Calendar calendar = GregorianCalendar.getInstance();

    public CellTrafficCounter(final String cellId) {
        this.cellSlots = new SparseArray(1);
        this.cellId = cellId;
    }

    /**
     * Starts with changeCount 1; the one-argument constructor leaves all counters at 0.
     */
    public CellTrafficCounter(final String cellId,
            long lastTime) {
        this.cellSlots = new SparseArray(1);
        this.cellId = cellId;
        this.lastTime = lastTime;
        this.accumulatedTime = 0L;
        this.changeCount = 1;
    }

    /**
     * Stores accumulatedTime divided by 1000 (truncated to int) and changeCount in the slot for
     * the hour of timestamp, overwriting earlier values for that hour.
     */
    private synchronized void recordHour(long timestamp) {
        this.calendar.setTimeInMillis(timestamp);
        int dayOfYear = this.calendar.get(Calendar.DAY_OF_YEAR);
        int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        int key = dayOfYear * 100 + hour;
        IntPair slot = (IntPair) this.cellSlots.get(key);
        if (slot == null) {
            slot = new IntPair();
            slot.first = (int) (this.accumulatedTime / 1000L);
            slot.second = this.changeCount;
            this.cellSlots.put(key, slot);
        } else {
            slot.first = ((int) (this.accumulatedTime / 1000L));
            slot.second = this.changeCount;
        }
    }

    /**
     * Compares the day of year and the hour of day, so the same hour on different days counts as changed.
     */
    private synchronized boolean hourChanged(final long timestamp1, final long timestamp2) {
        this.calendar.setTimeInMillis(timestamp2);
        int hour1 = this.calendar.get(Calendar.DAY_OF_YEAR) * 100 + this.calendar.get(Calendar.HOUR_OF_DAY);
        this.calendar.setTimeInMillis(timestamp1);
        int hour2 = this.calendar.get(Calendar.DAY_OF_YEAR) * 100 + this.calendar.get(Calendar.HOUR_OF_DAY);
        return hour1 != hour2;
    }

    public final SparseArray getSlots() {
        return this.cellSlots;
    }

    public final void putSlot(int key, int first, int second) {
        IntPair slot = new IntPair();
        slot.first = first;
        slot.second = second;
        this.cellSlots.put(key, slot);
    }

    /**
     * The cellId argument is used as a time: hourChanged compares its hour slot with now's, and a
     * value different from lastTime counts as a change. Example: update(30000, t, now), with t in
     * the same hour as now and t != lastTime, adds 30000 and increments changeCount.
     */
    public final void update(final long timestamp, final long cellId,
          final long now) {
        if (hourChanged(cellId, now)) {
            this.accumulatedTime = 0L;
            this.changeCount = 0;
        }
        this.accumulatedTime += timestamp;
        if (this.lastTime != cellId) {
            this.changeCount += 1;
        }
        recordHour(now);
        this.lastTime = now;
    }

    /**
     * Writes n{cellId} followed by e{key|first|second} for each slot in ascending key order, e.g.
     * e{3214|90|3}; slots whose first value is 0 are left out.
     */
    public final void appendTo(final StringBuilder buffer) {
        String p = "|";
        String e = "}";
        String eq = "{";
        buffer.append("n" + eq + this.cellId + e);
        for (int i = 0; i < this.cellSlots.size(); i++) {
            IntPair slot = (IntPair) this.cellSlots.valueAt(i);
            if (slot.first > 0) {
                String s1 = String.valueOf(this.cellSlots.keyAt(i));
                String s2 = String.valueOf(slot.first);
                String s3 = String.valueOf(slot.second);
                buffer.append("e" + eq + s1 + p + s2 + p + s3 + e);
            }
        }
    }

    public final String getCellId() {
        return this.cellId;
    }
}
