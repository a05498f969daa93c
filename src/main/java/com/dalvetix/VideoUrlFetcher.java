/*
 * Fetches a page with one GET and splits the url_encoded_fmt_stream_map entries out of its text
 * into VideoStreamInfo objects. It sends one of them, or null, to a handler as message 706. The
 * page text is kept in a field that parseStreamMap reads. run closes the stream and connection
 * itself after parsing, without going through cancel.
 */
package com.dalvetix;

import android.os.Handler;

import com.tm.prefs.local.PrefStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class VideoUrlFetcher extends StoppableTask
{
 private String logTag;
 /**
  * Cleared by cancel or by a malformed URL; either one before run starts makes run skip the fetch.
  */
 private boolean running;
 private HttpURLConnection connection;
 private InputStream inputStream;
 private URL url;
 private SpeedTestConfig settings;
 private final Handler handler;
 private final String url_string;
 private final byte[] buffer;
 /**
  * Starts empty, so parseStreamMap always has text to search, even when reading fails.
  */
 private StringBuilder response;
 
 public VideoUrlFetcher(final Handler handler, final String s, final SpeedTestConfig settings) {
     this.logTag = "RO.Videotest";
     this.running = true;
     this.connection = null;
     this.inputStream = null;
     this.url = null;
     this.handler = handler;
     this.url_string = s;
     this.buffer = new byte[128];
     this.response = new StringBuilder();
     this.settings = settings;
     try {
         this.url = new URL(s);
     }
     catch ( 	MalformedURLException e) {
         this.running = false;
     }
 }
 
 @Override
 public final void cancel() {
     this.running = false;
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
 
 // Splits the comma-separated entries of the stream map found in the downloaded page
 private List parseStreamMap() {
     final List<VideoStreamInfo> list = new ArrayList<VideoStreamInfo>();
     final int index = this.response.indexOf("url_encoded_fmt_stream_map");
     // The value start is four characters past the first colon after the key. A missing key gives
     // index -1, which indexOf treats as 0.
     int index2 = this.response.indexOf(":", index) + 4;
     // The end mark is a backslash followed by a quote, searched from ten characters past the
     // start.
     final int index3 = this.response.indexOf("\\\"", index2 + 10);
     // Each entry ends at the next comma at least ten characters on, or at the end mark for the
     // last one. The next entry begins at that comma. With empty text the end search finds nothing
     // and no entries are produced.
     while (index2 < index3 && index2 != -1) {
         final int index4 = this.response.indexOf(",", index2 + 10);
         list.add(VideoStreamInfo.parse((index4 >= 0) ? this.response.substring(index2, index4) : this.response.substring(index2, index3)));
         if (index4 == -1) {
             break;
         }
         index2 = index4;
     }
     return list;
 }
 
 @Override
 public final void run() {
     final Thread currentThread = Thread.currentThread();
     System.currentTimeMillis();
     if (currentThread != null && !currentThread.isInterrupted() && this.running) {
         try {
             this.connection = (HttpURLConnection)this.url.openConnection();
         }
         catch (Exception ex2) {
             this.running = false;
         }
         try {
             this.connection.setRequestMethod("GET");
         }
         catch (Exception ex3) {
             this.running = false;
         }
         try {
             this.connection.connect();
         }
         catch (Exception ex4) {
             this.running = false;
         }
         try {
             final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             this.inputStream = this.connection.getInputStream();
             // Reading stops when read returns -1 at end of stream, or 0.
             for (int n2 = this.inputStream.read(this.buffer); n2 > 0; n2 = this.inputStream.read(this.buffer)) {
                 byteArrayOutputStream.write(this.buffer, 0, n2);
             }
             byteArrayOutputStream.flush();
             this.response = new StringBuilder(byteArrayOutputStream.toString());
         }
         catch (Exception ex5) {
             this.running = false;
         }
         final List streamMap = this.parseStreamMap();
         // Closing comes after parsing, since parseStreamMap reads only the buffered text, not the
         // stream.
         if (this.inputStream != null) {
             try {
                 this.inputStream.close();
             }
             catch (Exception ex6) {}
         }
         if (this.connection != null) {
             this.connection.disconnect();
         }
         
         // In engineering mode the configured resolution selects the stream
         if (PrefStore.getEngineeringMode() > 0L && streamMap.size() >= 2) {
             // Setting 5 sends the first stream and 6 the second; any other value, including the
             // default 3, sends null. Outside engineering mode, or with fewer than two streams,
             // the first stream is sent if one exists, else null.
             if (this.settings.getInt("core.st.video.res", 3) == 5) {
                 this.handler.obtainMessage(706, streamMap.get(0)).sendToTarget();
             } else if (this.settings.getInt("core.st.video.res", 3) == 6) {
                 this.handler.obtainMessage(706, streamMap.get(1)).sendToTarget();
             } else
                 this.handler.obtainMessage(706, null).sendToTarget();
         } else if (streamMap.size() > 0) {
             this.handler.obtainMessage(706, streamMap.get(0)).sendToTarget();
         } else
             this.handler.obtainMessage(706, null).sendToTarget();
     }
     System.currentTimeMillis();
 }
}
