/*
 * Runs a multi-step network measurement on one Android Handler. runTest starts one step at a time:
 * server config, ICMP ping, download, upload, HTTP ping, web page or video. Each step gives its
 * work to a background thread or a SpeedTestController, which post numbered messages back to
 * handleMessage, where they become results, progress callbacks and brace-delimited report text.
 * Each step builds its section in logBuilder, closes it with "}" and appends it to reportBuilder,
 * which gathers the whole run until message 1 sends it as a report and clears the per-run state.
 * Measurements are also copied into a SpeedTestResult2 recorder, and (phase, progress, value)
 * triples go to an optional ProgressCallback.
 */
package com.dalvetix;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.mobility.LocationTracker2;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.zalrerix.monitoring.ServerConfig;
import com.zalrerix.monitoring.TMFeedbackImmediate;
import com.zalrerix.monitoring.TrafficStatsUtil;
import com.tm.permission.PermissionHelper;
import com.tm.prefs.local.LocalPreferences;
import com.tm.prefs.local.PrefStore;
import com.tm.config.RegionConfig;
import com.tm.time.Clock;
import com.tm.database.CodecUtils;
import com.tm.database.DeviceReport;
import com.tm.database.NetworkUtils;
import com.tm.database.HttpRequests;
import com.tm.database.PayloadBuilder;
import com.tm.database.ReportConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because the runner is the Handler.Callback of its own handler, handleMessage runs one message at
 * a time on the looper of the thread that constructed it.
 */
public final class SpeedTestRunner implements Handler.Callback {

	/**
	 * Built in the constructor with this runner as callback and handed to every worker task and
	 * controller, so each of their results comes back through handleMessage.
	 */
	final Handler handler;
	/**
	 * Receives copies of message 2000; while it is null those messages are dropped.
	 */
	Handler replyHandler;

	/**
	 * Set by abort(). While true, appendErrorCode and appendResponse write errorCode{500},
	 * computeStats skips its delay detail, and several completion paths post message 1. It is
	 * cleared when the download step starts and after message 1.
	 */
	boolean aborted;

	/**
	 * Linux uid of this app, passed to TrafficStatsUtil so the web step can count this app's own
	 * bytes.
	 */
	int uid;
	final Context context;
	private LocationTracker2 geoLocator;
	LocationTracker locator;

	int networkType = -1;
	SignalStrength signalStrength;
	long lastCellTime;

	private final PhoneStateListener phoneListener;

	/**
	 * Supplies the step flags ("tm.core.st.flag.*"), the ping URLs and the type name that appear
	 * in the report header.
	 */
	final SpeedTestConfig config;
	/**
	 * Gathers every closed section of the current run; it is cleared by startSpeedTest and after
	 * message 1 has sent it.
	 */
	private final StringBuilder reportBuilder;
	/**
	 * Holds the section of the step now running; each step resets it, writes a header, and appends
	 * it to reportBuilder once the section is closed.
	 */
	private final StringBuilder logBuilder;
	/**
	 * Timestamp buffers for the web step; message 402 only ever fills slot 0, and sampleCount says
	 * how many slots are filled.
	 */
	final ThroughputSamples[] samples;

	/**
	 * Current background task and its thread; each step replaces both, and abort() cancels and
	 * interrupts them.
	 */
	private StoppableTask workerTask;
	private Thread workerThread;

	private SpeedTestController uploadTask;
	private SpeedTestController downloadTask;

	private SpeedTestResult2 resultRecorder;

	/**
	 * ICMP ping results copied from PingResult in handleResponse; minRttScore has already gone
	 * through RegionConfig.returnInt.
	 */
	int minRttScore;
	int maxRtt;
	int avgRtt;

	/**
	 * HTTP ping results from computeStats: average, converted minimum, maximum and truncated
	 * standard deviation of the response times.
	 */
	int minDelayScore;
	int avgDelay;
	/**
	 * jitter is the mean of the three lowest HTTP ping times when exactly five were taken;
	 * jitterValue is the average parsed from the raw ICMP ping output.
	 */
	int jitter;
	int jitterValue;
	int maxDelay;
	int delayStdDev;

	/**
	 * Web download duration in milliseconds computed by recordSample; -1 before any run and 0
	 * after startSpeedTest resets it.
	 */
	int stopTime;
	/**
	 * Counts recordSample calls; message 403 is only processed while it is still zero, so only the
	 * first stop timestamp counts.
	 */
	int traceCount;

	int sampleCount;

	/**
	 * errorCode is the error of the step now running and is reset at several points. resultValue
	 * keeps the last HTTP ping error and httpCode the last ICMP ping error, and message 1 reads
	 * both to judge success.
	 */
	int errorCode;
	int resultValue;
	int httpCode;
	String errorMsg;
	String lastErrorMsg;

	int connectionType;
	String host;
	String hostIso;
	String testId;

	/**
	 * Converted download and upload rates that are stored in the recorder and returned as the
	 * value of phases 103 and 203.
	 */
	int mainDownloadResult;
	int mainUploadResult;

	/**
	 * Bytes moved in the download and upload tests; -1 until the controllers report them.
	 */
	int downloadBytes;
	int uploadBytes;

	int testType;

	/**
	 * Start of the current step; used for the dt{} stamps and as the zero point of the web sample
	 * offsets.
	 */
	long startTime;

	/**
	 * Environment snapshots made by captureEnvPre and captureEnvPost and copied into the video
	 * section; startSpeedTest sets both back to null.
	 */
	String envPreDump;
	String envPostDump;

	/**
	 * Passed to RampProgressTask when a run starts; setTimeout accepts only positive values.
	 */
	private int timeout = 100000;

	int mdevRtt;

	/**
	 * Wall-clock start of the run; it feeds the test id stamp and the per-day test counters.
	 */
	long startTimeMillis;

	private String webPageUrl;

	/**
	 * Takes the recorder's web rate after recordSample has run.
	 */
	int lastSignalLevel;

	/**
	 * Hold the counter baselines taken when the web step starts; recordSample replaces each with
	 * the bytes moved since then.
	 */
	long uidRxBytes;
	long uidTxBytes;
	long mobileRxBytes;
	long mobileTxBytes;
	long totalRxBytes;
	long totalTxBytes;

	/**
	 * Median (B50) and overall rates from the controllers; each stays -1 unless the controller
	 * reported it, and the median is only taken above 15 samples.
	 */
	int downloadB50;
	int downloadAvg;

	int uploadB50;
	int uploadAvg;

	/**
	 * True once a non-empty feedback object has been parsed; set false for an empty object or when
	 * parsing throws.
	 */
	public boolean hasFeedback;
	int resultCode;
	public JSONObject serverConfig;

	/**
	 * Per-reply lines of the ICMP ping output, filled only in engineering mode.
	 */
	String[] engineLogLines;

	/**
	 * Figures from the ICMP ping summary line, filled only in engineering mode.
	 */
	int pingPackets;
	int pingReceived;
	int pingLossPct;
	double pingTimeMs;
	/**
	 * Feedback scores from parseServerConfig, each converted by a RegionConfig method; each keeps
	 * its old value when the feedback has no entry of that kind.
	 */
	public int downloadScore;
	public int uploadScore;
	public int pingScore;
	public int videoLoadScore;
	public int videoStartScore;

	/**
	 * Address used in the video section; message 706 replaces it with the URL of the fetched
	 * stream.
	 */
	public String videoUrl;

	/**
	 * Server picked by CoreMediator for this run; it supplies host and hostIso.
	 */
	ServerConfig monitor;
	/**
	 * Progress receiver; it is swapped under a lock on the old listener so handleMessage never
	 * calls a listener that has just been replaced.
	 */
	private ProgressCallback resultListener;

	/**
	 * Playback statistics set from outside by setMediaStats and read only by buildVideoReport.
	 */
	SpeedTestSettings mediaStats;
	VideoStreamInfo videoStreamInfo;

	// ------------------------------------------------------------------------

	private SpeedTestRunner(Context context, SpeedTestConfig config) {
		// The section buffer starts with room for 8192 characters because sections hold raw ping
		// output and environment dumps.
		this.logBuilder = new StringBuilder(8192);
		this.reportBuilder = new StringBuilder();
		// -1 marks a value that has not been measured. startSpeedTest sets many of these to 0, but
		// the B50 and average rates stay -1 until a controller reports them, so an unmeasured
		// median appears as clientResultB50{-1}.
		this.stopTime = -1;
		this.networkType = -1;
		this.downloadBytes = -1;
		this.uploadBytes = -1;
		this.mdevRtt = -1;
		this.lastSignalLevel = -1;
		this.pingPackets = 0;
		this.pingReceived = 0;
		this.pingLossPct = 0;
		this.pingTimeMs = 0.0;
		this.videoUrl = "rtsp://v5.cache5.c.youtube.com/CiILENy73wIaGQkogdGxobqyeRMYDSANFEgGUgZ2aWRlb3MM/0/0/0/video.3gp";
		this.videoStreamInfo = null;
		this.phoneListener = new SignalStrengthListener(this);
		this.context = context;
		this.config = config;
		this.traceCount = 0;
		this.handler = new Handler(this);
		this.samples = new ThroughputSamples[128];
		this.connectionType = -1;
		this.mainDownloadResult = -1;
		this.mainUploadResult = -1;
		this.avgRtt = -1;
		this.minRttScore = -1;
		this.maxRtt = -1;
		this.avgDelay = -1;
		this.minDelayScore = -1;
		this.maxDelay = -1;
		this.delayStdDev = -1;
		this.lastErrorMsg = "";
		this.downloadB50 = -1;
		this.downloadAvg = -1;
		this.uploadB50 = -1;
		this.uploadAvg = -1;
		// Read once here; the web step uses it for per-app traffic counts.
		this.uid = this.context.getApplicationInfo().uid;
		this.locator = new LocationTracker();
	}

	/**
	 * Closes the web download section. It computes the duration from the first sample timestamp to
	 * timeStamp, turns the traffic counter baselines into deltas, writes the samples and byte
	 * counts, and appends the section. It returns stopTime, which is left unchanged when no sample
	 * was recorded.
	 */
	private int recordSample(long timeStamp) {
		this.traceCount++;
		// Data is only written once message 402 has created slot 0 with at least one sample;
		// otherwise only the environment and error tags close the section.
		if (this.sampleCount > 0) {
			ThroughputSamples download = this.samples[0];
			if (download.sampleCount > 0) {
				// Stores the stop time against the last sample. For example, a first sample at
				// 1000 and a stop at 3500 give a stopTime of 2500 ms.
				download.sampleTimes[download.sampleCount - 1] = timeStamp;
				stopTime = (int) (download.sampleTimes[download.sampleCount - 1] - download.sampleValues[0]);

				if (resultRecorder != null) {
					resultRecorder.setWebsiteTime(stopTime);

					long now = System.currentTimeMillis();
					// Each counter now minus the baseline taken in runTest step 5 gives the bytes
					// moved during the web step. For example, a baseline of 10,000,000 received
					// bytes and a reading of 12,097,152 give 2,097,152.
					uidRxBytes = TrafficStatsUtil.getRxBytes(uid, now) - uidRxBytes;
					uidTxBytes = TrafficStatsUtil.getTxBytes(uid, now) - uidTxBytes;
					mobileRxBytes = TrafficStats.getMobileRxBytes() - mobileRxBytes;
					mobileTxBytes = TrafficStats.getMobileTxBytes() - mobileTxBytes;
					totalRxBytes = TrafficStats.getTotalRxBytes() - totalRxBytes;
					totalTxBytes = TrafficStats.getTotalTxBytes() - totalTxBytes;

					// On a mobile connection only mobile traffic is counted, otherwise the device
					// total; the size is stored in KiB, so 2,097,152 bytes become 2048.
					if (NetworkUtils.isMobileNetworkConnected()) {
						resultRecorder.setWebsiteSize((int) (mobileRxBytes / 1024));
						lastSignalLevel = resultRecorder.getWebRate();
					} else {
						resultRecorder.setWebsiteSize((int) (totalRxBytes / 1024));
						lastSignalLevel = resultRecorder.getWebRate();
					}

					logBuilder.append("urld{");
					logBuilder.append("c{");
					logBuilder.append(download.sampleCount);
					logBuilder.append("}");

					// Writes one "u<i>{page#offset}" entry per sample, where page is the URL set
					// in step 5 and offset is milliseconds since startTime.
					for (int i = 0; i < download.sampleCount; i++) {
						logBuilder.append("u");
						logBuilder.append(i);
						logBuilder.append("{");
						logBuilder.append(resultRecorder.getOperator());
						logBuilder.append("#");
						int delta = (int) (download.sampleValues[i] - this.startTime);
						logBuilder.append(delta);
						logBuilder.append("}");
					}
					logBuilder.append("}");

					logBuilder.append("stopt{");
					logBuilder.append(stopTime);
					logBuilder.append("}");
					logBuilder.append("rxUid{" + uidRxBytes + "}");
					logBuilder.append("txUid{" + uidTxBytes + "}");
					logBuilder.append("rxM{" + mobileRxBytes + "}");
					logBuilder.append("txM{" + mobileTxBytes + "}");
					logBuilder.append("rxW{" + totalRxBytes + "}");
					logBuilder.append("txW{" + totalTxBytes + "}");
				}
			}
		}

		// The section is closed even when no data was recorded, so the report keeps its brace
		// balance.
		this.appendEnvironment("envPost");
		this.appendErrorCode();
		this.logBuilder.append("}");
		this.reportBuilder.append(this.logBuilder.toString());

		return stopTime;
	}

	/**
	 * Summarises the HTTP ping attempts in list, each a SpeedTestResult. It computes min, max,
	 * mean and population standard deviation of totalTime, writes the delay, length and connection
	 * details on success, closes the section, and stores the figures in fields and the recorder.
	 * It returns the truncated mean, or 0 for an empty list.
	 */
	private int computeStats(final ArrayList list) {
		int count = list.size();
		int rtt = 0;
		int sum = 0;
		int[] values = new int[count];
		int[] lengths = new int[count];
		SpeedTestResult item;
		int value;
		int square;

		int min = 0;
		int max = 0;

		for (int i = 0; i < count; i++) {
			item = (SpeedTestResult) list.get(i);
			value = item.totalTime;
			// The first value seeds min; because 0 doubles as "unset", a zero time lets the next
			// value take its place.
			if (min == 0) {
				min = value;
			}
			min = Math.min(value, min);
			max = Math.max(value, max);

			// When several attempts failed, the last one with a positive error code sets errorCode
			// and errorMsg.
			if (item.errorCode > 0) {
				this.errorCode = item.errorCode;
				this.errorMsg = item.errorMessage;
			}

			values[i] = value;
			// Without a positive Content-Length, the body size is the received bytes minus the
			// header length.
			lengths[i] = ((item.contentLength > 0) ? item.contentLength : (item.receivedBytes - item.headerLength));
			sum += value;
		}

		double standardDeviation = 0.0;
		int avg = 0;

		if (count > 0) {
			// The mean is truncated. For example, times 30, 10, 20, 50 and 40 sum to 150 and give
			// an avg of 30.
			avg = (int) (sum / (double) count);

			for (int i = 0; i < count; i++) {
				value = values[i];
				square = (value - avg) * (value - avg);
				standardDeviation += square;
			}

			// Population standard deviation. With the same times the squared deviations 0, 400,
			// 100, 400 and 100 sum to 1000, and sqrt(1000 / 5) is about 14.14.
			standardDeviation = Math.sqrt(standardDeviation / (double) count);

			// with five samples, average the three lowest
			if (count == 5) {
				int copy[] = new int[count];
				System.arraycopy(values, 0, copy, 0, count);
				Arrays.sort(copy);
				// Drops the two largest of the sorted copy. With 10, 20, 30, 40 and 50 this gives
				// (150 - 40 - 50) / 3 = 20.
				rtt = (int) ((sum - copy[3] - copy[4]) / 3.0);
			}
		}

		// resultValue keeps this step's error after errorCode is reset below, so message 1 and the
		// ping completion check can still see it.
		this.resultValue = this.errorCode;
		this.lastErrorMsg = this.errorMsg;

		// The delay, length and per-connection details are written only for an error-free,
		// non-aborted run; the error tag below is written in every case.
		if (!this.aborted && this.errorCode == 0) {
			this.appendEnvironment("envPost");
			logBuilder.append("delay{");

			for (int i = 0; i < count; i++) {
				logBuilder.append(values[i]);
				logBuilder.append("#");
			}

			if (count > 0) {
				logBuilder.append(avg);
				logBuilder.append("#");
				logBuilder.append(String.format(Locale.US, "%.2f", standardDeviation));
			}
			logBuilder.append("}");

			if (count > 0) {
				logBuilder.append("len{");

				for (int i = 0; i < count; i++) {
					logBuilder.append(lengths[i]);
					logBuilder.append("#");
				}

				logBuilder.append("}");
			}

			for (int i = 0; i < count; i++) {
				logBuilder.append("conn{");
				item = (SpeedTestResult) list.get(i);
				logBuilder.append(item.details);
				logBuilder.append("}");
			}
		}

		// errorCode and errorMsg are cleared after the tag is written so later steps start clean;
		// resultValue still holds the error.
		this.appendErrorCode();
		this.errorCode = 0;
		this.errorMsg = "";
		this.logBuilder.append("}");
		this.reportBuilder.append(this.logBuilder.toString());
		// An aborted run ends here by posting message 1, which sends the report.
		if (this.aborted) {
			this.handler.sendEmptyMessage(1);
		}

		// The statistics are stored even when the step failed, so the recorder always gets the
		// latest figures.
		this.avgDelay = avg;
		RegionConfig.getInstance();
		this.minDelayScore = RegionConfig.returnInt(min);
		this.maxDelay = max;
		this.delayStdDev = (int) standardDeviation;
		this.jitter = rtt;
		if (this.resultRecorder != null) {
			this.resultRecorder.setDownloadAvgLow((double) this.avgDelay);
			this.resultRecorder.setMinLow(this.minDelayScore);
			this.resultRecorder.setHttpPingMax((double) this.maxDelay);
			this.resultRecorder.setStddevLow((double) this.delayStdDev);
		}

		return avg;
	}

	public static SpeedTestRunner create(Context context, SpeedTestConfig config) {
		return new SpeedTestRunner(context, config);
	}

	/**
	 * Closes a ping section (ICMP or gateway) with the environment, the raw ping output and, when
	 * needed, an error tag built from the result's own error code; the section is then added to
	 * the report.
	 */
	private void appendResponse(PingResult rs) {
		this.appendEnvironment("envPost");

		String resp = rs.rawOutput;
		this.logBuilder.append("resp{");
		this.logBuilder.append(resp);
		this.logBuilder.append("}");

		if (rs.errorCode > 0 || this.aborted) {
			this.logBuilder.append("errorCode{");

			// An abort always writes 500, whatever the result reported.
			if (this.aborted) {
				this.logBuilder.append(500);
			} else {
				this.logBuilder.append(rs.errorCode);
			}

			this.logBuilder.append("}");

			if ((!this.aborted) && (this.errorMsg != null) && (this.errorMsg.length() > 0)) {
				this.logBuilder.append("errorMsg{");
				// Braces are removed from the message so it cannot break the brace-delimited
				// report.
				this.logBuilder.append(this.errorMsg.replace("{", "").replace("}", ""));
				this.logBuilder.append("}");
			}
		}

		this.logBuilder.append("}");
		this.reportBuilder.append(this.logBuilder.toString());
	}

	/**
	 * Writes a tagged environment record (signal, cell time, network type, location) into the
	 * current section through DeviceReport.
	 */
	private void appendEnvironment(String eventType) {
		CellLocation.requestLocationUpdate();
		Location location = this.currentLocation();
		CoreMediator.getWifiManager();
		DeviceReport.append(this.logBuilder, eventType, this.signalStrength, this.lastCellTime, this.networkType,
				location);
		// Only envPre and envPost also send the signal in dBm to the listener as phase 24; envInit
		// records do not.
		if ("envPre".equals(eventType) || "envPost".equals(eventType)) {
			if (this.resultListener != null && this.signalStrength != null) {
				int signalDbm = NetworkUtils.getSignalStrengthDbm(this.signalStrength, this.networkType);
				this.resultListener.onProgress(24, 0, signalDbm);
			}
		}
	}

	/**
	 * Writes values as "label{a|b|...}", ending at the first zero found at or past lastIndex. For
	 * example, {5, 7, 0, 0} with lastIndex 2 gives "label{5|7|0}". If no such zero exists, every
	 * value is written with a trailing "|".
	 */
	private static void appendArray(final StringBuilder builder, final String label, int[] values, int lastIndex) {
		builder.append(label + "{");
		for (int i = 0; i < values.length; ++i) {
			final int curr = values[i];
			if (curr == 0 && i >= lastIndex) {
				builder.append(curr);
				break;
			}
			builder.append(curr + "|");
		}
		builder.append("}");
	}

	private void parseServerConfig(JSONObject jsonConfig) {
		// hasFeedback is set first and cleared on the empty or failing paths below.
		this.hasFeedback = true;
		this.serverConfig = jsonConfig;

		// Picks the "w" score column when the download step classed the connection as wifi (0),
		// otherwise "m".
		String networkKey = this.connectionType == 0 ? "w" : "m";
		if (this.serverConfig == null || this.serverConfig.length() <= 0) {
			this.hasFeedback = false;
			return;
		}

		try {
			// A missing "res" or "fbk" key, or any other exception, clears hasFeedback; scores
			// parsed before the failure keep their new values.
			this.resultCode = this.serverConfig.getInt("res");
			JSONArray feedbackItems = this.serverConfig.getJSONArray("fbk");
			for (int i = 0; i < feedbackItems.length(); i++) {
				JSONObject entry = feedbackItems.getJSONObject(i);
				String kind = entry.getString("t");
				// Download, upload and ping scores go to the recorder; the "vl" and "vs" video
				// scores are only kept in fields.
				if ("d".equals(kind)) {
					RegionConfig.getInstance();
					this.downloadScore = RegionConfig.forwardInt((int) entry.getDouble(networkKey));
					this.resultRecorder.setDownloadFeedback(this.downloadScore);
				} else if ("u".equals(kind)) {
					RegionConfig.getInstance();
					this.uploadScore = RegionConfig.tagInt((int) entry.getDouble(networkKey));
					this.resultRecorder.setUploadFeedback(this.uploadScore);
				} else if ("p".equals(kind)) {
					RegionConfig.getInstance();
					this.pingScore = RegionConfig.stampInt((int) entry.getDouble(networkKey));
					this.resultRecorder.setPingFeedback(this.pingScore);
				} else if ("vl".equals(kind)) {
					RegionConfig.getInstance();
					this.videoLoadScore = RegionConfig.markInt((int) entry.getDouble(networkKey));
				} else if ("vs".equals(kind)) {
					RegionConfig.getInstance();
					this.videoStartScore = RegionConfig.labelInt((int) entry.getDouble(networkKey));
				}
			}
		} catch (Exception e) {
			this.hasFeedback = false;
		}
	}

	// ------------------------------------------------------------------------

	private String collectEnvironment(String eventTag) {
		// Builds the same environment record as appendEnvironment but in a separate string,
		// without touching logBuilder and without a listener callback, so it can be kept for the
		// video section.
		CellLocation.requestLocationUpdate();
		final StringBuilder builder = new StringBuilder();
		Location location = this.currentLocation();
		CoreMediator.getWifiManager();
		DeviceReport.append(builder, eventTag, this.signalStrength, this.lastCellTime, this.networkType, location);
		return builder.toString();
	}

	/**
	 * Takes an ICMP ping result: it stores its error, copies the RTT figures into fields and the
	 * recorder, optionally parses the summary in engineering mode, and closes the section. Nothing
	 * is written when the run was aborted or errorCode is already set.
	 */
	private void handleResponse(PingResult rs) {
		httpCode = rs.errorCode;
		errorMsg = rs.errorMessage;
		// The check uses the runner's errorCode, not the result's; the result's code was stored in
		// httpCode above.
		if (!aborted && errorCode == 0) {
			String resp = rs.rawOutput;

			if (resultRecorder != null) {
				RegionConfig.getInstance();
				minRttScore = RegionConfig.returnInt((int) rs.minRtt);
				avgRtt = (int) rs.avgRtt;
				maxRtt = (int) rs.maxRtt;
				mdevRtt = (int) rs.mdevRtt;

				// In engineering mode the text after the "---" line is parsed. For "5 packets
				// transmitted, 5 received, 0% packet loss, time 4005ms" this gives 5 packets, 5
				// received, a loss of 100 - 500 / 5 = 0 and a time of 4005.0.
				final boolean engMode = CoreMediator.getConfig().getBoolean("core.flag.engmode", false);
				if (engMode && resp != null) {
					try {
						// parse the summary line that follows "---" in the ping output
						final int dashIdx = resp.indexOf("---\n");
						final int endOfLine = resp.indexOf('\n', dashIdx + 4 + 1);
						final String summary = resp.substring(dashIdx + 4, endOfLine);
						int idx1 = 0;
						int idx2 = 0;

						idx1 = summary.indexOf("p");
						pingPackets = Integer.parseInt(summary.substring(0, idx1).trim());
						idx1 = summary.indexOf(",") + 1;
						idx2 = summary.indexOf("r", idx1 + 1);
						pingReceived = Integer.parseInt(summary.substring(idx1, idx2).trim());

						// Zero packets throws an ArithmeticException, which the empty catch
						// swallows; any figures parsed before the failure stay set.
						pingLossPct = 100 - (pingReceived * 100) / pingPackets;

						idx1 = summary.indexOf("time") + 4;
						idx2 = summary.indexOf("ms", idx1);
						pingTimeMs = Double.parseDouble(summary.substring(idx1, idx2).trim());

						// Walks the output line by line up to the "-" line, skipping the first
						// (header) line and storing up to pingReceived reply lines.
						int line = 0;
						engineLogLines = new String[pingReceived];
						while (!resp.startsWith("-") && line <= pingReceived) {
							idx1 = resp.indexOf('\n', 2);
							if (line > 0) {
								engineLogLines[line - 1] = resp.substring(0, idx1);
							}
							idx1++;
							resp = resp.substring(idx1, resp.length());
							++line;
						}
					} catch (Exception e) {
					}
				}

				resultRecorder.setMinHigh((double) minRttScore);
				resultRecorder.setAvgHigh((double) avgRtt);
				resultRecorder.setPingDownloadSpeed((double) maxRtt);
				resultRecorder.setPingUploadSpeed((double) mdevRtt);
			}

			// The average is parsed from the raw output separately from the RTT fields above.
			jitterValue = (int) PingParser.parseAveragePing(rs.rawOutput);

			this.appendResponse(rs);
		}
	}

	// ------------------------------------------------------------------------

	private void startVideoTest(String url) {
		// Starts a thread that fetches video stream details and reports back through the handler;
		// the configured "core.st.video.url" is the default address.
		StoppableTask task;
		String defaultUrl = CoreMediator.getConfig().getString("core.st.video.url",
				"https://www.youtube.com/watch?v=ebK6obHRgSg");

		// With a video mode set, the res setting picks the fetcher (5 or 6 use VideoUrlFetcher)
		// and any custom URL is ignored; otherwise the custom URL is used when given.
		if (LocalPreferences.getVideoMode() > 0L) {
			int res = this.config.getInt("core.st.video.res", 3);
			if (res == 5 || res == 6)
				task = new VideoUrlFetcher(this.handler, defaultUrl, this.config);

			else {
				task = new VideoInfoFetcher(this.handler, defaultUrl, this.config);
			}

		} else if (url != null) {
			task = new VideoUrlFetcher(this.handler, url, this.config);
		} else {
			task = new VideoUrlFetcher(this.handler, defaultUrl, this.config);
		}

		// This thread is not stored in workerThread, so abort() does not reach it.
		new Thread(task).start();
	}

	// ------------------------------------------------------------------------

	private void startSpeedTest() {
		// Starts a whole run: it builds the test id, updates the per-day counters, resets the
		// measurement fields, picks the server, writes the report header and starts the progress
		// ramp thread.
		this.startTimeMillis = System.currentTimeMillis();

		String dateStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(this.startTimeMillis));
		long deviceKey = 0L;
		// With "core.flag.key_y1" set, the device id, cut to 14 digits, becomes the key; if it is
		// missing or not numeric the key stays 0.
		if (CoreMediator.getConfig().getBoolean("core.flag.key_y1", false)) {
			try {
				TelephonyManager tm = CoreMediator.getTelephonyManager();
				String imei = tm.getDeviceId();
				if (imei != null && imei.length() > 14) {
					imei = imei.substring(0, 14);
				}
				deviceKey = Long.parseLong(imei);
			} catch (Exception e) {
			}
		} else if (PayloadBuilder.getDeviceKey() != null) {
			// The hex key is read as an unsigned number. The modulus keeps the key within the 14
			// digits of %014d. For example, 12345 prints as 00000000012345.
			deviceKey = Long.remainderUnsigned(Long.parseUnsignedLong(PayloadBuilder.getDeviceKey(), 16), 100000000000000L);
		}

		// Determine network type code: 0 = mobile, 1 = wifi
		int networkCode = NetworkUtils.isMobileNetworkConnected() ? 0 : 1;

		// Update daily counters
		int mobileTests = 0;
		// The current test counts 1 for its network type; on the same calendar day the stored
		// counts are added. For example, two earlier mobile tests today make this mobile test
		// number 3.
		int wifiTests = 0;
		if (networkCode == 1) {
			wifiTests += 1;
		} else {
			mobileTests += 1;
		}

		if (CodecUtils.startOfDay(PrefStore.getSpeedtestTs()) == CodecUtils.startOfDay(this.startTimeMillis)) {
			wifiTests += PrefStore.getSpeedtestNumWifi();
			mobileTests += PrefStore.getSpeedtestNumMobile();
		}

		// Produces "android_" + a 14-digit key + the date stamp + a 4-digit mobile count + a
		// 4-digit wifi count + the network code; the third mobile test gives "..._0003_0000_0".
		this.testId = String.format(Locale.US, "android_%014d_%s_%04d_%04d_%d", deviceKey, dateStamp, mobileTests,
				wifiTests, networkCode);

		// The counters are saved before the header is written, so stCounter{} shows values that
		// include this test.
		PrefStore.setSpeedtestNumWifi(wifiTests);
		PrefStore.setSpeedtestNumMobile(mobileTests);
		PrefStore.setSpeedtestTs(this.startTimeMillis);

		// Start location updates
		if (this.config.getTypeName().equals("automatic")) {
			// Only automatic runs request GPS updates; currentLocation then prefers that fix.
			if (this.geoLocator == null) {
				this.geoLocator = new LocationTracker2(this.context);
			}
			this.geoLocator.requestUpdates("gps");
			CellLocation.requestLocationUpdate();
		}

		CoreMediator.getInstance().storeData("network");

		// Drop pending messages
		this.handler.removeCallbacksAndMessages(null);

		// Reset all state
		this.testType = 0;
		// Resets the per-run results; the rate fields go back to -1 and the rest to 0.
		this.sampleCount = 0;
		this.errorCode = 0;
		this.mainDownloadResult = 0;
		this.mainUploadResult = 0;
		this.avgRtt = 0;
		this.minRttScore = 0;
		this.maxRtt = 0;
		this.avgDelay = 0;
		this.minDelayScore = 0;
		this.maxDelay = 0;
		this.stopTime = 0;
		this.connectionType = 0;
		this.downloadB50 = -1;
		this.downloadAvg = -1;
		this.uploadB50 = -1;
		this.uploadAvg = -1;
		this.envPreDump = null;
		this.envPostDump = null;
		// A fresh recorder for each run, so results of an earlier run are not mixed in.
		this.resultRecorder = new SpeedTestResult2();
		this.monitor = CoreMediator.getInstance().selectServer();
		this.host = monitor.getServerUrl(resultRecorder.getTimestamp());
		this.hostIso = monitor.getCountryCode();
		this.sampleCount = 0;
		this.errorCode = 0;
		this.serverConfig = new JSONObject();

		// Clear samples
		Arrays.fill(this.samples, null);

		// Write header to report builder
		this.reportBuilder.setLength(0);
		// The header closes with "}}", ending both cfg and SpeedTestConfig.
		this.reportBuilder.append("SpeedTestConfig{stType{").append(this.config.getTypeName()).append("}");
		this.reportBuilder.append("stCounter{").append(PrefStore.getSpeedtestNumMobile()).append("#")
				.append(PrefStore.getSpeedtestNumWifi()).append("}");
		this.reportBuilder.append("uid{").append(this.testId).append("}");
		this.reportBuilder.append("host{").append(this.host).append("}");
		this.reportBuilder.append("hostIso{").append(this.hostIso).append("}");
		// cfg{} holds the config version followed by 0/1 for dl, ul, ping, httping, web, video and
		// feedback, for example "cfg{1#1#1#0#0#0#0#0}".
		this.reportBuilder.append("cfg{").append(this.config.getInt("tm.core.st.cfgver", 1)).append("#")
				.append(this.config.getBoolean("tm.core.st.flag.dl", false) ? 1 : 0).append("#")
				.append(this.config.getBoolean("tm.core.st.flag.ul", false) ? 1 : 0).append("#")
				.append(this.config.getBoolean("tm.core.st.flag.ping", false) ? 1 : 0).append("#")
				.append(this.config.getBoolean("tm.core.st.flag.httping", false) ? 1 : 0).append("#")
				.append(this.config.getBoolean("tm.core.st.flag.web", false) ? 1 : 0).append("#")
				.append(this.config.getBoolean("tm.core.st.flag.video", false) ? 1 : 0).append("#")
				.append(this.config.getBoolean("tm.core.st.flag.feedback", false) ? 1 : 0).append("}}");

		// Start the progress worker
		this.workerTask = new RampProgressTask(this.handler, this.timeout);
		// The ramp task receives the timeout and reports back through the handler.
		this.workerThread = new Thread(this.workerTask);
		this.workerThread.start();
	}

	/**
	 * Starts the ICMP ping step: it resets the ping fields, writes the PingICMP header with its
	 * command text and envPre, then starts a PingTask whose result arrives as message 304.
	 */
	private void startPing() {
		// Clear log
		this.logBuilder.setLength(0);

		this.testType = 4;
		this.avgRtt = 0;
		this.minRttScore = 0;
		this.maxRtt = 0;
		this.jitterValue = 0;
		this.sampleCount = 0;

		// Clear samples
		Arrays.fill(this.samples, null);

		this.workerTask = new PingTask(this.handler, this.config.getPingIcmpUrl());
		this.workerThread = new Thread(this.workerTask);

		this.startTime = System.currentTimeMillis();

		// Write ping header to report builder
		this.logBuilder.setLength(0);
		this.logBuilder.append("PingICMP{v{3}");
		this.logBuilder.append("url{");
		this.logBuilder.append(this.config.getPingIcmpUrl());
		this.logBuilder.append("}");

		this.logBuilder.append("cmd{");
		this.logBuilder.append("ping");
		this.logBuilder.append(" ");
		this.logBuilder.append("-c 5");
		this.logBuilder.append(" ");
		this.logBuilder.append(this.config.getPingIcmpUrl());
		this.logBuilder.append("}");

		this.logBuilder.append("dt{");
		this.logBuilder.append(CodecUtils.formatTimestamp(this.startTime));
		this.logBuilder.append("}");
		// The thread is started only after the header and envPre are in logBuilder, so the section
		// has been opened before any result is processed.
		this.appendEnvironment("envPre");

		// Start ping subtask
		this.workerThread.start();
	}

	/**
	 * Writes the video section from videoUrl, videoStreamInfo, mediaStats and the captured
	 * environment dumps, then adds it to the report; null strings are written as empty.
	 */
	private void buildVideoReport() {
		this.startTime = System.currentTimeMillis();

		this.logBuilder.setLength(0);
		this.logBuilder.append("Video{v{4}");
		String videoUrlCopy = (this.videoUrl != null) ? this.videoUrl : "";
		String quality = "";
		String fallback = "";
		String type = "";

		if (this.videoStreamInfo != null) {
			quality = (this.videoStreamInfo.quality != null) ? this.videoStreamInfo.quality : "";
			fallback = (this.videoStreamInfo.fallbackHost != null) ? this.videoStreamInfo.fallbackHost : "";
			type = (this.videoStreamInfo.type != null) ? this.videoStreamInfo.type : "";
		}
		this.logBuilder.append("dt{" + CodecUtils.formatTimestamp(this.startTime) + "}");
		this.logBuilder.append("url{" + videoUrlCopy + "}");
		this.logBuilder.append("qal{" + quality + "}");
		this.logBuilder.append("fb{" + fallback + "}");
		this.logBuilder.append("ty{" + type + "}");

		// The resolution setting is reported only in video mode 1.
		if (LocalPreferences.getVideoMode() == 1L) {
			this.logBuilder.append("res{" + this.config.getInt("core.st.video.res", 3) + "}");
		}

		if (this.mediaStats != null) {
			this.logBuilder.append("LE{" + this.mediaStats.getDuration() + "}");
			this.logBuilder.append("LT{" + this.mediaStats.getTestCount() + "}");
			this.logBuilder.append("PT{" + this.mediaStats.getPort() + "}");
			this.logBuilder.append("POT{" + this.mediaStats.getStatus() + "}");
			this.logBuilder.append("ST{" + this.mediaStats.getTimeout() + "}");

			String error = this.mediaStats.getServerUrl();
			if (error != null) {
				this.logBuilder.append("er{" + error + "}");
			}
		}

		if (this.mediaStats != null) {
			final int[] bufVec = this.mediaStats.getDownloadSizes();
			final int[] potVec = this.mediaStats.getDownloadTimes();
			final int[] ptVec = this.mediaStats.getUploadSizes();
			final int[] tVec = this.mediaStats.getUploadTimes();

			if (bufVec != null && potVec != null && ptVec != null && tVec != null) {
				// actualSize stays the full length unless a 100 is found.
				int actualSize = bufVec.length;

				this.logBuilder.append("BUF_VEC{");
				for (int i = 0; i < bufVec.length; ++i) {
					final int curr = bufVec[i];
					// A buffer value of 100 ends the vector, and its index becomes the limit for
					// the three vectors below.
					if (curr == 100) {
						this.logBuilder.append(curr);
						actualSize = i;
						break;
					}
					this.logBuilder.append(curr + "|");
				}
				this.logBuilder.append("}");

				// POT_VEC
				appendArray(this.logBuilder, "POT_VEC", potVec, actualSize);

				// PT_VEC
				appendArray(this.logBuilder, "PT_VEC", ptVec, actualSize);

				// T_VEC
				appendArray(this.logBuilder, "T_VEC", tVec, actualSize);
			}
		}

		if (this.videoStreamInfo != null && this.videoStreamInfo.extra != null) {
			this.logBuilder.append("HTTP_RES{");
			this.logBuilder.append(this.videoStreamInfo.extra);
			this.logBuilder.append("}");
		}

		// The environment dumps are included only if captureEnvPre or captureEnvPost ran after the
		// last startSpeedTest.
		if (this.envPreDump != null) {
			this.logBuilder.append(this.envPreDump);
		}

		if (this.envPostDump != null) {
			this.logBuilder.append(this.envPostDump);
		}

		this.logBuilder.append("}");
		this.reportBuilder.append(this.logBuilder);
	}

	// ------------------------------------------------------------------------

	private Location currentLocation() {
		// Picks a base location by the tracker's enabled flag, then replaces it with a fix from
		// the GPS tracker when one is available; the result may be null.
		Location result = this.locator.enabled ? CoreMediator.getLastLocation() : CoreMediator.getCurrentLocation();
		if (this.geoLocator != null) {
			Location gpsFix = CoreMediator.getLocationFrom(this.geoLocator);
			if (gpsFix != null) {
				result = gpsFix;
			}
		}
		return result;
	}

	/**
	 * Any exception, or having no active network, counts as not wifi.
	 */
	private static boolean isWifiConnected() {
		boolean wifi = false;
		try {
			ConnectivityManager connManager = CoreMediator.getConnectivityManager();
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			if (netInfo != null) {
				if (ConnectivityManager.TYPE_WIFI == netInfo.getType()) {
					wifi = true;
				}
			}
		} catch (Exception e) {
		}

		return wifi;
	}

	/**
	 * Any exception while reading the network type counts as not LTE.
	 */
	private boolean isLteNetwork() {
		boolean isLte = false;
		try {
			int cellType = NetworkUtils.getNetworkType(this.context);
			if (cellType == TelephonyManager.NETWORK_TYPE_LTE) {
				isLte = true;
			}
		} catch (Exception e) {
		}

		return isLte;
	}

	private static int maxDownloadBytes() {
		// The transfer cap is 104,857,600 bytes (100 MiB) on wifi and 26,214,400 (25 MiB)
		// otherwise; the upload step uses it too.
		return isWifiConnected() ? 100 * 1024 * 1024 : 25 * 1024 * 1024;
	}

	/**
	 * Adds errorCode{} and errorMsg{} to the current section; an abort writes 500 and leaves out
	 * the message.
	 */
	private void appendErrorCode() {
		if (this.errorCode > 0 || this.aborted) {
			this.logBuilder.append("errorCode{");

			if (this.aborted) {
				this.logBuilder.append(500);
			} else {
				this.logBuilder.append(this.errorCode);
			}

			this.logBuilder.append("}");

			if ((!this.aborted) && (this.errorMsg != null) && (this.errorMsg.length() > 0)) {
				this.logBuilder.append("errorMsg{");
				this.logBuilder.append(this.errorMsg.replace("{", "").replace("}", ""));
				this.logBuilder.append("}");
			}
		}
	}

	/**
	 * Returns the active network's subtype name, or "" when it is unknown or any call throws.
	 */
	private static String getNetworkSubtype() {
		String mobileType = null;
		try {
			ConnectivityManager connManager = CoreMediator.getConnectivityManager();
			if (null != connManager) {
				NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
				if (activeNetInfo != null) {
					mobileType = activeNetInfo.getSubtypeName();
				}
			}
		} catch (Exception e) {
		}

		if (mobileType == null) {
			mobileType = "";
		}
		return mobileType;
	}

	/**
	 * Clears the listener under a lock on the old one, so a callback already inside
	 * handleMessage's lock finishes before the swap.
	 */
	public final void clearResultListener() {
		if (this.resultListener != null) {
			ProgressCallback listener = this.resultListener;
			synchronized (listener) {
				this.resultListener = null;
			}
		}
	}

	/**
	 * Starts the step numbered step. A disabled step moves to the next one by continue
	 * (1→2→3→4→6→5→8), and each enabled step starts its work and returns, so a call starts at most
	 * one step.
	 */
	public final void runTest(int step) {
		while (true) {
			switch (step) {
			case 0:
				this.workerTask = new ServerConfigTask(this.handler);
				this.workerThread = new Thread(this.workerTask);
				this.workerThread.start();
				break;
			case 1:
				// The ping flag also gates step 1, which on wifi starts a DownloadTask against the
				// chosen host and otherwise posts message 320 at once.
				if (!this.config.getBoolean("tm.core.st.flag.ping", false)) {
					step = 2;
					continue;
				} else {
					this.resultRecorder = new SpeedTestResult2();
					this.monitor = CoreMediator.getInstance().selectServer();
					this.host = monitor.getServerUrl(resultRecorder.getTimestamp());
					this.hostIso = monitor.getCountryCode();

					if (isWifiConnected()) {
						this.workerTask = new DownloadTask(this.handler, this.host);
						this.workerThread = new Thread(this.workerTask);
						this.workerThread.start();
					} else {
						this.handler.obtainMessage(320, null).sendToTarget();
					}
					break;
				}
			case 2:
				if (!this.config.getBoolean("tm.core.st.flag.dl", false)) {
					step = 3;
					continue;
				} else {
					// The download step clears the abort flag and the earlier results before
					// starting.
					this.aborted = false;
					this.testType = 2;
					this.mainDownloadResult = 0;
					this.mainUploadResult = 0;
					this.avgRtt = 0;
					this.minRttScore = 0;
					this.maxRtt = 0;
					this.avgDelay = 0;
					this.minDelayScore = 0;
					this.maxDelay = 0;
					this.stopTime = 0;
					this.connectionType = 0;
					this.downloadB50 = -1;
					this.downloadAvg = -1;
					this.uploadB50 = -1;
					this.uploadAvg = -1;

					String url = this.host;
					// The test file size follows the same wifi cap as maxDownloadBytes.
					if (isWifiConnected()) {
						url += "/testfolder/testvec_100M.bin";
					} else {
						url += "/testfolder/testvec_25600.bin";
					}

					this.sampleCount = 0;
					this.errorCode = 0;
					this.serverConfig = new JSONObject();

					// Clear samples
					Arrays.fill(this.samples, null);

					// Reset report buffer
					this.logBuilder.setLength(0);
					this.logBuilder.append("SpeedTestDL{v{3}");
					try {
						this.logBuilder.append("speedtestType{");
						try {
							this.logBuilder.append(this.config.getTypeName());
						} catch (Exception e) {
						}
						this.logBuilder.append("}");
					} catch (Exception e) {
					}

					// Count speed test runs
					this.logBuilder.append("speedtestCounter{");
					try {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(Clock.getInstance().currentTimeMillis());
						int day = calendar.get (Calendar.DAY_OF_MONTH);

						// Counters are reset when the stored day of month differs from today.
						if (PrefStore.getSpeedtestDay() != day) {
							PrefStore.setSpeedtestCountMobile(0);
							PrefStore.setSpeedtestCountWifi(0);
						}

						NetworkInfo netInfo = CoreMediator.getConnectivityManager().getActiveNetworkInfo();
						// A null network info throws and is caught, leaving the counter field
						// partly written.
						if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							PrefStore.setSpeedtestCountWifi(PrefStore.getSpeedtestCountWifi()+1);
						} 
						if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							PrefStore.setSpeedtestCountMobile(PrefStore.getSpeedtestCountMobile()+1);
						}
						
						// Writes mobile#wifi counts that already include this test.
						this.logBuilder.append (PrefStore.getSpeedtestCountMobile() + "#" + PrefStore.getSpeedtestCountWifi());

						PrefStore.setSpeedtestDay(day);
					} catch (Exception e) {
					}
					this.logBuilder.append("}");

					this.startTime = System.currentTimeMillis();
					// The controllers are created once and reused for later runs.
					if (this.downloadTask == null) {
						this.downloadTask = new SpeedTestController(this.handler, true);
					}

					// envInit and envPre are both recorded before the transfer starts; its end
					// arrives as message 803.
					this.appendEnvironment("envInit");
					this.appendEnvironment("envPre");
					this.downloadTask.startDownload(url, maxDownloadBytes());
				}
				break;
			case 3:
				if (this.config.getBoolean("tm.core.st.flag.ul", false)) {
					this.testType = 3;
					this.mainUploadResult = 0;
					this.sampleCount = 0;

					// Clear samples
					Arrays.fill(this.samples, null);

					// Reset report buffer
					this.logBuilder.setLength(0);
					this.logBuilder.append("SpeedTestUL{v{3}");
					this.startTime = System.currentTimeMillis();

					if (this.uploadTask == null) {
						this.uploadTask = new SpeedTestController(this.handler, false);
					}

					this.appendEnvironment("envInit");
					this.appendEnvironment("envPre");
					// Upload uses the same byte cap as download; completion arrives as message
					// 903.
					this.uploadTask.startWithPaths(this.host, maxDownloadBytes());
					break;
				} else {
					step = 4;
					continue;
				}
			case 4:
				if (!this.config.getBoolean("tm.core.st.flag.ping", false)) {
					step = 6;
					continue;
				} else {
					this.startPing();
					break;
				}
			case 5:
				if (!this.config.getBoolean("tm.core.st.flag.web", false)) {
					step = 8;
					continue;
				} else {
					this.testType = 5;
					this.sampleCount = 0;
					this.traceCount = 0;

					// Clear samples
					Arrays.fill(this.samples, null);

					this.startTime = System.currentTimeMillis();
					this.logBuilder.setLength(0);

					if (this.resultRecorder != null) {
						this.logBuilder.append("WebDownload{v{1}");
						this.logBuilder.append("dt{");
						this.logBuilder.append(CodecUtils.formatTimestamp(this.startTime));
						this.logBuilder.append("}");
						this.appendEnvironment("envPre");

						// The web test runs only if shouldRunWebTest approves. A skipped web step
						// is closed here and no download starts.
						boolean skipWeb = !this.shouldRunWebTest();
						this.logBuilder.append("skipped{");
						this.logBuilder.append(skipWeb);
						this.logBuilder.append("}");

						if (skipWeb) {
							this.logBuilder.append("}");
							this.reportBuilder.append(this.logBuilder.toString());
							break;
						}

						long ts = System.currentTimeMillis();
						// Baselines of the traffic counters; recordSample subtracts them when the
						// page load ends.
						this.uidRxBytes = TrafficStatsUtil.getRxBytes(this.uid, ts);
						this.uidTxBytes = TrafficStatsUtil.getTxBytes(this.uid, ts);
						this.mobileRxBytes = TrafficStats.getMobileRxBytes();
						this.mobileTxBytes = TrafficStats.getMobileTxBytes();
						this.totalRxBytes = TrafficStats.getTotalRxBytes();
						this.totalTxBytes = TrafficStats.getTotalTxBytes();

						String pageUrl = this.host + "/testpage_km/";
						String[] selectedList = CoreMediator.getConfig().getSpeedTestConfig().getWebpages();
						// The first configured web page replaces the default test page.
						if (selectedList != null && selectedList.length > 0) {
							pageUrl = this.host + "/" + selectedList[0] + "/";
						}
						this.webPageUrl = pageUrl;
						this.resultRecorder.setOperator(pageUrl);
					}
					break;
				}
			case 6:
				if (!this.config.getBoolean("tm.core.st.flag.httping", false)) {
					step = 5;
					continue;
				} else {
					this.testType = 6;
					this.avgDelay = 0;
					this.minDelayScore = 0;
					this.maxDelay = 0;
					this.jitter = 0;
					this.resultValue = 0;
					this.httpCode = 0;
					this.sampleCount = 0;

					// Clear samples
					Arrays.fill(this.samples, null);

					// The HTTP ping thread starts after its header and envPre are written; its
					// summary comes back as message 313.
					String pingUrl = this.config.getPingHttpUrl();
					this.workerTask = new PingRepeatTask(this.handler, pingUrl);
					this.workerThread = new Thread(this.workerTask);

					this.startTime = System.currentTimeMillis();
					this.logBuilder.setLength(0);
					this.logBuilder.append("PingHTTP{v{3}");
					this.logBuilder.append("url{");
					this.logBuilder.append(pingUrl);
					this.logBuilder.append("}");

					this.logBuilder.append("dt{");
					this.logBuilder.append(CodecUtils.formatTimestamp(this.startTime));
					this.logBuilder.append("}");
					this.appendEnvironment("envPre");
					this.workerThread.start();
					break;
				}
			case 8:
				if (this.config.getBoolean("tm.core.st.flag.video", false)) {
					this.buildVideoReport();
				}
				return;
			case 9:
				// This starts a run only when "core.tm.st.start" is false, the opposite of message
				// 1000.
				if (!this.config.getBoolean("tm.core.st.start", true)) {
					this.startSpeedTest();
				}
				return;
			default:
				return;
			}
			return;
		}
	}

	/**
	 * Swaps the listener under a lock on the current one, matching the lock in handleMessage.
	 */
	public final void setResultListener(ProgressCallback listener2) {
		if (this.resultListener == null) {
			this.resultListener = listener2;
		} else {
			ProgressCallback listener = this.resultListener;
			synchronized (listener) {
				this.resultListener = listener2;
			}
		}
	}

	/**
	 * The stats are only read later by buildVideoReport.
	 */
	public final void setMediaStats(SpeedTestSettings stats) {
		this.mediaStats = stats;
	}

	/**
	 * Sets the abort flag, cancels and interrupts a live worker thread and aborts both
	 * controllers; the report is then sent by whichever completion message sees aborted.
	 */
	public final void abort() {
		this.aborted = true;
		if (this.workerThread != null) {
			if (this.workerThread.isAlive()) {
				this.workerThread.interrupt();
				if (this.workerTask != null) {
					this.workerTask.cancel();
					this.workerTask = null;
				}
				this.workerThread = null;
			}
		}
		if (this.downloadTask != null) {
			this.downloadTask.abort();
		}
		if (this.uploadTask != null) {
			this.uploadTask.abort();
		}
	}

	/**
	 * Non-positive values are ignored and the previous timeout is kept.
	 */
	public final void setTimeout(int v) {
		if (v > 0) {
			this.timeout = v;
		}
	}

	public final void captureEnvPre() {
		// Kept as a string and written into the video section.
		this.envPreDump = this.collectEnvironment("envPre");
	}

	public final void captureEnvPost() {
		this.envPostDump = this.collectEnvironment("envPost");
	}

	/**
	 * With "tm.core.st.flag.forcedweb" the web test always runs. Otherwise it needs a recorder
	 * with a download rate of at least 200, an upload rate of at least 100, at least 153,600
	 * downloaded bytes and at least 76,800 uploaded bytes.
	 */
	public final boolean shouldRunWebTest() {
		boolean shouldRun = true;

		if (!this.config.getBoolean("tm.core.st.flag.forcedweb", false)) {
			if (this.resultRecorder == null) {
				shouldRun = false;
			} else {
				int lteGoodPing = 200;
				int lteGoodBw = 100;
				int wifiGoodPing = 150;
				int wifiGoodBw = 75;

				// getRating and getConnectionTypeLevel hold the download and upload byte counts
				// set in messages 803 and 903, which is why they are compared with kilobyte
				// multiples.
				boolean poorNetwork = this.resultRecorder.getDownloadSpeed() < lteGoodPing
						|| this.resultRecorder.getUploadSpeed() < lteGoodBw
						|| this.resultRecorder.getRating() < wifiGoodPing * 1024
						|| this.resultRecorder.getConnectionTypeLevel() < wifiGoodBw * 1024;
				shouldRun = !poorNetwork;
			}
		}

		return shouldRun;
	}

	public final String getWebPageUrl() {
		return this.webPageUrl;
	}

	/**
	 * Subscribes the SignalStrengthListener built around this runner to signal strength changes;
	 * unregisterPhoneListener stops it.
	 */
	public final void registerPhoneListener() {
		TelephonyManager tm = CoreMediator.getTelephonyManager();
		if (tm != null) {
			tm.listen(this.phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	public final void unregisterPhoneListener() {
		TelephonyManager tm = CoreMediator.getTelephonyManager();
		if (tm != null) {
			tm.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public final boolean handleMessage(final Message msg) {
		// phase, progress and value are what the listener gets once the switch finishes; several
		// cases change them, and the cases that return early send nothing.
		int phase = msg.what;
		int progress = 100;
		int value = 0;

		try {
			switch (msg.what) {
			case 1:
				// test run finished: assemble and submit the report
				CoreMediator.getInstance().flushStore();
				// Ends the run: it stops the location trackers, stores the final position and
				// sends the report.
				this.locator.stop();
				if (this.geoLocator != null) {
					this.geoLocator.stopUpdates();
				}
				if (this.resultRecorder != null) {
					final Location loc = this.currentLocation();
					if (loc != null) {
						this.resultRecorder.setLatitude(loc.getLatitude());
						this.resultRecorder.setLongitude(loc.getLongitude());
					}
					ReportConfig report = new ReportConfig();
					// Automatic runs use a different storeType from manual ones.
					report.requestType = 102;
					report.storeType = 2;
					report.storeType = 2;
					if (this.config.getTypeName().equals("automatic")) {
						report.storeType = 3;
					}
					// The run counts as successful when it was not aborted, errorCode is 0 and at
					// least one of the ICMP (httpCode) or HTTP (resultValue) errors is 0. For
					// example, httpCode 5 with resultValue 0 still passes.
					if (!this.aborted && this.errorCode == 0 && (this.httpCode == 0 || this.resultValue == 0)) {
						if (this.config.getBoolean("tm.core.st.flag.storetodb", false)) {
							CoreMediator.getInstance().addSpeedTest(this.resultRecorder);
						}
						// On success the engine trace, or stats from the location tracker, goes in
						// front of the test sections; otherwise only the test sections are sent.
						StringBuilder builder = new StringBuilder(50000);
						NetworkMonitor service = CoreMediator.getEngine();
						if (service != null) {
							service.appendTrace(builder);
						} else {
							CoreMediator.appendStats(builder, this.locator.locationTracker);
						}
						report.payload = builder.append(this.reportBuilder).toString();
						HttpRequests.sendReport(report);
					} else if (this.aborted) {
						report.payload = this.reportBuilder.toString();
						HttpRequests.sendReport(report);
					} else {
						report.payload = this.reportBuilder.toString();
						HttpRequests.sendReport(report);
					}
				}
				// Clears all per-run buffers and flags so the next run starts clean.
				this.logBuilder.setLength(0);
				this.reportBuilder.setLength(0);
				this.aborted = false;
				this.errorCode = 0;
				this.sampleCount = 0;
				Arrays.fill(this.samples, null);
				// Several steps can post message 1; removing those still queued keeps the report
				// from being sent twice.
				this.handler.removeMessages(1);
				progress = 0;
				break;
			case 11:
			case 20:
				// The progress value is carried as an Integer in obj.
				value = (Integer) msg.obj;
				progress = 0;
				break;
			case 24:
				if (msg.obj != null) {
					// Returns before the progress callback, so environment requests produce no
					// progress update.
					this.appendEnvironment((String) msg.obj);
				}
				return false;
			case 99:
				// The UPnP answer ends the gateway ping chain and is reported to the listener as
				// phase 304.
				phase = 304;
				final String data2 = (String) msg.obj;
				this.reportBuilder.append("UPnP{").append(data2).append("}");
				this.handler.sendEmptyMessage(300);
				// Reads as (httpCode > 0 && resultValue > 0) || aborted: the run ends here only
				// when both pings failed or it was aborted.
				if (this.httpCode > 0 && this.resultValue > 0 || this.aborted) {
					this.handler.sendEmptyMessage(1);
				}
				break;
			case 301:
				this.startPing();
				progress = 0;
				break;
			case 302:
				progress = 75;
				// Starts a 500 ms tick; message 303 posts itself again until message 304 removes
				// it.
				this.handler.sendEmptyMessageDelayed(303, 500L);
				break;
			case 303:
				this.handler.sendEmptyMessageDelayed(303, 500L);
				progress = 0;
				break;
			case 304:
				this.handler.removeMessages(303);
				final PingResult result = (PingResult) msg.obj;

				// A result for the configured ICMP host is the main ping; any other host is the
				// gateway follow-up.
				if (this.config.getPingIcmpUrl().equals(result.host)) {
					this.httpCode = result.errorCode;
					this.handleResponse(result);
					// With a gateway known, a second ping is started; message 300 and the finish
					// check wait for that result.
					if (NetworkUtils.hasGateway()) {
						// follow up with a ping to the gateway
						String gatewayIp = NetworkUtils.getGatewayAddress();
						this.workerTask = new PingTask(this.handler, gatewayIp);
						this.workerThread = new Thread(this.workerTask);
						this.startTime = System.currentTimeMillis();
						this.logBuilder.setLength(0);
						this.logBuilder.append("PingGW{v{3}");
						this.logBuilder.append("url{");
						this.logBuilder.append(gatewayIp);
						this.logBuilder.append("}");
						this.logBuilder.append("cmd{");
						this.logBuilder.append("ping");
						this.logBuilder.append(" ");
						this.logBuilder.append("-c 5");
						this.logBuilder.append(" ");
						this.logBuilder.append(gatewayIp);
						this.logBuilder.append("}");
						this.logBuilder.append("dt{");
						this.logBuilder.append(CodecUtils.formatTimestamp(this.startTime));
						this.logBuilder.append("}");
						this.appendEnvironment("envPre");
						this.workerThread.start();
						return false;
					}
				} else {
					// Gateway result: the section is closed, and on a router whose BSSID matches,
					// a UPnP query is started whose answer arrives as message 99.
					this.appendResponse(result);
					WifiInfo wifiInfo = NetworkUtils.getWifiInfo();
					boolean triggeredUpnp = false;
					if (wifiInfo != null) {
						String bssid = wifiInfo.getBSSID();
						if (RouterUtils.isRouterMac(bssid)) {
							String gatewayIp = NetworkUtils.getGatewayAddress();

							this.workerTask = new UpnpFetchTask(this.handler, bssid, gatewayIp);
							this.workerThread = new Thread(this.workerTask);
							this.workerThread.start();// Start subtask
							triggeredUpnp = true;
						}
					}

					if (triggeredUpnp) {
						return false;
					}
				}

				// Reached when no follow-up task was started.
				this.handler.sendEmptyMessage(300);
				if (this.httpCode > 0 && this.resultValue > 0 || this.aborted) {
					this.handler.sendEmptyMessage(1);
				}
				break;
			case 311:
				progress = 25;
				break;
			case 313:
				progress = 50;
				if (msg.obj != null) {
					try {
						// Any failure while summarising is swallowed, and value stays 0.
						value = this.computeStats((ArrayList) msg.obj);
					} catch (Exception e) {
					}
				}
				break;
			case 402:
				progress = 50;

				Long timestamp = (Long) msg.obj;
				ThroughputSamples samples;
				// The first 402 creates slot 0; later timestamps go into the same slot.
				if (this.sampleCount == 0) {
					samples = new ThroughputSamples();
					this.samples[this.sampleCount] = samples;
					++this.sampleCount;
				} else {
					samples = this.samples[0];
				}

				// Timestamps are added silently while there is room; once the buffer is full,
				// progress 50 is reported instead.
				if (samples.sampleCount >= 0 && samples.sampleCount < samples.sampleValues.length) {
					samples.sampleValues[samples.sampleCount] = timestamp;
					++samples.sampleCount;
					return false;
				}
				break;
			case 403:
				// Only the first 403 message of a web step is processed; recordSample then
				// increments traceCount.
				if (this.traceCount != 0)
					return false;
				value = this.recordSample((Long) msg.obj);
				break;
			case 501:
			case 502:
			case 503:
			case 505:
			case 506:
			case 507:
				// The message number becomes the error code, and obj carries the text.
				this.errorCode = msg.what;
				this.errorMsg = (String) msg.obj;
				progress = 0;
				break;
			case 600:
				final Location loc = this.currentLocation();
				if (this.resultRecorder != null) {
					double lat = 0.0;
					double lon = 0.0;
					if (loc != null) {
						lat = loc.getLatitude();
						lon = loc.getLongitude();
					}
					// Feedback is requested for the current position, or 0,0 when none is known;
					// its answer is expected as message 601.
					TMFeedbackImmediate endpoint = new TMFeedbackImmediate(this.handler);
					endpoint.requestGeneralFeedbackWithTimeout(lat, lon);
				} else {
					// Without a recorder an empty object is posted, which parseServerConfig treats
					// as no feedback.
					this.handler.obtainMessage(601, new JSONObject()).sendToTarget();
				}
				progress = 0;
				break;
			case 601:
				this.parseServerConfig((JSONObject) msg.obj);
				progress = 0;
				break;
			case 705:
				Bundle data = msg.getData();
				// A custom URL is used only when the bundle carries "KEY_CUSTOM_VIDEO_URL".
				if (data == null || !data.containsKey("KEY_CUSTOM_VIDEO_URL")) {
					this.startVideoTest(null);
				} else {
					String url = data.getString("KEY_CUSTOM_VIDEO_URL");
					this.startVideoTest(url);
				}
				progress = 0;
				break;
			case 706:
				if (msg.obj != null) {
					try {
						VideoStreamInfo streamInfo = (VideoStreamInfo) msg.obj;
						this.videoStreamInfo = streamInfo;

						String printout = streamInfo.url;
						// The signature, when present, is added as a query parameter of the stored
						// video URL.
						if (streamInfo.signature != null) {
							printout = streamInfo.url + "&signature=" + streamInfo.signature;
						}
						this.videoUrl = printout;
					} catch (Exception ex) {
					}
				}
				// Messages 701 after one second and 700 after thirty seconds are scheduled whether
				// or not the stream info was readable.
				this.handler.sendEmptyMessageDelayed(701, 1000L);
				this.handler.sendEmptyMessageDelayed(700, 30000L);
				progress = 0;
				break;
			case 800:
				phase = 100;
				progress = 0;
				break;
			case 802:
			case 902:
				// progress update of the download (802) or upload (902) test
				final int[] pair = (int[]) msg.obj;
				// obj is {progress, raw rate}; the rate is converted differently for download and
				// upload, and the phase is reported as 102 or 202.
				progress = pair[0];
				if (phase == 802) {
					RegionConfig.getInstance();
					value = RegionConfig.mirrorInt(pair[1]);
				} else {
					RegionConfig.getInstance();
					value = RegionConfig.reflectInt(pair[1]);
				}
				phase = (phase == 802) ? 102 : 202;
				break;
			case 803:
				RegionConfig.getInstance();
				final SpeedTestController dl = this.downloadTask;
				this.downloadAvg = dl.getOverallRate();
				// The median is used only when there are more than 15 samples, otherwise the
				// overall rate; on wifi the overall rate is used in both cases.
				if (this.downloadTask.sampleCount > 15) {
					this.downloadB50 = dl.getMedianRate();
					RegionConfig.getInstance();
					this.mainDownloadResult = RegionConfig.mirrorInt(this.downloadB50);
				} else {
					RegionConfig.getInstance();
					this.mainDownloadResult = RegionConfig.mirrorInt(this.downloadAvg);
				}

				boolean wifi = !NetworkUtils.isMobileNetworkConnected();
				if (wifi) {
					RegionConfig.getInstance();
					this.mainDownloadResult = RegionConfig.mirrorInt(this.downloadAvg);
				}

				this.downloadBytes = dl.getTotalBytes();
				// The controller's errors replace errorCode and errorMsg for this step.
				this.errorCode = dl.getMinErrorCode();
				this.errorMsg = dl.getLastError();

				if (this.resultRecorder != null) {
					this.resultRecorder.setDownloadSpeed(this.mainDownloadResult);
					this.resultRecorder.setRating(this.downloadBytes);
					// connectionType 0 means wifi and selects the "w" column when feedback is
					// parsed.
					this.connectionType = wifi ? 0 : 1;
					this.resultRecorder.setNetworkType(wifi ? "wlan" : "mobile");
					String network = null;
					if (wifi) {
						// The SSID is reported only when the permission helper allows it;
						// otherwise the name is "".
						if (PermissionHelper.canReadWifiSsid()) {
							WifiManager manager = CoreMediator.getWifiManager();
							if (manager != null) {
								WifiInfo info = manager.getConnectionInfo();
								if (info != null) {
									network = info.getSSID();
								}
							}
							if (network == null) {
								network = "";
							}
						} else {
							network = "";
						}
					} else {
						network = getNetworkSubtype();
					}
					this.resultRecorder.setNetworkName(network);

					this.appendEnvironment("envPost");
					this.logBuilder.append("url{");
					this.logBuilder.append(dl.baseUrl);
					this.logBuilder.append("}");
					this.logBuilder.append("clientResultMain{" + this.mainDownloadResult + "}");
					this.logBuilder.append("clientResultAvg{" + this.downloadAvg + "}");
					this.logBuilder.append("clientResultB50{" + this.downloadB50 + "}");
					dl.appendResults(this.logBuilder);

					this.appendErrorCode();
				}

				this.logBuilder.append("}");
				this.reportBuilder.append(this.logBuilder.toString());
				// A failed or aborted download ends the run at once through message 1.
				if (this.errorCode > 0 || this.aborted) {
					this.handler.sendEmptyMessage(1);
				}

				value = RegionConfig.mirrorInt(this.mainDownloadResult);
				phase = 103;
				break;
			case 900:
				phase = 200;
				progress = 0;
				break;
			case 903:
				phase = 203;

				RegionConfig.getInstance();
				final SpeedTestController ul = this.uploadTask;
				this.uploadAvg = ul.getOverallRate();
				// Same median rule as the download: more than 15 samples.
				if (ul.sampleCount > 15) {
					this.uploadB50 = ul.getMedianRate();
					RegionConfig.getInstance();
					this.mainUploadResult = RegionConfig.reflectInt(this.uploadB50);
				} else {
					RegionConfig.getInstance();
					this.mainUploadResult = RegionConfig.reflectInt(this.uploadAvg);
				}

				// Except on non-LTE mobile, the main result comes from the overall rate, which is
				// first lowered to the recent rate when that is below the current result but above
				// 20% of it. For example, 1000 and 500 give 500, while 1000 and 150 keep the
				// overall rate.
				boolean mobile = NetworkUtils.isMobileNetworkConnected() && !this.isLteNetwork();
				if (!mobile) {
					int falloff = ul.getRecentRate();
					if (this.mainUploadResult > falloff && falloff > this.mainUploadResult * 0.2) {
						this.uploadAvg = falloff;
					}
					RegionConfig.getInstance();
					this.mainUploadResult = RegionConfig.reflectInt(this.uploadAvg);
				}

				this.uploadBytes = ul.getTotalBytes();
				this.errorCode = ul.getMinErrorCode();
				this.errorMsg = ul.getLastError();

				if (this.resultRecorder != null) {
					this.resultRecorder.setUploadSpeed(this.mainUploadResult);
					this.resultRecorder.setConnectionTypeLevel(this.uploadBytes);

					this.appendEnvironment("envPost");

					// The cap is written in KiB: 102,400 on wifi and 25,600 otherwise.
					final int maxBytes = (int) (maxDownloadBytes() / 1024);
					this.logBuilder.append("maxkBytes{");
					this.logBuilder.append(maxBytes);
					this.logBuilder.append("}");
					this.logBuilder.append("url{");
					this.logBuilder.append(this.host);
					this.logBuilder.append("/testfolder/ds3jhgs7.php");
					this.logBuilder.append("}");

					this.logBuilder.append("clientResultMain{" + this.mainUploadResult + "}");
					this.logBuilder.append("clientResultAvg{" + this.uploadAvg + "}");
					this.logBuilder.append("clientResultB50{" + this.uploadB50 + "}");
					ul.appendResults(this.logBuilder);
					this.appendErrorCode();
				}

				this.logBuilder.append("}");
				this.reportBuilder.append(this.logBuilder.toString());
				// A failed or aborted upload ends the run at once through message 1.
				if (this.errorCode > 0 || this.aborted) {
					this.handler.sendEmptyMessage(1);
				}

				value = RegionConfig.reflectInt(this.mainUploadResult);
				break;
			case 1000:
				// Starts a run when "core.tm.st.start" is true or missing.
				if (this.config.getBoolean("tm.core.st.start", true)) {
					this.startSpeedTest();
				}
				progress = 0;
				break;
			case 1001:
				progress = 0;
				break;
			case 2000:
				if (replyHandler != null) {
					// Only the message number and data bundle are forwarded; obj is not copied.
					Message newMsg = new Message();
					newMsg.what = msg.what;

					if (msg.getData() != null) {
						newMsg.setData(msg.getData());
					}

					replyHandler.sendMessage(newMsg);
				}
				progress = 0;
				break;
			default:
				progress = 0;
				break;
			}
		} catch (Exception ex) {
			// On any failure the error is logged and the message ends without a progress callback.
			CoreMediator.logError(ex);
			return false;
		}

		try {
			if (this.resultListener != null) {
				ProgressCallback listener = this.resultListener;
				// The listener is checked again inside its lock, so one swapped out by
				// setResultListener or clearResultListener is not called.
				synchronized (listener) {
					if (this.resultListener == listener) {
						listener.onProgress(phase, progress, value);
					}
				}
			}
		} catch (Exception ex) {
			CoreMediator.logError(ex);
		}

		return false;
	}

	public final Handler getHandler() {
		return this.handler;
	}

	public final SpeedTestResult2 getResultRecorder() {
		// Created lazily so callers always get a recorder, even before the first run.
		if (this.resultRecorder == null) {
			this.resultRecorder = new SpeedTestResult2();
		}
		return this.resultRecorder;
	}
}
