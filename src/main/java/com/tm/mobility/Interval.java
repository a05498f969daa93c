/*
 * Holds one candidate interval between lowerBound and upperBound, with the cell id seen at each
 * timestamp inside it, and derives a mobility probability from them. initCells copies the
 * timestamp-to-cell map once; getFirstSeen, getLastSeen and getCellCount then derive and cache
 * each cell's earliest and latest timestamp and the number of distinct cells. getProbability runs
 * once: it scores the median first-seen and last-seen gaps with a trapezoid over the interval span
 * and averages both scores with a balance term. No cache is cleared when the bounds change, so the
 * bounds must be final before these getters run.
 */
package com.tm.mobility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Class used to store a time interval, the collection of cell ids associated with every timestamp contained in the
 * interval as well as the interval mobility probability.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class Interval {
    //Parent Class (MobilityDetector) Instance.
    final MobilityDetector owner;

    // Timestamp to cell id, ascending by timestamp; null until initCells runs.
    private TreeMap cellsByTime;
    // Cell id to the earliest timestamp it appears at in cellsByTime.
    private HashMap firstSeen;
    // Cell id to the latest timestamp it appears at in cellsByTime.
    private HashMap lastSeen;
    // Filled by medianDuration with the gap from each first-seen timestamp to the largest one,
    // left sorted ascending.
    private ArrayList firstDurations;
    private ArrayList lastDurations;
    private Integer cellCount;
    private Double firstMedian;
    private Double lastMedian;
    private Double probability;
    private long lowerBound;
    private long upperBound;
    // Starts at 1, and MobilityDetector adds 1 for each further buffered interval folded into this
    // one; it sets the filter threshold.
    private int mergeCount;

    public Interval(final MobilityDetector argMobilityDetector, final long lb, final long ub) {
        this.owner = argMobilityDetector;
        this.cellsByTime = null;
        this.cellCount = null;
        this.firstSeen = null;
        this.lastSeen = null;
        this.firstMedian = null;
        this.lastMedian = null;
        this.firstDurations = null;
        this.lastDurations = null;
        this.probability = null;
        this.lowerBound = lb;
        this.upperBound = ub;
        this.mergeCount = 1;
    }

    // Scores a median duration with a trapezoid scaled by span(): 0 up to 10% of the span, rising
    // linearly to 1 at 25%, 1 through 75%, falling linearly to 0 at 90%, and 0 beyond. With a span
    // of 1000, a median of 175 gives (175-100)/150 = 0.5 and 800 gives 1-(800-750)/150 ≈ 0.667,
    // while exactly 750 lands in the flat segment and returns 1.
    private double membership(double argMedian) {
        final double Distance_T2 = this.span() * 0.25;
        final double Distance_T3 = this.span() * 0.75;
        final double Distance_T1 = this.span() * 0.1;
        final double Distance_T4 = this.span() * 0.9;

        double Result = 0;

        if (Distance_T1 < argMedian && argMedian <= Distance_T2) {
            // 1st segment of trapezoidal function
            Result = Result
                    + (1 / (Distance_T2 - Distance_T1)) * (argMedian - Distance_T1);
        } else if (Distance_T2 < argMedian && argMedian <= Distance_T3) {
            // 2nd segment of trapezoidal function
            Result = 1;
        } else if (Distance_T3 <= argMedian && argMedian < Distance_T4) {
            // 3rd segment of trapezoidal function
            Result = Result
                    + ((-1) / (Distance_T4 - Distance_T3)) * (argMedian - Distance_T3)
                    + 1;
        }

        new StringBuilder("T1 = " + Distance_T1 + " T2 = " + Distance_T2
                + " T3 = " + Distance_T3 + " T4 = " + Distance_T4 + " Median = " + argMedian
                + " Result = " + Result);

        return Result;
    }

    // Turns a cell-to-timestamp map into the median distance of each timestamp from the map's
    // largest one. Timestamps 100, 160 and 400 give durations 300, 240 and 0, sorted 0, 240, 300,
    // median 240; four durations 0, 10, 30, 50 give (10+30)/2 = 20. SeenFlag 1 or 2 stores the
    // list as firstDurations or lastDurations, and it is that same list that gets sorted. A null
    // map returns null, and an empty map makes Collections.max throw NoSuchElementException.
    private Double medianDuration(final HashMap SeenTimeStamps,
                                  final int SeenFlag) {
        Double resultMedianDuration = null;
        if (SeenTimeStamps != null) {
            // get the maximum
            final int getFirstSeenListSize = SeenTimeStamps.size();
            final ArrayList<Long> getFirstSeenList = new ArrayList<>(getFirstSeenListSize);
            for (Object getFirstSeen : SeenTimeStamps.keySet()) {
                final Integer SeenTimeStampsKey = (Integer) getFirstSeen;
                final long SeenTimestamp = (Long) SeenTimeStamps.get(SeenTimeStampsKey);
                getFirstSeenList.add(SeenTimestamp);
                new StringBuilder("Cell ID: " + SeenTimeStampsKey + " SeenTimestamp: "
                        + SeenTimestamp);
            }
            final long MaxOfCurrentTimestampsList = Collections.max(getFirstSeenList);

            // get the seen duration
            final int maxListSize = SeenTimeStamps.size();
            final ArrayList<Long> maxList = new ArrayList<>(maxListSize);
            for (Object o : getFirstSeenList) {
                final long SeenTimestamp = (Long) o;
                final long SeenDuration = MaxOfCurrentTimestampsList - SeenTimestamp;
                maxList.add(SeenDuration);
                new StringBuilder("SeenTimestamp: " + SeenTimestamp + " SeenDuration: "
                        + SeenDuration);
            }
            if (SeenFlag == 1) {
                this.firstDurations = maxList;
            }
            if (SeenFlag == 2) {
                this.lastDurations = maxList;
            }

            // medianDuration
            Collections.sort(maxList);
            for (Object o : maxList) {
                final long SeenDuration = (Long) o;
            }

            int middle = maxList.size() / 2;
            if (maxList.size() % 2 == 1) { // odd number, 1/2 rounds down
                double calculateResultMedian = ((Long) maxList.get(middle)).doubleValue();
                resultMedianDuration = new Double(calculateResultMedian);
            } else { // even number, split average down the middle
                Long lower = (Long) maxList.get(middle - 1);
                Long upper = (Long) maxList.get(middle);
                double calculateResultMedian = ((lower + upper) / 2.0);
                resultMedianDuration = new Double(calculateResultMedian);
            }
        }
        return resultMedianDuration;
    }

    private long span() {
        return this.upperBound - this.lowerBound;
    }

    public final long getLowerBound() {
        return lowerBound;
    }

    public final void setMergeCount(final int argMergeCount) {
        this.mergeCount = argMergeCount;
    }

    public final void setLowerBound(final long lb) {
        this.lowerBound = lb;
    }

    // Copies the entries only when a map is given and none is held yet, and returns true just
    // then. The upper bound is put separately with the given cell id, because attachCells passes a
    // subMap that stops before it.
    public final boolean initCells(final SortedMap argCellsByTime,
                                   final Integer argUpperBoundCellID) {
        boolean flag_init = false;
        if (argCellsByTime != null && this.cellsByTime == null) {
            this.cellsByTime = new TreeMap();
            for (Object o : argCellsByTime.keySet()) {
                final long timestamp = (Long) o;
                cellsByTime.put(timestamp, argCellsByTime.get(timestamp));
            }
            cellsByTime.put(this.upperBound, argUpperBoundCellID);
            flag_init = true;
        }
        return flag_init;
    }

    public final long getUpperBound() {
        return upperBound;
    }

    public final void setUpperBound(final long ub) {
        this.upperBound = ub;
    }

    public final int getMergeCount() {
        return mergeCount;
    }

    public final TreeMap getCellsByTime() {
        return this.cellsByTime;
    }

    // Walks cellsByTime in ascending timestamp order and keeps only the first timestamp per cell
    // id; returns null while initCells has not run.
    public final HashMap getFirstSeen() {

        if (this.firstSeen == null) {
            if (this.cellsByTime != null) {
                this.firstSeen = new HashMap();
                for (Object o : this.cellsByTime.keySet()) {
                    final long timestamp = (Long) o;
                    if (!this.firstSeen.containsKey(this.cellsByTime.get(timestamp))) {
                        this.firstSeen.put(this.cellsByTime.get(timestamp), timestamp);
                    }
                }
            }
        }
        return this.firstSeen;
    }

    // Each timestamp overwrites the previous one, so every cell id ends with its latest timestamp.
    public final HashMap getLastSeen() {
        if (this.lastSeen == null) {
            if (this.cellsByTime != null) {
                this.lastSeen = new HashMap();
                for (Object o : this.cellsByTime.keySet()) {
                    final long timestamp = (Long) o;
                    lastSeen.put(this.cellsByTime.get(timestamp), timestamp);
                }
            }
        }
        return this.lastSeen;
    }

    // The key count of lastSeen is the number of distinct cell ids, including the upper bound's
    // cell.
    public final Integer getCellCount() {
        if (this.cellCount == null) {
            if (this.getLastSeen() != null) {
                this.cellCount = this.lastSeen.size();
            }
        }
        return this.cellCount;
    }

    // The medians are computed first because medianDuration fills firstDurations and
    // lastDurations, which feed p3. p1 and p2 are the membership scores of the two medians, and p3
    // compares the summed durations. With sums 600 and 500, p3 = 1 - 100/300 ≈ 0.667; with p1 =
    // 0.5 and p2 = 1 the cached mean is about 0.722.
    public final double getProbability() {
        if (this.probability == null) {
            double SumResult3 = 0;
            final long SumResult_FirstSeen;
            final long SumResult_LastSeen;

            if (this.firstMedian == null || this.firstDurations == null) {
                this.firstMedian = this.medianDuration(this.getFirstSeen(), 1);
            }

            if (this.lastMedian == null || this.lastDurations == null) {
                this.lastMedian = this.medianDuration(this.getLastSeen(), 2);
            }

            final double p1 = this.membership(this.firstMedian);
            final double p2 = this.membership(this.lastMedian);

            if (this.firstDurations != null) {
                long SumResult_FirstSeen1 = 0;
                for (Object firstDuration : this.firstDurations) {
                    final long durationTimestamp = (Long) firstDuration;
                    SumResult_FirstSeen1 = durationTimestamp + SumResult_FirstSeen1;
                }
                SumResult_FirstSeen = SumResult_FirstSeen1;
            } else {
                SumResult_FirstSeen = 0;
            }
            if (this.lastDurations != null) {
                long SumResult_LastSeen1 = 0;
                for (Object lastDuration : this.lastDurations) {
                    final long durationTimestamp = (Long) lastDuration;
                    SumResult_LastSeen1 = durationTimestamp + SumResult_LastSeen1;
                }
                SumResult_LastSeen = SumResult_LastSeen1;
            } else {
                SumResult_LastSeen = 0;
            }
            double SumResult_FirstSeenDividedByTwo = SumResult_FirstSeen / 2.0;
            // A zero first-seen sum leaves p3 at 0 instead of dividing by zero, and a large gap
            // between the sums can make p3 negative.
            if (SumResult_FirstSeenDividedByTwo > 0.0) {
                SumResult3 = 1 - (Math.abs(SumResult_FirstSeen - SumResult_LastSeen) / SumResult_FirstSeenDividedByTwo);
            }

            new StringBuilder("Sum First: " + SumResult_FirstSeen + " Sum Last: " + SumResult_LastSeen
                    + " Result: " + SumResult3);

            // average of the three partial probabilities
            this.probability = (p1 + p2 + SumResult3) / 3;
            new StringBuilder("p1 = " + p1 + " p2 = " + p2 + " p3 = " + SumResult3 + " p = "
                    + this.probability);
        }
        return this.probability;
    }
}
