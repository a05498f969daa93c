/*
 * Turns successive telephony signal readings into time spent at each level. Each update pairs the
 * new reading with the previous one. The elapsed seconds go to the shared store under a mode name
 * derived from the active network, and to per-cell histograms split into mobile, Wi-Fi and other,
 * along with a count of cell entries. appendTo writes the per-cell data as a nested brace report
 * and then clears it. reset forgets the previous reading, so the next update only sets a new
 * baseline.
 */
package com.tm.signal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.database.CellSnapshot;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public final class SignalStrengthCollector {
    /**
     * Static and reassigned by each constructor, though getInstance always returns the same store.
     */
    private static SignalStore store;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM.dd.yyy HH:mm:ss.SSS");
    /**
     * Set while appendTo clears the per-cell maps; update records nothing while it is true.
     */
    protected boolean resetting = false;
    /**
     * Makes update return at once if it is entered again before the previous call has finished.
     */
    protected boolean inProgress = false;
    /**
     * Time, object and dBm level of the previous reading; update needs all three set before it
     * records a sample.
     */
    protected long lastTime = 0;
    protected SignalStrength lastSignal = null;
    protected Integer lastLevel;
    protected Date lastReset = new Date();
    /**
     * Holds the last cell key counted in newCells; appendTo resets it to empty.
     */
    protected String lastMode = "";
    protected ConnectivityManager connectivity;
    protected TelephonyManager telephony;
    /**
     * Per cell key, histograms of previous-reading levels while the active network was mobile. The
     * key comes from CellSnapshot.currentCellKey.
     */
    protected HashMap<String, SignalHistogram> mobileCells;
    protected HashMap<String, SignalHistogram> wifiCells;
    protected HashMap<String, SignalHistogram> offCells;
    /**
     * Maps a cell key to the number of times update found it differing from the previously counted
     * key.
     */
    protected HashMap<String, Integer> newCells;

    public SignalStrengthCollector()
    {
        connectivity =  CoreMediator.getConnectivityManager();
        telephony = CoreMediator.getTelephonyManager();
        mobileCells = new HashMap<String, SignalHistogram>(10);
        wifiCells = new HashMap<String, SignalHistogram>(10);
        offCells = new HashMap<String, SignalHistogram>(10);
        newCells = new HashMap<String, Integer>(10);

        store = SignalStore.getInstance();
    }

    public static SignalStore getStore(){
        return store;
    }

    public final void reset() {
        lastTime = 0;
        lastSignal = null;
        lastLevel = null;
    }

    public final void update(SignalStrength signal) {
        if (inProgress) return;
        try {
            final long currentTime = System.currentTimeMillis();

            // When signal is null the method returns before inProgress is set, and the finally
            // block still clears it.
            if (signal == null) return;

            inProgress = true;
            SignalHistogram histogram;

            String mode = "";

            // The level is in dBm as NetworkUtils derives it for the current telephony network
            // type; 99 is treated as no signal below.
            int signalLevel = NetworkUtils.getSignalStrengthDbm(signal, telephony.getNetworkType());

            String networkmode;

            final NetworkInfo info = connectivity.getActiveNetworkInfo();

            // Mode names must match the store's five keys. A mobile connection counts as LTE only
            // when its subtype name is exactly LTE, and as GSM otherwise.
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkmode = "mobile" + ((info.getSubtypeName().equals("LTE"))?" LTE":" GSM");
                mode = "mobile";
                
            }
            else if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                // On Wi-Fi, the cellular radio type chooses between LTE and GSM. An UNKNOWN type
                // falls to off while mode stays wifi, so the cell histogram used is still the
                // Wi-Fi one.
                mode = "wifi";
                if(NetworkUtils.isLteNetworkType(telephony.getNetworkType()))
                {
                    networkmode = "wifi" + ((true)?" LTE":"");
                    mode = "wifi";
                }
                else if(!NetworkUtils.getNetworkTypeName(telephony.getNetworkType()).equals("UNKNOWN"))
                {

                    networkmode = "wifi" + ((true)?" GSM":"");

                    mode = "wifi";
                }
                else{
                    networkmode = "off";
                }

            }
            else{

                networkmode = "off";
            }

            // A level of 99 forces off for the store only; mode is left unchanged.
            if(signalLevel == 99)
                networkmode = "off";

            // A sample needs a previous reading, no clear in progress, and a clock that has not
            // moved backwards. The first call after construction or reset therefore only stores
            // the baseline.
            if ((lastSignal != null) && (lastTime > 0) && (lastLevel != null) && (!resetting) && (currentTime >= lastTime)) {
                final String key = CellSnapshot.currentCellKey();
                // Whole seconds, truncated: 15 500 ms between readings gives 15.
                final int delta = (int) (currentTime - lastTime) / 1000; //[s]

                    new StringBuilder()
                            .append("Sig: ").append(lastLevel).append(" dt: ").append(delta);

                // positive LTE levels are passed on negated
                int adjustedLevel = signalLevel;
                if((signalLevel > 0) && (signalLevel < 140) && (signalLevel != 99) && (NetworkUtils.isLteNetworkType(telephony.getNetworkType()))) adjustedLevel *= -1;

                // The store gets the current reading's level for the interval. The cell histograms
                // below get lastLevel, the previous reading's unadjusted level.
                store.addSample(networkmode, delta, adjustedLevel);

                // Gaps of an hour (3600 s) or more still reach the store but not the cell
                // histograms.
                if(delta < 3600) {
                    if(mode.equals("mobile")){
                        histogram = (SignalHistogram) mobileCells.get(key);
                        if (histogram == null) {
                            histogram = new SignalHistogram();
                            histogram.record(lastLevel, delta, currentTime);
                            mobileCells.put(key, histogram);
                        } else {
                            histogram.record(lastLevel, delta, currentTime);
                        }
                    } else if(mode.equals("wifi")){
                        histogram = (SignalHistogram) wifiCells.get(key);
                        if (histogram == null) {
                            histogram = new SignalHistogram();
                            histogram.record(lastLevel, delta, currentTime);
                            wifiCells.put(key, histogram);
                        } else {
                            histogram.record(lastLevel, delta, currentTime);
                        }
                    } else {
                        histogram = (SignalHistogram) offCells.get(key);
                        if (histogram == null) {
                            histogram = new SignalHistogram();
                            histogram.record(lastLevel, delta, currentTime);
                            offCells.put(key, histogram);
                        } else {
                            histogram.record(lastLevel, delta, currentTime);
                        }
                    }
                 }
                    // counts how often each cell key is entered
                            if (!key.equals(lastMode)) {

                                final Integer newCount;
                                // This runs for every recorded sample, including gaps of an hour
                                // or more. For example, keys A, A, B, A give A=2 and B=1.
                                if (newCells.containsKey(key)) {

                                    newCount = (Integer) newCells.get(key) + 1;

                                } else {
                                    newCount = 1;

                                }
                                newCells.put(key, newCount);
                                lastMode = key;
                            }
            }

            // The baseline is updated after each recorded sample and also on the first call, so
            // the next update measures from this reading. An exception above skips this update and
            // keeps the older baseline.
            lastSignal = signal;
            lastTime = currentTime;
            lastLevel = signalLevel;

        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            inProgress = false;
        }
    }

    /**
     * Only the three histogram maps decide emptiness, so entries in newCells alone are neither
     * written nor cleared. The output has the shape
     * SIGNALHISTO{version{1.1}CellsMobile{Size{n}{{{key}histogram}...}}CellsWifi...CellsOff...CellsNew{Size{n}{{{key}{count}}...}}}.
     */
    public final void appendTo(StringBuilder str) {
        boolean empty = mobileCells.isEmpty() && wifiCells.isEmpty() && offCells.isEmpty();

        if (!empty) {

            str.append("SIGNALHISTO{version{1.1}");

            Set mobile = mobileCells.keySet();
            str.append("CellsMobile{Size{" + mobile.size() + "}{");
            if(mobile != null){
                for (String key : (Set<String>) mobile){
                    str.append("{");
                    str.append("{" + key + "}");
                    SignalHistogram value = (SignalHistogram) mobileCells.get(key);
                    value.appendTo(str);
                    str.append("}");
                }
            }
            str.append("}}");

            Set wifi = wifiCells.keySet();
            str.append("CellsWifi{Size{" + wifi.size() + "}{");
            if(wifi != null){
                for (String key : (Set<String>) wifi){
                    str.append("{");
                    str.append("{" + key + "}");
                    SignalHistogram value = (SignalHistogram) wifiCells.get(key);
                    value.appendTo(str);
                    str.append("}");
                }
            }
            str.append("}}");

            Set off = offCells.keySet();
            str.append("CellsOff{Size{" + off.size() + "}{");
            if(off != null){
                for (String key : (Set<String>) off){
                    str.append("{");
                    str.append("{" + key + "}");
                    SignalHistogram value = (SignalHistogram) offCells.get(key);
                    value.appendTo(str);
                    str.append("}");
                }
            }
            str.append("}}");

            Set s = newCells.keySet();
            str.append("CellsNew{Size{" + s.size() + "}{");
            if(s != null){
                for (String key : (Set<String>) s){
                    str.append("{");
                    str.append("{" + key + "}");
                    Integer value = (Integer) newCells.get(key);
                    str.append("{" + value + "}");
                    str.append("}");
                }
            }
            str.append("}}");

            str.append("}");



            // Clearing after writing makes each report cover only the time since the previous one.
            // resetting keeps update from recording while the maps are cleared.
            resetting = true;
            mobileCells.clear();
            wifiCells.clear();
            offCells.clear();
            newCells.clear();
            lastMode = "";
            lastReset = new Date();
            resetting = false;
        }
    }
}
