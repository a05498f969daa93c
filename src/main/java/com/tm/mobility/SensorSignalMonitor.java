/*
 * Runs a ten-second sampling session through its own Handler: startCollecting posts message 1,
 * which registers proximity, light and signal-strength listeners and schedules message 2 ten
 * seconds later. Each sensor or signal callback updates the current readings and appends a
 * snapshot SignalSample under lock. Message 2 stops the listeners, condenses the samples into
 * seven comma-separated numbers, wraps them as io{v{1}det{...}} and sends the StringBuilder to the
 * Handler registered for the type given to startCollecting. Handler(this) binds to the Looper of
 * the constructing thread, so that thread needs one.
 */
package com.tm.mobility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.BatteryState;
import com.zalrerix.monitoring.CoreMediator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Samples proximity, light and signal strength for a short period
 * and sends a summary to the registered handlers
 *
 */
public final class SensorSignalMonitor extends PhoneStateListener 
	implements SensorEventListener, Handler.Callback {
	
	/**
	 * Guarded by lock; appended from sensor and signal callbacks and cleared when each session
	 * starts.
	 */
	private List samples;
	private final String separator = ",";
	int proxValue = 0, proxMaxRange = 0, lightValue = 0, lightMaxRange = 0;
	Sensor proximitySensor, lightSensor;

	private final int NO_VALUE = -9999;

	private Context c;
	private Handler handler;
	/**
	 * Both are keyed by the type string: handlers holds the target Handler and handlerTypes the
	 * message code sent to it, which registerHandler always sets to 2.
	 */
	ConcurrentHashMap handlers, handlerTypes;
	ConnectivityManager connectivityManager;
	TelephonyManager telephonyManager;
	
	/**
	 * Current readings copied into each sample; -1 means no active network, and 99 is the signal
	 * value until the first signal callback.
	 */
	private int activeNetworkType = -1, signalStrength = 99,
		proxEventCount, lightEventCount;	
	private long lastProxTime, lastLightTime, totalDuration;
	/**
	 * Compared with SensorEvent.timestamp, which is in nanoseconds.
	 */
	private long minEventInterval = 200000000; // 0.2 seconds
	private Object lock = new Object();
	
	public SensorSignalMonitor(Context c) {
		samples = new ArrayList(10);
		this.c = c;
		handler = new Handler(this);
		handlers = new ConcurrentHashMap();
		handlerTypes = new ConcurrentHashMap();
		connectivityManager = CoreMediator.getConnectivityManager();
		telephonyManager = CoreMediator.getTelephonyManager();
	}
	
	/**
	 * Weights each sample's proximity, light and signal value by the milliseconds until the next
	 * sample, so the last sample only closes the previous interval; samples at t=0 (prox 5), t=300
	 * (prox 0) and t=1000 give 5*300 + 0*700 = 1500 and a duration of 1000.
	 */
	private String formatSamples(List samples) {
		if(samples == null) return "";
		else if(samples.size() <= 0) {
			return "";
		}

		SignalSample start = (SignalSample) samples.get(0);
		long lastTime = start.getTime();
		int lastProx = start.getProxValue();		
		int lastLight = start.getLightValue();
		int lastStrength = start.getSignalStrength();
		int lastNetworkType = start.getNetworkType();
		int lastPlugged = start.getPlugged();
		double max = proxMaxRange;

		// samples on network type 1, time-weighted proximity, light and strength,
		// plugged sum, total duration and max prox range
		int[] values = new int[] {0, 0, 0, 0, 0, 0, 0};
		
		// The first sum counts intervals whose opening sample had network type 1,
		// ConnectivityManager.TYPE_WIFI.
		for(int i = 1; i < samples.size(); i++) {
			SignalSample sig = (SignalSample) samples.get(i);
			// diff
			int delta = (int) (sig.getTime() - lastTime);
			// sum 
			values[0]+= lastNetworkType == 1 ? 1 : 0;
			values[1]+= lastProx * delta;
			values[2]+= lastLight * delta;
			values[3]+= lastStrength * delta;
			values[4]+= lastPlugged;
			values[5]+= delta;
			// now
			lastTime = sig.getTime();		
			lastProx = sig.getProxValue();
			lastLight = sig.getLightValue();
			lastStrength = sig.getSignalStrength();
			lastNetworkType = sig.getNetworkType();
			lastPlugged = sig.getPlugged();
		}
		// The last field is the proximity sensor's maximum range, or -9999 when the device has
		// none.
		values[6] = (int) max;
		
		final StringBuilder sb = new StringBuilder()
		    .append(String.format("%d", values[0])).append(separator)
		    .append(String.format("%d", values[1])).append(separator)
		    .append(String.format("%d", values[2])).append(separator)
		    .append(String.format("%d", values[3])).append(separator)
		    .append(String.format("%d", values[4])).append(separator)
		    .append(String.format("%d", values[5])).append(separator)
		    .append(String.format("%d", values[6]));
		
		// totalDuration keeps the summed milliseconds of the last formatted session.
		totalDuration = values[5];
		return sb.toString();
	}

	/**
	 * The lock keeps appends from interleaving with the clear in message 1 and the copy in
	 * copySamples.
	 */
	private void addSample() {		
		long time = System.currentTimeMillis();		
		SignalSample idl = new SignalSample(this,
		  time, proxValue, lightValue, 
		  signalStrength, activeNetworkType, BatteryState.getPlugged());

		synchronized(lock) {
		  samples.add(idl);
	 	}
	}
	
	/**
	 * Copies each sample under lock so formatting reads a fixed list.
	 */
	private ArrayList copySamples() { 
		ArrayList copy = null;
		if(samples == null) return copy;
		else synchronized(lock) {
			copy = new ArrayList(samples.size());
			final Iterator i = samples.iterator();
			while(i.hasNext()) {
				SignalSample s = (SignalSample) i.next();
				copy.add(new SignalSample(this, s));
			}
		}
		return copy;			
	}
	               
	public final void startCollecting(String txMsg) {
		Message msg = handler.obtainMessage(1);
		msg.obj = txMsg;
		handler.sendMessage(msg);
	}

	/**
	 * A later registration for the same type replaces the earlier one; a null type or handler is
	 * ignored.
	 */
	public final void registerHandler(String type, Handler handler) {
		if(type != null && handler != null) {
			handlers.put(type, handler);
			handlerTypes.put(type, 2);
		}	
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
		try {
			final SensorManager sensorMgr = 
				(SensorManager) c.getSystemService(Context.SENSOR_SERVICE); 
			
			switch(msg.what) {
				case 1: {
					totalDuration = 0;
					
					synchronized(lock) {
						if(samples == null) samples = new ArrayList(10);
						samples.clear();
					}
	
					proximitySensor = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					// Without a proximity sensor both value and range become -9999; otherwise the
					// value starts at the maximum range until the first event.
					if(proximitySensor == null) proxMaxRange = proxValue = NO_VALUE;
					else {
						sensorMgr.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
						lastProxTime = 0;
						proxMaxRange = proxValue = (int) proximitySensor.getMaximumRange();
					}
					
					lightSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_LIGHT);
					if(lightSensor == null) lightMaxRange = lightValue = NO_VALUE;
					else {
						sensorMgr.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
						lastLightTime = 0;
						lightMaxRange = (int) lightSensor.getMaximumRange();   
					}
					
					telephonyManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					Message finalMsg = handler.obtainMessage(2);
					finalMsg.obj = msg.obj;
					// The session type travels in obj from startCollecting to message 2.
					handler.sendMessageDelayed(finalMsg, 10000);
					break;
				} case 2: {
					sensorMgr.unregisterListener(this); // stop sensors
					telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE); // stop signal strength updates
					
					String samples = formatSamples(copySamples());
					
					// construct data
					final StringBuilder b = new StringBuilder();
					final DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
					format.applyPattern("##.###");
					b.append("io{");
					b.append("v{").append("1").append("}");
					if(samples != null) 
						b.append("det{").append(samples).append("}");
					b.append("}");
					
					String type = (String) msg.obj;
					Handler h = (Handler) handlers.get(type);
					
					// With no handler registered for the type, the result is dropped.
					if(h != null) {
						Message sendMsg = h.obtainMessage(
							((Integer)handlerTypes.get(type)).intValue());
						sendMsg.obj = b;
						h.sendMessage(sendMsg);
					}
					
					break;
				}
			}
		} catch(Exception ex) {
			CoreMediator.logError(ex);
		}
		return false;
	}

	@Override
	public final void onAccuracyChanged(Sensor arg0, int arg1) {}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// Each sensor keeps at most one reading per 0.2 s, yet a sample is appended on every
		// event, repeating the current values when the event is throttled or of another type.
		SensorType type = SensorType.UNKNOWN;
		if(event.sensor.getType() == Sensor.TYPE_PROXIMITY
                && event.timestamp - lastProxTime > minEventInterval) {				
			proxValue = (int) event.values[0];
			lastProxTime = event.timestamp;
			type = SensorType.PROX;
			proxEventCount++;
		} else if(event.sensor.getType() == Sensor.TYPE_LIGHT
				&& event.timestamp - lastLightTime > minEventInterval) {				
			lightValue = (int) event.values[0];
			lastLightTime = event.timestamp;
			type = SensorType.LIGHT;				
			lightEventCount++;
		}
		addSample();
	}
 	
	// guards against re-entrant signal strength callbacks
	boolean inSignalCallback = false;
	
	@Override
	public final void onSignalStrengthsChanged(SignalStrength s) {
		// A null argument only clears the re-entry flag; otherwise the flag is held while the dBm
		// conversion and network lookup run and is cleared in finally.
		if(s == null) inSignalCallback = false;
		else try {
			if(inSignalCallback) return;
			inSignalCallback = true;
			
			signalStrength = NetworkUtils.getSignalStrengthDbm(
				s, telephonyManager.getNetworkType());

			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			activeNetworkType = info == null ? -1 : info.getType();
			
			addSample();
		} catch(Exception ex) {
			CoreMediator.logError(ex);
		} finally {
			inSignalCallback = false;
		}
	}
}
