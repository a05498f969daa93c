package com.zalrerix.monitoring;

import android.content.Context;
import android.util.Base64;

import com.tm.database.CodecUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app's config: the default file shipped in the assets, the last config received from
 * the server, and new configs and task definitions from the config server. The server's files are
 * signed payloads (CodecUtils.verifyPayload) holding Base64 JSON.
 */
public final class ConfigLoader {

	/** The last config received from the server, applied again at every start. */
	private static final String STORED_CONFIG = "core.server.cfg";

	private ConfigLoader() {
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static ConfigStore loadConfig(Context context, String key) throws Exception {
		ConfigStore config = new ConfigStore();
		config.merge(new JSONObject(new String(readAll(context.getAssets().open(key)), "UTF-8")));
		if (context.getFileStreamPath(STORED_CONFIG).exists()) {
			config.merge(new JSONObject(new String(readAll(context.openFileInput(STORED_CONFIG)), "UTF-8")));
		}
		return config;
	}

	/**
	 * Fetches the config with the given id, merges it into the store and keeps it for the next
	 * start. Returns the new values, or null when nothing valid arrived.
	 */
	public static JSONObject loadConfig(Context context, long configId, ConfigStore config) throws Exception {
		byte[] data = CodecUtils.loadBytes(config.getCfgUrl() + "/mobile_clients/configs/" + configId);
		if (data == null || data.length == 0) {
			return null;
		}
		JSONObject json = parseConfig(data);
		json.put("core.config.id", configId);
		config.merge(json);
		FileOutputStream out = context.openFileOutput(STORED_CONFIG, Context.MODE_PRIVATE);
		out.write(json.toString().getBytes("UTF-8"));
		out.close();
		return json;
	}

	public static byte[] loadTaskDefinitions(long taskDefId) {
		return CodecUtils.loadBytes(CoreMediator.getConfig().getCfgUrl() + "/mobile_clients/taskdefs/" + taskDefId);
	}

	public static JSONObject parseConfig(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
			SignatureException, NoSuchPaddingException, JSONException {
		String payload = CodecUtils.verifyPayload(data);
		if (payload == null) {
			throw new SignatureException("Invalid config signature.");
		}
		return new JSONObject(new String(Base64.decode(payload, Base64.DEFAULT)));
	}
}
