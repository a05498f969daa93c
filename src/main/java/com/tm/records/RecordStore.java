package com.tm.records;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrerix.monitoring.CoreMediator;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Keeps one record per type, persisted in the private preferences "records" as JSON.
 */
public final class RecordStore {

	private final HashMap<RecordType, DataRecord> entries = new HashMap<RecordType, DataRecord>();

	private static SharedPreferences getStore() {
		return CoreMediator.getContext().getSharedPreferences("records", Context.MODE_PRIVATE);
	}

	public final void load() {
		entries.clear();
		for (RecordType type : RecordType.values()) {
			String json = getStore().getString(type.name(), null);
			if (json != null) {
				try {
					JSONObject o = new JSONObject(json);
					DataRecord e = new DataRecord();
					e.type = type;
					e.message = o.optString("message");
					e.y1Enabled = o.optBoolean("y1");
					e.y2Enabled = o.optBoolean("y2");
					e.y3Enabled = o.optBoolean("y3");
					e.state = RecordState.valueOf(o.optString("state", RecordState.NEW.name()));
					entries.put(type, e);
				} catch (Exception ex) {
					CoreMediator.logError(ex);
				}
			}
		}
	}

	public final void saveEntry(DataRecord e) {
		try {
			JSONObject o = new JSONObject();
			o.put("message", e.message);
			o.put("y1", e.y1Enabled);
			o.put("y2", e.y2Enabled);
			o.put("y3", e.y3Enabled);
			o.put("state", e.state.name());
			getStore().edit().putString(e.type.name(), o.toString()).commit();
			entries.put(e.type, e);
		} catch (Exception ex) {
			CoreMediator.logError(ex);
		}
	}

	/**
	 * Drops the stored record of the type, so its default behaviour applies again (the opt-out
	 * of OptInOutController.optOut).
	 */
	public final void enableEntry(RecordType type) {
		entries.remove(type);
		getStore().edit().remove(type.name()).commit();
	}

	public final DataRecord findEntry(RecordType type) {
		return entries.get(type);
	}

	/**
	 * Server commands: 1992022801 stores the opt-in record, 1992022802 drops it.
	 */
	public final void onCommand(long id) {
		if (id == 1992022801L) {
			DataRecord e = new DataRecord();
			e.type = RecordType.OPT_IN_OUT;
			e.message = String.valueOf(id);
			e.y1Enabled = e.y2Enabled = e.y3Enabled = true;
			e.state = RecordState.NEW;
			saveEntry(e);
		} else if (id == 1992022802L) {
			enableEntry(RecordType.OPT_IN_OUT);
		}
	}
}
