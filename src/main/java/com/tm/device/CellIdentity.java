/*
 * Splits a GSM cell id into cid, its low 16 bits, and cidHigh, the bits above them, next to lac;
 * cidHigh is -1 when those bits are zero, and both are -1 when the id is negative.
 */
package com.tm.device;

import android.telephony.CellLocation;
import android.telephony.gsm.GsmCellLocation;

public final class CellIdentity {

	public int lac;
	public int cid;
	public int cidHigh;

	public CellIdentity(CellLocation cellLocation) {

		GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;

		this.lac = gsmCellLocation.getLac();

		int cid = gsmCellLocation.getCid();

		if (cid >= 0) {
			this.cid = cid & 0x0000FFFF;
			if (this.cid != cid) {
				this.cidHigh = (cid & 0xFFFF0000) >> 16;
			} else {
				this.cidHigh = -1;
			}
		} else {
			this.cid = -1;
			this.cidHigh = -1;
		}
	}

}
