/*
 * Holds one day's totals in whole seconds for each service state. QosTracker fills the
 * package-private fields, and readers use the getters.
 */
package com.tm.calltrace;

public final class QosRecord
{
    int inServiceSec;
    int emergencyOnlySec;
    int outOfServiceSec;
    int powerOffSec;

    public final int getInServiceSec()
    {
        return inServiceSec;
    }

    public final int getEmergencyOnlySec()
    {
        return emergencyOnlySec;
    }

    public final int getOutOfServiceSec()
    {
        return outOfServiceSec;
    }

    public final int getPowerOffSec()
    {
        return powerOffSec;
    }
}
