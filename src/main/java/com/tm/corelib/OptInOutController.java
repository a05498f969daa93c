package com.tm.corelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.tm.heartbeat.HBService;
import com.zalrerix.monitoring.ChangeListener;
import com.zalrerix.monitoring.ConfigLoader;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TMService;
import com.tm.prefs.local.PrefStore;
import com.tm.records.DataRecord;
import com.tm.records.RecordState;
import com.tm.records.RecordStore;
import com.tm.records.RecordType;

/**
 * Controller class to handle Opt-In and Opt-Out from framework
 *
 */
public final class OptInOutController {
	/**
	 * Holds STATE_OPTED_IN or STATE_OPTED_OUT once a core callback has run. Before that it is 0,
	 * so isOptedIn() is false and applyState() goes ahead. The field is static, so it is shared by
	 * every controller.
	 */
	static int state;
	static int STATE_OPTED_IN = 1;
	static int STATE_OPTED_OUT = 2;
	
	final StateListener listener;
	/**
	 * optInTimestamp is set by applyState(). Both timestamps are sent in the event that
	 * onStarted() reports.
	 */
	static long optInTimestamp, optOutTimestamp;
	/**
	 * A value above 0 makes the next onStarted() report one OptInOut event and then reset it to 0.
	 */
	static int pendingReport;	
	private final ChangeListener callback = new CoreCallback(this);


    /**
     * Creates an instance and initializes the core with the configuration loaded for the given key.
     *
     * @param context the application context
     * @param key the key passed to the configuration loader
     * @param listener a callback to receive opt in/out events, may be <code>null</code>
     */
	public OptInOutController(Context context, String key, StateListener listener) throws Exception {
		this.listener = listener;
		CoreMediator.initialize(context, ConfigLoader.loadConfig(context, key));
	}

    /**
     * Stores an opt in/out record with the given text
     *
     * @param msg the text stored with the record
     */
	public static void reportOptInOut(String msg) {
		// Does nothing when the mediator or its record store is not available.
		CoreMediator m = CoreMediator.getInstance();
		if(m != null) {
			RecordStore f = m.getSpeedTestHelper();
			if(f != null) {
				DataRecord e = new DataRecord();
				e.type = RecordType.OPT_IN_OUT;
				e.message = msg;
				e.y1Enabled = e.y2Enabled = e.y3Enabled = true;
				e.state = RecordState.NEW;
				f.saveEntry(e);
			}
		}
	}

	public static Context getContext() {
		return CoreMediator.getContext();
	}
	
	/**
	 * Runs only when not already opted in. The timestamp and pendingReport are set before the
	 * service starts, so the onStarted() callback finds them.
	 */
	public static void applyState() {
		if(STATE_OPTED_IN != state) {
			optInTimestamp = System.currentTimeMillis();
			pendingReport = 1;
			CoreMediator.getInstance().startService();
			PrefStore.setOptInOut();
		}
	}

    public static boolean isOptedIn() {
        return STATE_OPTED_IN == state;
    }
	
	/**
	 * Returns false when there is no context, no application info, or when any exception is
	 * caught.
	 */
	public static boolean isDebuggable() {
		boolean dbg = false;
		try {
			if(getContext() != null)  {
				ApplicationInfo ai = getContext().getApplicationInfo();
				if(ai != null) {
					dbg = 0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE);
				}
			}
		} catch(Exception ex) {
			CoreMediator.logError(ex);
		}	
		return dbg;
	}

    /**
     * Opt-Out of the Optimizer lib.
     */
	public static void optOut() {
		
		// Does nothing when the mediator or its record store is missing.
		CoreMediator m = CoreMediator.getInstance();
		if(m != null) {
		    RecordStore f = m.getSpeedTestHelper();
		    if(f != null) f.enableEntry(RecordType.OPT_IN_OUT);
		}
	}

    /**
     * Check if there is a stored opt in/out record
     *
     * @return true if there is a stored record, otherwise false
     */
	public static boolean hasStoredOptState() {
		// False when the mediator or its record store is missing, as well as when no record
		// exists.
		CoreMediator m = CoreMediator.getInstance();
		return m != null 
		    && m.getSpeedTestHelper() != null 
		    && m.getSpeedTestHelper().findEntry(RecordType.OPT_IN_OUT) != null;
	}
	
	/**
	 * Both HBService and TMService must be declared as services of this package. If the package
	 * cannot be found, the result is false.
	 */
	private static boolean hasRequiredServices() {
		boolean bFound = false, tFound = false;
		final Context ctx = getContext();
		final String pkgName = ctx.getPackageName(); 
		final PackageManager pm = ctx.getPackageManager();
    	PackageInfo info = null;
    	try {
    		info = pm.getPackageInfo(pkgName, PackageManager.GET_SERVICES);
    	} catch(PackageManager.NameNotFoundException nnfe) {
    		return false;
    	}
    	String bClass = HBService.class.getName();
    	String tClass = TMService.class.getName();    			
    	final ServiceInfo services[] = info.services;
    	if(services != null && services.length > 0) {
    		for(ServiceInfo srv : services) {
    			if(srv.name.equals(tClass)) tFound = true;
    			if(srv.name.equals(bClass)) bFound = true;
    		}
    	}
		return bFound && tFound;
	}

	/**
	 * The callback is registered before initializeState(), so state changes raised during
	 * initialization reach CoreCallback.
	 */
	public final void start() throws Exception {
		CoreMediator m = CoreMediator.getInstance();
		
		if(m == null) throw new Exception(
			"Invalid ROContext, RO-CoreLib could not be initialized.");
		
		if(!hasRequiredServices()) throw new Exception(
			"Missing service declaration, Check if TMService.class and the HBService.class are declared in your Manifest.file");

		m.setListener(callback);
		m.initializeState();
		// The service is started only when the mediator reports an existing opt-in.
		if(m.isOptedIn()) applyState();
	}	
}
