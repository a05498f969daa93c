package com.tm.calltrace;

import android.telephony.SignalStrength;

import com.tm.database.CodecUtils;
import com.tm.database.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * History of signal strength values, including historic ones.
 */
public final class SignalHistory {

    /**
     * Fixed size of buffer.
     */
    private final int capacity = 2 * 60;
    /**
     * Fixed size of report.
     */
    private final int reportSize = 30;

    /**
     * List of {@link SignalEntry} items.
     */
    protected List entries = new ArrayList(capacity);

    /**
     * Next write position in the buffer.
     */
    private int head = 0;

    /**
     * Internal flag checking if the buffer has wrapped around.
     */
    private boolean wrapped = false;

    /**
     * Returns the string report of signal list.
     */
    public final String buildReport() {
        int index = 0;
        ArrayList timeIndices = new ArrayList(reportSize);
        Long first = new Long(0L);
        Long next;
        // walk backwards from the newest entry without moving the write position
        int cursor = head;
        for (int i = 0; i < capacity; i++) {
            if (cursor <= 0) {
                if (wrapped) {
                    cursor = capacity;
                } else {
                    break;
                }
            }
            index = --cursor;
            //add the latest 10 values.
            if (i < 10) {
                timeIndices.add(index);
                next = new Long(((SignalEntry) entries.get(index)).getTimestamp());
                first = next;
            } else {
                //beyond that, at most 1 signal strength in 5s.
                if (first - ((SignalEntry) entries.get(index)).getTimestamp() >= 5 * 1000) {
                    timeIndices.add(index);
                    next = new Long(((SignalEntry) entries.get(index)).getTimestamp());
                    first = next;
                }
            }
            //report is full.
            if (timeIndices.size() == reportSize) {
                break;
            }
        }

        StringBuilder output = new StringBuilder();
        output.append("v{1}");

        for (int j = timeIndices.size(); j > 0; j--) {
            SignalEntry report = (SignalEntry) entries.get(((Integer) timeIndices.get(j - 1)));
            CharSequence text = NetworkUtils.getSignalStrengthText(report.getSignal(),
                    report.getNetworkType());
            output.append("i{" + CodecUtils.toHex(report.getTimestamp()) + "}");
            output.append(text);
        }

        return output.toString();
    }

    /**
     * Adds a new {@link android.telephony.SignalStrength} entry to this list.
     *
     * @param time        Captured timestamp
     * @param signal      {@link android.telephony.SignalStrength} instance
     * @param networkType Current network type
     */
    public final void recordSignal(final long time, final SignalStrength signal, final int networkType) {
        if (entries == null) {
            return;
        }
        if ((head > 0 || wrapped)
                && time - ((SignalEntry) entries.get((head + capacity - 1) % capacity)).getTimestamp()
                < 1000) {
            // Do not record more than one signal strength value per 1 seconds
            return;
        }

        SignalEntry entry = new SignalEntry(this, time, signal, networkType);
        // overwrite the oldest slot once the buffer is full
        if (head < entries.size()) {
            entries.set(head, entry);
        } else {
            entries.add(entry);
        }
        head++;
        if (head == capacity) {
            head = 0;
            wrapped = true;
        }
    }
}
