package com.tm.database;

import android.os.SystemClock;

import com.tm.config.RegionConfig;
import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.tm.prefs.local.CounterSet;
import com.tm.prefs.local.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to send messages to servers
 */
final class StoreMessageTask implements Runnable
{
	/** Maximum number of messages to try to send */
	private static final int MAX_MSG_SEND_ATTEMPTS = 20;
	/** Max. number of attempts to send one message */
	private static final int MSG_RETRY_ATTEMPTS = 3;
	/** Max. number of pending messages and of send loops */
	private static final int MSG_BUFFER_SIZE = 30;
	/**
	 * Lock object
	 */
	private static final Object lock = new Object();
	/**
	 * Data string
	 */
	private String payload;
	/**
	 * Prefix of payload
	 */
	private final String prefix;
	/**
	 * Type of data
	 */
	private final int requestType;
	/**
	 * Do not send the message immediately
	 */
	private final boolean skipPlain;
	/**
	 * Add device report to data string
	 */
	private final boolean addTimestamp;
	/**
	 * Selects the servers to send to
	 */
	private final int serviceId;
	/**
	 * Mode of the message
	 */
	private final int storeType;
	/**
	 * Callback after HTTP request
	 */
	private ResponseCallback callback;
	/**
	 * Keep the message for a later attempt if it was not sent
	 */
	private boolean keepAlive;

	/**
	 * All settings are copied once from the config. Only payload, callback and keepAlive stay
	 * mutable.
	 */
	public StoreMessageTask(final ReportConfig reportConfig)
	{
		this.payload = reportConfig.payload;
		this.requestType = reportConfig.requestType;
		this.skipPlain = reportConfig.skipPlain;
		this.serviceId = reportConfig.serviceId;
		this.storeType = reportConfig.storeType;
		this.addTimestamp = reportConfig.addTimestamp;
		this.prefix = reportConfig.prefix;
		this.callback = reportConfig.callback;
		this.keepAlive = reportConfig.keepAlive;
	}

	/**
	 * @return String or null
	 */
	private static String readStream(final InputStream is)
	{
		// Returns null only if setting up the reader fails. A read error yields the lines read so
		// far, and the stream is closed in every case.
		String out = null;

		try
		{
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));

			final StringBuilder sb = new StringBuilder();
			String line;
			int i = 0;

			try
			{
				while ((line = reader.readLine()) != null)
				{
					if (i > 0)
					{
						// Lines are joined with "\n" and get no trailing newline, so "a\r\nb\n"
						// becomes "a\nb".
						sb.append("\n" + line);
					}
					else
					{
						sb.append(line);
					}
					i++;
				}
			}
			catch (final IOException e)
			{
				// NOP
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (final IOException e)
				{
					// NOP
				}
			}

			out = sb.toString();
		}
		catch (final Exception e)
		{
			/* NOP */
		}

		return out;
	}

	/**
	 * Expired queued messages are deleted and added to fourth. With a null counter set the rows
	 * are still deleted.
	 */
	private static void addPendingCount(final CounterSet counterSet)
	{
		final StatsDao monitor = CoreMediator.getMonitor();
		if (monitor.getTxMessageCount() > 0)
		{
			// cleanup old transactions
			final int deleted = monitor.pruneTxMessages();
			if (deleted > 0)
			{
				if (counterSet != null)
				{
					counterSet.fourth += deleted;
				}
			}
		}
	}

	/**
	 * send pending messages
	 *
	 *
	 * @param totalTraffic
	 *            current traffic counters
	 * @param responseCallback
	 *            HTTP Callback
	 */
	private void sendWithRetries(final CounterSet totalTraffic,
			final ResponseCallback responseCallback)
	{
		try
		{
			final StatsDao monitor = CoreMediator.getMonitor();

			// cleanup expired pending messages
			addPendingCount(totalTraffic);

			// maximum number of messages: WiFi count 20, other count 5
			// otherwise too much data usage might occur
			int maxMessages;
			// This allows 20 messages per run on WiFi and 20 / 4 = 5 on other networks.
			if (NetworkUtils.isWifiConnected())
			{
				maxMessages = MAX_MSG_SEND_ATTEMPTS;
			}
			else
			{
				maxMessages = MAX_MSG_SEND_ATTEMPTS / 4;
			}

			// if there are pending messages, add now
			int loops = 0;
			int lastRowId = -1;
			// The loop runs at most 30 times, sends at most maxMessages, and ends once the queue
			// is empty.
			while ((loops < MSG_BUFFER_SIZE) && (maxMessages > 0)
					&& (monitor.getTxMessageCount() > 0))
			{
				loops++;
				final PendingMessage pm = new PendingMessage(this);

				if (!monitor.loadTxMessage(pm))
				{
					break;
				}

				// Loading the same row twice in a row means it was not removed, so the loop stops
				// instead of resending it.
				if ((loops > 1) && (lastRowId == pm.rowId))
				{
					break;
				}

				lastRowId = pm.rowId;
				// Only the low byte counts attempts. It stops at 255 so it never carries into the
				// bits above, e.g. 0x0C0102FF stays as is.
				final boolean inc = (pm.attempts & 0x00ff) + 1 < 0x100;
				if (inc == true)
				{
					pm.attempts++;
				}
				maxMessages--;
				if (sendMessage(
						PayloadBuilder.decodeString(pm.data), pm.type, new Date(),
						totalTraffic, pm.attempts, true, pm.flags,
						pm.mode, responseCallback) == false)
				{
					// A message is dropped after 3 counted attempts, otherwise its new count is
					// stored. Either way the first failure ends this run.
					if ((pm.attempts & 0xff) >= MSG_RETRY_ATTEMPTS)
					{
						monitor.deleteTxMessage(pm.rowId);
					}
					else
					{
						monitor.updateTxMessageFlags(pm.rowId, pm.attempts);
					}
					break;
				}
				// If the row cannot be deleted, stop rather than send it again.
				if (!monitor.deleteTxMessage(pm.rowId))
				{
					break;
				}
			}
		}
		catch (final Exception e)
		{
			// NOP
		}
	}

	/**
	 * Send data to server
	 *
	 *
	 * @param method
	 *            . Type of data sent
	 * @param storeTime
	 *            the date time
	 * @param totalTraffic
	 *            current traffic counters
	 * @param forceCanonical
	 *            prefix the data with a header of the store date
	 * @param startFlag
	 *            selects the servers to send to
	 * @param applicationId
	 *            mode of the message
	 * @param responseCallback
	 *            HTTP Callback
	 */
	private static boolean sendMessage(final String data, final int method,
			final Date storeTime, final CounterSet totalTraffic,
			final int flags, final boolean forceCanonical,
			final int startFlag, final int applicationId,
			final ResponseCallback responseCallback)
	{
		boolean res = false;

		try
		{
			final ConfigStore config = CoreMediator.getConfig();
			final String serviceFragment = config.getString(
					"core.url.service.store", "/Services/StoreMessage/");

			String[] interfaces;
			// Start flags 26200 and 1 list a single host twice, giving one retry. Other flags try
			// primary or secondary first by the parity of the current millisecond, with the other
			// as fallback.
			if (26200 == startFlag)
			{
				interfaces = new String[] {
						config.getRealtimeIcUrl() + serviceFragment,
						config.getRealtimeIcUrl() + serviceFragment };
			}
			else if (1 == startFlag)
			{
				interfaces = new String[] {
						config.getRealtimeUrl() + serviceFragment,
						config.getRealtimeUrl() + serviceFragment };
			}
			else
			{
				final long activeBit = System.currentTimeMillis() % 2;
				if (activeBit == 0)
				{
					interfaces = new String[] {
							config.getSecondaryUrl() + serviceFragment,
							config.getPrimaryUrl() + serviceFragment };
				}
				else
				{
					interfaces = new String[] {
							config.getPrimaryUrl() + serviceFragment,
							config.getSecondaryUrl() + serviceFragment };
				}
			}

			// Type 103 messages get no date header, no counter in the payload and no effect on the
			// counters.
			final boolean countMessage = 103 != method;
			final boolean cacheResponse = 103 != method;
			final boolean countFailure = 103 != method;

			String usedData = data;
			// A null message is sent as the text "null".
			if (null == usedData)
			{
				usedData = "null";
			}

			if (cacheResponse && forceCanonical)
			{
				usedData = DeviceReport.dateHeader(storeTime) + usedData;
			}

			final long packStart = SystemClock.elapsedRealtime();
			final String body = PayloadBuilder
					.buildPayload(usedData, cacheResponse, countMessage,
							totalTraffic, flags, applicationId);
			CoreMediator.getPreferences().setMessagePacked(System.currentTimeMillis(),
					(int) (SystemClock.elapsedRealtime() - packStart));

			if (null != data)
			{
				String.valueOf(data.length());
			}

			for (final String baseUrl : interfaces)
			{
				String urlString = "";
				HttpClient httpClient = null;
				try
				{
					urlString = baseUrl;

					// onComplete runs before every attempt, so up to twice per message.
					if (responseCallback != null)
					{
						responseCallback.onComplete();
					}

					httpClient = new DefaultHttpClient();
					final BasicHttpContext localContext = new BasicHttpContext();
					final HttpPost request = new HttpPost(urlString + "PostPlain");
					final StringEntity instr = new StringEntity(body);

					request.setEntity(instr);

					final HttpResponse resp;
					resp = httpClient.execute(request, localContext);

					final String data1 = readStream(resp.getEntity()
							.getContent());

					JSONObject json;
					int jsonState = -1;

					try
					{
						final RegionConfig endpoint = RegionConfig.getInstance();
						// Quoted nested objects are unescaped before parsing, so {"a":"{\"b\":1}"}
						// becomes {"a":{"b":1}}.
						final String jsonString = endpoint
								.passString(data1)
								.replace("\\\"", "\"")
								.replace("\"{", "{")
								.replace("}\"", "}");
						json = new JSONObject(jsonString);

						try
						{
							// A missing status leaves -1, which counts as failure. An exception on
							// length is ignored once status was read.
							jsonState = json.getInt("status");
							json.getInt("length");
						}
						catch (final Exception e)
						{
							// NOP
						}

						// Success needs status 10 or 100 and HTTP 200. Otherwise the next address
						// is tried.
						res = ((10 == jsonState) || (100 == jsonState))
								&& (HttpURLConnection.HTTP_OK == resp
										.getStatusLine().getStatusCode());
						if (res == false)
						{
							if (responseCallback != null)
							{
								responseCallback.onResponse(resp);
							}
							continue;
						}

						if (responseCallback != null)
						{
							responseCallback.onJson(json);
						}

						if (json.has("config"))
						{
							try
							{
								final long timer = json.getLong("config");

								if (responseCallback != null)
								{
									responseCallback.onTimeStart(timer);
								}
							}
							catch (final Exception e)
							{
								// NOP
							}
						}

						if (json.has("taskdef"))
						{
							try
							{
								final long timer = json.getLong("taskdef");

								if (responseCallback != null)
								{
									responseCallback.onTimeEnd(timer);
								}
							}
							catch (final Exception e)
							{
								// NOP
							}
						}
						// The first success ends the address loop.
						break;
					}
					catch (final JSONException e)
					{
						continue;
					}
				}
				catch (final Exception e)
				{
					continue;
				}
				finally
				{
					if (httpClient != null)
					{
						httpClient.getConnectionManager().shutdown();
					}
				}
			}

			// On success third becomes 1 and second and fourth are reset. Each failed send raises
			// second, and also fourth once the attempt byte reaches 3.
			if (totalTraffic != null && countFailure)
			{
				if (res)
				{
					if (cacheResponse)
					{
						totalTraffic.third = 1;
						totalTraffic.second = 0;
						// reset total failure
						totalTraffic.fourth = 0;
					}
					else
					{
						totalTraffic.third++;
					}
				}
				else
				{
					totalTraffic.second++;
					if ((flags & 0x000000ff) >= MSG_RETRY_ATTEMPTS)
					{
						totalTraffic.fourth++;
					}
				}
			}

		}
		catch (final Exception e)
		{
			/* NOP */
		}

		return res;
	}

	/**
	 * Logic to send report or message in background thread not on main thread
	 */
	@Override
	public void run()
	{
		final StatsDao monitor = CoreMediator.getMonitor();
		final int versionCode = CoreMediator.getStoredVersionCode();
		boolean sendOk = false;

		// The static lock serializes all tasks, so counters loaded and saved here are not
		// overwritten by a concurrent task.
		synchronized (lock)
		{
			try
			{
				final CounterSet totalTraffic = PrefStore.getTrafficCounters();

				try
				{
					// Without a payload the task only sends queued messages.
					if (payload == null)
					{
						sendWithRetries(totalTraffic, callback);
					}
					else
					{
						final long ts = System.currentTimeMillis();
						final Date storeTime = new Date(ts);
						int meta = 0;

						if (103 != this.requestType)
						{
							// Bits 24 to 31 hold the version code (1 to 255, else 255), bits 8 to
							// 23 a 16-bit message counter, and bits 0 to 7 the attempt count.
							// Version 12 and counter 0x0102 give 0x0C010200.
							meta = ((versionCode > 0) && (versionCode <= 0x000000ff) ? versionCode
									: 0x000000ff) << 24;
							meta |= (totalTraffic.first & 0x0000ffff) << 8;

							totalTraffic.first++;
							// The counter wraps from 65535 to 0.
							totalTraffic.first = totalTraffic.first & 0x0000ffff;
						}

						// A report header takes precedence, and the prefix is used only without
						// it.
						if (addTimestamp)
						{
							payload = DeviceReport.buildReport(true, storeTime) + payload;
						}
						else if ((prefix != null) && prefix.length() > 0)
						{
							payload = prefix + payload;
						}

						// Type 102 is attempted even when no network is reported.
						if (NetworkUtils.isNetworkConnected()
								|| (this.requestType == 102))
						{
							if (!skipPlain)
							{
								// This attempt is counted before sending, so a queued message
								// starts with one attempt. With skipPlain it starts at zero and is
								// queued if keepAlive is set.
								meta++;
								if (sendMessage(payload, this.requestType, storeTime,
										totalTraffic, meta, false, this.serviceId,
										this.storeType, callback) == false)
								{
									sendOk = false;
								}
								else
								{
									sendOk = true;
								}
							}

							if (sendOk == true)
							{
								// Queued messages are flushed only after a fresh message got
								// through.
								sendWithRetries(totalTraffic, callback);
							}
						}

						// keep a message that was not sent for a later attempt
						if ((sendOk == false) && this.keepAlive)
						{
							// clear expired entries after x days to ensure
							// that it vanishes eventually within an app instance
							addPendingCount(totalTraffic);

							// if the queue of pending messages is not too long
							if (monitor.getTxMessageCount() < MSG_BUFFER_SIZE)
							{
								// convert to PendingMessage structure
								final PendingMessage pm = new PendingMessage(this);

								// encrypt data
								final String encryptedData = PayloadBuilder
										.encryptString(payload);

								// save any pending message with encrypted payload
								pm.data = encryptedData;
								pm.type = this.requestType;
								pm.timestamp = storeTime.getTime();
								// The stored attempts value keeps the version and counter bits of
								// meta.
								pm.attempts = meta;
								pm.flags = this.serviceId;
								pm.mode = this.storeType;
								monitor.insertTxMessage(pm);
							}
							else
							{
								// With 30 or more queued messages this one is dropped and counted
								// in fourth.
								totalTraffic.fourth++;
							}
						}
					}
				}
				catch (final Exception e)
				{
					CoreMediator.logError(e);
				}
				// Counters are saved even when sending threw.
				PrefStore.saveCounters(totalTraffic, CoreMediator.getPreferences());
			}
			catch (final Exception e)
			{
				CoreMediator.logError(e);
			}
		}
		// A second run of this task therefore only sends queued messages.
		payload = null;

		// For service 26200 with mode 4, success counts a session. Any other outcome, including a
		// run without payload, sends a usage alert.
		if ((26200 == this.serviceId)
				&& (4 == this.storeType))
		{
			final NetworkMonitor engine = CoreMediator.getEngine();
			if (engine != null)
			{
				if (sendOk)
				{
					engine.incrementSession();
				}
				else
				{
					engine.sendUsageAlert();
				}
			}
		}

		// store the version code of the config in settings
		if (6 == this.storeType)
		{
			// The config version is stored after every mode 6 task, whether or not anything was
			// sent.
			final ConfigStore config = CoreMediator.getConfig();
			final int version = config.getVersionCode();
			PrefStore
					.setLastVersionCode(version);
			CoreMediator.setStoredVersionCode(version);
		}
	}
}
