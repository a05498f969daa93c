/*
 * Looks up one field of a video's oEmbed JSON in the background and shows it in a TextView.
 * doInBackground runs fetchTitle off the UI thread, and onPostExecute, on the UI thread, puts the
 * returned string into the view. The result is an empty string when the body is empty, the key is
 * missing or anything throws.
 */
package com.dalvetix;

import android.os.AsyncTask;
import android.widget.TextView;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.CoreMediator;

import org.json.JSONObject;

/**
 * Fetches a field of a YouTube video's oEmbed data and sets it on a TextView.
 */
public final class TitleFetchTask extends AsyncTask {

    String videoId;
    TextView textView;
    String jsonKey;

    public TitleFetchTask(final TextView textView, final String videoId,
                          final String jsonKey) {
        this.textView = textView;
        this.videoId = videoId;
        this.jsonKey = jsonKey;
    }

    /**
     * Fetches the requested field from YouTube's oEmbed endpoint,
     * or an empty string if it is not available.
     */
    private String fetchTitle() {
        final String json;
        // The endpoint comes from the config key core.st.video.oembed, falling back to the
        // built-in default, with the watch URL for videoId and the JSON format appended.
        String url = CoreMediator.getConfig().getString("core.st.video.oembed", "http://www.youtube.com/oembed")
                + "?url=http://www.youtube.com/watch?v=" + videoId + "&format=json";

        String title = "";
        try {
            final byte[] bytes = CodecUtils.loadBytesMode(url, 10000);
            if (bytes != null && bytes.length > 0) {
                // The body is decoded as UTF-8 before parsing; getString converts a non-string
                // value under jsonKey to its string form.
                json = new String(bytes, "UTF-8");
                JSONObject jsonObj = new JSONObject(json);

                if (jsonObj.has(jsonKey)) {
                    title = jsonObj.getString(jsonKey);
                }
            }
        } catch (Exception ex) {
            CoreMediator.logError(ex);
        }
        return title;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return fetchTitle();
    }

    @Override
    protected void onPostExecute(final Object result) {
        final String resultStr = (String) result;
        this.textView.setText(resultStr);
    }
}
