package com.tm.traffic;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellLocation;

import com.tm.database.CellInfo;
import com.tm.database.CellSnapshot;
import com.tm.database.CodecUtils;
import com.tm.database.DateFormatter;
import com.tm.database.TimeSpan;
import com.tm.mobility.DetectorTask;
import com.tm.mobility.MobilityDetector;
import com.tm.mobility.SensorSignalMonitor;
import com.tm.network.NetworkProvider;
import com.tm.network.TelephonyProvider;
import com.tm.records.FeatureFlags;
import com.zalrerix.monitoring.BatteryState;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.ReportBuilder;
import com.zalrerix.monitoring.StateListener;
import com.zalrerix.monitoring.StatusSource;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class CellEventMonitor implements Handler.Callback, StatusSource
{
	private final int messageType = 2;

	private final Handler											handler				= new Handler(this);
	private long													lastDisplayTime			= 0, lastDisplayLevelTime = 0;
	private long													lastAggregateTime		= 0;
	/**
	 * Display throttle is 1 min, cell reports 15 min, aggregation 2 h and history retention 30
	 * min, all in milliseconds.
	 */
	private final long												displayInterval			= 60000, cellUpdateInterval = 15 * 60000L,
																	aggregateInterval = 2 * 60 * 60000L,																	
																	retentionInterval = 30 * 60000L;
		
	private long													lastCellUpdate			= 0;

	final TimeSpan													clock				= NetworkProvider
																								.getCollector();
	private final TelephonyProvider											settings			= NetworkProvider
																								.getTelephony();
	private final CoreMediator																monitor				= CoreMediator
																								.getInstance();
	private TreeMap<Long, Integer> 					history				= null;
	/**
	 * The size check happens before insert, so history can hold up to 1001 entries.
	 */
	private final int 												maxEntries = 1 * 1000;
	private Object													lock				= new Object();
	private SensorSignalMonitor																sink = null;
	/**
	 * Display-on event waiting for its matching display-off event
	 */
	private DisplayEvent displayEvent = null;
	
	/**
	 * history exists only when the journey feature flag is on; every history method does nothing
	 * while it is null.
	 */
	public CellEventMonitor(SensorSignalMonitor sink)
	{
		super();
		this.sink = sink;
		lastAggregateTime = System.currentTimeMillis();
		if (FeatureFlags.isJourneyCellularMobility()) 
			history = new TreeMap<>();
		// Register battery state change listener
		BatteryState.setListener(new StateListener()
		{
			@Override
			public void onStateChange(int chargingMode)
			{
				try
				{
					// Only modes 2 and 3 are reported, with the mode used as the header type.
					// onReset reports with type 7.
					switch (chargingMode)
					{
					case 2:
					case 3:
						// BatteryState transition
						StringBuilder sb = CellEventMonitor.appendHeader(new StringBuilder(), chargingMode,
								clock.getStartTime());
						sb.append(BatteryState.describeCompact());
						if (sb.length() > 0)
							send(sb);
						break;
					}
				}
				catch (Exception ex)
				{
					CoreMediator.logError(ex);
				}
			}
			
			@Override
			public void onReset()
			{
				try
				{
					// BatteryState transition
					StringBuilder sb = CellEventMonitor.appendHeader(new StringBuilder(), 7,
							clock.getStartTime());
					sb.append(BatteryState.describeCompact());
					if (sb.length() > 0)
						send(sb);
				}
				catch (Exception ex)
				{
					CoreMediator.logError(ex);
				}
			}
		});
	}
	
	private StringBuilder appendCell(CellLocation result, StringBuilder sb)
	{
		if (result != null)
		{
			sb.append("c{|");
			CellSnapshot snap = new CellSnapshot();
			Integer conn = 0;
			// If the operator string is not numeric, an empty "c{|}" element is returned.
			try { conn = Integer.valueOf(settings.getNetworkOperator()); } catch (NumberFormatException nfe){
				sb.append("}");
				return sb;
			}
			boolean roaming = CoreMediator.isRoaming();
			snap.set(result, conn, settings.getNetworkType(), roaming);

			sb.append(snap.toString());
			sb.append("}");
		}

		return sb;
	}

	/**
	 * Clone history into a temporary map
	 * Prune the history
	 * @return TreeMap
	 */
	private TreeMap pruneHistory(long currentTimeMillis){
		synchronized (lock) {
			// The clone is taken before pruning, so the returned map still holds the expired
			// entries; only the live history loses them.
			TreeMap clone = (TreeMap) history.clone();
			if (clone == null) return null;

			// Example: at now = 10,000,000 every key below 8,200,000 is removed.
			long finalRemovalTimestamp = currentTimeMillis - retentionInterval;
			SortedMap<Long, Integer> deleteMap = clone.headMap(finalRemovalTimestamp);
			if (deleteMap == null) return clone;
			StringBuilder sb = new StringBuilder().append("DeleteMap (").append(deleteMap.keySet().size())
					.append(" entries):");
			for (Iterator<Long> deleteIt = deleteMap.keySet().iterator(); deleteIt.hasNext();) {
				Long timestamp = deleteIt.next();
				if (history.containsKey(timestamp)) {
					history.remove(timestamp);
					sb = new StringBuilder().append("Final remove of timestamp: ")
							.append(DateFormatter.format(timestamp));
				}					
			}				
			return clone;
		}		
	}

	private void send(StringBuilder value)
	{
		if (monitor != null)
			CoreMediator.getInstance().storeValue("J", value.toString());
	}

	/**
	 * Writes "t{<timestamp>|<type>}". A null builder yields null.
	 */
	static StringBuilder appendHeader(StringBuilder sb, int type, long time){  
		if (sb == null) return null;      
		sb.append("t{");
		sb.append(CodecUtils.formatTimestamp(time));
		sb.append("|"+type+"}");	
		return sb;                 
	}

	public final void onDisplayOn()
	{
		long now = SystemClock.elapsedRealtime();
		// A second display-on without an off in between discards the pending event, so pairing
		// starts over.
		if (displayEvent == null ) {
			displayEvent = new DisplayEvent(this, now, BatteryState.getLevel());
			StringBuilder sb = new StringBuilder()
			.append("Display On event Timestamp: ")
			.append(DateFormatter.format(displayEvent.getTimestamp()))
			.append(" Level: ")
			.append(displayEvent.getLevel())
			.append(" %");			
		}
		else{
			displayEvent = null;
		}
		
		// Collection restarts at most once per minute of elapsed realtime. lastDisplayTime starts
		// at 0, so the first call after boot passes once a minute has elapsed.
		if(Math.abs(now - lastDisplayTime) > this.displayInterval)
		{
			lastDisplayTime = now;
			
			sink.registerHandler(CellEventMonitor.class.getName(), handler);
			sink.startCollecting(CellEventMonitor.class.getName());
			if (monitor == null) {
			}
		}
	}

	public final void onDisplayOff()
	{
		long now = SystemClock.elapsedRealtime();
		int batteryLevel = BatteryState.getLevel();
		
		StringBuilder building = new StringBuilder()
		.append("Display Off event Timestamp: ")
		.append(DateFormatter.format(now))
		.append(" Level: ")
		.append(batteryLevel)
		.append(" %");		
		
		if(displayEvent != null){
			// A report is sent only when the battery level changed between display-on and
			// display-off.
			if(Math.abs(displayEvent.getLevel() - batteryLevel) != 0){			  
				StringBuilder sb_report = appendHeader(new StringBuilder(), 1, clock.getStartTime());
				DisplayEvent displayEvent1 = displayEvent;
				DisplayEvent displayEvent2 = new DisplayEvent(this, now, batteryLevel);
				
				if(displayEvent1 != null){
					building = new StringBuilder()
					.append("Display Off Timestamp: ")
					.append(DateFormatter.format(displayEvent2.getTimestamp()))
					.append(" Level: ")
					.append(displayEvent2.getLevel())
					.append(" %");		
					// Duration is in whole seconds, rounded and written in hex. Example: 90,500 ms
					// with levels 80 and 78 gives "bi2{5b|80|78}".
					sb_report.append("bi2{"+Long.toHexString(Math.round((displayEvent2.getTimestamp() - displayEvent1.getTimestamp())/1000.))+"|"+displayEvent1.getLevel()+"|"+displayEvent2.getLevel());
					sb_report.append("}");
				}	
				if (sb_report != null)
					send(sb_report);
			}
			// The pending event is cleared whether or not a report was sent.
			displayEvent  = null;
		}

	}
	
	public final void onCellChanged(CellLocation cellLocation)
	{
		try
		{
			if ((monitor != null) && (cellLocation  != null) )
			{
				long now = System.currentTimeMillis();
				// Wall-clock throttle: the cell location is reported at most once per 15 minutes.
				if ((now - lastCellUpdate) > cellUpdateInterval)
				{
					lastCellUpdate = now;
					StringBuilder sb = appendCell(cellLocation, appendHeader(new StringBuilder(), 6,
								clock.getStartTime()));
					if (sb != null) send(sb);
				}
				if (history != null){
					if (history.size() <= this.maxEntries){
						CellInfo cellInfo = new CellInfo();
						cellInfo.update(cellLocation);
						int lacCid[] = { cellInfo.cid };
						// The value stored in history is the cid.
						int sig = lacCid[0];
						synchronized (lock) {
							// Keys are wall-clock milliseconds, so two changes in the same
							// millisecond keep only the last one.
							history.put(System.currentTimeMillis(), sig);							
						}
					}	
					maybeAggregate();			
				}												
			}	
				
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}
	}
		
	/**
	 * Runs detection right away and ignores the 2 h interval. maybeAggregate waits for the
	 * interval and hands the work to DetectorTask.
	 */
	public final void flushHistory(){
		if (history != null) {
			lastAggregateTime = System.currentTimeMillis();								
			TreeMap clone = pruneHistory(lastAggregateTime);											
			new MobilityDetector("J").detect(clone);				
		}		
	}
	
	public final void maybeAggregate(){
		if (history != null){			
			long now = System.currentTimeMillis();
			if ((now - lastAggregateTime) > this.aggregateInterval){
				lastAggregateTime = now;
				TreeMap clone = pruneHistory(lastAggregateTime);					
				if (clone != null)
					new DetectorTask("J").execute(clone);					
			}
		}		
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		try
		{
			switch (msg.what)
			{
			case messageType: // message from the signal monitor
				// Type 5 header followed by the text carried in msg.obj.
				StringBuilder sb = appendHeader(new StringBuilder(), 5, clock.getStartTime()).append(msg.obj);
				send(sb);
				break;
			}
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public final String getLabel()
	{
		return "J";
	}

	@Override
	public final String getDescription()
	{
		return "v{1}";
	}

	@Override
	public final ReportBuilder getDetails()
	{
		return null;
	}
}
