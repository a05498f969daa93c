package com.dalvetix;

/**
 * Static helper for router functionality
 *
 */
public final class RouterUtils
{
	/**
	 * The lower bounds of the router MAC address ranges
	 */
	private static final long[] lowerBounds = {17414750208l, 90395639808l, 112994549760l, 121500598272l,
			134200950784l, 158880235520l, 6731270717440l,
			6755950002176l, 40016495509504l, 172381297442816l, 178143482609664l,
			206730784931840l, 211265246986240l, 217862316752896l};

	/**
	 * The upper bounds of the router MAC address ranges
	 */
	private static final long[] upperBounds = {17431527423l, 90412417023l, 113011326975l, 121517375487l, 134217727999l, 158897012735l,
			6731287494655l, 6755966779391l, 40016512286719l, 172381314220031l, 178143499386879l, 206730801709055l, 211265263763455l, 217862333530111l};

	/**
	 * Whether the given mac address is a router mac
	 * 
	 * @param macAddress
	 *            String
	 * @return boolean
	 */
	public static boolean isRouterMac(final String macAddress)
	{
		// Separators must be colons or absent. A hyphen-separated address fails the length check.
		return RouterUtils.matchesMacRange(macAddress);
	}

	/**
	 * Returns whether mac address sent from other component is in valid range
	 * 
	 * @param givenMacAddress
	 *            String
	 * @return boolean
	 */
	private static boolean matchesMacRange(final String givenMacAddress)
	{
		if (givenMacAddress == null)
		{
			return false;
		}

		// For example "00:11:22:33:44:55" becomes "001122334455". Twelve hex digits are at most
		// 2^48 - 1, which always fits in a long.
		final String strippedMacAddress = givenMacAddress.trim().replace(":", "");

		// 12 characters after stripping ":" in MAC
		if (strippedMacAddress.length() != 12)
		{
			return false;
		}

		long mac = 0;

		try
		{
			mac = Long.parseLong(strippedMacAddress, 16);
		}
		catch (final Exception e)
		{
			return false;
		}

		// The two arrays are paired by index, and both bounds are inclusive. The loop limit 14
		// must match both array lengths.
		for (int i = 0; i < 14; i++)
		{
			if (mac >= lowerBounds[i] && upperBounds[i] >= mac)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * The upnp port
	 */
	private static final int upnpPort = 49000;

	/**
	 * Returns the upnp port; always 49000
	 * 
	 * @return int
	 */
	public static int getUpnpPort()
	{
		return RouterUtils.upnpPort;
	}

	/**
	 * Builds the GetCommonLinkProperties SOAP Request for the Router's UPnP Port (49000)
	 * 
	 * @param host
	 *            String
	 * @return String
	 */
	public static String buildSoapRequest(final String host)
	{
		// Content-Length is fixed at 250. It must be kept equal to the byte length of the body
		// below whenever the envelope changes.
		final String soapRequest = new StringBuilder().append("POST /upnp/control/WANCommonIFC1 HTTP/1.1\r\n")
				.append("Host: ").append(host).append(":").append(RouterUtils.upnpPort).append("\r\n")
				.append("Connection: close\r\n").append("Content-Length: 250").append("\r\n")
				.append("SOAPAction: urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1#GetCommonLinkProperties")
				.append("\r\n").append("Content-Type: text/xml; charset=\"utf-8\"").append("\r\n").append("Accept: */*")
				.append("\r\n").append("\r\n")
				.append("<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">")
				.append("<s:Body><u:GetCommonLinkProperties xmlns:u=\"urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1\"/></s:Body></s:Envelope>")
				.append("\r\n").toString();
		return soapRequest;
	}
}
