package com.tm.device;

import android.app.Activity;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.chart.SignalStrengthChart;
import com.tm.chart.TabBarController;
import com.tm.database.AppHelper;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.BatteryState;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.signal.SignalLevelCallback;
import com.tm.signal.SignalStrengthMonitor;
import com.tm.signal.WifiInfoListener;
import com.tm.signal.WifiSignalStrengthMeter;
import com.tm.usage.UsageInitializer;

/**
* Activity of Wireless Network and Battery stats
*
*/
@SuppressWarnings("deprecation")
public class DeviceActivity extends Activity 
{
	/** UI elements for Wireless network info */
	private TextView operatorView, operatorNumericView, roamingView, operatorSelectionView,
			lacView, cellIdView, cellIdExtView, baseStationIdLabelView, networkIdLabelView, 
			systemIdLabelView, longitudeLabelView,
			latitudeLabelView, longitudeView, latitudeView;
	/**
	 * Set only in the mobile branch of onResume; showCellInfo reads it, so that branch must run
	 * before the first cell update.
	 */
	private TelephonyManager telephonyManager;
	/** Signal strength monitor for the cell network */
	SignalStrengthMonitor cellSignalMeter;
	/** Signal History */
	int[] signalHistory;
	RelativeLayout graphLayout;
	
	/** Service State */
	ServiceState serviceState;
	
	/** Wifi Signal Strength Meter */
	WifiSignalStrengthMeter wifiSignalMeter;
	/**
	 * Decided again on every onResume and picks which meter onStop and onDestroy release.
	 */
	boolean isWifi;
	
	/** Title of the network section */
	TextView networkTitle;
	/** UI elements for Wifi network */
	TextView ssidView, bssidView, macView, ipView, speedView;
	
	/** Information about the WiFi connection */
	WifiInfo wifiInfo;
	
	/**
	 * Saves record of handover for updating graphs
	 */
	int lastHandover = 0;
	/**
	 * Holds the GSM cell id last shown by showCellInfo; CellSignalListener compares it with
	 * lastHandover to mark a handover in the chart.
	 */
	int currentHandover = 0;
	/**
	 * Set by a listener just before shiftSamples and cleared right after, so a handover marks
	 * exactly one sample.
	 */
	boolean handoverPending = false;
	
	//WIFI Handover
	String lastBssid = "";
	/**
	 * Filled by showWifiInfo and compared with lastBssid by WifiSignalListener.
	 */
	String bssid = "";
	
	/**
	 * Stays null until the first cell callback that carries a technology, and is passed to the
	 * chart.
	 */
	String technology = null;
	
	/**
	 * Callback that handles updates of cell signal level
	 */
	private final SignalLevelCallback cellListener = new CellSignalListener(this);

	/** Battery UI fields */
	private TextView levelView, voltageView, temperatureView, technologyView, statusView, pluggedView, healthView;
	
	/**
	 * Created once so every onResume hands the same listener instance to the static setter.
	 */
	private final WifiInfoListener wifiListener = new WifiSignalListener(this);

	/** Initialize UI elements to display cell info */
	final void showCellInfo(int[] signalSamples)
	{
		/** Signal Strength Chart */
		/** Get graph from signals */
		graphLayout = (RelativeLayout) findViewById(ResourceIds.signalStrengthGraph);
		// Clears the previous chart so each update replaces it instead of stacking views; any
		// failure is ignored.
		try 
		{
			graphLayout.removeAllViews();
		} 
		catch (Exception e) 
		{
			/** ignored */
		}
		View graph = SignalStrengthChart.createChart(DeviceActivity.this, signalSamples, technology);
		/** Add graph to the layout */
		graphLayout.addView(graph);
		// Network fields are only updated when a service state exists; otherwise the previous text
		// stays.
		serviceState = CoreMediator.getInstance().getServiceState();
		/** Display network info if a service state is available */
		if (null != serviceState)
		{
			/** Networkoperator */
			operatorView.setText(serviceState.getOperatorAlphaLong());
			/** operator as MCC-MNC code */
			operatorNumericView.setText(serviceState.getOperatorNumeric());
			String rmg = serviceState.getRoaming() ? "yes" : "no";
			roamingView.setText(rmg);
			String selection = serviceState.getIsManualSelection() ? "manual" : "automatic";
			/** Operator selection */
			operatorSelectionView.setText(selection);
			CellLocation cellLoc = telephonyManager.getCellLocation();
			
			if (null == cellLoc)
			{
				lacView.setText("N/A");
				cellIdView.setText("N/A");
				cellIdExtView.setText("N/A");
			}
			/** GSM encoding */
			else if (cellLoc instanceof GsmCellLocation)
			{
				GsmCellLocation gsmCellLoc = (GsmCellLocation) cellLoc;
				CellIdentity cigLoc = new CellIdentity(cellLoc);
				lacView.setText(String.valueOf(gsmCellLoc.getLac()));
				cellIdView.setText(String.valueOf(cigLoc.cid));
				// Only the GSM branch updates currentHandover, so on CDMA no handover is ever
				// marked in the chart.
				currentHandover = cigLoc.cid;
				/** Some phones do not support EXT ID */
				if (cigLoc.cidHigh >= 0)
				{
					// A negative extended id leaves this field unchanged.
					cellIdExtView.setText(String.valueOf(cigLoc.cidHigh));
				}
			}
			/** CDMA encoding */
			else if (cellLoc instanceof CdmaCellLocation)
			{
				// CDMA reuses the GSM views: the lac view shows the base station id, cellId shows
				// the network id and cellIdExt shows the system id, with their labels replaced.
				CdmaCellLocation cdmaCellLoc = (CdmaCellLocation) cellLoc;
				//Section: System ID
				{
					baseStationIdLabelView.setText(StringIds.radioopt_device_view_wireless_BaseStationId);
					lacView.setText(String.valueOf(cdmaCellLoc.getBaseStationId()));
					
					networkIdLabelView.setText(StringIds.radioopt_device_view_wireless_NetworkId);
					cellIdView.setText(String.valueOf(cdmaCellLoc.getNetworkId()));
	
					systemIdLabelView.setText(StringIds.radioopt_device_view_wireless_SystemId);
					cellIdExtView.setText(String.valueOf(cdmaCellLoc.getSystemId()));
				}
				//Section: Latitude
				{
					String value = getApplicationContext().getString(StringIds.radioopt_general_unknown);
	
					int tmpLat = cdmaCellLoc.getBaseStationLatitude();
					// Integer.MAX_VALUE is treated as no position, so the unknown string stays.
					if(tmpLat != Integer.MAX_VALUE)
					{
						value = String.valueOf(tmpLat);
					}
					// These rows are only made visible here, so GSM devices never show them.
					latitudeLabelView.setVisibility(View.VISIBLE);
					latitudeLabelView.setText(getApplicationContext().getString(StringIds.radioopt_device_view_wireless_BaseStationLatitude));
	
					latitudeView.setVisibility(View.VISIBLE);
					latitudeView.setText(value);
				}
				//Section: Longitude
				{
					String value = getApplicationContext().getString(StringIds.radioopt_general_unknown);
	
					int tmpLon = cdmaCellLoc.getBaseStationLongitude();
					if (tmpLon != Integer.MAX_VALUE)
					{
						value = String.valueOf(tmpLon);
					}
					longitudeLabelView.setVisibility(View.VISIBLE);
					longitudeLabelView.setText(getApplicationContext().getString(StringIds.radioopt_device_view_wireless_BaseStationLongitude));
	
					longitudeView.setVisibility(View.VISIBLE);
					longitudeView.setText(value);
				}
			}
		}
	}
	
	/** Initialize UI elements to display wifi info */
	final void showWifiInfo(int[] signalSamples, WifiInfo wifiInfo)
	{
		/** Signal Strength Chart */
		/** Get graph from signals */
		graphLayout = (RelativeLayout) findViewById(ResourceIds.signalStrengthGraph);
		try 
		{
			graphLayout.removeAllViews();
		} 
		catch (Exception e) 
		{
			/** ignored */
		}
		View graph = SignalStrengthChart.createChart(DeviceActivity.this, signalSamples);
		/** Add graph to the layout */
		graphLayout.addView(graph);
		/** Display info if a WifiInfo is available */
		if (null != wifiInfo)
		{
			/** BSSID */
			bssid = wifiInfo.getBSSID();
			ssidView.setText(wifiInfo.getSSID());
			bssidView.setText(wifiInfo.getBSSID());
			macView.setText(wifiInfo.getMacAddress());
			/** IP address as a.b.c.d */
			int tempIp = wifiInfo.getIpAddress();
			// The address is packed with the first octet in the low byte; 0x0100A8C0 prints as
			// 192.168.0.1.
			ipView.setText(String.format("%d.%d.%d.%d", (tempIp & 0xFF), ((tempIp >> 8) & 0xFF), ((tempIp >> 16) & 0xFF), ((tempIp >> 24) & 0xFF)));
			speedView.setText(wifiInfo.getLinkSpeed() + " " + getString(StringIds.radioopt_speedo_history_unit_mbps));
		}
	}
	
	/**
	 * Initializes UI elements
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(LayoutIds.activity_device);

		UsageInitializer.init(this);

		AppHelper.onDeviceViewed();
		/** Set context for tabs */
		TabBarController.getInstance(this).setup();
		/** Initialize common UI for battery and network info */
		networkTitle = (TextView) findViewById(ResourceIds.network_title);
		/** Initialize battery ui elements */
		levelView = (TextView) findViewById(ResourceIds.txtLevel);
		// Battery views exist in both layouts and are looked up once; network views are looked up
		// on each resume because the shown section depends on the connection.
		voltageView = (TextView) findViewById(ResourceIds.txtVoltage);
		temperatureView = (TextView) findViewById(ResourceIds.txtTemperature);
		technologyView = (TextView) findViewById(ResourceIds.txtTechnology);
		statusView = (TextView) findViewById(ResourceIds.txtStatus);
		pluggedView = (TextView) findViewById(ResourceIds.txtConnect);
		healthView = (TextView) findViewById(ResourceIds.txtHealth);
	}

	/**
	 * On destroy method
	 */
	public void onDestroy()
	{
		super.onDestroy();
		releaseMeter();
		new StringBuilder().append(getClass().getSimpleName()).append(".onDestroy() ended");
	}

	/**
	 * On resume method
	 */
	public void onResume()
	{
		super.onResume();
		/** Populate battery ui elements */
		levelView.setText(String.valueOf(BatteryState.getLevel()) + "%");
		voltageView.setText(String.valueOf(BatteryState.getVoltage() + " V"));
		temperatureView.setText(String.valueOf(BatteryState.getTemperature()) + " \u00b0C");
		technologyView.setText(BatteryState.getTechnology());
		statusView.setText(getBatteryStatus(BatteryState.getStatus()));
		
		int plugged = BatteryState.getPlugged();
		// Zero means running on battery and gets the unplugged string instead of
		// getBatteryPlugged's case 0.
		if (plugged != 0)
		pluggedView.setText(getBatteryPlugged(plugged));
		else pluggedView.setText(getString(StringIds.radioopt_device_view_battery_plugged_unplugged));
		
		healthView.setText(getBatteryHealth(BatteryState.getHealth()));
		
		DeviceLocation.initView(findViewById(ResourceIds.device_location));
		
		/** Initialize wireless network info */
		// A resume without a stop before it still holds the last meter.
		releaseMeter();
		isWifi = NetworkUtils.isWifiConnected();
		if(isWifi) 
		{
			String network = getString(StringIds.radioopt_device_view_wireless_wireless_network) + " ("+getString(StringIds.radioopt_general_wifi)+")"; 
			networkTitle.setText(network);
			RelativeLayout netView = (RelativeLayout) findViewById(ResourceIds.txtMobile);
			netView.setVisibility(android.view.View.GONE);
			/** Wifi UI elemets */
			ssidView = (TextView) findViewById(ResourceIds.txtSSID);
			bssidView = (TextView) findViewById(ResourceIds.txtBSSID);
			macView = (TextView) findViewById(ResourceIds.txtMAC);
			ipView = (TextView) findViewById(ResourceIds.txtIp);
			speedView = (TextView) findViewById(ResourceIds.txtSpeed); 
			/** SignalStrength Meter for Wifi */
			wifiSignalMeter = new WifiSignalStrengthMeter();
			// The listener is set before register() is called below, so the first reading can
			// reach this activity.
			WifiSignalStrengthMeter.setWifiInfoListener(wifiListener);
		}
		else {
			String network = getString(StringIds.radioopt_device_view_wireless_wireless_network) + " ("+getString(StringIds.radioopt_general_mobile)+")"; 
			networkTitle.setText(network);
			RelativeLayout netView = (RelativeLayout) findViewById(ResourceIds.txtWifi);
			netView.setVisibility(android.view.View.GONE);
			/** Networkoperator field */
			operatorView = (TextView) findViewById(ResourceIds.txtoperator);
			/** MCC_MNC code */
			operatorNumericView = (TextView) findViewById(ResourceIds.txtoperatornum);
			/** Roaming setting */
			roamingView = (TextView) findViewById(ResourceIds.txtroaming);
			/** Operator selection */
			operatorSelectionView = (TextView) findViewById(ResourceIds.txtoperator_selection);
			/** GSM specific fields */
			lacView = (TextView) findViewById(ResourceIds.txtlac);
			cellIdView = (TextView) findViewById(ResourceIds.txtcellId);
			cellIdExtView = (TextView) findViewById(ResourceIds.txtcellIdext);
			/** CDMA specific field titles */
			baseStationIdLabelView = (TextView) findViewById(ResourceIds.lac);
			networkIdLabelView = (TextView) findViewById(ResourceIds.cellId);
			systemIdLabelView = (TextView) findViewById(ResourceIds.cellIdext);
			/** CDMA longitude and latitude */
			longitudeLabelView = (TextView) findViewById(ResourceIds.cdmaLon);
			latitudeLabelView = (TextView) findViewById(ResourceIds.cdmaLat);
			longitudeView = (TextView) findViewById(ResourceIds.txtcdmaLon);
			latitudeView = (TextView) findViewById(ResourceIds.txtcdmaLat);
			/** SignalStrength Meter for CELL */
			cellSignalMeter = new SignalStrengthMonitor();
			// The callback is set before startListening() is called below.
			SignalStrengthMonitor.setCallback(cellListener);
			telephonyManager = CoreMediator.getTelephonyManager();
		}
		/** Initialize Signal History to 50 samples */
		try 
		{
			// History restarts as 50 zero samples on every resume, so the chart starts empty after
			// returning to the screen.
			signalHistory = new int[50];
			if(isWifi)
			{
				wifiSignalMeter.register();
				// While wifiInfo is null only the chart is drawn; the text fields fill on the
				// first WifiSignalListener callback.
				showWifiInfo(signalHistory, wifiInfo);
			}
			else 
			{
				cellSignalMeter.startListening();
				showCellInfo(signalHistory);
			}
		} 
		catch (Exception e) 
		{
	       		e.toString(); 
		}
	}
	
	/** Unregister listeners upon stop */
	@Override
	protected void onStop()
	{
	    super.onStop();
	    // onResume registers again, and onDestroy repeats this release.
	    releaseMeter();
	}

	/**
	 * Releases whichever meter onResume started; exceptions are swallowed, so a meter that was
	 * never created does not break teardown.
	 */
	private void releaseMeter()
	{
	    try 
	    {
			if(isWifi) wifiSignalMeter.unregister();
			else cellSignalMeter.stopListening();
		} 
	    catch (Exception e) 
	    {
       		e.toString(); 
		}
	}
	
	/**
	 * Returns the battery status as string
	 *
	 * @param i
	 *            status
	 * @return String which describes the input
	 */
	private String getBatteryStatus(int i)
	{
		String status;
		Resources r = getResources();

		// Any code not listed maps to the invalid string.
		switch (i)
		{
		case BatteryManager.BATTERY_STATUS_CHARGING:
			status = r.getString(StringIds.radioopt_device_view_battery_status_charging);
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			status = r.getString(StringIds.radioopt_device_view_battery_status_discharging);
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			status = r.getString(StringIds.radioopt_device_view_battery_status_notcharging);
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			status = r.getString(StringIds.radioopt_device_view_battery_status_full);
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			status = r.getString(StringIds.radioopt_device_view_battery_status_unknown);
			break;
		default:
			status = r.getString(StringIds.radioopt_device_view_battery_status_invalid);
		}
		return status;
	}

	/**
	 * Returns string for a plugged-in status
	 *
	 * @param i
	 *            Status of plugin
	 * @return String which describes plugin status of battery
	 */
	private String getBatteryPlugged(int i)
	{
		String status;
		Resources r = getResources();

		switch (i)
		{
		case BatteryManager.BATTERY_PLUGGED_AC:
			status = r.getString(StringIds.radioopt_device_view_battery_plugged_accharger);
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			status = r.getString(StringIds.radioopt_device_view_battery_plugged_usb);
			break;
		// Not reached from onResume, which handles 0 itself.
		case 0:
			status = r.getString(StringIds.radioopt_device_view_battery_plugged_battery);
			break;
		default:
			status = r.getString(StringIds.radioopt_device_view_battery_plugged_invalid);
		}
		return status;
	}

	/**
	 * Returns the health of the battery as string
	 *
	 * @param i
	 *            status
	 * @return String which describes the health of the battery
	 */
	private String getBatteryHealth(int i)
	{
		String health;
		Resources r = getResources();
		switch (i)
		{
		case BatteryManager.BATTERY_HEALTH_DEAD:
			health = r.getString(StringIds.radioopt_device_view_battery_health_dead);
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			health = r.getString(StringIds.radioopt_device_view_battery_health_good);
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			health = r.getString(StringIds.radioopt_device_view_battery_health_overheat);
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			health = r.getString(StringIds.radioopt_device_view_battery_health_overvoltage);
			break;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			health = r.getString(StringIds.radioopt_device_view_battery_health_unknown);
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			health = r.getString(StringIds.radioopt_device_view_battery_health_unspecific);
			break;
		default:
			health = r.getString(StringIds.radioopt_device_view_battery_health_invalid);
		}
		return health;
	}
}
