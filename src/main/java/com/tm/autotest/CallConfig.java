package com.tm.autotest;

import com.tm.database.PreferenceStore;
import com.zalrerix.monitoring.CoreMediator;

import org.json.JSONObject;

/**
 * Settings of a call task: the kind of call ({@link CallType}), the number, the call duration in
 * seconds, whether the microphone is muted and the battery limit.
 */
public final class CallConfig extends PreferenceStore {

    static final String KEY_CALL_GEN = "tm.core.call.gen";
    static final String KEY_MO_NUM = "tm.core.call.mo.num";
    static final String KEY_MO_DURATION = "tm.core.call.mo.duration";
    static final String KEY_MUTE = "tm.core.call.mute";
    static final String KEY_BATTERY_LIMIT = "tm.core.call.battlimit";

    public CallConfig() {
        super();
    }

    public final void setMoDuration(long seconds) {
        put(KEY_MO_DURATION, Long.valueOf(seconds));
    }

    public final void setMute(boolean mute) {
        put(KEY_MUTE, Boolean.valueOf(mute));
    }

    public final void setBatteryLimit(int level) {
        put(KEY_BATTERY_LIMIT, Integer.valueOf(level));
    }

    final CallType getCallType() {
        Object type = getObject(KEY_CALL_GEN, CallType.MO_CALL);
        return type instanceof CallType ? (CallType) type : CallType.valueOf(type.toString());
    }

    /**
     * The config that toJson() wrote, with each value in the type its getter reads.
     */
    static CallConfig fromJson(JSONObject object) {
        CallConfig config = new CallConfig();
        config.put(KEY_CALL_GEN, CallType.valueOf(object.optString(KEY_CALL_GEN,
                CallType.MO_CALL.toString())));
        config.put(KEY_MO_NUM, object.optString(KEY_MO_NUM, ""));
        config.setMoDuration(object.optLong(KEY_MO_DURATION));
        config.setMute(object.optBoolean(KEY_MUTE));
        config.setBatteryLimit(object.optInt(KEY_BATTERY_LIMIT, -1));
        return config;
    }

    final JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_CALL_GEN, getCallType().toString());
            object.put(KEY_MO_NUM, getString(KEY_MO_NUM, ""));
            object.put(KEY_MO_DURATION, getLong(KEY_MO_DURATION));
            object.put(KEY_MUTE, getBoolean(KEY_MUTE, false));
            object.put(KEY_BATTERY_LIMIT, getInt(KEY_BATTERY_LIMIT, -1));
        } catch (Exception ex) {
            CoreMediator.logError(ex);
        }
        return object;
    }
}
