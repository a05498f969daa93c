package com.dalvetix;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * A runnable to test the upload speed
 *
 */
public final class UploadTask extends StoppableTask
{
	/**
	 * Whether the upload task is currently running
	 */
	private boolean running = true;

	/**
	 * The url to upload the data to
	 */
	private final String url;

	/**
	 * The sample buffer
	 */
	private final SampleBuffer sampler;

	/**
	 * An {@code OutputStream} used to write the data into
	 */
	private OutputStream out = null;

	/**
	 * An {@code InputStream} used to read the response
	 */
	private InputStream in = null;

	/**
	 * A {@code HttpURLConnection}
	 */
	private HttpURLConnection con = null;

	/**
	 * The parent speed test controller
	 */
	private final SpeedTestController callback;

	/**
	 * Default constructor
	 * 
	 * @param callback
	 *            SpeedTestController
	 * @param sampler
	 *            SampleBuffer
	 * @param url
	 *            The url to upload the data to
	 */
	public UploadTask(final SpeedTestController callback, final SampleBuffer sampler, final String url)
	{
		this.callback = callback;
		this.sampler = sampler;
		this.url = url;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dalvetix.StoppableTask#cancel()
	 */
	@Override
	public void cancel()
	{
		// Closing the streams and the connection from here makes a blocked write or read in run()
		// fail, which ends the loop.
		this.running = false;

		if (this.out != null)
		{
			try
			{
				this.out.close();
				this.out = null;
			}
			catch (final IOException e)
			{
				/* */
			}
		}

		if (this.in != null)
		{
			try
			{
				this.in.close();
				this.in = null;
			}
			catch (final IOException e)
			{
				/* */
			}
		}

		if (this.con != null)
		{
			try
			{
				this.con.disconnect();
				this.con = null;
			}
			catch (final Exception e)
			{
				/* */
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		final Thread ctrdThread = Thread.currentThread();

		// 600 KB is 614400 bytes, or exactly 600 chunks of 1024.
		final int upBuffSize = 614400; // test data buffer size (600KB)
		final int chunkSize = 1024; // chunk size

		final byte[] upBuff = new byte[upBuffSize];
		final Random generator = new Random(System.currentTimeMillis());
		// The buffer is filled with random bytes so the payload cannot be compressed in transit.
		generator.nextBytes(upBuff);

		String errorMessage = "";
		int errorCode = 0;

		// This loop runs at most once, because every path ends in break. It exists so the error
		// paths can leave with break.
		while (!ctrdThread.isInterrupted() && this.running)
		{
			// Samples 0 to 4 mark the phases in order: start, URL parsed, connection configured,
			// connected, stream opened. Each pairs elapsed time with the total bytes sent.
			this.callback.recordSample(0, SystemClock.elapsedRealtime(), TrafficStats.getTotalTxBytes());

			URL uploadUrl = null;
			try
			{
				uploadUrl = new URL(this.url);
				this.callback.recordSample(1, SystemClock.elapsedRealtime(), TrafficStats.getTotalTxBytes());
			}
			catch (final Exception ex)
			{
				errorMessage = ex.getMessage();
				this.running = false;
				errorCode = 501;
				break;
			}

			try
			{
				this.con = (HttpURLConnection) uploadUrl.openConnection();
				this.con.setDoOutput(true);
				// Zero selects the default chunk length. Chunked mode lets the body be sent as it
				// is written, without a known length.
				this.con.setChunkedStreamingMode(0);
				this.callback.recordSample(2, SystemClock.elapsedRealtime(), TrafficStats.getTotalTxBytes());
				this.con.connect();
				this.callback.recordSample(3, SystemClock.elapsedRealtime(), TrafficStats.getTotalTxBytes());
			}
			catch (Exception ex)
			{
				errorMessage = ex.getMessage();
				this.running = false;
				errorCode = 502;
				this.cancel();
				break;
			}

			try
			{
				this.out = this.con.getOutputStream();
				this.callback.recordSample(4, SystemClock.elapsedRealtime(), TrafficStats.getTotalTxBytes());
			}
			catch (Exception ex)
			{
				errorMessage = ex.getMessage();
				this.running = false;
				errorCode = 504;
				this.cancel();
				break;
			}

			try
			{
				int offs = 0;

				// keep writing to output stream until time runs out (controller
				// stops)
				long time = SystemClock.elapsedRealtime();
				// Error codes are 501 for the URL, 502 for the connection, 504 for the output
				// stream and 505 for writing. 0 means no error.
				this.out.write(upBuff, offs, chunkSize);
				long time2 = SystemClock.elapsedRealtime();

				// add the timing of the chunk to the samples
				this.sampler.addSample(time, time2, chunkSize);
				offs += chunkSize;
				while (!ctrdThread.isInterrupted() && this.running)
				{
					time = SystemClock.elapsedRealtime();
					this.out.write(upBuff, offs, chunkSize);
					time2 = SystemClock.elapsedRealtime();

					// add the timing of the chunk to the samples
					this.sampler.addSample(time, time2, chunkSize);
					offs += chunkSize;

					// The offset stays between 0 and 612352, so every 1024-byte write stays inside
					// the buffer. The wrap happens before the last chunk slot is reached.
					if (offs + chunkSize >= upBuffSize)
					{
						offs = 0;
					}

					// The controller decides when the test time is over. The writes themselves
					// never end the test.
					if (this
						.callback
							.checkProgress())
					{
						break;
					}
				}
			}
			catch (Exception ex)
			{
				errorMessage = ex.getMessage();
				this.running = false;
				errorCode = 505;
				this.cancel();
				break;
			}

			// Read Response Body if there is any
			try
			{
				// Requesting the input stream finishes the chunked upload. The recorded times
				// bracket the wait for the response and the drain of its body.
				this.in = this.con.getInputStream();
				final byte[] buff = new byte[10];

				this.callback.recordTimes(SystemClock.elapsedRealtime(), TrafficStats.getTotalTxBytes());

				while (this.in.read(buff) > 0)
					;

				this.callback.recordTimes(SystemClock.elapsedRealtime(), TrafficStats.getTotalTxBytes());
			}
			catch (Exception ex)
			{
				/**/
			}

			
			// clean up streams
			if (this.out != null)
			{
				try
				{
					this.out.close();
					this.out = null;
				}
				catch (Exception ex)
				{
					/**/
				}
			}

			final HttpURLConnection connection = this.con;
			if (connection != null)
			{
				connection.disconnect();
				this.con = null;
			}

			this.running = false;
			break;
		}

		// This always runs, with code 0 and an empty message when no step failed.
		this.callback.recordError(errorCode, errorMessage);
	}

}
