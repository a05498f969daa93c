/*
 * Downloads the speed test server configuration on a worker thread and hands valid server lists to
 * the shared CoreMediator. The URL is the configured base URL plus a configurable path. The server
 * list is checked before it is stored. When a disclaimer is present, the response is forwarded as
 * message 2000. Every normal exit ends with message 1000 posted after 500 ms.
 */
package com.dalvetix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerConfigTask extends StoppableTask {
    private final Handler handler;
    CoreMediator configStore;

    public ServerConfigTask(Handler handler) {
        super();
        this.handler = handler;
        this.configStore = CoreMediator.getInstance();
    }

    /**
     * The config is valid only when speedtest_server_url is a non-empty array whose entries each
     * split on ";" into at least four fields. Split with -1 keeps trailing empty fields, so
     * "a;b;;" counts as four. Any JSON error is logged and gives false.
     */
    private static boolean isValidConfig(JSONObject config) {
        boolean valid = false;

        try {
            JSONArray serverUrlArray = config.getJSONArray("speedtest_server_url");
            String[] serverUrls = new String[serverUrlArray.length()];

            for (int i = 0; i < serverUrls.length; i++) {
                serverUrls[i] = serverUrlArray.getString(i);
            }

            if (serverUrls.length == 0) {
                return false;
            }

            for (int i = 0; i < serverUrls.length; i++) {
                String url = serverUrls[i];
                String[] parts = url.split(";", -1);

                if (parts == null || parts.length == 0 || parts.length < 4) {
                    return false;
                }
            }

            valid = true;
        } catch (Exception e) {
            CoreMediator.logError(e);
        }

        return valid;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void run() {
        ConfigStore config = CoreMediator.getConfig();
        String baseUrl = config.getCfgUrl();
        String location = config.getString("core.location.cfg.speedtest", "speedtest/speed_test_v01.txt");
        String url = baseUrl + "/mobile_clients/configs/" + location;

        // Message 1001 is sent before and after the download, and again once the server list is
        // handled.
        handler.sendEmptyMessage(1001);
        byte[] response = CodecUtils.loadBytesMode(url, 5000);
        handler.sendEmptyMessage(1001);

        // An empty response is only logged; no further 1001 follows, but 1000 is still sent.
        if (response.length == 0) {
            CoreMediator.logError(new Exception("Invalid speedtest server config length."));
        } else {
            try {
                JSONObject responseJson = CoreMediator.parseJson(response);

                if (responseJson.has("speedtest_server_url")) {
                    // A list that fails validation is dropped without logging, but 1001 is still
                    // sent.
                    if (isValidConfig(responseJson)) {
                        configStore.setServers(responseJson);
                    }
                    handler.sendEmptyMessage(1001);
                } else {
                    CoreMediator.logError(new Exception("Can't update speedtest server config."));
                    handler.sendEmptyMessage(1001);
                }

                // Message 2000 carries the whole response JSON as text, not just the
                // speedtest_data_notif value.
                if (responseJson.has("speedtest_data_notif")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SPEEDTEST_DISCLAIMER_TEXT", responseJson.toString());
                    Message message = new Message();
                    message.what = 2000;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }

        // Sent on every path that returns normally, including empty responses and parse failures.
        handler.sendEmptyMessageDelayed(1000, 500);
    }
}
