/*
 * Finds stretches of a timestamp-to-cell-id sequence where many distinct cells appear close
 * together, scores each stretch as an Interval, and stores the result under source through
 * CoreMediator. detect slides a time window over the sequence and buffers a lower/upper pair
 * whenever the window holds five or more distinct cells. mergeIntervals folds overlapping pairs
 * into numbered Interval objects, attachCells gives each its cells, filterIntervals drops those
 * with too few distinct cells for their merge count, and scoreIntervals caches each probability.
 * The order matters: filtering reads the cell counts that only attachCells makes available, and
 * scoring reads the final bounds and cells.
 */
package com.tm.mobility;

import com.tm.database.CodecUtils;
import com.tm.database.DateFormatter;
import com.zalrerix.monitoring.CoreMediator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("rawtypes")
public final class MobilityDetector {
    private final String tag = "RO.Mob.Detector";

    private String source;

    public MobilityDetector(final String argSource) {
        this.source = argSource;
    }

    /**
     * For each merged interval, takes the entries from the lower bound up to but not including the
     * upper bound, and passes the upper bound's cell separately, so initCells ends with the full
     * closed range. Every bound is a timestamp taken from this same sequence, so the get finds a
     * cell.
     */
    private static void attachCells(final TreeMap localMergedIntervals, final TreeMap argSessionCellSequence) {
        for (Object o : localMergedIntervals.keySet()) {
            final int Key = (Integer) o;
            final Interval Value = (Interval) localMergedIntervals.get(Key);
            final Long upperBoundTimestamp = Value.getUpperBound();
            final SortedMap localCellsByTime =
                    argSessionCellSequence.subMap(Value.getLowerBound(), upperBoundTimestamp);
            final Integer UpperBoundCellID = (Integer) argSessionCellSequence.get(upperBoundTimestamp);
            Value.initCells(localCellsByTime, UpperBoundCellID);

            for (Object aCellsByTime : Value.getCellsByTime().keySet()) {
                final long Timestamp = (Long) aCellsByTime;
                final Integer CellID = (Integer) Value.getCellsByTime().get(Timestamp);
                new StringBuilder("Timestamp: " + DateFormatter.formatTime(Timestamp) + " Cell ID: "
                        + CellID);
            }

            localMergedIntervals.put(Key, Value);
            new StringBuilder("Index: " + Key + " LowerBound: "
                    + DateFormatter.formatTime(((Interval) localMergedIntervals.get(Key)).getLowerBound())
                    + " UpperBound: "
                    + DateFormatter.formatTime(((Interval) localMergedIntervals.get(Key)).getUpperBound())
                    + " NumberOfUniqueCellIDs: " + ((Interval) localMergedIntervals.get(Key)).getCellCount()
                    + " NumberOfMergedIntervals: " + ((Interval) localMergedIntervals.get(Key)).getMergeCount());
            // Calling getFirstSeen and getLastSeen here builds and caches those maps on each
            // Interval from the cells just attached.
            for (Object getFirstSeen : ((Interval) localMergedIntervals.get(Key)).getFirstSeen().keySet()) {
                final Integer CellID = (Integer) getFirstSeen;
                final Long SeenTimestamp =
                        (Long) ((Interval) localMergedIntervals.get(Key)).getFirstSeen().get(CellID);
                new StringBuilder("Cell ID: " + CellID + " Timestamp: "
                        + DateFormatter.formatTime(SeenTimestamp));
            }
            for (Object getLastSeen : ((Interval) localMergedIntervals.get(Key)).getLastSeen().keySet()) {
                final Integer CellID = (Integer) getLastSeen;
                final Long SeenTimestamp =
                        (Long) ((Interval) localMergedIntervals.get(Key)).getLastSeen().get(CellID);
                new StringBuilder("Cell ID: " + CellID + " Timestamp: "
                        + DateFormatter.formatTime(SeenTimestamp));
            }
        }
    }

    /**
     * Collects the distinct cell id values of the map; it re-counts the window after entries are
     * dropped.
     */
    private static HashSet uniqueCellIds(final TreeMap argCellSet) {
        final HashSet intervalCellIDs = new HashSet();
        for (Object o : argCellSet.keySet()) {
            final long Timestamp = (Long) o;
            intervalCellIDs.add(argCellSet.get(Timestamp));
        }
        return intervalCellIDs;
    }

    /**
     * Merges every buffered interval into the first merged interval it overlaps with, or adds it as a new interval.
     *
     * @param localBufferedIntervals TreeMap //Long start timestamp/Long end timestamp
     * @return TreeMap //Integer intervalNumber/Interval
     */
    private TreeMap mergeIntervals(final TreeMap localBufferedIntervals) {
        final TreeMap localMergedIntervals = new TreeMap();
        final Set localBufferedIntervalsKeys = localBufferedIntervals.keySet();
        for (Object localBufferedIntervalsKey : localBufferedIntervalsKeys) {
            final long NewIntervalLowerBound = (Long) localBufferedIntervalsKey;
            final long NewIntervalUpperBound = (Long) localBufferedIntervals.get(NewIntervalLowerBound);

            Interval MergedIntervalValue = null;
            boolean Flag_AddNewInterval = true;
            boolean Flag_MergedWithOneIntervalOnly;
            int MergedIntervalKey = -1;

            for (Object o : localMergedIntervals.keySet()) {
                Flag_MergedWithOneIntervalOnly = false;

                MergedIntervalKey = (Integer) o;
                MergedIntervalValue = (Interval) localMergedIntervals.get(MergedIntervalKey);

                if (NewIntervalLowerBound < MergedIntervalValue.getLowerBound()
                        && MergedIntervalValue.getUpperBound() < NewIntervalUpperBound) {

                    MergedIntervalValue.setLowerBound(NewIntervalLowerBound);
                    MergedIntervalValue.setUpperBound(NewIntervalUpperBound);
                    Flag_MergedWithOneIntervalOnly = true;
                    Flag_AddNewInterval = false;
                } else if (MergedIntervalValue.getLowerBound() < NewIntervalLowerBound
                        && NewIntervalLowerBound <= MergedIntervalValue.getUpperBound()
                        && MergedIntervalValue.getUpperBound() < NewIntervalUpperBound) {

                    MergedIntervalValue.setUpperBound(NewIntervalUpperBound);

                    Flag_MergedWithOneIntervalOnly = true;
                    Flag_AddNewInterval = false;
                } else if (NewIntervalLowerBound < MergedIntervalValue.getLowerBound()
                        && MergedIntervalValue.getLowerBound() <= NewIntervalUpperBound
                        && NewIntervalUpperBound < MergedIntervalValue.getUpperBound()) {

                    MergedIntervalValue.setLowerBound(NewIntervalLowerBound);
                    Flag_MergedWithOneIntervalOnly = true;
                    Flag_AddNewInterval = false;
                } else if (MergedIntervalValue.getLowerBound() <= NewIntervalLowerBound
                        && NewIntervalUpperBound <= MergedIntervalValue.getUpperBound()) {

                    Flag_MergedWithOneIntervalOnly = true;
                    Flag_AddNewInterval = false;
                }
                if (Flag_MergedWithOneIntervalOnly) {
                    break;
                }
            }

            // MergedIntervalKey stays -1 only while no merged interval exists, and then
            // Flag_AddNewInterval is still true, so the first pair always takes the add branch.
            if (!Flag_AddNewInterval && MergedIntervalKey >= 0) {
                if (MergedIntervalValue != null) {
                    // The Interval was changed in place, so the put stores the same reference
                    // again.
                    MergedIntervalValue.setMergeCount(MergedIntervalValue.getMergeCount() + 1);

                    localMergedIntervals.put(MergedIntervalKey, MergedIntervalValue);

                    new StringBuilder("Merged Interval: ["
                            + DateFormatter.formatTime(MergedIntervalValue.getLowerBound()) + " , "
                            + DateFormatter.formatTime(MergedIntervalValue.getUpperBound()) + " ]");
                }
            } else if (Flag_AddNewInterval) {
                // Keys are the map size at insertion, so merged intervals are numbered 0, 1, 2 in
                // order of creation.
                localMergedIntervals.put(localMergedIntervals.size(), new Interval(this, NewIntervalLowerBound,
                        NewIntervalUpperBound));

                new StringBuilder("Add new Interval: [" + DateFormatter.formatTime(NewIntervalLowerBound) + " , "
                        + DateFormatter.formatTime(NewIntervalUpperBound) + " ]");
            }
        }

        for (Object getResultMergingIntervals : localMergedIntervals.keySet()) {
            final int Key = (Integer) getResultMergingIntervals;
            new StringBuilder("Result after merging algorithm interval " + Key + ": [ "
                    + DateFormatter.formatTime(((Interval) localMergedIntervals.get(Key)).getLowerBound()) + " , "
                    + DateFormatter.formatTime(((Interval) localMergedIntervals.get(Key)).getUpperBound()) + " ]");
        }
        return localMergedIntervals;
    }

    /**
     * Having the association between merged cell timestamp intervals and cell IDs, this method performs a filtering
     * process for discarding those intervals that have a small number of unique cell IDs. The threshold grows
     * linearly with the number of merged intervals.
     *
     * @param localMergedIntervals TreeMap //Integer intervalNumber/Interval
     */
    private static void filterIntervals(final TreeMap localMergedIntervals) {
        if (localMergedIntervals != null) {
            final List Flag_IntervalToRemoveFiltering = new ArrayList();
            for (Object o : localMergedIntervals.keySet()) {
                final int MergedIntevalKey = (Integer) o;
                final int NumberOfMergedIntervals =
                        ((Interval) localMergedIntervals.get(MergedIntevalKey)).getMergeCount();

                final double Distance_GoodSample = 2;
                final long ThresholdNumberOfCellIDs = Math.round(0.5714285714285714 * (NumberOfMergedIntervals - Distance_GoodSample) + 6);

                // getCellCount is non-null here because attachCells has already initialised every
                // interval's cells.
                final int NumberOfUniqueCellIDs =
                        (Integer) ((Interval) localMergedIntervals.get(MergedIntevalKey)).getCellCount();

                new StringBuilder("Number of merged intervals: " + NumberOfMergedIntervals
                        + " Number of unique Cell IDs: " + NumberOfUniqueCellIDs + " Threshold: "
                        + ThresholdNumberOfCellIDs);

                if (NumberOfUniqueCellIDs < ThresholdNumberOfCellIDs) {
                    Flag_IntervalToRemoveFiltering.add(MergedIntevalKey);
                }
            }

            // Keys are collected first and removed afterwards, because removing from a TreeMap
            // while iterating its key set throws ConcurrentModificationException; the surviving
            // keys may then have gaps.
            for (Object IntervalToRemoveKey : Flag_IntervalToRemoveFiltering) {
                final int IntervalToRemove = (Integer) IntervalToRemoveKey;
                if (localMergedIntervals.containsKey(IntervalToRemove)) {
                    localMergedIntervals.remove(IntervalToRemove);
                }
            }


            for (Object o : localMergedIntervals.keySet()) {
                final int Key = (Integer) o;
                new StringBuilder("Index: " + Key + " LowerBound: "
                        + DateFormatter.formatTime(((Interval) localMergedIntervals.get(Key)).getLowerBound())
                        + " UpperBound: "
                        + DateFormatter.formatTime(((Interval) localMergedIntervals.get(Key)).getUpperBound())
                        + " NumberOfUniqueCellIDs: " + ((Interval) localMergedIntervals.get(Key)).getCellCount()
                        + " NumberOfMergedIntervals: " + ((Interval) localMergedIntervals.get(Key)).getMergeCount());
            }
        }
    }

    /**
     * The first pass makes each Interval compute and cache its probability, which detect reads
     * again when it builds the output.
     */
    private static void scoreIntervals(final TreeMap localMergedIntervals) {
        if (localMergedIntervals != null) {
            for (Object calculateMobilityProbability : localMergedIntervals.keySet()) {
                final int Key = (Integer) calculateMobilityProbability;
                ((Interval) localMergedIntervals.get(Key)).getProbability();
            }
            for (Object getMobilityProbability : localMergedIntervals.keySet()) {
                final int Key = (Integer) getMobilityProbability;
                new StringBuilder("Index: " + Key + " LowerBound: "
                        + DateFormatter.formatTime(((Interval) localMergedIntervals.get(Key)).getLowerBound())
                        + " UpperBound: "
                        + DateFormatter.formatTime(((Interval) localMergedIntervals.get(Key)).getUpperBound())
                        + " Mobility probability: " + ((Interval) localMergedIntervals.get(Key)).getProbability());
            }
        }
    }

    /**
     * Runs the whole pipeline on a timestamp-to-cell-id map. A null map does nothing, and any
     * exception goes to CoreMediator.logError, so nothing is stored for that run.
     */
    public final void detect(final TreeMap argSessionCellSequence) {
        if (argSessionCellSequence != null) {
            try {
                final TreeMap localBufferedIntervals = new TreeMap();
                // localOverlappingCells is the sliding window of recent entries, ordered by
                // timestamp.
                final TreeMap localOverlappingCells = new TreeMap();
                final int Distance_Stationary = 5;
                // Holds the distinct cell ids of the window. New cells are added to it, and it is
                // rebuilt only after the window shrinks or an interval is taken, so it always
                // matches the window's contents.
                HashSet localUniqueCellIdsCurrentInterval =
                        new HashSet(Distance_Stationary);
                final int localIntervalTimeWindow = 1800000;
                boolean localFlag_leastUniqueCellIds = false;

                boolean localFlag_timeThreshold = false;

                Long ConsecutiveObservationWindowLowerBound;
                Long ConsecutiveObservationWindowUpperBound;

                Long ConsecutiveObservationWindowNewIteration_First;

                final Set readTimestampAndCellFile = argSessionCellSequence.keySet();

                for (Object localTimeStampNewCellIterationFile_First : readTimestampAndCellFile) {

                    final long TimeStampNewCellIterationFile_First =
                            (Long) localTimeStampNewCellIterationFile_First;
                    final Integer TimeStampNewCellIterationFile_Last =
                            (Integer) argSessionCellSequence.get(TimeStampNewCellIterationFile_First);

                    //Add new cell (Timestamp sorted) to the list
                    localOverlappingCells.put(TimeStampNewCellIterationFile_First, TimeStampNewCellIterationFile_Last);
                    localUniqueCellIdsCurrentInterval.add(TimeStampNewCellIterationFile_Last);

                    //Check whether the new element exceeds the time window
                    final long ConsecutiveObservationWindowUpperBound_FirstElement =
                            (Long) localOverlappingCells.firstKey();
                    // Records whether this entry lies more than localIntervalTimeWindow after the
                    // oldest kept timestamp, so the distinct set is recomputed after the shrink
                    // below.
                    localFlag_timeThreshold = TimeStampNewCellIterationFile_First
                            - ConsecutiveObservationWindowUpperBound_FirstElement > localIntervalTimeWindow;

                    //Shrink time window by removing the oldest elements
                    while (TimeStampNewCellIterationFile_First
                            - (Long) localOverlappingCells.firstKey() > localIntervalTimeWindow) {

                        ConsecutiveObservationWindowNewIteration_First = (Long) localOverlappingCells.firstKey();

                        new StringBuilder("TimeStamp to remove: " + DateFormatter
                                .formatTime(ConsecutiveObservationWindowNewIteration_First));

                        // Drops the oldest entry. The loop stops once the newest entry is within
                        // the window of the oldest entry left, so the entry just added is never
                        // removed.
                        localOverlappingCells.remove(ConsecutiveObservationWindowNewIteration_First);
                    }

                    //Time Threshold calculation for the new element
                    if (localFlag_timeThreshold) {
                        localUniqueCellIdsCurrentInterval = uniqueCellIds(localOverlappingCells);
                    }

                    if (localUniqueCellIdsCurrentInterval.size() >= Distance_Stationary) {
                        localFlag_leastUniqueCellIds = true;
                    }

                    if (localFlag_leastUniqueCellIds) {

                        // Reset so the next entry must reach five distinct cells again before
                        // another interval is taken.
                        localFlag_leastUniqueCellIds = false;

                        // Update time window until fewer unique cell IDs than Distance_Stationary remain
                        do {
                            // Removes the oldest entries one at a time until fewer than five
                            // distinct cells remain; the last removed timestamp becomes the lower
                            // bound. With cells A, B, C, D, E at 0, 10, 20, 30, 40, removing the
                            // entry at 0 leaves four, which gives the interval [0, 40] and a
                            // window from 10 to 40. At least four entries remain, so lastKey below
                            // cannot fail.
                            ConsecutiveObservationWindowLowerBound =
                                    (Long) localOverlappingCells.firstKey();
                            localOverlappingCells.remove(ConsecutiveObservationWindowLowerBound);
                            localUniqueCellIdsCurrentInterval = uniqueCellIds(localOverlappingCells);
                        } while (localUniqueCellIdsCurrentInterval.size() >= Distance_Stationary);

                        ConsecutiveObservationWindowUpperBound =
                                (Long) localOverlappingCells.lastKey();
                        // Keyed by lower bound; that timestamp has just left the window and never
                        // returns, so no later interval reuses the key.
                        localBufferedIntervals
                                .put(ConsecutiveObservationWindowLowerBound, ConsecutiveObservationWindowUpperBound);
                        new StringBuilder("Result after iterative algorithm interval: [ "
                                + DateFormatter.formatTime(ConsecutiveObservationWindowLowerBound) + " , "
                                + DateFormatter.formatTime(ConsecutiveObservationWindowUpperBound) + " ]");
                    }
                }
                final TreeMap localMergedIntervals = mergeIntervals(localBufferedIntervals);

                attachCells(localMergedIntervals,
                        argSessionCellSequence);

                filterIntervals(localMergedIntervals);

                scoreIntervals(localMergedIntervals);

                final int roundTo = 100;

                final StringBuilder sb = new StringBuilder();

                for (Object o : localMergedIntervals.keySet()) {
                    final int interval = (Integer) o;

                    // The cached probability is scaled to a whole percentage, so 0.722 becomes 72.
                    final long mobilityProbability =
                            Math.round(((Interval) localMergedIntervals.get(interval)).getProbability()
                                    * roundTo);

                    // Each interval appends "lower,upper,percent|" with both bounds formatted by
                    // CodecUtils.formatTimestamp, and the last interval keeps its trailing
                    // separator.
                    sb.append(CodecUtils.formatTimestamp(((Interval) localMergedIntervals.get(interval)).getLowerBound())).append(',')
                      .append(CodecUtils.formatTimestamp(((Interval) localMergedIntervals.get(interval)).getUpperBound()))
                      .append(',').append(String.valueOf(mobilityProbability)).append('|');
                }

                // Nothing is stored when every interval was filtered out; otherwise the record is
                // wrapped as mobC{...} and stored under source.
                if (sb.length() > 0) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("mobC{");
                    sb2.append(sb.toString());
                    sb2.append('}');
                    final String finalResult = sb2.toString();
                    if (finalResult != null) {
                        CoreMediator.getInstance().storeValue(source, finalResult);
                    }
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }
    }
}
