/*
 * Scores network quality as the time-weighted average of a sigmoid of signal level, kept per
 * transmission mode. A single instance loads the last 48 hours of rows from the database into
 * history, derives per-mode quality and time sums from them, and reloads every two hours through
 * its Handler. New samples arrive through addSample, which updates the sums at once and also
 * collects the samples in pending. As a task callback, isReady turns pending into rows, and
 * onResult deletes rows older than five days before saving the new ones. getStrength combines all
 * modes into one percentage score.
 */
package com.tm.signal;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.tm.config.RegionConfig;
import com.tm.database.StatsDao;
import com.tm.database.TaskCallback;
import com.zalrerix.monitoring.CoreMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class SignalStore implements TaskCallback, Handler.Callback {
    private static SignalStore instance;
    private static SignalChangeListener listener;
    /**
     * Handler(this) binds to the Looper of the thread that first calls getInstance, and
     * handleMessage runs on that thread. Android throws if that thread has no Looper.
     */
    private final Handler handler = new Handler(this);
    private final int MIN_NUMBER_OF_SAMPLES_FOR_SCORE_CALCULATION = 0; // currently unused
    /**
     * 7 200 000 ms is 2 h, the interval between reloads of history.
     */
    private final long UPDATE_INTERVAL = 7200000L; // 2 h
    /**
     * Sigmoid steepness per mode key. It is filled in the constructor and only read afterwards.
     */
    protected HashMap gain;
    protected HashMap shift;
    /**
     * Per mode, the sum of seconds times sigmoid value. It is rebuilt on each reload and increased
     * by addSample.
     */
    protected HashMap qualitySums;
    /**
     * Per mode, the total seconds. It follows the same rebuild and increase cycle as qualitySums.
     */
    protected HashMap timeSums;
    /**
     * Maps a mode key to a histogram of levels loaded from database rows of the last 48 hours.
     */
    protected HashMap history;
    /**
     * Maps a mode key to a histogram of samples added since the last isReady; loadHistory also
     * empties it.
     */
    protected HashMap pending;
    /**
     * Rows built by isReady for onResult to save; the field is null between rounds.
     */
    private List<SignalEntity> pendingEntries = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards. Construction
     * queries the database and schedules the first reload.
     */
    public static SignalStore getInstance() {
        if (instance == null) instance = new SignalStore();
        return instance;
    }

    public static void setListener(SignalChangeListener listener) {
        SignalStore.listener = listener;
    }

    /**
     * Returns 1/(1+e^(gain*level+shift)). For mobile GSM (gain -0.2, shift -19), a level of -95
     * gives exponent 0 and a result of 0.5, -70 gives e^-5 and about 0.993, and -110 gives e^3 and
     * about 0.047. Stronger levels therefore score nearer 1.
     */
    private static double sigmoid(final int signalLevel, final double gain,final double shift){
        return (1. / (1. + Math.exp(gain * signalLevel + shift)));
    }

    private SignalStore() {

        // steepness of the sigmoid per transmission mode
        gain = new HashMap(5);
        gain.put("mobile GSM", -0.2);
        gain.put("mobile LTE", -0.17);
        gain.put("wifi GSM", -0.2);
        gain.put("wifi LTE", -0.17);
        gain.put("off", 0.0);

        // offset of the sigmoid per transmission mode
        shift = new HashMap(5);
        shift.put("mobile GSM", -19.0);
        shift.put("mobile LTE", -18.0);
        shift.put("wifi GSM", -19.0);
        shift.put("wifi LTE", -18.0);
        shift.put("off", 0.0);

        history = new HashMap(3);

        pending = new HashMap(3);

        // gain and shift must already be filled, because computeSums reads both for every mode
        // loaded here.
        loadHistory();

        // The first reload comes after two hours, and handleMessage schedules each later one.
        handler.sendEmptyMessageDelayed(0, UPDATE_INTERVAL);
    }

    /**
     * Rebuilds history and both sum maps from the database. Samples still in pending are discarded
     * here, so any that isReady has not yet turned into rows never reach the database.
     */
    private void loadHistory() {

        history.clear();
        pending.clear();



        StatsDao monitor = CoreMediator.getMonitor();

        try {
            final HashMap bucket = history;
            // 172 800 000 ms is 48 h; only rows dated at or after now minus this are read.
            final long date = System.currentTimeMillis() - 172800000L; // 48 h

            Cursor cursor = null;

            try {
                // Columns are read by position 0 to 3 as date, network type, strength and count,
                // each parsed from a string. A row that fails to parse ends the loop through the
                // catch, and rows already read are kept.
                cursor = monitor.query("SignalStrength", null,"date >= ?",new String[]{String.valueOf(date)}, null);

                if (cursor.moveToFirst()) {
                    do {


                        final SignalEntity entity = new SignalEntity(Long.parseLong(cursor.getString(0)),Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)));

                        new StringBuilder().append("load SignalEntity:   ").append(entity.toString());
                        String key;


                        /* The stored network type selects the transmission mode
                         * and with it the sigmoid parameters.
                         */

                        if (entity.getNetworkType() == 1) { key = "mobile GSM"; }
                        else if (entity.getNetworkType() == 2) { key = "mobile LTE"; }
                        else if (entity.getNetworkType() == 3) { key = "wifi GSM"; }
                        else if (entity.getNetworkType() == 4) { key = "wifi LTE"; }
                        else { key = "off"; }

                        SignalHistogram histogram = (SignalHistogram) bucket.get(key);
                        if (histogram == null) {
                            histogram = new SignalHistogram();

                            // The time passed is 0, so lastTime in the history histograms stays 0.
                            histogram.record(entity.getStrength(), entity.getCount(), 0);

                            bucket.put(key, histogram);

                        } else {

                            histogram.record(entity.getStrength(), entity.getCount(), 0);
                        }
                    } while (cursor.moveToNext());
                }

            } catch (Exception ex) {
                CoreMediator.logError(ex);
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception ex) {
            CoreMediator.logError(ex);
        }

        // Every mode starts at zero before computeSums, so getStrength finds all five keys even
        // with no history.
        qualitySums = new HashMap(5);
        qualitySums.put("mobile GSM", 0.0);
        qualitySums.put("mobile LTE", 0.0);
        qualitySums.put("wifi GSM", 0.0);
        qualitySums.put("wifi LTE", 0.0);
        qualitySums.put("off", 0.0);


        timeSums = new HashMap(5);
        timeSums.put("mobile GSM", 0.0);
        timeSums.put("mobile LTE", 0.0);
        timeSums.put("wifi GSM", 0.0);
        timeSums.put("wifi LTE", 0.0);
        timeSums.put("off", 0.0);

        // computeSums overwrites only the modes present in history; the other modes stay at zero.
        computeSums();

    }

    private void computeSums(){

        if (!(history == null || history.isEmpty())) {
            final Set alt = history.keySet();

            if (alt != null) {
                for (Object entry : alt) {
                    double qualitySum = 0.0;
                    double timeSum = 0.0;
                    // Unboxing would throw if a history key had no gain or shift, but loadHistory
                    // only produces the five keys that have both.
                    double gainF = (Double) gain.get(entry);
                    double shiftF = (Double) shift.get(entry);

                    final Set entries = ((SignalHistogram) history.get(entry)).counts.keySet();
                    if (entries != null) {

                        for (final Object value : entries) {

                            // Levels are the keys and seconds are the values. For example, 60 s at
                            // -95 under mobile GSM adds 60 to timeSum and 30 to qualitySum.
                            final int count = (Integer) ((SignalHistogram) history.get(entry)).counts.get(value);
                            timeSum += count;

                            // Each level's time is weighted by the sigmoid of the level.
                            // Bypass switched off state:
                            qualitySum += (entry.equals("off")) ? 0 : (count *
                                    sigmoid(Integer.valueOf((int) value), gainF, shiftF));
                            new StringBuilder()
                                    .append("SignalLevel ").append(value).append(" [dBm] occurs ").append(count).append(" [s].");
                        }
                    }

                    qualitySums.put(entry, qualitySum);
                    timeSums.put(entry, timeSum);
                }
            }
        }
    }

    /**
     * Turns each pending histogram entry into one row stamped with the current time. Mode names
     * map back to codes 1 to 4, and any other key, off included, maps to 0, which loadHistory
     * reads back as off. pendingEntries must already hold a list, which isReady provides.
     */
    private void buildPending() {
        final Set alt = pending.keySet();

        if (alt != null) {
            for (Object entry : alt) {

                int networkType = 0;

                if(entry.equals("mobile GSM")){
                    networkType = 1;
                }
                else if(entry.equals("mobile LTE")){
                    networkType = 2;
                }
                else if(entry.equals("wifi GSM")){
                    networkType = 3;
                }
                else if(entry.equals("wifi LTE")){
                    networkType = 4;
                }

                final Set entries = ((SignalHistogram) pending.get(entry)).counts.keySet();

                if (entries != null) {
                    for (final Object value : entries) {
                        final int count = (Integer) ((SignalHistogram) pending.get(entry)).counts.get(value);
                        final SignalEntity entity = new SignalEntity(System.currentTimeMillis(), networkType, (int) value, count);

                        pendingEntries.add(entity);
                    }
                }
            }
        }
    }

    /**
     * Deletes rows older than five days, then saves the rows built by isReady. pendingEntries is
     * dropped afterwards even if saving fails.
     */
    @Override
    public final void onResult(final StatsDao monitor) {

        if (pendingEntries != null) {
            try {
                if ((pendingEntries != null) && (pendingEntries.size() > 0)) {
                    try {
                        // 432 000 000 ms is 5 days. A failure here is logged, and the save below
                        // still runs.
                        monitor.deleteSignalStrengthBefore(System.currentTimeMillis() - 432000000L); // 5 days
                    } catch (Exception ex) {
                        CoreMediator.logError(ex);
                    }

                    monitor.saveSignalStrength(pendingEntries);
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
            } finally {

                pendingEntries = null;
            }
        }
    }

    /**
     * key must be one of the five mode names; an unknown key makes gain.get return null, and
     * unboxing it throws NullPointerException. delta is in seconds. For example, 10 s of mobile
     * GSM at -95 adds 5 to qualitySums and 10 to timeSums.
     */
    public final void addSample(final String key, final int delta, final int signalLevel) {

        /*
         * Sums up the time in [s] that the corresponding
         * transmission mode keeps a certain level.
         */
        SignalHistogram histogram;

        final double gainF = (Double) gain.get(key);
        final double shiftF = (Double) shift.get(key);
        Double qualitySum = (Double)qualitySums.get(key);

        //Generally bypass 3rd state:
        if ((qualitySum != null) && !key.equals("off")) {
            qualitySums.put(key, qualitySum + sigmoid(signalLevel, gainF, shiftF) * delta);
        }

        Double timeSum = (Double)timeSums.get(key);

        if (timeSum != null) {
            timeSums.put(key, timeSum + delta);
        }

        // The same sample also goes into pending, so that the next isReady can turn it into a row.
        histogram = (SignalHistogram) pending.get(key);

        if (histogram == null) {

            histogram = new SignalHistogram();
            histogram.record(signalLevel, delta, 0);
            pending.put(key, histogram);

        } else {


            histogram.record(signalLevel, delta, 0);
        }

       if (listener != null) {

           // The score computed here is not kept; a listener has to call getStrength again to read
           // it.
           getStrength();
           listener.onChanged();
       }
    }

    /**
     * Sums quality and time over all five modes, so off time lowers the score without adding
     * quality. For example, 60 s of mobile GSM at -95 plus 40 s off gives 100*30/100 = 30.
     */
    public final Double getStrength() {
        Double qualitySum = 0.0;
        Double timeSum = 0.0;

        final Set alt = timeSums.keySet();
        if (alt != null) {
            for (Object entry : alt) {


                new StringBuilder()
                        .append("Transmission mode: ").append(entry).append("|| QoNC: ").append(qualitySums.get(entry)).append("|| Time: ").append(timeSums.get(entry));
                qualitySum += (Double) qualitySums.get(entry);
                timeSum += (Double) timeSums.get(entry);
            }
        }

        /*
         * The time-normalized quality of network connection is the
         * quality sum divided by the total collection time.
         */

        Double score = 0.0;

        // Guards the division; with no recorded time the score stays 0 until the off check below.
        if (timeSum > 0.00001){
            score = ((100. * qualitySum) / timeSum);
        }

        // With no samples at all, the total time and the off time are both 0, so this branch also
        // yields -99. Any quality above 0 keeps the computed score.
        if ((timeSum == (double) timeSums.get("off")) && (qualitySum == 0)) { // only switched-off time recorded

            score = -99.0;

        }
        return RegionConfig.getInstance().passDouble(score);
    }

    /**
     * Discards built rows and pending samples. The sums and history keep their values until the
     * next reload.
     */
    public final void clearBuffers() {

        if (pendingEntries != null){

            pendingEntries.clear();
        }

        if (pending != null){

            pending.clear();
        }
    }

    @Override
    public final boolean handleMessage(final Message msg) {

        try {
            // Only what 0 is handled. The reload runs on the handler's thread and then schedules
            // the next one.
            switch (msg.what) {
                case 0:
                    loadHistory();

                    handler.sendEmptyMessageDelayed(0, UPDATE_INTERVAL);

                    break;

            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * Builds a fresh row list from pending on every call, empties pending and always reports
     * ready. onResult saves the list built here.
     */
    @Override
    public final boolean isReady() {
        boolean ready = false;
        pendingEntries = new ArrayList();
        buildPending();
        // Clearing pending right after building the rows means each sample becomes a row at most
        // once. If reset follows, those samples are gone.
        pending.clear();
        ready = true;
        return ready;
    }

    /**
     * Drops the built rows; their samples are not saved.
     */
    @Override
    public final void reset() {
        pendingEntries = null;
    }

}
