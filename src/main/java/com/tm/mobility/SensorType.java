/*
 * Sensor kinds with integer codes; SensorSignalMonitor uses UNKNOWN, PROX and LIGHT.
 */
package com.tm.mobility;

enum SensorType {
	UNKNOWN(-1),
	PROX(0),
	LIGHT(1),
	GYRO(2),
	ACC(3),
	ROT(4),
	MAGN(5),
	SIG(6),
	WIFI(7),
	BtnLoc(8),
	BtnMob(9);

	private final int typeCode;
	
	private SensorType(int typeCode) {
		this.typeCode = typeCode;
	}
}
