/*
 * Counts exceptions by the first stack frame whose class name contains the com.tm. prefix, keeping
 * the counts in one of two bounded maps, and writes and clears them as e{key#count} entries on
 * request. recordException picks the map: frames with a file name and a non-negative line go to
 * exceptionCounts, and all others go to the second map under a longer key. appendExceptions drains
 * only one map per call, and always the first map while it has entries.
 */
package com.zalrerix.monitoring;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ExceptionRecorder
{
    /**
     * Keys are file#exception class#line and values are Integer counts; there are at most 10
     * distinct keys, though existing keys keep counting.
     */
    private final HashMap exceptionCounts = new HashMap(10);
    /**
     * Used for frames without a file name or with a negative line; keys are
     * file#class#method#line#ex.toString(), with the same 10-key limit.
     */
    private final HashMap obfuscatedExceptionCounts = new HashMap(10);
    private static String packagePrefix = "com.tm.";
    private static final Object lock = new Object();

    /**
     * Only the first matching frame is counted before the loop ends. An exception with no such
     * frame changes nothing, and any failure inside is swallowed.
     */
    public final void recordException(Exception ex)
    {
        try
        {
            int maxEntries = 10;
            int exceptionEntries = exceptionCounts.size();
            int obfuscatedEntries = obfuscatedExceptionCounts.size();
            StackTraceElement elements[] = ex.getStackTrace();
            int i = 0;
            for(int length = elements.length; i < length; i++)
            {
                StackTraceElement element = elements[i];
                String className = element.getClassName();
                if(className == null || className.indexOf(packagePrefix) < 0)
                    continue;
                String fileName = element.getFileName();
                int lineNumber = element.getLineNumber();
                if(fileName != null && lineNumber >= 0)
                {
                    String key = (new StringBuilder()).append(fileName).append("#").append(ex.getClass().getName()).append("#").append(lineNumber).toString();
                    Integer count = (Integer)exceptionCounts.get(key);
                    // A new key is dropped once the map holds 10 keys; the sizes used here were
                    // read before the loop.
                    if(count == null && exceptionEntries >= maxEntries)
                        break;
                    int newCount = count == null ? 1 : 1 + count.intValue();
                    synchronized(lock)
                    {
                        exceptionCounts.put(key, newCount);
                    }
                    break;
                }
                String obfuscatedKey = (new StringBuilder()).append(fileName).append("#").append(className).append("#").append(element.getMethodName()).append("#").append(element.getLineNumber()).append("#").append(ex.toString()).toString();
                Integer count = (Integer)obfuscatedExceptionCounts.get(obfuscatedKey);
                if(count == null && obfuscatedEntries >= maxEntries)
                    break;
                int newCount = count == null ? 1 : 1 + count.intValue();
                synchronized(lock)
                {
                    obfuscatedExceptionCounts.put(obfuscatedKey, newCount);
                }
                break;
            }

        }catch(Exception exception)
        {
        }
    }

    public final void appendExceptions(StringBuilder stringBuilder)
    {
        synchronized(lock)
        {
            // Example output: exception{e{Foo.java#java.lang.NullPointerException#42#3}}. The
            // second map is written, under its own tag, only on a call that finds the first map
            // empty.
            if(exceptionCounts.size() > 0)
            {
                stringBuilder.append("exception{");
                for(Iterator iterator = exceptionCounts.entrySet().iterator(); iterator.hasNext();)
                {
                    Map.Entry mapEntry = (Map.Entry)iterator.next();
                    stringBuilder.append("e{");
                    stringBuilder.append((String)mapEntry.getKey());
                    stringBuilder.append("#");
                    stringBuilder.append(mapEntry.getValue());
                    stringBuilder.append("}");
                }

                stringBuilder.append("}");
                exceptionCounts.clear();
            } else
            if(obfuscatedExceptionCounts.size() > 0)
            {
                stringBuilder.append("exception_obfuscated{");
                for(Iterator iterator = obfuscatedExceptionCounts.entrySet().iterator(); iterator.hasNext();)
                {
                    Map.Entry mapEntry = (Map.Entry)iterator.next();
                    stringBuilder.append("e{");
                    stringBuilder.append((String)mapEntry.getKey());
                    stringBuilder.append("#");
                    stringBuilder.append(mapEntry.getValue());
                    stringBuilder.append("}");
                }

                stringBuilder.append("}");
                obfuscatedExceptionCounts.clear();
            }
        }
    }
}
