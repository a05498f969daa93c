/*
 * Holds the latest battery reading in static fields that update fills from a battery-change
 * intent. Getters read the fields back, and describe and describeCompact render them as text.
 * update also watches for two events and passes them to the single registered listener: a change
 * of status, and a drop of more than 10 level points below a stored baseline. All state is
 * class-wide, so one listener and one baseline serve every caller.
 */
package com.zalrerix.monitoring;

import android.content.Intent;
import android.os.BatteryManager;

public final class BatteryState {
    private static int level;
    private static int status;
    private static int health;
    private static int plugged;
    private static float voltage;
    private static float temperature;
    private static String technology;
    private static StateListener listener;
    // -111 marks a baseline that has not been taken yet
    private static int levelBaseline = -111;
    private static int lastStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public static int getLevel() {
        return level;
    }

    public static void update(Intent intent) {
        try {
            level = intent.getIntExtra("level", 0);
            // The intent gives voltage in millivolts, so dividing by 1000 gives volts: 4200
            // becomes 4.2.
            voltage = intent.getIntExtra("voltage", 0) / 1000f;
            // Temperature arrives in tenths of a degree Celsius: 315 becomes 31.5.
            temperature = intent.getIntExtra("temperature", 0) / 10f;
            technology = intent.getStringExtra("technology");
            status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
            plugged = intent.getIntExtra("plugged", 0);
            // lastStatus starts as unknown, so the first intent with a known status fires
            // onStateChange. An intent that repeats the previous status fires nothing.
            if (lastStatus != status) {
                if (listener != null) {
                    listener.onStateChange(status);
                }
                lastStatus = status;
            }
            // The first update sets the baseline to the current level, so the drop check below has
            // a reading to compare against.
            if (levelBaseline == -111) {
                levelBaseline = level;
            }
            // Fires only on a drop of more than 10. Baseline 80 and level 69 give 11, which fires
            // onReset and moves the baseline to 69; level 70 gives 10 and fires nothing. A rising
            // level leaves the baseline where it was.
            if (levelBaseline - level > 10) {
                if (listener != null) {
                    listener.onReset();
                }
                levelBaseline = level;
            }
        } catch (Exception e) {
            // Any exception, such as a null intent, is logged, and the fields already assigned in
            // this call keep their new values.
            CoreMediator.logError(e);
        }
    }

    /**
     * Replaces any earlier listener; passing null silences both events.
     */
    public static void setListener(StateListener stateListener) {
        listener = stateListener;
    }

    public static int getStatus() {
        return status;
    }

    public static int getHealth() {
        return health;
    }

    public static int getPlugged() {
        return plugged;
    }

    public static float getVoltage() {
        return voltage;
    }

    public static float getTemperature() {
        return temperature;
    }

    public static String getTechnology() {
        return technology;
    }

    /**
     * Wraps each value in a labelled brace pair, e.g.
     * bi{level{80}status{2}plug{1}volt{4.2}temp{31.5}health{2}}. It returns the builder so the
     * caller can keep appending.
     */
    public static StringBuilder describe() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("bi{");
        try {
            buffer.append("level{" + level + "}");
            buffer.append("status{" + status + "}");
            buffer.append("plug{" + plugged + "}");
            buffer.append("volt{" + voltage + "}");
            buffer.append("temp{" + temperature + "}");
            buffer.append("health{" + health + "}");
            buffer.append("}");
        } catch (Exception e) {
            buffer.append("}");
            StringBuilder errorMsg = new StringBuilder("Exception: ").append(e.getMessage()).append(": ").append(e.getStackTrace()[0]);
        }
        return buffer;
    }

    /**
     * Gives the same values in the same order, separated by pipes and without labels, e.g.
     * bi{80|2|1|4.2|31.5|2}.
     */
    public static StringBuilder describeCompact() {
        StringBuilder buffer = new StringBuilder();
        try {
            buffer.append("bi{");
            buffer.append(level + "|");
            buffer.append(status + "|");
            buffer.append(plugged + "|");
            buffer.append(voltage + "|");
            buffer.append(temperature + "|");
            buffer.append(health);
            buffer.append("}");
        } catch (Exception e) {
            buffer.append("}");
            StringBuilder errorMsg = new StringBuilder("Exception: ").append(e.getMessage()).append(": ").append(e.getStackTrace()[0]);
        }
        return buffer;
    }
}
