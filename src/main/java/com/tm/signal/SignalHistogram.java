/*
 * Accumulates a running total per integer level in a HashMap and writes the totals as text,
 * together with the time of the last update. The store keeps one histogram per transmission mode,
 * and the collector keeps one per cell key.
 */
package com.tm.signal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public final class SignalHistogram {

    /**
     * Maps a boxed level to its boxed running total. Package callers read this map directly.
     */
    protected HashMap counts= new HashMap(32);
    protected long lastTime;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyy HH:mm:ss");

    /**
     * Adds addend to the total for key and creates the entry the first time a key appears:
     * record(-95,10,t) then record(-95,5,t) leaves {-95=15}. currentTime replaces lastTime on
     * every call, even when it is 0.
     */
    public final void record(final int key, final int addend, long currentTime) {
        final Integer index = key;
        final Integer oldCount = (Integer) counts.get(index);
        lastTime = currentTime;

        if (oldCount != null){
            final Integer newCount = oldCount + addend;
            counts.put(index, newCount);
        } else {
            final Integer newCount = new Integer (addend);
            counts.put(key, newCount);
        }
    }

    /**
     * Writes {time}Size{n}{{level|total}...} with the entries in HashMap order, which is
     * unspecified. For example, a single entry gives ...Size{1}{{-95|15}}.
     */
    public final void appendTo(StringBuilder content) {
        final Set keys = counts.keySet();
        content.append("{" + dateFormat.format(new Date(lastTime)) + "}Size{" + keys.size() + "}{");
        if (keys != null){
            for (Integer key : (Set<Integer>) keys){
                content.append("{" + key + "|" + counts.get(key) + "}");
            }
        }
        content.append("}");
    }
}
