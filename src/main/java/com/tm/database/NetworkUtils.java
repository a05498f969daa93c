/*
 * Static helpers that read device state for the monitoring code: connectivity, telephony type and
 * signal strength, location, storage sizes, process memory, alarms, APNs and SIM operator codes.
 * Each method reaches platform services through CoreMediator or a passed Context, and many catch
 * exceptions, log them with CoreMediator.logError and return a marker such as -1, 99, 0, null or
 * an empty string. Location runs from getLastKnownLocation, filtered by validateLocation against
 * the FeatureFlags privacy switches, into getBestLocation and then getCountryCode. The state that
 * calls change is wifiApCheckEnabled, which turns off the access-point probe after its first
 * failure, and the MCC/MNC pair that getSimMccMnc keeps in PrefStore.
 */
package com.tm.database;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.tm.config.RegionConfig;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.PrefStore;
import com.tm.records.FeatureFlags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Misc network tools
 */
public class NetworkUtils
{
	private static final String tag = NetworkUtils.class.getSimpleName();

	static private HashMap cache = null;

	static Field networkField = null;
	static Field dirtyField = null;
	static Field sharedField = null;
	static Field pssField = null;
	static Field exceptionField = null;
	private static boolean reflectionFailed = false;
	private static boolean locationLogged = false;

	/**
	 * Starts true and is cleared by isWifiApEnabled after its first failed reflective call;
	 * nothing shown sets it back, so from then on that method returns false without trying again.
	 */
	private static boolean wifiApCheckEnabled = true;

	public static void init()
	{
	}

	/**
	 * True only for uid 1013 or 1019, the two values getSystemUids lists and getSystemUidName
	 * names; every other uid, including other values at or below 10000, gives false.
	 */
	public static boolean isSystemUid(int uid)
	{
		boolean res = false;
		if (uid <= 10000)
		{
			if (uid == 1013)
			{
				res = true;
			}
			else if (uid == 1019)
			{
				res = true;
			}
		}

		return res;
	}

	/**
	 * Returns a label for the same two uids that isSystemUid accepts and null for any other, so a
	 * null result means the uid is not one of them.
	 */
	public static String getSystemUidName(int uid)
	{
		String res = null;

		if (uid <= 10000)
		{
			if (uid == 1013)
			{
				res = "Android Media Server";
			}
			else if (uid == 1019)
			{
				res = "DRM server";
			}
		}

		return res;
	}

	public static int[] getSystemUids()
	{
		return new int[] { 1013, 1019 };
	}

	public static String getGatewayAddress()
	{
		String ip = "";

		WifiManager wifi = CoreMediator.getWifiManager();
		if (wifi != null)
		{
			DhcpInfo wifiinfo = wifi.getDhcpInfo();
			if (wifiinfo != null)
			{
				int cGw = wifiinfo.gateway;
				ip = "" + (cGw & 0xFF) + "." + ((cGw >> 8) & 0xFF) + "." + ((cGw >> 16) & 0xFF) + "." + (cGw >> 24 & 0xFF);
			}
		}

		return ip;
	}

	/**
	 * True when the Wi-Fi DHCP info names a gateway, i.e. getGatewayAddress is not "0.0.0.0".
	 */
	public static boolean hasGateway()
	{
		WifiManager wifi = CoreMediator.getWifiManager();
		if (wifi != null)
		{
			DhcpInfo wifiinfo = wifi.getDhcpInfo();
			if (wifiinfo != null)
				return wifiinfo.gateway != 0;
		}

		return false;
	}

	/**
	 * Counts a network only when the active one is connected; Wi-Fi is then accepted at once,
	 * while any other type also needs a TelephonyManager and CoreMediator.isMobileDataRestricted()
	 * to be false. No manager, no active network, no TelephonyManager or an exception gives false.
	 */
	public static boolean isNetworkConnected()
	{
		boolean connected = false;
		try
		{
			ConnectivityManager ci = CoreMediator.getConnectivityManager();

			NetworkInfo info = (ci != null) ? ci.getActiveNetworkInfo() : null;
			if (info == null)
				return false;

			connected = info.isConnected();
			if (!connected)
				return false;

			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return true;

			TelephonyManager tela = CoreMediator.getTelephonyManager();
			if (tela != null)
				return (!CoreMediator.isMobileDataRestricted());
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
			return false;
		}

		return false;
	}

	/**
	 * True only when the active network is Wi-Fi and connected; exceptions give false without
	 * being logged.
	 */
	public static boolean isWifiConnected()
	{
		try
		{
			ConnectivityManager ci = CoreMediator.getConnectivityManager();

			NetworkInfo info = (ci != null) ? ci.getActiveNetworkInfo() : null;
			if (info == null)
				return false;

			if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected())
				return true;
		}
		catch (Exception ex)
		{
			return false;
		}

		return false;
	}

	/**
	 * Decides by the active network's type alone: any of the five mobile types gives true, and
	 * isConnected is not consulted. A null ConnectivityManager makes the call throw
	 * NullPointerException, which the empty catch turns into false.
	 */
	public static boolean isMobileNetworkConnected()
	{
		boolean connected = false;

		try
		{
			ConnectivityManager ci = CoreMediator.getConnectivityManager();

			NetworkInfo info = ci.getActiveNetworkInfo();
			if (info == null)
				return false;

			switch (info.getType())
			{
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					connected = true;
					break;
			}
		}
		catch (Exception ex)
		{

		}

		return connected;
	}

	/**
	 * Reports NetworkInfo.isConnected() for the active network of any type; no manager, no active
	 * network or an exception gives false.
	 */
	public static boolean isDataConnected()
	{
		boolean res = false;
		try
		{
			ConnectivityManager cm = CoreMediator.getConnectivityManager();

			NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
			if (info != null)
			{
				boolean connected = info.isConnected();
				if (connected)
					connected = info.isConnected();

				res = connected;
			}
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}

		return res;
	}

	/**
	 * Returns TelephonyManager.getDataState() only while isDataConnected() is true; with no data
	 * connection or no TelephonyManager it returns -1.
	 */
	public static int getDataState()
	{
		if (isDataConnected())
		{
			TelephonyManager sys = CoreMediator.getTelephonyManager();
			if (sys != null)
			{
				int state = sys.getDataState();
				return state;
			}
		}

		return -1;
	}

	/**
	 * Gives 0 when there is no TelephonyManager or the call throws; 0 is also
	 * TelephonyManager.NETWORK_TYPE_UNKNOWN, so these cases look alike to callers.
	 */
	public static int getTelephonyNetworkType()
	{
		int res = 0;

		try
		{
			TelephonyManager sys = CoreMediator.getTelephonyManager();
			if (sys != null)
				res = sys.getNetworkType();
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}

		return res;
	}

	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return country code
	 */
	public static String getCountryCode()
	{
		// Tries reverse geocoding first: the best allowed location is looked up and the first
		// address's country code taken. Geocoder failures are dropped silently, and when there is
		// no location, no address or no code, the network country ISO from TelephonyManager is
		// used. The result can still be null.
		String res = null;

		Location ci = getBestLocation();
		if (ci != null)
		{
			double latitude = ci.getLatitude();
			double longitude = ci.getLongitude();
			try
			{
				Geocoder gc = new Geocoder(CoreMediator.getContext());
				// At most one address is requested, so only a single match is ever considered.
				List<Address> addrs = gc.getFromLocation(latitude, longitude, 1);
				if (addrs != null && addrs.size() > 0)
				{
					// Get first match
					Address a = addrs.get(0);
					if (a != null)
						res = a.getCountryCode();
				}
			}
			catch (Exception ex)
			{
			}

		}

		if (res == null)
		{
			try
			{
				TelephonyManager sys = CoreMediator.getTelephonyManager();
				if (sys != null)
					res = sys.getNetworkCountryIso();
			}
			catch (Exception ex)
			{
				CoreMediator.logError(ex);
			}
		}

		return res;
	}

	/**
	 * Only a non-null code of exactly two characters counts, so an empty telephony result fails;
	 * each call repeats the whole lookup, geocoding included.
	 */
	public static boolean hasValidCountryCode()
	{
		String cc = getCountryCode();
		boolean cond = (cc != null);
		if (cond)
		{
			cond = (cc.length() == 2);
		}

		return cond;
	}

	/**
	 * Calls ConnectivityManager.getMobileDataEnabled by reflection: 1 for enabled, 0 for disabled,
	 * -1 when the method is absent, the call fails, or a null manager makes invoke throw.
	 */
	public static int getMobileDataState()
	{
		int res = -1;

		try
		{
			Method method = ConnectivityManager.class.getMethod("getMobileDataEnabled");
			ConnectivityManager connectivityManager = CoreMediator.getConnectivityManager();
			Boolean enabled = (Boolean) method.invoke(connectivityManager);
			res = enabled ? 1 : 0;
		}
		catch (Exception e)
		{
			CoreMediator.logError(e);
		}

		return res;
	}

	/**
	 * Reads the airplane setting only below API 17, returning its stored integer with 0 when
	 * unset; from API 17 on it returns -1 without reading anything.
	 */
	public static int getAirplaneMode()
	{
		int mode = -1;

		Context ctx = CoreMediator.getContext();
		if (Build.VERSION.SDK_INT < 17)
			mode = Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		else
			mode = -1;

		return mode;
	}

	/**
	 * Returns the better of the tracked location and the most recent last
	 * known location.
	 */
	public static Location getBestLocation()
	{
		// Returns null at once unless GPS or Wi-Fi location is enabled in FeatureFlags. Otherwise
		// the tracked location from CoreMediator is weighed against the newest last-known fix,
		// with timeDelta being tracked time minus last-known time in milliseconds.
		boolean bestLoc = (FeatureFlags.isLocationGps() || FeatureFlags.isLocationWifi());

		if (!bestLoc)
			return null;

		Location ret = null;

		ret = CoreMediator.getCurrentLocation();

		Location curLoc = getLastKnownLocation();
		if (ret == null || curLoc == null)
			return curLoc;

		// Location can be retrieved
		long timeDelta = ret.getTime() - curLoc.getTime();
		// A tracked fix more than two minutes older than the last-known one (timeDelta below
		// -120000) loses at once; anything from -120000 up is weighed further.
		bestLoc = (timeDelta >= -2 * 60 * 1000);

		if (bestLoc)
		{
			// A tracked location more than two minutes newer is taken as is
			if (timeDelta <= 2 * 60 * 1000)
			{
				// Within two minutes either way the accuracy decides. An accuracy counts only when
				// hasAccuracy() is set and the value is above 0. With neither usable the strictly
				// newer tracked fix wins and a tie goes to last-known; when only one side is
				// usable, that side wins.
				float retAcc = ret.getAccuracy();
				float currAcc = curLoc.getAccuracy();

				boolean retHasAcc = (ret.hasAccuracy() && retAcc > 0.0f);
				boolean currHasAcc = (curLoc.hasAccuracy() && currAcc > 0.0f);
				if (!retHasAcc && !currHasAcc)
					bestLoc = (timeDelta > 0);
				else if (retHasAcc && !currHasAcc)
					bestLoc = true;
				else if (!retHasAcc)
					bestLoc = false;
				else
				// Both have accuracy
				{
					// Accuracy is a radius in metres, so smaller is better. The gap is divided by
					// 4 and truncated toward zero, so gaps under 4 m tie and time breaks them. For
					// example 10 m against 20 m gives -2.5, truncated to -2, so the tracked fix
					// wins; 12 m against 10 m gives 0.5, truncated to 0, so it wins only if newer.
					int delta = (int) ((retAcc - currAcc) / 4.0f);
					bestLoc = (delta < 0 || (delta == 0 && timeDelta > 0));
				}
			}
		}

		if (bestLoc)
			return ret;

		return curLoc;
	}

	/**
	 * Returns whatever StringBuilder CoreMediator's instance exposes as its trace.
	 */
	public static StringBuilder getLogBuffer()
	{
		return CoreMediator.getInstance().getTrace();
	}

	/**
	 * Returns the most recent last known location over all providers.
	 */
	public static Location getLastKnownLocation()
	{
		// Asks every provider LocationManager lists, enabled or not, for its last fix, drops fixes
		// validateLocation rejects and keeps the one with the largest time. A provider that throws
		// is logged and skipped, so one failure does not stop the rest. Returns null when no
		// provider has an allowed fix.
		LocationManager mgr = (LocationManager) CoreMediator.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location bestLoc = null;

		// Iterate over all the providers
		List<String> mlProviders = mgr.getAllProviders();
		Iterator<String> it = mlProviders.iterator();

		while (it.hasNext())
		{
			String prv = it.next();
			try
			{
				// Get latest known location for this provider
				Location curLc = mgr.getLastKnownLocation(prv);
				curLc = validateLocation(prv, curLc);

				if (curLc != null)
				{
					StringBuilder sbLog = new StringBuilder("getLastKnownLocation[prv=");
					sbLog.append(prv);
					sbLog.append("]: ");
					sbLog.append(new Date(curLc.getTime()));

					// Test if the new location is more timely
					if (bestLoc == null || curLc.getTime() > bestLoc.getTime())
						bestLoc = curLc;
				}
				else
				{
					StringBuilder sbLog = new StringBuilder("getLastKnownLocation[prv=");
					sbLog.append(prv);
					sbLog.append("]: null");
				}
			}
			catch (Exception ex)
			{
				CoreMediator.logError(ex);

				StringBuilder sbLog = new StringBuilder("getLastKnownLocation[prv=");
				sbLog.append(prv);
				sbLog.append("]: ");
				sbLog.append(ex.toString());
			}
		}

		return bestLoc;
	}

	/**
	 * Business rules to validate a {@link Location}
	 * 
	 * @param provider
	 *            the Location provider
	 * @param loc
	 *            the Location
	 * @return the location, or null where the privacy settings do not allow its provider
	 */
	public static Location validateLocation(String provider, Location loc)
	{
		// GPS and network fixes are dropped when their FeatureFlags switch is off. The passive
		// provider relays other providers' fixes, so its fix is judged by the provider stored in
		// the Location; a passive fix from any other source passes. Other provider names pass
		// unchanged, and a null loc stays null.
		Boolean gpsAllowed = FeatureFlags.isLocationGps();
		Boolean wifiAllowed = FeatureFlags.isLocationWifi();
		if (LocationManager.GPS_PROVIDER.equals(provider))
			if (!gpsAllowed)
				loc = null;

		if (LocationManager.NETWORK_PROVIDER.equals(provider))
			if (!wifiAllowed)
				loc = null;

		if (LocationManager.PASSIVE_PROVIDER.equals(provider) && loc != null)
		{
			// Privacy Check: If GPS was not allowed the Passive Provider could
			// have got GPS Info also: treat it as GPS
			if (LocationManager.GPS_PROVIDER.equals(loc.getProvider()) && !gpsAllowed)
				loc = null;

			else if (LocationManager.NETWORK_PROVIDER.equals(loc.getProvider()) && !wifiAllowed)
				loc = null;
		}
		return loc;
	}

	/**
	 * @return the number of available bytes on external storage
	 */
	public static String getExternalAvailableBytes()
	{
		// Available bytes are those apps may use, available blocks times block size, as a decimal
		// string; null when storage is not mounted or the directory is missing. Both factors are
		// long, so 4096-byte blocks times 1,000,000 blocks gives 4096000000 without the overflow
		// two ints would cause.
		String bytesAvailable = null;
		if (isExternalStorageMounted())
		{
			File f = Environment.getExternalStorageDirectory();
			if (f != null && f.exists())
			{
				String extStoragePath = f.toString();
				StringBuilder sb = new StringBuilder("External storage path: ");
				sb.append(extStoragePath);
				StatFs stat = new StatFs(f.getPath());
				long bytesCount;

				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				bytesCount = availableBlocks * blockSize;

				bytesAvailable = Long.toString(bytesCount);
			}
		}

		return bytesAvailable;
	}

	/**
	 * @return the number of free bytes on external storage
	 */
	public static String getExternalFreeBytes()
	{
		// Counts all free blocks, including any reserved from ordinary apps, and returns null
		// under the same conditions as the available count.
		String bytesFree = null;
		if (isExternalStorageMounted())
		{
			File f = Environment.getExternalStorageDirectory();
			if (f != null && f.exists())
			{
				StatFs stat = new StatFs(f.getPath());
				long bytesCount;

				long blockSize = stat.getBlockSize();
				long freeBlocks = stat.getFreeBlocks();
				bytesCount = freeBlocks * blockSize;

				bytesFree = Long.toString(bytesCount);
			}
		}

		return bytesFree;
	}

	/**
	 * @return the number of total bytes on external storage
	 */
	public static String getExternalTotalBytes()
	{
		// Total size as block count times block size; like the other external methods it returns
		// null, not an empty string, when storage is unavailable.
		String bytesTotal = null;
		if (isExternalStorageMounted())
		{
			File f = Environment.getExternalStorageDirectory();
			if (f != null && f.exists())
			{
				StatFs stat = new StatFs(f.getPath());
				long bytesCount;

				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				bytesCount = totalBlocks * blockSize;

				bytesTotal = Long.toString(bytesCount);
			}
		}

		return bytesTotal;
	}

	/**
	 * @return the path of external storage, or an empty string
	 */
	public static String getExternalStoragePath()
	{
		if (isExternalStorageMounted())
		{
			File f = Environment.getExternalStorageDirectory();
			if (f != null && f.exists())
			{
				return f.getPath();
			}
		}

		return "";
	}

	/**
	 * A read-only mount still counts, so the size and path methods report read-only storage too.
	 */
	private static boolean isExternalStorageMounted()
	{
		String extStorage = Environment.getExternalStorageState();

		return (Environment.MEDIA_MOUNTED.equals(extStorage) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorage));
	}

	/**
	 * The data directory is not checked for a mount state; an empty string means the directory is
	 * missing.
	 */
	public static String getDataDirectoryPath()
	{
		String path = "";
		File f = Environment.getDataDirectory();
		if (f != null && f.exists())
		{
			path = f.getPath();
		}

		return path;
	}

	/**
	 * Same calculation as getExternalAvailableBytes for the data partition, but it returns an
	 * empty string rather than null when the directory is missing, so callers of the two families
	 * must test different empty results.
	 */
	public static String getInternalAvailableBytes()
	{
		String bytesAvailable = "";

		File f = Environment.getDataDirectory();
		if (f != null && f.exists())
		{
			String extStoragePath = f.toString();

			StringBuilder sb = new StringBuilder("Internal storage path: ");
			sb.append(extStoragePath);

			StatFs stat = new StatFs(f.getPath());
			long bytesCount;
			long availableBlocks;

			long blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
			bytesCount = availableBlocks * blockSize;

			bytesAvailable = Long.toString(bytesCount);
		}

		return bytesAvailable;
	}

	/**
	 * Free blocks of the data partition, including any reserved from apps, as a byte count string;
	 * empty string when the directory is missing.
	 */
	public static String getInternalFreeBytes()
	{
		String bytesFree = "";

		File f = Environment.getDataDirectory();
		if (f != null && f.exists())
		{
			StatFs stat = new StatFs(f.getPath());
			long bytesCount;

			long blockSize = stat.getBlockSize();
			long freeBlocks = stat.getFreeBlocks();
			bytesCount = freeBlocks * blockSize;

			bytesFree = Long.toString(bytesCount);
		}

		return bytesFree;
	}

	/**
	 * Total size of the data partition in bytes as a string; empty string when the directory is
	 * missing.
	 */
	public static String getInternalTotalBytes()
	{
		String bytesTotal = "";

		File f = Environment.getDataDirectory();
		if (f != null && f.exists())
		{
			StatFs stat = new StatFs(f.getPath());
			long bytesCount;

			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			bytesCount = totalBlocks * blockSize;

			bytesTotal = Long.toString(bytesCount);
		}

		return bytesTotal;
	}

	/**
	 * Returns current process's memory usage
	 */
	static public IntTriple getMemoryUsage()
	{
		// Asks ActivityManager about this process's pid only and sums every entry returned: first
		// gets total PSS, second total private dirty and third total shared dirty, in kilobytes as
		// Debug.MemoryInfo reports them. On failure the fields keep whatever IntTriple's
		// constructor set.
		IntTriple ret = new IntTriple();
		try
		{
			ActivityManager actMgr = (ActivityManager) CoreMediator.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			int pid = android.os.Process.myPid();
			Debug.MemoryInfo[] mi = actMgr.getProcessMemoryInfo(new int[] { pid });
			for (Debug.MemoryInfo cMi : mi)
			{
				ret.second += cMi.getTotalPrivateDirty();
				ret.third += cMi.getTotalSharedDirty();
				ret.first += cMi.getTotalPss();
			}
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}

		return ret;
	}

	/**
	 * Returns an object representing the current process's Alarm Manager
	 */
	public static AlarmManager getAlarmManager(Context ctx)
	{
		AlarmManager obj = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		return obj;
	}

	/**
	 * Sets an exact alarm
	 * 
	 * @param sender
	 *            the Pending Intent
	 * @param elapsed
	 *            the alarm time in consideration
	 */
	public static void setExactAlarm(PendingIntent sender, long elapsed)
	{
		// Uses the alarm manager of CoreMediator's context; the three-argument overload does the
		// scheduling.
		AlarmManager alarmManager = getAlarmManager();
		setExactAlarm(alarmManager, sender, elapsed);
	}

	/**
	 * Sets an exact alarm
	 * 
	 * @param alarmManager
	 *            the {@link AlarmManager}
	 * @param sender
	 *            the Pending Intent
	 * @param elapsed
	 *            the alarm time in consideration
	 */

	public static void setExactAlarm(AlarmManager alarmManager, PendingIntent sender, long elapsed)
	{
		// An alarm already set with the same PendingIntent is cancelled first, and the cancel is
		// skipped for a null sender. The trigger is wall-clock now plus elapsed with RTC_WAKEUP,
		// so elapsed 60000 sets it one minute from now and wakes the device.
		if (sender != null)
			alarmManager.cancel(sender);

		boolean setExactMethodInvoked = false;

		// From API 19 setExact is looked up by reflection on the manager's runtime class; if it is
		// missing or the call throws, the flag stays false and the plain set call below runs,
		// which the platform may deliver later than asked on those levels.
		if (Build.VERSION.SDK_INT >= 19)
		{
			try
			{
				Method exactSet = Class.forName(alarmManager.getClass().getName()).getDeclaredMethod("setExact",
						new Class[] { int.class, long.class, PendingIntent.class });
				exactSet.setAccessible(true);
				exactSet.invoke(alarmManager, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + elapsed, sender);
				setExactMethodInvoked = true;
			}
			catch (Exception e)
			{
			}
		}
		if (!setExactMethodInvoked)
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + elapsed, sender);
	}

	/**
	 * Returns an object representing the current process's Alarm Manager
	 */
	public static AlarmManager getAlarmManager()
	{
		Context ctx = CoreMediator.getContext();
		return getAlarmManager(ctx);
	}

	/**
	 * Converts ASU to dBm
	 */
	static private int toDbm(int cellStr)
	{
		// Converts GSM ASU with dBm = -113 + 2 * ASU, while -1 and 99 become 99, the class's
		// marker for an unknown strength. For example ASU 20 gives -113 + 40 = -73 dBm, and ASU 0
		// gives -113.
		cellStr = (cellStr == -1 || cellStr == 99) ? 99 : -113 + 2 * cellStr;
		return cellStr;
	}

	/**
	 * Builds a tagged text snapshot rather than a number: LTE wraps the whole
	 * SignalStrength.toString() in "LTEsig2{...}", GSM the raw ASU in "sg{...}", anything else the
	 * CDMA and EVDO dBm joined by # in "s1{...}". A null signal or an exception gives null.
	 */
	static public CharSequence getSignalStrengthText(SignalStrength signal, int dataConnType)
	{
		String sigStrengthSnapshot = null;

		if (signal == null)
			return null;

		try
		{
			if (dataConnType == TelephonyManager.NETWORK_TYPE_LTE)
				sigStrengthSnapshot = "LTEsig2{" + signal.toString() + "}";
			else if (signal.isGsm())
				sigStrengthSnapshot = "sg{" + signal.getGsmSignalStrength() + "}";
			else
				sigStrengthSnapshot = "s1{" + signal.getCdmaDbm() + "#" + signal.getEvdoDbm() + "}";
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}

		return sigStrengthSnapshot;
	}


	/**
	 * Returns dBm for the radio type named by dataConnType, or 99 when unknown or unreadable.
	 * GSM-family types go through toDbm, EVDO and CDMA values are already dBm, and the unknown,
	 * IDEN and EHRPD types stay at 99.
	 */
	static public int getSignalStrengthDbm(SignalStrength signal, int dataConnType)
	{
		int sigStrength = 99;
		if (signal == null)
			return sigStrength;

		switch (dataConnType)
		{
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				break;

			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP: /*hspa+*/
				try
				{
					sigStrength = toDbm(signal.getGsmSignalStrength());
				}
				catch (Exception e)
				{
					CoreMediator.logError(e);
				}
				break;

			case TelephonyManager.NETWORK_TYPE_EVDO_0: /*EVDO rel 0 */
			case TelephonyManager.NETWORK_TYPE_EVDO_A: /*EVDO rel A */
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				try
				{
					sigStrength = signal.getEvdoDbm();
				}
				catch (Exception e)
				{
					CoreMediator.logError(e);
				}
				break;


			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				try
				{
					sigStrength = signal.getCdmaDbm();
				}
				catch (Exception e)
				{
					CoreMediator.logError(e);
				}
				break;

			case TelephonyManager.NETWORK_TYPE_LTE:
				try
				{
					// Splits toString() on spaces and takes token 9 only when there are more than
					// 13 tokens; shorter output or a non-numeric token leaves 99. The API 29 path
					// below then skips RSRP values equal to Integer.MAX_VALUE, which mark no
					// reading, and with several LTE entries the last valid one wins.
					String[] parts = signal.toString().split(" ");
					if (parts != null && parts.length > 13)
						sigStrength = Integer.parseInt(parts[9]);
				}
				catch (Exception e)
				{
					CoreMediator.logError(e);
				}
				// Platforms that print another layout (API 29 on) give their LTE RSRP directly.
				if (sigStrength == 99 && Build.VERSION.SDK_INT >= 29)
					for (CellSignalStrengthLte lte : signal.getCellSignalStrengths(CellSignalStrengthLte.class))
						if (lte.getRsrp() != Integer.MAX_VALUE)
							sigStrength = lte.getRsrp();
				break;

			default:
				// Any other type is read as GSM ASU when the signal reports GSM; otherwise 99 is
				// returned.
				try
				{
					if (signal.isGsm())
						sigStrength = toDbm(signal.getGsmSignalStrength());
				}
				catch (Exception e)
				{
					CoreMediator.logError(e);
				}

				break;
		}

		return sigStrength;
	}

	/**
	 * Maps telephony network-type codes 1 to 15 to the names in the switch; 0 and any other value
	 * give "UNKNOWN".
	 */
	public static String getNetworkTypeName(int type)
	{
		String networkTypeName;
		switch (type)
		{
			case 1:
				networkTypeName = "GPRS";
				break;
			case 2:
				networkTypeName = "EDGE";
				break;
			case 3:
				networkTypeName = "UMTS";
				break;
			case 4:
				networkTypeName = "CDMA";
				break;
			case 5:
				networkTypeName = "CDMA - EvDo rev. 0";
				break;
			case 6:
				networkTypeName = "CDMA - EvDo rev. A";
				break;
			case 7:
				networkTypeName = "CDMA - 1xRTT";
				break;
			case 8:
				networkTypeName = "HSDPA";
				break;
			case 9:
				networkTypeName = "HSUPA";
				break;
			case 10:
				networkTypeName = "HSPA";
				break;
			case 11:
				networkTypeName = "IDEN";
				break;
			case 12:
				networkTypeName = "CDMA - EvDo rev. B";
				break;
			case 13:
				networkTypeName = "LTE";
				break;
			case 14:
				networkTypeName = "EHRPD";
				break;
			case 15:
				networkTypeName = "HSPA+";
				break;
			default:
				networkTypeName = "UNKNOWN";
				break;
		}
		return networkTypeName;
	}

	/**
	 * Translates an importance value into a small code: 100 to 3, 130 to 4, 200 to 6, 300 to 5,
	 * 400 to 1, 500 to 2. Only exact matches count, so 125 gives -1.
	 */
	public static int mapImportance(int importance)
	{
		int code;
		switch (importance)
		{
			case 100:
				code = 3;
				break;
			case 130:
				code = 4;
				break;
			case 200:
				code = 6;
				break;
			case 300:
				code = 5;
				break;
			case 400:
				code = 1;
				break;
			case 500:
				code = 2;
				break;
			default:
				code = -1;
				break;
		}
		return code;
	}

	/**
	 * Uids above 10000, and those at or below it other than 1013 and 1019, go to
	 * PackageManager.getNameForUid, which can return null; the two listed uids get fixed names
	 * matching isSystemUid's set.
	 */
	public static String getPackageNameForUid(PackageManager manager, int uid)
	{
		String name = null;
		if (uid > 10000)
		{
			name = manager.getNameForUid(uid);
		}
		else if (uid == 1013)
		{
			name = "system.android.media";
		}
		else if (uid == 1019)
		{
			name = "system.android.drm";
		}
		else
		{
			name = manager.getNameForUid(uid);
		}

		return name;
	}

	/**
	 * Settings.Secure.getInt without a default throws when the setting is absent and that is
	 * caught, so the result has three states: true when the stored value is 1, false for any other
	 * value, null when it cannot be read.
	 */
	public static Boolean getDataRoamingEnabled()
	{
		Boolean result = null;

		try
		{
			result = (Settings.Secure.getInt(CoreMediator.getContext().getContentResolver(), Settings.Secure.DATA_ROAMING) == 1);
		}
		catch (Exception e)
		{
			// pass
		}

		return result;
	}

	/**
	 * Returns the preferred Network mode. -1 represents an error in retrieving
	 * the same.
	 */
	public static int getPreferredNetworkMode()
	{
		// Reads the "preferred_network_mode" secure setting with -1 as the default for an absent
		// key; the catch maps any failure to -1 as well.
		int mode = -1;

		try
		{
			mode = Settings.Secure.getInt(CoreMediator.getContext().getContentResolver(), "preferred_network_mode", -1);
		}
		catch (Exception ex)
		{
			mode = -1;
		}

		return mode;
	}

	/**
	 * Joins the default display's width and height in pixels with "#", for example "1080#1920".
	 */
	public static String getScreenResolution()
	{
		WindowManager wm = (WindowManager) CoreMediator.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return "" + display.getWidth() + "#" + display.getHeight();
	}

	/**
	 * Encodes the provider as a byte: 1 for a null name, 2 network, 3 gps, 4 passive, 5 "fused", 0
	 * for any other name. A null location throws NullPointerException.
	 */
	public static byte getProviderType(Location location)
	{
		String providerName = location.getProvider();
		if (providerName == null)
			return 1;

		if (providerName.equals(LocationManager.NETWORK_PROVIDER))
		{
			return 2;
		}
		else if (providerName.equals(LocationManager.GPS_PROVIDER))
		{
			return 3;
		}
		else if (providerName.equals(LocationManager.PASSIVE_PROVIDER))
		{
			return 4;
		}
		else if (providerName.equals("fused"))
		{
			return 5;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Same as getTelephonyNetworkType but through the caller's context; 0 when the manager is
	 * missing or the call throws.
	 */
	public static int getNetworkType(Context ctx)
	{
		int networkType = 0;

		try
		{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				networkType = tm.getNetworkType();
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}

		return networkType;
	}

	public static boolean isLteNetworkType(int networkType)
	{
		return android.telephony.TelephonyManager.NETWORK_TYPE_LTE == networkType;
	}

	/**
	 * Confirms whether the current process has a particular permission.
	 */
	public static boolean hasPermission(String perm)
	{
		// Checks the permission against this app's own package name through PackageManager, so it
		// tells whether the app holds it.
		Context ctx = CoreMediator.getContext();
		boolean hasPerm = (ctx.getPackageManager().checkPermission(perm, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED);
		return hasPerm;
	}

	/**
	 * Looks the name up under the raw resource type; getIdentifier returns 0 for no match, and
	 * then null is returned without opening anything. Read errors also give null.
	 */
	public static byte[] readRawResource(Context ctx, String filename)
	{
		byte[] content = null;

		try
		{
			// get the resource id from the filename
			int id = ctx.getResources().getIdentifier("raw/" + filename, "raw", ctx.getPackageName());

			if (id != 0)
				content = readStream(ctx.getResources().openRawResource(id));
		}
		catch (Exception e)
		{
			CoreMediator.logError(e);
		}

		return content;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns a count of 0 or less, as -1 at end
	 * of stream does, then closes it and returns the bytes. An IOException prints its stack trace
	 * and gives null.
	 */
	private static byte[] readStream(InputStream stream)
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int i;
		byte[] buf = new byte[1024];
		try
		{
			i = stream.read(buf);
			while (i > 0)
			{
				bo.write(buf, 0, i);
				i = stream.read(buf);
			}
			stream.close();
			bo.flush();
			return bo.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the set of APNs read from the telephony provider
	 */
	public static HashSet getApnSet(Context context)
	{
		// Builds the APN set in two passes over the telephony provider. Rows of the current
		// carrier list become profiles with auth type 2, filled only from the "apn" and "name"
		// columns. A null cursor skips its pass.
		HashSet profiles = new HashSet();

		Uri carrier = Uri.parse("content://telephony/carriers/current");

		Cursor c = context.getContentResolver().query(carrier, null, null, null, null);
		while (c != null && c.moveToNext())
		{
			ApnProfile p = new ApnProfile();
			p.setAuthType(2);

			for (int i = 0; i < c.getColumnCount(); i++)
			{
				String cs = c.getColumnName(i);

				if (cs != null && cs.equals("apn"))
				{
					p.setProxy(c.getString(i));
				}
				else if (cs != null && cs.equals("name"))
				{
					p.setApnName(c.getString(i));
				}
			}

			profiles.add(p);
		}

		if (c != null)
			c.close();

		carrier = Uri.parse("content://telephony/carriers/preferapn");

		c = context.getContentResolver().query(carrier, null, null, null, null);
		while (c != null && c.moveToNext())
		{
			ApnProfile p = new ApnProfile();

			for (int i = 0; i < c.getColumnCount(); i++)
			{
				String cs = c.getColumnName(i);

				if (cs != null && cs.equals("apn"))
				{
					p.setProxy(c.getString(i));
				}
				else if (cs != null && cs.equals("name"))
				{
					p.setApnName(c.getString(i));
				}
			}

			// Removing before adding matters: HashSet.add keeps an element already present that is
			// equal to the new one, so without the remove a profile equal to this one by
			// ApnProfile's equals would stay with type 2. Here it is replaced by this profile
			// marked 1.
			profiles.remove(p);

			p.setAuthType(1);
			profiles.add(p);
		}

		if (c != null)
			c.close();

		return profiles;
	}

	/**
	 * Returns the Wifi Info
	 */
	public static WifiInfo getWifiInfo()
	{
		// Returns the current connection info from WifiManager, or null when the manager is
		// missing or the call throws, after logging.
		WifiInfo w = null;

		try
		{
			WifiManager wifiManager = CoreMediator.getWifiManager();
			w = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
			String str = ex.toString();
		}

		return w;
	}

	/**
	 * Checks whether access point is enabled or not
	 */
	public static boolean isWifiApEnabled()
	{
		// Calls the manager's declared isWifiApEnabled by reflection, forcing access; if it is
		// absent or fails, wifiApCheckEnabled is cleared so later calls skip the lookup and return
		// false.
		boolean enabled = false;
		WifiManager wm = CoreMediator.getWifiManager();
		if (wm != null && wifiApCheckEnabled)
		{
			try
			{
				Method method = wm.getClass().getDeclaredMethod("isWifiApEnabled");
				method.setAccessible(true);
				Boolean apEnabled = (Boolean) method.invoke(wm);

				new StringBuilder("Method - isWifiApEnabled: ").append(apEnabled.toString());

				if (apEnabled)
					enabled = true;
			}
			catch (Exception ex)
			{
				wifiApCheckEnabled = false;
				enabled = false;
			}
		}

		return enabled;
	}

	/**
	 * Returns the MobileCountryCode & MobileNetworkCode of the current device
	 * (0.MCC 1.MNC)
	 */
	public static int[] getSimMccMnc()
	{
		// Takes MCC and MNC from the SIM operator string, else from the current service state's
		// operator, passes them through RegionConfig, stores any positive value that differs from
		// PrefStore, then returns what PrefStore holds. So when both lookups give 0, the earlier
		// stored pair comes back.
		int mcc = 0;
		int mnc = 0;

		final int info[] =
		{ 0, 0 };

		int pinMcc = PrefStore.getDeviceMcc();
		int pinMnc = PrefStore.getDeviceMnc();

		try
		{
			// Query the SIM operator
			TelephonyManager tm = CoreMediator.getTelephonyManager();
			if (tm != null)
			{
				String simOperator = tm.getSimOperator();
				if (simOperator != null && simOperator.length() >= 3)
				{
					// The first three digits are the MCC and the rest the MNC, so "310260" gives
					// 310 and 260. A three-character string leaves an empty MNC whose parse
					// throws; the MCC is kept and the MNC stays 0.
					mcc = Integer.parseInt(simOperator.substring(0, 3));
					mnc = Integer.parseInt(simOperator.substring(3));
				}
			}
		}
		catch (Exception e)
		{}

		// Fall back to the operator of the current service state
		if (mcc == 0 && mnc == 0)
		{
			ServiceState serviceState = CoreMediator.getInstance().getServiceState();
			if (serviceState != null)
			{
				String ntw = serviceState.getOperatorNumeric();
				if (ntw != null)
				{
					if (ntw.length() >= 3)
					{
						// Same split as for the SIM operator, but this branch has no catch, so a
						// non-numeric operator string throws out of the method.
						mcc = Integer.parseInt(ntw.substring(0, 3));
						mnc = Integer.parseInt(ntw.substring(3));
					}
				}
			}
		}

		RegionConfig.getInstance();
		// The RegionConfig results replace mcc and mnc before they are compared with the stored
		// values.
		mcc = RegionConfig.cacheInt(mcc);
		RegionConfig.getInstance();
		mnc = RegionConfig.pinInt(mnc);

		// If we got some mcc and mnc, save it in the preferences.
		if (mcc > 0 && mcc != pinMcc)
			PrefStore.setDeviceMcc(mcc);

		if (mnc > 0 && mnc != pinMnc)
			PrefStore.setDeviceMnc(mnc);

		// Read back from PrefStore so the result is the stored pair, which keeps earlier values
		// when this call found none.
		info[0] = PrefStore.getDeviceMcc();
		info[1] = PrefStore.getDeviceMnc();

		return info;
	}

	/**
	 * Returns AudioManager.getMode(), or -2 when CoreMediator has no AudioManager.
	 */
	public static int getAudioMode()
	{
		AudioManager am = CoreMediator.getAudioManager();
		int mode = (am != null) ? am.getMode() : -2;
		return mode;
	}

}
