/*
 * Automatic speed test settings that add a battery limit, read from JSON in applyConfig and
 * written back in toJson.
 */
package com.tm.autotest;

import com.zalrerix.monitoring.CoreMediator;
import com.dalvetix.SpeedTestConfig;

import org.json.JSONObject;

public final class AutoTestSettings extends SpeedTestConfig {

    public AutoTestSettings() {
        super();
    }

    public AutoTestSettings(JSONObject object) {
        this();
        this.applyConfig(object);
    }

    @Override
    public final String getTypeName() {
        return "automatic";
    }

    public final void setBatteryLimit(int i) {
        put("tm.core.st.auto.battlimit", Integer.valueOf(i));
    }

    @Override
    public final void applyConfig(JSONObject object) {
        super.applyConfig(object);
        // Only a key that is present is applied, so a missing key keeps the current value;
        // optInt's -1 applies when the value is not a number.
        if (object.has("tm.core.st.auto.battlimit")) {
            this.setBatteryLimit(object.optInt(
                    "tm.core.st.auto.battlimit", -1));
        }
    }

    @Override
    public final JSONObject toJson() {
        JSONObject object = super.toJson();
        if (object != null) {
            try {
                // The split literal joins to the same key; with no limit set, -1 is written.
                object.put("tm.core.st.auto.battlimit", getInt("tm.core.st" +
                        ".auto.battlimit", -1));
            } catch (Exception ex) {
                CoreMediator.logError(ex);
            }
        }
        return object;
    }

}
