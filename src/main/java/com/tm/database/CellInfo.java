/*
 * Holds one cell identity: either GSM (area code and cell id) or CDMA (system, network and base
 * station ids plus a position). It is filled from a platform cell location by update, from another
 * instance by copyFrom, or by parse from the '#'-separated text that toString writes. isSameCell
 * compares only the fields of the current type, and the fields of the other type keep whatever
 * they last held.
 */
package com.tm.database;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * This class provides the cell type detail internal to the monitor classes.
 * 
 */
public final class CellInfo
{
    /**
     * Values taken by type; -1 marks no known cell.
     */
    public final int typeNone = -1;

    public final int typeGsm = 1;

    public final int typeCdma = 2;

    public int type = -1;

    public int baseStationId = -1;

    public int systemId = -1;

    public int networkId = -1;

    /**
     * Integer.MAX_VALUE marks a coordinate that no CDMA source has set yet.
     */
    public int baseStationLatitude = Integer.MAX_VALUE;

    public int baseStationLongitude = Integer.MAX_VALUE;

    public int lac = -1;

    public int cid = -1;

    public CellInfo()
    {
    }

    public final void update(CellLocation cellLocation)
    {
        // Resets the type first, so a null or unrecognised location leaves the type at none while
        // the old ids stay in place.
        this.type = -1;

        if(cellLocation != null)
        {
            if(cellLocation instanceof GsmCellLocation)
            {
                GsmCellLocation gcl = (GsmCellLocation) cellLocation;
                this.type = typeGsm;
                this.lac = gcl.getLac();
                this.cid = gcl.getCid();
            } else if(cellLocation instanceof CdmaCellLocation)
            {
                CdmaCellLocation ccl = (CdmaCellLocation) cellLocation;
                this.type = typeCdma;
                this.baseStationId = ccl.getBaseStationId();
                this.systemId = ccl.getSystemId();
                this.networkId = ccl.getNetworkId();
                this.baseStationLatitude = ccl.getBaseStationLatitude();
                this.baseStationLongitude = ccl.getBaseStationLongitude();
            }
        }
    }

    /**
     * Copies every field, including those of the other type; ci must be non-null.
     */
    public final void copyFrom(CellInfo ci)
    {
        this.type = ci.type;
        this.baseStationId = ci.baseStationId;
        this.systemId = ci.systemId;
        this.networkId = ci.networkId;
        this.baseStationLatitude = ci.baseStationLatitude;
        this.baseStationLongitude = ci.baseStationLongitude;
        this.lac = ci.lac;
        this.cid = ci.cid;
    }

    public final void parse(String cell)
    {
        if(cell != null && cell != "")
        {
            // checking structure of the string to determine type
            String[] tmp = cell.split("\\#", -1);
            // two fields: gsm location, six fields: cdma location
            if(tmp.length == 2)
            {
                // Two fields, as in "100#200", give lac 100 and cid 200. A non-numeric field
                // throws NumberFormatException after the type has already been set.
                this.type = typeGsm;
                this.lac = Integer.parseInt(tmp[0]);
                this.cid = Integer.parseInt(tmp[1]);
            } else if(tmp.length == 6)
            {
                this.type = typeCdma;
                this.systemId = Integer.parseInt(tmp[0]);
                this.networkId = Integer.parseInt(tmp[1]);
                this.baseStationId = Integer.parseInt(tmp[2]);
                // Index 3 is longitude and index 4 latitude, the order toString writes them. The
                // sixth field is ignored.
                this.baseStationLongitude = Integer.parseInt(tmp[3]);
                this.baseStationLatitude = Integer.parseInt(tmp[4]);
            } else
            {
                // Only the type changes here; the ids from any earlier parse or update remain.
                this.type = typeNone;
            }
        } else
        {
            this.type = typeNone;
        }
    }

    public final boolean isSameCell(CellInfo ci)
    {
        if(ci != null && this.type == ci.type)
        {
            // Both sides must have the same type, so two instances of type none never match.
            if(this.type == typeGsm && (this.lac == ci.lac && this.cid == ci.cid))
            {
                return true;
            } else if(this.type == typeCdma && (this.systemId == ci.systemId && this.networkId == ci.networkId && this.baseStationId == ci.baseStationId && this.baseStationLongitude == ci.baseStationLongitude && this.baseStationLatitude == ci.baseStationLatitude))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // Latitude and longitude are not mixed in; the other six fields are, whatever the type.
        int result = 17;
        result = 31 * result + this.type;
        result = 31 * result + this.baseStationId;
        result = 31 * result + this.systemId;
        result = 31 * result + this.networkId;
        result = 31 * result + this.lac;
        result = 31 * result + this.cid;

        return result;
    }

    @Override
    public final String toString()
    {
        StringBuilder ret = new StringBuilder();
        // Type none prints as the text "null", which parse turns back into type none because it
        // has no '#'.
        if(this.type == typeNone)
        {
            ret.append("null");
            return ret.toString();
        }
        if(this.type == typeGsm)
        {
            ret.append(this.lac + "#");
            ret.append(this.cid);
        } else if(this.type == typeCdma)
        {
            ret.append(this.systemId + "#");
            ret.append(this.networkId + "#");
            ret.append(this.baseStationId + "#");
            ret.append(this.baseStationLongitude + "#");
            // CDMA output such as "1#2#3#4#5#" ends with '#'. split with limit -1 turns that into
            // the sixth, empty field that parse expects.
            ret.append(this.baseStationLatitude + "#");
        }

        return ret.toString();
    }
}
