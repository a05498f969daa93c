package com.tm.network;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

/**
 * TelephonyProvider backed by the system TelephonyManager.
 */
public class TelephonyManagerProvider implements TelephonyProvider {

	private final TelephonyManager manager;

	public TelephonyManagerProvider(TelephonyManager manager) {
		this.manager = manager;
	}

	/** {@inheritDoc} */
	@Override
	public CellLocation getCellLocation() {
		return manager.getCellLocation();
	}

	/** {@inheritDoc} */
	@Override
	public String getNetworkOperator() {
		return manager.getNetworkOperator();
	}

	/** {@inheritDoc} */
	@Override
	public int getNetworkType() {
		return manager.getNetworkType();
	}

	/**
	 * The MCC is the first three digits of the network operator.
	 */
	@Override
	public String getMcc() {
		final String operator = manager.getNetworkOperator();
		return operator != null && operator.length() > 3 ? operator.substring(0, 3) : operator;
	}
}
