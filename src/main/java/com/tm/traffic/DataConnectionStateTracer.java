/*
 * Records a bounded history of data-connection states, keeps it in a preference between runs and
 * writes it into reports. The singleton's constructor restores earlier records from that
 * preference. recordState appends a new snapshot of telephony data unless it repeats the last
 * state within five minutes. saveStates stores the list compressed, and appendStates emits it as a
 * DCST block, then clears both the list and the stored copy.
 */
package com.tm.traffic;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.tm.database.CellInfo;
import com.tm.database.CodecUtils;
import com.tm.database.NetworkUtils;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DataConnectionStateTracer {
    private static DataConnectionStateTracer instance = null;
    /**
     * loadStates always returns a list, so this is non-null after construction. It holds at most
     * 500 entries.
     */
    List states = null;

    /**
     * True until the first state is recorded after construction; that record gets session flag 1.
     */
    boolean firstRecord = false;

    public static DataConnectionStateTracer getInstance() {
        if (instance == null) {
            instance = new DataConnectionStateTracer();
        }
        return instance;
    }

    private DataConnectionStateTracer() {
        this.states = DataConnectionStateTracer.loadStates();
        firstRecord = true;
    }

    /**
     * Decodes Base64 (flag 2, NO_WRAP), gunzips, then splits records on "/" and fields on "|".
     * Records with other than 11 fields are skipped. A value that fails to parse ends the loop but
     * keeps the entries read before it. An empty preference or invalid Base64 yields an empty
     * list.
     */
    private static List loadStates() {
        String esc = "/";
        List dcs = new ArrayList();
        String data = "";
        byte[] src = null;
        byte[] dst = null;
        try {
            data = PrefStore.getString2(
              "KEY_DATACONNECTION_STATE_TRACE", "");
            if (data.length() > 0) {
                try {
                    dst = Base64.decode(data.getBytes(), 2);
                } catch (IllegalArgumentException e) {
                    CoreMediator.logError(e);
                    return dcs;
                }
                src = CodecUtils.gzipDecompress(dst);
                if (src != null) {
                    esc = new String(src);
                    if (esc.length() > 0) {
                        String[] entries = esc.split("/");
                        if (entries.length > 0) {
                            for (int i = 0; i < entries.length; i++) {
                                String[] plist = entries[i].split("\\|");
                                if (plist.length == 11) {
                                    DataConnectionState dcs_en = new DataConnectionState();
                                    dcs_en.setTimestamp(Long.valueOf(plist[0])
                                      .longValue());
                                    dcs_en.setDataState(Integer.valueOf(plist[1])
                                      .intValue());
                                    dcs_en.setNetworkId(Integer.valueOf(plist[2])
                                      .intValue());
                                    dcs_en.setSessionFlag(Integer.valueOf(plist[3])
                                      .intValue());

                                    Integer opc = Integer.valueOf(plist[4]);
                                    dcs_en.setOperatorCode(opc);
                                    dcs_en.setCellInfo(plist[5]);
                                    dcs_en.setSignalStrength(
                                      Integer.valueOf(plist[6])
                                      .intValue());

                                    Integer rm = Integer.valueOf(plist[7]);
                                    dcs_en.setRoaming(rm.intValue() == 1);
                                    dcs_en.setDataActivity(
                                      Integer.valueOf(plist[8])
                                      .intValue());
                                    dcs_en.setServiceState(
                                      Integer.valueOf(plist[9])
                                      .intValue());
                                    dcs_en.setSubscriptionState(
                                      Integer.valueOf(plist[10])
                                      .intValue());

                                    dcs.add(dcs_en);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
          CoreMediator.logError(e);
        }
        return dcs;
    }

    private static int getOperatorCode() {
         TelephonyManager telephon = CoreMediator.getTelephonyManager();
          int op_code = 0;
           if(telephon != null) {
             try {
               // An empty or non-numeric operator string leaves 0.
               op_code = Integer.valueOf(telephon.getNetworkOperator()).intValue();
             }
             catch (NumberFormatException e) {}
           }
           return op_code;
    }

    private static int getNetworkType() {
          TelephonyManager telephon = CoreMediator.getTelephonyManager();
           if(telephon != null) {
              return telephon.getNetworkType();
             }
             // -1 marks a missing TelephonyManager; recordState then skips the dBm lookup.
             return -1;
    }

    public final void recordState(int state) {
        SignalStrength signal = null;
        String cellInfo = null;
        int networkId = 0;
        boolean isRoaming = false;
        int activity = 0;
        int current = 0;
        // Example: with state 2 last recorded at T, a new state 2 four minutes later is dropped
        // and six minutes later is recorded; a different state is always recorded. Math.abs treats
        // a clock set back the same way.
        if ((this.states != null) && (!this.states.isEmpty())) {
            DataConnectionState last = null;
            last = (DataConnectionState) this.states.get(this.states.size() - 1);
            current = last.getDataState();
            long time = last.getTimestamp();
            long diff = Math.abs(System.currentTimeMillis() - time);
            if ((current == state) && (diff <= 300000L))
                return;
        }

        DataConnectionState current_3 = new DataConnectionState();
        current_3.setTimestamp(System.currentTimeMillis());
        current_3.setDataState(state);
        networkId = NetworkUtils.getMobileDataState();
        current_3.setNetworkId(networkId);
        // 1 for the first record since start
        current_3.setSessionFlag(this.firstRecord ? 1 : 0);

        Integer opc = getOperatorCode();
        current_3.setOperatorCode(opc);
        TelephonyManager telephon = CoreMediator.getTelephonyManager();
        if (telephon == null) {
          cellInfo = null;
        } else {
            CellInfo cellInfo2 = new CellInfo();
            cellInfo2.update(CoreMediator.getCellLocation(telephon));
            cellInfo = cellInfo2.toString();
        }
        current_3.setCellInfo(cellInfo);
        // Gets the networkType
        current = getNetworkType();
        // signalStrength receives the network type here, not a signal value.
        current_3.setSignalStrength(current);
        // Is roaming activated
        isRoaming = CoreMediator.isRoaming();
        current_3.setRoaming(isRoaming);
        // Signal Strength
        NetworkMonitor monitor = CoreMediator.getEngine();
        // The network type is read again for the dBm lookup; a value of -1 or a missing signal
        // sets activity to -1.
        current = getNetworkType();
        if (monitor != null) {
            signal = monitor.getSignalStrength();
    }

  if ((current != -1) && (signal != null)) {
    activity = NetworkUtils.getSignalStrengthDbm(signal, current);
  } else {
    activity = -1;
  }
  current_3.setDataActivity(activity);

  monitor = CoreMediator.getEngine();
  // Stays -1 when there is no engine or no ServiceState.
  current = -1;
  if (monitor != null) {
    ServiceState serviceState = monitor.getServiceState();
    if (serviceState != null) {
      current = serviceState.getState();
    }
  }
  current_3.setServiceState(current);

  networkId = NetworkUtils.getAirplaneMode();
  current_3.setSubscriptionState(networkId);

  // Once 500 entries are held, new ones are dropped rather than rotated; firstRecord is cleared
  // either way.
  if ((this.states != null) && (this.states.size() < 500)) {
    this.states.add(current_3);
  }
  if (this.firstRecord) {
    this.firstRecord = false;
  }
 }

    /**
     * Each state is reported only once: after writing, the list and the stored preference are
     * emptied. The output is DCST{v{2}, one e{...} per state and a closing }. An empty list writes
     * nothing and leaves the preference untouched.
     */
    public final void appendStates(StringBuilder out) {
        if ((this.states == null) || (this.states.isEmpty()))
            return;
        out.append("DCST{v{2}");
        Iterator iter = this.states.iterator();
        while (iter.hasNext()) {
            DataConnectionState next = (DataConnectionState) iter.next();
            out.append(next.toTraceString());
        }
        out.append("}");
        this.states.clear();
        PrefsEditor prefsEditor = new PrefsEditor();
        prefsEditor.putString(
          "KEY_DATACONNECTION_STATE_TRACE", "");
        prefsEditor.commit();
    }

    /**
     * An empty list returns without writing, so a previously saved trace stays. Records use the
     * toString form, each ending in "/" for loadStates to split on. If compression returns null
     * nothing is written; if encoding returns null the key is set to "".
     */
    public final void saveStates() {
        String data = "";
        if ((this.states == null) || (this.states.isEmpty()))
            return;
        StringBuilder buffer = new StringBuilder();
        PrefsEditor editor = null;
        Iterator iter = this.states.iterator();
        while (iter.hasNext()) {
            DataConnectionState next = (DataConnectionState) iter.next();
            buffer.append(next.toString());
        }
        byte[] result = CodecUtils.gzipCompress(buffer.toString().getBytes());
        if (result != null) {
            byte[] encoded = Base64.encode(result, 2);
            editor = new PrefsEditor();
            if (encoded != null) {
                data = new String(encoded);
            }
            editor.putString(
              "KEY_DATACONNECTION_STATE_TRACE", data);
            editor.commit();
        }
    }
}
