/*
 * Mutable record of one signal reading: level, cell id, position with accuracy and altitude, a
 * label and description, and a flag. The timestamp defaults to creation time and can be
 * overwritten; label and description start empty, not null.
 */
package com.tm.signal2;

public class SignalSample
{
	private long			timestamp	= System.currentTimeMillis();
	private boolean			flagged		= false;
	private int				signalLevel;
	private String			label		= "";
	private String			description	= "";
	private double			lat;
	private double			lon;
	private double			accuracy;
	private double			altitude;
	private int				cellId;

	public final void setTimestamp(long t)
	{
		timestamp = t;
	}

	public final void setLabel(String q)
	{
		label = q;
	}

	public final void setDescription(String u)
	{
		description = u;
	}

	public final void setAccuracy(double a)
	{
		accuracy = a;
	}

	public final void setAltitude(double h)
	{
		altitude = h;
	}

	public final void setCellId(int c)
	{
		cellId = c;
	}

	/**
	 * Latitude and longitude have separate setters, so a caller setting a position must call both.
	 */
	public final void setLat(double la)
	{
		lat = la;
	}

	public final void setSignalLevel(int level)
	{
		signalLevel = level;
	}

	public final void setLon(double ln)
	{
		lon = ln;
	}

	public final int getCellId()
	{
		return cellId;
	}

	public final int getSignalLevel()
	{
		return signalLevel;
	}

	public final String getLabel()
	{
		return label;
	}

	public final String getDescription()
	{
		return description;
	}

	public final long getTimestamp()
	{
		return timestamp;
	}

	public final double getAccuracy()
	{
		return accuracy;
	}

	public final double getAltitude()
	{
		return altitude;
	}

	public final boolean isFlagged()
	{
		return flagged;
	}

	public final void toggleFlagged()
	{
		// Each call inverts the flag, so two calls restore it; it starts false.
		flagged = !flagged;
	}

	public final double getLat()
	{
		return lat;
	}

	public final double getLon()
	{
		return lon;
	}
}
