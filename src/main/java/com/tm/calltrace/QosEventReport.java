/*
 * Serializes a set of event timestamps into brace-delimited text. Each of the two timestamp lists
 * produces a header holding its earliest value, followed by every entry in list order. Each of the
 * two timestamp-to-reason maps produces one entry per key, holding the key's timestamp and its
 * reason text. appendTo wraps the whole string in an RLE{...} block on the caller's builder.
 */
package com.tm.calltrace;

import com.tm.database.CodecUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

public final class QosEventReport
{
    private ArrayList alTimestamps;
    private ArrayList ctTimestamps;
    private HashMap rdcReasons;
    private HashMap rfcReasons;

    public QosEventReport( ArrayList al, ArrayList ct, HashMap rdc, HashMap rfc)
    {
        this.alTimestamps = al;
        this.ctTimestamps = ct;
        this.rdcReasons = rdc;
        this.rfcReasons = rfc;
    }

    /**
     * Returns the smallest value in alTimestamps, or -1 when the list is null or empty. For [30,
     * 10, 20] the search starts at 30 and ends at 10. The loop walks a copy of the list.
     */
    private Long earliestAl()
    {
        Long result, earliest = -1L;

        if (this.alTimestamps == null)
            result = earliest;
        else
        if (this.alTimestamps.size() == 0)
            result = earliest;
        else
        {
            earliest = (Long)this.alTimestamps.get(0);
            ListIterator list = new ArrayList( this.alTimestamps).listIterator();

            while (list.hasNext())
            {
                result = (Long)list.next();
                if (result < earliest)
                    earliest = result;
            }
            result = earliest;
        }
        return result;
    }

    private String buildReportString()
    {
        StringBuilder builder = new StringBuilder();

        // The AL header and its rat entries are written only when the list is non-empty, which is
        // when the earliest value is not -1.
        if (earliestAl() != -1L)
        {
            builder.append("AL{" + CodecUtils.formatTimestamp( earliestAl()) + "}");
            // Entries keep list order, so the earliest timestamp also appears again somewhere
            // among the rat entries.
            Iterator vector = this.alTimestamps.iterator();

            while (vector.hasNext())
            {
                Long al = ((Long)vector.next());
                builder.append("rat{" + CodecUtils.formatTimestamp( al) + "}");
            }
        }

        if (earliestCt() != -1L)
        {
            builder.append("CT{" + CodecUtils.formatTimestamp( earliestCt()) + "}");
            Iterator vector = this.ctTimestamps.iterator();

            while (vector.hasNext())
            {
                Long ct = (Long)vector.next();
                builder.append("rct{" + CodecUtils.formatTimestamp( ct) + "}");
            }
        }

        // Braces are stripped from each reason so its text cannot open or close a block in the
        // output. Entries follow HashMap key order, which is unspecified.
        if (this.rdcReasons != null)
        {
            Iterator iterator = this.rdcReasons.keySet().iterator();

            while (iterator.hasNext())
            {
                Long rdctime = (Long)iterator.next();
                builder.append("rdc{" + CodecUtils.formatTimestamp( rdctime) + "|" + ((String) this.rdcReasons.get(rdctime)).replace("{", "").replace("}", "") + "}");
            }
        }

        if (this.rfcReasons != null)
        {
            Iterator iterator = this.rfcReasons.keySet().iterator();

            while (iterator.hasNext())
            {
                Long rfctime = (Long)iterator.next();
                builder.append("rfc{" + CodecUtils.formatTimestamp( rfctime) + "|" + ((String) this.rfcReasons.get(rfctime)).replace("{", "").replace("}", "") + "}");
            }
        }

        return builder.toString();
    }

    /**
     * Uses the same minimum search as earliestAl, applied to ctTimestamps, and returns -1 for a
     * null or empty list.
     */
    public final Long earliestCt()
    {
        Long result, earliest = -1L;

        if (this.ctTimestamps == null)
            result = earliest;
        else
        if (this.ctTimestamps.size() == 0)
            result = earliest;
        else
        {
            earliest = (Long)this.ctTimestamps.get(0);
            ListIterator list = new ArrayList( this.ctTimestamps).listIterator();

            while (list.hasNext())
            {
                result = (Long)list.next();
                if (result < earliest)
                    earliest = result;
            }
            result = earliest;
        }
        return result;
    }

    public final void appendTo(StringBuilder sb)
    {
        sb.append("RLE{" + buildReportString() + "}");
    }
}
