package com.tm.database;

/**
 * Resolution, container and codecs of a video format.
 */
final class VideoFormat
{
	final int width;
	final int height;
	final String container;
	final String audio;
	final String video;

	VideoFormat(final int width, final int height, final String container, final String audio,
			final String video)
	{
		this.width = width;
		this.height = height;
		this.container = container;
		this.audio = audio;
		this.video = video;
	}

	/**
	 * @return e.g. "1280x720 MP4 AAC H.264"
	 */
	@Override
	public final String toString()
	{
		return width + "x" + height + " " + container + " " + audio + " " + video;
	}
}
