package com.zalrerix.monitoring;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The quality the other users see around here, from the server's general feedback ("s2"): the
 * share of time with a good signal ("sr") and the rate of failed connection setups ("dr"), each
 * as fractions for Wi-Fi and mobile ({w, m}). Null until the server answered.
 */
public final class QosThresholds {

	private double[] signalRatios;
	private double[] dropRates;

	final void update(JSONObject reply) throws Exception {
		JSONArray items = reply.getJSONArray("fbk");
		for (int i = 0; i < items.length(); i++) {
			JSONObject entry = items.getJSONObject(i);
			// The other entries (speed-test references) may carry one network only; a missing
			// value reads as NaN.
			double[] values = new double[] { entry.optDouble("w"), entry.optDouble("m") };
			if ("sr".equals(entry.getString("t"))) {
				signalRatios = values;
			} else if ("dr".equals(entry.getString("t"))) {
				dropRates = values;
			}
		}
	}

	public final double[] getSignalRatios() {
		return signalRatios;
	}

	public final double[] getDropRates() {
		return dropRates;
	}
}
