/*
 * Turns one stream entry string into fields by searching for key markers, and picks an entry from
 * a list by quality level. parse fills quality, itag, signature, url (URL-decoded as UTF-8) and
 * fallbackHost through extractValue; extra and type are not set here. selectByQuality maps levels
 * 1 to 5 to itag tokens and returns the first listed entry whose url contains any token of that
 * level.
 */
package com.dalvetix;

import java.net.URLDecoder;
import java.util.List;

import com.zalrerix.monitoring.CoreMediator;

/**
 * Holds the parameters of a single video stream entry
 * 
 */
public final class VideoStreamInfo
{
	/**
	 * Url information
	 */
	String quality, itag, signature, extra = null, url, type, fallbackHost;

	/**
	 * Parses a video stream entry
	 * 
	 * @param data
	 *            String
	 * @return VideoStreamInfo
	 */
	public static VideoStreamInfo parse(final String data)
	{
		final VideoStreamInfo more = new VideoStreamInfo();
		more.quality = extractValue("quality=", data);
		more.itag = extractValue("itag=", data);
		more.signature = extractValue("sig=", data);
		more.url = extractValue("url=", data);

		if (more.url != null)
		{
			try
			{
				// If decoding throws, url keeps the raw encoded value.
				more.url = URLDecoder.decode(more.url, "UTF-8");
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				CoreMediator.logError(e);
			}
		}
		more.fallbackHost = extractValue("fallback_host=", data);
		return more;
	}

	/**
	 * Find a video info for the selected quality setting
	 * 
	 * @param videos
	 *            List of VideoStreamInfo
	 * @param selectedQuality
	 *            int
	 * @return a VideoStreamInfo object
	 */
	public static VideoStreamInfo selectByQuality(final List<VideoStreamInfo> videos, final int selectedQuality)
	{
		VideoStreamInfo ret = null;

		String[] preference = null;

		switch (selectedQuality)
		{
		case 1:
			preference = new String[] {"itag=37", "itag=137"};
			break;
		case 2:
			preference = new String[] {"itag=22", "itag=136"};
			break;
		case 3:
			preference = new String[] {"itag=18", "itag=134"};
			break;
		case 4:
			preference = new String[] {"itag=36", "itag=133"};
			break;
		case 5:
			preference = new String[] {"itag=17"};
			break;
		}

		// Levels other than 1 to 5 return null before the list is scanned.
		if (preference == null)
		{
			return ret;
		}

		// List order beats token order: an earlier entry matching "itag=137" wins over a later one
		// matching "itag=37".
		for (final VideoStreamInfo current : videos)
		{
			for (final String pref : preference)
			{
				if (current.url != null && pref != null && current.url.contains(pref))
				{
					ret = current;
					return ret;
				}
			}
		}

		return ret;
	}

	/**
	 * Extracts the value following the given key
	 * 
	 * @param key
	 *            String
	 * @param data
	 *            String
	 * @return String
	 */
	private static String extractValue(final String key, final String data)
	{
		// Terminators are searched only after the key. Example: for itag=22 followed by a literal
		// backslash-u0026 and url=x, with no comma or backslash-quote, end is -1, so the ampersand
		// position 7 is taken and "22" is returned.
		final int startpos = data.indexOf(key);
		final int ampersand_unescaped_end = data.indexOf("\\u0026", startpos);
		final int ampersand_escaped_end = data.indexOf("\\\\u0026", startpos);
		int ampersand_end = ampersand_unescaped_end;

		if (ampersand_escaped_end != -1 && ampersand_escaped_end < ampersand_unescaped_end)
		{
			ampersand_end = ampersand_escaped_end;
		}

		final int coma_end = data.indexOf(",", startpos);
		final int quote_end = data.indexOf("\\\"", startpos);
		int end = coma_end;

		if (quote_end != -1 && quote_end < coma_end)
		{
			end = quote_end;
		}

		if (ampersand_end == -1 && end == -1)
		{
			end = data.length();
		}
		else
		{
			if (ampersand_end < end && ampersand_end != -1 || end == -1)
			{
				end = ampersand_end;
			}
		}

		// Returns null when the key is absent, no end was found, or the value would be empty.
		if (startpos < 0 || end < 0 || startpos + key.length() >= end)
		{
			return null;
		}

		return data.substring(startpos + key.length(), end);
	}
}
