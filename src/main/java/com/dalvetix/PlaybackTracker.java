package com.dalvetix;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.tm.database.TimeSpan;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.network.NetworkProvider;

/**
 * Tracks the playback of a media stream
 * 
 * 
 */
public final class PlaybackTracker implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, SpeedTestSettings
{

	/* Message handler */
	private final Handler handler;

	/* MediaPlayer */
	private MediaPlayer mp;

	/* Is Media Player Prepared */
	private boolean prepared;

	/* Number of Measurements */
	private final int numberofMeasurements = 180;

	/* Timeout */
	private final int timeout = 30 * 1000; // 30 sec

	/* Playback position in stream */
	private int playPosition = 0;

	/* Total Duration */
	private int duration = 0;

	/* Streaming url */
	Uri uri = null;

	/* Time Source */
	private final TimeSpan timeSource;

	/* Start of playback */
	long startTime = 0;

	/* Time when player is prepared */
	long preparedAt = 0;

	/* Time when the test was stopped */
	long stopedAt = 0;

	/* Is stopped */
	boolean stopped = false;

	/* There was some error */
	private boolean failed = false;

	/* Error message */
	String errorMsg = null;

	/* Samples for Buffering */
	private int[] bufferingSamples;

	/* Samples for Stalls */
	private int[] stallSamples;

	/* Sampling times Buffering */
	private int[] bufferingTimesSamples;

	/* Sampling times Stall */
	private int[] stallTimesSamples;

	/* Current sample */
	private int counter = 0;

	/* Buffer percentage */
	private int bufferingPercent = 0;

	/**
	 * All time stamps start equal, so every derived duration reads 0 until playback events arrive.
	 */
	public PlaybackTracker(final Handler handler)
	{
		this.timeSource = NetworkProvider.getCollector();
		this.startTime = this.timeSource.getEndTime();
		this.preparedAt = this.startTime;
		this.stopedAt = this.startTime;
		this.stopped = false;
		this.handler = handler;
		this.duration = 0;
		this.prepared = false;
		this.bufferingSamples = new int[this.numberofMeasurements];
		this.stallSamples = new int[this.numberofMeasurements];
		this.bufferingTimesSamples = new int[this.numberofMeasurements];
		this.stallTimesSamples = new int[this.numberofMeasurements];
		this.counter = 0;
		this.bufferingPercent = 0;
	}

	/**
	 * Starts the muted playback of the given url
	 * 
	 * @param url
	 *            String
	 * @param context
	 *            Context
	 * @return the error message, or null if the playback was started
	 */
	public String startPlayback(final String url, final Context context)
	{
		String errorMessage = null;

		this.startTime = this.timeSource.getEndTime();
		this.preparedAt = this.startTime;
		this.stopedAt = this.startTime;
		this.stopped = false;
		this.failed = false;
		this.errorMsg = null;
		this.duration = 0;

		// All four sample arrays are cleared so a reused tracker reports nothing from an earlier
		// run.
		for (int i = 0; i < this.numberofMeasurements; i++)
		{
			this.bufferingSamples[i] = 0;
			this.stallSamples[i] = 0;
			this.bufferingTimesSamples[i] = 0;
			this.stallTimesSamples[i] = 0;
		}
		this.prepared = false;
		this.counter = 0;
		this.bufferingPercent = 0;

		if (this.mp == null)
		{
			try
			{
				this.uri = Uri.parse(url);
				this.mp = MediaPlayer.create(context, this.uri);

				// if for any reason mp player is NOT created
				if (this.mp == null)
				{
					this.errorMsg = "MediaPlayer creation failed for url:" + url;

					return this.errorMsg;
				}
			}
			catch (final Exception ex)
			{
				CoreMediator.logError(ex);
				errorMessage = ex.getMessage();
				this.errorMsg = errorMessage;
				return errorMessage;
			}
		}
		else
		{
			// reset() returns the existing player to its idle state. setDataSource is only allowed
			// in that state.
			this.mp.reset();

			try
			{
				this.uri = Uri.parse(url);
				this.mp.setDataSource(context, this.uri);
				this.mp.prepare();
			}
			catch (final Exception ex)
			{
				CoreMediator.logError(ex);
				errorMessage = ex.getMessage();
				this.errorMsg = errorMessage;
				return errorMessage;
			}
		}

		// Listeners are attached only after a successful create or prepare. Any earlier failure
		// returns before this point.
		this.mp.setVolume(0, 0); // Mute
		this.mp.setOnPreparedListener(this);
		this.mp.setOnCompletionListener(this);
		this.mp.setOnErrorListener(this);
		this.mp.setOnBufferingUpdateListener(this);
		this.mp.start();

		return errorMessage;
	}

	public void stopPlayback()
	{
		// Pending 700 and 704 messages are dropped so no timer from this run fires after the stop.
		this.handler.removeMessages(700);
		this.handler.removeMessages(704);

		if (!this.stopped)
		{
			this.stopedAt = this.timeSource.getEndTime();
			this.stopped = true;

			if (this.mp != null)
			{
				this.duration = this.mp.getDuration();
				this.playPosition = this.mp.getCurrentPosition();
				this.mp.stop();
			}
		}
		// The player is released on every stop, also after onCompletion or onError stopped it.
		if (this.mp != null)
		{
			this.mp.release();
			this.mp = null;
		}

		// Marking the tracker stopped and prepared keeps onCompletion, onError and onPrepared from
		// scheduling message 700 again.
		this.stopped = true;
		this.prepared = true;
	}

	/*
	 * Playback position in stream
	 */
	@Override
	public int getStatus()
	{
		return this.playPosition;
	}

	/*
	 * Time from preparation until stop, 0 while not stopped
	 */
	@Override
	public int getPort()
	{
		// For example, prepared at 5000 and stopped at 35000 gives 30000. The result is 0 until
		// stopped.
		if (this.stopedAt > this.preparedAt)
		{
			if (this.stopped)
			{
				return (int) (this.stopedAt - this.preparedAt);
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}

	/*
	 * Time from preparation until stop minus the playback position
	 */
	@Override
	public int getTimeout()
	{
		if (this.stopedAt > this.preparedAt)
		{
			// This is wall time since preparation not covered by playback. For example 30000 -
			// 28000 = 2000.
			return (int) (this.stopedAt - this.preparedAt) - this.playPosition;
		}
		else
		{
			return 0;
		}
	}

	/*
	 * Error message
	 */
	@Override
	public String getServerUrl()
	{
		return this.errorMsg;
	}

	/*
	 * Time from start until the player was prepared
	 */
	@Override
	public int getTestCount()
	{
		if (this.preparedAt > this.startTime)
		{
			return (int) (this.preparedAt - this.startTime);
		}
		else
		{
			return 0;
		}
	}

	/*
	 * Buffering Samples
	 */
	@Override
	public int[] getDownloadSizes()
	{
		return this.bufferingSamples;
	}

	/*
	 * Stall Samples
	 */
	@Override
	public int[] getDownloadTimes()
	{
		return this.stallSamples;
	}

	/*
	 * Buffering Times
	 */
	@Override
	public int[] getUploadSizes()
	{
		return this.bufferingTimesSamples;
	}

	/*
	 * Stall Times
	 */
	@Override
	public int[] getUploadTimes()
	{
		return this.stallTimesSamples;
	}

	/*
	 * Total duration of the stream
	 */
	@Override
	public int getDuration()
	{
		return this.duration;
	}

	/**
	 * On Prepared
	 */
	@Override
	public void onPrepared(final MediaPlayer mp)
	{
		this.handler.removeMessages(700);

		if (!this.prepared)
		{
			// Message 700 is sent 60 s after the first preparation only. Any earlier 700 is
			// removed first.
			this.handler.sendEmptyMessageDelayed(700, 60000);
		}

		this.preparedAt = this.timeSource.getEndTime();
		this.prepared = true;
	}

	/**
	 * On Complete
	 */
	@Override
	public void onCompletion(final MediaPlayer mp)
	{
		this.handler.removeMessages(704);

		if (!this.stopped)
		{
			// Message 700 follows 1 s after completion unless the tracker was already stopped.
			this.handler.sendEmptyMessageDelayed(700, 1000);
		}

		this.stopedAt = this.timeSource.getEndTime();
		this.duration = mp.getDuration();
		this.playPosition = this.duration;
		long deltaDuration = this.stopedAt - this.preparedAt;
		this.stopped = true;
		deltaDuration -= mp.getDuration();

		// The run counts as failed when the wall time since preparation differs from the stream
		// duration by 1 s or more. For example 31500 - 30000 = 1500 is a failure.
		if (deltaDuration < 1000 && deltaDuration > -1000)
		{
			this.failed = false;
		}
		else
		{
			this.failed = true;
		}
	}

	/**
	 * On Error
	 */
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		this.handler.removeMessages(704);

		if (!this.stopped)
		{
			this.handler.sendEmptyMessageDelayed(700, 1000);
		}

		// The error message is stored as "what|extra". For example what 1 with extra -110 gives
		// "1|-110".
		this.errorMsg = new StringBuilder()
				.append(String.valueOf(what)).append("|").append(String.valueOf(extra)).toString();

		this.stopedAt = this.timeSource.getEndTime();

		if (mp != null)
		{
			this.duration = mp.getDuration();
			this.playPosition = mp.getCurrentPosition();
		}

		long deltaDuration = this.stopedAt - this.preparedAt;
		this.stopped = true;
		deltaDuration -= this.duration;

		if (deltaDuration < 1000 && deltaDuration > -1000)
		{
			this.failed = false;
		}
		else
		{
			this.failed = true;
		}

		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/**
	 * On Buffering Update
	 */
	@Override
	public void onBufferingUpdate(final MediaPlayer mp, final int percent)
	{
		// MediaPlayer reports buffering progress as a percentage from 0 to 100.
		this.bufferingPercent = percent;
	}
}
