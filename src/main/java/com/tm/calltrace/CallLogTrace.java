package com.tm.calltrace;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import com.tm.database.DateFormatter;
import com.tm.database.PayloadBuilder;
import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Trace of the entries read from the call log content provider.
 */
public final class CallLogTrace {

    /**
     * Singleton creation lock object.
     */
    private static final Object instanceLock = new Object();

    /**
     * Lock for copying the entries before classification.
     */
    private Object snapshotLock = new Object();
    /**
     * Lock for appending and removing the entries.
     */
    private Object appendLock = new Object();

    /**
     * Singleton instance.
     */
    private static CallLogTrace instance = null;


    /**
     * Application context object.
     */
    private Context context;

    /**
     * The entries HashMap. The indexing key is the timestamp of the call start.
     */
    private HashMap entries = new HashMap();

    /**
     * The timestamp for the last entry append.
     */
    protected long lastAppendTimestamp;

    /**
     * Default Constructor
     */
    private CallLogTrace() {
    	
    	long timeNow = PrefStore.getLastCallLogAppend();
    	      	
    	this.lastAppendTimestamp = (timeNow == -1) ? (System.currentTimeMillis()) : (timeNow);

        this.context = CoreMediator.getContext();
        
    }


    /**
     * Retrieves the singleton instance.
     *
     * @return single instance of CallLogTrace.
     */
    public static CallLogTrace getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new CallLogTrace();
                }
            }
        }
        return instance;
    }

    /**
     * Gets the MSISDN suffix as a String of the {@link CallLogEntry}
     * @param cle the call log entry
     * @return the last six characters of the hashed number, or null
     */
    private static String getNumberSuffix(final CallLogEntry cle) {

        String suffix = null;

        if (cle.getHashNumber() != null) {
            try {
                suffix = cle.getHashNumber().substring(Math.max(0, cle.getHashNumber().length() - 6));
            }
            catch (Exception ex) {
                // do nothing
            }
        }

        return suffix;
    }

    /**
     * Returns a string representation of the given entries list.
     *
     * @param entryList Entries list to process
     * @return String representation
     */
    private static String entriesToString(final HashMap entryList) {
        if (entryList == null) {
            return "";
        }

        StringBuilder out = new StringBuilder();
        Iterator i = entryList.keySet().iterator();
        while (i.hasNext()) {
        	Object k = i.next();
            if (entryList.get(k) != null) {
                ((CallLogEntry) entryList.get(k)).appendTo(out);
            }
        }

        return out.toString();
    }

    /**
     * Returns the next saved call log append timestamp,
     * computed from the list of CLE entries sorted by start time.
     * Also marks each entry whose number suffix equals the previous entry's.
     *
     * @param entryList The source entries list
     * @return Next save timestamp, as long value, or -1 if there are no entries
     */
    private static long computeNextAppendTime(final HashMap entryList) {

        long returnTimestamp = -1;

        if (entryList != null) {

            if (!entryList.isEmpty()) {

                TreeSet allKeys = new TreeSet(entryList.keySet());

                Iterator j = allKeys.iterator();

                while (j.hasNext()) {
                    Long key = (Long) j.next();
                }

                long lastCallTimestamp = (Long) allKeys.last();

                long timeNow = System.currentTimeMillis();

                long firstKey = (Long) allKeys.first();
                allKeys.remove(firstKey);

                while (allKeys.size() > 0) {

                    CallLogEntry firstEntry = (CallLogEntry) entryList.get(firstKey);

                    firstKey = (Long) allKeys.first();

                    CallLogEntry secondEntry = (CallLogEntry) entryList.get(firstKey);

                    if (firstEntry != null && secondEntry != null) {

                        String firstSuffix = getNumberSuffix(firstEntry);
                        String secondSuffix = getNumberSuffix(secondEntry);

                        if (firstSuffix != null && secondSuffix != null) {

                            secondEntry.setSameMsisdn(firstSuffix.equals(secondSuffix));

                            new StringBuilder("This and previous CLE have the same MISDN: ").append(firstSuffix.equals(secondSuffix));

                        }

                        firstEntry.logDetails();
                        secondEntry.logDetails();
                    }

                    allKeys.remove(firstKey);

                }


                returnTimestamp = lastCallTimestamp - 10000;
                //the timestamp here is shifted an additional 10 seconds backwards
            } else {
                //the entry list is empty so there are no new CLE
                //keep lastAppendTimestamp the same
            }
        }

        return returnTimestamp;
    }

    /**
     * Logs the details of all entries.
     */
    private void logAllEntries() {
        if (entries != null) {
            Iterator i = entries.keySet().iterator();
            while (i.hasNext()) {
            	Object k = i.next();
                ((CallLogEntry) entries.get(k)).logDetails();
            }
        }
    }

    /**
     * Returns the {@link CallLogEntry} from the available entries list
     * closest in time to the given timestamp, starting from 6 seconds before
     * up to 3 seconds after it.
     *
     * @param t Given timestamp, will return an CLE entry close in time
     */
    public final CallLogEntry findEntryNear(final long t) {

        if (entries == null) {
            return null;
        }

        TreeMap cleList = new TreeMap();

        Iterator i = entries.keySet().iterator();

        while (i.hasNext()) {
            Long current = (Long) i.next();
            long timeDiff = current - t;
            //accept entries starting between 6 s before and 3 s after the given time
            if (-6000 < timeDiff && timeDiff < 3000) {
                //found a relevant CLE for an CT,
                //keyed by its absolute time distance
                new StringBuilder("Possible CLE with timestamp: ").append(DateFormatter.format(((CallLogEntry) entries.get(current)).getTimestampStart()));
                cleList.put(Math.abs(timeDiff), entries.get(current));
            }
        }

        if (cleList.size() > 0) {
            new StringBuilder("This CLE is assigned to the CT: ").append(DateFormatter.format(((CallLogEntry) cleList.get(cleList.firstKey())).getTimestampStart()));
            return (CallLogEntry) cleList.get(cleList.firstKey());
        } else {
            return null;
        }
    }

    /**
     * Adds all elements in the given {@link HashMap} list as a
     * string representation to the {@link StringBuilder} instance.
     *
     * @param out   StringBuilder instance
     * @param theMap List of entries to append to itself.
     */
    public final void appendEntries(final StringBuilder out, HashMap theMap) {

        synchronized (appendLock) {

            if (theMap == null) {

                if (entries != null) {
                    //no map given: use a copy of all entries
                    theMap = new HashMap(entries);
                }
            }

            long cltNextTimestamp = computeNextAppendTime(theMap);

            if (cltNextTimestamp != -1) {

                this.lastAppendTimestamp = cltNextTimestamp;

                PrefStore.setLastCallLogAppend(cltNextTimestamp);

            }

            StringBuilder activeCalls = new StringBuilder();

            activeCalls.append("CLT{" + entriesToString(theMap) + "}");

            out.append(activeCalls.toString());

            if (theMap != null && entries != null) {

                Iterator k = theMap.keySet().iterator();

                while (k.hasNext()) {
                	Object key = k.next();
                    if (entries.containsKey(key)) {
                        entries.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Loads the latest new entries from the call log content provider
     * @param isUpdateEnable whether to start classification of the loaded entries
     */
    public final void loadNewEntries(final boolean isUpdateEnable) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Cursor cursor = null;

            try {

                String[] filterProjection = {
                        Long.valueOf(this.lastAppendTimestamp).toString()
                };

                String sortOrder = CallLog.Calls.DATE + " DESC";

                String whereClause = CallLog.Calls.DATE + " > ?";

                cursor = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI,
                        null,
                        whereClause,
                        filterProjection,
                        sortOrder);

                int logTypeColumn = cursor.getColumnIndex("logtype");

                //2. TIMESTAMP
                int timeInColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
                //3. DURATION
                int durationInColumn = cursor.getColumnIndex(CallLog.Calls.DURATION);

                //4. TYPE
                int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
                //5. NUMBER
                int msisdn = cursor.getColumnIndex(CallLog.Calls.NUMBER);

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    do {

                        //1. TIMESTAMP
                        long timeIn = cursor.getLong(timeInColumn);

                        //2. DURATION
                        long durationIn = cursor.getLong(durationInColumn);

                        //3. TYPE
                        int typeRead = cursor.getInt(type);

                        //4. NUMBER
                        String number = cursor.getString(msisdn);

                        String last6MSISDNSuffix = number;

                        if (number != null) {
                            String digits = number.replace(" ", "");
                            digits = digits.replace("-", "");
                            digits = digits.replace("/", "");
                            last6MSISDNSuffix = digits.substring(Math.max(0, digits.length() - 6));
                        }

                        last6MSISDNSuffix = Long.toHexString(PayloadBuilder.hashToLong(last6MSISDNSuffix));

                        if (timeIn >= this.lastAppendTimestamp) {

                            CallLogEntry cle = new CallLogEntry(timeIn, (int) durationIn, typeRead, last6MSISDNSuffix, number);

                            entries.put(timeIn,cle);
                            

                            new StringBuilder("NEW: Timestamp: ").append(DateFormatter.format(timeIn))
                                    .append(" Duration: ").append(durationIn).append(" s Type: ").append(typeRead).append(" Number: ").append(last6MSISDNSuffix);

                        } else {

                            new StringBuilder("OLD: Timestamp: ").append(DateFormatter.format(timeIn))
                                    .append(" Duration: ").append(durationIn).append(" s Type: ").append(typeRead).append(" Number: ").append(last6MSISDNSuffix);
                        }

                    } while (cursor.moveToNext());

                }

            } catch (Exception ex) {
                CoreMediator.logError(ex);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (isUpdateEnable && entries != null) {
                
                HashMap toClassify = null;    
                
            	synchronized (snapshotLock) {
            		toClassify = new HashMap(entries);           		
                }     
            	
            	new ClassifierTask().execute(new HashMap[]{toClassify});  
            	        	     	
     		} 
        }
    }

    public final void dumpState() {
        new StringBuilder("CallLogEntries: (").append(entries.size()).append(")");
        logAllEntries();
    }
}
