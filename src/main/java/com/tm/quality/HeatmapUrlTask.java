/*
 * Downloads a JSON config in the background and passes the "heatmap_url" value it holds to the
 * handler given at construction. The URL is the config base URL, a fixed path and a file name read
 * from the config with a default. Success sends what 200 with the URL in the bundle under
 * KEY_CONFIG_DATA.
 */
package com.tm.quality;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;

import org.json.JSONObject;

public final class HeatmapUrlTask extends AsyncTask {
	Handler handler;

	HeatmapUrlTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		ConfigStore cfg = CoreMediator.getConfig();
		String url = cfg.getCfgUrl() + "/mobile_clients/configs/"
				+ cfg.getString("core.location.cfg.coveragemap", "etc/heatmap_tm_v02.txt");
		byte[] data = CodecUtils.loadBytesMode(url, 10000);

		// An empty download, a missing key and a parse exception all send the same empty 500
		// message.
		if (data.length > 0) {
			try {
				JSONObject obj = CoreMediator.parseJson(data);

				if (obj.has("heatmap_url")) {
					String heatmapUrl = obj.getString("heatmap_url");
					Bundle b = new Bundle();
					b.putString("KEY_CONFIG_DATA", heatmapUrl);
					Message m = new Message();
					m.what = 200;
					m.setData(b);
					handler.sendMessage(m);
				} else {
					handler.sendEmptyMessage(500);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(500);
			}
		} else {
			handler.sendEmptyMessage(500);
		}
		return null;
	}
}
