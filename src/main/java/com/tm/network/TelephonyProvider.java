package com.tm.network;

import android.telephony.CellLocation;

/**
 * Access to the serving cell and operator.
 */
public interface TelephonyProvider {

	/**
	 * @return the current cell location
	 */
	public CellLocation getCellLocation();

	/**
	 * @return MCC and MNC of the registered network
	 */
	public String getNetworkOperator();

	/**
	 * @return the radio technology of the current data connection
	 */
	public int getNetworkType();

	/**
	 * @return the MCC of the registered network
	 */
	public String getMcc();
}
