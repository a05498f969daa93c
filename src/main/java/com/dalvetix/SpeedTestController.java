/*
 * Runs a two-stream download or upload speed test and turns its raw transfer records into samples
 * and reports. A start method resets state, launches the collector thread that runs pollLoop, then
 * starts one worker task per SampleBuffer. Progress percents and the abort marker reach the
 * collector through a bounded queue. The collector aggregates unread buffer entries into
 * SpeedSample intervals, snapshots the traffic counters next to each, and posts progress and rate
 * messages to the Handler until a limit or the abort marker stops it and cancels the workers.
 * After the run, appendResults and the rate getters read the same arrays.
 */
package com.dalvetix;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;

import com.tm.database.CodecUtils;
import com.tm.database.DataTable;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Controls speed test execution including download/upload tasks,
 * sample collection, and result generation.
 */
public final class SpeedTestController {

    /** Transfer time in ms after which the test ends (10 seconds). */
    private static final int MAX_DURATION_MS = 10000;

    /** Maximum number of data samples. */
    private static final int MAX_SAMPLES = 128;

    /** Number of measurement threads. */
    private static final int THREAD_COUNT = 2;

    /** Minimum length of an aggregated sample in ms. */
    private static final int RESULT_INTERVAL_MS = 100;

    /** Number of recent samples used for the live rate. */
    private static final int BATCH_SIZE = 15;

    /**
     * Upload worker i posts to serverUrl plus testPaths[i % 2], so with two threads each stream
     * has its own path.
     */
    private static final String[] testPaths = {
            "/testfolder/ds3jhgs7_01.php",
            "/testfolder/ds3jhgs7_02.php"
    };

    /**
     * Matched with equals, not identity; checkProgress queues only 0 to 100, so a percent never
     * matches the marker.
     */
    private static final Integer abortMarker = Integer.valueOf(-999);
    String baseUrl;
    /**
     * Count of filled slots in samples, at most MAX_SAMPLES; slot sampleCount stays null until
     * filled, and the inclusive rate ranges skip it as null.
     */
    int sampleCount;
    private final Handler handler;
    private final SampleBuffer[] streams = new SampleBuffer[THREAD_COUNT];
    private final StoppableTask[] tasks = new StoppableTask[THREAD_COUNT];
    private final Thread[] threads = new Thread[THREAD_COUNT];
    /**
     * Workers still expected to call recordError; reset sets it to THREAD_COUNT.
     */
    private int pendingThreads;
    private final Comparator sortComparator = new SampleComparator(this);
    private int targetBytes;
    /**
     * Next free slot in timestamps and byteCounts; appendResults and getRecentRate treat slots 0
     * to 4 as lead-in and pair slot i + 5 with sample i.
     */
    private int recordCount;
    private int[] errorCodes = new int[THREAD_COUNT];
    private String[] errors = new String[THREAD_COUNT];
    private long[] byteCounts = new long[MAX_SAMPLES];
    private long[] timestamps = new long[MAX_SAMPLES];
    private SpeedSample[] samples = new SpeedSample[MAX_SAMPLES];
    /**
     * True from startCollector until pollLoop exits; a start made while it is true reuses the
     * running collector instead of starting another.
     */
    private boolean running;
    /**
     * Set by startWithPaths and read only for uploads, where it switches the live rate to the
     * window with a 750 ms floor.
     */
    private boolean useRecentWindow;
    private boolean isDownload;
    /**
     * Zero means not yet found; reset clears it.
     */
    private long cachedFirstTime;
    /**
     * Highest percent queued so far; checkProgress queues only strictly larger values.
     */
    private int lastPercent;
    /**
     * Wall-clock start, written into the dt{} section of the report.
     */
    private long startTime;
    private String label;
    /**
     * Monotonic start used for the collector's 20 second limit.
     */
    private long startElapsed;
    /**
     * End time of the last aggregated interval; 0 until the first progress item arrives.
     */
    private long intervalStart;
    private final ArrayBlockingQueue queue;

    /**
     * Creates a new SpeedTestController for a download or an upload test.
     */
    public SpeedTestController(final Handler handler,
                               final boolean download) {
        this.handler = handler;
        this.isDownload = download;
        this.label = this.isDownload ? "RO.STCollectorDL"
                : "RO.STCollectorUL";
        // Holds up to 100 items: put in abort and recordError waits for room, while offer in
        // checkProgress drops the percent when the queue is full.
        this.queue = new ArrayBlockingQueue(100);
    }

    /**
     * Computes the average data rate over a range of speed samples.
     * Rate is returned in kbps (kilobits per second).
     */
    private static int computeRate(final SpeedSample[] range,
                                   int beginIdx,
                                   int endIdx) {
        // Clamps both ends; endIdx is inclusive, so callers pass sampleCount and the null slot
        // there is skipped. For sampleCount 4 and a begin of sampleCount - 15, the range becomes 0
        // to 4.
        beginIdx = Math.max(0, beginIdx);
        endIdx = Math.min(range.length - 1, endIdx);

        // Accumulate duration and bytes across the range
        int totalDuration = 0;
        int totalBytes = 0;
        int i;

        // Null slots are skipped; for example 125000 bytes over 1000 ms give 125000 * 8 / 1000 =
        // 1000 kbps, and a total duration of 0 returns 0.
        for (i = beginIdx; i <= endIdx; i++) {
            final SpeedSample s = range[i];
            if (s != null) {
                totalDuration += s.durationMs;
                totalBytes += s.bytes;
            }
        }
        // rate in kbps = bits / ms = (bytes * 8) / ms
        return totalDuration > 0
                ? (int) (totalBytes * 8.0d / totalDuration) : 0;
    }

    /**
     * Resets all internal state for a fresh test run.
     */
    private void reset() {
        int i;

        for (i = 0; i < THREAD_COUNT; i++) {
            // New buffers each run, so totals, timestamps and read positions from an earlier test
            // do not carry over; the start methods hand these buffers to the workers.
            streams[i] = new SampleBuffer(this);
        }
        Arrays.fill(timestamps, 0);
        Arrays.fill(byteCounts, 0);
        Arrays.fill(samples, null);
        Arrays.fill(errorCodes, 0);
        Arrays.fill(errors, null);

        recordCount = 0;
        sampleCount = 0;
        // recordError counts this down to 0 to end the run.
        pendingThreads = THREAD_COUNT;
        lastPercent = 0;
        intervalStart = 0;
        cachedFirstTime = 0;
        // Drops a leftover abort marker or percent, which would otherwise end or feed the new
        // collector at once.
        queue.clear();
    }

    /**
     * Returns the elapsed test duration in milliseconds.
     */
    private int getElapsedTime() {
        long lastTime = 0L;

        // Latest lastTime of any buffer minus the earliest firstTime: last times 5200 and 5400
        // with first times 1000 and 1100 give 4400. With no entries both are 0 and the result is
        // 0.
        for (int idx = 0; idx < THREAD_COUNT; idx++) {
            final long t = streams[idx].lastTime;
            if (t > 0 && (lastTime == 0 || t > lastTime)) {
                lastTime = t;
            }
        }
        return (int) (lastTime - getFirstTime());
    }

    /**
     * Returns the timestamp of the earliest sample across all streams.
     */
    private long getFirstTime() {
        long firstTime = 0L;

        // Once positive, the value stays fixed until reset, so intervalStart and the elapsed time
        // share one origin.
        if (cachedFirstTime > 0L) {
            return cachedFirstTime;
        }
        for (int i = 0; i < THREAD_COUNT; i++) {
            final long t = streams[i].firstTime;
            if (t > 0 && (firstTime == 0 || t < firstTime)) {
                firstTime = t;
            }
        }
        cachedFirstTime = firstTime;
        return firstTime;
    }

    /**
     * Starts the background collector thread if not already running.
     */
    private void startCollector() {
        if (!running) {
            final Thread collectorThread = new Thread(new CollectorRunnable(
                    this));
            // Set before start so pollLoop's loop condition already sees true; setting it
            // afterwards could let the new thread exit at once.
            running = true;
            collectorThread.start();
        }
    }

    /**
     * Sends an abort marker to stop the collector.
     */
    public void abort() {
        try {
            // put waits while the queue holds 100 items; the collector reacts on its next poll.
            queue.put(abortMarker);
        } catch (final Exception ignored) { // NOPMD
        }
    }

    /**
     * Records the time and byte count at the given index if that slot
     * is within bounds and still empty.
     */
    public void recordSample(final int index, final long time,
                             final long bytes) {
        // A slot counts as empty while its byte count is 0, so each index is written once unless 0
        // bytes were stored there. recordCount grows to cover the highest index, e.g. index 3 in
        // an empty run makes it 4.
        if (index >= 0 && index < byteCounts.length
                && byteCounts[index] == 0L) {
            timestamps[index] = time;
            byteCounts[index] = bytes;
            recordCount = Math.max(recordCount, index + 1);
        }
    }

    /**
     * Called when a worker finishes; stores a positive error code with
     * its message and stops the collector once all workers are done.
     */
    public void recordError(final int errorCode,
                            final String errorMsg) {
        // Each positive code takes the first free slot, so every worker's code and message are
        // kept.
        if (errorCode > 0) {
            for (int i = 0; i < THREAD_COUNT; i++) {
                if (errorCodes[i] == 0) {
                    errorCodes[i] = errorCode;
                    errors[i] = errorMsg;
                    break;
                }
            }
        }
        // Once every worker has reported, the abort marker ends the collector; further calls go
        // below 0 and queue another marker.
        pendingThreads--;
        if (pendingThreads <= 0) {
            try {
                queue.put(abortMarker);
            } catch (final Exception ignored) { // NOPMD
            }
        }
    }

    /**
     * Records the elapsed time and byte count.
     */
    public void recordTimes(final long elapsed, final long bytes) {
        // Appends after the highest filled slot; entries beyond 128 are dropped without notice.
        if (recordCount >= 0 && recordCount < timestamps.length) {
            timestamps[recordCount] = elapsed;
            byteCounts[recordCount] = bytes;
            recordCount++;
        }
    }

    /**
     * Starts a multi-stream download speed test.
     */
    public void startDownload(final String serverUrl,
                              final int targetByteCount) {
        // Wall clock for the report, monotonic clock for the collector timeout.
        startTime = System.currentTimeMillis();
        startElapsed = SystemClock.elapsedRealtime();

        baseUrl = serverUrl;
        // Resets before starting the collector and before creating tasks, so the tasks receive the
        // new streams[i] buffers and the collector starts from cleared counters.
        reset();
        startCollector();

        targetBytes = targetByteCount;
        for (int i = 0; i < THREAD_COUNT; i++) {
            tasks[i] = new DownloadSpeedTask(this, streams[i], baseUrl);
            threads[i] = new Thread(tasks[i]);
        }
        // All tasks exist before any thread starts, so the abort path in pollLoop finds every slot
        // filled.
        for (int i = 0; i < THREAD_COUNT; i++) {
            threads[i].start();
        }
    }

    /**
     * Appends detailed speed test results to the provided string builder.
     */
    public void appendResults(final StringBuilder sb) {
        final int blockSize;
        final String tableName;
        final String encoded1;
        final String encoded2;
        final String encoded3;
        final String encoded4;

        // Writes mul{2#elapsed#total|first#last#count#duration#bytes|...} with one group per
        // stream, e.g. mul{2#4400#90000|1000#5200#40#4100#45000|1100#5400#41#4200#45000}.
        sb.append("mul{2#").append(getElapsedTime()).append("#")
                .append(getTotalBytes());

        for (int i = 0; i < THREAD_COUNT; i++) {
            sb.append("|").append(streams[i].firstTime).append("#")
                    .append(streams[i].lastTime).append("#")
                    .append(streams[i].count).append("#")
                    .append(streams[i].totalDuration).append("#")
                    .append(streams[i].totalBytes);
        }
        sb.append("}");

        // Download rows carry 131072 and upload rows 1024 in the BUF requested column.
        blockSize = isDownload ? 1024 * 128 : 1024;
        try {
            tableName = isDownload ? "TableDL" : "TableUL";
            // Row count is 4 lead-in rows, one per sample, and 2 trailing rows for uploads; e.g.
            // 10 upload samples give 16 rows. The stream sizes below allow 2 bytes per row for
            // shorts and 4 for ints.
            final int depth = 4 + sampleCount + (isDownload ? 0 : 2);
            sb.append("dt{");
            sb.append(CodecUtils.formatTimestamp(startTime));
            sb.append("}");

            final ByteArrayOutputStream baosDelay =
                    new ByteArrayOutputStream(depth * 2);
            final ByteArrayOutputStream baosBuf =
                    new ByteArrayOutputStream(depth * 4);
            final ByteArrayOutputStream baosApi =
                    new ByteArrayOutputStream(depth * 4);
            final ByteArrayOutputStream baosReq =
                    new ByteArrayOutputStream(depth * 4);

            final DataOutputStream dosDelay =
                    new DataOutputStream(baosDelay);
            final DataOutputStream dosBuf =
                    new DataOutputStream(baosBuf);
            final DataOutputStream dosApi =
                    new DataOutputStream(baosApi);
            final DataOutputStream dosReq =
                    new DataOutputStream(baosReq);

            // Lead-in rows come from differences between counter slots 0 to 4: the time gap goes
            // to Delay, the counter delta to API, and BUF is 0.
            for (int i = 1; i < 5; i++) {
                // writeShort keeps only the low 16 bits, so a gap above 65535 ms wraps in this
                // ui16 column.
                dosDelay.writeShort((int) (timestamps[i]
                        - timestamps[i - 1]));
                final int apiBytes =
                        (int) (byteCounts[i] - byteCounts[i - 1]);
                dosBuf.writeInt(0);
                dosApi.writeInt(apiBytes);
                dosReq.writeInt(blockSize);
            }
            for (int i = 0; i < sampleCount; i++) {
                final SpeedSample sp = samples[i];
                dosDelay.writeShort(sp.durationMs);
                dosBuf.writeInt(sp.bytes);
                // API for sample i is the counter delta between slots i + 5 and i + 4, or 0 when
                // slot i + 5 was never filled; with 3 samples and recordCount 7, samples 0 and 1
                // get deltas and sample 2 gets 0.
                final int apiB =
                        i + 5 <= 0 || i + 5 >= recordCount
                                ? 0
                                : (int) (byteCounts[i + 5]
                                - byteCounts[i + 4]);
                dosApi.writeInt(apiB);
                dosReq.writeInt(blockSize);
            }
            // Uploads add two rows from the last three counter slots, tagged -1 and -2 in API;
            // when no counter slot lies past the samples, a zero row is written instead so the row
            // count still matches depth.
            if (!isDownload) {
                // Both conditions make recordCount at least 3, so recordCount - 3 is a valid
                // index. With sampleCount 10 and recordCount 13 this row uses slots 10 and 11.
                if (recordCount - 2 > sampleCount && recordCount - 2 > 0) {
                    final int duration = (int) (timestamps[recordCount - 2]
                            - timestamps[recordCount - 3]);
                    final int bytes = (int) (byteCounts[recordCount - 2]
                            - byteCounts[recordCount - 3]);
                    dosDelay.writeShort(duration);
                    dosBuf.writeInt(bytes);
                    dosApi.writeInt(-1);
                    dosReq.writeInt(blockSize);
                } else {
                    dosDelay.writeShort(0);
                    dosBuf.writeInt(0);
                    dosApi.writeInt(-1);
                    dosReq.writeInt(blockSize);
                }
                // With sampleCount 10 and recordCount 12 this row uses slots 10 and 11 while the
                // -1 row above is written as zeros.
                if (recordCount - 1 > sampleCount && recordCount - 1 > 0) {
                    final int duration = (int) (timestamps[recordCount - 1]
                            - timestamps[recordCount - 2]);
                    final int bytes = (int) (byteCounts[recordCount - 1]
                            - byteCounts[recordCount - 2]);
                    dosDelay.writeShort(duration);
                    dosBuf.writeInt(bytes);
                    dosApi.writeInt(-2);
                    dosReq.writeInt(blockSize);
                } else {
                    dosDelay.writeShort(0);
                    dosBuf.writeInt(0);
                    dosApi.writeInt(-2);
                    dosReq.writeInt(blockSize);
                }
            }
            dosDelay.flush();
            dosBuf.flush();
            dosApi.flush();
            dosReq.flush();

            // NO_WRAP keeps each encoding on one line with no line breaks.
            encoded1 = Base64.encodeToString(
                    baosDelay.toByteArray(), Base64.NO_WRAP);
            encoded2 =
                    Base64.encodeToString(baosBuf.toByteArray(),
                            Base64.NO_WRAP);
            encoded3 =
                    Base64.encodeToString(baosApi.toByteArray(),
                            Base64.NO_WRAP);
            encoded4 =
                    Base64.encodeToString(baosReq.toByteArray(),
                            Base64.NO_WRAP);

            // Each column holds depth big-endian values as DataOutputStream wrote them.
            final DataTable dataTable =
                    new DataTable(tableName, depth);
            dataTable.addColumn("Delay", "ms", "ui16", encoded1);
            dataTable.addColumn("BUF", "bytes", "i32", encoded2);
            dataTable.addColumn("API", "bytes", "i32", encoded3);
            dataTable.addColumn("BUF requested", "bytes", "i32", encoded4);
            dataTable.appendTo(sb);
        } catch (final Exception ex) {
            // On failure only the table is lost: mul{} and possibly dt{} are already in sb.
            CoreMediator.logError(ex);
        }
    }

    /**
     * Starts the speed test with upload tasks using the given base
     * address and target byte count.
     */
    public void startWithPaths(final String serverUrl,
                               final int targetByteCount) {
        startTime = System.currentTimeMillis();
        startElapsed = SystemClock.elapsedRealtime();
        // The result of NetworkUtils.isWifiConnected at start decides the upload live-rate formula
        // in pollLoop.
        useRecentWindow = NetworkUtils.isWifiConnected();
        reset();
        startCollector();

        targetBytes = targetByteCount;
        for (int i = 0; i < THREAD_COUNT; i++) {
            final String url =
                    serverUrl + testPaths[i % testPaths.length];
            tasks[i] = new UploadTask(this, streams[i], url);
            threads[i] = new Thread(tasks[i]);
        }
        for (int i = 0; i < THREAD_COUNT; i++) {
            threads[i].start();
        }
    }

    /**
     * Updates the progress and returns whether the time or byte limit
     * has been reached.
     */
    public boolean checkProgress() {
        final int elapsed = getElapsedTime();
        final int totalBytes = getTotalBytes();
        // Progress is the larger of the time and byte shares, capped at 100: 3000 ms is 30 and
        // 600000 of 1000000 bytes is 60, giving 60.
        int progressByTime =
                (int) (elapsed * 100.0d / MAX_DURATION_MS);
        if (progressByTime > 100) {
            progressByTime = 100;
        }
        int progressByBytes =
                (int) (totalBytes * 100.0d / targetBytes);
        if (progressByBytes > 100) {
            progressByBytes = 100;
        }
        progressByBytes = Math.max(progressByTime, progressByBytes);

        final int percent = Math.min(100, progressByBytes);
        // Only a higher percent is queued; offer never blocks, so the collector calling this
        // cannot wait on its own full queue.
        if (percent > lastPercent) {
            lastPercent = percent;
            try {
                queue.offer(Integer.valueOf(percent));
            } catch (final Exception ignored) { // NOPMD
            }
        }
        // True after 10 s of transfer time or once targetBytes is reached; a targetBytes of 0 is
        // met at once.
        return elapsed >= MAX_DURATION_MS
                || totalBytes >= targetBytes;
    }

    /**
     * Returns the total bytes transferred across all streams.
     */
    public int getTotalBytes() {
        int total = 0;
        for (int i = 0; i < THREAD_COUNT; i++) {
            total += streams[i].totalBytes;
        }
        return total;
    }

    /**
     * Returns the minimum error code from all threads, 0 when none failed.
     */
    public int getMinErrorCode() {
        // Empty slots hold 0 and are skipped; recordError stores only positive codes.
        int min = 0;
        for (int i = 0; i < errorCodes.length; i++) {
            if (errorCodes[i] > 0 && (min == 0 || errorCodes[i] < min)) {
                min = errorCodes[i];
            }
        }
        return min;
    }

    /**
     * Returns the last non-null error message from all threads.
     */
    public String getLastError() {
        // A later slot wins; returns the empty string when no worker stored a message.
        String msg = null;
        for (int i = 0; i < errors.length; i++) {
            if (errors[i] != null) {
                msg = errors[i];
            }
        }
        return msg != null ? msg : "";
    }

    /**
     * Returns the average rate of all collected data samples in kbps.
     */
    public int getOverallRate() {
        // End index sampleCount is inclusive and holds null unless all 128 slots are full, so this
        // averages every stored sample.
        return computeRate(samples, 0, sampleCount);
    }

    /**
     * Returns the average rate in kbps over the samples between the
     * 50th and 90th percentile when sorted by rate.
     */
    public int getMedianRate() {
        // Indices into the sorted copy: 20 samples give slots 10 to 18 inclusive; 0 samples give
        // an empty array and a rate of 0.
        final int rangeStart = sampleCount / 2;
        final int rangeEnd = (int) (sampleCount * 0.9d);

        final SpeedSample[] sampleArray = new SpeedSample[sampleCount];
        // Sorting a copy keeps samples in time order, which the counter pairing in appendResults
        // and getRecentRate depends on.
        System.arraycopy(samples, 0, sampleArray, 0, sampleCount);

        Arrays.sort(sampleArray, sortComparator);
        return computeRate(sampleArray, rangeStart, rangeEnd);
    }

    /**
     * Returns the rate in kbps over all samples, using the system
     * traffic counter deltas as the byte counts.
     */
    public int getRecentRate() {
        // Compute rate over the range [beginIdx, endIdx]
        // using the traffic counter delta recorded for each sample
        final int beginIdx = 0;
        // Sample i is paired with counter slots i + 5 and i + 4, the same offset as appendResults;
        // sample 0 uses byteCounts[5] - byteCounts[4].
        final int endIdx = sampleCount;
        final int offset = 5;
        final SpeedSample[] sampleArray = samples;
        final long[] counters = byteCounts;
        int totalDuration = 0;
        int totalBytes = 0;

        final int start = Math.max(0, beginIdx);
        final int end = Math.min(sampleArray.length - 1, endIdx);
        for (int i = start; i <= end; i++) {
            final SpeedSample s = sampleArray[i];
            final int idx = i + offset;
            if (s != null && idx > 0 && idx < counters.length) {
                totalDuration += s.durationMs;
                totalBytes += (int) (counters[idx] - counters[idx - 1]);
            }
        }
        return totalDuration > 0
                ? (int) (totalBytes * 8.0d / totalDuration) : 0;
    }

    /**
     * Collects data into buckets from the measurement threads.
     * Polls the queue and produces speed samples at fixed intervals.
     */
    final void pollLoop() {
        final Thread me = Thread.currentThread();
        SpeedSample sample;

        // Runs until the abort marker breaks out, running is cleared or the thread is interrupted.
        while (running && !me.isInterrupted()) {
            Integer progress = null;
            // Any exception in one pass, including an InterruptedException from poll, is swallowed
            // and the loop polls again.
            try {
                // A 1 s timeout runs checkProgress; a new percent it queues is returned by the
                // next poll and triggers aggregation, so without other queue traffic a sample
                // forms about once per second.
                progress = (Integer) queue.poll(1000L, TimeUnit.MILLISECONDS);
                if (progress == null) {
                    final int elapsed = (int) (SystemClock.elapsedRealtime()
                            - startElapsed);
                    // Also stops 20 s after start by the monotonic clock, even if neither transfer
                    // limit was reached.
                    if (checkProgress() || elapsed > 20000) {
                        progress = abortMarker;
                    }
                }
                if (abortMarker.equals(progress)) {
                    // Posts 803 then 800 for downloads, or 903 then 900 for uploads, then cancels
                    // and interrupts each worker and clears its slot.
                    final int msgWhat = isDownload ? 803 : 903;
                    handler.sendEmptyMessage(msgWhat);
                    handler.sendEmptyMessage(
                            isDownload ? 800 : 900);
                    for (int i = 0; i < THREAD_COUNT; i++) {
                        if (tasks[i] != null) {
                            tasks[i].cancel();
                            tasks[i] = null;
                        }
                        if (threads[i] != null) {
                            try {
                                threads[i].interrupt();
                                threads[i] = null;
                            } catch (final Exception ignored) { // NOPMD
                            }
                        }
                    }
                    break;
                }
                if (progress != null) {
                    if (intervalStart == 0) {
                        // Starts the first interval at the earliest buffer start; stays 0 and is
                        // retried while no buffer has data.
                        intervalStart = getFirstTime();
                    }
                    // For each buffer find the first end timestamp at
                    // least 100 ms past the interval start; keep the latest
                    long oldestEnd = 0L;
                    // Example: intervalStart 1000, buffer 0 ends at 1050 and 1120, buffer 1 at
                    // 1080 and 1210; the candidates are 1120 and 1210, so oldestEnd becomes 1210.
                    for (int i = 0; i < THREAD_COUNT; i++) {
                        final SampleBuffer buffer = streams[i];
                        final long startTime = intervalStart;
                        final int end = buffer.count;

                        long oldest = 0;

                        // Scan from readIndex forward to find first
                        // sample meeting the interval constraint
                        for (int idx = buffer.readIndex; idx < end; idx++) {
                            if ((int) (buffer.ends[idx]
                                    - startTime) >= RESULT_INTERVAL_MS) {
                                oldest = buffer.ends[idx];
                                break;
                            }
                        }
                        // A buffer with no entry reaching 100 ms yields 0, which never lowers a
                        // candidate found in another buffer.
                        if (oldestEnd == 0) {
                            oldestEnd = oldest;
                        }
                        if (oldest > oldestEnd) {
                            oldestEnd = oldest;
                        }
                    }
                    if (oldestEnd > 0L) {
                        // Sum the bytes of all entries ending by that
                        // time and mark them as aggregated
                        int totalBytes = 0;
                        // Continuing the example, entries ending at 1050, 1120, 1080 and 1210 are
                        // summed; a buffer also gives up entries past its own candidate as long as
                        // they end by oldestEnd.
                        for (int i = 0; i < THREAD_COUNT; i++) {
                            final SampleBuffer buffer = streams[i];
                            final int end = buffer.count;

                            while (buffer.readIndex < end
                                    && buffer.ends[buffer.readIndex]
                                    <= oldestEnd) {
                                totalBytes += buffer.sizes[buffer.readIndex];
                                buffer.readIndex++;
                            }
                        }
                        // Duration is at least RESULT_INTERVAL_MS whenever a sample is built:
                        // 52500 bytes over 210 ms give 52500 * 8 / 210 = 2000 kbps.
                        final int duration =
                                (int) (oldestEnd - intervalStart);
                        sample = new SpeedSample(this);
                        sample.durationMs = duration;
                        sample.bytes = totalBytes;
                        if (duration > 0) {
                            sample.rate =
                                    (int) (totalBytes * 8.0d
                                            / duration);
                            // The next interval begins where this one ended, so intervals do not
                            // overlap.
                            intervalStart = oldestEnd;
                        }
                    } else {
                        sample = null;
                    }
                    if (sample != null) {
                        // Each sample gets a timestamp and a device-wide TrafficStats total,
                        // receive for downloads and transmit for uploads, appended after the
                        // lead-in slots.
                        if (recordCount >= 0
                                && recordCount < timestamps.length) {
                            timestamps[recordCount] =
                                    SystemClock.elapsedRealtime();
                            if (isDownload) {
                                byteCounts[recordCount] =
                                        TrafficStats.getTotalRxBytes();
                            } else {
                                byteCounts[recordCount] =
                                        TrafficStats.getTotalTxBytes();
                            }
                            recordCount++;
                        }
                        // After 128 samples new ones are not stored, but rate messages still go
                        // out.
                        if (sampleCount >= 0
                                && sampleCount < samples.length) {
                            samples[sampleCount] = sample;
                            sampleCount++;
                        }
                        int rate;
                        // The window is slots sampleCount - 15 to sampleCount inclusive; three 100
                        // ms samples with 37500 bytes in total give 37500 * 8 / 750 = 400 kbps
                        // instead of 1000.
                        if (!isDownload && useRecentWindow) {
                            // Like computeRate, but with a duration of
                            // at least 750 ms
                            final int windowStart =
                                    Math.max(0, sampleCount - BATCH_SIZE);
                            final int windowEnd =
                                    Math.min(samples.length - 1, sampleCount);
                            int windowBytes = 0;
                            int windowDuration = 0;
                            for (int idx = windowStart; idx <= windowEnd;
                                 idx++) {
                                final SpeedSample s = samples[idx];
                                if (s != null) {
                                    windowDuration += s.durationMs;
                                    windowBytes += s.bytes;
                                }
                            }
                            final int minDuration =
                                    Math.max(windowDuration, 750);
                            rate = minDuration > 0
                                    ? (int) (windowBytes * 8.0d / minDuration)
                                    : 0;
                        } else {
                            // Same window without the floor, used for downloads and whenever
                            // useRecentWindow is false.
                            rate = computeRate(samples,
                                    sampleCount - BATCH_SIZE, sampleCount);
                        }
                        // obj is int[]{percent, rate}, sent with what 802 for downloads or 902 for
                        // uploads.
                        final int[] rateData = {progress.intValue(), rate};
                        final int msgWhat = isDownload ? 802 : 902;
                        handler.obtainMessage(msgWhat, rateData)
                                .sendToTarget();
                    }
                }
            } catch (final Exception ignored) { // NOPMD
            }
        }
        // Cleared on every exit so a later startCollector launches a new collector.
        running = false;
    }
}
