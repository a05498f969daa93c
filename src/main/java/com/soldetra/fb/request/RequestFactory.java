/*
 * Builds identifiers and the device-description JSON for feedback requests, reading device and app
 * details through DeviceHelper. Both id builders end with the current time in milliseconds and a
 * four-digit random number after a prefix. buildDeviceInfo collects every device field into one
 * new object per call.
 */
package com.soldetra.fb.request;

import android.content.Context;

import com.soldetra.common.DeviceHelper;
import com.soldetra.fb.model.Constants;

import org.json.JSONObject;

public class RequestFactory {
	private static final String TAG = RequestFactory.class.getName();

	/**
	 * The result has the form FB[appkey_md5]<millis><rand>, so two calls in the same millisecond
	 * differ only if their random parts differ.
	 */
	public static String buildFbId(Context context) {
		StringBuilder stringbuilder = new StringBuilder();
		final String time = String.valueOf(System.currentTimeMillis());
		// Math.random() is in [0,1), so 1000 + r*9000 truncates to 1000..9999, always four digits;
		// r=0.5 gives 5500.
		final int rand = (int) (1000 + Math.random() * (9999 - 1000 + 1));

		stringbuilder.append("FB[");
		stringbuilder.append(DeviceHelper.getAppKey(context));
		stringbuilder.append("_");
		stringbuilder.append(DeviceHelper.getDeviceIdMd5(context));
		stringbuilder.append("]");
		stringbuilder.append(time);
		stringbuilder.append(String.valueOf(rand));
		return stringbuilder.toString();
	}

	/**
	 * Uses the same time-plus-random tail as buildFbId, with an RP prefix and no device part, e.g.
	 * RP, then the millis, then 4821.
	 */
	public static String buildReplyId() {
		StringBuilder stringbuilder = new StringBuilder();
		final String time = String.valueOf(System.currentTimeMillis());
		final int rand = (int) (1000 + Math.random() * (9999 - 1000 + 1));

		stringbuilder.append("RP");
		stringbuilder.append(time);
		stringbuilder.append(String.valueOf(rand));
		return stringbuilder.toString();
	}

	/**
	 * Any exception while filling fields is printed and the partly filled object is still
	 * returned, so keys after the failing one are absent.
	 */
	public static JSONObject buildDeviceInfo(Context context) {
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("device_id", DeviceHelper.getDeviceId(context));
			deviceInfo.put("idmd5", DeviceHelper.getDeviceIdMd5(context));
			deviceInfo.put("device_model", android.os.Build.MODEL);
			deviceInfo.put("appkey", DeviceHelper.getAppKey(context));
			deviceInfo.put("channel", DeviceHelper.getChannel(context));
			deviceInfo.put("app_version", DeviceHelper.getAppVersionName(context));
			deviceInfo.put("version_code", DeviceHelper.getAppVersionCode(context));
			deviceInfo.put("sdk_type", Constants.SDK_TYPE);
			deviceInfo.put("sdk_version", Constants.SDK_VERSION);
			deviceInfo.put("os", Constants.OS);
			deviceInfo.put("os_version", android.os.Build.VERSION.RELEASE);
			// getLocaleInfo and getNetworkAccessMode are each called twice, taking index 0 and
			// then index 1 of the returned array.
			deviceInfo.put("country", DeviceHelper.getLocaleInfo(context)[0]);
			deviceInfo.put("language", DeviceHelper.getLocaleInfo(context)[1]);
			deviceInfo.put("timezone", DeviceHelper.getTimeZone(context));
			deviceInfo.put("resolution", DeviceHelper.getResolution(context));
			deviceInfo.put("access", DeviceHelper.getNetworkAccessMode(context)[0]);
			deviceInfo.put("access_subtype", DeviceHelper.getNetworkAccessMode(context)[1]);
			deviceInfo.put("carrier", DeviceHelper.getCarrier(context));
			deviceInfo.put("cpu", DeviceHelper.getCpu());
			deviceInfo.put("package", DeviceHelper.getPackageName(context));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceInfo;
	}
}
