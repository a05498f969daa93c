package com.dalvetix;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.VideoView;

/**
 * Plays the test video and measures it for the speed test. Posts 702 to the handler once the
 * video is loaded, and 700 one second after it completes or fails. The activity reads the times
 * after stopTest; the runner reads the same measures through SpeedTestSettings for its Video{}
 * report.
 */
public final class CustomVideoView extends VideoView implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SpeedTestSettings {

	/* Number of samples, 90 s at one sample per 500 ms tick */
	private static final int SAMPLE_COUNT = 180;

	private final Handler handler;

	/* Time the view was created, which is when the video starts loading */
	private final long startTime;

	/* Time when the player was prepared */
	private long preparedAt;

	/* Time when the test was stopped */
	private long stoppedAt;

	private boolean prepared = false;

	private boolean stopped = false;

	/* Total duration of the stream, taken when the test stops */
	private int duration = 0;

	/* Playback position in the stream */
	private int playPosition = 0;

	private String codec = null;

	/* Error message "what|extra", null without an error */
	private String errorMsg = null;

	/* Buffer percentage, playback position, play time and elapsed time of each sample */
	private final int[] bufferSamples = new int[SAMPLE_COUNT];
	private final int[] positionSamples = new int[SAMPLE_COUNT];
	private final int[] playTimeSamples = new int[SAMPLE_COUNT];
	private final int[] timeSamples = new int[SAMPLE_COUNT];
	private int sampleCount = 0;

	public CustomVideoView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		this.startTime = SystemClock.elapsedRealtime();
		this.preparedAt = this.startTime;
		this.stoppedAt = this.startTime;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		this.preparedAt = SystemClock.elapsedRealtime();
		this.prepared = true;

		// The codec text is the video track's MIME type and the picture size, e.g.
		// "video/avc 640x360".
		String mime = "";
		try {
			for (MediaPlayer.TrackInfo track : mp.getTrackInfo()) {
				if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO && track.getFormat() != null) {
					mime = track.getFormat().getString(MediaFormat.KEY_MIME);
				}
			}
		} catch (RuntimeException e) {
			// no track information in this player state
		}
		this.codec = mime + " " + mp.getVideoWidth() + "x" + mp.getVideoHeight();

		this.handler.sendEmptyMessage(702);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.handler.removeMessages(704);

		if (!this.stopped) {
			this.handler.sendEmptyMessageDelayed(700, 1000);
		}

		this.stoppedAt = SystemClock.elapsedRealtime();
		this.duration = mp.getDuration();
		this.playPosition = this.duration;
		this.stopped = true;
	}

	/**
	 * Returning true marks the error as handled, so VideoView shows no error dialog and does not
	 * also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.handler.removeMessages(704);

		if (!this.stopped) {
			this.handler.sendEmptyMessageDelayed(700, 1000);
		}

		this.errorMsg = what + "|" + extra;
		this.stoppedAt = SystemClock.elapsedRealtime();
		this.stopped = true;
		return true;
	}

	/**
	 * Takes the playback position and, while fewer than 180 samples are taken, one sample. Called
	 * on every 500 ms tick of the test.
	 */
	public final void updateStallInfo() {
		if (this.prepared && !this.stopped) {
			long now = SystemClock.elapsedRealtime();
			this.playPosition = getCurrentPosition();

			if (this.sampleCount < SAMPLE_COUNT) {
				this.bufferSamples[this.sampleCount] = getBufferPercentage();
				this.positionSamples[this.sampleCount] = this.playPosition;
				this.playTimeSamples[this.sampleCount] = (int) (now - this.preparedAt);
				this.timeSamples[this.sampleCount] = (int) (now - this.startTime);
				this.sampleCount++;
			}
		}
	}

	/**
	 * Ends the test: pending 700 and 704 messages are dropped, the times are taken unless
	 * completion or an error already took them, and the playback stops.
	 */
	public final void stopTest() {
		this.handler.removeMessages(700);
		this.handler.removeMessages(704);

		if (!this.stopped) {
			this.stoppedAt = SystemClock.elapsedRealtime();
			this.playPosition = getCurrentPosition();
			this.duration = super.getDuration();
			this.stopped = true;
		}

		stopPlayback();
	}

	/**
	 * Time from start until the player was prepared, 0 while not prepared.
	 */
	public final int getLoadTime() {
		return this.prepared ? (int) (this.preparedAt - this.startTime) : 0;
	}

	/**
	 * Time from preparation until stop, 0 until then.
	 */
	public final int getPlayTime() {
		return (this.prepared && this.stopped) ? (int) (this.stoppedAt - this.preparedAt) : 0;
	}

	/**
	 * Play time not covered by playback. For example 30000 - 28000 = 2000.
	 */
	public final int getStallTime() {
		int stall = getPlayTime() - this.playPosition;
		return stall > 0 ? stall : 0;
	}

	/**
	 * Playback position in the stream.
	 */
	public final int getPlayoutTime() {
		return this.playPosition;
	}

	public final String getCodec() {
		return this.codec;
	}

	public final String getError() {
		return this.errorMsg;
	}

	/**
	 * The stream's duration; after the stop, the one taken then, as the stopped player has none.
	 */
	@Override
	public int getDuration() {
		return this.stopped ? this.duration : super.getDuration();
	}

	@Override
	public final int getTestCount() {
		return getLoadTime();
	}

	@Override
	public final int getPort() {
		return getPlayTime();
	}

	@Override
	public final int getStatus() {
		return getPlayoutTime();
	}

	@Override
	public final int getTimeout() {
		return getStallTime();
	}

	@Override
	public final String getServerUrl() {
		return getError();
	}

	@Override
	public final int[] getDownloadSizes() {
		return this.bufferSamples;
	}

	@Override
	public final int[] getDownloadTimes() {
		return this.positionSamples;
	}

	@Override
	public final int[] getUploadSizes() {
		return this.playTimeSamples;
	}

	@Override
	public final int[] getUploadTimes() {
		return this.timeSamples;
	}
}
