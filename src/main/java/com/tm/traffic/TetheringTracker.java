package com.tm.traffic;

import android.net.ConnectivityManager;

import com.tm.database.DateFormatter;
import com.tm.database.MethodLookup;
import com.tm.database.NetworkUtils;
import com.tm.device.NetworkStats;
import com.tm.network.WifiManagerProvider;
import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Detects the tethering interface and its type, and measures bytes moved on it since the first
 * sample taken on that interface.
 */
public final class TetheringTracker
{
	private final String tag = "RO.TetheringTraffic";

	private int tetherType = 0;
	private long rxDelta = 0, txDelta = 0;

	private MethodLookup connectivityHandle = null;
	/**
	 * Baseline byte counts keyed by RX and TX, taken at the first sample after a reset.
	 */
	private HashMap<Integer,Long> counters = null;
	private WifiManagerProvider prefs = null;
	private HashMap<Integer,List<String>> ifaceMap = null;
	private HashSet<String> knownIfaces = null;

	private static final int RX = 1;
	private static final int TX = 2;
	private String lastIface = "unknown";

	// Static methods
	private static String findTetheredInterface(MethodLookup ml)
	{
		if (ml != null)
		{
			try
			{
				// Looked up by reflection. The first reported name that exists under
				// /sys/class/net is used; otherwise the result is null.
				Method getTetherIfaces = ml.findMethod("getTetheredIfaces", new Class[0]);
				if (getTetherIfaces != null)
				{
					String[] ifaces = (String[]) getTetherIfaces.invoke(ml.getTarget());
					if (ifaces != null)
					{
						for (String iface : ifaces)
						{
							if (interfaceExists(iface))
							{
								return iface;
							}
						}
					}
				}
			}
			catch (IllegalAccessException e)
			{
				e.toString();
			}
			catch (InvocationTargetException e)
			{
				e.toString();
				e.getCause().toString();
			}
		}
		return null;
	}

	private static boolean interfaceExists(String iface)
	{
		String file = "/sys/class/net/" + iface;
		boolean exists = new File(file).exists();
		return exists;
	}

	// Private instance methods
	private void resetCounters()
	{
		rxDelta = 0;
		txDelta = 0;
		if (counters == null)
		{
			counters = new HashMap<Integer,Long>(2);
		}
		counters.clear();
	}

	private boolean shouldUseWifi()
	{
		boolean wifi = false, hotspot = false, useWifi = false;
		if (prefs != null)
		{
			wifi = prefs.isWifiEnabled();
		}
		hotspot = NetworkUtils.isWifiApEnabled();

		// The Wi-Fi interface counts as a hotspot only when the Wi-Fi client is off and the access
		// point is on.
		useWifi = !wifi && hotspot;
		return useWifi;
	}

	private void loadKnownInterfaces()
	{
		// Names seen on earlier runs, stored joined by '#'.
		String str = PrefStore.getUnknownTetheringInterface();
		if (str != null)
		{
			String[] v = str.split("#");
			if (v != null)
			{
				if (knownIfaces == null)
				{
					knownIfaces = new HashSet<String>(v.length);
				}

				for (String iface : v)
				{
					if (!knownIfaces.contains(iface))
						knownIfaces.add(iface);
				}
			}
		}
	}

	private static MethodLookup getConnectivityHandle()
	{
		MethodLookup mli = null;
		ConnectivityManager m = CoreMediator.getConnectivityManager();
		if (m != null)
		{
			try
			{
				Class<?> c = Class.forName(m.getClass().getName());
				if (c != null)
				{
					mli = new MethodLookup(m, c);
				}
			}
			catch (ClassNotFoundException e)
			{
				mli = null;
			}
		}
		return mli;
	}

	// public methods
	public TetheringTracker()
	{
		connectivityHandle = getConnectivityHandle();
		counters = new HashMap<Integer,Long>(2);
		this.knownIfaces = new HashSet<String>();
		loadKnownInterfaces();

		prefs = (WifiManagerProvider) CoreMediator.getWifiHelper();
		// Type keys are 1 Wi-Fi, 2 USB and 3 Bluetooth. update() also uses 4 for a reported
		// interface not in this map, and 0 for none.
		this.ifaceMap = new HashMap<Integer,List<String>>(3);

		// 1: WiFi hotspot interfaces
		List<String> ifaces_wifi = new ArrayList<String>();
		ifaces_wifi.add("wlan0");
		ifaces_wifi.add("wl0.1");

		this.ifaceMap.put(1, ifaces_wifi);

		// 2: USB tethering interfaces
		List<String> ifaces_usb = new ArrayList<String>();
		ifaces_usb.add("rndis0");
		ifaces_usb.add("usb0");

		this.ifaceMap.put(2, ifaces_usb);

		// 3: Bluetooth tethering interfaces
		List<String> ifaces_bt = new ArrayList<String>();
		ifaces_bt.add("bt-pan");
		ifaces_bt.add("bnep0");
		this.ifaceMap.put(3, ifaces_bt);

		Set<Integer> keys = ifaceMap.keySet();
		for (Integer key: keys) {
			List<String> interfaces = ifaceMap.get(key);
			for (String interfaceName: interfaces) {
				new StringBuilder("Interface_Uid: ").append(key).append(" Interface_Name: ").append(interfaceName);
			}
		}
		
	}

	public final Integer getTetherType()
	{
		return tetherType;
	}

	public final long getRxDelta()
	{
		return rxDelta;
	}

	public final long getTxDelta()
	{
		return txDelta;
	}

	public final String joinKnownInterfaces()
	{
		if (knownIfaces == null)
			return "";

		StringBuilder sb = new StringBuilder();
		for (String iface : knownIfaces)
		{
			if (sb.length() == 0)
			{
				sb.append(iface);
			}
			else
			{
				sb.append("#" + iface);
			}
		}
		return sb.toString();
	}

	public final void update()
	{
		String iface = findTetheredInterface(connectivityHandle);
		if (iface == null)
		{
			// no tethered interface reported: probe the known interface names
			tetherType = 0;
			// A type is accepted only if exactly one of its names exists. wlan0 also exists for
			// ordinary Wi-Fi, so type 1 needs shouldUseWifi too.
			Set<Integer> keys = ifaceMap.keySet();
			for (Integer key: keys) {
				List<String> interfaces = ifaceMap.get(key);
				if (interfaces != null) {
					List<String> foundInterfaces = new ArrayList<>();
					for (String interfaceName: interfaces) {
						if (!interfaceExists(interfaceName)) continue;
						foundInterfaces.add(interfaceName);
					}
					if (foundInterfaces.size() != 0 && foundInterfaces.size() == 1) {    // a single name matches
						new StringBuilder("Gambling successful with the interface name: ").append(foundInterfaces.get(0));
						iface = foundInterfaces.get(0);
						new StringBuilder("Gambling successful with the interface name: ").append(foundInterfaces.get(0));
					} else {
						iface = null;
					}
				} else {
					iface = null;
				}

				if (iface != null) {

					if (key != 1) {
						this.tetherType = key;
						break;
					} else if (shouldUseWifi()) {
						new StringBuilder("Gambling (WiFi): Interface_UID: ").append(key).append(" Interface_Name: ")
								.append(iface);
						this.tetherType = key;
						break;
					}
				}
			}
		}
		else
		{
			this.tetherType = 4;
			Set<Integer> keys = ifaceMap.keySet();
			for (Integer key: keys)
			{
				List<String> interfaces = this.ifaceMap.get(key);
				if (interfaces.contains(iface))
				{
					this.tetherType = key;
					break;
				}
			}

			// An unmapped interface counts as Wi-Fi when the hotspot conditions hold.
			if ((this.tetherType == 4) && shouldUseWifi()) 
			{
				this.tetherType = 1;
			}

			if (this.knownIfaces == null)
			{
				this.knownIfaces = new HashSet<String>(1);
			}

			// New names are persisted so later runs keep them.
			if (!this.knownIfaces.contains(iface))
			{
				this.knownIfaces.add(iface);
				PrefStore.setUnknownTetheringInterface(joinKnownInterfaces());
			}
		}

		if (iface != null)
		{
			// On an interface change with non-zero deltas, this round only resets. The next round
			// takes a new baseline.
			if (!iface.equals(this.lastIface) && (this.rxDelta != 0 || this.txDelta != 0))
			{
				resetCounters();
			}
			else
			{
				String name = "TetheringTraffic_Uid_" + String.valueOf(tetherType);
				if (!iface.equals(this.lastIface)) resetCounters();
				long newRx = NetworkStats.getRxBytes(iface);
				long newTx = NetworkStats.getTxBytes(iface);
				if (counters == null)
				{
					counters = new HashMap<Integer,Long>(2);
				}

				// The first sample after a reset becomes the baseline, so its deltas are 0.
				if (counters != null && counters.isEmpty())
				{
					counters.put(RX, newRx);
					counters.put(TX, newTx);
					new StringBuilder("mRxTetheringCounter = ").append(String.valueOf(counters.get(RX)));
					new StringBuilder("mTxTetheringCounter = ").append(String.valueOf(counters.get(TX)));
				}

				rxDelta = 0;
				txDelta = 0;
				if (counters != null)
				{
					if (counters.containsKey(RX))
					{
						// Example: baseline 10,000 and now 25,000 give rxDelta 15,000.
						rxDelta = newRx - counters.get(RX);
					}

					if (counters.containsKey(TX))
					{
						txDelta = newTx - counters.get(TX);
					}
				}
				String date = DateFormatter.format(System.currentTimeMillis());
				List<String[]> traffic = new ArrayList<String[]>(1);
				traffic.add(new String[] { date, iface, Long.toString(newRx), Long.toString(newTx),
						Long.toString(rxDelta), Long.toString(txDelta) });
			}
			this.lastIface = iface;
		}
		else
		{
			// With no interface, the type and baselines are cleared so the next interface starts
			// fresh.
			this.tetherType = 0;
			this.lastIface = "unknown";
			resetCounters();
		}
	}
}
