/*
 * Pairs a CellInfo with a signal level, a connection state and an enabled flag. It also builds a
 * static text key for the cell the phone is on now. equals, hashCode and toString cover all four
 * values, and the cell is compared through isSameCell.
 */
package com.tm.database;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.zalrerix.monitoring.CoreMediator;

/**
 * This class provides all necessary details internal to the monitor classes
 * regarding the details of a cell.
 * 
 */
public final class CellSnapshot
{

    public CellInfo cell;

    /**
     * Boxed and compared with equals, so it must not be null when equals or hashCode runs.
     */
    public Integer signalLevel;

    public int connectionState;

    public boolean enabled;

    public CellSnapshot()
    {
        this.cell = new CellInfo();
        this.signalLevel = 0;
        this.connectionState = 0;
        this.enabled = false;
    }

    /**
     * Builds "operator;id1;id2;" from the current location, then an optional "r" and the network
     * type. For example, operator "26201", GSM lac 100, cid 200, not roaming and network type 3
     * give "26201;100;200;3". CDMA uses the system, network and base station ids; a null or other
     * location gives "26201;;;3".
     */
    public static String currentCellKey()
    {
        final TelephonyManager telephonyManager = CoreMediator.getTelephonyManager();

        final CellLocation location = CoreMediator.getCellLocation(telephonyManager);

        final StringBuilder key = new StringBuilder();
        key.append(telephonyManager.getNetworkOperator());
        key.append(";");
        if(location == null)
        {
            key.append(";;");
        } else if(location instanceof GsmCellLocation)
        {
            final GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
            key.append(gsmCellLocation.getLac());
            key.append(";");
            key.append(gsmCellLocation.getCid());
            key.append(";");
        } else if(location instanceof CdmaCellLocation)
        {
            final CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
            key.append(cdmaCellLocation.getSystemId());
            key.append(";");
            key.append(cdmaCellLocation.getNetworkId());
            key.append(";");
            key.append(cdmaCellLocation.getBaseStationId());
            key.append(";");
        } else
        {
            key.append(";;");
        }
        // Roaming is only checked when an engine exists; without one, the "r" never appears.
        if(CoreMediator.getEngine() != null)
        {
            if(CoreMediator.isRoaming())
            {
                key.append("r");
            }
        }
        // The "r" sits directly before the type, as in "26201;100;200;r3".
        key.append(telephonyManager.getNetworkType());
        return key.toString();
    }

    public final void set(CellLocation cellLocation, Integer signalLevel, int connectionState, boolean enabled)
    {
        // The existing cell object is updated in place rather than replaced.
        this.cell.update(cellLocation);
        this.signalLevel = signalLevel;
        this.connectionState = connectionState;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object o)
    {
        if(o instanceof CellSnapshot)
        {
            CellSnapshot cs = (CellSnapshot) o;
            if(o != null && (this.cell.isSameCell(cs.cell) && this.signalLevel.equals(cs.signalLevel) && this.connectionState == cs.connectionState && this.enabled == cs.enabled))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        int result = 23;
        // Unboxes signalLevel. The cell's hash leaves out its coordinates.
        result = result * 31 + this.signalLevel;
        result = result * 31 + (this.cell == null ? 0 : this.cell.hashCode());
        result = result * 31 + this.connectionState;
        result = result * 32 + (this.enabled ? 1 : 0);

        return result;
    }

    @Override
    public final String toString()
    {
        StringBuilder cmp = new StringBuilder();
        // Joins the values with '|', e.g. "-85|100#200|2|1"; the cell part comes from
        // CellInfo.toString.
        cmp.append(this.signalLevel + "|");
        cmp.append(this.cell + "|");
        cmp.append(this.connectionState + "|");
        cmp.append((this.enabled ? "1" : "0"));
        return cmp.toString();
    }
}
