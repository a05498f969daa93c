package com.tm.mobility;

/**
 * One sample of the sensor and signal context: proximity, light, signal strength, active network
 * type and plug state at a time.
 */
final class SignalSample {
	final SensorSignalMonitor owner;
	private final long time;
	private final int proxValue;
	private final int lightValue;
	private final int signalStrength;
	private final int networkType;
	private final int plugged;

	public SignalSample(SensorSignalMonitor owner, long time, int proxValue, int lightValue, int signalStrength,
			int networkType, int plugged) {
		this.owner = owner;
		this.time = time;
		this.proxValue = proxValue;
		this.lightValue = lightValue;
		this.signalStrength = signalStrength;
		this.networkType = networkType;
		this.plugged = plugged;
	}

	/**
	 * Copies every value of other.
	 */
	public SignalSample(SensorSignalMonitor owner, SignalSample other) {
		this(owner, other.time, other.proxValue, other.lightValue, other.signalStrength, other.networkType,
				other.plugged);
	}

	public final long getTime() {
		return this.time;
	}

	public final int getProxValue() {
		return this.proxValue;
	}

	public final int getLightValue() {
		return this.lightValue;
	}

	public final int getSignalStrength() {
		return this.signalStrength;
	}

	public final int getNetworkType() {
		return this.networkType;
	}

	public final int getPlugged() {
		return this.plugged;
	}
}
