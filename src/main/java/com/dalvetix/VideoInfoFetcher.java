/*
 * Downloads a page with a single GET and collects stream descriptions from two named lists in its
 * text. It sends the result of VideoStreamInfo.selectByQuality for the configured resolution to a
 * handler as message 706. All work runs once in run. cancel closes the stream and disconnects, and
 * run itself calls it once reading ends. Parsing is done with plain index searches on the text.
 */
package com.dalvetix;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class VideoInfoFetcher extends StoppableTask
{
    private String logTag;
    /**
     * Cleared by cancel, by a malformed URL or by any failing step; run reads it only once, before
     * starting.
     */
    private boolean running;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private URL url;
    private SpeedTestConfig settings = null;
    private final Handler handler;
    private final String url_string;
    /**
     * The response is copied into memory through this 128-byte buffer.
     */
    private final byte[] buffer;
    
    public VideoInfoFetcher(final Handler handler, final String s, final SpeedTestConfig settings) {
        this.logTag = "RO.Videotest";
        this.running = true;
        this.connection = null;
        this.inputStream = null;
        this.url = null;
        this.handler = handler;
        this.url_string = s;
        this.buffer = new byte[128];
        this.settings = settings;
        try {
            this.url = new URL(s);
        }
        catch (MalformedURLException e) {
            // A bad URL leaves url null and running false, so run skips the fetch.
            this.running = false;
        }
    }
    
    @Override
    public final void cancel() {
        this.running = false;
        // Null checks let cancel run before any connection exists or a second time; errors while
        // closing are ignored.
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            }
            catch (Exception ex) {}
        }
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }
    
    // Adds the comma-separated entries of the JSON string value that follows position n
    private static void parseStreamEntries(final List list, final StringBuilder sb, final int n) {
        // Start is three characters past the first quote-colon-quote after n, the first character
        // of the string value. A missing key gives n of -1, which indexOf treats as 0.
        int i = sb.indexOf("\":\"", n) + 3;
        // The closing quote is searched from ten characters past the start.
        final int index = sb.indexOf("\"", i + 10);
        // Each entry runs to the next comma at least ten characters on, or to the closing quote
        // for the last. The next entry starts at that comma, so it begins with one. E.g.
        // aaaaaaaaaaaa,bbbbbbbbbbbb yields aaaaaaaaaaaa and ,bbbbbbbbbbbb.
        while (i < index && i != -1) {
            final int index2 = sb.indexOf(",", i + 10);
            list.add(VideoStreamInfo.parse((index2 >= 0) ? sb.substring(i, index2) : sb.substring(i, index)));
            if (index2 == -1) {
                break;
            }
            i = index2;
        }
    }
    
    @Override
    public final void run() {
        final Thread currentThread = Thread.currentThread();
        System.currentTimeMillis();
        // The fetch happens only if the thread is not interrupted and running was not cleared by
        // the constructor or an earlier cancel.
        if (currentThread != null && !currentThread.isInterrupted() && this.running) {
            try {
                this.connection = (HttpURLConnection)this.url.openConnection();
            }
            catch (Exception ex3) {
                this.running = false;
            }
            try {
                this.connection.setRequestMethod("GET");
            }
            catch (Exception ex4) {
                this.running = false;
            }
            try {
                this.connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");
            }
            catch (Exception ex5) {
                this.running = false;
            }
            try {
                this.connection.connect();
            }
            catch (Exception ex6) {
                this.running = false;
            }
            // If reading fails the builder stays empty; both searches then find nothing and no
            // entries are added.
            StringBuilder sb = new StringBuilder();
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                this.inputStream = this.connection.getInputStream();
                // Reading stops when read returns -1 at end of stream, or 0.
                for (int n2 = this.inputStream.read(this.buffer); n2 > 0; n2 = this.inputStream.read(this.buffer)) {
                    byteArrayOutputStream.write(this.buffer, 0, n2);
                }
                byteArrayOutputStream.flush();
                // toString decodes the bytes with the platform default charset.
                sb = new StringBuilder(byteArrayOutputStream.toString());
            }
            catch (Exception ex7) {
                this.running = false;
            }
            finally {
                // Releases the stream and connection; the flag is read only at the start of run().
                this.cancel();
            }
            final ArrayList<VideoStreamInfo> list = new ArrayList<VideoStreamInfo>();
            // Entries from both lists go into one list, those of the first list first.
            parseStreamEntries(list, sb, sb.indexOf("url_encoded_fmt_stream_map"));
            parseStreamEntries(list, sb, sb.indexOf("adaptive_fmts"));
            // core.st.video.res defaults to 3; whatever selectByQuality returns becomes the
            // message object.
            this.handler.obtainMessage(706, VideoStreamInfo.selectByQuality(list, this.settings.getInt("core.st.video.res", 3))).sendToTarget();
        }
    }
}
