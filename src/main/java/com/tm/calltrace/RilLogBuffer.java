package com.tm.calltrace;

import com.tm.database.CodecUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the given timestamps to indices of log data points
 */
public final class RilLogBuffer {
    protected List entries;
    private final int capacity = 100;
    private int count;
    private boolean wrapped;

    public RilLogBuffer() {
        this.entries = new ArrayList(this.capacity);
        this.count = 0;
        this.wrapped = false;
    }

    /**
     * Serialize the data
     */
    public final String serialize() {
        // Output is "v{1}" followed by one "ss{hexTimestamp|index}" per slot. After wrapping, the
        // slots come out in storage order, not time order.
        StringBuilder out = new StringBuilder();

        out.append("v{1}");

        for (TimedSlot item : (List<TimedSlot>)this.entries) {
            out.append("ss{" + CodecUtils.toHex(item.getTimestamp()) + "|" +
                       item.getIndex() + "}");
        }

        return out.toString();
    }

    /**
     * Adds a new entry to the ring buffer
     */
    public final void recordSignal(long ts, int index) {
        // An entry less than 1000 ms after the most recent slot is dropped. With the last slot at
        // 5000, an entry at 5800 is dropped and one at 6000 is kept.
        if (this.entries == null || ((this.count > 0 || this.wrapped) &&
                ts - ((TimedSlot)this.entries.get((this.count + this.capacity - 1) % this.capacity)).getTimestamp() < 1000L)) {
            return;
        } else {
            TimedSlot newSlot = new TimedSlot(this, ts, index);
            // Once the buffer is full, the oldest slot is overwritten
            if (this.wrapped) {
                // After wrapping, set replaces the oldest slot in place, so the list never grows
                // past 100 entries.
                this.entries.set(this.count, newSlot);
            } else {
                this.entries.add(this.count, newSlot);
            }
            this.count++;
            if (this.count == this.capacity) {
                // The write position returns to 0 after 100 entries.
                this.count = 0;
                this.wrapped = true;
            }
        }
    }
}
