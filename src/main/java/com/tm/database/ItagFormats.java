/*
 * Lazily builds a map from itag numbers to video format descriptions. It is queried through
 * describeItag, which pulls the itag out of a URI's query string and returns the matching format's
 * text or an empty string.
 */
package com.tm.database;

import android.net.Uri;

import java.util.HashMap;

/**
 * Maps YouTube itag values to their video formats.
 */
public final class ItagFormats extends HashMap
{
    /**
     * Created on the first lookup and kept for all later calls.
     */
    static ItagFormats instance = null;

    /**
     * Private, so the only instance is the one describeItag creates.
     */
    private ItagFormats()
    {
        super();
        // youtube video itag : format
        put(5, new VideoFormat(320, 240, "FLV", "MP3", "H.263"));
        // Keys autobox to Integer, matching the Integer used for the lookup below.
        put(17, new VideoFormat(176, 144, "3GPP", "AAC", "MPEG"));
        put(18, new VideoFormat(640, 360, "MP4", "AAC", "H.264"));
        put(22, new VideoFormat(1280, 720, "MP4", "AAC", "H.264"));
        put(34, new VideoFormat(640, 360, "FLV", "AAC", "H.264"));
        put(35, new VideoFormat(854, 480, "FLV", "AAC", "H.264"));
        put(36, new VideoFormat(320, 240, "3GPP", "AAC", "MPEG-4"));
        put(37, new VideoFormat(1920, 1080, "MP4", "AAC", "H.264"));
        put(38, new VideoFormat(2048, 1536, "MP4", "AAC", "H.264"));
        put(43, new VideoFormat(640, 360, "WebM", "Vorbis", "VP8"));
        put(44, new VideoFormat(854, 480, "WebM", "Vorbis", "VP8"));
        put(45, new VideoFormat(1280, 720, "WebM", "Vorbis", "VP8"));
        put(46, new VideoFormat(1920, 1080, "WebM", "Vorbis", "VP8"));
        put(82, new VideoFormat(640, 360, "MP4", "AAC", "H.264"));
        put(83, new VideoFormat(854, 480, "MP4", "AAC", "H.264"));
        put(84, new VideoFormat(1280, 720, "MP4", "AAC", "H.264"));
        put(85, new VideoFormat(1920, 1080, "MP4", "AAC", "H.264"));
        put(100, new VideoFormat(640, 360, "WebM", "Vorbis", "VP8"));
        put(101, new VideoFormat(854, 480, "WebM", "Vorbis", "VP8"));
        put(102, new VideoFormat(1280, 720, "WebM", "Vorbis", "VP8"));
        put(133, new VideoFormat(320, 240, "MP4", "No", "-"));
        put(134, new VideoFormat(480, 360, "MP4", "No", "-"));
        put(135, new VideoFormat(640, 480, "MP4", "No", "-"));
        put(136, new VideoFormat(1280, 720, "MP4", "No", "-"));
        put(137, new VideoFormat(1920, 1080, "MP4", "No", "-"));
    }

    public static String describeItag(Uri videoUri)
    {
        // Every failure path returns an empty string rather than null.
        if(videoUri == null)
        {
            return "";
        }
        String q = videoUri.getQuery();
        if(q == null)
        {
            return "";
        }
        // Takes the text from "itag=" up to the next "&", so "a=1&itag=22&b=2" gives itag 22. An
        // itag that is the last query parameter has no "&" after it and runs to the end of the query.
        int s = q.indexOf("itag=");
        if(s < 0)
        {
            return "";
        }
        // Searching from s finds the "&" that ends this parameter, not an earlier one.
        int e = q.indexOf("&", s);
        if(e < 0)
        {
            e = q.length();
        }
        if(e < 0 || e < s || e > q.length())
        {
            return "";
        }
        // "itag=22" gives ["itag", "22"]. "itag=" with no value gives one item, because split
        // drops trailing empty strings, and so returns an empty string.
        String[] items = q.substring(s, e).split("=");
        if(items.length != 2)
        {
            return "";
        }
        // A non-numeric value such as "itag=abc" throws NumberFormatException out of this method.
        Integer itag = Integer.parseInt(items[1]);
        // The table is built only once a numeric itag has been found.
        if(instance == null)
        {
            instance = new ItagFormats();
        }

        // An itag missing from the table, such as 999, gives null here and an empty result.
        VideoFormat f = ((VideoFormat) instance.get(itag));
        if(f != null)
        {
            return f.toString();
        }
        return "";
    }
}
