package com.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * Reads the RIL log that a debug setup leaves in the app's files as JSON ("rillog.json", with the
 * arrays connect-time, call-fail-cause, disconnect-cause and alerting-time).
 */
public final class ConfigReader {

	static final String RIL_LOG = "rillog.json";

	private ConfigReader() {
	}

	public static boolean isConfigured(Context context) {
		return context.getFileStreamPath(RIL_LOG).exists();
	}

	/**
	 * The JSON text, or null without a log.
	 */
	public static String readRilLog(Context context) throws Exception {
		if (!isConfigured(context)) {
			return null;
		}
		FileInputStream in = context.openFileInput(RIL_LOG);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
